/*
 * Registers flash-intensity codes 0x0b, 0x0c and 0x0d, that is 11, 12 and 13, as Weak, Normal and
 * Strong.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio_FlashIntensity extends EnumeratedTag {
   public static final long WEAK = 0x0b;
   public static final long NORMAL = 0x0c;
   public static final long STRONG = 0x0d;

   /**
    * Keys 0 to 10 have no pair in this table.
    */
   private static Object[] data = {
      WEAK, "Weak",
      NORMAL, "Normal",
      STRONG, "Strong"
   };

   static {
      populate(Casio_FlashIntensity.class, data);
   }

   public Casio_FlashIntensity(Long key) {
      super(key);
   }

   public Casio_FlashIntensity(String value) throws TagFormatException {
      super(value);
   }
}

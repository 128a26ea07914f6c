/*
 * Registers three saturation codes: 0 labelled -1, 1 labelled Normal and 2 labelled +1, the same
 * layout as Casio2_Contrast and Casio2_Sharpness.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_Saturation extends EnumeratedTag {
   public static final long LOW = 0;
   public static final long NORMAL = 1;
   public static final long HIGH = 2;

   private static Object[] data = {
      LOW,    "-1",
      NORMAL, "Normal",
      HIGH,   "+1"
   };

   static {
      populate(Casio2_Saturation.class, data);
   }

   public Casio2_Saturation(Long key) {
      super(key);
   }

   /**
    * Constructs from a label such as +1 instead of a key.
    */
   public Casio2_Saturation(String value) throws TagFormatException {
      super(value);
   }
}

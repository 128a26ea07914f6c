/*
 * Registers one flash-distance pair, key 0 with label Off, and offers constructors from a Long key
 * or a String label.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_FlashDistance extends EnumeratedTag {
   public static final long OFF = 0;

   private static Object[] data = {
      OFF, "Off"
   };

   static {
      populate(Casio2_FlashDistance.class, data);
   }

   public Casio2_FlashDistance(Long key) {
      super(key);
   }

   /**
    * Building from a label declares TagFormatException.
    */
   public Casio2_FlashDistance(String value) throws TagFormatException {
      super(value);
   }
}

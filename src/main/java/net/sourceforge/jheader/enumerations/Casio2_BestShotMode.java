/*
 * Registers best-shot codes 0 (Off) and 1 (On) with the inherited populate once, when the class
 * loads.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_BestShotMode extends EnumeratedTag {
   public static final long OFF = 0;
   public static final long ON = 1;

   /**
    * Even slots hold long keys, autoboxed to Long, and odd slots hold their labels.
    */
   private static Object[] data = {
      OFF, "Off",
      ON, "On"
   };

   static {
      populate(Casio2_BestShotMode.class, data);
   }

   public Casio2_BestShotMode(Long key) {
      super(key);
   }

   public Casio2_BestShotMode(String value) throws TagFormatException {
      super(value);
   }
}

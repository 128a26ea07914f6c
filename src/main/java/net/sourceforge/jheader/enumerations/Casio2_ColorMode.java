/*
 * Registers a single color-mode pair, key 0 with label Off, through the inherited populate.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_ColorMode extends EnumeratedTag {
   public static final long OFF = 0;

   private static Object[] data = {
      OFF, "Off"
   };

   static {
      populate(Casio2_ColorMode.class, data);
   }

   public Casio2_ColorMode(Long key) {
      super(key);
   }

   /**
    * Takes a label rather than a key, and the superclass may reject it with TagFormatException.
    */
   public Casio2_ColorMode(String value) throws TagFormatException {
      super(value);
   }
}

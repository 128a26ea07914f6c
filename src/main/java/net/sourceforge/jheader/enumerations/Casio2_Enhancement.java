/*
 * Registers one enhancement pair, key 0 with label Off, through the inherited populate in a static
 * block.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_Enhancement extends EnumeratedTag {
   public static final long OFF = 0;

   private static Object[] data = {
      OFF, "Off"
   };

   static {
      populate(Casio2_Enhancement.class, data);
   }

   /**
    * Accepts the numeric key as a Long and leaves all handling to EnumeratedTag.
    */
   public Casio2_Enhancement(Long key) {
      super(key);
   }

   public Casio2_Enhancement(String value) throws TagFormatException {
      super(value);
   }
}

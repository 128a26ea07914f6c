/*
 * Registers one filter pair, key 0 with label Off, via populate when the class initializes.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_Filter extends EnumeratedTag {
   public static final long OFF = 0;

   /**
    * Keep the key-then-label order that each table in these classes uses.
    */
   private static Object[] data = {
      OFF, "Off"
   };

   static {
      populate(Casio2_Filter.class, data);
   }

   public Casio2_Filter(Long key) {
      super(key);
   }

   public Casio2_Filter(String value) throws TagFormatException {
      super(value);
   }
}

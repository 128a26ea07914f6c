/*
 * Registers one record-mode pair, key 2 with label Normal Mode, when the class initializes.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_RecordMode extends EnumeratedTag {
   public static final long NORMAL = 2;

   /**
    * The label reads Normal Mode, not just Normal as in the sibling tables.
    */
   private static Object[] data = {
      NORMAL, "Normal Mode"
   };

   static {
      populate(Casio2_RecordMode.class, data);
   }

   public Casio2_RecordMode(Long key) {
      super(key);
   }

   public Casio2_RecordMode(String value) throws TagFormatException {
      super(value);
   }
}

/*
 * Registers two focus-mode codes, written in hex: 0x01 (1) as Fixation and 0x06 (6) as Multi-Area
 * Auto Focus.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_FocusMode2 extends EnumeratedTag {
   public static final long FIXATION = 0x01;
   public static final long MULTI_AREA = 0x06;

   /**
    * No pair covers keys 2 to 5, because only 1 and 6 are listed.
    */
   private static Object[] data = {
      FIXATION,   "Fixation",
      MULTI_AREA, "Multi-Area Auto Focus"
   };

   static {
      populate(Casio2_FocusMode2.class, data);
   }

   public Casio2_FocusMode2(Long key) {
      super(key);
   }

   public Casio2_FocusMode2(String value) throws TagFormatException {
      super(value);
   }
}

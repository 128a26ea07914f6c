/*
 * Registers shutter-speed codes 0 and 1 with their labels via the inherited populate, and the
 * constructors hand a Long key or a String label to EnumeratedTag.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Canon_ShutterSpeedInAvMode extends EnumeratedTag {
   public static final long AUTO = 0;
   public static final long ONE_TWO_HUNDRED = 1;

   private static Object[] data = {
      AUTO, "Automatic",
      ONE_TWO_HUNDRED, "1/200 (Fixed)",
   };

   static {
      // Static initializers run in textual order, so data is already filled here.
      populate(Canon_ShutterSpeedInAvMode.class, data);
   }

   public Canon_ShutterSpeedInAvMode(Long key) {
      super(key);
   }

   public Canon_ShutterSpeedInAvMode(String value) throws TagFormatException {
      super(value);
   }
}

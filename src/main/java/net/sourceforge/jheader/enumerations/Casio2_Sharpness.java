/*
 * Registers three sharpness codes with labels relative to Normal: 0 as -1, 1 as Normal, 2 as +1.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_Sharpness extends EnumeratedTag {
   public static final long LOW = 0;
   public static final long NORMAL = 1;
   public static final long HIGH = 2;

   private static Object[] data = {
      LOW,    "-1",
      NORMAL, "Normal",
      HIGH,   "+1"
   };

   static {
      // Runs after data is assigned, since static initializers execute in textual order.
      populate(Casio2_Sharpness.class, data);
   }

   public Casio2_Sharpness(Long key) {
      super(key);
   }

   public Casio2_Sharpness(String value) throws TagFormatException {
      super(value);
   }
}

/*
 * Registers three contrast codes with labels: 0 as -1, 1 as Normal, 2 as +1.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_Contrast extends EnumeratedTag {
   public static final long LOW = 0;
   public static final long NORMAL = 1;
   public static final long HIGH = 2;

   /**
    * Labels give the step from Normal, so key 0 reads -1 even though its constant is LOW.
    */
   private static Object[] data = {
      LOW,    "-1",
      NORMAL, "Normal",
      HIGH,   "+1"
   };

   static {
      populate(Casio2_Contrast.class, data);
   }

   public Casio2_Contrast(Long key) {
      super(key);
   }

   public Casio2_Contrast(String value) throws TagFormatException {
      super(value);
   }
}

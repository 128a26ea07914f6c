/*
 * Registers saturation codes 0 Normal, 1 Low and 2 High, the same numbering as Casio_Contrast.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio_Saturation extends EnumeratedTag {
   public static final long NORMAL = 0;
   public static final long LOW = 1;
   public static final long HIGH = 2;

   /**
    * Key 0 is Normal here, whereas Casio2_Saturation labels key 0 as -1.
    */
   private static Object[] data = {
      NORMAL, "Normal",
      LOW, "Low",
      HIGH, "High"
   };

   static {
      populate(Casio_Saturation.class, data);
   }

   public Casio_Saturation(Long key) {
      super(key);
   }

   public Casio_Saturation(String value) throws TagFormatException {
      super(value);
   }
}

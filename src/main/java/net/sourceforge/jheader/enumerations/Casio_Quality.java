/*
 * Registers quality codes 1 Economy, 2 Normal and 3 Fine via populate, ordered from lowest to
 * highest.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio_Quality extends EnumeratedTag {
   public static final long ECONOMY = 1;
   public static final long NORMAL = 2;
   /**
    * Fine is key 3, matching the single entry in Casio2_Quality.
    */
   public static final long FINE   = 3;

   private static Object[] data = {
      ECONOMY, "Economy",
      NORMAL,  "Normal",
      FINE,    "Fine"
   };

   static {
      populate(Casio_Quality.class, data);
   }

   public Casio_Quality(Long key) {
      super(key);
   }

   public Casio_Quality(String value) throws TagFormatException {
      super(value);
   }
}

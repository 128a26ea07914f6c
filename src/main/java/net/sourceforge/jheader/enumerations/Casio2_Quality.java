/*
 * Registers one quality pair, key 3 with label Fine, through the inherited populate.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_Quality extends EnumeratedTag {
   /**
    * Fine sits at key 3 here, while Casio2_QualityMode uses 1 for Fine.
    */
   public static final long FINE = 3;

   private static Object[] data = {
      FINE, "Fine"
   };

   static {
      populate(Casio2_Quality.class, data);
   }

   public Casio2_Quality(Long key) {
      super(key);
   }

   public Casio2_Quality(String value) throws TagFormatException {
      super(value);
   }
}

/*
 * Registers quality-mode codes 1 (Fine) and 2 (Superfine) with their labels via populate, and key
 * 0 has no entry.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_QualityMode extends EnumeratedTag {
   public static final long FINE = 1;
   public static final long SUPERFINE = 2;

   private static Object[] data = {
      FINE,      "Fine",
      SUPERFINE, "Superfine"
   };

   static {
      populate(Casio2_QualityMode.class, data);
   }

   /**
    * Passes the Long key unchanged to EnumeratedTag.
    */
   public Casio2_QualityMode(Long key) {
      super(key);
   }

   public Casio2_QualityMode(String value) throws TagFormatException {
      super(value);
   }
}

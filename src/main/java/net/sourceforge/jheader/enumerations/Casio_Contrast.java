/*
 * Registers contrast codes 0 Normal, 1 Low and 2 High via populate, then wraps a Long key or a
 * String label in a tag.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio_Contrast extends EnumeratedTag {
   public static final long NORMAL = 0;
   public static final long LOW = 1;
   public static final long HIGH = 2;

   /**
    * Key 1 means Low here but Normal in Casio2_Contrast.
    */
   private static Object[] data = {
      NORMAL, "Normal",
      LOW, "Low",
      HIGH, "High"
   };

   static {
      populate(Casio_Contrast.class, data);
   }

   public Casio_Contrast(Long key) {
      super(key);
   }

   public Casio_Contrast(String value) throws TagFormatException {
      super(value);
   }
}

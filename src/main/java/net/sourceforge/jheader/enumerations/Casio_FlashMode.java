/*
 * Registers four flash-mode codes, 1 Auto, 2 On, 3 Off and 4 Red Eye Reduction, through populate
 * in a static block.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio_FlashMode extends EnumeratedTag {
   public static final long AUTO  = 1;
   public static final long ON    = 2;
   public static final long OFF   = 3;
   public static final long RED_EYE_REDUCTION = 4;

   /**
    * Numbering starts at 1, so key 0 has no label here.
    */
   private static Object[] data = {
      AUTO, "Auto",
      ON, "On",
      OFF, "Off",
      RED_EYE_REDUCTION, "Red Eye Reduction"
   };

   static {
      populate(Casio_FlashMode.class, data);
   }

   public Casio_FlashMode(Long key) {
      super(key);
   }

   /**
    * Takes a label such as Auto and declares TagFormatException.
    */
   public Casio_FlashMode(String value) throws TagFormatException {
      super(value);
   }
}

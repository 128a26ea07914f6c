/*
 * Registers two digital-zoom codes with Off and On labels via the inherited populate.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio_DigitalZoom extends EnumeratedTag {
   /**
    * The keys are 0x10000 (65536) and 0x10001 (65537), which differ only in the low bit.
    */
   public static final long OFF = 0x10000;
   public static final long ON  = 0x10001;

   private static Object[] data = {
      OFF,    "Off",
      ON,     "On"
   };

   static {
      populate(Casio_DigitalZoom.class, data);
   }

   public Casio_DigitalZoom(Long key) {
      super(key);
   }

   public Casio_DigitalZoom(String value) throws TagFormatException {
      super(value);
   }
}

/*
 * Registers one self-timer pair, key 1 with label Off, through the inherited populate.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_SelfTimer extends EnumeratedTag {
   /**
    * Off is key 1 here, unlike several sibling tables that use 0.
    */
   public static final long OFF = 1;

   private static Object[] data = {
      OFF, "Off"
   };

   static {
      populate(Casio2_SelfTimer.class, data);
   }

   public Casio2_SelfTimer(Long key) {
      super(key);
   }

   public Casio2_SelfTimer(String value) throws TagFormatException {
      super(value);
   }
}

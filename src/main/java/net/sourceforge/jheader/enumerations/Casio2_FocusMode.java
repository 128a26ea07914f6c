/*
 * Registers focus-mode codes 0 (Normal) and 1 (Macro) with their labels via the inherited
 * populate.
 */
package net.sourceforge.jheader.enumerations;

import net.sourceforge.jheader.EnumeratedTag;
import net.sourceforge.jheader.TagFormatException;

public class Casio2_FocusMode extends EnumeratedTag {
   public static final long NORMAL = 0;
   public static final long MACRO = 1;

   /**
    * The trailing comma after the last pair is legal Java and adds no element, so the array holds
    * four entries.
    */
   private static Object[] data = {
      NORMAL, "Normal",
      MACRO,  "Macro",
   };

   static {
      populate(Casio2_FocusMode.class, data);
   }

   public Casio2_FocusMode(Long key) {
      super(key);
   }

   public Casio2_FocusMode(String value) throws TagFormatException {
      super(value);
   }
}

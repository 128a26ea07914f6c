/*
 * Stand-in for the base class of the JHeader library (not served by a registry here), whose
 * enumerations the app holds.
 */
package net.sourceforge.jheader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A maker-note value whose keys stand for labels. Each subclass registers its key/label table with
 * populate from its static block; an instance then holds one key and shows its label.
 */
public class EnumeratedTag {
   private static final Map<Class<?>, Map<Long, String>> tables = new HashMap<Class<?>, Map<Long, String>>();

   private Long key;
   private String label;

   /**
    * Registers the table of a subclass from pairs laid out as key, label, key, label, ...
    */
   protected static void populate(Class<?> tagClass, Object[] keyLabelPairs) {
      Map<Long, String> table = new LinkedHashMap<Long, String>();
      for (int i = 0; i + 1 < keyLabelPairs.length; i += 2) {
         table.put((Long) keyLabelPairs[i], (String) keyLabelPairs[i + 1]);
      }
      synchronized (tables) {
         tables.put(tagClass, table);
      }
   }

   private Map<Long, String> table() {
      synchronized (tables) {
         Map<Long, String> table = tables.get(getClass());
         return table != null ? table : new HashMap<Long, String>();
      }
   }

   /**
    * A key with no label in the table shows as the key itself.
    */
   public EnumeratedTag(Long key) {
      this.key = key;
      String found = table().get(key);
      this.label = found != null ? found : String.valueOf(key);
   }

   public EnumeratedTag(String label) throws TagFormatException {
      for (Map.Entry<Long, String> entry : table().entrySet()) {
         if (entry.getValue().equals(label)) {
            this.key = entry.getKey();
            this.label = label;
            return;
         }
      }
      throw new TagFormatException("\"" + label + "\" is not a label of " + getClass().getSimpleName());
   }

   @Override
   public String toString() {
      return label;
   }
}

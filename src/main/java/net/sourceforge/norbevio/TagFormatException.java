package net.sourceforge.norbevio;

/**
 * Thrown when a label is not in the table of an enumerated tag.
 */
public class TagFormatException extends Exception {
   public TagFormatException(String message) {
      super(message);
   }
}

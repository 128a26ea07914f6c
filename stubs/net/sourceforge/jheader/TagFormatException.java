/*
 * Stand-in for the JHeader library's exception (not served by a registry here).
 */
package net.sourceforge.jheader;

/**
 * Thrown when a label is not in the table of an enumerated tag.
 */
public class TagFormatException extends Exception {
   public TagFormatException(String message) {
      super(message);
   }
}

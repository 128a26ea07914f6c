/*
 * Checks the two constructors of JHeader enumerated tags through two Casio tables. A key shows its
 * label, and a key missing from the table shows as its own number. A label is accepted only if it
 * appears in the table of the class being built.
 */
package net.sourceforge.jheader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import net.sourceforge.jheader.enumerations.Casio2_Filter;
import net.sourceforge.jheader.enumerations.Casio_FlashMode;

import org.junit.Test;

public class EnumeratedTagTest {

    @Test
    public void aKeyShowsItsLabelAndALabelIsCheckedAgainstItsOwnTable() throws Exception {
        assertEquals("Red Eye Reduction", new Casio_FlashMode(Casio_FlashMode.RED_EYE_REDUCTION).toString());
        assertEquals("Off", new Casio2_Filter(Casio2_Filter.OFF).toString());
        assertEquals("On", new Casio_FlashMode("On").toString());
        // a key the table lacks shows as itself
        assertEquals("0", new Casio_FlashMode(0L).toString());
        try {
            // "On" is a Casio_FlashMode label but not a Casio2_Filter one, so the constructor must
            // throw TagFormatException.
            new Casio2_Filter("On");
            fail("\"On\" is not in Casio2_Filter's table");
        } catch (TagFormatException expected) {
        }
    }
}

/*
 * Exercises General's static helpers under Robolectric. The tests cover coordinate text and
 * distance arithmetic, paths under external storage, file copying, saving and loading objects, and
 * the yes/no dialog.
 */
package brinovia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import doublea.mobile.kunna.camlocator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GeneralTest {
    /**
     * One application context, shared by every test here.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gpsTextAndDistances() {
        // convert splits degrees into rational parts: 13.75 gives 13 degrees and 0.75 × 60 = 45
        // minutes, with zero seconds over 1000.
        assertEquals("13/1,45/1,0/1000", General.convert(13.75));
        // The sign is dropped: -100.5 comes out as 100 degrees 30 minutes, so direction must be
        // kept separately.
        assertEquals("100/1,30/1,0/1000", General.convert(-100.5));
        // a degree is about 111 km, the sign tells the direction
        assertEquals(111000, General.get_x_distance(0, 1), 1000);
        assertEquals(-111000, General.get_y_distance(1, 0), 1000);
        // CalDist is plain Euclidean distance in its input units: the 3-4-5 triangle gives 5.
        assertEquals(5f, General.CalDist(0, 0, 3, 4), 1e-6);
    }

    @Test
    public void storageCopyAndObjects() throws Exception {
        // Creates the photo folder first; the files below are written into it.
        General.CreateDirectory(app);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "I am here/a.jpg").getPath(), General.GetDirectory("a.jpg"));
        // The name is fourteen digits followed by the given suffix, the same form as the photo
        // names in BrowseTest.
        assertTrue(General.GetFileName(".jpg").matches("\\d{14}\\.jpg"));

        File from = new File(General.GetDirectory("a.bin"));
        try (FileOutputStream os = new FileOutputStream(from)) {
            os.write(new byte[] {1, 2, 3});
        }
        File to = new File(General.GetDirectory("b.bin"));
        General.copy(from, to);
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, Files.readAllBytes(to.toPath())));

        General.SaveObject("list.obj", new ArrayList<>(Arrays.asList("x", "y")));
        assertEquals(Arrays.asList("x", "y"), General.LoadObject("list.obj"));
        // A name never saved loads as null rather than throwing.
        assertNull(General.LoadObject("missing.obj"));
        General.SaveObject("file.obj", from);
        // A saved File object also loads back as null, so callers of LoadObject must check for
        // null.
        assertNull(General.LoadObject("file.obj"));
    }

    @Test
    public void theYesNoDialogAsksAndNoCloses() {
        Dialog dialog = new Dialog(app);
        // A one-element array, so the lambda can record that the yes handler ran.
        boolean[] yes = {false};
        General.ShowAskYesNoDialog(app, dialog, "Delete?", v -> yes[0] = true);
        assertEquals("Delete?", ((TextView) dialog.findViewById(R.id.dialogheader)).getText().toString());
        dialog.findViewById(R.id.yesbtn).performClick();
        assertTrue(yes[0]);
        // No needs no handler of its own: it closes the dialog.
        dialog.findViewById(R.id.nobtn).performClick();
        assertFalse(dialog.isShowing());
    }
}

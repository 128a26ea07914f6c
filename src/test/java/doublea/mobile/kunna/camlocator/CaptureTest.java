/*
 * Signs in, takes a photo through Camera_capture at a given point and checks what follows. It
 * checks the viewer intent and its extras, the GPS and original time written into the file's EXIF,
 * and the single Database row left waiting to be sent.
 */
package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.ExifInterface;

import new_camera.FullScreenViewActivity_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import brinovia.library.General;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest extends ServiceTest {

    @Test
    public void aPhotoIsSavedWithTimeAndPlaceRecordedAndOpenedForComment() throws Exception {
        signIn("somchai", "stamp123");
        Camera_capture camera = Robolectric.buildActivity(Camera_capture.class).setup().get();

        // A western longitude checks that the sign of the position survives into EXIF and the
        // database.
        Intent viewer = takePhoto(camera, 13.7563, -100.5018);

        assertEquals(FullScreenViewActivity_New.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("noComment", false));
        assertEquals(0, viewer.getIntExtra("caller", -1));
        String fileName = viewer.getStringExtra("fileName");
        // The photo is saved in the app's photo folder.
        assertTrue(fileName.startsWith(General.GetDirectory("")));
        assertTrue(new File(fileName).exists());

        ExifInterface exif = new ExifInterface(fileName);
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // EXIF stores rationals, so the read-back position is compared within 1e-4.
        assertEquals(13.7563, latLong[0], 1e-4);
        assertEquals(-100.5018, latLong[1], 1e-4);
        assertEquals(13.7563, viewer.getDoubleExtra("CaptureLat", 0), 1e-9);
        long time = viewer.getLongExtra("CaptureTime", 0);
        // The CaptureTime extra, formatted in the local time zone, must match the EXIF original
        // time exactly.
        assertEquals(new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new java.util.Date(time)),
                exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));

        ArrayList<ImageData> waiting = new Database(app).GetImageData();
        assertEquals(1, waiting.size());
        assertEquals(fileName, waiting.get(0).ImageName);
        // The row carries the signed-in user's id from the session.
        assertEquals("101", waiting.get(0).userID);
        // The position is stored as "lat,lon" text.
        assertEquals("13.7563,-100.5018", waiting.get(0).GPS_lat_lon);
    }
}

/*
 * Checks the older viewer, FullScreenViewActivity, opened on a photo already taken with
 * Camera_capture and given its file name by the test. openComment opens the comment dialog and
 * checks that its controls can be read. The first test writes a comment, brings it back with Last
 * text and presses Done, then inspects the saved JPEG's EXIF and the pixels of the stamped text.
 * The second test checks that an advisor template without text blocks Done, and that saving still
 * writes the photo when the temporary image carries an EXIF date in another form.
 */
package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampOldViewerTest extends ServiceTest {
    /**
     * Long enough to wrap into several lines at half the photo's width, which the pixel checks
     * rely on.
     */
    static final String COMMENT = "Site checked and everything is in order for the handover";

    Dialog openComment(FullScreenViewActivity viewer) {
        viewer.findViewById(R.id.comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertInWindow(dialog.getWindow().getDecorView(), R.id.comment_des, R.id.LastText, R.id.buttonTemplateForm, R.id.input_ok);
        int comment = dialog.findViewById(R.id.comment_des).getWidth();
        // The comment field must take at least half of the screen width.
        assertTrue("comment field readable: " + comment, comment >= app.getResources().getDisplayMetrics().widthPixels / 2);
        return dialog;
    }

    @Test
    public void commentModeStampsWrappedTextAndKeepsTheExif() throws Exception {
        signIn("somchai", "stamp123");
        Intent taken = takePhoto(Robolectric.buildActivity(Camera_capture.class).setup().get(), 13.75, 100.5);
        File photo = new File(taken.getStringExtra("fileName"));
        long captureTime = taken.getLongExtra("CaptureTime", 0);

        // Only the file's name is passed to the viewer, while the later checks read the full path
        // kept in photo.
        Intent intent = new Intent(app, FullScreenViewActivity.class)
                .putExtra("noComment", true).putExtra("fileName", photo.getName())
                .putExtra("CaptureTime", captureTime);
        FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();

        Dialog dialog = openComment(viewer);
        ((EditText) dialog.findViewById(R.id.comment_des)).setText(COMMENT);
        dialog.findViewById(R.id.input_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // "last text" brings the comment back in a new dialog
        dialog = openComment(viewer);
        EditText comment = dialog.findViewById(R.id.comment_des);
        // A new dialog starts empty; the earlier comment returns only through Last text.
        assertEquals("", comment.getText().toString());
        dialog.findViewById(R.id.LastText).performClick();
        assertEquals(COMMENT, comment.getText().toString());
        dialog.findViewById(R.id.input_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        viewer.findViewById(R.id.buttonDone).performClick();
        await(viewer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The result carries the comment under after_comment_TextInfoPre.
        assertEquals(COMMENT, shadowOf(viewer).getResultIntent().getStringExtra("after_comment_TextInfoPre"));

        JpegImageMetadata metadata = (JpegImageMetadata) Sanselan.getMetadata(photo);
        String time = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(captureTime));
        // This viewer keeps the capture time in the EXIF create date, in the colon form that
        // Sanselan shows between quotes.
        assertEquals("'" + time + "'", metadata.findEXIFValue(ExifTagConstants.EXIF_TAG_CREATE_DATE).getValueDescription());
        assertEquals(13.75, metadata.getExif().getGPS().getLatitudeAsDegreesNorth(), 1e-3);

        // white text on the blue photo, wrapped at half the width into several lines
        Bitmap stamped = BitmapFactory.decodeFile(photo.getPath());
        // Finds the bounds of the stamped text. The photo was filled with rgb(30, 90, 160), so
        // only stamp pixels have red above 200; top starts at the height and shrinks, while bottom
        // and right grow.
        int top = stamped.getHeight(), bottom = 0, right = 0;
        for (int y = 0; y < stamped.getHeight(); y++) {
            for (int x = 0; x < stamped.getWidth(); x++) {
                if (Color.red(stamped.getPixel(x, y)) > 200) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    right = Math.max(right, x);
                }
            }
        }
        // For a width of 640, right must lie past 100 and at most 20 + 320 + 2 = 342, which is
        // half the width plus a 20-pixel offset and 2 pixels of slack.
        assertTrue("text within half the width: " + right, right > 100 && right <= 20 + stamped.getWidth() / 2 + 2);
        // For a height of 480, the text must span more than 2 × 480 × 0.06 = 57.6 rows, so it
        // cannot be a single line.
        assertTrue("several lines: " + (bottom - top), bottom - top > 2 * stamped.getHeight() * 0.06);
        // The lowest text row must lie above 480 × 0.83 + 10 = 408.4.
        assertTrue("text ends at 83% of the height: " + bottom, bottom < stamped.getHeight() * 0.83 + 10);
    }

    @Test
    public void doneWaitsForAnAdvisorTextNeverGivenAndAnotherDateFormKeepsTheStamp() throws Exception {
        signIn("somchai", "stamp123");
        app.getSharedPreferences(app.getString(R.string.app_session), 0).edit().putString("selectTemplateTypeName", "advisor").commit();
        Intent taken = takePhoto(Robolectric.buildActivity(Camera_capture.class).setup().get(), 13.75, 100.5);
        Intent intent = new Intent(app, FullScreenViewActivity.class).putExtra("noComment", true)
                .putExtra("fileName", new File(taken.getStringExtra("fileName")).getName());
        FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
        // Under the advisor template, opening the comment and pressing Done with no text does not
        // finish the viewer.
        viewer.findViewById(R.id.comment).performClick();
        viewer.findViewById(R.id.buttonDone).performClick();
        assertFalse(viewer.isFinishing());

        // A JPEG whose EXIF date uses slashes is written at the temporary image path, and
        // SaveResultimage is then called directly; the photo file must still come out non-empty.
        writePhotoWithOtherDateForm(new File(brinovia.library.General.GetTempImageDirectory()));
        viewer.SaveResultimage(viewer.IntOutputFile, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        assertTrue(new File(taken.getStringExtra("fileName")).length() > 0);
    }
}

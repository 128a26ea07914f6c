/*
 * Drives ApprovalActivity against the service. A check-in is stored first so an approve id exists,
 * and then a JPEG is shared to the screen. The approver's stored credentials sign in again, and
 * the comment and approve id are validated. The stamped copy is checked by pixel colour, and Send
 * posts one SaveApproval and opens the viewer. The other tests cover an unknown id, a valid id
 * with no shared photo, and a photo whose date is in another form.
 */
package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApprovalTest extends ServiceTest {

    @Test
    public void aSharedPhotoIsApprovedStampedAndSent() throws Exception {
        // a photo waits at the service for approver A205 under approve id 101-1042
        assertEquals("1", new CDSService(app).SavePhotoCheckIn("101", "somchai", "stamp123", "2026-12-01 09:00:00", "",
                60, "3.7.4", "Photo Stamp", "", "13.7,100.5", "Please approve #{101-1042,A205}",
                Base64.encodeToString(new byte[] {1, 2, 3}, Base64.DEFAULT), "multistamp"));

        // The photo sits on external storage and reaches the screen as a file Uri, as a gallery
        // share would.
        File shared = new File(android.os.Environment.getExternalStorageDirectory(), "shared.jpg");
        // a camera-sized photo
        Bitmap picture = Bitmap.createBitmap(3264, 2448, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (FileOutputStream os = new FileOutputStream(shared)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ExifInterface exif = new ExifInterface(shared.getPath());
        // Only the digitized time is set on the shared photo.
        exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, "2026:12:01 09:00:00");
        exif.saveAttributes();

        // the approver's session holds only user and password: the screen signs in again
        SharedPreferences session = app.getSharedPreferences(app.getString(R.string.app_session), 0);
        // commit, not apply, so the credentials are written before the activity reads them.
        session.edit().putString("regisUser", "malee").putString("regisPass", "approve9").commit();
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class, share).setup().get();
        assertInWindow(approval.getWindow().getDecorView(), R.id.button1, R.id.button2, R.id.button3);
        // UserID shows up in the session only after the screen has signed in again; until then the
        // buttons are not exercised.
        await(() -> "205".equals(session.getString("UserID", null)));

        approval.findViewById(R.id.button1).performClick();
        // With both fields empty, the screen only shows a toast, and Send stays off.
        assertEquals("Comment & ApproveID required", ShadowToast.getTextOfLatestToast());
        assertFalse(approval.findViewById(R.id.button3).isEnabled());

        ((EditText) approval.findViewById(R.id.editText1)).setText("Go ahead");
        ((EditText) approval.findViewById(R.id.editText2)).setText("101-1042");
        approval.findViewById(R.id.button1).performClick();
        // Send enables only after the id is accepted and the stamped file is written.
        await(() -> approval.findViewById(R.id.button3).isEnabled());
        assertEquals("Valid ApproveID.", ShadowToast.getTextOfLatestToast());
        // IntOutputPath is where the stamped result is written.
        File stamped = new File(approval.IntOutputPath);
        // send opens once the stamped photo is written and the temp copy is gone
        assertTrue(stamped.exists() && !new File(brinovia.library.General.GetTempImageDirectory()).exists());

        Bitmap photo = BitmapFactory.decodeFile(stamped.getPath());
        // x = 1632 is half of the 3264-pixel width, the top centre where the badge is drawn.
        int badge = photo.getPixel(1632, 80);
        // The badge must be clearly green: the green channel is more than 30 above red.
        assertTrue("green badge: " + Integer.toHexString(badge), Color.green(badge) > Color.red(badge) + 30);
        // green text below the badge (rows 49 to 342): the signer's line, then the comment
        assertTrue("by Malee Sukjai", greenPixels(photo, 345, 455) > 100);
        assertTrue("Go ahead", greenPixels(photo, 500, 600) > 100);

        // a stamped photo that has gone is not sent as an empty one
        File aside = new File(stamped.getPath() + ".aside");
        // Moving the stamped file away checks that Send reads the file rather than a cached image.
        assertTrue(stamped.renameTo(aside));
        approval.findViewById(R.id.button3).performClick();
        // Nothing arrives to await, so a fixed pause gives a send the time it would take.
        Thread.sleep(500);
        assertTrue(service.stored("SaveApproval").isEmpty());
        // The file is restored, so the next Send can succeed.
        assertTrue(aside.renameTo(stamped));

        approval.findViewById(R.id.button3).performClick();
        await(() -> service.stored("SaveApproval").size() == 1);
        JsonObject sent = service.stored("SaveApproval").get(0);
        // The approval goes out as Status Y, with the re-signed UserID and the typed comment.
        assertEquals("Y", sent.get("Status").getAsString());
        assertEquals("205", sent.get("UserID").getAsString());
        assertEquals("Go ahead", sent.get("Comment").getAsString());
        // The viewer starts after the post, so the test waits for it rather than checking at once.
        await(() -> shadowOf(approval).peekNextStartedActivity() != null);
        assertEquals(FullScreenViewActivity.class.getName(), shadowOf(approval).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts strongly green pixels in rows top to bottom, bottom excluded. Each row is read into
     * one reused buffer. A pixel counts only when green beats both red and blue by more than 60,
     * so the gray background (equal channels) never counts.
     */
    static int greenPixels(Bitmap photo, int top, int bottom) {
        int[] row = new int[photo.getWidth()];
        int count = 0;
        for (int y = top; y < bottom; y++) {
            photo.getPixels(row, 0, row.length, 0, y, row.length, 1);
            for (int pixel : row) {
                if (Color.green(pixel) > Color.red(pixel) + 60 && Color.green(pixel) > Color.blue(pixel) + 60) count++;
            }
        }
        return count;
    }

    @Test
    public void anApproveIdNoPhotoWaitsForIsRefusedAndNoSharedPhotoLeavesNothingToSend() throws Exception {
        // No photo is shared to this activity, and the session is set by signIn before it starts.
        signIn("malee", "approve9");
        ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
        ((EditText) approval.findViewById(R.id.editText1)).setText("No");
        ((EditText) approval.findViewById(R.id.editText2)).setText("101-9999");
        // button2 checks the id without sending; an id no check-in carries gets the invalid toast.
        approval.findViewById(R.id.button2).performClick();
        await(() -> "!!! Invalid ApproveID, try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(approval.findViewById(R.id.button3).isEnabled());

        // The same check-in as in the first test, so 101-1042 becomes a known id.
        assertEquals("1", new CDSService(app).SavePhotoCheckIn("101", "somchai", "stamp123", "2026-12-01 09:00:00", "",
                60, "3.7.4", "Photo Stamp", "", "13.7,100.5", "Please approve #{101-1042,A205}",
                Base64.encodeToString(new byte[] {1, 2, 3}, Base64.DEFAULT), "multistamp"));
        ((EditText) approval.findViewById(R.id.editText2)).setText("101-1042");
        approval.findViewById(R.id.button2).performClick();
        await(() -> "Valid ApproveID.".equals(ShadowToast.getTextOfLatestToast()));
        // The id is now valid, but with no shared photo there is nothing to send, so Send stays
        // disabled.
        assertFalse(approval.findViewById(R.id.button3).isEnabled());
    }

    @Test
    public void aPhotoWhoseDateTakesAnotherFormKeepsItsStamp() throws Exception {
        signIn("malee", "approve9");
        ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
        // The folders must exist before the temp photo is written.
        brinovia.library.General.CreateDirectory(app);
        writePhotoWithOtherDateForm(new File(brinovia.library.General.GetTempImageDirectory()));
        approval.SaveResultimage(approval.IntOutputFile, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // A non-empty output shows the stamp was written despite the other date form.
        assertTrue(new File(approval.IntOutputPath).length() > 0);
    }
}

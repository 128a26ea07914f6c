/*
 * Exercises FullScreenViewActivity_New, the viewer that stamps a captured photo, from the template
 * dialog through to the upload. openViewer signs in, stores the chosen template type in the
 * session, takes a photo with Camera_capture and opens the viewer on the intent that capture
 * produced; comment then fills and submits the dialog. Each test checks what Done allows under one
 * template type: which references are required and which the service must confirm. The first test
 * also checks that a saved photo keeps its EXIF, is registered in the media store and waits in the
 * local database until the check-in is sent.
 */
package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;

import new_camera.FullScreenViewActivity_New;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampNewViewerTest extends ServiceTest {
    /**
     * Kept as fields because the camera must later receive the viewer's result, and the viewer
     * intent carries the file name and capture time that the checks read.
     */
    Camera_capture camera;
    Intent viewerIntent;
    FullScreenViewActivity_New viewer;

    void openViewer(String template) throws Exception {
        signIn("somchai", "stamp123");
        SharedPreferences session = app.getSharedPreferences(app.getString(R.string.app_session), 0);
        // The template type goes under selectTemplateTypeName, written with commit so it is in
        // place before the camera and viewer are built.
        session.edit().putString("selectTemplateTypeName", template).commit();
        camera = Robolectric.buildActivity(Camera_capture.class).setup().get();
        // The photo is taken at latitude 13.75, which the EXIF check later expects back.
        viewerIntent = takePhoto(camera, 13.75, 100.5);
        viewer = Robolectric.buildActivity(FullScreenViewActivity_New.class, viewerIntent).setup().get();
    }

    /** Opens the template dialog, fills it and submits it. */
    void comment(String text, String ref1, String ref2) throws Exception {
        viewer.findViewById(R.id.comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling the main looper lets the dialog lay itself out before its controls are measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertInWindow(dialog.getWindow().getDecorView(),
                R.id.btn_select_template, R.id.btn_use_previous, R.id.btn_submit, R.id.btn_cancel);
        ((EditText) dialog.findViewById(R.id.txt_template_desc)).setText(text);
        ((EditText) dialog.findViewById(R.id.editTextRef1)).setText(ref1);
        ((EditText) dialog.findViewById(R.id.editTextRef2)).setText(ref2);
        // Idling delivers the submit's work that is already queued; answers that come later from
        // the service are awaited by the callers through toasts.
        dialog.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doneStampsThePhotoKeepsItsExifAndTheCheckInReachesTheService() throws Exception {
        openViewer("Default");
        comment("Arrived on site", "", "");
        viewer.findViewById(R.id.buttonDone).performClick();
        // The viewer finishes only once Done's saving is through, hence the wait.
        await(viewer::isFinishing);

        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(result.getBooleanExtra("after_comment", false));

        String fileName = viewerIntent.getStringExtra("fileName");
        JpegImageMetadata metadata = (JpegImageMetadata) Sanselan.getMetadata(new File(fileName));
        // EXIF dates use the form yyyy:MM:dd HH:mm:ss and Sanselan shows the value between single
        // quotes, so the capture time from the intent is formatted and quoted the same way.
        String captureTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(viewerIntent.getLongExtra("CaptureTime", 0)));
        assertEquals("'" + captureTime + "'", metadata.findEXIFValue(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL).getValueDescription());
        assertEquals(13.75, metadata.getExif().getGPS().getLatitudeAsDegreesNorth(), 1e-3);
        // The temporary image folder is gone once the photo is saved.
        assertFalse(new File(brinovia.library.General.GetTempImageDirectory()).exists());
        // The saved photo is registered with the media store under its full path in the _data
        // column.
        assertEquals(fileName, mediaStore.rows.get(0).getAsString("_data"));

        // Until it is sent, the check-in waits in the local database with the dialog's note.
        List<ImageData> waiting = new Database(app).GetImageData();
        assertEquals(1, waiting.size());
        assertEquals("Arrived on site", waiting.get(0).Note);

        // Handing the viewer's result back to the camera starts the upload; the check-in reaches
        // the service with its note and template type, and its local row is then removed.
        shadowOf(camera).receiveResult(viewerIntent, Activity.RESULT_OK, result);
        await(() -> service.stored("SavePhotoCheckIn").size() == 1);
        JsonObject checkIn = service.stored("SavePhotoCheckIn").get(0);
        assertEquals("Arrived on site", checkIn.get("Note").getAsString());
        assertEquals("Default", checkIn.get("TemplateType").getAsString());
        await(() -> new Database(app).GetImageData().isEmpty());
    }

    @Test
    public void multistampNeedsAnApproverTheServiceKnows() throws Exception {
        openViewer("multistamp");
        comment("Please approve", "101-1042", "nobody");
        // The approver nobody is unknown for 101-1042, so the service check fails and the toast
        // says so.
        await(() -> "!!! Invalid reference, try again.".equals(ShadowToast.getTextOfLatestToast()));
        viewer.findViewById(R.id.buttonDone).performClick();
        // A reference the service rejected counts as missing: Done shows the required message and
        // the viewer stays open.
        assertEquals("Ref.1, Ref.2 required.", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());

        comment("Please approve", "101-1042", "A205");
        await(() -> "Valid reference.".equals(ShadowToast.getTextOfLatestToast()));
        viewer.findViewById(R.id.buttonDone).performClick();
        await(viewer::isFinishing);
        // The stored note gets both references appended in the form #{ref1,ref2}.
        assertEquals("Please approve #{101-1042,A205}", new Database(app).GetImageData().get(0).Note);
    }

    @Test
    public void legalStartJobIsCheckedWithTheService() throws Exception {
        openViewer("legal");
        // A legal start uses #StartJob as Ref.2, and L-999 is not a job the service accepts, so
        // Done later reports Ref.1 as required.
        comment("#StartJob court visit", "L-999", "#StartJob");
        await(() -> "!!! Invalid reference, try again.".equals(ShadowToast.getTextOfLatestToast()));
        viewer.findViewById(R.id.buttonDone).performClick();
        assertEquals("Ref.1 required.", ShadowToast.getTextOfLatestToast());

        comment("#StartJob court visit", "L-001", "#StartJob");
        await(() -> "Valid reference.".equals(ShadowToast.getTextOfLatestToast()));
        viewer.findViewById(R.id.buttonDone).performClick();
        await(viewer::isFinishing);
    }

    @Test
    public void usePreviousTakesTheNewReferences() throws Exception {
        openViewer("Default");
        comment("Arrived on site", "R-1", "R-2");
        // Reopening the dialog after a submit, Use previous brings back the last note with its
        // references already appended.
        viewer.findViewById(R.id.comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_use_previous).performClick();
        assertEquals("Arrived on site #{R-1,R-2}", ((EditText) dialog.findViewById(R.id.txt_template_desc)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editTextRef1)).setText("R-3");
        ((EditText) dialog.findViewById(R.id.editTextRef2)).setText("R-4");
        // The new references replace #{R-1,R-2} in the note rather than being added after it.
        dialog.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        viewer.findViewById(R.id.buttonDone).performClick();
        await(viewer::isFinishing);
        assertEquals("Arrived on site #{R-3,R-4}", new Database(app).GetImageData().get(0).Note);
    }

    @Test
    public void doneWaitsForAnAdvisorTextNeverGivenAndForHrms() throws Exception {
        openViewer("advisor");
        viewer.findViewById(R.id.comment).performClick();
        // Cancelling leaves the advisor template without its text, so Done does nothing and the
        // viewer stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        viewer.findViewById(R.id.buttonDone).performClick();
        assertFalse(viewer.isFinishing());

        // A second viewer is opened in the same test with the hrms template, and Done refuses it
        // with a toast.
        openViewer("hrms");
        comment("Leave", "1", "");
        viewer.findViewById(R.id.buttonDone).performClick();
        assertEquals("HRMS can not use here", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());
    }
}

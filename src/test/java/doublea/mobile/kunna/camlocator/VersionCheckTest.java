/*
 * Tests the update check that the camera screen runs when it starts with a stored session. Each
 * test writes a user and password into the session preferences, builds and sets up Camera_capture,
 * and waits for a ColorDialog. It then finds a button by its text and clicks it. One test expects
 * "Update" to open the app's store page. Another makes the service report version "new" and
 * expects a download dialog, an exit with status 0, and an installer intent for the downloaded
 * apk. The third expects "OK" to lead to SignInActivity.
 */
package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.refactor.lib.colordialog.ColorDialog;

import new_camera.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends ServiceTest {

    /**
     * commit finishes writing the credentials before the activity is built on the next line, so
     * the check it runs finds them in the preferences named by R.string.app_session.
     */
    Camera_capture startWithSession(String user, String pass) throws Exception {
        app.getSharedPreferences(app.getString(R.string.app_session), 0).edit()
                .putString("regisUser", user).putString("regisPass", pass).commit();
        Camera_capture camera = Robolectric.buildActivity(Camera_capture.class).setup().get();
        // Polls until the latest dialog shown is a ColorDialog. Every test then acts on that
        // dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof ColorDialog);
        return camera;
    }

    /**
     * Depth-first search of the view tree that returns the first Button, in child order, whose
     * text equals text exactly, or null if there is none. Visibility is not checked, so a GONE
     * button can match too.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(Dialog dialog, String text) {
        // If no button has that text, button returns null and this throws a NullPointerException,
        // so a wrong label fails the test instead of passing silently.
        button(dialog.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void aNewerVersionOpensTheStore() throws Exception {
        Camera_capture camera = startWithSession("somchai", "stamp123");
        click(ShadowDialog.getLatestDialog(), "Update");
        // The store intent is expected to be the next activity started from the camera screen.
        Intent store = shadowOf(camera).getNextStartedActivity();
        assertEquals("market://details?id=doublea.mobile.kunna.camlocator", store.getDataString());
    }

    @Test
    public void versionNewIsDownloadedWithTheProgressDialogShownAndHandedToTheInstaller() throws Exception {
        // The service data is changed before the activity starts, so the version check it makes
        // already sees "new".
        service.getData().getAsJsonObject("version").addProperty("VersionName", "new");
        Camera_capture camera = startWithSession("somchai", "stamp123");
        // the app exits once the installer has the file: the exit waits until the download
        // dialog is seen, and then is stopped
        CountDownLatch dialogShown = new CountDownLatch(1);
        // A one-element array lets the anonymous SecurityManager record what happened in a place
        // the test can read.
        String[] exit = {null};
        SecurityManager before = System.getSecurityManager();
        // The app calls System.exit once the installer has the file, so this manager catches the
        // exit instead of letting it end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission allows every other permission check, so only the exit is
            // intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                try {
                    // Blocks the exiting thread for up to 5 seconds until the test has seen the
                    // download dialog. With the dialog seen, the result is "exit <status>";
                    // otherwise it is the other message.
                    exit[0] = dialogShown.await(5, TimeUnit.SECONDS) ? "exit " + status : "exit before the download dialog showed";
                } catch (InterruptedException e) {
                    exit[0] = "interrupted";
                }
                // Throwing from checkExit makes System.exit fail in the calling thread, so the
                // process keeps running.
                throw new SecurityException(exit[0]);
            }
        });
        try {
            click(ShadowDialog.getLatestDialog(), "Update");
            // Waits for a dialog that holds the DownloadProgress view and is showing.
            await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.DownloadProgress) != null
                    && ShadowDialog.getLatestDialog().isShowing());
            // The latch is released only after the dialog is seen, so an exit with status 0 proves
            // the dialog came first.
            dialogShown.countDown();
            await(() -> exit[0] != null);
        } finally {
            // Runs in finally so the previous manager comes back even when an await fails.
            System.setSecurityManager(before);
        }
        assertEquals("exit 0", exit[0]);
        // Runs the tasks waiting on the main looper, so activities the app posted have been
        // started before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent installer = shadowOf(camera).getNextStartedActivity();
        // Skips other started activities until one has the apk MIME type. It ends with null if
        // none does, and the next assertion then fails.
        while (installer != null && !"application/vnd.android.package-archive".equals(installer.getType())) {
            installer = shadowOf(camera).getNextStartedActivity();
        }
        assertNotNull(installer);
        File apk = new File(installer.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "download/Photo Stamp.apk"), apk);
        // The downloaded bytes must match the update file under stubs/photostamp. The path is
        // relative to the working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/photostamp/camlocator-update.apk").toPath()), Files.readAllBytes(apk.toPath()));

        Dialog download = ShadowDialog.getLatestDialog();
        // After the download, the progress bar stands at 100 and the detail text names version
        // "new".
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.DownloadProgress)).getProgress());
        assertTrue(((TextView) download.findViewById(R.id.DownloadDetail)).getText().toString().contains("new"));
    }

    @Test
    public void aSessionTheServiceNoLongerKnowsAsksToSignIn() throws Exception {
        Camera_capture camera = startWithSession("somchai", "old-password");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting first makes a missing OK button fail as an assertion rather than as the
        // NullPointerException from click.
        assertNotNull(button(dialog.getWindow().getDecorView(), "OK"));
        click(dialog, "OK");
        assertEquals(SignInActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }
}

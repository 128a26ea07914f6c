/*
 * Walks a first-time user through sign-in. With no one signed in, the camera screen opens
 * SignInActivity. A wrong password shows the refusal message and leaves no user in the session,
 * while the right one fills the session and closes the screen.
 */
package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import new_camera.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServiceTest {

    @Test
    public void aNewUserIsSentToSignInAndAWrongPasswordIsRefused() throws Exception {
        Camera_capture camera = Robolectric.buildActivity(Camera_capture.class).setup().get();
        // With an empty session, setting up Camera_capture starts SignInActivity at once, and that
        // intent is reused to build the sign-in screen.
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        SharedPreferences session = app.getSharedPreferences(app.getString(R.string.app_session), 0);
        TextView status = signIn.findViewById(R.id.textStatus);

        ((EditText) signIn.findViewById(R.id.editTextUser)).setText("somchai");
        ((EditText) signIn.findViewById(R.id.editTextPassword)).setText("wrong");
        signIn.findViewById(R.id.buttonSignIn).performClick();
        // The sign-in answer comes later, so the test waits until the status text is set before
        // reading it.
        await(() -> status.getText().length() > 0);
        assertEquals(app.getString(R.string.sign_in_wrong), status.getText().toString());
        assertFalse(session.contains("UserID"));

        ((EditText) signIn.findViewById(R.id.editTextPassword)).setText("stamp123");
        signIn.findViewById(R.id.buttonSignIn).performClick();
        // A successful sign-in finishes the activity. The session then holds the user id, the
        // first name, the password as typed and a staff id.
        await(signIn::isFinishing);
        assertEquals("101", session.getString("UserID", null));
        assertEquals("Somchai", session.getString("FirstName", null));
        assertEquals("stamp123", session.getString("regisPass", null));
        assertTrue(session.contains("StaffID"));
    }
}

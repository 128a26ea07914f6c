/*
 * Walks the start of the app. It builds Camera_capture, follows the intent it starts into
 * SignInActivity and types credentials, which can be changed with the user and password system
 * properties. After submitting, it waits for either outcome, then builds a fresh capture screen
 * and prints it and any dialog on top. printViews walks the view tree depth first. It prints a
 * visible EditText as its hint and text, a non-empty TextView with a button mark when clickable,
 * and an ImageView by its content description.
 */
package doublea.mobile.kunna.camlocator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import new_camera.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn test -Dtest=AppStart), not part of the test suite: starts the
 * launcher Camera_capture against the web service stand-in and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends ServiceTest {

    @Test
    public void start() throws Exception {
        Camera_capture camera = Robolectric.buildActivity(Camera_capture.class).setup().get();
        // This is the intent Camera_capture started; it is handed on unchanged to build the
        // sign-in screen.
        Intent next = shadowOf(camera).getNextStartedActivity();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        print("Sign-in screen (a user with no session)", signIn.getWindow().getDecorView());

        ((EditText) signIn.findViewById(R.id.editTextUser)).setText(System.getProperty("user", "somchai"));
        ((EditText) signIn.findViewById(R.id.editTextPassword)).setText(System.getProperty("password", "stamp123"));
        signIn.findViewById(R.id.buttonSignIn).performClick();
        // A success finishes the activity, and a refusal writes a status text. Waiting on either
        // lets both outcomes print.
        await(() -> signIn.isFinishing() || ((TextView) signIn.findViewById(R.id.textStatus)).length() > 0);
        print("Sign-in screen after Sign in", signIn.getWindow().getDecorView());

        // A new capture activity, so it reads the session the sign-in just wrote.
        Activity capture = Robolectric.buildActivity(Camera_capture.class).setup().get();
        // Waits for a dialog, or stops waiting at once when no UserID is stored.
        await(() -> ShadowDialog.getLatestDialog() != null || !capture.getSharedPreferences(capture.getString(R.string.app_session), 0).contains("UserID"));
        print("Capture screen", capture.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // There may be no dialog at all, hence the null check.
        if (dialog != null) print("Dialog over it", dialog.getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        System.out.println("==== " + title);
        printViews(root);
    }

    private static void printViews(View view) {
        // Returning here also skips the recursion below, so a hidden group hides its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println((view.isClickable() ? "(button) " : "") + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("(image button) " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in layout order, so the printout follows the screen's view
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printViews(((ViewGroup) view).getChildAt(i));
        }
    }
}

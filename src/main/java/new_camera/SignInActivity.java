/*
 * Signs a user in from a form and records the result in the app_session preferences. A tap reads
 * the two fields on the UI thread, disables the button and runs the blocking SignIn on a new
 * thread. It then hops back with runOnUiThread, either finishing with RESULT_OK or showing the
 * wrong-credentials text. SignIn sends a LoginInformation to IS_Photostamp.GetUserName and writes
 * the session keys only when an answer with a user ID and error code zero comes back.
 */
package new_camera;

import IS_Service.IS_Photostamp;

import ObjectClass.LoginInformation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import doublea.mobile.kunna.camlocator.BuildConfig;
import doublea.mobile.kunna.camlocator.R;
import doublea.mobile.kunna.camlocator.UserData;

import java.io.IOException;

/**
 * Signs the user in with the service and stores the session the other screens read.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);

        final EditText editTextUser = (EditText) findViewById(R.id.editTextUser);
        final EditText editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        final TextView textStatus = (TextView) findViewById(R.id.textStatus);
        final Button buttonSignIn = (Button) findViewById(R.id.buttonSignIn);

        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read here, on the UI thread, into finals, because the worker thread
                // below must not touch the EditTexts.
                final String user = editTextUser.getText().toString();
                final String pass = editTextPassword.getText().toString();
                // Disabled until the answer arrives so a second tap cannot start a parallel
                // sign-in; both branches below enable it again.
                buttonSignIn.setEnabled(false);
                textStatus.setText("");
                // SignIn waits on the network, so it runs off the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        final UserData User = SignIn(getApplicationContext(), user, pass);
                        // Views may only be changed on the UI thread, so the result is posted back
                        // here.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                buttonSignIn.setEnabled(true);
                                if (User != null) {
                                    // RESULT_OK tells the caller that the session keys are now
                                    // stored.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    textStatus.setText(R.string.sign_in_wrong);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Checks user and password with the service (getUserData). On success the session keys are
     * stored and the user is returned; a refused or failed sign-in stores nothing and returns
     * null. Blocking, so run it off the main thread.
     */
    public static UserData SignIn(Context context, String user, String pass) {
        LoginInformation LI = new LoginInformation();
        LI.User = user;
        LI.Pass = pass;
        // The app code comes from resources and the version from the build, so the service sees
        // which app and release is signing in.
        LI.AppCode = context.getString(R.string.cds_app_code);
        LI.Appversion = BuildConfig.VERSION_NAME;

        UserData User = null;
        try {
            User = new IS_Photostamp(context).GetUserName(LI);
        } catch (IOException e) {
            // An IOException leaves User null, which the check below turns into a refusal.
            e.printStackTrace();
        }
        // Three cases count as refused: no answer, a nonzero ErrorCode, or an answer without a
        // UserID. None of them writes to the session.
        if (User == null || User.ErrorCode != 0 || User.UserID == null) return null;

        SharedPreferences Session = context.getSharedPreferences(context.getString(R.string.app_session), MODE_PRIVATE);
        SharedPreferences.Editor editor = Session.edit();
        // User and password are stored next to the profile so a screen can sign in again from the
        // session alone.
        editor.putString("regisUser", user);
        editor.putString("regisPass", pass);
        editor.putString("UserID", User.UserID);
        editor.putString("FirstName", User.FirstName);
        editor.putString("LastName", User.LastName);
        editor.putString("StaffID", User.StaffID);
        editor.putString("Position", User.Position);
        editor.putString("Telephone", User.Telephone);
        // commit writes synchronously, so the keys are on disk before the caller finishes the
        // activity and the next screen reads them.
        editor.commit();
        return User;
    }
}

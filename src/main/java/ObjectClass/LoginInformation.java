/*
 * Request body for getUserData and checkCurrentVersion. Token and Model are read from Firebase and
 * Build when the object is built, and IS_Photostamp replaces IMEI before sending.
 */
package ObjectClass;

import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;

public class LoginInformation {
    public String User = null;
    public String Pass = null;
    public String AppCode = "1401";
    public String Token = FirebaseInstanceId.getInstance().getToken();
    public String Appversion = null;
    public String Model = Build.MODEL;
    public String IMEI = null;
    public String TypeLogin = null;
}

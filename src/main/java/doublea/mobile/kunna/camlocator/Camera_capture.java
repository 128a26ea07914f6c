/*
 * Keeps the signed-in user in SharedPreferences under the name held in APP_DATA, and reloads it on
 * create and on every resume. The capture button opens SignInActivity while no user is stored and
 * the system camera otherwise. Each screen started for a result answers through onActivityResult,
 * told apart by the request codes. TakePhoto and SavePhoto share the temp image path from General:
 * the camera writes there, and SavePhoto tags the file, copies it, queues a Database row and opens
 * the viewer, whose answer can start a send or the resend screen.
 */
package doublea.mobile.kunna.camlocator;

import IS_Service.IS_Photostamp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import brinovia.library.General;

import new_camera.FullScreenViewActivity_New;
import new_camera.IS_SendData;
import new_camera.SignInActivity;

/**
 * The launcher: signs the user in, checks for a newer version, takes a photo through the system
 * camera, stamps its time and place into the EXIF, records it for sending and opens the viewer in
 * comment mode.
 */
public class Camera_capture extends Activity {
    /**
     * Request codes that onActivityResult uses to tell which started screen has answered. A
     * sign-in result has no branch there, because onResume reads the session again anyway.
     */
    static final int REQUEST_SIGN_IN = 1540;
    static final int REQUEST_CAMERA = 1541;
    static final int REQUEST_COMMENT = 1542;

    /**
     * Name of the SharedPreferences file. It stays empty until onCreate sets it, so LoadSession
     * must not run before that.
     */
    private String APP_DATA = "";
    /**
     * Null while no one is signed in, and that null is what sends the button and onCreate to
     * SignInActivity.
     */
    String regisUser = null;
    String regisPass = null;
    UserData User;
    ApplicationUpdate applicationUpdate = new ApplicationUpdate();
    TextView textUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make the storage folder of the photos if it is not there yet
        General.CreateDirectory(getApplicationContext());
        APP_DATA = getString(R.string.app_session);
        setContentView(R.layout.camera_capture);

        textUser = (TextView) findViewById(R.id.textUser);
        Button buttonCapture = (Button) findViewById(R.id.buttonCapture);
        buttonCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regisUser == null) {
                    startActivityForResult(new Intent(Camera_capture.this, SignInActivity.class), REQUEST_SIGN_IN);
                } else {
                    TakePhoto();
                }
            }
        });

        // A user stored from an earlier run skips the sign-in screen.
        LoadSession();
        if (regisUser == null) {
            startActivityForResult(new Intent(this, SignInActivity.class), REQUEST_SIGN_IN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a user stored while this screen was away is picked up.
        // The name and the version check only run once a user is stored.
        LoadSession();
        if (regisUser != null) {
            textUser.setText(User.FirstName + " " + User.LastName);
            applicationUpdate.CheckVersionUpdate(this, regisUser, regisPass, getString(R.string.cds_app_code), "PHOTOSTAMP");
        }
    }

    void LoadSession() {
        SharedPreferences Session = getSharedPreferences(APP_DATA, MODE_PRIVATE);
        // A fresh UserData each time. Keys never written come back as null, so a signed-out
        // session leaves every field null.
        User = new UserData();
        regisUser = Session.getString("regisUser", null);
        regisPass = Session.getString("regisPass", null);
        User.UserID = Session.getString("UserID", null);
        User.FirstName = Session.getString("FirstName", null);
        User.LastName = Session.getString("LastName", null);
    }

    void TakePhoto() {
        File tempFile = new File(General.GetTempImageDirectory());
        // The camera app writes the full-size picture to the temp file through a FileProvider
        // content Uri, and the write grant lets it do so. SavePhoto reads the same path back.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "doublea.mobile.kunna.camlocator.provider", tempFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture is saved; a cancelled one leaves the temp file unread.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            SavePhoto();
        }
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK && data != null) {
            // Sending blocks on the network, so it runs on its own thread. Both extras can come in
            // one answer, and then the send and the resend screen start together.
            if (data.getBooleanExtra("after_comment", false)) {
                new Thread(new Runnable() {
                    public void run() {
                        IS_SendData.SendData(getApplicationContext());
                    }
                }).start();
            }
            if (data.hasExtra("go_resend_data")) {
                startActivity(new Intent(this, ResendDataActivity.class));
            }
        }
    }

    /**
     * Writes the capture time and position into the EXIF of the camera's file, copies it to the
     * "I am here" folder, records it in Database and opens the viewer to comment on it.
     */
    @SuppressLint("SimpleDateFormat")
    void SavePhoto() {
        File tempFile = new File(General.GetTempImageDirectory());
        if (!tempFile.exists()) return;

        // One timestamp feeds the EXIF tags, the Database row and the viewer, so all three agree.
        long CaptureTime = System.currentTimeMillis();
        // These stay 0.0 when no location is known. The row's GPS_lat_lon then reads "0.0,0.0" and
        // no GPS tags are written.
        double CaptureLat = 0.0, CaptureLon = 0.0;
        Location location = GetLastLocation();
        String fileName = General.GetDirectory(General.GetFileName(".jpg"));
        try {
            ExifInterface exif = new ExifInterface(tempFile.getPath());
            // EXIF takes colons in the date, unlike the dash form written to the row further down.
            String exifTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(CaptureTime));
            exif.setAttribute(ExifInterface.TAG_DATETIME, exifTime);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifTime);
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, exifTime);
            if (location != null) {
                CaptureLat = location.getLatitude();
                CaptureLon = location.getLongitude();
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, General.convert(CaptureLat));
                // The hemisphere goes in the reference tag: a latitude of -6.2 gives "S", and 13.7
                // gives "N".
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, CaptureLat < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, General.convert(CaptureLon));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, CaptureLon < 0 ? "W" : "E");
            }
            // The tags are saved into the temp file before the copy, so the kept copy carries
            // them.
            exif.saveAttributes();
            General.copy(tempFile, new File(fileName));
        } catch (IOException e) {
            Log.e("Brinovia", "Save photo error: " + e);
            // If tagging or the copy fails, nothing is recorded and no viewer opens.
            return;
        }

        ImageData data = new ImageData();
        data.userID = User.UserID;
        data.ImageName = fileName;
        data.regisUser = regisUser;
        data.regisPass = regisPass;
        data.DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(CaptureTime));
        data.Address = "";
        data.GPS_lat_lon = CaptureLat + "," + CaptureLon;
        data.IMEI = new IS_Photostamp(this).getIMEI();
        // The template stored in the session preferences, or "Default" when none has been chosen.
        data.Application_name = getSharedPreferences(APP_DATA, MODE_PRIVATE).getString("selectTemplateTypeName", "Default");
        data.Version_code = BuildConfig.VERSION_CODE;
        data.Version_name = BuildConfig.VERSION_NAME;
        data.Note = "";
        // Queued here; IS_SendData sends the row and removes it later.
        new Database(this).InsertImageData(data);

        Intent intent = new Intent(this, FullScreenViewActivity_New.class);
        // The viewer answers through onActivityResult with REQUEST_COMMENT, possibly carrying
        // after_comment or go_resend_data.
        intent.putExtra("noComment", true);
        intent.putExtra("fileName", fileName);
        intent.putExtra("CaptureLat", CaptureLat);
        intent.putExtra("CaptureLon", CaptureLon);
        intent.putExtra("CaptureTime", CaptureTime);
        intent.putExtra("caller", 0);
        startActivityForResult(intent, REQUEST_COMMENT);
    }

    @SuppressLint("MissingPermission")
    Location GetLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only last known fixes are used and no new fix is requested, so the position may be
            // old. GPS is tried before the network provider, and without location permission the
            // photo is saved with no position.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The task starter of FullScreenViewActivity, reached under this class's name too.
     */
    public static class AsyncTaskTools extends FullScreenViewActivity.AsyncTaskTools {
    }
}

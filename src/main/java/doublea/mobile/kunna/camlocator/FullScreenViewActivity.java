/*
 * Shows the app's photos full screen in a ViewPager and, when launched with the noComment extra
 * set, stamps a comment and reference IDs onto the first photo. Opening the comment dialog
 * pre-fills fields per template, and dismissing it checks the refs, sometimes through remote
 * lookup tasks that set isValidRef1, isValidRef2 and jsonData. The Done button then calls
 * processPhoto, which starts PrepareImage to draw the text, register the file in the media store,
 * rewrite it and its EXIF dates, and return the comment and refs to the caller. TextInfo,
 * TextInfoPre, RefID1, RefID2 and shared preferences carry state between these steps.
 * Accelerometer readings rotate the buttons and the displayed image.
 */
package doublea.mobile.kunna.camlocator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import imageslider.adapter.FullScreenImageAdapter;
import imageslider.helper.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import new_camera.Remote_Config;

import brinovia.library.Exif;
import brinovia.library.General;
import brinovia.library.Kalman_filter;
import brinovia.library.TextRect;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the accelerometer listener in onResume and removes itself in onPause, so
 * onSensorChanged only runs while the activity is in the foreground.
 */
public class FullScreenViewActivity extends Activity implements SensorEventListener {

    /**
     * Static, so every instance of the activity shares these; PrepareImage.onPostExecute sets them
     * back to 1200 and 900 after each stamping run.
     */
    private static int IMAGE_W = 1200;
    private static int IMAGE_H = 900;

    private Utils f_utils;
    /**
     * Each one filters a single accelerometer axis (x for azimuth, y for pitch) in
     * onSensorChanged, so the two axes keep separate filter state.
     */
    private Kalman_filter valueAzimuthKalman;
    private Kalman_filter valuePitchKalman;
    ImageButton imageButtonComment;
    Button buttonDone;
    private ArrayList<String> f_files;
    private ViewPager f_viewPager;
    private FullScreenImageAdapter f_adapter;
    Dialog commentDialog;
    /**
     * When true, the comment and Done buttons show on the first page, and onStart/onStop cancel
     * and re-arm the background alarm; PrepareImage clears it once a stamp is written.
     */
    Boolean noComment = false;
    /**
     * -1 unless the intent supplies it; 0 makes the resend button hand the photo back to the
     * caller, and 2 makes the list button close instead of opening the grid.
     */
    private int caller = -1; //default view
    String fileName = "";
    /**
     * Both come from the fileName extra; processPhoto decodes its source bitmap from this same
     * path and PrepareImage writes the stamped result back to it, so the file is replaced in
     * place.
     */
    Uri IntOutputFile = null;
    String IntOutputPath = null;

    /**
     * Loaded from shared preferences; every branch in this class compares the lowercased name, so
     * "Default" matches the "default" case in processPhoto.
     */
    public int selectTemplateType = 0; //current template
    public String selectTemplateTypeName = "Default";
    /**
     * Raised by one each time a generated Ref.1 is built; it is written back to preferences only
     * in PrepareImage.onPostExecute, so increments from dialogs that never lead to a stamp are not
     * persisted.
     */
    public int runningGenID = 0;
    /**
     * Set by the dialog's dismiss checks and by the lookup tasks' onPostExecute; processPhoto
     * reads them to decide whether stamping may start, and a template change or a finished stamp
     * resets all three.
     */
    Boolean isValidRef1 = false;
    Boolean isValidRef2 = false;
    /**
     * Holds the last successful server reply from whichever lookup task finished most recently;
     * DrawBitmap reads approver names, job value and monthly amounts from it.
     */
    JSONObject jsonData = null;

    String appLocale = "";
    private String APP_DATA = "";
    String regisUser = null;
    String regisPass = null;
    CDSService cds_service;
    CDSServiceJSON cds_servicejson;

    UserData User;
    /**
     * TextInfoPre keeps the last non-empty comment, also persisted under "TextInfoPre", and drives
     * the #START/#END/#StartJob checks; TextInfo holds the current dialog's text and is cleared
     * after DrawBitmap uses it.
     */
    String TextInfoPre = "";
    String TextInfo = "";
    String RefID1 = "";
    String RefID2 = "";
    /**
     * Capture position and time from the launching intent; saveMediaEntry stores them in the media
     * store row and modifyCreationTime writes CaptureTime into the EXIF date tags.
     */
    private double CaptureLat = 0;
    private double CaptureLon = 0;
    private long CaptureTime = 0;

    private Database ImageDatabase;
    /**
     * DeviceRotage is always a multiple of 90; DeviceRotagePre starts at -1, which no snapped
     * angle can equal, so the first sensor event always rotates the buttons and redraws the pager.
     */
    private int DeviceRotage = 0;
    private int DeviceRotagePre = -1;
    /**
     * Holds the device's natural orientation as a Configuration constant; onSensorChanged uses a
     * 315 degree offset when it is landscape and 225 otherwise.
     */
    private int DefaultRotation = 1;
    private SensorManager sensorManager;
    private Sensor Accelerometer;


    /**
     * Epoch milliseconds before which no ad is requested; it stays 0, allowing ads, until an ad
     * has been opened once.
     */
    private long show_ad = 0;
    /**
     * Hiding period taken from remote config just before an ad loads; onAdOpened adds it to the
     * current time to compute the next open_ad_time.
     */
    long ad_hidden_time = 0;

    /**
     * Reads the session preferences and intent extras into fields, builds the page, then gets the
     * accelerometer and sets up the banner ad; sensor registration itself waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User = new UserData();
        ImageDatabase = new Database(this);

        // The preferences file name comes from a string resource, and every later read or write of
        // session data in this class uses this same name.
        APP_DATA = getString(R.string.app_session);
        SharedPreferences AppData = getSharedPreferences(APP_DATA, MODE_PRIVATE);

        // Each value is copied only when its key exists, so fields the preferences lack keep the
        // defaults that UserData or the field declarations give them.
        if(AppData.contains("regisUser")) {
            regisUser = AppData.getString("regisUser", null);
        }
        if(AppData.contains("regisPass")) {
            regisPass = AppData.getString("regisPass", null);
        }
        if(AppData.contains("UserID")) {
            User.UserID = AppData.getString("UserID", null);
        }
        if(AppData.contains("FirstName")) {
            User.FirstName = AppData.getString("FirstName", null);
        }
        if(AppData.contains("LastName")) {
            User.LastName = AppData.getString("LastName", null);
        }
        if(AppData.contains("StaffID")) {
            User.StaffID = AppData.getString("StaffID", null);
        }
        if(AppData.contains("Position")) {
            User.Position = AppData.getString("Position", null);
        }
        if(AppData.contains("Telephone")) {
            User.Telephone = AppData.getString("Telephone", null);
        }

        if (AppData.contains("selectTemplateType")) {
            selectTemplateType = AppData.getInt("selectTemplateType", 0);
        }
        Log.i("Brinovia","oncreate selectTemplateType:" + selectTemplateType);
        if (AppData.contains("selectTemplateTypeName")) {
            selectTemplateTypeName = AppData.getString("selectTemplateTypeName", "Default");
        }
        Log.i("Brinovia","oncreate selectTemplateTypeName:" + selectTemplateTypeName);
        if(AppData.contains("runningGenID")) {
            runningGenID = AppData.getInt("runningGenID", 0);
        }
        Log.i("Brinovia","oncreate runningGenID:" + runningGenID);

        if(AppData.contains("open_ad_time")) {
            show_ad = AppData.getLong("open_ad_time", System.currentTimeMillis() );
        }


        // Page to show first; it falls back to 0 when there are no extras or no "position" key.
        int position;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("caller")) {
                caller = extras.getInt("caller");
            }
            if (extras.containsKey("position")) {
                position = extras.getInt("position");
            }else {
                position = 0;
            }
            if (extras.containsKey("noComment")) {
                noComment = extras.getBoolean("noComment");
            }
            // The output path and Uri are set only when a fileName extra arrives; without it
            // IntOutputFile stays null and PrepareImage skips saving.
            if (extras.containsKey("fileName")) {
                fileName = extras.getString("fileName");
                IntOutputPath = General.GetDirectory(fileName);
                IntOutputFile = Uri.parse(IntOutputPath);
            } ;
            if (extras.containsKey("CaptureLat")) {
                CaptureLat = extras.getDouble("CaptureLat");
            }
            if (extras.containsKey("CaptureLon")) {
                CaptureLon = extras.getDouble("CaptureLon");
            }
            if (extras.containsKey("CaptureTime")) {
                CaptureTime = extras.getLong("CaptureTime");
            };
        }
        else{
            position = 0;
        }

        valueAzimuthKalman = new Kalman_filter(0.5, 3);
        valuePitchKalman = new Kalman_filter(0.5, 3);
        // Must be set before the first sensor event, since onSensorChanged picks its angle offset
        // from it.
        DefaultRotation = General.getDeviceDefaultOrientation(getApplicationContext());

        MobileAds.initialize(getApplicationContext(),"ca-app-pub-0000000000000000~0000000000");

        // Inflates the layout and wires every button and the pager; the adView lookup below
        // depends on this layout already being in place.
        ShowImageResultPage(position);

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        Accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Any exception thrown while setting up the ad is caught and ignored, so the photo viewer
        // still opens.
        try{
            final AdView adView = (AdView)findViewById(R.id.adView);
            Remote_Config remote_config = new Remote_Config();
            // An ad is requested only when remote config enables it and the stored open_ad_time
            // has passed; the listener is attached either way.
            if (remote_config.showAd("show_ad_view")) {
                if (show_ad <= System.currentTimeMillis() ) {
                    ad_hidden_time = remote_config.getAdHiddenTime();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                    // Pushes the next allowed load time forward; for example, with ad_hidden_time
                    // 60000 an ad opened now blocks ad loading in any onCreate during the next
                    // minute.
                    SharedPreferences.Editor editor = AppData.edit();
                    editor.putLong("open_ad_time", System.currentTimeMillis() + ad_hidden_time );
                    editor.commit();
                }

                @Override
                public void onAdLoaded() {
                }
            });
        }catch(Exception e){}
    }

    /**
     * Sensor updates at UI rate only while the activity is visible, which keeps the pager from
     * being rebuilt in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, Accelerometer,SensorManager.SENSOR_DELAY_UI);
    }
    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    /**
     * While the comment screen is visible the background alarm is cancelled; onStop arms it again
     * for one minute later when the activity leaves the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (noComment){
            StopCDS_BackGroundTask();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (noComment){
            StartCDS_BackGroundTask();
        }
    }

    /**
     * Handles two results: 1544 from GridViewActivity picks a page, and 1547 from
     * TemplateCommentActivity switches template and re-seeds the comment dialog's fields.
     */
    @SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //if result from grid view
        if(requestCode == 1544){

            // The returned page is clamped into range; for example, 7 with five files becomes 4,
            // and -2 becomes 0.
            if ((resultCode == RESULT_OK) && (data.hasExtra("position"))) {
                int position = data.getIntExtra("position",0)  ;
                if (position < 0){
                    position = 0;
                }else if (position >= f_files.size()){
                    position = f_files.size()-1;
                }
                if (f_viewPager != null) {
                    f_viewPager.setCurrentItem(position);
                }
            }
        }

        // A template change voids earlier validation whatever the result code, so the refs must be
        // checked again before processPhoto will stamp.
        if(requestCode == 1547){
            isValidRef1 = false;
            isValidRef2 = false;
            jsonData = null;

            SharedPreferences AppData = getSharedPreferences(APP_DATA, MODE_PRIVATE);
            if (AppData.contains("selectTemplateType")) {
                selectTemplateType = AppData.getInt("selectTemplateType", 0);
            }
            if (AppData.contains("selectTemplateTypeName")) {
                selectTemplateTypeName = AppData.getString("selectTemplateTypeName", "Default");
            }

            // On a cancelled result only the template fields are reloaded and the dialog keeps its
            // current text.
            if (resultCode == RESULT_OK) {

                if (data.hasExtra("selectedTemplateComment")) {
                    EditText text = (EditText) commentDialog.findViewById(R.id.comment_des);
                    text.setText(data.getStringExtra("selectedTemplateComment"));
                }
                TextView view1 = (TextView) commentDialog.findViewById(R.id.textViewLocationRecord);
                view1.setText(selectTemplateTypeName);

                EditText editTextRef1 = (EditText) commentDialog.findViewById(R.id.editTextRef1);
                EditText editTextRef2 = (EditText) commentDialog.findViewById(R.id.EditTextRef2);

                // The generated Ref.1 is UserID, a dash, the counter, then the
                // milliseconds-of-second field; for example, UserID "u7", counter 4 and 42 ms give
                // "u7-5042". It is locked so the generated value cannot be edited.
                if (selectTemplateTypeName.toLowerCase().equals("multistamp")) {
                    SimpleDateFormat df2 = new SimpleDateFormat("SSS");
                    runningGenID += 1;
                    editTextRef1.setText(User.UserID + "-" + runningGenID + df2.format(new Date()));
                    editTextRef1.setEnabled(false);
                    editTextRef2.setText("");
                    editTextRef2.setEnabled(true);
                }else if (selectTemplateTypeName.toLowerCase().equals("advisor")){
                    if (data.hasExtra("selectedTemplateComment")) {
                        String str = data.getStringExtra("selectedTemplateComment");
                        if (str.indexOf("#START") >= 0) {
                            SimpleDateFormat df2 = new SimpleDateFormat("SSS");
                            runningGenID += 1;
                            editTextRef1.setText(User.UserID + "-" + runningGenID + df2.format(new Date()));
                            editTextRef1.setEnabled(false);

                            editTextRef2.setText("");
                            editTextRef2.setEnabled(true);
                        }else{
                            editTextRef1.setText("");
                            editTextRef1.setEnabled(true);

                            editTextRef2.setText("");
                            editTextRef2.setEnabled(true);
                        }
                    }
                } else if (selectTemplateTypeName.toLowerCase().equals("legal")){
                    // These marker checks are case-sensitive, unlike the template name checks. An
                    // end or continue comment locks Ref.1 and asks the server for the job ID,
                    // which GetDataLegalEnd writes into Ref.1.
                    if (data.hasExtra("selectedTemplateComment")) {
                        String str = data.getStringExtra("selectedTemplateComment");
                        if (str.indexOf("#StartJob") >= 0) {
                            editTextRef1.setText("");
                            editTextRef1.setEnabled(true);

                            editTextRef2.setText("#StartJob");
                            editTextRef2.setEnabled(false);

                        }else if (str.indexOf("#EndJob") >= 0 || str.indexOf("#Continue") >= 0){
                            editTextRef1.setEnabled(false);

                            editTextRef2.setText("#EndJob");
                            editTextRef2.setEnabled(false);

                            if (General.CheckInternetStatus(getApplicationContext())) {
                                //String servicename, String cmdid, String userid, String cmd
                                GetDataLegalEnd getData = new GetDataLegalEnd();
                                AsyncTaskTools.execute(getData, "cfSQe48A", "", User.UserID,"LEGAL_ENDJOB");
                            } else {
                                Toast.makeText(getApplicationContext(), "Cannot connect internet", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if (selectTemplateTypeName.toLowerCase().equals("hrms")){
                    // This template is blocked here, in the dismiss check and in processPhoto, so
                    // it can never be stamped.
                    Toast.makeText(getApplicationContext(),"Not available",Toast.LENGTH_LONG).show();
                    editTextRef1.setText("");
                    editTextRef1.setEnabled(true);
                    editTextRef2.setText("");
                    editTextRef2.setEnabled(true);
                }else if (selectTemplateTypeName.toLowerCase().equals("meeting room")){

                    // Meeting room entries use only Ref.1, so Ref.2 is cleared and locked.
                    editTextRef1.setText("");
                    editTextRef1.setEnabled(true);

                    editTextRef2.setText("");
                    editTextRef2.setEnabled(false);

                } else{
                    editTextRef1.setText("");
                    editTextRef1.setEnabled(true);
                    editTextRef2.setText("");
                    editTextRef2.setEnabled(true);
                }
            }
        }
    }

    /**
     * Cancels without the "target" extra, unlike the reset button and the delete of the last
     * photo, which both send target 0.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Replaces the whole content view and re-creates every listener, the file list and the pager
     * adapter, opening at the given page if it is in range.
     */
    @SuppressWarnings("deprecation")
    void ShowImageResultPage(int position){

        setContentView(R.layout.camera_capture_view);

        imageButtonComment = (ImageButton)findViewById(R.id.comment);
        buttonDone = (Button)findViewById(R.id.buttonDone);

        // The comment and Done buttons start visible only in comment mode; the page listener below
        // hides them on every page except the first.
        if(noComment){
            imageButtonComment.setVisibility(View.VISIBLE);
            buttonDone.setVisibility(View.VISIBLE);
        }
        else{
            imageButtonComment.setVisibility(View.GONE);
            buttonDone.setVisibility(View.GONE);
        }

        // Each tap builds a new dialog and stores it in commentDialog; onActivityResult and
        // GetDataLegalEnd later look up fields through that field, so they always act on the
        // latest dialog.
        imageButtonComment.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
            @Override
            public void onClick(View v) {

                SharedPreferences AppData = getApplicationContext().getSharedPreferences(APP_DATA, MODE_PRIVATE);

                commentDialog = new Dialog(FullScreenViewActivity.this);
                commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                commentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                commentDialog.setContentView(R.layout.comment_dialog);

                TextView view1 = (TextView) commentDialog.findViewById(R.id.textViewLocationRecord);
                view1.setText(selectTemplateTypeName);

                //Reset text info
                final EditText comment_des = (EditText) commentDialog.findViewById(R.id.comment_des);
                // The dialog starts with an empty comment, and TextInfo is reset to match so a
                // dismiss without typing leaves nothing to stamp.
                comment_des.setText("");
                TextInfo = "";

                // Initiate running generate ID
                final EditText editTextRef1 = (EditText) commentDialog.findViewById(R.id.editTextRef1);
                final EditText editTextRef2 = (EditText) commentDialog.findViewById(R.id.EditTextRef2);


                // Pre-fills the refs with the same template rules as onActivityResult, except
                // advisor and legal start from the persisted TextInfoPre instead of a template
                // result.
                if (selectTemplateTypeName.toLowerCase().equals("multistamp")) {
                    SimpleDateFormat df2 = new SimpleDateFormat("SSS");
                    runningGenID += 1;
                    editTextRef1.setText(User.UserID + "-" + runningGenID + df2.format(new Date()));
                    editTextRef1.setEnabled(false);

                    editTextRef2.setText("");
                    editTextRef2.setEnabled(true);
                }else if (selectTemplateTypeName.toLowerCase().equals("advisor")){
                    // The last saved comment becomes the starting text; a "#START" comment gets a
                    // generated, locked Ref.1 and the other branch blanks both refs.
                    TextInfoPre = AppData.getString("TextInfoPre", null);
                    Log.e("brinovia", "==========>comment onClick TextInfoPre: " + TextInfoPre);
                    comment_des.setText(TextInfoPre);
                    if (TextInfoPre != null) {
                        if (TextInfoPre.indexOf("#START") >= 0) {
                            SimpleDateFormat df2 = new SimpleDateFormat("SSS");
                            runningGenID += 1;
                            editTextRef1.setText(User.UserID + "-" + runningGenID + df2.format(new Date()));
                            editTextRef1.setEnabled(false);
                        }else {
                            editTextRef1.setText("");
                            editTextRef1.setEnabled(true);
                            editTextRef2.setText("");
                            editTextRef2.setEnabled(true);
                        }
                    }
                }else if (selectTemplateTypeName.toLowerCase().equals("legal")){
                    // Same start/end split as in onActivityResult: "#StartJob" presets and locks
                    // Ref.2, while "#EndJob" or "#Continue" locks Ref.1 and starts the end-job
                    // lookup right away.
                    TextInfoPre = AppData.getString("TextInfoPre", null);
                    Log.e("brinovia", "==========>comment onClick TextInfoPre: " + TextInfoPre);
                    comment_des.setText(TextInfoPre);
                    if (TextInfoPre != null) {
                        if (TextInfoPre.indexOf("#StartJob") >= 0) {
                            editTextRef1.setText("");
                            editTextRef1.setEnabled(true);
                            editTextRef2.setText("#StartJob");
                            editTextRef2.setEnabled(false);

                        }else if (TextInfoPre.indexOf("#EndJob") >= 0 || TextInfoPre.indexOf("#Continue") >= 0){
                            editTextRef1.setEnabled(false);
                            editTextRef2.setText("#EndJob");
                            editTextRef2.setEnabled(false);

                            if (General.CheckInternetStatus(getApplicationContext())) {
                                //String servicename, String cmdid, String userid, String cmd
                                GetDataLegalEnd getData = new GetDataLegalEnd();
                                AsyncTaskTools.execute(getData, "cfSQe48A", "", User.UserID,"LEGAL_ENDJOB");
                            } else {
                                Toast.makeText(getApplicationContext(), "Cannot connect internet", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }else if (selectTemplateTypeName.toLowerCase().equals("meeting room")){

                    editTextRef1.setText("");
                    editTextRef1.setEnabled(true);

                    editTextRef2.setText("");
                    editTextRef2.setEnabled(false);
                } else{
                    editTextRef1.setText("");
                    editTextRef1.setEnabled(true);
                    editTextRef2.setText("");
                    editTextRef2.setEnabled(true);
                }

                // Dismissal is when the comment and refs are captured and checked. The remote
                // checks run asynchronously, so their flags may change after the dialog has closed
                // and before Done is pressed.
                commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onDismiss(final DialogInterface dialog) {

                        final EditText comment_des = (EditText) commentDialog.findViewById(R.id.comment_des);
                        // Only a non-empty comment replaces TextInfoPre and the stored copy, so
                        // dismissing an empty dialog keeps the previous comment for the marker
                        // checks.
                        TextInfo = comment_des.getText().toString();

                        final EditText editTextRef1 = (EditText) commentDialog.findViewById(R.id.editTextRef1);
                        final EditText editTextRef2 = (EditText) commentDialog.findViewById(R.id.EditTextRef2);

                        if (TextInfo.length() > 0) {
                            TextInfoPre = comment_des.getText().toString();
                            SharedPreferences.Editor editor = AppData.edit();
                            editor.putString("TextInfoPre", TextInfo);
                            editor.commit();
                        }

                        RefID1 = editTextRef1.getText().toString();
                        RefID2 = editTextRef2.getText().toString();

                        // Commas are removed from both refs before they are stored or sent; for
                        // example, "12,500" becomes "12500".
                        RefID1 = RefID1.replace(",", "");
                        RefID2 = RefID2.replace(",", "");

                        // Saved so the dialog's last-text button can restore Ref.2 for multistamp
                        // and "puh".
                        if (RefID2.length() > 0) {
                            SharedPreferences.Editor editor = AppData.edit();
                            editor.putString("RefID2", RefID2);
                            editor.commit();
                        }

                        Log.i("Brinovia","commentDialog selectTemplateType:" + selectTemplateType);
                        Log.i("Brinovia","commentDialog selectTemplateTypeName:" + selectTemplateTypeName);

                        // Ref.1 is checked locally, while Ref.2 is sent to the server as the
                        // command ID and GetData sets isValidRef2 and the approver data when the
                        // reply says success.
                        if (selectTemplateTypeName.toLowerCase().equals("multistamp")) {
                            if (RefID1.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Ref.1 required", Toast.LENGTH_SHORT).show();
                                isValidRef1 = false;
                            }else{
                                isValidRef1 = true;
                            }
                            if (RefID2.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Ref.2 required", Toast.LENGTH_SHORT).show();
                                isValidRef2 = false;
                            }else{
                                // With Ref.2 present but no connection, only a toast appears and
                                // isValidRef2 keeps whatever value it already had.
                                if (General.CheckInternetStatus(getApplicationContext())) {
                                    //String servicename, String cmdid, String userid, String cmd
                                    GetData getData = new GetData();
                                    AsyncTaskTools.execute(getData, "cfSQe48A", RefID2, User.UserID,"MULTISTAMP_APPROVERDATA");
                                }else{
                                    Toast.makeText(getApplicationContext(), "Cannot connect internet", Toast.LENGTH_LONG).show();
                                }
                            }
                        }else if (selectTemplateTypeName.toLowerCase().equals("advisor")){
                            // Ref.1 is sent to the server only for "#END" comments, where
                            // GetDataAdvisor also supplies the jobvalue and monthly amounts
                            // DrawBitmap needs; any other comment accepts Ref.1 as entered.
                            if (RefID1.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Ref.1 required", Toast.LENGTH_SHORT).show();
                                isValidRef1 = false;
                            }else{
                                if (TextInfoPre != null) {
                                    if (TextInfoPre.indexOf("#END") >= 0) {
                                        if (General.CheckInternetStatus(getApplicationContext())) {
                                            //String servicename, String cmdid, String userid, String cmd
                                            GetDataAdvisor getDataAdvisor = new GetDataAdvisor();
                                            AsyncTaskTools.execute(getDataAdvisor, "cfSQe48A", RefID1, User.UserID,"ADVISOR_END");
                                        }else{
                                            Toast.makeText(getApplicationContext(), "Cannot connect internet", Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        isValidRef1 = true;
                                    }
                                }else{
                                    Toast.makeText(getApplicationContext(), "Empty advisor type.", Toast.LENGTH_LONG).show();
                                    isValidRef1 = false;
                                }

                            }
                            // Only a "#START_Other" comment needs Ref.2; for other comments
                            // isValidRef2 is left untouched, and processPhoto then ignores it.
                            if (TextInfoPre != null) {
                                if (TextInfoPre.indexOf("#START_Other") >= 0) {//Start
                                    if (RefID2.isEmpty()) {
                                        Toast.makeText(getApplicationContext(), "Ref.2 required", Toast.LENGTH_SHORT).show();
                                        isValidRef2 = false;
                                    }else{
                                        isValidRef2 = true;
                                    }
                                }
                            }else{
                                Toast.makeText(getApplicationContext(), "Empty advisor type.", Toast.LENGTH_LONG).show();
                                isValidRef1 = false;
                            }
                        }else if (selectTemplateTypeName.toLowerCase().equals("legal")){
                            // A "#StartJob" comment has Ref.1 checked remotely by GetDataLegal.
                            // End and continue comments rely on the flag that GetDataLegalEnd set
                            // when the dialog opened, and any other comment is rejected.
                            if (RefID1.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Ref.1 required", Toast.LENGTH_SHORT).show();
                                isValidRef1 = false;
                            }else{
                                if (TextInfoPre != null) {
                                    if (TextInfoPre.indexOf("#StartJob") >= 0) {//Start
                                        if (General.CheckInternetStatus(getApplicationContext())) {
                                            //String servicename, String cmdid, String userid, String cmd
                                            GetDataLegal getDataLegal = new GetDataLegal();
                                            AsyncTaskTools.execute(getDataLegal, "cfSQe48A", RefID1, User.UserID,"LEGAL_STARTJOB");
                                        }else{
                                            Toast.makeText(getApplicationContext(), "Cannot connect internet", Toast.LENGTH_LONG).show();
                                        }
                                    }else if (TextInfoPre.indexOf("#EndJob") >= 0 || TextInfoPre.indexOf("#Continue") >= 0){
                                        //End
                                    }else{
                                        Toast.makeText(getApplicationContext(), "Invalid type.", Toast.LENGTH_LONG).show();
                                        isValidRef1 = false;
                                    }
                                }else{
                                    Toast.makeText(getApplicationContext(), "Empty type.", Toast.LENGTH_LONG).show();
                                    isValidRef1 = false;
                                }

                            }
                        }else if (selectTemplateTypeName.toLowerCase().equals("hrms")){
                            Toast.makeText(getApplicationContext(), "Not available.", Toast.LENGTH_LONG).show();
                            isValidRef1 = false;
                        }else if (selectTemplateTypeName.toLowerCase().equals("meeting room")) {
                            // The server call needs both a Ref.1 and a comment typed in this
                            // dialog. The strings are passed positionally, and GetDataMeetingRoom
                            // sends the fourth and fifth (comment and Ref.1) as its info list.
                            if (RefID1.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Ref.1 required", Toast.LENGTH_SHORT).show();
                                isValidRef1 = false;
                            }else if (TextInfo.length() > 0){
                                if (General.CheckInternetStatus(getApplicationContext())) {
                                    GetDataMeetingRoom getData = new GetDataMeetingRoom();
                                    AsyncTaskTools.execute(getData, "cfSQe48A", User.UserID,"MEETINGROOM",TextInfoPre,RefID1);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Cannot connect internet", Toast.LENGTH_LONG).show();
                                }
                            } else{
                                Toast.makeText(getApplicationContext(), "Empty type.", Toast.LENGTH_LONG).show();
                                isValidRef1 = false;
                            }
                        }else if (selectTemplateTypeName.toLowerCase().equals("wood")) {
                            // Wood, volume and plant daily report need only a non-empty Ref.1,
                            // with no remote check.
                            if (RefID1.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Ref.1 required", Toast.LENGTH_SHORT).show();
                                isValidRef1 = false;
                            }else{
                                isValidRef1 = true;
                            }
                        } else if (selectTemplateTypeName.toLowerCase().equals("volume")) {
                            if (RefID1.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Ref.1 required", Toast.LENGTH_SHORT).show();
                                isValidRef1 = false;
                            }else{
                                isValidRef1 = true;
                            }
                        }else if(selectTemplateTypeName.toLowerCase().equals("plant daily report")){
                            if (RefID1.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Ref.1 required", Toast.LENGTH_SHORT).show();
                                isValidRef1 = false;
                            }else{
                                isValidRef1 = true;
                            }
                        }
                        else {
                            // Any other template, including default, is accepted with no checks at
                            // all.
                            isValidRef1 = true;
                            isValidRef2 = true;
                        }
                    }
                });

                // Restores the last persisted comment into the text box, plus Ref.2 for multistamp
                // and "puh"; it changes no validation flag, so the dialog must still be dismissed
                // to re-check.
                Button updateButton = (Button) commentDialog.findViewById(R.id.LastText);
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // fill in the last used text
                        if(AppData.contains("TextInfoPre")) {
                            TextInfoPre = AppData.getString("TextInfoPre", null);
                        }
                        if(AppData.contains("RefID2")) {
                            RefID2 = AppData.getString("RefID2", null);
                        }
                        comment_des.setText(TextInfoPre);
                        if (selectTemplateTypeName.toLowerCase().equals("multistamp") || selectTemplateTypeName.toLowerCase().equals("puh")){
                            editTextRef2.setText(RefID2);
                        }
                    }
                });

                // Dismissing here triggers the onDismiss checks above.
                ImageButton commentDialogButton = (ImageButton)commentDialog.findViewById(R.id.input_ok);
                commentDialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commentDialog.dismiss();
                    }
                });

                // Opens the template chooser; its result arrives in onActivityResult under 1547
                // and updates this dialog.
                Button button = (Button) commentDialog.findViewById(R.id.buttonTemplateForm);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i=new Intent(FullScreenViewActivity.this,TemplateCommentActivity.class);
                        i.putExtra("caller",1);
                        startActivityForResult(i,1547);
                    }
                });

                commentDialog.show();
            }
        });

        // Stamping starts only once some comment exists in TextInfoPre; processPhoto then applies
        // the template's validation gate.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextInfoPre != null && TextInfoPre.length() > 0){
                    processPhoto();
                }
            }
        });

        f_viewPager = (ViewPager) findViewById(R.id.pager);

        f_utils = new Utils(getApplicationContext());
        // The pager shows the list from f_utils.getFilePaths(); when the requested position is
        // beyond that list, setCurrentItem is skipped and the pager stays on its first page.
        f_files = f_utils.getFilePaths();
        f_adapter = new FullScreenImageAdapter(this,f_files);
        f_adapter.setRotage(DeviceRotage);
        f_viewPager.setAdapter(f_adapter);
        if (position < 0){
            f_viewPager.setCurrentItem(0);
        }else if (position < f_files.size()){
            f_viewPager.setCurrentItem(position);
        }

        // Comment and Done stay reachable only on page 0, so the stamp always targets the file at
        // IntOutputFile while that page is shown.
        f_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    if(noComment){
                        imageButtonComment.setVisibility(View.VISIBLE);
                        buttonDone.setVisibility(View.VISIBLE);
                    }
                    else{
                        imageButtonComment.setVisibility(View.GONE);
                        buttonDone.setVisibility(View.GONE);
                    }
                } else {
                    imageButtonComment.setVisibility(View.GONE);
                    buttonDone.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageScrolled(int i, float v, int i2) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
        });

        final ImageButton buttonShare = (ImageButton) findViewById(R.id.share);
        final ImageButton buttonSelect = (ImageButton) findViewById(R.id.UseImage);
        final ImageButton buttonReset = (ImageButton) findViewById(R.id.ResetCap);
        final ImageButton buttonDelete = (ImageButton) findViewById(R.id.Delete);
        final ImageButton buttonMap = (ImageButton) findViewById(R.id.map);

        // Shares the current file with a chooser that leaves out this app's own package; the clamp
        // keeps the index inside the list.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int position = f_viewPager.getCurrentItem();
                if (position < 0){
                    position = 0;
                }else if (position >= f_files.size()){
                    position = f_files.size()-1;
                }
                File imageFileToShare = new File(f_files.get(position));
                if(imageFileToShare.exists()){
                    Uri urlImage = Uri.fromFile(imageFileToShare);
                    Intent intent = FullScreenViewActivity.shareExludingApp(getApplicationContext(), getApplicationContext().getPackageName(), urlImage, "Share from PhotoStamp");
                    startActivity(intent);
                }
                else{
                    Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Returns the current page's path as "result_image" and closes.
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            // set the result with the path & end this activity
            public void onClick(View arg0) {
                int position = f_viewPager.getCurrentItem();
                Intent i = new Intent();
                i.putExtra("result_image", f_files.get(position));
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // Asks first; the yes handler deletes the file and its media store row, then reloads the
        // list from disk rather than removing one entry.
        buttonDelete.setOnClickListener(new View.OnClickListener(){
            // Confirm the deletion first.
            // Delete the item and recreate the adapter
            @Override
            public void onClick(final View v){
                final Dialog AskYesNoDialog = new Dialog(FullScreenViewActivity.this);
                android.view.View.OnClickListener yesButtonListener = new android.view.View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        int position = f_viewPager.getCurrentItem();
                        File f = new File(f_files.get(position));
                        boolean isDelete = f.delete();
                        // also remove it from the media store
                        ContentResolver cr = getContentResolver();
                        String [] projection = {f.getPath()};
                        // Removes the media store row whose DATA column equals the file path, so
                        // galleries stop listing it even if the file delete failed.
                        cr.delete(Media.EXTERNAL_CONTENT_URI, Media.DATA + "=?", projection);
                        if (isDelete){
                            Toast.makeText(getApplicationContext(), R.string.camera_capture_view_delete_photo_success, Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.camera_capture_view_delete_photo_cannot, Toast.LENGTH_LONG).show();
                        }
                        // Moves back one page after a delete; for example, deleting page 3 shows
                        // page 2, while deleting page 0 stays on page 0.
                        if (--position < 0) position = 0;
                        f_files = f_utils.getFilePaths();
                        // An empty list ends the activity with target 0, the same result as the
                        // reset button.
                        if (f_files.size() > 0){
                            f_adapter = new FullScreenImageAdapter(FullScreenViewActivity.this, f_files);
                            f_adapter.setRotage(DeviceRotage);
                            f_viewPager.setAdapter(f_adapter);
                            f_viewPager.setCurrentItem(position);
                        }else{
                            Intent intent = new Intent();
                            intent.putExtra("target", 0);
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                        AskYesNoDialog.dismiss();
                    }
                };
                String question = FullScreenViewActivity.this.getApplicationContext().getString(R.string.camera_capture_view_delete_photo);
                General.ShowAskYesNoDialog(FullScreenViewActivity.this, AskYesNoDialog, question, yesButtonListener);
            }

        });

        // Discards the current result and asks the caller, through target 0, to restart capture.
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("target", 0);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // Opens a map at the photo's EXIF GPS position, labelled with the EXIF original date-time;
        // files whose metadata is not JPEG do nothing.
        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int position = f_viewPager.getCurrentItem();

                try {
                    IImageMetadata metadata = Sanselan.getMetadata(new File(f_files.get(position)));
                    if (metadata instanceof JpegImageMetadata) {
                        JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;

                        if (jpegMetadata == null) {
                            Toast.makeText(getApplicationContext(), "Older image version are not support", Toast.LENGTH_LONG).show();
                        } else {
                            String datetime = "";
                            // A photo without DateTimeOriginal is refused. One with EXIF but no
                            // GPS block still opens the map, at 0,0.
                            TiffField metaDateTime = jpegMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
                            if (metaDateTime == null) {
                                Toast.makeText(getApplicationContext(), "Older image version are not support", Toast.LENGTH_LONG).show();
                                return;
                            }else{
                                datetime = "เวลา: " + metaDateTime.getValueDescription();
                            }
                            Double longitude = 0.0;
                            Double latitude = 0.0;
                            TiffImageMetadata exif = jpegMetadata.getExif();

                            if (exif == null) {
                                Toast.makeText(getApplicationContext(), "Older image version are not support", Toast.LENGTH_LONG).show();
                            }else{
                                if (null != exif) {
                                    // With latitude 13.75 and longitude 100.5, for example, the
                                    // query becomes "geo:0,0?q=13.75,100.5(" followed by the
                                    // encoded label and ")".
                                    TiffImageMetadata.GPSInfo gps = exif.getGPS();
                                    if (null != gps) {
                                        longitude = gps.getLongitudeAsDegreesEast();
                                        latitude = gps.getLatitudeAsDegreesNorth();
                                    }
                                }
                                // The place goes to a map app, labelled with the time the photo
                                // was taken.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + Uri.encode(datetime) + ")")));
                            }

                        }
                    }
                } catch (IOException je) {
                    je.printStackTrace();
                } catch (ImageReadException ie) {
                    ie.printStackTrace();
                }

            }
        });

        // With caller 2 the list button just closes; otherwise it opens GridViewActivity, whose
        // chosen page returns through request 1544.
        ImageButton buttonShowList = (ImageButton) findViewById(R.id.ShowList);
        // if go resend data, skip view grid view, go direct to result
        buttonShowList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (caller == 2){
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                else{
                    Intent i = new Intent(FullScreenViewActivity.this, GridViewActivity.class);
                    i.putExtra("caller", 1);
                    startActivityForResult(i, 1544);
                }
            }
        });

        // Process when user select to go to resend data
        ImageButton resend_data = (ImageButton)findViewById(R.id.resend_data);
        resend_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When called with caller 0, the current path goes back with a go_resend_data
                // marker; otherwise ResendDataActivity is started directly.
                if (caller == 0){
                    int position = f_viewPager.getCurrentItem();
                    Intent intent = new Intent();
                    intent.putExtra("result_image", f_files.get(position));
                    intent.putExtra("go_resend_data", "go_resend_data");
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    Intent i = new Intent(FullScreenViewActivity.this, ResendDataActivity.class);
                    i.putExtra("caller",1);
                    startActivityForResult(i,1545);
                }
            }
        });

    }

    /**
     * Turns accelerometer x and y into a button angle snapped to 0, 90, 180 or 270. Only a change
     * of that angle rotates the buttons and rebuilds the pager with the new rotation.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float valueAzimuth = (float) valueAzimuthKalman.do_filter(event.values[0]);
        float valuePitch = (float) valuePitchKalman.do_filter(event.values[1]);
        // get azimuth  //oreintation
        double azimuth = Math.PI + Math.atan2(valuePitch, valueAzimuth);
        // atan2 plus π gives 0 to 2π, which becomes 0 to 360 degrees measured the other way. For
        // example, filtered x 0 and y 9.8 give π/2, then 3π/2, then 90 degrees, and with the 225
        // offset 315, which the integer division below snaps to 270.
        double azimuthDegrees = 360.0 - (180.0 * azimuth / Math.PI);
        int newRotate = 0;
        if (DefaultRotation == Configuration.ORIENTATION_LANDSCAPE){ //for tablet
            newRotate = ((int)(315 + azimuthDegrees)) % 360;
        }else{ //for phone
            newRotate = ((int)(225 + azimuthDegrees)) % 360;
        }
        // fixed angle of image to 90

        newRotate = (newRotate/90)*90 ;
        DeviceRotage = newRotate;

        float nf = newRotate;

        // Views are looked up on each change and null-checked, so events that come before the
        // layout exists, or after it changes, are harmless.
        if (DeviceRotagePre != newRotate){

            ImageButton buttonShowList = (ImageButton) findViewById(R.id.ShowList);
            if (buttonShowList != null) {
                buttonShowList.setRotation(nf);
            }
            ImageButton buttonDelete = (ImageButton) findViewById(R.id.Delete);
            if (buttonDelete != null) {
                buttonDelete.setRotation(nf);
            }
            ImageButton buttonShare = (ImageButton) findViewById(R.id.share);
            if (buttonShare != null) {
                buttonShare.setRotation(nf);
            }
            ImageButton buttonSelect = (ImageButton) findViewById(R.id.UseImage);
            if (buttonSelect != null) {
                buttonSelect.setRotation(nf);
            }
            ImageButton buttonReset = (ImageButton) findViewById(R.id.ResetCap);
            if (buttonReset != null) {
                buttonReset.setRotation(nf);
            }
            ImageButton buttonMap = (ImageButton) findViewById(R.id.map);
            if (buttonMap != null) {
                buttonMap.setRotation(nf);
            }
            ImageView resend_data = (ImageView) findViewById(R.id.resend_data);
            if (resend_data != null) {
                resend_data.setRotation(nf);
            }
            ImageButton comment = (ImageButton) findViewById(R.id.comment);
            if (comment != null) {
                comment.setRotation(nf);
            }
            Button buttonDone = (Button) findViewById(R.id.buttonDone);
            if (buttonDone != null) {
                buttonDone.setRotation(nf);
            }


            // reset the view pager to redraw the image

            f_viewPager = (ViewPager) findViewById(R.id.pager);

            // Setting the adapter again makes the pager redraw its pages with the new rotation;
            // the current page is read first and restored so the user keeps their place.
            if (f_viewPager != null) {
                int position = f_viewPager.getCurrentItem();
                if (position < 0) {
                    position = 0;
                } else if (position >= f_files.size()) {
                    position = f_files.size() - 1;
                }

                f_adapter.setRotage(DeviceRotage);
                f_viewPager.setAdapter(f_adapter);
                f_viewPager.setCurrentItem(position);
            }

            // Recorded only after the redraw, so later events with the same snapped angle do
            // nothing.
            DeviceRotagePre = DeviceRotage;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
    /**
     * Builds one ACTION_SEND intent per resolving activity outside excludePackageName. The last
     * one becomes the chooser's main target and the rest go in EXTRA_INITIAL_INTENTS; when the
     * query resolves nothing, it returns null.
     */
    public static Intent shareExludingApp(Context context, String excludePackageName, Uri uriToImage, String title) {
        final List<Intent> targets = new ArrayList<>();
        // Create the "generic" share-intent.
        final List<ResolveInfo> candidates = context.getPackageManager().queryIntentActivities(
                createShareIntent(title, uriToImage), 0);
        // Filter out activities that are not allowed and add the rest to a list.
        if (!candidates.isEmpty()) {
            // Each target gets its own intent because setPackage changes the intent it is called
            // on.
            for (final ResolveInfo candidate : candidates) {
                final String packageName = candidate.activityInfo.packageName;
                if (!packageName.equalsIgnoreCase(excludePackageName)) {
                    final Intent shareIntent = createShareIntent(title, uriToImage);
                    shareIntent.setPackage(packageName);
                    targets.add(shareIntent);
                }
            }
            final Intent chooserIntent = Intent.createChooser(targets.remove(targets.size() - 1), "Share via");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[targets.size()]));
            return chooserIntent;
        }
        return null;
    }
    /**
     * A JPEG send intent carrying the image Uri, with the title as EXTRA_TEXT when it is not null.
     */
    private static Intent createShareIntent(String title, Uri uriToImage) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        if (title != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        return shareIntent;
    }


    //============================================================================================== Intent function

    void StartCDS_BackGroundTask(){

        // Schedules a single wake-up broadcast to camlocator_BackgroundReceiver one minute from
        // now; FLAG_UPDATE_CURRENT makes a repeat call update the existing pending intent instead
        // of adding a second one.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);

        Intent intent = new Intent(this, camlocator_BackgroundReceiver.class);
        PendingIntent pintent = PendingIntent.getBroadcast(this, 140331, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm_manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm_manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
    }

    /**
     * Rebuilds a pending intent with the same request code and target as StartCDS_BackGroundTask,
     * since AlarmManager cancels only an alarm whose pending intent matches.
     */
    void StopCDS_BackGroundTask(){

        Intent intent = new Intent(this, camlocator_BackgroundReceiver.class);
        PendingIntent pintent = PendingIntent.getBroadcast(this, 140331, intent, 0);
        AlarmManager alarm_manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm_manager.cancel(pintent);
    }

    // Save image data that captured from camera
    void SaveTempimage(byte[] data){
        try {
            // Overwrites the fixed temp image path; any error is only printed. SaveResultimage
            // later copies EXIF from this temp file.
            File pictureFile = new File(General.GetTempImageDirectory());
            OutputStream fos = new FileOutputStream(pictureFile);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // delete temp imge file
    void DeleteTempimage(){
        File pictureFile = new File(General.GetTempImageDirectory());
        if (pictureFile.exists()) pictureFile.delete();
    }

    /**
     * Draws the comment and refs in white onto a mutable copy of the bitmap and returns it, or
     * returns null if the copy fails. Afterwards the comment moves into TextInfoPre and TextInfo
     * is cleared.
     */
    @SuppressLint("DefaultLocale")
    Bitmap DrawBitmap(Bitmap input_bitmap){

        System.gc();

        Bitmap b = input_bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if(b == null) return null;

        Canvas canvas = new Canvas(b);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int width = b.getWidth(); int height = b.getHeight();
        double maxAxis = height;
        paint.setTextAlign(Paint.Align.LEFT);

        // Text size follows image height: 6% in landscape and 4% in portrait, so 1200x900 gives 54
        // px and 900x1200 gives 48 px.
        if (width > height ){
            int txtsize = (int)(maxAxis * 0.060);
            paint.setTextSize(txtsize);
        }else{
            int txtsize = (int)(maxAxis * 0.040);
            paint.setTextSize(txtsize);
        }

        paint.setColor(Color.WHITE);

        // Text wraps to half the image width, and 400 is passed to TextRect.prepare as well;
        // prepare returns the block height.
        int half = (int)(width*0.5);

        Log.e("brinovia","============> drawbitmap selectTemplateTypeName: " + selectTemplateTypeName);

        TextRect textRect = new TextRect(paint);

        // Advisor stamps start with a fixed Thai header and always show the comment and Ref.1.
        // "#START_Other" adds Ref.2 as the job value, and "#END" adds jobvalue and monthly from
        // jsonData.
        if (selectTemplateTypeName.toLowerCase().equals("advisor")){
            try {
                if (TextInfo.indexOf("#START_Other") >= 0) {
                    String temp = "สำหรับ  Advisor" + "\n" + TextInfo  + "\nเลขที่อ้างอิง:" + RefID1 + "\n";
                    if (!RefID2.equals("")) {
                        temp = temp + "Job Value: " + (RefID2) + " THB.";
                    }
                    // Each block starts 20 px from the left with its bottom at 83% of the height;
                    // for example, height 900 and block height 120 put the top at 627.
                    int h = textRect.prepare(temp, half, 400);
                    textRect.draw(canvas, 20, (int) (height * 0.83 - h));

                } else if (TextInfo.indexOf("#END") >= 0) {
                    // A missing jobvalue or monthly key throws JSONException, which the catch
                    // below swallows, so nothing is drawn for that photo.
                    String temp = "สำหรับ  Advisor"+ "\n" + TextInfo  + "\nเลขที่อ้างอิง:" + RefID1 + "\n";
                    temp = temp + "Job Value: " +jsonData.getDouble("jobvalue") + " THB.\n";
                    temp = temp + "Monthly: "+ jsonData.getDouble("monthly")  + " THB.";
                    int h =  textRect.prepare(temp,half,400);
                    textRect.draw(canvas,20,(int)(height * 0.83 - h));
                }else{
                    String temp = "สำหรับ  Advisor" + "\n" + TextInfo  + "\nเลขที่อ้างอิง:" + RefID1 + "\n";
                    int h =  textRect.prepare(temp,half,400);
                    textRect.draw(canvas,20,(int)(height * 0.83 - h));
                }
            }catch (JSONException e1){
            }
        }else {
            // Without server data the text is one line of comment, Ref.1 and Ref.2 joined by
            // spaces; an empty ref still leaves its separating space.
            if (jsonData == null) {
                String temp = TextInfo + " " + (!RefID1.equals("") ? RefID1 : "") + " " + (!RefID2.equals("") ? RefID2 : "");
                int h = textRect.prepare(temp, half, 400);
                textRect.draw(canvas, 20, (int) (height * 0.83 - h));
            } else {
                // With server data, only multistamp, legal and meeting room draw text; any other
                // template with jsonData set draws nothing.
                if (selectTemplateTypeName.toLowerCase().equals("multistamp")) {
                    String temp = "";
                    try {
                        temp = "สำหรับอนุมัติ" + "\n" + "ID:" + RefID1 + "\n" + TextInfo + "\n" + "ผู้อนุมัติ: " + jsonData.getString("FirstName") + " " + jsonData.getString("LastName");
                        int h = textRect.prepare(temp, half, 400);
                        textRect.draw(canvas, 20, (int) (height * 0.83 - h));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (selectTemplateTypeName.toLowerCase().equals("legal")) {
                    // Meeting room differs only by its "MR: " prefix and an "ID:" label on Ref.1,
                    // which GetDataMeetingRoom has replaced with the server's entryid.
                    String temp = "Legal: " + TextInfo  + " " + (!RefID1.equals("") ? RefID1 : "") + " " + (!RefID2.equals("") ? RefID2: "");
                    int h =  textRect.prepare(temp,half,400);
                    textRect.draw(canvas,20,(int)(height * 0.83 - h));
                }else if (selectTemplateTypeName.toLowerCase().equals("meeting room")) {
                    String temp = "MR: " + TextInfo  + " " + (!RefID1.equals("") ? "ID:" + RefID1 : "") + " " + (!RefID2.equals("") ? RefID2 : "");
                    int h =  textRect.prepare(temp,half,400);
                    textRect.draw(canvas,20,(int)(height * 0.83 - h));
                }
            }
        }

        // Runs after any drawing branch, so the just-stamped comment becomes the stored previous
        // comment and TextInfo is blank for the next photo.
        TextInfoPre = TextInfo;
        TextInfo = "";

        System.gc();
        return b;
    }

    // Register the image in the media store
    @SuppressLint("DefaultLocale")
    Uri saveMediaEntry(String imagePath, String title, String description, String fileName) {

        // Builds a media store row for the output file from the capture metadata.
        ContentValues v = new ContentValues();
        v.put(Images.Media.TITLE, title);
        v.put(Images.Media.DISPLAY_NAME, fileName);
        v.put(Images.Media.DESCRIPTION, description);
        v.put(Images.Media.MIME_TYPE, "image/jpeg");
        v.put(Images.Media.LATITUDE, CaptureLat);
        v.put(Images.Media.LONGITUDE, CaptureLon);
        v.put(Images.Media.DATE_TAKEN, CaptureTime);
        // DATE_ADDED and DATE_MODIFIED are stored in seconds, while DATE_TAKEN is stored in
        // milliseconds. For example, CaptureTime 1500000000000 becomes 1500000000.
        v.put(Images.Media.DATE_ADDED, CaptureTime / 1000);
        v.put(Images.Media.DATE_MODIFIED, CaptureTime / 1000);

        File f = new File(imagePath);
        File parent = f.getParentFile();
        String path = parent.toString().toLowerCase();
        String name = parent.getName().toLowerCase();
        // The bucket ID is the hash of the lowercased parent directory path, and the bucket name
        // is the lowercased folder name.
        v.put(Images.ImageColumns.BUCKET_ID, path.hashCode());
        v.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
        // PrepareImage calls this before SaveResultimage, so the size recorded is the file's
        // length before the stamped image is written over it.
        v.put(Images.Media.SIZE, f.length());
        v.put("_data", imagePath);
        ContentResolver c = getContentResolver();
        return c.insert(Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    // Save the final result to new file
    void SaveResultimage(Uri uri, Bitmap image){
        // Writes the stamped bitmap as JPEG quality 80 over the file at uri, copies EXIF from the
        // temp capture, then rewrites the dates; I/O and read errors are only printed.
        try {
            FileOutputStream fos = new FileOutputStream(new File(uri.getPath()));
            image.compress(Bitmap.CompressFormat.JPEG, 80 , fos);
            fos.flush();
            fos.close();

            // Compressing the bitmap writes no EXIF, so the capture's EXIF is copied in from the
            // temp file before the dates are changed.
            Exif.copyExifData(new File(General.GetTempImageDirectory()), new File(uri.getPath()));

            File inputFile = new File(uri.getPath());
            // The lossless rewrite needs a separate target; for example, "/x/a.jpg" is rewritten
            // into "/x/a.jpg.temp".
            File outputFile = new File(uri.getPath() + ".temp");

            // If the metadata is not JPEG, this cast throws a runtime exception that is not caught
            // here and reaches PrepareImage.doInBackground.
            JpegImageMetadata metadata = (JpegImageMetadata) Sanselan.getMetadata(inputFile);

            // replace the original with the rewritten file, once it is written
            if(modifyCreationTime(metadata, inputFile, outputFile) && inputFile.delete()){
                outputFile.renameTo(inputFile);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ImageReadException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces DateTimeOriginal and CreateDate with CaptureTime and sets a fixed user comment,
     * writing the result to outputFile. It returns true only when the whole rewrite succeeds.
     */
    @SuppressLint("SimpleDateFormat")
    boolean modifyCreationTime(JpegImageMetadata metadata, File inputFile, File outputFile) {
        // write new dst file
        OutputStream os = null;
        TiffOutputSet outputSet;
        try {
            TiffImageMetadata exif = metadata.getExif();
            outputSet = exif.getOutputSet();
            TagInfo tagInfo = ExifTagConstants.EXIF_TAG_CREATE_DATE;
            TiffField taginfovalue = metadata.findEXIFValue(tagInfo);
            // This is the EXIF date layout "yyyy:MM:dd HH:mm:ss", in the device time zone. If the
            // EXIF or its CREATE_DATE is missing or does not match it, the whole rewrite is aborted
            // and the file keeps its copied dates.
            SimpleDateFormat oldSdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            Date date = oldSdf.parse(taginfovalue.getValue().toString());
            // For example, CaptureTime 0 formats in the device time zone, and in UTC would be
            // "1970:01:01 00:00:00"; the 19-character string and its length go into both ASCII
            // date fields.
            Date CDate = new Date(CaptureTime);

            TiffOutputField datetime = new TiffOutputField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL,
                    TiffFieldTypeConstants.FIELD_TYPE_ASCII, oldSdf.format(CDate).length(), oldSdf.format(CDate).getBytes());
            TiffOutputField DateTime2 = new TiffOutputField(ExifTagConstants.EXIF_TAG_CREATE_DATE,
                    TiffFieldTypeConstants.FIELD_TYPE_ASCII, oldSdf.format(CDate).length(), oldSdf.format(CDate).getBytes());
            // The count of 10 matches the byte length of the fixed label written as the user
            // comment.
            TiffOutputField UserComment = new TiffOutputField(ExifTagConstants.EXIF_TAG_USER_COMMENT,
                    TiffFieldTypeConstants.FIELD_TYPE_ASCII, 10, "PhotoStamp".getBytes());

            TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();
            // make sure to remove old value if present (this method will
            // not fail if the tag does not exist)
            exifDirectory.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
            exifDirectory.removeField(ExifTagConstants.EXIF_TAG_CREATE_DATE);
            exifDirectory.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);

            exifDirectory.add(datetime);
            exifDirectory.add(DateTime2);
            exifDirectory.add(UserComment);

            os = new FileOutputStream(outputFile);
            OutputStream bos = new BufferedOutputStream(os);

            // Copies the image data unchanged and replaces only the EXIF block with outputSet.
            new ExifRewriter().updateExifMetadataLossless(inputFile, bos, outputSet);

            os.close();
            os = null;
            // Setting os to null before returning stops the finally block from closing it a second
            // time.
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ImageReadException ex) {
            ex.printStackTrace();
        } catch (ImageWriteException ex) {
            ex.printStackTrace();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
        }
        // Reached after any caught failure, including a missing tag seen as NullPointerException,
        // so SaveResultimage leaves the original file untouched.
        return false;
    }

    //============================================================================================== Async call
    private class PrepareImage extends AsyncTask<String, Void, Boolean> {

        /**
         * The decoded source bitmap, which doInBackground recycles once the stamped copy is saved.
         */
        Bitmap data;
        List<Message> titles;
        private Context context;
        private ProgressDialog dialog;

        /**
         * Creates the progress dialog here on the calling thread, ready for onPreExecute to show.
         */
        public PrepareImage (Bitmap data, Context context) {
            this.data = data;
            this.context = context;
            dialog = new ProgressDialog(this.context);
        }

        /**
         * The dialog cannot be cancelled, so the user cannot act while the file is being
         * rewritten.
         */
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Processing image...");
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Runs on the UI thread after the save, whether or not it succeeded.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            // Validation always resets, so the next photo must pass its checks again even if this
            // save failed.
            isValidRef1 = false;
            isValidRef2 = false;
            jsonData = null;
            IMAGE_W = 1200;
            IMAGE_H = 900;

            Log.d("Brinovia","========>runningGenID postExecute" + runningGenID);
            // Persists the counter so generated Ref.1 values keep counting up across restarts.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(APP_DATA, MODE_PRIVATE).edit();
            editor.putInt("runningGenID", runningGenID);
            editor.commit();

            File f = new File(IntOutputFile.getPath());
            // The activity returns the comment and refs to its caller and closes only if the
            // stamped output file was written. Otherwise it stays open, and only the progress
            // dialog is dismissed.
            if (result && f.exists()) {
                Intent intent = new Intent();
                intent.putExtra("after_comment", true);
                intent.putExtra("after_comment_selectTemplateTypeName", selectTemplateTypeName);
                intent.putExtra("after_comment_TextInfoPre", TextInfoPre);
                intent.putExtra("after_comment_RefID1", RefID1);
                intent.putExtra("after_comment_RefID2", RefID2);
                setResult(RESULT_OK, intent);
                finish();
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Draws, registers and saves the stamped image off the UI thread. Any exception gives
         * false, which keeps the activity open.
         */
        @Override
        protected Boolean doInBackground(String... args) {

            try {
                System.gc();
                // do manipulate the bitmap here
                Bitmap outputBitmap = DrawBitmap(data);
                // register the result in the media store and write it to the output file
                if (IntOutputFile != null) {

                    // The media store title and description are fixed Thai-language strings.
                    saveMediaEntry(IntOutputFile.getPath(), "เทพบันทึก(Photo Stamp)", "ถ่ายโดย เทพบันทึก", fileName);
                    SaveResultimage(IntOutputFile, outputBitmap);
                }

                // reset status of camera
                noComment = false;

                // Both bitmaps are recycled once the file is written, because neither is used
                // after this task.
                if (data != null) {
                    data.recycle();
                }
                if (outputBitmap != null) {
                    outputBitmap.recycle();
                }
                System.gc();

            }catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }
    }

    //Util for Async task
    public static class AsyncTaskTools {
        /**
         * Runs a task that takes no parameters by passing a null parameter array.
         */
        public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task) {
            execute(task, (P[])null);
        }

        /**
         * On API 11 and later, tasks run on the shared thread pool rather than the serial default,
         * so a lookup task and PrepareImage can run at the same time.
         */
        @SuppressLint("NewApi")
        public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        }
    }

    /**
     * Sends the comment and Ref.1 to the meeting room service. On success it stores the reply,
     * marks Ref.1 valid and replaces RefID1 with the returned entryid.
     */
    public class GetDataMeetingRoom extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Created as a field initializer, so the dialog appears as soon as the task object is
         * built on the UI thread, before execute is called.
         */
        final android.app.ProgressDialog progressDialog = android.app.ProgressDialog.show(FullScreenViewActivity.this, "Please wait ..." , "Loading data ...", true);

        @Override
        protected JSONObject doInBackground(String... params) {

            cds_servicejson = new CDSServiceJSON();

            String servicename = params[0];
            String cmdid = params[1];
            String userid = params[2];
            String cmd = params[3];
            String id = params[4];

            // Of the five strings, only the fourth and fifth are sent as the info list; the first
            // three go as the service name, command ID and user ID.
            ArrayList<String> info = new ArrayList<String>();
            info.add(cmd);
            info.add(id);

            String rawData = "";

            rawData = cds_servicejson.GetData2(servicename,cmdid,userid,info);

            JSONObject jsonObj = null;

            // A null or unparseable reply gives a null result, which onPostExecute reports as a
            // connection failure.
            try {
                if(rawData != null){
                    jsonObj = new JSONObject(rawData);
                }
            } catch (JSONException e) {

            }
            return jsonObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                if(result != null){
                    if (result.getString("result").equals("success")){

                        Log.i("brinovia", "====> jsonData: " + result);

                        // The stored reply is also what makes DrawBitmap choose the meeting room
                        // layout.
                        jsonData = result;
                        isValidRef1 = true;

                        RefID1 = result.getString("entryid");

                    }else{
                        Toast.makeText(getApplicationContext(),result.getString("message"),Toast.LENGTH_LONG).show();
                        isValidRef1 = false;
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"!!! Connection Failed.",Toast.LENGTH_LONG).show();
                    isValidRef1 = false;
                }

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(),"!!! Error.",Toast.LENGTH_LONG).show();
                isValidRef1 = false;
            }

            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Looks up the open legal job for this user. On success the returned id fills Ref.1 in the
     * current comment dialog and is locked there.
     */
    public class GetDataLegalEnd extends AsyncTask<String, Integer, JSONObject> {

        final android.app.ProgressDialog progressDialog = android.app.ProgressDialog.show(FullScreenViewActivity.this, "Please wait ..." , "Loading data ...", true);

        @Override
        protected JSONObject doInBackground(String... params) {

            cds_servicejson = new CDSServiceJSON();

            String servicename = params[0];
            String cmdid = params[1];
            String userid = params[2];
            String cmd = params[3];

            String rawData = "";

            rawData = cds_servicejson.GetData(servicename,cmdid,userid,cmd);
            JSONObject jsonObj=null;

            try {
                jsonObj = new JSONObject(rawData);
            } catch (JSONException e) {
            }
            return jsonObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                // Any reply that is null, lacks "result" or is not "success" leaves Ref.1 invalid.
                if (result != null && result.getString("result").equals("success")){

                    Log.i("brinovia", "====> jsonData: " + result);

                    jsonData = result;
                    isValidRef1 = true;

                    // Changes only the dialog field; RefID1 itself is updated when the dialog is
                    // next dismissed.
                    EditText editTextRef1 = (EditText) commentDialog.findViewById(R.id.editTextRef1);
                    editTextRef1.setText(jsonData.getString("id"));
                    editTextRef1.setEnabled(false);

                }else{
                    Toast.makeText(getApplicationContext(),"No data found.",Toast.LENGTH_LONG).show();
                    isValidRef1 = false;
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(),"!!! Error.",Toast.LENGTH_LONG).show();
                isValidRef1 = false;
            }

            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Checks a legal start-job Ref.1 with the server and sets isValidRef1 and jsonData from the
     * reply.
     */
    public class GetDataLegal extends AsyncTask<String, Integer, JSONObject> {

        final android.app.ProgressDialog progressDialog = android.app.ProgressDialog.show(FullScreenViewActivity.this, "Please wait ..." , "Loading data ...", true);

        @Override
        protected JSONObject doInBackground(String... params) {

            cds_servicejson = new CDSServiceJSON();

            String servicename = params[0];
            String cmdid = params[1];
            String userid = params[2];
            String cmd = params[3];

            String rawData = "";

            rawData = cds_servicejson.GetData(servicename,cmdid,userid,cmd);
            JSONObject jsonObj=null;

            try {
                jsonObj = new JSONObject(rawData);
            } catch (JSONException e) {
            }
            return jsonObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                if (result != null && result.getString("result").equals("success")){
                    Toast.makeText(getApplicationContext(),"Valid reference.",Toast.LENGTH_LONG).show();

                    Log.i("brinovia", "====> jsonData: " + result);
                    jsonData = result;
                    isValidRef1 = true;
                }else{
                    Toast.makeText(getApplicationContext(),"!!! Invalid reference, try again.",Toast.LENGTH_LONG).show();
                    isValidRef1 = false;
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(),"!!! Invalid reference, try again.",Toast.LENGTH_LONG).show();
                isValidRef1 = false;
            }

            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Checks an advisor end reference with the server; on success jsonData supplies the jobvalue
     * and monthly amounts that DrawBitmap prints.
     */
    public class GetDataAdvisor extends AsyncTask<String, Integer, JSONObject> {

        final android.app.ProgressDialog progressDialog = android.app.ProgressDialog.show(FullScreenViewActivity.this, "Please wait ..." , "Loading data ...", true);

        @Override
        protected JSONObject doInBackground(String... params) {

            cds_servicejson = new CDSServiceJSON();

            String servicename = params[0];
            String cmdid = params[1];
            String userid = params[2];
            String cmd = params[3];

            String rawData = "";

            rawData = cds_servicejson.GetData(servicename,cmdid,userid,cmd);
            JSONObject jsonObj=null;

            try {
                jsonObj = new JSONObject(rawData);
            } catch (JSONException e) {
            }
            return jsonObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                if (result != null && result.getString("result").equals("success")){
                    Toast.makeText(getApplicationContext(),"Valid reference.",Toast.LENGTH_LONG).show();

                    Log.i("brinovia", "====> jsonData: " + result);
                    jsonData = result;
                    isValidRef1 = true;
                }else{
                    Toast.makeText(getApplicationContext(),"!!! Invalid reference, try again.",Toast.LENGTH_LONG).show();
                    isValidRef1 = false;
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(),"!!! Invalid reference, try again.",Toast.LENGTH_LONG).show();
                isValidRef1 = false;
            }

            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Checks the multistamp Ref.2 with the server. Unlike the other lookups it sets isValidRef2,
     * and its reply gives DrawBitmap the approver's FirstName and LastName.
     */
    public class GetData extends AsyncTask<String, Integer, JSONObject> {

        final android.app.ProgressDialog progressDialog = android.app.ProgressDialog.show(FullScreenViewActivity.this, "Please wait ..." , "Loading data ...", true);

        @Override
        protected JSONObject doInBackground(String... params) {

            cds_servicejson = new CDSServiceJSON();

            String servicename = params[0];
            String cmdid = params[1];
            String userid = params[2];
            String cmd = params[3];

            String rawData = "";

            rawData = cds_servicejson.GetData(servicename,cmdid,userid,cmd);
            JSONObject jsonObj=null;

            try {
                jsonObj = new JSONObject(rawData);
            } catch (JSONException e) {
            }
            return jsonObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                if (result != null && result.getString("result").equals("success")){
                    Toast.makeText(getApplicationContext(),"Valid reference.",Toast.LENGTH_LONG).show();

                    Log.i("brinovia", "====> jsonData: " + result);
                    jsonData = result;
                    isValidRef2 = true;
                }else{
                    Toast.makeText(getApplicationContext(),"!!! Invalid reference, try again.",Toast.LENGTH_LONG).show();
                    isValidRef2 = false;
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(),"!!! Invalid reference, try again.",Toast.LENGTH_LONG).show();
                isValidRef2 = false;
            }

            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }

    }

    //============================================================================================== prepare image for result section
    @SuppressLint({ "DefaultLocale" })
    private void processPhoto(){

        // Decodes the unstamped file from IntOutputFile, then starts PrepareImage only if the
        // current template's validation flags allow it.
        System.gc();
        Bitmap tmp_bitmap = BitmapFactory.decodeFile(IntOutputFile.getPath());

        // Default stamps have no required refs, so they start at once.
        if (selectTemplateTypeName.toLowerCase().equals("default")) {
            AsyncTaskTools.execute(new PrepareImage(tmp_bitmap, FullScreenViewActivity.this));

        }else if (selectTemplateTypeName.toLowerCase().equals("multistamp")) {
            // Multistamp needs Ref.1 filled in and Ref.2 confirmed by GetData.
            if (isValidRef1 && isValidRef2) {
                AsyncTaskTools.execute(new PrepareImage(tmp_bitmap, FullScreenViewActivity.this));
            }else{
                Toast.makeText(getApplicationContext(), "Ref.1, Ref.2 required.", Toast.LENGTH_LONG).show();
            }

        }else if (selectTemplateTypeName.toLowerCase().equals("advisor")){

            // Re-reads the persisted comment so the Ref.2 requirement follows what was last saved,
            // not a comment only pre-filled into a dialog.
            SharedPreferences AppData = getApplicationContext().getSharedPreferences(APP_DATA, MODE_PRIVATE);
            TextInfoPre = AppData.getString("TextInfoPre", null);
            Log.e("brinovia", "==========>processPhoto TextInfoPre: " + TextInfoPre);
            if (TextInfoPre != null) {
                if (TextInfoPre.indexOf("#START_Other") >= 0) {
                    if (isValidRef1 && isValidRef2) {
                        AsyncTaskTools.execute(new PrepareImage(tmp_bitmap, FullScreenViewActivity.this));
                    } else {
                        Toast.makeText(getApplicationContext(), "Ref.1, Ref.2 required.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (isValidRef1) {
                        AsyncTaskTools.execute(new PrepareImage(tmp_bitmap, FullScreenViewActivity.this));
                    } else {
                        Toast.makeText(getApplicationContext(), "Ref.1 required.", Toast.LENGTH_LONG).show();
                    }
                }
            }else{
                Toast.makeText(getApplicationContext(), "Empty advisor type.", Toast.LENGTH_LONG).show();
            }
        }else if (selectTemplateTypeName.toLowerCase().equals("hrms")){
            // This template never starts PrepareImage.
            Toast.makeText(getApplicationContext(), "Not available.", Toast.LENGTH_LONG).show();
        } else{
            // Every other template, including legal and meeting room, needs only isValidRef1.
            if (isValidRef1) {
                AsyncTaskTools.execute(new PrepareImage(tmp_bitmap, FullScreenViewActivity.this));
            } else {
                Toast.makeText(getApplicationContext(), "Ref.1 required.", Toast.LENGTH_LONG).show();
            }
        }
    }
}

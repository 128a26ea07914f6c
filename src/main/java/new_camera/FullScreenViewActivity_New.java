/*
 * Shows captured photos and videos in a swipeable pager and, in comment mode (the noComment
 * extra), lets the user attach a template comment with references and stamp it onto the output
 * photo. onCreate reads the user and template settings from shared preferences and the launching
 * intent, and ShowImageResultPage builds the page and wires every button. The comment dialog fills
 * TextInfo, RefID1 and RefID2 and sets isValidRef1 and isValidRef2, partly through the server
 * lookup tasks. Done then calls processPhoto, which starts PrepareImage only when those flags fit
 * the template type. PrepareImage records the photo in the database, draws the text with
 * DrawBitmap, writes the JPEG and its EXIF through SaveResultimage and modifyCreationTime, and
 * returns the references to the caller.
 */
package new_camera;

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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import doublea.mobile.kunna.camlocator.CDSServiceJSON;
import doublea.mobile.kunna.camlocator.Database;
import doublea.mobile.kunna.camlocator.GridViewActivity;
import doublea.mobile.kunna.camlocator.ImageData;
import doublea.mobile.kunna.camlocator.R;
import doublea.mobile.kunna.camlocator.ResendDataActivity;
import doublea.mobile.kunna.camlocator.TemplateCommentActivity;
import doublea.mobile.kunna.camlocator.UserData;
import doublea.mobile.kunna.camlocator.camlocator_BackgroundReceiver;

import imageslider.adapter.FullScreenImageAdapter;
import imageslider.adapter.FullScreenVideoAdapter;
import imageslider.helper.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own SensorEventListener, so onResume can register it for accelerometer
 * readings and onSensorChanged turns the controls to match how the device is held.
 */
public class FullScreenViewActivity_New extends Activity implements SensorEventListener {
	private static int IMAGE_H = 900;
	private static int IMAGE_W = 1200;
	private Utils f_utils;
	private FullScreenImageAdapter f_adapter;
	private FullScreenVideoAdapter f_v_adapter;
	public int v_position;
	private ViewPager f_viewPager;
	private ArrayList<String> f_files;

	AdView mAdView;
	UserData User;
	private Database ImageDatabase;
	CDSServiceJSON cds_servicejson;
	Handler handler;
	Runnable runnable;
	JSONObject jsonData;
	/**
	 * Stays -1 unless the launching intent supplies "caller". ShowList closes back to the caller
	 * when it is 2, and resend_data hands the current image back when it is 0.
	 */
	private int caller=-1;
	private Sensor Accelerometer;
	private SensorManager sensorManager;
	private Kalman_filter valueAzimuthKalman;
	private Kalman_filter valuePitchKalman;
	
    Dialog commentDialog;

	/**
	 * DeviceRotage is the tilt snapped to 0, 90, 180 or 270 by onSensorChanged. DeviceRotagePre
	 * starts at -1, which no reading can equal, so the first reading always counts as a change and
	 * turns the views.
	 */
	private int DeviceRotage = 0,DeviceRotagePre=-1;
	/**
	 * Natural orientation as reported by General.getDeviceDefaultOrientation. A value of 2 makes
	 * onSensorChanged add 315 instead of 225 degrees before snapping the angle to a quarter.
	 */
	private int DefaultRotation=1;
    ImageButton imageButtonComment;
    Button buttonDone;
    /**
     * True when the intent asks for comment mode. It shows the comment and Done buttons on page 0,
     * makes onStart cancel the background alarm and makes onStop schedule it again. PrepareImage
     * sets it back to false after stamping.
     */
    Boolean noComment = false;
    VideoView video_view;
    private ImageButton play_video;
    String fileName ="";
	/**
	 * Both are taken from the "fileName" extra. processPhoto decodes the file at IntOutputFile's
	 * path and PrepareImage writes the stamped result back over it; without the extra the value
	 * stays null.
	 */
	Uri IntOutputFile = null;
	String IntOutputPath = null;
	
	public int selectTemplateType=0;	
	/**
	 * Only the name drives the template branches, and every comparison lower-cases it first. Both
	 * values are reread from preferences whenever the template picker returns.
	 */
	public String selectTemplateTypeName="Default";
	
	/**
	 * Counter built into generated Ref.1 stamps. It goes up by one each time a stamp is built, and
	 * after every PrepareImage run it is saved to preferences, so the next launch continues from
	 * there.
	 */
	public int runningGenID=0;
	/**
	 * Gates for processPhoto. They are set by the submit button, by the dismiss listener's checks
	 * for each template type and by the server lookup tasks. They are cleared when the template
	 * picker returns and after every PrepareImage run.
	 */
	Boolean isValidRef1=false,isValidRef2=false;

	
    private String APP_DATA="";
	
    /**
     * TextInfo is the comment the dismiss listener builds for the next stamp, and DrawBitmap
     * empties it. TextInfoPre holds the last comment: its markers such as #START, #StartJob or
     * #EndJob choose the template branch, and Done does nothing while it is empty.
     */
    String TextInfoPre="",TextInfo="";
    String RefID1="",RefID2="";
	/**
	 * Capture place and time from the intent, used for the MediaStore row and the rewritten EXIF
	 * dates. CaptureTime is in milliseconds: it feeds new Date directly and is divided by 1000 for
	 * MediaStore.
	 */
	private double CaptureLat=0.0,CaptureLon=0.0;
	private long CaptureTime=0;
	/**
	 * Set in PrepareImage to "<UserID>,<template name>" before SaveResultimage runs.
	 * modifyCreationTime appends it to the EXIF user comment.
	 */
	private String photo_comment="";
	private String audio_file="";

	/**
	 * Earliest time, in milliseconds, at which the banner may load. onAdOpened stores "now plus
	 * ad_hidden_time" under open_ad_time, so opening an ad keeps the banner away for that span on
	 * later launches.
	 */
	private long show_ad = 0;
	long ad_hidden_time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int position=0;   	
    	User = new UserData();
		ImageDatabase = new Database(this);
	    APP_DATA = getString(R.string.app_session);
		// The user fields are copied only when their keys exist, so missing keys keep the defaults
		// of UserData.
		final SharedPreferences AppData = getSharedPreferences(APP_DATA , Context.MODE_PRIVATE);
		if (AppData.contains("regisUser"))
			 AppData.getString("regisUser", null);
		if (AppData.contains("regisPass"))
			 AppData.getString("regisPass", null);	
		if(AppData.contains("UserID"))	
	        User.UserID = AppData.getString("UserID", null);
		if(AppData.contains("FirstName"))	
	        User.FirstName = AppData.getString("FirstName", null);
		if(AppData.contains("LastName"))	
	        User.LastName = AppData.getString("LastName", null);	
		if(AppData.contains("StaffID"))	
	        User.StaffID = AppData.getString("StaffID", null);	
		if(AppData.contains("Position"))	
	        User.Position = AppData.getString("Position", null);		
		if(AppData.contains("Telephone"))	
	        User.Telephone = AppData.getString("Telephone", null);				
		if(AppData.contains("selectTemplateType"))	
			selectTemplateType= AppData.getInt("selectTemplateType", 0); 
		
		Log.i("Brinovia","oncreate selectTemplateType:" + selectTemplateType);
		if(AppData.contains("selectTemplateTypeName"))	
			selectTemplateTypeName= AppData.getString("selectTemplateTypeName", "Default"); 
		Log.i("Brinovia","oncreate selectTemplateTypeName:" + selectTemplateTypeName);
		if(AppData.contains("runningGenID"))	
			runningGenID= AppData.getInt("runningGenID", 0); 

		// If the key exists its stored value is used; the fallback to the current time applies
		// only when it is missing.
		if(AppData.contains("open_ad_time"))
			show_ad = AppData.getLong("open_ad_time", System.currentTimeMillis());

		Log.i("Brinovia","oncreate runningGenID:" + runningGenID);
		// Every extra is optional. Without "position" the pager opens on page 0. Without
		// "fileName", IntOutputFile stays null and processPhoto's decode ends in its catch.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {	
			if (extras.containsKey("caller")){
			  	caller = extras.getInt("caller");			
			}			
			if (extras.containsKey("position")){
				position = extras.getInt("position");		  		
			}
			if (extras.containsKey("noComment")){
				noComment = extras.getBoolean("noComment");		  		
			}
		    if (extras.containsKey("fileName")) {
		    	fileName = extras.getString("fileName");	
		    	IntOutputPath = fileName; 
		    	IntOutputFile = Uri.parse(fileName);
			}				
		    if (extras.containsKey("CaptureLat")) {
		    	CaptureLat = extras.getDouble("CaptureLat");	
			}
	
		    if (extras.containsKey("CaptureLon")) {
		    	CaptureLon = extras.getDouble("CaptureLon");	
			}

		    if (extras.containsKey("CaptureTime")) {
		    	CaptureTime = extras.getLong("CaptureTime");	
			}	
		}
		// One filter for each of the first two accelerometer axes, so each axis keeps its own
		// smoothing state across readings.
		valueAzimuthKalman = new Kalman_filter(0.5, 3.0);
		valuePitchKalman = new Kalman_filter(0.5, 3.0);
		
		DefaultRotation=General.getDeviceDefaultOrientation(FullScreenViewActivity_New.this.getApplicationContext());
		// The ad SDK is initialised before ShowImageResultPage, which may request a banner
		// straight away.
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		// This must run before the listener below is attached, because it is the only place that
		// assigns mAdView.
		ShowImageResultPage(position);
		// mAdView stays null when the remote setting or show_ad holds the banner back. The
		// exception that follows is swallowed here, so no ad listener is attached in that case.
		try {
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdOpened() {
					SharedPreferences.Editor editor2 = AppData.edit();
					// onCreate reads this key back into show_ad on the next launch, and the banner
					// stays hidden until that time.
					editor2.putLong("open_ad_time", System.currentTimeMillis() + ad_hidden_time);
					editor2.commit();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdLeftApplication() {
				}

			});
		}
		catch (Exception e){

		}

		// Only looked up here. Registration waits for onResume, so readings arrive only while the
		// activity is in front.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}


    /**
     * Registered with the UI delay and removed again in onPause, so rotation work runs only while
     * the activity is visible.
     */
    protected void onResume() {    	
        super.onResume();
        sensorManager.registerListener(this, Accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    protected void onPause() {
    	super.onPause();
		sensorManager.unregisterListener(this);
    }	
    @Override
    protected void onStart(){
        super.onStart();
        // In comment mode the pending background alarm is cancelled while this screen is shown;
        // onStop schedules it again when the user leaves.
        if ( noComment ) {
     	   StopCDS_BackGroundTask();
        }
        
    }
 
    @Override
    protected void onStop(){
       // In comment mode, leaving schedules the background receiver one minute ahead. Otherwise
       // the activity finishes itself if the screen went off: on API 20 and above when any display
       // reports STATE_OFF, and on older releases when PowerManager reports the screen off.
       if ( noComment ){
    	   StartCDS_BackGroundTask(); 
       } else {
    	   if (Build.VERSION.SDK_INT >= 20) {
		        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
		        Display[] displays = dm.getDisplays();
		        for (Display display : displays) {
		            if (display.getState() == Display.STATE_OFF) {
		            	finish();
		            }
		        }	        	
	       } else {
		        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
	 	        if ( !powerManager.isScreenOn() ){
	 	        	finish();
	 	        }		        
	       }    	   
       }
       super.onStop();
    }
    
    @SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	SharedPreferences PrefData = getSharedPreferences(APP_DATA , Context.MODE_PRIVATE);   
    	Log.d("brinovia", "code : " + requestCode +" "+PrefData.getString("selectTemplateTypeName", "Default") + " c"+resultCode+" = -1");

    	if (requestCode == 1544 && resultCode == RESULT_OK) {
			if (data.hasExtra("position")) {
    			int resultPosition = data.getIntExtra("position", 0);
				int scrollPosition;

    			// The returned position is clamped into the file list. With 5 files, 7 becomes 4
    			// and -2 becomes 0.
    			if (resultPosition < 0) {
    				scrollPosition = 0;
    			} else if (resultPosition >= f_files.size()) {
					scrollPosition = f_files.size() - 1;
    			} else {
					scrollPosition = resultPosition;
				}

    			if(f_viewPager != null){
					f_viewPager.setCurrentItem(scrollPosition);
    			}
    		}
    	}

    	// Runs for every result code. Both reference flags are cleared so they must be earned
    	// again, and the template type is reread from preferences before the fields are rebuilt.
    	if ( requestCode == 1547) {
    		isValidRef1=false;
    		isValidRef2=false;    			
			SharedPreferences PrefData2 = getSharedPreferences(APP_DATA , Context.MODE_PRIVATE);
			if(PrefData2.contains("selectTemplateType"))	
				selectTemplateType= PrefData2.getInt("selectTemplateType", 0); 
			if(PrefData2.contains("selectTemplateTypeName"))	
				selectTemplateTypeName= PrefData2.getString("selectTemplateTypeName", "Default"); 
			if (resultCode == RESULT_OK) {    				
				if (data.hasExtra("selectedTemplateComment")){	 
					EditText edt_comment_des = (EditText) commentDialog.findViewById(R.id.comment_des);   
					edt_comment_des.setText(data.getStringExtra("selectedTemplateComment"));    					
				} 				
		    EditText editTextRef1 = (EditText) commentDialog.findViewById(R.id.editTextRef1);   		
		    EditText editTextRef2 = (EditText) commentDialog.findViewById(R.id.editTextRef2);    				
		    EditText editTextRef3 = (EditText) commentDialog.findViewById(R.id.editTextRef3);   
		    // Ref.3 is hidden and disabled for every type; only the multistamp branch shows it
		    // again.
		    editTextRef3.setVisibility(View.INVISIBLE);
		    editTextRef3.setEnabled(false);		
		    

    		
		    // Ref.1 is generated as UserID, a dash, the counter and the current milliseconds, then
		    // locked. For user "u7", counter 12 and millisecond 45 this gives "u7-12045", since
		    // "SSS" pads to three digits. Ref.2 and Ref.3 come back from preferences.
		    if (selectTemplateTypeName.toLowerCase().equals("multistamp")) {	
	    		SimpleDateFormat runningFormat = new SimpleDateFormat("SSS");
	    		runningGenID++;
	    		editTextRef1.setText(User.UserID + "-" + runningGenID + runningFormat.format(new Date()));
		    	editTextRef1.setEnabled(false);		
		    	editTextRef2.setText(PrefData2.getString("RefID2", ""));
		    	editTextRef2.setEnabled(true);

		    	editTextRef3.setText(PrefData2.getString("RefID3", ""));
		    	editTextRef3.setVisibility(View.VISIBLE);
		    	editTextRef3.setEnabled(true);		
		    } else if (selectTemplateTypeName.toLowerCase().equals("advisor")) {	
				if (data.hasExtra("selectedTemplateComment")) {
					if (data.getStringExtra("selectedTemplateComment").indexOf("#START")>=0) {
						SimpleDateFormat runningFormat = new SimpleDateFormat("SSS");
						runningGenID++;
						editTextRef1.setText(User.UserID + "-" + runningGenID + runningFormat.format(new Date()));
						editTextRef1.setEnabled(false);
						editTextRef2.setText("");
						editTextRef2.setEnabled(true);
					} else {
						editTextRef1.setText("");
						editTextRef1.setEnabled(true);
						editTextRef2.setText("");
						editTextRef2.setEnabled(true);
					}
				}
		    } else if (selectTemplateTypeName.toLowerCase().equals("legal")) {	
				if (data.hasExtra("selectedTemplateComment")) {
					if (data.getStringExtra("selectedTemplateComment").indexOf("#StartJob")>=0) {
						editTextRef1.setText("");
						editTextRef1.setEnabled(true);		
				    	editTextRef2.setText("#StartJob");
						editTextRef2.setEnabled(false);		
					} else if (data.getStringExtra("selectedTemplateComment").indexOf("#EndJob")>=0 ||data.getStringExtra("selectedTemplateComment").indexOf("#Continue")>=0 ) {
						editTextRef1.setEnabled(false);		
				    	editTextRef2.setText("#EndJob");
						editTextRef2.setEnabled(false);	

						if (General.CheckInternetStatus(getApplicationContext())) {
							AsyncTaskTools.execute(new GetDataLegalEnd() , "APP_KEY_PLACEHOLDER", "", User.UserID,  "LEGAL_ENDJOB");								
						} else {
							Toast.makeText(getApplicationContext(),"Cannot connect internet", Toast.LENGTH_LONG).show();
						}
					} 
				}
		    } else if (selectTemplateTypeName.toLowerCase().equals("hrms")) {
	    	  	 Toast.makeText(getApplicationContext(), "Not available", Toast.LENGTH_LONG).show();   
	    	  	 editTextRef1.setText("");
	    	  	 editTextRef1.setEnabled(true);	
			     editTextRef2.setText("");
			     editTextRef2.setEnabled(true);
		    } else if (selectTemplateTypeName.toLowerCase().equals("meeting room")) {
		    	 editTextRef1.setText("");
		    	 editTextRef1.setEnabled(true);		
			     editTextRef2.setText("");
			     editTextRef2.setEnabled(false);	
		    }	else {
		    	editTextRef1.setText("");
		    	editTextRef1.setEnabled(true);	
			    editTextRef2.setText("");
			    editTextRef2.setEnabled(true);
		    }	
	    
    				
			} 
      	  }
    	// The name and description are copied only when both extras are non-empty and the dialog
    	// is still open.
    	if (resultCode == RESULT_OK && requestCode == 1547) {
    		Bundle bundle=data.getExtras();   		
    	    String strText=bundle.getString("TEMPLATE_DESC_NAME");
    	    String strText2=bundle.getString("TEMPLATE_DESC"); 
    	    if(!strText.equals("") && !strText2.equals("") && commentDialog.isShowing()){
    	    	TextView txt_template_name = (TextView) commentDialog.findViewById(R.id.txt_template_name);
    	    	EditText txt_template_desc = (EditText) commentDialog.findViewById(R.id.txt_template_desc);
    	    	txt_template_name.setText(strText);
    	    	txt_template_desc.setText(strText2);    			
    	    }
    	}
  	}  
    
    
	@Override
    public void onBackPressed() {    	   
		// Result code 0 is RESULT_CANCELED, the same code Reset returns, but unlike Reset no
		// "target" extra is set.
		Intent IntSharing = new Intent();		
		setResult(0,IntSharing);
		finish();	
    }

    
    	
    /**
     * Inflates the result layout and wires every control, opening on the given position. A
     * negative position opens page 0. A position past the end leaves the pager on its default page
     * with an empty path and type "jpeg", so neither the voice note check nor video playback runs.
     */
    void ShowImageResultPage(int position){  
    	setContentView(R.layout.camera_capture_view_new);

		Remote_Config remote_config  = new Remote_Config();
		// The banner loads only when the remote switch allows it and show_ad has passed. Otherwise
		// mAdView stays null.
		if(remote_config.showAd("show_ad_view") && show_ad <= System.currentTimeMillis()) {
			mAdView = (AdView) findViewById(R.id.adView);
			ad_hidden_time = remote_config.getAdHiddenTime();
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
        // Cleared here and filled at the end of this method from IS_SendData.upload_id.
        final TextView txt_upload_id=(TextView) findViewById(R.id.txt_upload_id);
        txt_upload_id.setText("");
        imageButtonComment = (ImageButton) findViewById(R.id.comment);
        buttonDone = (Button) findViewById(R.id.buttonDone);
        video_view = (VideoView) findViewById(R.id.video_view);
        if(noComment){   
        	imageButtonComment.setVisibility(View.VISIBLE);
        	buttonDone.setVisibility(View.VISIBLE);
        } else {
        	imageButtonComment.setVisibility(View.GONE);
        	buttonDone.setVisibility(View.GONE);      	      	
        }    
        
        // Each tap builds a new dialog, fills it according to the template type and attaches
        // listeners. When the dialog closes, those listeners turn its fields into TextInfo and the
        // reference flags.
        imageButtonComment.setOnClickListener(new OnClickListener() {
         	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
    		@Override
    		public void onClick(final View v) {
		    	final SharedPreferences AppData = getApplicationContext().getSharedPreferences(APP_DATA, Context.MODE_PRIVATE);   	
    	      	commentDialog = new Dialog(FullScreenViewActivity_New.this);
    	      	commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			commentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	         	Rect displayRectangle = new Rect();
	         	Window window = FullScreenViewActivity_New.this.getWindow();
	         	// The dialog's minimum size is 60% of the visible width and 70% of the visible
	         	// height. On a 1080 by 2000 frame that is 648 by 1400 pixels.
	         	window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);    	     	
	         	LayoutInflater inflater = (LayoutInflater) FullScreenViewActivity_New.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         	View layout = inflater.inflate(R.layout.custom_template_dialog, null);
	         	layout.setMinimumWidth((int)(displayRectangle.width() * 0.6f));
	         	layout.setMinimumHeight((int)(displayRectangle.height() * 0.7f));
    	      	commentDialog.setContentView(layout);
    	      	commentDialog.show(); 
    	        Button btn_select_template = (Button) commentDialog.findViewById(R.id.btn_select_template); 
    	        Button btn_use_previous = (Button)commentDialog.findViewById(R.id.btn_use_previous); 
    	        Button btn_submit = (Button)commentDialog.findViewById(R.id.btn_submit); 
    	        Button btn_cancel = (Button)commentDialog.findViewById(R.id.btn_cancel);
    	        final TextView txt_template_name = (TextView) commentDialog.findViewById(R.id.txt_template_name);
    	        final EditText comment_des = (EditText) commentDialog.findViewById(R.id.txt_template_desc);    	        
    	        // Cleared so a comment from an earlier dialog cannot be stamped if this one closes
    	        // without building a new one.
    	        TextInfo = "";    				 

    	        if (selectTemplateTypeName.toLowerCase().equals("multistamp")) {	
		    		SimpleDateFormat runningFormat = new SimpleDateFormat("SSS");
		    		runningGenID++;
		    		String runningStamp = User.UserID + "-" + runningGenID + runningFormat.format(new Date());
		    		EditText editTextRef1 = (EditText)commentDialog.findViewById(R.id.editTextRef1);
		    		editTextRef1.setText(runningStamp);
		    		editTextRef1.setEnabled(false);
	    		} else if (selectTemplateTypeName.toLowerCase().equals("advisor")) {	
		    		// The saved previous comment is put back into the description. A "#START"
		    		// marker also generates a locked Ref.1, in the same format used elsewhere.
		    		TextInfoPre = AppData.getString("TextInfoPre", null);
		    		Log.e("brinovia","==========>comment onClick TextInfoPre: " + TextInfoPre);    		
		    		comment_des.setText(TextInfoPre);  
		    		if (TextInfoPre!=null && TextInfoPre.indexOf("#START")>=0) {
			    		SimpleDateFormat runningFormat = new SimpleDateFormat("SSS");
			    		runningGenID++;
			    		String runningStamp = User.UserID + "-" + runningGenID + runningFormat.format(new Date());
			    		EditText editTextRef1 = (EditText)commentDialog.findViewById(R.id.editTextRef1);
			    		editTextRef1.setText(runningStamp);
			    		editTextRef1.setEnabled(false);
		    		}
    			} else if (selectTemplateTypeName.toLowerCase().equals("legal")) {
		    		TextInfoPre = AppData.getString("TextInfoPre", null);
		    		Log.e("brinovia","==========>comment onClick TextInfoPre: " + TextInfoPre);    		
		    		comment_des.setText(TextInfoPre);  
		    		// An end or continue marker without "#StartJob" asks the server for the open
		    		// job through GetDataLegalEnd, which puts the returned id into Ref.1 and locks
		    		// it.
		    		if (TextInfoPre!=null && TextInfoPre.indexOf("#StartJob")<0 && (TextInfoPre.indexOf("#EndJob")>=0 || TextInfoPre.indexOf("#Continue")>=0)) {
			    		if (General.CheckInternetStatus(getApplicationContext())) {
			    			AsyncTaskTools.execute(new GetDataLegalEnd() , "APP_KEY_PLACEHOLDER", "", User.UserID,  "LEGAL_ENDJOB");		
			    		} else {
			    			Toast.makeText(getApplicationContext(),"Cannot connect internet", Toast.LENGTH_LONG).show();	
			    		}
		    		} 			    		
	    		} else if (selectTemplateTypeName.toLowerCase().equals("meeting room")) {
	    		}
    	        
    	        // cancel also fires the dismiss listener, so cancelling goes through the same
    	        // comment building and validation as submit.
    	        btn_cancel.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				commentDialog.cancel();
	    			}
	    		});
    	        
    	       	// Runs however the dialog closes. It builds TextInfo, saves it as the previous
    	       	// comment, stores a non-empty Ref.2, and then checks the references for the
    	       	// current template type, starting a server lookup where that type needs one.
    	       	commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
             	    @SuppressLint("DefaultLocale")
					@Override
             	    public void onDismiss(final DialogInterface commentDialog) {   
             	    	TextView txt_template_name = (TextView) ((Dialog)commentDialog).findViewById(R.id.txt_template_name);
 	    				EditText txt_template_desc = (EditText) ((Dialog)commentDialog).findViewById(R.id.txt_template_desc);
 	    				// With both reference fields empty, TextInfo is just the description and
 	    				// carries no #{...} block.
 	    				TextInfo = txt_template_desc.getText().toString(); 	    				   
 	    				EditText editTextRef1 = (EditText) ((Dialog)commentDialog).findViewById(R.id.editTextRef1);   
 	    			    EditText editTextRef2 = (EditText)((Dialog)commentDialog).findViewById(R.id.editTextRef2);  
 	    			    if (!editTextRef1.getText().toString().equals("") || !editTextRef2.getText().toString().equals("")) {
 	    			    	// Commas are removed from each reference because DrawBitmap later
 	    			    	// treats the comma as the only separator between ref1 and ref2. A
 	    			    	// previous text brings its own reference block, which these replace.
 	    			    	TextInfo = txt_template_desc.getText().toString().replaceAll(" #\\{.*\\}$", "") + " #{"+ editTextRef1.getText().toString().replace(",", "") + "," + editTextRef2.getText().toString().replace(",", "") + "}";    
 	    			    }
 	    			    
 	    				// Preferences receive the full TextInfo with its reference block, while
 	    				// the in-memory TextInfoPre keeps only the description. When Use previous
 	    				// restores the saved text, the replaceAll above strips the old block once
 	    				// references are present again.
 	    				if(TextInfo.length() > 0) { 
         	    			TextInfoPre = txt_template_desc.getText().toString();
         	    			SharedPreferences.Editor editor2 = AppData.edit();	
         	    			editor2.putString("TextInfoPre", TextInfo);	
         	    			editor2.putString("TextNamePre", txt_template_name.getText().toString());	
        	        		editor2.commit();
 	    				}
 	        	    	
	    				RefID1=editTextRef1.getText().toString();
	    				RefID2=editTextRef2.getText().toString();    		
        	    		// Only a non-empty Ref.2 is saved, so closing with an empty field keeps
        	    		// the last stored value for Use previous.
        	    		if ( RefID2.length()>0) {
     	    				SharedPreferences.Editor editor2 = AppData.edit();	
     	    				editor2.putString("RefID2", RefID2);	
        	        		editor2.commit();     		
 	         	    	}
  	    				    	  		 
        	    		Log.i("Brinovia","commentDialog 1 selectTemplateType:" + selectTemplateType);
        	    		Log.i("Brinovia","commentDialog 1 selectTemplateTypeName:" + selectTemplateTypeName);    
        	    		
        	    		// Ref.1 only needs to be non-empty. Ref.2 is checked on the server by
        	    		// GetData, which sets isValidRef2 when the reply arrives, so Done can only
        	    		// pass once that lookup has succeeded.
        	    		if (selectTemplateTypeName.toLowerCase().equals("multistamp")) {
        	        		if (RefID1.isEmpty()) { 
        	        			Toast.makeText(getApplicationContext(),"Ref.1 required", Toast.LENGTH_SHORT).show();
        	        			isValidRef1 = false; 
        	        		} else { 
        	        			isValidRef1 = true; 
        	        		}
        	        		
        	        		if (RefID2.isEmpty()) { 
        	        			Toast.makeText(getApplicationContext(),"Ref.2 required", Toast.LENGTH_SHORT).show();
        	        			isValidRef2 = false; 
        	        		} else  { 
        	        			if (General.CheckInternetStatus(getApplicationContext())) {
        					    	   AsyncTaskTools.execute(new GetData(), "APP_KEY_PLACEHOLDER", RefID2, User.UserID,  "MULTISTAMP_APPROVERDATA" );
        						} else {
        							Toast.makeText(getApplicationContext(),"Cannot connect internet", Toast.LENGTH_LONG).show();
        						}
        	        		}
        	    	   } else if (selectTemplateTypeName.toLowerCase().equals("advisor")) {    	    	
            	    		   if (RefID1.isEmpty()) { 
            	    			   Toast.makeText(getApplicationContext(),"Ref.1 required", Toast.LENGTH_SHORT).show();
            	    			   isValidRef1 = false; 
            	    		   } else { 
            	    			   if (TextInfoPre!=null) {
	                	    		   if ( TextInfoPre.indexOf("#END") >= 0) {
	                	    				if (General.CheckInternetStatus(getApplicationContext())) {
	                	    					AsyncTaskTools.execute(new GetDataAdvisor(), "APP_KEY_PLACEHOLDER", RefID1, User.UserID,  "ADVISOR_END" );	    
	                	    				} else {
	                							Toast.makeText(getApplicationContext(),"Cannot connect internet", Toast.LENGTH_LONG).show();
	                						}
	                	    		   } else {              	    				
	               	    				isValidRef1 = true; 
	                	    		   }
	                	    		} else {
	               	    				Toast.makeText(getApplicationContext(),"Empty advisor type.", Toast.LENGTH_LONG).show();
            	    					isValidRef1 = false; 
	                	    		}
            	    		   }   	    	    		   
            	    		   
            	    		   if (TextInfoPre!=null) {
	                	    		   if ( TextInfoPre.indexOf("#START_Other") >= 0) {
	                	    				if (RefID2.isEmpty()) {  		
	                	    					Toast.makeText(getApplicationContext(),"Ref.2 required", Toast.LENGTH_SHORT).show();
	                	    					isValidRef2 = false; 
	                	    				} else { 
	                	    					isValidRef2 = true; 
	                	    				} 
	                	    		   }
	                	    	   } else {
           	    					Toast.makeText(getApplicationContext(),"Empty advisor type.", Toast.LENGTH_LONG).show();
        	    					isValidRef1 = false; 
	                	    	   }  	    	    		   
        	    	   } else if (selectTemplateTypeName.toLowerCase().equals("legal")) {    	    	
        	    		   if (RefID1.isEmpty()) { 
        	    			   Toast.makeText(getApplicationContext(),"Ref.1 required", Toast.LENGTH_SHORT).show();
        	    			   isValidRef1 = false; 
        	    		   } else { 
    	    					if (TextInfoPre!=null) {
    	    						if (TextInfoPre.indexOf("#StartJob")>=0) {
    	    							if (General.CheckInternetStatus(getApplicationContext())) {
    	    	    					AsyncTaskTools.execute(new GetDataLegal(), "APP_KEY_PLACEHOLDER", RefID1, User.UserID,  "LEGAL_STARTJOB" );	
    	    	    				} else {
    	    						   Toast.makeText(getApplicationContext(),"Cannot connect internet", Toast.LENGTH_LONG).show();
    	    					   }
    	    						} else if (TextInfoPre.indexOf("#EndJob")>=0 || TextInfoPre.indexOf("#Continue")>=0) {	    							
        	    					} else {
               	    					Toast.makeText(getApplicationContext(),"Invalid type.", Toast.LENGTH_LONG).show();
           	    						isValidRef1 = false; 
    	    						}
        	    				} else {
           	    					Toast.makeText(getApplicationContext(),"Empty type.", Toast.LENGTH_LONG).show();
        	    					isValidRef1 = false; 
	                	    	}  	    	    		   
        	    		   }
        	    	} else if (selectTemplateTypeName.toLowerCase().equals("hrms")) {
    	    			Toast.makeText(getApplicationContext(),"Not available.", Toast.LENGTH_LONG).show();
	    				isValidRef1=false;
        	    	} else if (selectTemplateTypeName.toLowerCase().equals("meeting room")) {
        	    		if (RefID1.isEmpty()) { 
        	    			Toast.makeText(getApplicationContext(),"Ref.1 required", Toast.LENGTH_SHORT).show();
	    					isValidRef1 = false; 
        	    		} else { 
    	    				if (TextInfo.length() > 0) {
							    if (General.CheckInternetStatus(getApplicationContext())) {
	            	    			   AsyncTaskTools.execute(new GetDataMeetingRoom(), "APP_KEY_PLACEHOLDER", User.UserID,"MEETINGROOM", TextInfoPre,RefID1); 	
	    						} else {
	    							Toast.makeText(getApplicationContext(),"Cannot connect internet", Toast.LENGTH_LONG).show();
	    						}	
        	    			} else {
        	    				Toast.makeText(getApplicationContext(),"Empty type.", Toast.LENGTH_LONG).show();
    	    					isValidRef1 = false; 
    	    				}
        	    		}
        	    	} else if (selectTemplateTypeName.toLowerCase().equals("wood")) {
        	    		if (RefID1.isEmpty()) { 
        	    			Toast.makeText(getApplicationContext(),"Ref.1 required", Toast.LENGTH_SHORT).show();
        	    			isValidRef1=false;
        	    		} else {
        	    			isValidRef1=true;  
        	    		}
        	    	} else if (selectTemplateTypeName.toLowerCase().equals("volume")) {
        	    		if (RefID1.isEmpty()) { 
        	    			Toast.makeText(getApplicationContext(),"Ref.1 required", Toast.LENGTH_SHORT).show();
        	    			isValidRef1=false;
        	    		} else {
        	    			isValidRef1=true;  
        	    		}
        	    	} else if (selectTemplateTypeName.toLowerCase().equals("plant daily report")) {
        	    		if (RefID1.isEmpty()) { 
        	    			Toast.makeText(getApplicationContext(),"Ref.1 required", Toast.LENGTH_SHORT).show();
        	    			isValidRef1=false;
        	    		} else {
        	    			isValidRef1=true;  
        	    		}
        	    	} else {
    					isValidRef1=true;  isValidRef2=true;  
    		     	} 				
			     	    
             	    }
                });
    			
    			// Restores the last comment, template name and Ref.2 from preferences. For
    			// multistamp and "puh" it also generates a fresh locked Ref.1 and shows Ref.3 with
    			// its saved value.
    			btn_use_previous.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
	    				if (AppData.contains("TextInfoPre"))	
	    					TextInfoPre = AppData.getString("TextInfoPre", null); 
	    				if (AppData.contains("TextNamePre"))	
	    					txt_template_name.setText(AppData.getString("TextNamePre", null)); 	    					
    					if (AppData.contains("RefID2"))	
    						RefID2 = AppData.getString("RefID2", null);     			    		    						
		    			comment_des.setText(TextInfoPre);  			    			
    		    		if ( selectTemplateTypeName.toLowerCase().equals("multistamp")  || selectTemplateTypeName.toLowerCase().equals("puh") ) {	
				    		SimpleDateFormat runningFormat = new SimpleDateFormat("SSS");
				    		runningGenID++;
				    		String runningStamp = User.UserID + "-" + runningGenID + runningFormat.format(new Date());
				    	    EditText editTextRef1 = (EditText)commentDialog.findViewById(R.id.editTextRef1); 
				    	    EditText editTextRef2 = (EditText)commentDialog.findViewById(R.id.editTextRef2);  
				    	    EditText editTextRef3 = (EditText)commentDialog.findViewById(R.id.editTextRef3);  
				    		editTextRef1.setText(runningStamp);
				    		editTextRef1.setEnabled(false);	
		    			    editTextRef2.setText(AppData.getString("RefID2", ""));
		    			    editTextRef2.setEnabled(true);
		    			    editTextRef3.setText(AppData.getString("RefID3", ""));
		    			    editTextRef3.setEnabled(true);
		    			    editTextRef3.setVisibility(View.VISIBLE);
			    		} 
    				}
    			});

    			// The flags are set from whether the fields are empty. The dismiss listener runs
    			// afterwards, and wherever its type checks assign a flag, that value replaces this
    			// one.
    			btn_submit.setOnClickListener(new  View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
	    				EditText editTextRef1 = (EditText)commentDialog.findViewById(R.id.editTextRef1);        	        
	    			    EditText editTextRef2 = (EditText)commentDialog.findViewById(R.id.editTextRef2);  
	    			    isValidRef1 = !editTextRef1.getText().toString().equals("");
	    			    isValidRef2 = !editTextRef2.getText().toString().equals("");
	    			    RefID1 = editTextRef1.getText().toString();
	    			    RefID2 = editTextRef2.getText().toString();
	        	        commentDialog.dismiss();
    				}
    			});
    			// The answer comes back through onActivityResult with request code 1547.
    			btn_select_template.setOnClickListener(new android.view.View.OnClickListener() {    				
   			   	@Override
   		      	public void onClick(View v) {
		     		Intent intent = new Intent(FullScreenViewActivity_New.this, TemplateCommentActivity.class);
		     		startActivityForResult(intent,1547);    			            		
		      	}	
      			});          
    	        commentDialog.show();
    	      } 
        	});
        
        // TextInfoPre starts empty on each launch, so Done does nothing until the comment dialog
        // or Use previous has set it. For "hrms" it only shows a message.
        buttonDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectTemplateTypeName.toLowerCase().equals("hrms")){
			      	Toast.makeText(getApplicationContext(),"HRMS can not use here", Toast.LENGTH_LONG).show();     
			    } else {
			    	  if (TextInfoPre != null && TextInfoPre.length() > 0) {
						processPhoto();			    		  
			    	  } 
			      }
			}
		});
        
        ImageButton imageButtonShare = (ImageButton)findViewById(R.id.share);
        ImageButton imageButtonMessage = (ImageButton)findViewById(R.id.UseImage);
        ImageButton imageButtonReset = (ImageButton)findViewById(R.id.ResetCap);
        ImageButton imageButtonDelete = (ImageButton) findViewById(R.id.Delete);
		ImageButton imageButtonMap = (ImageButton) findViewById(R.id.map);
		// The pager and the button handlers share f_files, so after a deletion the list is
		// reloaded and the adapter rebuilt before the page index is used again.
		f_viewPager = (ViewPager) findViewById(R.id.pager);
		f_utils = new Utils(getApplicationContext());
		f_files = f_utils.getFilePaths();
	    f_adapter = new FullScreenImageAdapter(FullScreenViewActivity_New.this,f_files);
		f_adapter.setRotage(DeviceRotage);
		f_viewPager.setAdapter(f_adapter);
		String currType = "jpeg";
		String currPath = "";
		if(position < 0){
			f_viewPager.setCurrentItem(0);
			currPath = f_utils.getFilePaths().get(0);
			// The type is the text after the last dot: "a/img_1.jpg" gives "jpg". A path with no
			// dot yields the whole path, because lastIndexOf returns -1 and the substring starts
			// at 0.
			currType = f_files.get(0).substring(f_files.get(0).toString().lastIndexOf(".")+1);
		} else if (position < f_files.size()){
			f_viewPager.setCurrentItem(position);
			currPath = f_utils.getFilePaths().get(position);
			currType = f_files.get(position).substring(f_files.get(position).toString().lastIndexOf(".")+1);
		}

		// a recorded voice note sits next to the photo as an .mp4 in the AudioRecorder folder
		if(currType.equals("jpg")){
			// Example: ".../I am here/img.jpg" maps to ".../I am here/AudioRecorder/img.mp4". If
			// no such file exists, audio_file is cleared, and the message button then returns the
			// image instead of playing a note.
			audio_file = currPath.replace(".jpg",".mp4").replace("I am here","I am here/AudioRecorder");
			File file = new File(audio_file);

			if(file.exists() && !file.isDirectory()) {
				imageButtonMessage.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
			} else {
				imageButtonMessage.setImageResource(R.drawable.yes);
				audio_file = "";
			}
		}

		// A video on the starting page plays straight away with standard controls; any other type
		// hides the video view.
		if("mp4".equals(currType)){
			video_view.setVisibility(View.VISIBLE);
			video_view.setVideoURI(Uri.parse(currPath));
			MediaController mc = new MediaController(this);
			video_view.setMediaController(mc);
			video_view.requestFocus();
			video_view.start();
		} else {
			video_view.setVisibility(View.GONE);
		}



	    // On each page change the comment and Done buttons are shown only on page 0 in comment
	    // mode, and the voice note lookup is repeated for the new page.
	    f_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					if(noComment){
						imageButtonComment.setVisibility(View.VISIBLE);
						buttonDone.setVisibility(View.VISIBLE);
					} else {
						imageButtonComment.setVisibility(View.GONE);
						buttonDone.setVisibility(View.GONE);
					}
				} else {
					imageButtonComment.setVisibility(View.GONE);
					buttonDone.setVisibility(View.GONE);
				}
				String currPath = f_utils.getFilePaths().get(position);
				audio_file = currPath.replace(".jpg",".mp4").replace("I am here","I am here/AudioRecorder");
				File file = new File(audio_file);

				if(file.exists() && !file.isDirectory()) {
					imageButtonMessage.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
				} else {
					imageButtonMessage.setImageResource(R.drawable.yes);
					audio_file = "";
				}
			}
		});

			// The current index is clamped into the list before use. The file is shared through
			// the app's FileProvider authority, and the app's own package is left out of the
			// choices.
			imageButtonShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					int currentPosition = f_viewPager.getCurrentItem();

					if (currentPosition < 0) {
						currentPosition = 0;
					} else if (currentPosition >= f_files.size()) {
						currentPosition = f_files.size() - 1;
					}
					File file = new File(f_files.get(currentPosition));

					if (file.exists()) {
						Uri outputFileUri = FileProvider.getUriForFile(FullScreenViewActivity_New.this, "doublea.mobile.kunna.camlocator.provider", file);
						startActivity(shareExludingApp(getApplicationContext(), getApplicationContext().getPackageName(), outputFileUri, "Share from PhotoStamp"));
					} else {
						Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
					}
				}
			});

			// A long press always tries to play the current audio_file, even when the short tap
			// would return the image instead.
			imageButtonMessage.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					audioPlayer(audio_file,imageButtonMessage);

					return true;
				}
			});

			// With no voice note, a tap returns the current file to the caller as "result_image"
			// with RESULT_OK. With a voice note, the tap plays it instead.
			imageButtonMessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if(audio_file.equals("")){

					int currentPosition = f_viewPager.getCurrentItem();
					Intent IntSharing = new Intent();
					IntSharing.putExtra("result_image", f_files.get(currentPosition));
						setResult(RESULT_OK, IntSharing);

					finish();
				}else{
						audioPlayer(audio_file,imageButtonMessage);
					}
				}
			});

	    // After confirmation this deletes the page's voice note, the image and the image's
	    // MediaStore row, reloads the list and steps one page back. When the list becomes empty,
	    // the activity closes with result 0 and target 0.
	    imageButtonDelete.setOnClickListener(new OnClickListener() {
	      @Override
	      public void onClick(View arg0) {
			  Dialog AskYesNoDialog = new Dialog(FullScreenViewActivity_New.this);
				OnClickListener Confirm = new OnClickListener() {
					@Override
					public void onClick(View v) {
						int currentPosition = f_viewPager.getCurrentItem();
							// Derived the same way as the playback path, so the matching voice
							// note goes with the photo. delete simply returns false when there is
							// no such file.
							File file4 = new File(f_files.get(currentPosition).replace(".jpg",".mp4").replace("I am here","I am here/AudioRecorder"));
							file4.delete();
							File file = new File(f_files.get(currentPosition));
							boolean del = file.delete();
						// The MediaStore row is matched on its DATA column, which must equal the
						// deleted file's path.
						ContentResolver resolver = getContentResolver();
						Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						String where = MediaStore.Images.Media.DATA + "=?";
						String[] selectionArgs = {file.getPath()};
						resolver.delete(uri, where, selectionArgs);

						if (del) {
							Toast.makeText(getApplicationContext(),R.string.camera_capture_view_delete_photo_success, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), R.string.camera_capture_view_delete_photo_cannot, Toast.LENGTH_LONG).show();
						}
						// Deleting page 3 shows page 2; deleting page 0 stays on page 0.
						currentPosition = currentPosition - 1;
						if (currentPosition < 0) {
							currentPosition = 0;
						}
						f_files = f_utils.getFilePaths();
						if (f_files.size() > 0) {
							f_adapter = new FullScreenImageAdapter(FullScreenViewActivity_New.this, f_files);
							f_adapter.setRotage(DeviceRotage);
							f_viewPager.setAdapter(f_adapter);
							f_viewPager.setCurrentItem(currentPosition);
						} else {
							Intent IntSharing = new Intent();
							IntSharing.putExtra("target", 0);
							setResult(0, IntSharing);
							finish();
						}
						AskYesNoDialog.dismiss();
					}
				};


				General.ShowAskYesNoDialog(FullScreenViewActivity_New.this,
							AskYesNoDialog,
							getApplicationContext().getString(R.string.camera_capture_view_delete_photo),
							Confirm);          
	      	}
	    });
	    
	    imageButtonReset.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent IntSharing = new Intent();
			IntSharing.putExtra("target", 0);
			setResult(0, IntSharing);
			finish(); 
		}
	    });
		    
		// Reads the original capture time and the GPS position from the image's EXIF and opens a
		// geo: query labelled with that time. A missing date or EXIF block shows a message
		// instead. Without GPS the query uses 0.0,0.0. Files that are not JPEG do nothing.
		imageButtonMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentPosition = f_viewPager.getCurrentItem();
				try {
					IImageMetadata metadata = Sanselan.getMetadata(new File(f_files.get(currentPosition)));
					
					if (metadata instanceof JpegImageMetadata) {
						JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
						if ( jpegMetadata == null ){
							 Toast.makeText(getApplicationContext(),"Older image version are not support", Toast.LENGTH_LONG).show();
							 return;								
						}
						TiffField photoTakenTime = jpegMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
						
						if (photoTakenTime == null){
							 Toast.makeText(getApplicationContext(),"Older image version are not support", Toast.LENGTH_LONG).show();
							 return;
						}
						// The label is a fixed prefix followed by the EXIF date text; the map
						// query below URI-encodes it.
						String LatLonStr = "เวลา: " +  photoTakenTime.getValueDescription();
						TiffImageMetadata exif = jpegMetadata.getExif();
						
						if ( exif == null ){
							 Toast.makeText(getApplicationContext(),"Older image version are not support", Toast.LENGTH_LONG).show();
							 return;						
						} 
	
						double longitude = 0.0, latitude = 0.0;
						if (null != exif) {
							TiffImageMetadata.GPSInfo gpsInfo = exif.getGPS();
								if (null != gpsInfo) {
									longitude = gpsInfo.getLongitudeAsDegreesEast();
									latitude = gpsInfo.getLatitudeAsDegreesNorth();
								}
						}
						// The place goes to a map app, labelled with the time the photo was taken.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + Uri.encode(LatLonStr) + ")")));
							
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ImageReadException e) {
					e.printStackTrace();
				}
	          }   
		});
		
		// Opened with caller 2, this simply closes back with result 0. Otherwise it opens the grid
		// for request 1544, and onActivityResult scrolls to the item picked there.
		ImageButton ShowList = (ImageButton) findViewById(R.id.ShowList);
		ShowList.setOnClickListener(new OnClickListener() {
		  @Override
	      public void onClick(View v) {
	      	if( caller == 2) {
		      	Intent IntSharing = new Intent();
				setResult(0,IntSharing);
				finish();
	      	} else{
			    Intent intent = new Intent(FullScreenViewActivity_New.this, GridViewActivity.class);
			    intent.putExtra("caller",1);
			    startActivityForResult(intent,1544);  		
	      	}
	     }
	   });
	
	    // Opened with caller 0, this returns the current image with a "go_resend_data" marker for
	    // the caller to act on. Otherwise it opens ResendDataActivity for request 1545.
	    final ImageView resend_data = (ImageView) findViewById(R.id.resend_data);
        resend_data.setOnClickListener(new OnClickListener() {
		   @Override
	       public void onClick(View v) {
	        	if( caller == 0) {
	        		int currentPosition = f_viewPager.getCurrentItem();
	    		    Intent IntSharing = new Intent();
	    			IntSharing.putExtra("result_image", f_files.get(currentPosition));
	    			IntSharing.putExtra("go_resend_data", "go_resend_data");
	    			setResult(RESULT_OK, IntSharing);
	    			finish();
	        	} else { 
	        		Intent intent = new Intent(FullScreenViewActivity_New.this, ResendDataActivity.class);
	        		intent.putExtra("caller",1);
	      		    startActivityForResult(intent,1545);  
	        	} 
		   }
		});	

	  // The upload id is shown once and then cleared, so the next page build shows nothing unless
	  // a new id has been set.
	  txt_upload_id.setText(IS_SendData.upload_id);
	  IS_SendData.upload_id=null;		    
 }
    
    /**
     * Sets a one-shot RTC_WAKEUP alarm one minute from now that broadcasts to
     * camlocator_BackgroundReceiver. FLAG_UPDATE_CURRENT updates a matching pending intent instead
     * of creating a second one.
     */
    void StartCDS_BackGroundTask(){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 1);
	    
	    int requestCode = 140331;
		Intent bkgIntent = new Intent(FullScreenViewActivity_New.this,camlocator_BackgroundReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FullScreenViewActivity_New.this, requestCode, bkgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), pendingIntent);
    } 
    
    void StopCDS_BackGroundTask(){
  		// The request code and target class must match StartCDS_BackGroundTask exactly, or the
  		// PendingIntent would not be equal to the scheduled one and cancel would miss it.
  		int requestCode = 140331;
		Intent bkgIntent = new Intent(FullScreenViewActivity_New.this,camlocator_BackgroundReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FullScreenViewActivity_New.this, requestCode, bkgIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);     	
    }
    
    /**
     * Must run only after SaveResultimage, which copies EXIF from this file.
     */
    void DeleteTempimage(){
       	File file = new File(General.GetTempImageDirectory());
		if ( file.exists()) file.delete();
    }
    
    /**
     * Removes the file at this fixed app-private path if it exists.
     */
    void DeleteLicense(){
       	File file = new File("/data/data/doublea.mobile.kunna.camlocator/files/ffmpeglicense.lic");
		if ( file.exists()) file.delete();
    }
    
    @Override
	public void onSensorChanged(SensorEvent event) {
	   // Only the first two axes are used, each passed through its own filter before the angle is
	   // taken.
	   float value_temp = (float) valueAzimuthKalman.do_filter(event.values[0]);
	   float value_temp2 = (float) valuePitchKalman.do_filter(event.values[1]);
	   
	   // atan2 gives -π..π. Adding π and scaling maps that onto 0..360, and subtracting from 360
	   // reverses the direction. Example: held upright with the screen facing the user, x≈0 and
	   // y≈9.8, so atan2 is π/2, the scale gives 270 and degreeAcc is 90.
	   double radAcc= Math.atan2(value_temp2, value_temp);
	   double degreeAcc = 360.0 - ((radAcc + Math.PI) * 360.0 / (2.0 * Math.PI));
	   if ( DefaultRotation == 2 ){
		   // The offset is added, the sum is cast to int and taken modulo 360, and integer
		   // division by 90 then times 90 snaps it to a quarter. With degreeAcc 90 and the 225
		   // offset: 315 % 360 = 315, 315/90 = 3, giving 270.
		   DeviceRotage = ((int)( degreeAcc + 315) % 360)/90*90;
	   } else {
		   DeviceRotage = ((int)( degreeAcc + 225) % 360)/90*90;
	   }	  
	  
	   float ViewDeviceRotage = 0;

	   switch(DeviceRotage){
	   case 0: ViewDeviceRotage = DeviceRotage;
	   	break;
	   case 90: ViewDeviceRotage = DeviceRotage + 270;
		break;
	   case 180: ViewDeviceRotage = DeviceRotage + 180;
		break;
	   case 270: ViewDeviceRotage = DeviceRotage + 90;
		break;
	   default: ViewDeviceRotage = DeviceRotage; break;		
	   }
	   
	   
	       // The views are updated only when the quarter changes, because resetting the pager
	       // adapter rebuilds its pages. The current page is saved first and restored after
	       // setAdapter.
	       if ( DeviceRotagePre != DeviceRotage ){
	    	   	ImageButton ShowList = (ImageButton) findViewById(R.id.ShowList);
	    	   	if( ShowList != null )ShowList.setRotation(ViewDeviceRotage);
				ImageButton Delete = (ImageButton) findViewById(R.id.Delete);
				if( Delete != null )Delete.setRotation(ViewDeviceRotage);	
				ImageButton share = (ImageButton)findViewById(R.id.share);
				if( share != null )share.setRotation(ViewDeviceRotage);	
				ImageButton UseImage = (ImageButton)findViewById(R.id.UseImage);
				if( UseImage != null )UseImage.setRotation(ViewDeviceRotage);	
				ImageButton ResetCap = (ImageButton) findViewById(R.id.ResetCap);
				if( ResetCap != null )ResetCap.setRotation(ViewDeviceRotage);						
				ImageButton map = (ImageButton) findViewById(R.id.map);
				if( map != null )map.setRotation(ViewDeviceRotage);					
				ImageView resend_data = (ImageView) findViewById(R.id.resend_data);
				if( resend_data != null )resend_data.setRotation(ViewDeviceRotage);
				ImageButton imageButtonComment = (ImageButton) findViewById(R.id.comment);
				if( imageButtonComment != null )imageButtonComment.setRotation(ViewDeviceRotage);   
		        Button buttonDone = (Button) findViewById(R.id.buttonDone);
		        if( buttonDone != null )buttonDone.setRotation(ViewDeviceRotage);   
	    	    f_viewPager = (ViewPager) findViewById(R.id.pager);  
	    	    if( f_viewPager != null ){
	    			 // The index is clamped into the file list before it is restored after the
	    			 // adapter reset.
	    			 int currentPosition = f_viewPager.getCurrentItem();
	    			 if (currentPosition < 0 ) {
	    				 currentPosition = 0;
	    			 } else if (currentPosition >= f_files.size()) {
	    				 currentPosition = f_files.size()-1;
	    			 }
	    			 if (f_adapter != null ){     			     
	    				 switch(DeviceRotage) {
	    				 case 0: f_adapter.setRotage(DeviceRotage);   			     
	    					break;
	    				 case 90: f_adapter.setRotage(DeviceRotage+270); 		      			      
	    					break;
	    				 case 180: f_adapter.setRotage(DeviceRotage+180);		     
	    					break;
	    				 case 270: f_adapter.setRotage(DeviceRotage+90);     			      
	    					break;
	    				 case 360: f_adapter.setRotage(DeviceRotage); 
	    					break;
	    				 default: f_adapter.setRotage(DeviceRotage); break;						
	    				 }
	    				 f_viewPager.setAdapter(f_adapter);
	    				 f_viewPager.setCurrentItem(currentPosition);
	    			 }			 
	    		  }		 
	    	  }	
		
	      // Recorded after the update, so the next reading in the same quarter does nothing.
	      DeviceRotagePre = DeviceRotage;    
	}

    @Override
	public void onAccuracyChanged(Sensor accelerometer, int accuracy) {		
	}

    /**
     * Background stamping task for one photo. It holds the decoded bitmap and shows a
     * non-cancellable progress dialog. On the worker thread it writes the database record, draws
     * the text and saves the file; back on the UI thread it resets the state for the next photo
     * and, on success, returns the result and closes the activity.
     */
    private class PrepareImage extends AsyncTask<String, Void, Boolean> {
        Bitmap data;
        private ProgressDialog dialog;
        private Context context;
    
        public PrepareImage(Bitmap data, Context context) {
          this.data = data;
          this.context = context;
          dialog = new ProgressDialog(context);
        }
        
        protected void onPreExecute() {
          dialog.setMessage("Processing image...");
          dialog.setCancelable(false);
          dialog.show();
        }
        
        @SuppressLint("InlinedApi")
		@Override
        protected void onPostExecute(Boolean result) {
        	// The state for the next photo is reset whether or not stamping worked, so another
        	// attempt needs the dialog again to set the flags and comment. The counter is saved
        	// here so it carries over to the next launch.
        	isValidRef1=false; 
        	isValidRef2=false;
        	jsonData=null;
        	IMAGE_W=1200;
        	IMAGE_H=900;
        	Log.d("Brinovia","========>runningGenID postExecute" + runningGenID);
    		SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences(APP_DATA, Context.MODE_PRIVATE).edit();
    		editor2.putInt("runningGenID", runningGenID);	
    		editor2.commit();
          
			// The result is returned only when the photo was stamped and the file exists on disk.
			if (result && new File(IntOutputFile.getPath()).exists()){
				// The caller receives the template name, the previous comment and both references
				// from this run.
				Intent IntSharing = new Intent();
				IntSharing.putExtra("after_comment",true);
				IntSharing.putExtra("after_comment_selectTemplateTypeName",selectTemplateTypeName);
				IntSharing.putExtra("after_comment_TextInfoPre",TextInfoPre);
				IntSharing.putExtra("after_comment_RefID1",RefID1 );
				IntSharing.putExtra("after_comment_RefID2",RefID2 );
				setResult(RESULT_OK, IntSharing);
				// noComment is cleared by now, so onStop would not schedule the alarm again.
				StartCDS_BackGroundTask();
				finish();
			}


          // On success the dialog is dismissed after finish has been requested. On failure the
          // activity stays open with its state already reset.
          if (dialog.isShowing()) {
            dialog.dismiss();
          }
        }
    
        @SuppressLint("DefaultLocale")
		@Override
        protected Boolean doInBackground(String... params) {
        	try {
        		// Memory is collected before a full-size bitmap copy is made in DrawBitmap.
        		System.gc();
      	      	ArrayList<ImageData> ImageDataArray = ImageDatabase.GetImageData();
      	      	Log.d("Brinovia","Total log data J = " + ImageDataArray.size());
      	      	Log.d("Brinovia","selectTemplateTypeName J = " + selectTemplateTypeName);
      	     	Log.d("Brinovia","TextInfo J = " + TextInfo);
	       	    // Starts at the last index, so the body runs once, for the newest stored record.
	       	    // With an empty table, get(-1) throws and the task returns false.
	       	    for (int i = ImageDataArray.size()-1 ; i < ImageDataArray.size(); i++) {
		    		Log.d("Brinovia","fileName J = " + fileName);	
		    		Log.d("Brinovia","fileName D = " + ImageDataArray.get(i).ImageName);	
	      	    	// Copies the newest record's fields but swaps in this file's name, the
	      	    	// template name and TextInfo. TextInfo must be read here, before DrawBitmap
	      	    	// empties it.
	      	    	ImageData SendImageData = new ImageData();
	      	    	SendImageData.userID = ImageDataArray.get(i).userID;
	      	    	SendImageData.ImageName = fileName;
	      	    	SendImageData.regisUser = ImageDataArray.get(i).regisUser;
	      	    	SendImageData.regisPass = ImageDataArray.get(i).regisPass;
	      	    	SendImageData.DateTime = ImageDataArray.get(i).DateTime;
	      	    	SendImageData.Address = ImageDataArray.get(i).Address;
	      	    	SendImageData.GPS_lat_lon = ImageDataArray.get(i).GPS_lat_lon;
	      	    	SendImageData.IMEI = ImageDataArray.get(i).IMEI;
	      	    	SendImageData.Application_name = selectTemplateTypeName;
	      	    	SendImageData.Version_code = ImageDataArray.get(i).Version_code;
	      	    	SendImageData.Version_name = ImageDataArray.get(i).Version_name;
	      	    	SendImageData.Note =TextInfo;
	      	    	// The row stored under fileName is removed before the new record is inserted.
	      	    	ImageDatabase.RemoveImageData(fileName);
      	    		photo_comment=User.UserID + "," + selectTemplateTypeName;
	  	      	    Database ImageDatabase = new Database(context);
	  	      	    ImageDatabase.InsertImageData(SendImageData);
	      	    }
      	      	
				// DrawBitmap returns a stamped copy; both it and the source bitmap are recycled
				// below once the file has been written.
				Bitmap TempBitmap = DrawBitmap(this.data );
				if (IntOutputFile!=null) {
					// The MediaStore row is inserted with the file path, the capture place and
					// time and the file name before the stamped image is written.
					saveMediaEntry(IntOutputFile.getPath(),"เทพบันทึก(Photo Stamp)","ถ่ายโดย เทพบันทึก",fileName);
					SaveResultimage(IntOutputFile,TempBitmap);
				}
        		// Any exception before this point skips these steps and the cleanup, and makes the
        		// task return false.
        		noComment=false; 
        		if(data!=null) data.recycle();
        		if(TempBitmap!=null) TempBitmap.recycle();
        		DeleteLicense();
        		DeleteTempimage();
        		System.gc();
        	} catch (Exception e) {
        		e.printStackTrace();
        		return false;
        	}        		        	
        	return true;
        }
    }
    
  @SuppressLint("DefaultLocale")
  Bitmap DrawBitmap(Bitmap bitmap) {	  
	  System.gc(); 
      Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      Paint paint = null;  
          if(newBitmap != null) {
        	  Canvas canvas = new Canvas(newBitmap);
        	  paint = new Paint(Paint.ANTI_ALIAS_FLAG);            
        	  int x = newBitmap.getWidth();
        	  int y = newBitmap.getHeight();
        	  int nw = newBitmap.getWidth();
        	  int nh = newBitmap.getHeight();
        	  double yD = y;
        	 	  
        	  paint.setTextAlign(Paint.Align.LEFT);
              if( nw>nh){
            	   paint.setTextSize((int) (yD *0.06));
              } else {
            	   paint.setTextSize((int) (yD *0.04));
              }
			  paint.setColor(Color.WHITE);

			  String textString = "";
			  String textSmall2 = "";
			  String textSmall3 = "";
			  String textSmall4 = "";

				Log.d("brinovia","============> drawbitmap selectTemplateTypeName: "+ selectTemplateTypeName);

				// TextInfo is "<comment> #{<ref1>,<ref2>}"; the references go on their own lines
				int start = TextInfo.indexOf(" #{");
				int lenwithComma = 0;
				// Example: "Site check #{A1,B2}" has " #{" at 10, so the first line is "Site
				// check", the inner text is "A1,B2" and the comma sits at 2. An empty description
				// puts " #{" at 0, so the whole TextInfo is drawn as one line.
				if (start > 0) {
					textString = TextInfo.substring(0, start);
					textSmall2 = TextInfo.substring(start + 3, TextInfo.length() - 1);
					lenwithComma = textSmall2.indexOf(",");
					textSmall2 = textSmall2.replace(",", " ");
				} else {
					textString = TextInfo;
				}
				// References are split at the comma, which submit keeps out of each reference.
				if (lenwithComma > 0) {
					// With the comma at 2, "A1 B2" splits into "A1" and "B2". An empty Ref.1 puts
					// the comma at 0, so no split happens and " B2" stays on one line.
					textSmall3 = textSmall2.substring(lenwithComma + 1);
					textSmall2 = textSmall2.substring(0, lenwithComma);
				}

			    // The comment is cut at fixed points 29, 59 and 89. Up to 30 characters it is one
			    // line. Between 31 and 60 it takes two lines and pushes the references down to
			    // lines three and four. Between 61 and 90 both references share line four. Beyond
			    // 90, line four holds the rest of the text and the references are not drawn.
			    if ( !textString.equals(""))   {                 
				    if( textString.length()> 30 && textString.length()<=60 ){
				    	textSmall4=textSmall3;
				    	textSmall3=textSmall2; 
				    	// Example: a 45-character comment becomes 29 characters on line one and 16
				    	// on line two.
				    	textSmall2=textString.substring(29,textString.length());
				    	textString = textString.substring(0,29);
				    } else if ( textString.length()>60 && textString.length()<=90 ){
				    	textSmall4=textSmall2 + " " + textSmall3; 
				    	textSmall3=textString.substring(59,textString.length());
				    	textSmall2=textString.substring(29,59);
				    	textString = textString.substring(0,29);
				    } else if ( textString.length()>90 && textString.length()<=120)	{
				    	textSmall4=textString.substring(89,textString.length());
				    	textSmall3=textString.substring(59,89);
				    	textSmall2=textString.substring(29,59);
				        textString = textString.substring(0,29);
				    } else if ( textString.length()>120){
				    	textSmall4 = textString.substring(89);
				    	textSmall3 = textString.substring(59,89);
				    	textSmall2 = textString.substring(29,59);
				    	textString = textString.substring(0,29);
				    }
			    }			    
     
                new TextRect(paint);                
                // Landscape on 1200 by 900: text size 36 at x 42 with baselines 715, 747, 783 and
                // 819, then the template name in bold at size 22, x 360, y 857. The casts truncate
                // each value, for example 715.5 becomes 715.
                if( nw>nh){
                	int textSize1 = (int) (yD *0.025);
						
            		x = newBitmap.getWidth();
                	paint.setColor(Color.WHITE);
                	paint.setAlpha(255);
                	paint.setTextAlign(Paint.Align.LEFT);  
                    paint.setTextSize((int) (yD *0.04));    
            		canvas.drawText(textString, (int) (x *0.035), (int) (y *0.795), paint);    
            		paint.setTextSize((int) (yD *0.04));    
            		canvas.drawText(textSmall2, (int) (x *0.035), (int) (y *0.83), paint);   
            		paint.setTextSize((int) (yD *0.04));    
            		canvas.drawText(textSmall3, (int) (x *0.035), (int) (y *0.87), paint);   
            		paint.setTextSize((int) (yD *0.04));    
            		canvas.drawText(textSmall4, (int) (x *0.035), (int) (y *0.91), paint);    
            		paint.setTextSize(textSize1); 
          	        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD)); 		 
            	    canvas.drawText(selectTemplateTypeName, (int) (x *0.3), (int) (y *0.953), paint);  	  
              } else { 
                    // Portrait on 900 by 1200: text size 30 at x 31 with baselines 1020, 1050,
                    // 1080 and 1110, then the name in bold at size 18, x 288, y 1158.
                    int textSize1 = (int) (yD *0.015);    	
              		x = newBitmap.getWidth();
                	paint.setColor(Color.WHITE);
                	paint.setAlpha(255);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize((int) (yD *0.025));  
            		canvas.drawText(textString, (int) (x *0.035), (int) (y *0.85), paint);             		
            		paint.setTextSize((int) (yD *0.025));    
            		canvas.drawText(textSmall2, (int) (x *0.035), (int) (y *0.875), paint);           		
            		paint.setTextSize((int) (yD *0.025));    
            		canvas.drawText(textSmall3, (int) (x *0.035), (int) (y *0.9), paint);    
            		paint.setTextSize((int) (yD *0.025));    
            		canvas.drawText(textSmall4, (int) (x *0.035), (int) (y *0.925), paint);    
            		paint.setTextSize(textSize1);
          	        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD)); 
            		canvas.drawText(selectTemplateTypeName, (int) (x *0.32), (int) (y *0.965), paint);
              }    		 
              // The comment just drawn, with its reference block, becomes the previous comment,
              // and TextInfo is emptied so the next stamp needs a fresh dialog.
              TextInfoPre = TextInfo;
	          TextInfo="";		           
          }
          System.gc(); 
          return newBitmap;
  }

@SuppressLint("DefaultLocale")
	Uri saveMediaEntry(String imagePath,String title,String description,String par_fileName){
          	ContentValues v = new ContentValues();
            v.put(Images.Media.TITLE, title);
            v.put(Images.Media.DISPLAY_NAME, par_fileName);
            v.put(Images.Media.DESCRIPTION, description);
            v.put(Images.Media.MIME_TYPE, "image/jpeg");
            v.put(Images.Media.LATITUDE, CaptureLat);
            v.put(Images.Media.LONGITUDE, CaptureLon);
            v.put(Images.Media.DATE_TAKEN, CaptureTime);
            // Example: 5,432 ms becomes 5 s.
            v.put(Images.Media.DATE_ADDED, CaptureTime/1000);
            // MediaStore expects DATE_ADDED and DATE_MODIFIED in seconds, while DATE_TAKEN is in
            // milliseconds.
            v.put(Images.Media.DATE_MODIFIED, CaptureTime/1000);
            File f = new File(imagePath);
            File parent = f.getParentFile();
            // The bucket id is the hash of the lower-cased parent folder path, and the bucket name
            // is the lower-cased folder name, so images in one folder share a bucket.
            String path = parent.toString().toLowerCase();
            String name = parent.getName().toLowerCase();
            v.put(Images.ImageColumns.BUCKET_ID, path.hashCode());
            v.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            // The size is read from the file as it is at this moment.
            v.put(Images.Media.SIZE, f.length());
            v.put("_data", imagePath);
            return getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, v);
   }
	    
	/**
	 * Writes the stamped bitmap as a JPEG at quality 80 over the output file. Bitmap.compress
	 * writes no EXIF, so the EXIF is then copied from the temporary capture and its dates and
	 * comment are rewritten.
	 */
	void SaveResultimage(Uri OutputFilePhoto,Bitmap OutputBitmap){
	    FileOutputStream outStream = null;
	    try {
	    	outStream = new FileOutputStream(new File(OutputFilePhoto.getPath()));
	    	OutputBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
	    	outStream.flush();
	    	outStream.close();

	    	// The temporary capture must still exist here; PrepareImage deletes it only after this
	    	// method returns.
	    	Exif.copyExifData(new File(General.GetTempImageDirectory()), new File(OutputFilePhoto.getPath()));
			File OutputFilePhotoT = new File(OutputFilePhoto.getPath());
			File OutputFilePhotoNew = new File(OutputFilePhoto.getPath()+".temp");

			// ExifRewriter reads the original while writing, so output goes to a ".temp" sibling
			// that then replaces the original.
			// The rename happens only if the rewrite succeeded and the original was deleted.
			// Otherwise the original stays, and any .temp file remains beside it.
			if (modifyCreationTime((JpegImageMetadata) Sanselan.getMetadata( OutputFilePhotoT ), OutputFilePhotoT, OutputFilePhotoNew)
					&& OutputFilePhotoT.delete()) {
				OutputFilePhotoNew.renameTo(OutputFilePhotoT);
			}
 
	    } catch (FileNotFoundException ex) {
	        	ex.printStackTrace();
	    } catch (IOException ioe) {
	        	ioe.printStackTrace();    
	    } catch (ImageReadException e) {
	    	e.printStackTrace();
	    }
    }

	@SuppressLint("SimpleDateFormat")
	boolean modifyCreationTime(JpegImageMetadata jpegMetadata,
							File OutputFilePhotoT ,File OutputFilePhotoNew){
		OutputStream os = null;
		try {
			TiffOutputSet outputSet = jpegMetadata.getExif().getOutputSet();

			TiffField photoTakenTime = jpegMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_CREATE_DATE);

			// Formats in the EXIF date layout, so each date is 19 characters long, which is the
			// count passed to each date field below.
			DateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			// the stored create date is only checked, and missing EXIF or a missing or malformed
			// date skips the rewrite; the new dates come from CaptureTime
			df.parse(photoTakenTime.getValue().toString());

			String newComment = "";
			// With photo_comment "u7,Default", the comment is the prefix followed directly by
			// "u7,Default", since the middle part is empty.
			newComment = "PhotoStamp"  + newComment  +  photo_comment ;

			Date dateTimeModify = new Date ( CaptureTime );

			TiffOutputField    tiffOutputField_EXIF_TAG_MODIFY_DATE = new TiffOutputField(
					ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL,
					TiffFieldTypeConstants.FIELD_TYPE_ASCII,
					df.format(dateTimeModify).length(),
					df.format(dateTimeModify).getBytes()
			);
			TiffOutputField    tiffOutputField_EXIF_TAG_CREATE_DATE = new TiffOutputField(
					ExifTagConstants.EXIF_TAG_CREATE_DATE,
					TiffFieldTypeConstants.FIELD_TYPE_ASCII,
					df.format(dateTimeModify).length(),
					df.format(dateTimeModify).getBytes()
			);
			TiffOutputField     tiffOutputField_EXIF_TAG_USER_COMMENT= new TiffOutputField(
					ExifTagConstants.EXIF_TAG_USER_COMMENT,
					TiffFieldTypeConstants.FIELD_TYPE_ASCII,
					newComment.length(),
					newComment.getBytes()
			);

			// Each tag is removed before it is added, so the directory holds exactly one field for
			// each of the three tags.
			TiffOutputDirectory rootDir = outputSet.getOrCreateExifDirectory();
			rootDir.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
			rootDir.removeField(ExifTagConstants.EXIF_TAG_CREATE_DATE);
			rootDir.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
			rootDir.add(tiffOutputField_EXIF_TAG_MODIFY_DATE);
			rootDir.add(tiffOutputField_EXIF_TAG_CREATE_DATE);
			rootDir.add(tiffOutputField_EXIF_TAG_USER_COMMENT);
			os = new FileOutputStream(OutputFilePhotoNew);
			OutputStream bufferedOs = new BufferedOutputStream(os);
			new ExifRewriter().updateExifMetadataLossless(OutputFilePhotoT, bufferedOs, outputSet);

			// Closed and set to null on success, so the finally block does not close it again. On
			// any failure the finally block closes it.
			os.close();
			os = null;
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ImageReadException ex) {
			ex.printStackTrace();
		} catch (ImageWriteException ex) {
			ex.printStackTrace();
		} catch  (ParseException | NullPointerException ex) {
			ex.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return false;
	}

    @SuppressLint("DefaultLocale")
	private void processPhoto() {
		try {
			System.gc();
			Bitmap  bitmap = BitmapFactory.decodeFile(IntOutputFile.getPath());
			if (selectTemplateTypeName.toLowerCase().equals("default")) { 
	    	   AsyncTaskTools.execute(new PrepareImage(bitmap, FullScreenViewActivity_New.this));
			} else {  
				if (selectTemplateTypeName.toLowerCase().equals("multistamp")) { 
					if (isValidRef1 && isValidRef2) {
						   AsyncTaskTools.execute(new PrepareImage(bitmap , FullScreenViewActivity_New.this));	    			 
					} else {
					   Toast.makeText(getApplicationContext(),"Ref.1, Ref.2 required.", Toast.LENGTH_LONG).show(); 
					}
				} else if (selectTemplateTypeName.toLowerCase().equals("advisor")) { 
					// Advisor rereads the previous comment from preferences. The saved text keeps
					// its reference block, and the "#START_Other" marker is still found in it.
					TextInfoPre = getApplicationContext().getSharedPreferences(APP_DATA, Context.MODE_PRIVATE).getString("TextInfoPre", null);
					Log.e("brinovia","==========>processPhoto TextInfoPre: " + TextInfoPre);  
					if (TextInfoPre!=null) {
						if (TextInfoPre.indexOf("#START_Other")>=0) {
							if (isValidRef1 && isValidRef2) {
								   AsyncTaskTools.execute(new PrepareImage(bitmap , FullScreenViewActivity_New.this));	    			 
							} else {
							   Toast.makeText(getApplicationContext(),"Ref.1, Ref.2 required.", Toast.LENGTH_LONG).show(); 
						}					
						} else {
							if (isValidRef1) {
								   AsyncTaskTools.execute(new PrepareImage(bitmap , FullScreenViewActivity_New.this));	    			 
							} else {
							   Toast.makeText(getApplicationContext(),"Ref.1 required.", Toast.LENGTH_LONG).show(); 
							}
						}  
					} else {
						Toast.makeText(getApplicationContext(),"Empty advisor type.", Toast.LENGTH_LONG).show(); 
					}
				} else if (selectTemplateTypeName.toLowerCase().equals("hrms")) { 
			    	  Toast.makeText(getApplicationContext(), "Not available.", Toast.LENGTH_LONG).show(); 
				} else { 
					if (isValidRef1) {
						   AsyncTaskTools.execute(new PrepareImage(bitmap , FullScreenViewActivity_New.this));	    			 
					} else {
					   Toast.makeText(getApplicationContext(),"Ref.1 required.", Toast.LENGTH_LONG).show(); 
				}
				}
			    
			} 
		} catch (Exception e) {
			// Any failure, such as a null IntOutputFile, only logs here; nothing is stamped and no
			// message is shown.
			Log.e("processPhoto", e.toString());
		}
	}
    
    /**
     * On API 11 and above, tasks run on the thread pool executor, so a server lookup and a
     * stamping task can run side by side. Older releases use plain execute.
     */
    public static class AsyncTaskTools {

        public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task) {
            // Passes null as the whole parameter array, which suits PrepareImage because its
            // doInBackground ignores its arguments.
            execute(task, null);
        }

        @SuppressLint("NewApi")
		public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        }
    }
  
	/**
	 * Like the other lookup tasks, the progress dialog is shown when the task object is built on
	 * the UI thread and dismissed in onPostExecute. A success reply sets isValidRef1 and replaces
	 * RefID1 with "entryid", which the caller later receives as after_comment_RefID1.
	 */
	public class GetDataMeetingRoom extends AsyncTask<String, Integer, JSONObject> {
		final ProgressDialog progressDialog = ProgressDialog.show(
				FullScreenViewActivity_New.this,
				"Please wait ...",
				"Loading data ...",
				true);
		@Override
		protected JSONObject doInBackground(String... args) {
			String jsonStr;
			cds_servicejson = new CDSServiceJSON();
			ArrayList<String> para_text = new ArrayList<String>();

			para_text.add(args[3]);
			para_text.add(args[4]);
			// args are the key, the user id and the action, followed by the two list parameters.
			jsonStr = cds_servicejson.GetData2(args[0], args[1],args[2],para_text);
			JSONObject jObject =null;
			if(jsonStr!=null){
				try {
					jObject = new JSONObject(jsonStr);

				} catch (JSONException e) {
				}
			}
			return jObject;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				// A null reply means no response or one that did not parse, and it is reported as
				// a connection failure.
				if (result!=null) {
					if (result.getString("result").equals("success")) {
						Log.i("brinovia", "====> jsonData: " + result);
						jsonData = result;
						isValidRef1 = true;
						RefID1 = result.getString("entryid");
					} else {
						Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
						isValidRef1 = false;
					}
				} else {
					Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "!!! Connection Failed.", Toast.LENGTH_LONG).show();
					isValidRef1 = false;
				}
					  
			} catch (JSONException e) {
				Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "!!! Error.", Toast.LENGTH_LONG).show();		
				isValidRef1 = false;
			}   
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}     

	/**
	 * Asks the server for the open legal job. On success the returned "id" goes into the dialog's
	 * Ref.1 field, which is locked, and isValidRef1 is set. It therefore needs commentDialog to
	 * exist, as it does when the dialog or the picker result starts it.
	 */
	public class GetDataLegalEnd extends AsyncTask<String, Integer, JSONObject> {
		final ProgressDialog progressDialog = ProgressDialog.show(
			FullScreenViewActivity_New.this,
			"Please wait ...",
			"Loading data ...",
			true);
		@Override
		protected JSONObject doInBackground(String... args) {
			String jsonStr;
			cds_servicejson = new CDSServiceJSON();
			jsonStr = cds_servicejson.GetData(args[0], args[1],args[2],args[3]);
			JSONObject jObject = null;
			try {
				jObject = new JSONObject(jsonStr);
			} catch (JSONException e) {
			}
			return jObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				// A null reply or one without "success" clears isValidRef1; a reply missing
				// "result" throws JSONException and is caught below.
				if (result != null && result.getString("result").equals("success")) {
					Log.i("brinovia","====> jsonData: " + result);
					jsonData = result;
		    		isValidRef1 = true; 
		    		EditText editTextRef1 = (EditText)commentDialog.findViewById(R.id.editTextRef1); 
		    		editTextRef1.setText(result.getString("id"));
		    		editTextRef1.setEnabled(false);		
				} else {
		    		Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "No data found.", Toast.LENGTH_LONG).show();
		    		isValidRef1 = false; 
				}
			} catch (JSONException e) {
				Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "!!! Error.", Toast.LENGTH_LONG).show();    		
				isValidRef1 = false; 
			}   
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}   

	/**
	 * Checks a legal start reference. The reply only sets or clears isValidRef1, with a message
	 * either way, and leaves the fields unchanged.
	 */
	public class GetDataLegal extends AsyncTask<String, Integer, JSONObject> {
		final ProgressDialog progressDialog = ProgressDialog.show(
			FullScreenViewActivity_New.this,"Please wait ...",
			"Loading data ...",
			true);
		@Override
		protected JSONObject doInBackground(String... args) {
			String jsonStr;
			cds_servicejson = new CDSServiceJSON();
			jsonStr = cds_servicejson.GetData(args[0], args[1],args[2],args[3]);
			JSONObject jObject=null;
			try {
				jObject = new JSONObject(jsonStr);
			} catch (JSONException e) {
			}
			return jObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if (result != null && result.getString("result").equals("success")) {
					Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "Valid reference.", Toast.LENGTH_LONG).show();
					Log.i("brinovia","====> jsonData: " + result);
					jsonData = result;
					isValidRef1 = true; 
				} else {
					Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "!!! Invalid reference, try again.", Toast.LENGTH_LONG).show();
					isValidRef1 = false; 
				}
			} catch (JSONException e) {
				Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "!!! Invalid reference, try again.", Toast.LENGTH_LONG).show();    		
				isValidRef1 = false; 
			}   
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}   

	
	/**
	 * Checks an advisor end reference. The reply sets or clears isValidRef1, which processPhoto
	 * reads later.
	 */
	public class GetDataAdvisor extends AsyncTask<String, Integer, JSONObject> {
		final ProgressDialog progressDialog = ProgressDialog.show(
			FullScreenViewActivity_New.this,"Please wait ...",
			"Loading data ...",
			true);
		@Override
		protected JSONObject doInBackground(String... args) {
			String jsonStr;
			cds_servicejson = new CDSServiceJSON();
			jsonStr = cds_servicejson.GetData(args[0], args[1],args[2],args[3]);
			JSONObject jObject = null;
			try {
				jObject = new JSONObject(jsonStr);
			} catch (JSONException e) {
			}
			return jObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if (result != null && result.getString("result").equals("success")) {
					 Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "Valid reference.", Toast.LENGTH_LONG).show();
					 Log.i("brinovia","====> jsonData: " + result);
					 jsonData = result;
		    		 isValidRef1 = true; 
				} else {
					Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "!!! Invalid reference, try again.", Toast.LENGTH_LONG).show();
		    		isValidRef1=false;
				}
			} catch (JSONException e) {
				Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "!!! Invalid reference, try again.", Toast.LENGTH_LONG).show();    		
				isValidRef1=false;
			}   
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}   
	
	/**
	 * Unlike the other lookups, this one sets isValidRef2, because it checks the multistamp Ref.2
	 * that the dismiss listener passes as its second argument.
	 */
	public class GetData extends AsyncTask<String, Integer, JSONObject> {
		final ProgressDialog progressDialog = ProgressDialog.show(
				FullScreenViewActivity_New.this,
				"Please wait ...",
				"Loading data ...",
				true);
		@Override
		protected JSONObject doInBackground(String... args) {
			String jsonStr;
			cds_servicejson = new CDSServiceJSON();
			jsonStr = cds_servicejson.GetData(args[0], args[1],args[2],args[3]);
			JSONObject jObject =null;
			try {
				jObject = new JSONObject(jsonStr);
			} catch (JSONException e) {
			}
			return jObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if (result != null && result.getString("result").equals("success")) {
					Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "Valid reference.", Toast.LENGTH_LONG).show();
					Log.i("brinovia","====> jsonData: " + result);
					jsonData = result;
		    		isValidRef2 = true; 
				} else {
					Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "!!! Invalid reference, try again.", Toast.LENGTH_LONG).show();
		    		isValidRef2 = false; 
				}
			} catch (JSONException e) {
				Toast.makeText(FullScreenViewActivity_New.this.getApplicationContext(), "!!! Invalid reference, try again.", Toast.LENGTH_LONG).show();
		    	isValidRef2 = false; 
			}   
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}     

    /**
     * Plays the file at path and updates the button icon from a helper thread. The Handler is
     * created on the calling UI thread, so its posts update the view there. The thread posts once
     * at start, polls each second for up to 16 seconds while playing, then posts again; a longer
     * clip keeps playing, but its icon is not updated after that.
     */
    public void audioPlayer(String path,ImageButton bt){
        //set up MediaPlayer
        MediaPlayer mp = new MediaPlayer();
		handler = new Handler();
        try {
            // An IOException from setDataSource or prepare is only printed, and the icon thread
            // still runs and shows the not-playing icon.
            mp.setDataSource(path);
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
		runnable = new Runnable() {
			@Override
			public void run() {
				if(mp.isPlaying()) {
					bt.setImageResource(R.drawable.ic_play_arrow_white_48dp);
				} else {
					bt.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					handler.post(runnable);
					int i = 0;
					while(i <= 15 && mp.isPlaying()) {
						Thread.sleep(1000);
						i++;
					}
					handler.post(runnable);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
    }

	/**
	 * Builds one send intent for each activity outside excludingApp and wraps them in a chooser.
	 * The last intent becomes the chooser's main intent and the rest go into
	 * EXTRA_INITIAL_INTENTS. Returns null when no activity can receive the share.
	 */
	public static Intent shareExludingApp(Context context, String excludingApp, Uri outputFileUri, String text) {
		List<Intent> targetedShareIntents = new ArrayList<>();
		List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(createShareIntent(text , outputFileUri), 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				if (!resInfo.activityInfo.packageName.equalsIgnoreCase(excludingApp)) {
					Intent intent = createShareIntent(text , outputFileUri);
					intent.setPackage(resInfo.activityInfo.packageName);
					targetedShareIntents.add(intent);
				}
			}
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), "Share via");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
			return chooserIntent;
		}
		return null;
	}

	/**
	 * The MIME type comes from the URI's extension: a URI ending in clip.mp4 is sent as video/mp4,
	 * and everything else as image/jpeg.
	 */
	private static Intent createShareIntent(String text, Uri uri) {
		String mimeType = "image/jpeg";
		if("mp4".equals(uri.toString().substring(uri.toString().lastIndexOf(".") + 1))) {
			mimeType = "video/mp4";
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType(mimeType);
		// The text extra is added only when text is not null; the stream extra is always set.
		if ( text != null ) sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return sendIntent;
	}
}

/*
 * Lets a user approve or reject a photo shared into the app, stamps the decision onto it, and
 * uploads it with a comment and an approve ID. onCreate loads the stored session into User, picks
 * an internal output path, and keeps the shared image URI for preview. The approve or reject
 * button records the choice and text, then runs CheckRef to ask the server about the ID. A valid
 * ID starts PrepareImage, which draws the stamp, writes the JPEG and its EXIF times, and enables
 * the send button. Sending base64-encodes the written file, posts it through sendData, and then
 * opens FullScreenViewActivity.
 */
package doublea.mobile.kunna.camlocator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brinovia.library.Exif;
import brinovia.library.General;
import brinovia.library.TextRect;

import new_camera.SignInActivity;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalActivity extends Activity {
	
	/**
	 * Created in onCreate and used only by sendData to upload the approval.
	 */
	CDSService cds_service;
	/**
	 * Replaced with a new instance on every CheckRef run.
	 */
	CDSServiceJSON cds_servicejson;
	/**
	 * Filled field by field from the stored session, and possibly replaced later by the background
	 * sign-in thread. Its UserID goes with both the check and the upload, and DrawBitmap draws its
	 * first and last names on the stamp.
	 */
	UserData User;
	private int caller = -1;
	private String APP_DATA = "";
	/**
	 * Set only by handleSendImage. While it is null, a valid server check still starts no
	 * stamping, so the send button stays off.
	 */
	private Uri imageUri = null;
	
	Uri ExtOutputFile = null;	// Uri ของ Output file ที่ส่งเข้ามาจาก Action เรียก
	Uri IntOutputFile = null;	// Uri ของ Output file ที่จะนำไปใช้
	
	/**
	 * Path string from General.GetDirectory, parsed into IntOutputFile. sendData builds a new one
	 * after an upload.
	 */
	String IntOutputPath = null;
	String fileName = null;
	
	/**
	 * Stored credentials read in onCreate; GetRegisUserFromServer signs in again with them when no
	 * UserID was stored.
	 */
	String regisUser = null;
	String regisPass = null;
	
	/**
	 * Milliseconds since the epoch, set when a valid check starts stamping. saveMediaEntry and
	 * modifyCreationTime use it for the MediaStore dates and the EXIF times.
	 */
	long CaptureTime = 0;
	/**
	 * Set to 0, 1 or 2 by the radio buttons; DrawBitmap maps 0 to near the top and any other value
	 * to lower placements. It stays 0 until a radio button is checked.
	 */
	int stampPosition = 0;
	/**
	 * Result of the latest CheckRef reply.
	 */
	boolean isValidRef = false;
	/**
	 * True after the approve button and false after the reject button. It selects the stamp
	 * graphic, the text color and the "Y" or "N" status sent to the server.
	 */
	boolean isApprove = false;
	/**
	 * Copied from the edit texts on each approve or reject click, before the server check.
	 * PrepareImage and the send button read these copies, not the live fields.
	 */
	String comment = "";
	String approveID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ตรวจสอบว่ามี Directory ของ PhotoServer เพื่อเก็บภาพหรือไม่ ถ้าไม่มีก็ให้สร้าง
		General.CreateDirectory(getApplicationContext());
		
		// instant object
		User = new UserData();
		// Built with this activity as its argument.
		cds_service = new CDSService(this);
		
		// ---------- Load disk cache ----------
		// อ่านข้อมูล Login ที่เคยเก็บไว้
		SharedPreferences session = getSharedPreferences(APP_DATA = getString(R.string.app_session), MODE_PRIVATE);
    			
		if(session.contains("regisUser")) {
			regisUser = session.getString("regisUser", null);
		}
		
		if(session.contains("regisPass")) {
			regisPass = session.getString("regisPass", null);
		}
			
		if(session.contains("UserID")) {
			User.UserID = session.getString("UserID", null);
		}
			
		if(session.contains("FirstName")) {
			User.FirstName = session.getString("FirstName", null);
		}
			
		if(session.contains("LastName")) {
			User.LastName = session.getString("LastName", null);
		}
			
		if(session.contains("StaffID")) {
			User.StaffID = session.getString("StaffID", null);
		}
			
		if(session.contains("Position")) {
			User.Position = session.getString("Position", null);
		}
			
		if(session.contains("Telephone")) {
			User.Telephone = session.getString("Telephone", null);
		}
		
		// ถ้ามีอ่านข้อมูล UserID, Password จาก Preferences ได้แต่ไม่มีชื่อจริง นามสกุล แสดงว่ายังไม่ได้ Login
		if((regisUser != null && regisPass != null) && User.UserID == null) {
			// Sign-in runs on its own thread, so User can still be empty when the user first
			// presses a button.
			GetRegisUserFromServer();
		}
		
		/********** Get output file & file path **************/
		Bundle extras = getIntent().getExtras();
		
		// ถ้ามี parameter ก็ type เป็น uri เท่านั้น
		if (extras != null) {
			// case output file path exist
			if(extras.containsKey(MediaStore.EXTRA_OUTPUT)) {
				ExtOutputFile = (Uri) extras.get(MediaStore.EXTRA_OUTPUT);
			}
			else {
				ExtOutputFile = null;
			}
						
			// setup internal file name
			fileName = General.GetFileName(".jpg");
			IntOutputPath = General.GetDirectory(fileName);
			IntOutputFile = Uri.parse(IntOutputPath);
		}
		else {
			// setup internal file name
			fileName = General.GetFileName(".jpg");
			IntOutputPath = General.GetDirectory(fileName);
			IntOutputFile = Uri.parse(IntOutputPath);
		}
		// The layout must be set before the findViewById calls below and in the handlers.
		setContentView(R.layout.approval_view);
		
		// Get intent, action and MIME type
	    Intent intent = getIntent();
	    String action = intent.getAction();
	    String type = intent.getType();
	    
	    if (Intent.ACTION_SEND.equals(action) && type != null) {
	        if ("text/plain".equals(type)) {
	            handleSendText(intent); // Handle text being sent
	        } else if (type.startsWith("image/")) {
	            handleSendImage(intent); // Handle single image being sent
	            
	        }
	    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
	        if (type.startsWith("image/")) {
	            handleSendMultipleImages(intent); // Handle multiple images being sent
	        }
	    }
	           
	    final EditText editTextComment = (EditText) findViewById(R.id.editText1);
	    final EditText editTextApproveID = (EditText) findViewById(R.id.editText2);
	    final Button button3 = (Button) findViewById(R.id.button3);
	    // Stays disabled until PrepareImage has written the stamped file.
	    button3.setEnabled(false);
	    
	    button3.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				TelephonyManager teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				
				// This reads the stamped result file that PrepareImage wrote, not the shared
				// original. If the read fails, nothing is sent.
				File file = new File(IntOutputFile.getPath());
				// The file length, cast to int, sizes a buffer that holds the whole file in
				// memory.
				int size = (int) file.length();
				byte[] bytes = new byte[size];
			 
				try {
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
					buf.read(bytes, 0, bytes.length);
					buf.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				
				// Base64.DEFAULT output wraps lines and ends with a newline, so the encoded image
				// sent to the server contains line breaks.
				String base64Implementation = Base64.encodeToString(bytes, Base64.DEFAULT);
				// The status is "Y" when approve was the last button pressed and "N" after reject.
				sendData("TICKET_PLACEHOLDER", User.UserID, teleMgr.getDeviceId(), comment,
						approveID, isApprove?"Y":"N", base64Implementation);
			}
	    });
	    
	    ImageButton button1 = (ImageButton) findViewById(R.id.button1);
	    button1.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {

				// Both fields must be filled; otherwise only a toast is shown and no state
				// changes.
				if(editTextComment.getText().toString().isEmpty() || editTextApproveID.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "Comment & ApproveID required", Toast.LENGTH_SHORT).show();
				}
				else {
					approveID = editTextApproveID.getText().toString();
					comment = editTextComment.getText().toString();		// set comment*
					
					if(General.CheckInternetStatus(getApplicationContext()))
					{
						isApprove = true;
						
						// The arguments go to CheckRef in the order ticket, approve ID, user ID
						// and action name, which become name[0] to name[3] in its call to
						// checkRef.
						Camera_capture.AsyncTaskTools.execute(new
								CheckRef(), new String[] {
									"TICKET_PLACEHOLDER", approveID,
									User.UserID, "MULTISTAMP_CHECKGENID" });
	 				}
					else {
						Toast.makeText(getApplicationContext(), "Cannot connect internet", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	    ImageButton button2 = (ImageButton) findViewById(R.id.button2);
	    button2.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				if(editTextComment.getText().toString().isEmpty() || editTextApproveID.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "Comment & ApproveID required", Toast.LENGTH_SHORT).show();
				}
				else {
					
					approveID = editTextApproveID.getText().toString();
					comment = editTextComment.getText().toString(); // set comment*
					
					if(General.CheckInternetStatus(getApplicationContext()))
					{
						// The reject path matches approve except for this flag. It reads the
						// approve ID again straight from the field, which holds the same text just
						// copied.
						isApprove = false;
						
						Camera_capture.AsyncTaskTools.execute(new
								CheckRef(), new String[] {
									"TICKET_PLACEHOLDER", editTextApproveID.getText().toString(),
									User.UserID, "MULTISTAMP_CHECKGENID" });
	 				}
					else {
						Toast.makeText(getApplicationContext(), "Cannot connect internet", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	/**
	 * Called for the radio buttons. Only a button that is now checked updates stampPosition, and
	 * any other view id leaves it unchanged.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.radio0:
	            if (checked)
	                stampPosition = 0;
	            break;
	        case R.id.radio1:
	            if (checked)
	            	stampPosition = 1;
	            break;
	        case R.id.radio2:
	            if (checked)
	            	stampPosition = 2;
	            break;
	        default:
	            break;
	    }
	}
	
	/**
	 * Copies the stream to its end in 1024-byte chunks and returns all the bytes. The stream is
	 * not closed here; CheckRef closes it after the call.
	 */
	public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
 
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }
	
	/**
	 * Builds a chooser with one share intent per activity whose package differs, ignoring case,
	 * from packageToIgnore. The last intent becomes the chooser's main target and the rest become
	 * its initial intents. It returns null when no activity handles the share.
	 */
	public static Intent shareExludingApp(Context context,
		      String packageToIgnore, Uri uri, String message) {
		
		  List<Intent> targetedShareIntents = new ArrayList<Intent>();
		  final PackageManager pm = context.getPackageManager();
		  List<ResolveInfo> resInfos = pm.queryIntentActivities(createShareIntent(message, uri), 0);
		  if (resInfos.isEmpty()) {
		    return null;
		  } else {
		    for (ResolveInfo resInfo : resInfos) {
		      ActivityInfo info = resInfo.activityInfo;
		      if (!info.packageName.equalsIgnoreCase(packageToIgnore)) {
		        Intent shareIntent = createShareIntent(message, uri);
		        shareIntent.setPackage(info.packageName);
		        targetedShareIntents.add(shareIntent);
		      }
		    }
		    
		    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() -1), "Share via");
		    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
		    
		    return chooserIntent;
		  }
	}
	
	
	/**
	 * Creates an ACTION_SEND of type image/jpeg that carries the URI as its stream. The message is
	 * attached as text only when it is not null.
	 */
	private static Intent createShareIntent(String message, Uri uri) {
		  Intent shareIntent = new Intent(Intent.ACTION_SEND);
		  shareIntent.setType("image/jpeg");
		  if (message != null) {
		    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		  }
		  shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		    
		  return shareIntent;
	}
	
	void handleSendText(Intent intent) {
	    intent.getStringExtra(Intent.EXTRA_TEXT);
	}
	
	/**
	 * Keeps the shared URI for CheckRef and shows it in the preview. A share without a stream
	 * leaves both unchanged.
	 */
	void handleSendImage(Intent intent) {
	    Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null) {
	        // Update UI to reflect image being shared
	    	this.imageUri = imageUri;
	    	ImageView imageView = (ImageView) findViewById(R.id.imageViewPhoto);
	    	imageView.setImageURI(imageUri);
	    }
	}
	
	void handleSendMultipleImages(Intent intent) {
	    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}
	
	/**
	 * Returns RESULT_CANCELED with caller 5. It then deletes the output file and any MediaStore
	 * row whose DATA column equals its path, so an unsent stamp is not left in the gallery.
	 */
	public void onBackPressed()
	{
		// generate intent end return
		Intent intent = new Intent();
		intent.putExtra("caller", 5);
		setResult(RESULT_CANCELED, intent);
			
		File file = new File(IntOutputFile.getPath());
		file.delete();
		ContentResolver contentResolver = getContentResolver();
		String where = MediaStore.Images.Media.DATA + "=?";
		String[] selectionArgs = new String[] { file.getPath() };
		contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
		
		finish();
	}
	
	/**
	 * Stamp size comes from the photo height. For a 4000x3000 landscape photo, appHeight is 360
	 * and appWidth is 1080, so padding_x is 2000 - 540 = 1460 and padding_y is 60, 960 or 1860 for
	 * positions 0, 1 and 2. For a 3000x4000 portrait photo, the 0.08 factor gives 320 and 960, so
	 * padding_x is 1020 and padding_y is 80, 880 or 1680.
	 */
	Bitmap DrawBitmap(Bitmap source, int position, boolean isApp, String comment)
	{
		System.gc();
		// Canvas needs a mutable bitmap, so the source is copied as mutable ARGB_8888. A failed
		// copy returns null.
		Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
		if(output == null) return null;
		else
		{
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			int photoWidth = output.getWidth();
			int photoHeight = output.getHeight();
			int appHeight = (int) (photoHeight * 0.12);
			int appWidth = appHeight * 3;
			
			float padding_x = 0.0f;
			float padding_y = 0.0f;
			
			// ************* Portrait mode *******************
			if(photoHeight > photoWidth) {
				appHeight = (int) (photoHeight * 0.08);
				appWidth = appHeight * 3;
			}
			
			if(position == 0) {
				padding_x = (photoWidth / 2.0f) - (appWidth / 2);
				padding_y = (float) (photoHeight * 0.02);
			}
			else if(position == 1) {
				padding_x = (photoWidth / 2.0f) - (appWidth / 2);
				
				if(photoWidth > photoHeight) padding_y = (float) (photoHeight * 0.32);
				else padding_y = (float) (photoHeight * 0.22);
			}
			else {
				padding_x = (photoWidth / 2.0f) - (appWidth / 2);
				
				if(photoWidth > photoHeight) padding_y = (float) (photoHeight * 0.62);
				else padding_y = (float) (photoHeight * 0.42);
			}
						
			// The approved or rejected graphic is scaled on each axis to appWidth by appHeight, so
			// its aspect ratio is not kept. Both bitmaps are recycled once drawn, which frees them
			// early.
			Bitmap image = BitmapFactory.decodeResource(getResources(), isApp?R.drawable.app_approved:R.drawable.app_rejected);
			Bitmap app = getResizedBitmap(image, appHeight, appWidth);
			image.recycle();
			
			// Alpha 0xB4 (180 of 255) in the paint color makes drawBitmap draw the graphic partly
			// see-through.
			paint.setColor(0xB4ffffff);
			canvas.drawBitmap(app, padding_x, padding_y, paint);
			app.recycle();
			
			/************************ Draw text ********************************************************************************************************/
			
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.FILL);
			paint.setShadowLayer(5, 3, 3, Color.BLACK);
			Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			paint.setTypeface(font);
			// Text wraps within 80% of the photo width.
			int width = (int) (photoWidth * 0.8);
			
			paint.setTextAlign(Paint.Align.LEFT);
			// Text height is 6% of the photo height in landscape and 4% in portrait; a
			// 3000-pixel-high landscape photo gets 180.
			int txtSize = (int) (photoHeight * ((photoWidth > photoHeight?0.06:0.04)));
			paint.setTextSize(txtSize);		
			// One color for approve and another for reject, both with the same partial alpha.
			paint.setColor(isApp?0xb43adf00:0xb4ff0000);		// text color
			
			TextRect linearLayout = new TextRect(paint);
			String textLine = "";
			
			// The signer line starts at 0.95 of the stamp height below its top, and the comment
			// starts at 1.40. Both are shifted left of the stamp by half its width.
			textLine = "by " + this.User.FirstName + " " + this.User.LastName;
			linearLayout.prepare(textLine, width, 80);
			linearLayout.draw(canvas, (int) padding_x - (appWidth / 2), (int) (padding_y + appHeight * 0.95));
			
			textLine = comment;
			linearLayout.prepare(textLine, width, 150);
			linearLayout.draw(canvas, (int) padding_x - (appWidth / 2), (int) (padding_y + appHeight * 1.40));
					
			System.gc();
			return output;
		}
	}
	
	/**
	 * Removes the temporary copy that SaveTempimage wrote, if it is still there.
	 */
	void DeleteTempimage()
	{
		File imgFile = new  File(General.GetTempImageDirectory());

		if(imgFile.exists()){
			imgFile.delete();
		}
	}
	
	/**
	 * Writes the original shared bytes to the temporary path so SaveResultimage can copy their
	 * EXIF into the stamped result. Failures are only printed.
	 */
	void SaveTempimage(byte[] data)
	{
		File pictureFile;
		
		try {
			pictureFile = new File(General.GetTempImageDirectory());

		    FileOutputStream fos = new FileOutputStream(pictureFile);
		    fos.write(data);
		    fos.flush();
		    fos.close();
		}
		catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Registers the output path in MediaStore with CaptureTime as its dates. The bucket id is the
	 * hash of the lowercased parent path, and the size is the file length at insert time.
	 */
	@SuppressLint("DefaultLocale")
	Uri saveMediaEntry(String imagePath,String title,String description,String fileName)
	{
	    ContentValues v = new ContentValues();
	    v.put(MediaStore.Images.Media.TITLE, title);
	    v.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
	    v.put(MediaStore.Images.Media.DESCRIPTION,description);
	    v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	    v.put(MediaStore.Images.Media.DATE_TAKEN, CaptureTime);
	    v.put(MediaStore.Images.Media.DATE_ADDED, CaptureTime / 1000);
	    // DATE_TAKEN is stored in milliseconds, but DATE_ADDED and DATE_MODIFIED are stored in
	    // seconds, so those values are divided by 1000.
	    v.put(MediaStore.Images.Media.DATE_MODIFIED, CaptureTime / 1000);
	    
	    File f = new File(imagePath);
	    
	    // The bucket fields group the entry under the folder that holds the output file.
	    v.put(MediaStore.Images.Media.BUCKET_ID, f.getParentFile().toString().toLowerCase().hashCode());
	    v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName().toLowerCase());
	    v.put(MediaStore.MediaColumns.SIZE, f.length());
	    v.put(MediaStore.MediaColumns.DATA, imagePath);
	    return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}
	
	/**
	 * Writes the stamped bitmap as a quality-80 JPEG, then copies the EXIF from the temporary
	 * original and rewrites the time tags. The temporary file must still exist at this point, so
	 * PrepareImage deletes it only afterward.
	 */
	void SaveResultimage(Uri ResultPath, Bitmap image)
	{
		try {
			// save image to output file
			OutputStream os = null;
			
			File resultFile = new File(ResultPath.getPath());
			os = new FileOutputStream(resultFile);
			image.compress(Bitmap.CompressFormat.JPEG, 80, os);
			os.flush();
			os.close();
			
			Exif.copyExifData(new File(General.GetTempImageDirectory()), new File(ResultPath.getPath()));
			
			File inputFile = new File(ResultPath.getPath());
			File tempFile = new File(ResultPath.getPath() + ".temp");
			
			// modify creation time
			JpegImageMetadata metadata = (JpegImageMetadata) Sanselan.
					getMetadata(inputFile);
			
			// The EXIF data is rewritten into a ".temp" sibling file. The original is replaced
			// only if the rewrite succeeded and the original can be deleted first; otherwise the
			// temp file is left in place.
			if(modifyCreationTime(metadata, inputFile, tempFile) && inputFile.delete()) tempFile.renameTo(inputFile);
			    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ImageReadException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	boolean modifyCreationTime(JpegImageMetadata metadata, File inputFile, File tempFile)
	{
		OutputStream os = null;
	    try
	    {
	        TiffOutputSet set = metadata.getExif().getOutputSet();
	        TiffField creationTime = metadata.findEXIFValue(ExifTagConstants.EXIF_TAG_CREATE_DATE);
	        
	        // Uses the EXIF date layout, with colons inside the date part.
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	        // The parse result is discarded. The parse only checks that the existing create date
	        // is readable, and missing EXIF or a missing or malformed date skips the rewrite
	        // through the exception handlers.
	        formatter.parse(creationTime.getValue().toString());
	        
	        Date actually = new Date(CaptureTime);
	        // The count passed is the string length, and the bytes are the formatted text.
	        TiffOutputField tiffDigitizedTime = new TiffOutputField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, TiffFieldTypeConstants.FIELD_TYPE_ASCII, formatter.format(actually).length(), formatter.format(actually).getBytes());
			TiffOutputField tiffOriginalTime = new TiffOutputField(ExifTagConstants.EXIF_TAG_CREATE_DATE, TiffFieldTypeConstants.FIELD_TYPE_ASCII, formatter.format(actually).length(), formatter.format(actually).getBytes());
			TiffOutputField tiffImageDescription = new TiffOutputField(ExifTagConstants.EXIF_TAG_USER_COMMENT, TiffFieldTypeConstants.FIELD_TYPE_ASCII, "PhotoStamp".length(), "PhotoStamp".getBytes());
			
	        TiffOutputDirectory exifDirectory = set.getOrCreateExifDirectory();
	        // Each tag is removed before it is added, so the directory never holds two copies of
	        // it.
	        exifDirectory.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
	        exifDirectory.removeField(ExifTagConstants.EXIF_TAG_CREATE_DATE);
	        exifDirectory.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
	        exifDirectory.add(tiffDigitizedTime);
	        exifDirectory.add(tiffOriginalTime);
	        exifDirectory.add(tiffImageDescription);
	        
	        os = new FileOutputStream(tempFile);
	        // The buffered wrapper replaces the file stream in os, so both the close here and the
	        // close in finally close the file through it.
	        os = new BufferedOutputStream(os);
	        new ExifRewriter().updateExifMetadataLossless(inputFile, os, set);
	        os.close();        
	        return true;
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    catch (ImageReadException e)
	    {
	        e.printStackTrace();
	    }
	    catch (ImageWriteException e)
	    {
	        e.printStackTrace();
	    } catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
	    finally
	    {
	        try
	        {
	            if (os != null)
	                os.close();
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	    }
	    return false;
	}
	
	/**
	 * Scales the x and y axes separately to reach the requested size. A 500x200 source resized to
	 * height 360 and width 1080 gets scale factors 2.16 and 1.8. The source bitmap is left for the
	 * caller to recycle.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);
	    
	    // "RECREATE" THE NEW BITMAP
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    
	    return resizedBitmap;
	}
	
	// called when activity destroyed
	protected void onDestroy() {
		super.onDestroy();
		Log.d("Brinovia", "onDestroy");
		
		File file = new File(IntOutputFile.getPath());
		file.delete();
		ContentResolver contentResolver = getContentResolver();
		String where = MediaStore.Images.Media.DATA + "=?";
		String[] selectionArgs = new String[] { file.getPath() };
		contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
		
		finish();
	}
	
	// Async
	private class PrepareImage extends AsyncTask<String, Void, Boolean> {
		
		private Context context;
		private byte[] data;
		List<Message> titles;
		private ProgressDialog dialog;
		int position;
		boolean isApprove;
		String comment;
	 
		public PrepareImage(byte[] data, Context context, int position, boolean isApprove, String comment) {
			this.data = data;
			this.context = context;
			this.position = position;
			this.isApprove = isApprove;
			this.comment = comment;
		}
		
		// can use UI thread here
		protected void onPreExecute() {
		}

		// automatically done on worker thread (separate from UI thread)
		protected Boolean doInBackground(final String... args) {
			Bitmap imgBitmap = null;
			try {
				// The temporary save must come first, because SaveResultimage copies EXIF from
				// that file.
				SaveTempimage(data);
				imgBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				imgBitmap = DrawBitmap(imgBitmap, position, isApprove, comment);			
				
				// The MediaStore row is inserted before the JPEG is written. The finally step
				// deletes the temporary file on both success and failure.
				if (IntOutputFile != null) {
					saveMediaEntry(IntOutputFile.getPath(), "เทพบันทึก(Photo Stamp)", "ถ่ายโดย เทพบันทึก", fileName);
					SaveResultimage(IntOutputFile, imgBitmap);
			    }
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				DeleteTempimage();
			}
			
			return true;
		}

		// can use UI thread here
		
		protected void onPostExecute(final Boolean success) {
			// Runs on the UI thread. Nothing changes unless the task succeeded and the output file
			// exists.
			File file = new File(IntOutputFile.getPath());
			
			if (success && file.exists()) {
				Log.e("brinovia", "============ onPostExecute" + file);
				// Send opens only once the stamped photo is written.
				findViewById(R.id.button3).setEnabled(true);
				
				ImageView imageView = (ImageView) findViewById(R.id.imageViewPhoto);
				
				imageView.setImageDrawable(null);
				imageView.setImageURI(IntOutputFile);
			}
		}

	}
	
	/**
	 * Signs in again with the stored user and password, off the main thread; on success the
	 * session is stored and User filled.
	 */
	void GetRegisUserFromServer() {
		// The new User is assigned only when sign-in returns a result, so a failed sign-in keeps
		// the values loaded from the session.
		new Thread(new Runnable() {
			public void run() {
				UserData user = SignInActivity.SignIn(getApplicationContext(), regisUser, regisPass);
				if (user != null) User = user;
			}
		}).start();
	}
	
	/**
	 * Checks the approve ID with the server. The progress dialog is shown when the task object is
	 * built, so it must be created on the UI thread.
	 */
	public class CheckRef extends AsyncTask<String, Integer, Boolean> {
		
		final ProgressDialog progressDialog = ProgressDialog.show(ApprovalActivity.this,
    			"Please wait ...", "Loading data ...", true);
		
		@Override
		protected Boolean doInBackground(String... name) {			
			boolean result = false;
			
			cds_servicejson = new CDSServiceJSON();	
			String jsonStr = cds_servicejson.checkRef(name[0], name[1], name[2], name[3]);
			
			try {
				// The reply must be JSON with a boolean "result". A JSON parse failure or a
				// missing key counts as invalid.
				JSONObject jObject = new JSONObject(jsonStr);
				result = jObject.getBoolean("result");
			} catch (JSONException e) {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) Toast.makeText(getApplicationContext(), "Valid ApproveID.", Toast.LENGTH_LONG).show();			
			else Toast.makeText(getApplicationContext(), "!!! Invalid ApproveID, try again.", Toast.LENGTH_LONG).show();
			
			// set isRef
			ApprovalActivity.this.isValidRef = result;
			
			Button button3 = (Button) findViewById(R.id.button3);
	    	
			// Only a reference accepted by the server, with a shared photo, starts the stamping
			// task, which enables the send button when it is done; a rejected or unparsable reply
			// disables it again, so sending always follows a successful check.
			if(isValidRef && imageUri != null)
		    {
				// The stamp times record this moment, not when the shared photo was taken.
				CaptureTime = new Date().getTime();
				
				try {
					// The shared image is read into memory on the UI thread before the stamping
					// task starts.
					InputStream iStream = getContentResolver().openInputStream(imageUri);
					byte[] imgData = getBytes(iStream);
					iStream.close();
					
					Camera_capture.AsyncTaskTools.execute(new
							PrepareImage(imgData, ApprovalActivity.this, stampPosition, isApprove, comment));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
			else {
				// A failed check disables sending, so a photo stamped after an earlier valid check
				// cannot be sent with the new ID.
				button3.setEnabled(false);
			}
			
	    	if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			super.onPostExecute(result);
		}
		
	};
	
	/**
	 * Uploads the approval on a background thread when a connection exists; otherwise it only
	 * shows a toast. Whether or not the server answers "OK", the activity finishes and opens the
	 * full-screen view with position -1 and caller 5.
	 */
	private void sendData(final String ticket, final String userId, final String IMEI, 
			final String comment, final String approveId, final String Status,
			final String encodedImage ) 
	{
		if(General.CheckInternetStatus(getApplicationContext()))
		{
			final ProgressDialog progressDialog = ProgressDialog.show(ApprovalActivity.this,
	    			"Please wait ...", "Processing Data ...", true);
			new Thread(new Runnable() {
				public void run() {
					
					// "PHOTOSTAMP" is passed as the last argument to SavePhotocheckinApproval.
					String result = cds_service.SavePhotocheckinApproval(
							ticket, userId, IMEI, comment, approveId, Status, encodedImage, "PHOTOSTAMP");

					if(result!=null && result.compareTo("OK") == 0) {
						Log.d("Brinovia","Save approval :"+ approveId +" ok.");
					}
					else {
						Log.d("Brinovia","Save approval :"+ result);
					}
					
					if(progressDialog.isShowing()) progressDialog.dismiss();
					
					// setup internal file name
					fileName = General.GetFileName(".jpg");
					IntOutputPath = General.GetDirectory(fileName);
					IntOutputFile = Uri.parse(IntOutputPath);
					
					finish();
					Intent resultIntent = new Intent(ApprovalActivity.this, FullScreenViewActivity.class);
					resultIntent.putExtra("position", -1);
					resultIntent.putExtra("caller", 5);
					startActivity(resultIntent);
				}
			}).start();
			
		}
		else {
			Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
		}
	}
}

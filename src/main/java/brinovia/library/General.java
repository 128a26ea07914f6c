package brinovia.library;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import doublea.mobile.kunna.camlocator.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class General {
	/**
	 * mkdir creates only the last path level, so this relies on the external storage root
	 * existing. A failure shows a toast instead of throwing, and an existing folder is left alone.
	 */
	public static void CreateDirectory(Context context) {
		File outputDir = new File(Environment.getExternalStorageDirectory() 
				+ File.separator + "I am here");
		if(!outputDir.exists()) {
			if(!outputDir.mkdir())
				Toast.makeText(context, "Create storage folder error", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds the "deg/1,min/1,sec*1000/1000" rational string; the sign is dropped by Math.abs. For
	 * example, 12.5 gives whole 12, minutes 12.5*60-720 = 30, seconds (1800-1800)*1000 = 0, so
	 * "12/1,30/1,0/1000".
	 */
	static public String convert(double latitude ) {
	    StringBuilder sb = new StringBuilder( 20 );
	    //get the whole degrees
	    double whole = Math.abs( latitude );

	    sb.setLength( 0 );
	    sb.append((int)whole);
	    sb.append("/1,");
	    //get the minutes
	    double temp = whole * 60.0 - (int) whole * 60.0;
	    sb.append( (int) temp);
	    sb.append("/1,");
	    //multiply out the decimal and get three decimal places worth of accuracy
	    temp = (temp * 60.0 - (int) temp * 60.0) * 1000.0;
	    sb.append( (int) temp);
	    sb.append("/1000");
	    return sb.toString();
	}
	
	/**
	 * Finds the display's natural orientation. A rotation of 0 or 180 with a landscape
	 * configuration, or 90 or 270 with a portrait one, means the unrotated display is landscape.
	 * Every other combination reports portrait.
	 */
	public static int getDeviceDefaultOrientation(Context context) {
	    WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Configuration config = context.getResources().getConfiguration();
	    int rotation = windowManager.getDefaultDisplay().getRotation();
	    if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
	                    config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
	        ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
	                    config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
	        return Configuration.ORIENTATION_LANDSCAPE;
	    }
	    else {
	        return Configuration.ORIENTATION_PORTRAIT;
	    }
	}
	
	/**
	 * The name is the current local time as 14 digits followed by the extension. Two calls within
	 * the same second therefore give the same name.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String GetFileName(String extension) {
		Calendar c = Calendar.getInstance(); 
		
		//format YYYYmmddhhiiss
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = df.format(c.getTime()) + extension;
		return fileName;
	}
	
	/**
	 * Builds exactly the same path as GetStoreDir.
	 */
	public static String GetDirectory(String fileName) {
		return Environment.getExternalStorageDirectory() + File.separator + "I am here" +
				File.separator + fileName;
	}
	
	/**
	 * A fixed path, so each new temporary image replaces the previous one.
	 */
	public static String GetTempImageDirectory() {
		return Environment.getExternalStorageDirectory() + File.separator + "temp.jpg";
	}
	
	public static String GetTempVideoDirectory() {
		return Environment.getExternalStorageDirectory() + File.separator + "temp.mp4";
	}
	
	
	
	public static String GetStoreDir(String fileName) {
		return Environment.getExternalStorageDirectory() + File.separator + "I am here" +
				File.separator + fileName;
	}
	
	/**
	 * Both streams are closed by try-with-resources even if the transfer throws. An existing dst
	 * is truncated before the bytes are written.
	 */
	public static void copy(File src, File dst) throws IOException {
	    try (FileInputStream in = new FileInputStream(src);
	         FileOutputStream out = new FileOutputStream(dst)) {
	    // Transfer bytes from in to out
	    
	    FileChannel inChannel = in.getChannel();
	    FileChannel outChannel = out.getChannel();
	    inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	}
	
	/**
	 * The inputs are passed as latitudes with longitude 0, so this measures metres along the zero
	 * meridian. The result is negative when lon_a is greater than lon_b.
	 */
	public static float get_x_distance(double lon_a, double lon_b) {
		float results[] = new float[3];
		Location.distanceBetween(lon_a, 0, lon_b, 0, results);
		if(lon_a > lon_b)
			return -results[0];
		return results[0];
	}
	
	/**
	 * The inputs are passed as longitudes at latitude 0, so this measures along the equator. The
	 * sign follows the same rule as get_x_distance.
	 */
	public static float get_y_distance(double lat_a, double lat_b) {
		float results[] = new float[3];
		Location.distanceBetween(0, lat_a, 0, lat_b, results);
		if(lat_a > lat_b)
			return -results[0];
		return results[0];
	}
	
	/**
	 * Plain Euclidean distance; for example, (0,0) and (3,4) give 5.
	 */
	public static float CalDist(float x, float y, float x_test, float y_test) {
		return (float) Math.sqrt((x-x_test)*(x-x_test)+(y-y_test)*(y-y_test));
	}
	
	/**
	 * Adds each ancestor's left offset until the parent is the root view. Each parent on the way
	 * must be a View, or the cast fails.
	 */
	public static int getRelativeLeft(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	public static int getRelativeTop(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	
	/**
	 * Returns false when there is no active network. A network that is still connecting counts as
	 * online.
	 */
	public static boolean CheckInternetStatus(Context context) {
	    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connectivity.getActiveNetworkInfo();
	    return info != null && info.isConnectedOrConnecting();
	}
	
	/**
	 * Returns null when the file is missing, unreadable or holds a rejected class. It also returns
	 * null when the stored object was itself null, so callers cannot tell these cases apart.
	 * Errors are only printed.
	 */
	public static Object LoadObject(String fileName) {
		Object object = null;
		try {
			File file = new File(GetStoreDir(fileName));
	        FileInputStream fileInputStream = new FileInputStream(file);
	        // The file lies on shared storage, so only java.lang and java.util classes are read back.
	        try (ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream) {
	        	@Override
	        	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
	        		// The pattern allows optional array brackets, then either a java.lang or
	        		// java.util class name or one primitive type code. A rejected class raises
	        		// InvalidClassException, which the IOException handler catches.
	        		if (!desc.getName().matches("\\[*(L?java\\.(lang|util)\\.[\\w.$]+;?|[ZBCSIJFD])"))
	        			throw new InvalidClassException(desc.getName(), "not read from shared storage");
	        		return super.resolveClass(desc);
	        	}
	        }) {
	        object = objectInputStream.readObject();
	        } finally {
	        	fileInputStream.close();
	        }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        
		return object;
	}
	
	/**
	 * Overwrites any existing file. Failures, including a missing folder, are printed and not
	 * reported to the caller.
	 */
	public static void SaveObject(String fileName, Object object) {
		try {
			File file = new File(GetStoreDir(fileName));
	        FileOutputStream fileOutputStream = new FileOutputStream(file);
	        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
	        objectOutputStream.writeObject(object);
	        } finally {
	        	fileOutputStream.close();
	        }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The no button dismisses the dialog. Dismissing after yes is left to the supplied listener.
	 */
	public static void ShowAskYesNoDialog(Context context, final Dialog AskYesNoDialog,
			String dialogText, View.OnClickListener yesBtnOnClickListener) {
		// This has to come before setContentView; Android rejects window features requested after
		// content is set.
		AskYesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AskYesNoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		AskYesNoDialog.setContentView(R.layout.yes_no_dialog);
		TextView header = (TextView)AskYesNoDialog.findViewById(R.id.dialogheader);
		header.setText(dialogText);
		
		ImageButton yesBtn = (ImageButton)AskYesNoDialog.findViewById(R.id.yesbtn);
		ImageButton noBtn = (ImageButton)AskYesNoDialog.findViewById(R.id.nobtn);

		yesBtn.setOnClickListener(yesBtnOnClickListener);
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AskYesNoDialog.dismiss();
			}
		});
		AskYesNoDialog.show();
	}
}

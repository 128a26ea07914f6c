package new_camera;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import doublea.mobile.kunna.camlocator.CDSService;
import doublea.mobile.kunna.camlocator.Database;
import doublea.mobile.kunna.camlocator.ImageData;
import doublea.mobile.kunna.camlocator.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends the photo check-ins waiting in Database to the service, oldest first.
 */
public class IS_SendData {
    /**
     * The service's answer for the last check-in it took; FullScreenViewActivity_New shows it
     * once and clears it.
     */
    public static String upload_id = null;

    /**
     * Removes each check-in the service took and keeps the others for a later try. Blocking, so
     * run it off the main thread. Returns how many were taken.
     */
    public static synchronized int SendData(Context context) {
        Database db = new Database(context);
        CDSService cds_service = new CDSService(context);
        String AppName = context.getString(R.string.app_name);
        ArrayList<ImageData> ImageDataArray = db.GetImageData();
        int sent = 0;

        for (ImageData data : ImageDataArray) {
            String Result = cds_service.SavePhotoCheckIn(data.userID, data.regisUser, data.regisPass,
                    data.DateTime, data.IMEI, data.Version_code, data.Version_name, AppName,
                    data.Address, data.GPS_lat_lon, data.Note, EncodeImage(data.ImageName),
                    data.Application_name);
            Log.d("Brinovia", "SavePhotoCheckIn " + data.ImageName + ": " + Result);
            // Null means no answer and "NG" means refused; only other answers remove the row, so a
            // failed upload is tried again on the next run.
            if (Result != null && !Result.equals("NG")) {
                db.RemoveImageData(data.ImageName);
                // Overwritten on each success, so after several uploads only the last answer
                // remains.
                upload_id = Result;
                sent++;
            }
        }
        return sent;
    }

    /**
     * The image file in Base64, or "" when it can't be read.
     */
    static String EncodeImage(String path) {
        File file = new File(path);
        // A missing file reports length 0 here, then opening it throws, so the method returns "".
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // A file shorter than its reported length ends the loop early; the unread tail
                // stays zero bytes.
                if (n < 0) break;
                read += n;
            }
            in.close();
        } catch (IOException e) {
            return "";
        }
        // Base64.DEFAULT breaks the output into lines of 76 characters.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}

/*
 * Wraps IS_Photostamp web-service calls behind string and boolean results. Each method copies its
 * arguments into a request model and makes one call. An IOException is turned into a printed stack
 * trace and a null or false result. Only SavePhotoCheckIn passes the stored Context to
 * IS_Photostamp; the other methods use its no-argument constructor.
 */
package doublea.mobile.kunna.camlocator;

import IS_Service.IS_Photostamp;

import ObjectClass.FakeGPS;
import ObjectClass.MultiStamp;
import ObjectClass.PhotoCheckin;

import android.content.Context;

import java.io.IOException;

public class CDSService {
    /**
     * Set by the constructor and passed on only by SavePhotoCheckIn.
     */
    Context mContext;
    public static final String SOAP_NAMESPACE = "http://tempuri.org/";
    public static final String GetUserName_METHOD = "GetUserNameNew";
    public static final String GetUserName_ACTION = "http://tempuri.org/GetUserNameNew";
    public static final String SavePhotoCheckIn_METHOD = "SavePhotoCheckIn_1_4_7";
    public static final String SavePhotoCheckIn_ACTION = "http://tempuri.org/SavePhotoCheckIn_1_4_7";
    public static final String SaveApproval = "SaveApproval";
    public static final String SaveApproval_ACTION = "http://tempuri.org/SaveApproval";
    public static final String AutoTrack = "AutoTrack";
    public static final String GetPhoto_ACTION = "http://tempuri.org/getURLPhotoStamp";
    public static final String GetPhoto_METHOD = "getURLPhotoStamp";
    public static final String fakeGPS_METHOD = "fakeGPS";
    public static final String fakeGPS_ACTION = "http://tempuri.org/fakeGPS";

    public CDSService(Context c) {
        mContext = c;
    }

    /**
     * Returns the service's response string, or null when the call throws IOException.
     */
    public String SavePhotoCheckIn(String UserID, String User, String Pass, String Datetime, String IMEI, int VersionAndroid, String VersionNameApp, String AppName, String GPSPlace, String GPS, String Note, String Base64, String TemplateType) {
        PhotoCheckin.PhotoCheckInModels PCM = new PhotoCheckin.PhotoCheckInModels();
        // A non-numeric or null UserID is sent as 0 instead of failing; for example, "42" becomes
        // 42 and "abc" becomes 0.
        try {
            PCM.UserID = Integer.parseInt(UserID);
        } catch (Exception e) {
            PCM.UserID = 0;
            e.printStackTrace();
        }
        PCM.User = User;
        PCM.Pass = Pass;
        PCM.CreateDateTime = Datetime;
        PCM.IMEI = IMEI;
        PCM.VerstionAndroid = VersionAndroid;
        PCM.VersionNameApp = VersionNameApp;
        PCM.AppName = AppName;
        PCM.Place = GPSPlace;
        PCM.GPS = GPS;
        PCM.Note = Note;
        PCM.Base64 = Base64;
        PCM.TemplateType = TemplateType;

        IS_Photostamp IS = new IS_Photostamp(mContext);
        String Result = null;
        try {
            Result = IS.SavePhotoCheckIn(PCM);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Result;
    }

    /**
     * Returns the Result field of the FakeGPSResult, or null when the call throws IOException or
     * returns no result.
     */
    public String SaveFake(String User, String Pass, String Datetime, String IMEI, String VersionNameApp, String GPS, String Note, String BL) {
        FakeGPS.FakeGPSModels FM = new FakeGPS.FakeGPSModels();
        FM.User = User;
        FM.Pass = Pass;
        FM.DateTimes = Datetime;
        FM.IMEI = IMEI;
        FM.versionNameApp = VersionNameApp;
        FM.GPS = GPS;
        FM.Note = Note;
        FM.BL = BL;

        IS_Photostamp IS = new IS_Photostamp();
        FakeGPS.FakeGPSResult Result2 = null;
        try {
            Result2 = IS.FakeGPS(FM);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Result2 != null) {
            return Result2.Result;
        }
        return null;
    }

    /**
     * Returns the SaveApproval response string, or null on IOException. Every argument is copied
     * into the model as given, without checks.
     */
    public String SavePhotocheckinApproval(String Ticket, String UserID, String IMEI, String Comment, String ApproveID, String Status, String Base64, String ApprovedFrom) {
        IS_Photostamp IS = new IS_Photostamp();
        MultiStamp.SaveApprovalModels SAM = new MultiStamp.SaveApprovalModels();
        String Result = null;
        SAM.Ticket = Ticket;
        SAM.UserID = UserID;
        SAM.IMEI = IMEI;
        SAM.Comment = Comment;
        SAM.ApproveID = ApproveID;
        SAM.Status = Status;
        SAM.Base64 = Base64;
        SAM.ApprovedFrom = ApprovedFrom;

        try {
            Result = IS.SaveApproval(SAM);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Result;
    }

    /**
     * Sends the whole AutoTrackData batch in one call. A false result means either the service
     * reported failure or an IOException occurred, and callers cannot tell which.
     */
    public boolean ATWebService(AutoTrackData AT) {
        IS_Photostamp IS = new IS_Photostamp();
        boolean Result = false;

        try {
            Result = IS.AutoTrack(AT);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Result;
    }
}

/*
 * Wraps the POST endpoints of one photostamp web service with Retrofit. Each public method builds
 * its own Retrofit client on baseUrl with Gson conversion, creates the matching nested service
 * interface and sends its argument as the JSON body. All methods but GetDataT block on execute()
 * and return what the reply decodes to, and SavePhotoCheckIn turns any failure into "NG". GetDataT
 * instead enqueues its call and stores the reply in shared preferences. The constructor's Context
 * is the only shared state: getIMEI reads the device identifier through it, and GetUserName and
 * CheckCurrentVersion write that value into the request before sending.
 */
package IS_Service;

import ObjectClass.CheckCurrentVersion;
import ObjectClass.FakeGPS;
import ObjectClass.GetDataModels;
import ObjectClass.LoginInformation;
import ObjectClass.MultiStamp;
import ObjectClass.PhotoCheckin;
import ObjectClass.PhotoListInfomation;
import ObjectClass.URLPhotostamp;

import android.content.Context;
import android.content.SharedPreferences;

import doublea.mobile.kunna.camlocator.AutoTrackData;
import doublea.mobile.kunna.camlocator.R;
import doublea.mobile.kunna.camlocator.UserData;

import java.io.IOException;

import new_camera.PhoneState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class IS_Photostamp{
    /**
     * Stays null when the no-argument constructor is used; getIMEI and the GetDataT callback are
     * the only readers of this field.
     */
    Context ContextThis = null;
    public IS_Photostamp(){

    }

    public IS_Photostamp(Context context){
        ContextThis = context;
    }

    /**
     * The system property "photostamp.url" points the client at another server, such as the
     * stand-in of stubs/ on this machine.
     */
    private String baseUrl = System.getProperty("photostamp.url", "https://service.example/ws/api/photostamp/");
    public String getBaseURL(){
        return baseUrl;
    }

    public interface UserDataService {
        @POST("getUserData")
        Call<UserData> getusername(@Body LoginInformation loginInformation);
    }
    /**
     * Overwrites the caller's loginInformation.IMEI with getIMEI() before sending, so an IMEI set
     * by the caller is lost. execute() blocks the calling thread, throws IOException on network
     * failure and yields a null body for a non-2xx reply.
     */
    public UserData GetUserName(LoginInformation loginInformation) throws IOException
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        UserDataService UserDataService = retrofit.create(UserDataService.class);
        loginInformation.IMEI = getIMEI();
        Call<UserData> call = UserDataService.getusername(loginInformation);
        return call.execute().body();
    }

    public interface CheckCurrentVersionService {
        @POST("checkCurrentVersion")
        Call<CheckCurrentVersion> CheckCurrentVersion(@Body LoginInformation loginInformation);
    }
    /**
     * Same flow as GetUserName against checkCurrentVersion: the login data, with its IMEI
     * replaced, goes out and the version record comes back, or null on a non-2xx reply.
     */
    public CheckCurrentVersion CheckCurrentVersion(LoginInformation loginInformation) throws IOException
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CheckCurrentVersionService CheckCurrentVersionService = retrofit.create(CheckCurrentVersionService.class);
        loginInformation.IMEI = getIMEI();
        Call<CheckCurrentVersion> call = CheckCurrentVersionService.CheckCurrentVersion(loginInformation);
        return call.execute().body();
    }



    public interface GetURLPhotoStampService {
        @POST("PhotoList")
        Call<URLPhotostamp> GetURLPhotoStamp(@Body PhotoListInfomation photoListInfomation);
    }

    /**
     * Sends the filter unchanged, without IMEI stamping, and returns the decoded photo list or
     * null on a non-2xx reply.
     */
    public URLPhotostamp GetURLPhotoStamp(PhotoListInfomation photoListInfomation) throws IOException
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        GetURLPhotoStampService GetURLPhotoStampService = retrofit.create(GetURLPhotoStampService.class);
        Call<URLPhotostamp> call = GetURLPhotoStampService.GetURLPhotoStamp(photoListInfomation);
        return call.execute().body();
    }




    public interface GetTemplateService {
        @POST("Template")
        Call<String> GetTemplate(@Body GetDataModels models);
    }

    /**
     * Gson decodes the reply body into a String, which is returned as is for the caller to parse.
     */
    public String GetTemplate(GetDataModels models) throws IOException
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        GetTemplateService GetTemplateService = retrofit.create(GetTemplateService.class);
        Call<String> call = GetTemplateService.GetTemplate(models);
        return call.execute().body();
    }

    public interface GetDataService {
        @POST("GetData")
        Call<String> GetData(@Body GetDataModels models);
    }

    /**
     * Blocking counterpart of GetDataT: same endpoint and request, but the body is returned
     * directly instead of going to shared preferences.
     */
    public String GetData(GetDataModels models) throws IOException
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        GetDataService GetDataService = retrofit.create(GetDataService.class);
        Call<String> call = GetDataService.GetData(models);
        return call.execute().body();

    }

    public interface FackeGPSService {
        @POST("FakeGPS")
        Call<FakeGPS.FakeGPSResult> FakeGPS(@Body FakeGPS.FakeGPSModels fakeGPSModel);
    }
    /**
     * Posts the report unchanged and returns the server's FakeGPSResult, or null on a non-2xx
     * reply.
     */
    public FakeGPS.FakeGPSResult FakeGPS(FakeGPS.FakeGPSModels newposition) throws IOException
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        FackeGPSService FackeGPSService = retrofit.create(FackeGPSService.class);
        Call<FakeGPS.FakeGPSResult> call = FackeGPSService.FakeGPS(newposition);
        return call.execute().body();

    }

    public interface SaveApprovalService {
        @POST("SaveApproval")
        Call<String> SaveApproval(@Body MultiStamp.SaveApprovalModels saveApprovalModels);
    }
    public String SaveApproval(MultiStamp.SaveApprovalModels saveApprovalModels) throws IOException
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        SaveApprovalService SaveApproval = retrofit.create(SaveApprovalService.class);
        Call<String> call = SaveApproval.SaveApproval(saveApprovalModels);
        return call.execute().body();
    }

    public interface SavePhotoCheckInService {
        @POST("SavePhotoCheckIn")
        Call<PhotoCheckin.PhotoCheckInResult> SavePhotoCheckIn(@Body PhotoCheckin.PhotoCheckInModels photoCheckins);
    }
    /**
     * Every failure ends at "NG": a non-2xx status, an I/O error, a bad base URL, or a null body
     * whose Result access throws. On success it returns the server's Result text, which can itself
     * be null. Because the catch takes every Exception, the declared IOException never leaves this
     * method.
     */
    public String SavePhotoCheckIn(PhotoCheckin.PhotoCheckInModels photoCheckIns) throws IOException
    {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            SavePhotoCheckInService SavePhotoCheckIn = retrofit.create(SavePhotoCheckInService.class);
            Call<PhotoCheckin.PhotoCheckInResult> call = SavePhotoCheckIn.SavePhotoCheckIn(photoCheckIns);
            Response<PhotoCheckin.PhotoCheckInResult> response = call.execute();

            if (response.isSuccessful()) {
                PhotoCheckin.PhotoCheckInResult photoCheckInResult = response.body();
                return photoCheckInResult.Result;
            }
        } catch (Exception e) {
            // any failure falls through to "NG"
        }
        return "NG";
    }

    public interface AutoTrackService {
        @POST("AutoTrack")
        Call<Boolean> AutoTrack(@Body AutoTrackData photoCheckins);
    }

    /**
     * Returns a boxed Boolean, so a non-2xx reply gives null rather than false, and callers that
     * unbox it must handle that.
     */
    public Boolean AutoTrack(AutoTrackData autoTrackData) throws IOException
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AutoTrackService AutoTrack = retrofit.create(AutoTrackService.class);
        Call<Boolean> call = AutoTrack.AutoTrack(autoTrackData);
        return call.execute().body();
    }

    /**
     * enqueue returns at once, so the reply lands later in the preferences file named by
     * R.string.app_session, under the key GETDATA_SESSION. On Android, Retrofit runs that callback
     * on the main thread.
     */
    public String GetDataT(GetDataModels models) throws IOException
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        GetDataService GetDataService = retrofit.create(GetDataService.class);
        Call<String> CallDataService = GetDataService.GetData(models);
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals and still needs to write the body into this method's scope.
        final String[] json = {null};
        // asynchronous: the response is stored in the session preferences
        CallDataService.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    json[0] = response.body();
                    // Needs ContextThis to be non-null when the response arrives.
                    SharedPreferences SaveSystem = ContextThis.getSharedPreferences(ContextThis.getResources().getString(R.string.app_session), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = SaveSystem.edit();
                    editor.putString("GETDATA_SESSION", json[0]);
                    editor.commit();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }

        });
        return json[0];
    }

    /**
     * Any exception while building PhoneState or reading the identifier yields "", so callers get
     * a non-null string unless phone.getIMEI itself returns null.
     */
    public String getIMEI() {
        String IMEI = "";

        try {
            PhoneState phone = new PhoneState(this.ContextThis);
            IMEI = phone.getIMEI();
        } catch (Exception e) {
            IMEI = "";
        }

        return IMEI;
    }

}

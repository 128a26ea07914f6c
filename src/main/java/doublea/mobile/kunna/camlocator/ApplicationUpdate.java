/*
 * Checks with the photostamp web service whether the installed app should be updated, and walks
 * the user through the update. CheckVersionUpdate runs the check on a worker thread, and every
 * dialog is posted through ui_Handler so it is built on that handler's looper thread. When the
 * server flags an update with a different version, DoUpdateProcess asks for confirmation and then
 * either opens the market details page or starts ApplicationDownloadUpdate on another thread. The
 * download writes the APK to external storage and posts progress to the dialog from
 * ShowDownloadDialog. It then hands the file to the package installer and exits the process.
 */
package doublea.mobile.kunna.camlocator;

import IS_Service.IS_Photostamp;

import ObjectClass.CheckCurrentVersion;
import ObjectClass.LoginInformation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.refactor.lib.colordialog.ColorDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import new_camera.SignInActivity;

import brinovia.library.General;

public class ApplicationUpdate {
    private static final String SOAP_NAMESPACE = "http://tempuri.org/";
    private static final String URL = "http://photostamp.example/photostamp_service/photocheckin.asmx?WSDL";
    private static final String checkCurrentVersion_ACTION = "http://tempuri.org/checkCurrentVersionWithToken";
    private static final String checkCurrentVersion_METHOD = "checkCurrentVersionWithToken";

    /**
     * 10 * 4 * 1024 = 40960 bytes. It is used only as the size of the read buffer in
     * ApplicationDownloadUpdate, so it caps each chunk, not the file.
     */
    private static final int MAX_APP_FILE_SIZE = 10 * 4 * 1024;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs
     * this object. Construct the object on the UI thread so the posted dialogs run there.
     */
    private Handler ui_Handler = new Handler();
    /**
     * Set by ShowDownloadDialog on the handler thread and read by the progress runnables. It stays
     * null until the first download dialog is shown.
     */
    private Dialog DownloadDialog = null;

    private Dialog AskYesNoDialog;
    /**
     * Both counters are written by the download thread and read inside posted runnables.
     * downloadtotalSize is the connection's content length, and downloadedSize adds up the bytes
     * written.
     */
    public int downloadtotalSize = 0;
    public int downloadedSize = 0;


    /**
     * Set before the worker thread starts and not cleared anywhere in this class, so later
     * CheckVersionUpdate calls on the same instance return without checking.
     */
    public boolean isCheckingUpdate = false;

    /**
     * Declared with a void return type, so this is an ordinary empty method rather than a
     * constructor. Instances use the implicit default constructor.
     */
    public void ApplicationUpdate() {

    }

    /**
     * Does nothing when either credential is empty or General.CheckInternetStatus returns false.
     * Otherwise it builds a LoginInformation from the credentials, the installed version name and
     * TypeLogin, and asks IS_Photostamp.CheckCurrentVersion. It then branches on three cases:
     * update flagged, login rejected, or neither.
     */
    public void CheckVersionUpdate(final Context c, final String User_Email_Val, final String User_Pass_Val, final String AppCode, final String TypeLogin) {
        if ((User_Email_Val.length() <= 0) || (User_Pass_Val.length() <= 0)) return;
        if (General.CheckInternetStatus(c.getApplicationContext())) {
            Log.d("brinovia","===> call CheckVersionUpdate begintime:"+new Date().getTime());
            if (!isCheckingUpdate) {
                isCheckingUpdate = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String AppName = GetApplicationName(c);
                        String AppCode = c.getString(R.string.cds_app_code);
                        String AppVer = GetVersionName(c);
                        String Token = FirebaseInstanceId.getInstance().getToken();
                        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                        LoginInformation LI = new LoginInformation();
                        LI.User = User_Email_Val;
                        LI.Pass = User_Pass_Val;
                        LI.Appversion = GetVersionName(c);
                        LI.TypeLogin = TypeLogin;

                        IS_Photostamp IS = new IS_Photostamp(c);
                        CheckCurrentVersion CCV = null;
                        // An IOException leaves CCV null, which falls through to the final else
                        // branch and is only logged.
                        try {
                            CCV = IS.CheckCurrentVersion(LI);
                        } catch (IOException e) {
                        }

                        if (CCV != null) {
                            String NewVer = CCV.VersionName;
                            String Link = CCV.Link;
                            if (CCV.IsUpdate) {
                                // compareTo is only tested for inequality, so any differing
                                // version string prompts. For example, server "3.7.5" against
                                // installed "3.7.4" prompts, while "3.7.4" against "3.7.4" does
                                // not.
                                if (NewVer.compareTo(AppVer) != 0) {
                                    DoUpdateProcess(c, AppName, AppVer, NewVer, Link, CCV.Note);
                                }

                            } else if (!CCV.IsLogin) {
                                // Reached only when no update is flagged and the server reports
                                // the login as invalid. The dialog is posted because this code
                                // runs on the worker thread.
                                ui_Handler.post(new Runnable() {
                                    public void run() {
                                        ColorDialog dialog = new ColorDialog(c);
                                        //set title
                                        dialog.setTitle(c.getString(R.string.status_sign_in_failed));
                                        //set content
                                        dialog.setContentText(c.getString(R.string.renew_signed_in));
                                        //set positive listener
                                        dialog.setPositiveListener(c.getString(R.string.about_ok), new ColorDialog.OnPositiveListener() {
                                            @Override
                                            public void onClick(ColorDialog dialog) {
                                                // OK sends the user to SignInActivity to sign in
                                                // again, while Cancel only dismisses.
                                                Intent i = new Intent(c, SignInActivity.class);
                                                c.startActivity(i);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeListener(c.getString(R.string.update_dialog_cancel), new ColorDialog.OnNegativeListener() {
                                            @Override
                                            public void onClick(ColorDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                    }
                                });
                            } else {
                                Log.d("Brinovia", "Application not found");
                            }
                        } else {
                            Log.d("Brinovia", "Update return zero");
                        }
                        Log.d("brinovia","===> call CheckVersionUpdate endtime:"+new Date().getTime());
                    }
                }).start();
            }
        } else {
            Log.d("Brinovia", "Cannot connect internet");
        }
    }

    /**
     * Posts the confirmation dialog, which shows the new version and the server's note. Confirming
     * opens the market details page unless NewVer is exactly "new". In that case the APK at Link
     * is downloaded on a fresh thread, because Android does not allow network I/O on the UI
     * thread.
     */
    private void DoUpdateProcess(final Context c, final String AppName, final String OldVer, final String NewVer, final String Link, final String Note) {
        ui_Handler.post(new Runnable() {
            public void run() {
                ColorDialog dialog = new ColorDialog(c);
                //set title
                dialog.setTitle(c.getString(R.string.update_dialog_confirm));
                //set content
                dialog.setContentText(c.getString(R.string.update_dialog_detail)+NewVer+"\n"+Note);
                dialog.setColor(R.color.Turquoise);
                //set positive listener
                dialog.setPositiveListener(c.getString(R.string.update_dialog_ok), new ColorDialog.OnPositiveListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        if (!NewVer.equals("new")) {
                            Intent i = new Intent (Intent.ACTION_VIEW , Uri.parse("market://details?id=doublea.mobile.kunna.camlocator"));
                            c.startActivity(i);
                        } else {
                            new Thread(new Runnable() {
                                public void run() {
                                    ApplicationDownloadUpdate(c, AppName+".apk", OldVer, NewVer, Link);
                                }
                            }).start();
                        }
                    }
                }).setNegativeListener(c.getString(R.string.update_dialog_cancel), new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * Streams the file at Link into the external storage download folder under AppName, launches
     * the installer with a file URI, and ends the process with System.exit(0). Malformed URLs and
     * I/O errors are only logged.
     */
    private void ApplicationDownloadUpdate(final Context c, final String AppName, final String OlderVer, final String NewVer, final String Link){
        try {
            Log.d("Brinovia", "Download from " + Link);
            URL url = new URL(Link);
            HttpURLConnection c1 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            c1.setRequestMethod("GET");
            c1.setDoOutput(false);
            c1.connect();

            String PATH = Environment.getExternalStorageDirectory() + "/download/";
            // Removes an earlier APK of the same name before writing. DeleteFile ignores any
            // failure.
            DeleteFile("/download/",AppName);
            File file = new File(PATH);
            // Creates the download directory if absent. The result is ignored because mkdirs also
            // returns false when the directory already exists.
            file.mkdirs();

            File outputFile = new File(file, AppName);
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = c1.getInputStream();
            downloadtotalSize = c1.getContentLength();
            Log.d("Brinovia", "File size = " + downloadtotalSize);
            // Posted before any progress update, and a handler runs its posts in order, so the
            // dialog exists by the time the first progress runnable executes.
            ui_Handler.post(new Runnable() {
                public void run() {
                    ShowDownloadDialog(c, AppName, OlderVer, NewVer, downloadtotalSize);
                }
            });
            byte[] buffer = new byte[MAX_APP_FILE_SIZE];
            int i = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((i = is.read(buffer)) > 0) {
                fos.write(buffer, 0, i);
                downloadedSize += i;
                ui_Handler.post(new Runnable() {
                    public void run() {
                        if(DownloadDialog != null) {
                            // Reads the shared counters when the runnable runs, not when it was
                            // posted, so it shows the latest count. The math is integer, e.g.
                            // 20480 of 81920 bytes gives 25.
                            int pg = (downloadedSize * 100) / downloadtotalSize;
                            ProgressBar bar = (ProgressBar) DownloadDialog.findViewById(R.id.DownloadProgress);
                            if(bar != null) bar.setProgress(pg);
                        }
                    }
                });
            }
            Log.d("Brinovia", "Download bp 9");

            fos.close();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/"+AppName)),
                    "application/vnd.android.package-archive");
            c.startActivity(intent);
            System.exit(0);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d("Brinovia", "Download error: " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Brinovia", "Download error: " + e.toString());
        }
    }

    /**
     * Returns the versionName of the installed package, or "Unknown version" when the package
     * lookup fails.
     */
    private String GetVersionName(Context configContext) {
        String AppVer="Unknown version";
        try
        {
            PackageInfo pInfo = configContext.getPackageManager().getPackageInfo(configContext.getPackageName(), 0);
            AppVer = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return AppVer;
    }

    /**
     * Builds the non-cancelable progress dialog from update_dialog, with a 0–100 bar and a detail
     * text of name, both versions and size. Size thresholds use strict greater-than: 1572864 bytes
     * shows "1.50 MB", 2048 shows "2.00 kB", and exactly 1024 shows "1024 byte". String.format
     * uses the default locale, so the decimal separator can differ by device. The cancel button
     * exits the whole process, which also stops the download thread.
     */
    @SuppressLint("DefaultLocale")
    private void ShowDownloadDialog(final Context c, String AppName, String OldVer, String NewVer, int DownloadSize) {
        DownloadDialog = new Dialog(c);
        DownloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DownloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DownloadDialog.setContentView(R.layout.update_dialog);

        DownloadDialog.setCancelable(false);
        ProgressBar bar = (ProgressBar)DownloadDialog.findViewById(R.id.DownloadProgress);
        bar.setMax(100);
        bar.setProgress(0);
        String fileSize;
        if(DownloadSize > 1024*1024) {
            fileSize = String.format("%.2f MB", (float) DownloadSize / (1024f * 1024f));
        } else if(DownloadSize > 1024) {
            fileSize = String.format("%.2f kB", (float) DownloadSize / 1024f);
        } else {
            fileSize = DownloadSize + " byte";
        }

        TextView DownloadDetail = (TextView)DownloadDialog.findViewById(R.id.DownloadDetail);
        DownloadDetail.setText(c.getString(R.string.update_dialog_appname)+" "+AppName+"\n"+c.getString(R.string.update_dialog_current_version)+" "+OldVer+"\n"+
                c.getString(R.string.update_dialog_latest_version)+" "+NewVer+"\n"+c.getString(R.string.update_dialog_file_size)+" "+fileSize);
        Button UpdateCancel = (Button)DownloadDialog.findViewById(R.id.UpdateCancel);

        UpdateCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("Brinovia", "Download exit");
                DownloadDialog.dismiss();
                System.exit(0);
            }
        });
        DownloadDialog.show();
    }

    /**
     * Shows a title-less yes/no dialog with Header as its text. Yes runs only the caller's
     * listener, with no dismissal done here, while No only dismisses.
     */
    private void ShowAskYesNoDialog(Context c, String Header, View.OnClickListener yes) {
        AskYesNoDialog = new Dialog(c);
        AskYesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AskYesNoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AskYesNoDialog.setContentView(R.layout.yes_no_dialog);

        TextView dialogheader = (TextView)AskYesNoDialog.findViewById(R.id.dialogheader);
        dialogheader.setText(Header);
        ImageButton YesBtn = (ImageButton)AskYesNoDialog.findViewById(R.id.yesbtn);
        ImageButton NoBtn = (ImageButton)AskYesNoDialog.findViewById(R.id.nobtn);

        YesBtn.setOnClickListener(yes);
        NoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AskYesNoDialog.dismiss();
            }
        });
        AskYesNoDialog.show();
    }

    /**
     * Joins the external storage root, PATH and FileName, so PATH needs leading and trailing
     * slashes as in "/download/". Both the result of delete and any exception are ignored.
     */
    private static void DeleteFile(String PATH, String FileName)
    {
        String Path = Environment.getExternalStorageDirectory().toString()+PATH;
        try {
            File fdelete = new File(Path+FileName);
            fdelete.delete();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the package's label from the PackageManager, or "(unknown)" when the application
     * info cannot be found.
     */
    private String GetApplicationName(Context c) {
        final PackageManager pm = c.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInformation = null;
        try {
            applicationInformation = pm.getApplicationInfo(c.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        final String applicationName = (String) (applicationInformation != null ? pm.getApplicationLabel(applicationInformation) : "(unknown)");
        return applicationName;
    }
}

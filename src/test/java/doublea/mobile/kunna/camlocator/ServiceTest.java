package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import photostamp.PhotostampServer;

/**
 * Starts the photostamp web service stand-in on a free port of this machine for each test and
 * points the app at it.
 */
public abstract class ServiceTest {
    protected PhotostampServer service;
    protected Application app;
    protected MediaStoreStandIn mediaStore = new MediaStoreStandIn();

    @Before
    public void startService() throws Exception {
        // Port 0 lets the server pick a free port; getUrl reports the one it got.
        service = new PhotostampServer(0, new File("stubs/photostamp/data.json"));
        System.setProperty("photostamp.url", service.getUrl());
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it found for the first test's storage folder; each test
        // has its own folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Media inserts and deletes now land in this test's own mediaStore instance.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        // These are granted up front, so the app reads location and phone state without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopService() {
        // Stopping frees the port and the server's threads before the next test.
        service.stop();
    }

    /** Signs the user in through the app's own sign-in call, as SignInActivity does. */
    protected void signIn(String user, String pass) {
        // A non-null answer means the sign-in succeeded.
        assertTrue(new_camera.SignInActivity.SignIn(app, user, pass) != null);
    }

    /**
     * Takes a photo from Camera_capture at the given place: the test plays the camera app, writing
     * a JPEG to the EXTRA_OUTPUT it was given. Returns the intent that opens the viewer.
     */
    protected Intent takePhoto(Camera_capture camera, double lat, double lon) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        camera.findViewById(R.id.buttonCapture).performClick();
        Intent cameraIntent = shadowOf(camera).getNextStartedActivity();
        // The capture button may start other activities first; skip to the camera intent.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(cameraIntent.getAction())) {
            cameraIntent = shadowOf(camera).getNextStartedActivity();
        }
        Uri output = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 90, 160));
        // Written through the content resolver, because EXTRA_OUTPUT may be a content Uri.
        try (OutputStream os = app.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // Null data, as from a camera app given EXTRA_OUTPUT: the picture is only in the file.
        shadowOf(camera).receiveResult(cameraIntent, android.app.Activity.RESULT_OK, null);
        // The next activity started after the result is the viewer.
        return shadowOf(camera).getNextStartedActivity();
    }

    /**
     * A user can reach and read each control: it lies whole inside its window, a button's word
     * stands on one line and a button's image is scaled to fit it.
     */
    protected static void assertInWindow(View window, int... ids) {
        for (int id : ids) {
            View view = window.findViewById(id);
            String name = view.getResources().getResourceEntryName(view.getId());
            Rect shown = new Rect();
            // getGlobalVisibleRect is false when the view is fully hidden. A visible size equal to
            // the view's size means nothing is clipped.
            assertTrue(name + " inside the window", view.getGlobalVisibleRect(shown)
                    && shown.width() == view.getWidth() && shown.height() == view.getHeight());
            if (view instanceof TextView) assertEquals(name + " on one line", 1, ((TextView) view).getLineCount());
            if (view instanceof ImageView) {
                RectF image = new RectF(((ImageView) view).getDrawable().getBounds());
                ((ImageView) view).getImageMatrix().mapRect(image);
                // mapRect applies the view's scaling, so the drawn width is compared, not the
                // drawable's own.
                assertTrue(name + " image fits", image.width() <= view.getWidth());
            }
        }
    }

    /** Writes a photo as some other camera app might: its EXIF create date reads "2026/12/01 09:00:00". */
    protected static void writePhotoWithOtherDateForm(File file) throws Exception {
        // A plain JPEG goes to a side file first, then is copied into file with the tag added. The
        // side file is left in place.
        File plain = new File(file.getPath() + ".plain");
        try (OutputStream os = new FileOutputStream(plain)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        TiffOutputSet exif = new TiffOutputSet();
        exif.getOrCreateExifDirectory().add(new TiffOutputField(ExifTagConstants.EXIF_TAG_CREATE_DATE,
                TiffFieldTypeConstants.FIELD_TYPE_ASCII, 19, "2026/12/01 09:00:00".getBytes()));
        try (OutputStream os = new FileOutputStream(file)) {
            new ExifRewriter().updateExifMetadataLossless(plain, os, exif);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 50 ms make 20 s. Each round idles the main looper, so posted results run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last check, so a change in the final round still counts. The latest toast usually
        // shows why it failed.
        assertTrue("condition not reached in time; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }
}

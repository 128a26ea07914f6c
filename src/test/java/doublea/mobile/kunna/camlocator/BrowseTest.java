/*
 * Tests the two photo viewers. Before each test, three JPEGs are written, each with its own
 * colour, EXIF time and GPS point, and a second activity is registered to receive image shares.
 * Both viewers page newest first. The new viewer is checked for the grid-list round trip, the map
 * intent, the FileProvider share, delete after asking, and Use. The old viewer is checked for
 * accelerometer button rotation, the file-Uri share, list, map, delete, resend and reset.
 */
package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import new_camera.FullScreenViewActivity_New;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;

import brinovia.library.General;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest extends ServiceTest {
    /**
     * Not in date order, so the tests show that the viewers sort. The names are 14 digits like
     * GetFileName's output.
     */
    static final String[] NAMES = {"20261201090000.jpg", "20261203090000.jpg", "20261202090000.jpg"};
    /**
     * Every viewer button that both screens must show.
     */
    static final int[] BUTTONS = {R.id.ShowList, R.id.Delete, R.id.share, R.id.UseImage, R.id.ResetCap,
            R.id.map, R.id.resend_data};

    /** Three photos taken on three days, each at another place. */
    @Before
    public void photos() throws Exception {
        General.CreateDirectory(app);
        for (int i = 0; i < NAMES.length; i++) {
            File file = new File(General.GetDirectory(NAMES[i]));
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            // The red channel is 0, 40 or 80, so the three pictures differ.
            picture.eraseColor(Color.rgb(40 * i, 90, 160));
            try (FileOutputStream os = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            ExifInterface exif = new ExifInterface(file.getPath());
            // charAt(7) is the last digit of the day in the name, so each EXIF time agrees with
            // its file name.
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2026:12:0" + NAMES[i].charAt(7) + " 09:00:00");
            // Photo i lies at latitude 10 + i and longitude 100 + i, which lets the map URIs tell
            // which photo is shown.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, General.convert(10 + i));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, General.convert(100 + i));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        // A second app that accepts ACTION_SEND for images gives the share chooser a real target.
        ComponentName other = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    @Test
    public void theNewViewerPagesNewestFirstListsMapsSharesAndDeletesAfterAsking() throws Exception {
        FullScreenViewActivity_New viewer = Robolectric.buildActivity(FullScreenViewActivity_New.class).setup().get();
        assertInWindow(viewer.getWindow().getDecorView(), BUTTONS);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());

        // list: the grid returns the tapped position and the pager moves there
        viewer.findViewById(R.id.ShowList).performClick();
        Intent list = shadowOf(viewer).getNextStartedActivityForResult().intent;
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class, list).setup().get();
        GridView gridView = grid.findViewById(R.id.grid_view);
        // The grid builds no child views until populated, and the item click needs one.
        shadowOf(gridView).populateItems();
        gridView.performItemClick(gridView.getChildAt(2), 2, 2);
        // The grid's result is handed to the viewer by hand, as the system would on return.
        shadowOf(viewer).receiveResult(list, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        assertEquals(2, pager.getCurrentItem());

        // map: the photo's place and time go to a map app
        viewer.findViewById(R.id.map).performClick();
        Uri geo = shadowOf(viewer).getNextStartedActivity().getData();
        // Newest first puts NAMES[0], the oldest, at page 2, so the map shows its point 10,100.
        assertTrue(geo.toString(), geo.toString().startsWith("geo:0,0?q=10.0,100.0("));
        assertTrue(geo.getQuery().contains("2026:12:01 09:00:00"));

        // share: through the app's FileProvider
        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Still page 2, so NAMES[0]. The path goes through the provider's external_files root with
        // the space escaped as %20.
        assertEquals("content://doublea.mobile.kunna.camlocator.provider/external_files/I%20am%20here/" + NAMES[0], shared.toString());

        // delete asks first, then the oldest photo goes
        viewer.findViewById(R.id.Delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.yesbtn).performClick();
        // Yes deletes the file of the page shown, and the pager drops to two pages.
        assertFalse(new File(General.GetDirectory(NAMES[0])).exists());
        assertEquals(2, pager.getAdapter().getCount());

        // use returns the photo shown: the newest
        pager.setCurrentItem(0);
        viewer.findViewById(R.id.UseImage).performClick();
        // Page 0 is the newest photo, NAMES[1], and its path comes back as result_image.
        assertEquals(General.GetDirectory(NAMES[1]), shadowOf(viewer).getResultIntent().getStringExtra("result_image"));
    }

    @Test
    public void theOldViewerSharesListsMapsDeletesResendsResetsAndTurnsItsButtons() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer the viewer would get no sensor events to turn its buttons.
        shadowOf(sensors).addSensor(accelerometer);
        FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class).setup().get();
        assertInWindow(viewer.getWindow().getDecorView(), BUTTONS);

        // held upright: the buttons turn a quarter
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 9.8f, 0f}).build());
        assertEquals(270f, viewer.findViewById(R.id.ShowList).getRotation(), 0.01f);

        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The old viewer shares a plain file Uri of page 0, again the newest photo.
        assertEquals(Uri.fromFile(new File(General.GetDirectory(NAMES[1]))), shared);

        // list, then map and delete on the photo chosen
        viewer.findViewById(R.id.ShowList).performClick();
        Intent list = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(GridViewActivity.class.getName(), list.getComponent().getClassName());
        // A result with position 1 is delivered directly, without running the grid.
        shadowOf(viewer).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("position", 1));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        viewer.findViewById(R.id.map).performClick();
        // Page 1 is NAMES[2], the middle date, at 12,102.
        assertTrue(shadowOf(viewer).getNextStartedActivity().getDataString().startsWith("geo:0,0?q=12.0,102.0("));
        viewer.findViewById(R.id.Delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn).performClick();
        assertFalse(new File(General.GetDirectory(NAMES[2])).exists());

        viewer.findViewById(R.id.resend_data).performClick();
        assertEquals(ResendDataActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivityForResult().intent.getComponent().getClassName());

        viewer.findViewById(R.id.ResetCap).performClick();
        assertTrue(viewer.isFinishing());
        // Reset finishes the viewer with target 0 in its result.
        assertEquals(0, shadowOf(viewer).getResultIntent().getIntExtra("target", -1));
    }
}

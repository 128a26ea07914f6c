/*
 * Tests the image slider's two pieces. Utils.getFilePaths lists the photos and videos in the app's
 * directory, and FullScreenVideoAdapter shows video pages in a ViewPager. The first test checks
 * the list before and after the directory exists and after files are added. The second attaches
 * the adapter to a pager and plays the first page.
 */
package imageslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import brinovia.library.General;

import doublea.mobile.kunna.camlocator.R;

import imageslider.adapter.FullScreenVideoAdapter;
import imageslider.helper.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void photosAndVideosComeNewestFirstAndAnEmptyFolderGivesNone() throws Exception {
        Utils utils = new Utils(RuntimeEnvironment.getApplication());
        // Before CreateDirectory has run, the list comes back empty rather than failing.
        assertTrue(utils.getFilePaths().isEmpty());
        General.CreateDirectory(RuntimeEnvironment.getApplication());
        assertTrue(utils.getFilePaths().isEmpty());
        // The timestamp names are created out of order, so the expected order has to come from
        // sorting. notes.txt checks that other extensions are left out.
        for (String name : new String[] {"20261201080000.jpg", "20261203080000.mp4", "20261202080000.jpg", "notes.txt"}) {
            assertTrue(new File(General.GetDirectory(name)).createNewFile());
        }
        // A directory with a .jpg name must not be listed, though its stamp would be the newest.
        assertTrue(new File(General.GetDirectory("20261204080000.jpg")).mkdir());
        // Expected order is by the stamps in the names, newest first: 20261203 mp4, then 20261202
        // jpg, then 20261201 jpg.
        assertEquals(Arrays.asList(General.GetDirectory("20261203080000.mp4"), General.GetDirectory("20261202080000.jpg"),
                General.GetDirectory("20261201080000.jpg")), utils.getFilePaths());
    }

    @Test
    public void aVideoPagePlaysInAViewPager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        // No file is created for these paths in this test; only the URI that the VideoView
        // receives is checked.
        String video = General.GetDirectory("20261203080000.mp4");
        FullScreenVideoAdapter adapter = new FullScreenVideoAdapter(activity,
                new ArrayList<>(Arrays.asList(video, General.GetDirectory("20261202080000.mp4"))));
        pager.setAdapter(adapter);
        // Idling the main looper lets the pager instantiate and attach its pages.
        shadowOf(Looper.getMainLooper()).idle();
        // the pager has built the next page too; the shown one comes first
        assertEquals(2, pager.getChildCount());
        View page = pager.getChildAt(0);
        assertTrue(adapter.isViewFromObject(page, page));

        // play(0) is expected to give page 0's VVExe view the first path and start it.
        // Robolectric's shadow records the URI string and the playing state.
        adapter.play(0);
        VideoView videoView = page.findViewById(R.id.VVExe);
        assertEquals(video, shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());
        adapter.pausevideo();
    }
}

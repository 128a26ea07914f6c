package imageslider.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import doublea.mobile.kunna.camlocator.R;

import java.util.ArrayList;

/**
 * Pager of video pages; one shared VideoView field tracks the page the pager shows.
 */
public class FullScreenVideoAdapter extends PagerAdapter {

    LayoutInflater inflater ;
    private Activity _activity;
    private ArrayList<String> _videoPaths;
    private VideoView mVideoView;

    public FullScreenVideoAdapter(Activity activity, ArrayList<String> videoPaths) {
        this._activity = activity;
        this._videoPaths = videoPaths;
    }

    @Override
    public int getCount() {
        return this._videoPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the root views returned by instantiateItem, which the layout must make
        // RelativeLayouts or this cast fails.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_video, container,
                false);

        // Each new page sets it; ViewPager creates neighbouring pages ahead of time, so
        // setPrimaryItem points it back at the visible page.
        mVideoView = (VideoView) viewLayout.findViewById(R.id.VVExe);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(false);
            }
        });

        MediaController mediaController = new MediaController(_activity.getApplicationContext() ,false);
        mediaController.setAnchorView(mVideoView);

        mVideoView.setMediaController(mediaController);

        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mVideoView = (VideoView) ((View) object).findViewById(R.id.VVExe);
    }

    /**
     * Acts on the visible page's VideoView and throws if no page has been instantiated yet.
     */
    public void pausevideo() {
        mVideoView.stopPlayback();
    }

    /**
     * Loads the path at the given position into the visible page's VideoView.
     */
    public void play(int position) {
        mVideoView.setVideoURI(Uri.parse("" + _videoPaths.get(position)));
        mVideoView.requestFocus();
        mVideoView.start();
    }
}

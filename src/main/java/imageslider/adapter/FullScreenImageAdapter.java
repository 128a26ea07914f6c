/*
 * Each page inflates the full-screen layout, decodes its file through decodeToFit and adds the
 * layout to the pager, and destroyItem removes that layout again. The rotation is read when a page
 * is made, so a change only reaches pages built afterwards.
 */
package imageslider.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import doublea.mobile.kunna.camlocator.R;

import java.util.ArrayList;

/**
 * Pager of photo pages: each file is decoded at a size that fits the screen and turned by the
 * rotation last given to setRotage.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private Activity _activity;
    private ArrayList<String> _imagePaths;
    /**
     * Degrees; 0, 360 or any multiple of 360 means no turn.
     */
    private int rotage = 0;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
        this._activity = activity;
        this._imagePaths = imagePaths;
    }

    public void setRotage(int rotage) {
        this.rotage = rotage;
    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself as the page key, so a page matches
        // only its own view. The layout's root must be a RelativeLayout for this cast.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);
        ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);

        Bitmap bitmap = decodeToFit(_imagePaths.get(position));
        // Turns by any angle that is not a whole turn: 90 or -90 rotate, 360 does not. A null
        // bitmap leaves the page blank.
        if (bitmap != null && rotage % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotage);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        imgDisplay.setImageBitmap(bitmap);

        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers the screen; null for a file
     * that is not a picture (a video page).
     */
    private Bitmap decodeToFit(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        DisplayMetrics metrics = _activity.getResources().getDisplayMetrics();
        // The screen's longer side, at least 1 so the loop below ends.
        int screen = Math.max(1, Math.max(metrics.widthPixels, metrics.heightPixels));
        int sample = 1;
        // Doubles while half the image's longer side still reaches the screen. For 4000x3000 on a
        // 1920 screen, 4000/2 = 2000 passes and 4000/4 = 1000 fails, so sample is 2 and 2000x1500
        // is decoded.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen) {
            sample *= 2;
        }
        // The same options, now decoding the pixels at the chosen sample.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}

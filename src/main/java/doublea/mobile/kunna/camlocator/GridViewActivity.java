/*
 * Builds the list of paths once in onCreate and shows it through an inline BaseAdapter whose
 * positions index that list. A tap closes this screen with RESULT_OK and the tapped index.
 */
package doublea.mobile.kunna.camlocator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import imageslider.helper.Utils;

import java.util.ArrayList;

/**
 * A grid of the photos; a tap returns its position to the viewer.
 */
public class GridViewActivity extends Activity {
    /**
     * Width and height of each cell in pixels.
     */
    private static final int THUMB_SIZE = 240;

    /**
     * Filled once in onCreate, so files added later only show when the screen is opened again.
     */
    private ArrayList<String> f_files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_view);

        f_files = new Utils(getApplicationContext()).getFilePaths();
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return f_files.size();
            }

            @Override
            public Object getItem(int position) {
                return f_files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused instead of making a new ImageView, then refilled for
                // the new position.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(GridViewActivity.this);
                imageView.setLayoutParams(new GridView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one eighth of each side: a 4000x3000 photo becomes 500x375, enough
                // for a 240-pixel cell. An .mp4 path doesn't decode, so its cell stays empty.
                options.inSampleSize = 8;
                imageView.setImageBitmap(BitmapFactory.decodeFile(f_files.get(position), options));
                return imageView;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller reads the index from the "position" extra.
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}

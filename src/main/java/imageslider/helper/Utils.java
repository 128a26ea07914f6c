package imageslider.helper;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import brinovia.library.General;

/**
 * Lists the photos and videos of the "I am here" folder.
 */
public class Utils {
    private Context _context;

    public Utils(Context context) {
        this._context = context;
    }

    /**
     * Full paths of the .jpg and .mp4 files, newest first: the names are yyyyMMddHHmmss, so the
     * reverse name order is the reverse time order and page 0 is the photo just taken.
     */
    public ArrayList<String> getFilePaths() {
        ArrayList<String> filePaths = new ArrayList<String>();
        File[] listFiles = new File(General.GetDirectory("")).listFiles();
        // listFiles gives null when the folder is missing or unreadable, and an empty list
        // results.
        if (listFiles == null) return filePaths;

        // File order compares whole paths. All files share one folder, so this is name order,
        // reversed.
        Arrays.sort(listFiles, Collections.reverseOrder());
        for (File file : listFiles) {
            // The name is lowercased so ".JPG" and ".MP4" count too.
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".mp4"))) {
                filePaths.add(file.getAbsolutePath());
            }
        }
        return filePaths;
    }
}

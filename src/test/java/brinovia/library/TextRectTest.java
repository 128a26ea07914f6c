/*
 * Checks TextRect's layout and drawing. prepare returns the height of the kept lines, each one
 * font line of descent minus ascent. Lines break at newlines and at the width, and lines past the
 * height are dropped. Native graphics mode is needed so draw puts real pixels into a bitmap.
 */
package brinovia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRectTest {

    static Paint paint() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        paint.setColor(Color.WHITE);
        return paint;
    }

    @Test
    public void textWrapsAtTheWidthAndAtNewLines() {
        Paint paint = paint();
        // ascent is negative, so descent minus ascent is the full height of one line.
        int line = paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent;
        TextRect rect = new TextRect(paint);
        assertEquals(line, rect.prepare("short", 400, 400));
        assertEquals(2 * line, rect.prepare("one\ntwo", 400, 400));
        int width = (int) Math.ceil(paint.measureText("abcd abcd"));
        // The width holds exactly two words, so five words wrap 2 + 2 + 1 into three lines.
        assertEquals(3 * line, rect.prepare("abcd abcd abcd abcd abcd", width, 400));

        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        rect.draw(new Canvas(bitmap), 10, 20);
        // The bitmap starts transparent, so any pixel with alpha marks drawn text; this finds the
        // rightmost one.
        int right = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) right = Math.max(right, x);
            }
        }
        // Text starts at x = 10 and must end within the wrap width, with one pixel of slack for
        // antialiasing.
        assertTrue("drawn within the width: " + right, right > 10 && right <= 10 + width + 1);
    }

    @Test
    public void linesPastTheHeightAreDroppedButTheFirstIsKept() {
        Paint paint = paint();
        int line = paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent;
        // A height of two lines plus one pixel fits two lines but not three, so only a and b
        // remain.
        assertEquals(2 * line, new TextRect(paint).prepare("a\nb\nc\nd", 400, 2 * line + 1));
        // a line taller than the height is still kept
        assertEquals(line, new TextRect(paint).prepare("a\nb", 400, line / 2));
    }
}

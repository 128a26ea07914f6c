package brinovia.library;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Text block drawn with one Paint: prepare wraps the text into lines no wider than maxWidth,
 * breaking at spaces where it can and at "\n" always, and keeps the lines that fit in maxHeight,
 * the first one always; draw then paints those lines from the given top-left corner.
 */
public class TextRect {
	private final Paint paint;
	private final ArrayList<String> lines = new ArrayList<String>();
	private int lineHeight = 0;
	private int ascent = 0;

	public TextRect(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Returns the height the kept lines take.
	 */
	public int prepare(String text, int maxWidth, int maxHeight) {
		lines.clear();
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// FontMetrics ascent is negative, measured up from the baseline. With ascent -20 and
		// descent 5, the baseline sits 20 below the top and a line takes 25.
		ascent = -metrics.ascent;
		lineHeight = metrics.descent - metrics.ascent;
		if (text == null || lineHeight <= 0) return 0;
		// At least one line is kept even when maxHeight is below one line. With maxHeight 60 and
		// lineHeight 25, two lines are kept.
		int maxLines = Math.max(1, maxHeight / lineHeight);

		// Limit -1 keeps trailing empty strings, so blank lines and a final "\n" still give an
		// empty line through the do-while.
		for (String paragraph : text.split("\n", -1)) {
			String rest = paragraph;
			do {
				if (lines.size() >= maxLines) return lines.size() * lineHeight;
				int count = paint.breakText(rest, true, maxWidth, null);
				if (count < rest.length()) {
					// The search may land on index count itself, the first character that did not
					// fit. A space at 0 would give an empty line, so it is ignored.
					int space = rest.lastIndexOf(' ', count);
					if (space > 0) count = space;
				}
				// This forces progress when not even one character fits, which would otherwise
				// loop forever.
				if (count <= 0) count = 1;
				lines.add(rest.substring(0, count));
				// Spaces at the start of the next line are dropped.
				rest = rest.substring(count).replaceFirst("^ +", "");
			} while (rest.length() > 0);
		}
		return lines.size() * lineHeight;
	}

	public void draw(Canvas canvas, int left, int top) {
		for (int i = 0; i < lines.size(); i++) {
			canvas.drawText(lines.get(i), left, top + ascent + i * lineHeight, paint);
		}
	}
}

package brinovia.library;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;

public class Exif {
	/**
	 * Writes the EXIF data of the JPEG "from" into the JPEG "to", whose picture stays as it is.
	 * Returns false, leaving "to" untouched, when "from" has no EXIF or either file can't be
	 * read or written.
	 */
	public static boolean copyExifData(File from, File to) {
		// The rewritten JPEG goes to a sibling file, because the rewriter reads "to" while it
		// writes and so cannot write into "to" itself.
		File tempFile = new File(to.getPath() + ".exif");
		try {
			IImageMetadata metadata = Sanselan.getMetadata(from);
			if (!(metadata instanceof JpegImageMetadata)) return false;
			TiffImageMetadata exif = ((JpegImageMetadata) metadata).getExif();
			if (exif == null) return false;

			OutputStream os = new BufferedOutputStream(new FileOutputStream(tempFile));
			try {
				new ExifRewriter().updateExifMetadataLossless(to, os, exif.getOutputSet());
			} finally {
				// Closed in finally, so the temp file is flushed and released before it is renamed
				// or deleted.
				os.close();
			}
			// File.renameTo may refuse to replace an existing file, so "to" is removed first.
			return to.delete() && tempFile.renameTo(to);
		} catch (Exception e) {
			e.printStackTrace();
			tempFile.delete();
			return false;
		}
	}
}

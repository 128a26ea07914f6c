/*
 * Compresses a repeated ASCII string with java.util.zip's DeflaterOutputStream, which writes zlib
 * format. It then checks that ZLibInflater.zlibInflate gives the same bytes back.
 */
package org.apache.sanselan.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class ZLibInflaterTest {

    @Test
    public void inflatesZlibData() throws Exception {
        byte[] text = "PhotoStamp PhotoStamp PhotoStamp".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        // Closing the stream finishes the deflater and writes the checksum trailer before
        // toByteArray reads the buffer.
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
            out.write(text);
        }
        assertEquals(new String(text, StandardCharsets.US_ASCII),
                new String(new ZLibInflater().zlibInflate(zlib.toByteArray()), StandardCharsets.US_ASCII));
    }
}

/*
 * Decompresses a zlib-wrapped byte array completely in memory and returns the whole inflated
 * result, read through the inherited getStreamBytes.
 */
package org.apache.sanselan.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

import org.apache.sanselan.ImageReadException;

public class ZLibInflater extends BinaryFileFunctions
{
    public final byte[] zlibInflate(byte[] bytes) throws ImageReadException,
            IOException
    {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

        InflaterInputStream iis = new InflaterInputStream(bis);

        byte[] result = getStreamBytes(iis);
        return result;
    }
}

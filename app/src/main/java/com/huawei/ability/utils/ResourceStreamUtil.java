/*
 * Reads a bundled resource fully into memory, 1 KB at a time, and closes the stream whether or not
 * the read fails.
 */
package com.huawei.ability.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceStreamUtil
{
    /** A resource of the application, such as "/resource/mime.properties", read whole. */
    public static byte[] getResourceAsByteArray(String absPath) throws IOException
    {
        // A leading / makes the path absolute within the application's resources; without it the
        // path is relative to this class's package, com/huawei/ability/utils.
        InputStream in = ResourceStreamUtil.class.getResourceAsStream(absPath);
        if (in == null)
        {
            throw new IOException(absPath + " could not be found");
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }
}

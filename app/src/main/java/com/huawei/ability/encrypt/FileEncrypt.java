/*
 * Copies a file's bytes to another file through FileConnection, 4 KB at a time, and reports the
 * outcome as a boolean instead of throwing. The caller keeps and closes src; dest is opened and
 * closed here.
 */
package com.huawei.ability.encrypt;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Stores a downloaded file under its final name. The library's player opens finished files as
 * they are, so the stored content is the file's own.
 */
public class FileEncrypt
{
    /** Writes src's content to a new file at destFileUrl; src stays as it is. */
    public static boolean encryptFile(FileConnection src, String destFileUrl)
    {
        FileConnection dest = null;
        try
        {
            dest = (FileConnection) Connector.open(destFileUrl, Connector.READ_WRITE);
            // create is called only for a missing file, because create on an existing one throws.
            if (!dest.exists())
            {
                dest.create();
            }
            InputStream in = src.openInputStream();
            OutputStream out = dest.openOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at the end of the stream; each pass writes exactly the n bytes
            // read, which can be fewer than 4096.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
            {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        }
        catch (Exception e)
        {
            // Any failure, whether in opening, creating or copying, gives false, and the
            // destination may then hold part of the data.
            return false;
        }
        finally
        {
            try
            {
                // dest is null when Connector.open itself failed.
                if (dest != null)
                {
                    dest.close();
                }
            }
            catch (Exception e)
            {
                // the copy is done or failed already
            }
        }
    }
}

/*
 * Fills this map from a stream of key=value lines, and writes or restores it in a compact binary
 * form. load reads bytes into one fixed buffer, decodes them with the given charset and stores
 * each complete line. It then moves the bytes of any unfinished line to the front of the buffer,
 * so the next read appends to them. The isIntegerValues flag, set by load or read, decides whether
 * values are Integers or Strings. write uses the same flag to choose how each value is written, so
 * values added by other means must be of that type.
 */
package com.huawei.ability.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Properties类
 *
 *
 */
public class Properties extends HashMap implements Externalizable
{

    /**
     * Chooses the value type for the whole map: true means Integer values, false means String
     * values.
     */
    private boolean isIntegerValues;

    /**
     *  Constructor
     */
    public Properties()
    {
    }

    /**
     * Casts the stored value to String, so it suits maps that were loaded without integer mode.
     */
    public String getProperty(String key)
    {
        return (String) this.get(key);
    }

    public void setProperty(String key, String value)
    {
        this.put(key, value);
    }

    public void load(InputStream in) throws IOException
    {
        // Uses UTF-8 and keeps every value as a String.
        this.load(in, "utf-8", false);
    }

    public void load(InputStream in, String encoding, boolean isInteger)
            throws IOException
    {

        // Stays set after loading, so a later write uses the same value type.
        this.isIntegerValues = isInteger;

        boolean hasLine = true;
        int valueEnd = 0;
        int nameStart = 0;
        // End of the last complete line found, kept across reads
        int lineEnd = 0;

        // A fixed buffer of 21504 bytes that holds the unfinished tail of the last pass plus the
        // newly read bytes.
        byte[] logbuff = new byte[1024 * 21];
        int startPosition = 0;

        int readlength = 0;
        while (true)
        {
            // Fills the buffer after the tail kept from the last pass, which occupies
            // startPosition bytes.
            readlength = in.read(logbuff, startPosition, logbuff.length
                    - startPosition);
            // At end of stream, a kept tail gets a closing line break so that a last line without
            // one is still stored.
            if (readlength == -1)
            {
                // the text after the last line break is the last line
                if (startPosition == 0 || startPosition >= logbuff.length)
                {
                    break;
                }
                logbuff[startPosition] = '\n';
                readlength = 1;
            }

            // A leading UTF-8 byte order mark is shifted out of the buffer and removed from the
            // byte count.
            if (logbuff[0] == (byte) 0xef && logbuff[1] == (byte) 0xbb
                    && logbuff[2] == (byte) 0xbf)
            {
                System.arraycopy(logbuff, 3, logbuff, 0, logbuff.length - 3);
                readlength -= 3;
            }

            String mmLine = "";
            // A null encoding decodes the bytes with the platform default charset.
            if (encoding != null)
            {
                mmLine = new String(logbuff, 0, startPosition + readlength,
                        encoding);
            }
            else
            {
                mmLine = new String(logbuff, 0, startPosition + readlength);
            }

            // Look for a line
            hasLine = true;
            nameStart = 0;
            while (hasLine && nameStart < mmLine.length())
            {

                // Skip empty lines and mark comment lines
                boolean comment = false;
                char c = mmLine.charAt(nameStart);
                // Skips runs of line breaks, but stops at the last character so that charAt stays
                // in range.
                while ((c == '\r' || c == '\n') && nameStart + 1 < mmLine.length())
                {
                    c = mmLine.charAt(++nameStart);
                }
                if (c == '#')
                {
                    comment = true;
                }

                // Find a key/value pair
                valueEnd = nameStart;
                c = '\n';
                while (valueEnd < mmLine.length())
                {
                    c = mmLine.charAt(valueEnd);
                    if (c == '\r' || c == '\n')
                    {
                        lineEnd = valueEnd;
                        hasLine = true;
                        break;
                    }
                    valueEnd++;
                }
                // Text after the last CR or LF in this pass waits for the next read, or the end.
                if (valueEnd >= mmLine.length())
                {
                    hasLine = false;
                    break;
                }

                // Blank lines and lines starting with '#' are passed over without being stored.
                if (valueEnd > nameStart && hasLine && comment == false)
                {
                    // Parse key/value
                    int equalSign = mmLine.indexOf('=', nameStart);
                    // an '=' on a later line does not belong to this one
                    if (equalSign == -1 || equalSign > valueEnd)
                    {
                        throw new IOException("no = separator: "
                                + mmLine.substring(nameStart, valueEnd));
                    }

                    // Splits at the first '=' and trims nothing. For example, "name = x" gives the
                    // key "name " and the value " x".
                    String key = mmLine.substring(nameStart, equalSign);
                    String valueTemp = mmLine
                            .substring(equalSign + 1, valueEnd);

                    if (isIntegerValues)
                    {
                        try
                        {
                            // A value that does not parse as an integer is not stored.
                            put(key, Integer.valueOf(valueTemp));
                        }
                        catch (NumberFormatException ex)
                        {
                            ex.toString();
                        }
                    }
                    else
                    {
                        put(key, valueTemp);
                    }
                }
                // A CR is taken as the start of a CRLF pair, so two characters are skipped. For
                // example, in "a=1\r\nb=2" the first line ends at 3, so the next line starts at 5.
                if (c == '\r')
                {
                    nameStart = lineEnd + 2;
                }
                else
                {
                    nameStart = lineEnd + 1;
                }
            }

            // Moves the unparsed tail to the front of the buffer so the next read appends after
            // it. nameStart counts characters; the buffer holds bytes.
            String parsed = mmLine.substring(0, Math.min(nameStart, mmLine.length()));
            // Re-encodes the parsed characters to count their bytes, because a multi-byte
            // character such as a 3-byte UTF-8 character takes more buffer bytes than characters.
            int parsedBytes = (encoding != null ? parsed.getBytes(encoding) : parsed.getBytes()).length;
            // Bytes left unparsed become the new startPosition and are copied to the front of the
            // buffer.
            if (parsedBytes < startPosition + readlength)
            {
                startPosition = startPosition + readlength - parsedBytes;
                System.arraycopy(logbuff, parsedBytes, logbuff, 0, startPosition);
            }
            else
            {
                startPosition = 0;
            }
        }

    }

    /**
     * Returns whatever keys() gives for this map.
     */
    public Object[] propertyNames()
    {
        return keys();
    }

    /**
     * Expects the layout produced by write: an int count, the value-type flag, then count pairs of
     * a UTF key and either an int or a UTF value. Entries are put into the existing map.
     */
    public void read(DataInputStream in) throws IOException
    {
        int s = in.readInt();
        this.isIntegerValues = in.readBoolean();
        for (int i = 0; i < s; i++)
        {
            String key = in.readUTF();
            Object value = null;
            if (isIntegerValues)
            {
                value = new Integer(in.readInt());
            }
            else
            {
                value = in.readUTF();
            }

            put(key, value);
        }
    }

    /**
     * Writes the entry count, the flag, then each key followed by its value, in the layout that
     * read consumes.
     */
    public void write(DataOutputStream out) throws IOException
    {
        out.writeInt(size());
        out.writeBoolean(this.isIntegerValues);
        Object[] o = keys();
        for (int i = 0; i < o.length; i++)
        {
            String key = (String) o[i];
            out.writeUTF(key);
            String value = null;
            if (isIntegerValues)
            {
                out.writeInt(((Integer) get(key)).intValue());
            }
            else
            {
                value = (String) get(key);
                out.writeUTF(value);
            }
        }
    }

}

/*
 * Reads and strips a block of command data appended to the end of an APK file. The file's last two
 * bytes hold a little-endian length n, and the n bytes just before them are a run of commands:
 * each is a name byte, a length byte and that many bytes of length-prefixed UTF-8 parameters.
 * readApk parses the block into CommandInfo objects through the recursive readCommands and
 * readParams. deleteApkCommandInfo writes a copy without the block to a fixed temporary path under
 * external storage. Helpers also locate an installed package's APK and convert byte values.
 */
package com.sdk.commplatform.dynamic.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.sdk.commplatform.dynamic.java.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class APKUtil
{
    private static final String TAG = "APKUtil";

    public APKUtil() {
    }

    private static short bytesToShort(byte[] b)
    {
        ByteBuffer buf = ByteBuffer.allocate(1);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(b[0]);
        buf.put(b[0]);
        return buf.getShort(0);
    }

    /**
     * Combines two bytes little-endian: bytes 0x14, 0x00 give 20, and a second byte with its high
     * bit set gives a negative short.
     */
    private static short readShortAt(byte buffer[], int offset)
    {
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(buffer[offset]);
        buf.put(buffer[offset + 1]);
        return buf.getShort(0);
    }

    /**
     * Each parameter is one signed length byte followed by that many UTF-8 bytes, and the method
     * recurses once per parameter until startIndex reaches endIndex. A negative length, or a
     * length that reaches endIndex when added to the current start, ends the list. Example: with
     * start 10 and end 15, length 4 reads bytes 11 to 14 and stops at 15, while length 5 is
     * rejected because 10 + 5 >= 15.
     */
    private static void readParams(long startIndex, RandomAccessFile raf,
                                   long endIndex, List params)
            throws IOException
    {
        Logger.d(TAG, "startIndex = " + startIndex + ", endIndex = " + endIndex);
        raf.seek(startIndex);
        byte temp[] = new byte[1];
        raf.readFully(temp);
        byte paramValueLength = temp[0];
        Logger.d(TAG, "paramValueLength = " + paramValueLength);
        if (paramValueLength < 0
                || (long) paramValueLength + startIndex >= endIndex)
        {
            Logger.d(TAG, "getParam return");
            return;
        }
        startIndex++;
        raf.seek(startIndex);
        byte contentByte[] = new byte[paramValueLength];
        raf.readFully(contentByte);
        String param = new String(contentByte, "utf-8");
        Logger.d(TAG, "paramValue = " + param);
        params.add(param);
        startIndex += paramValueLength;
        Logger.d(TAG, "startIndex = " + startIndex + ", endIndex = " + endIndex);
        if (startIndex < endIndex)
            readParams(startIndex, raf, endIndex, params);
    }

    /**
     * Each command is a name byte, a length byte L and L bytes of parameters; the next command
     * starts right after them. Example: name at 100, length byte at 101, L = 3, parameters at 102
     * to 104, next command at 105. A command whose length is negative, or whose length plus the
     * index of its length byte reaches endIndex, is dropped and parsing stops, while the commands
     * read before it are kept.
     */
    private static void readCommands(List commands, RandomAccessFile raf,
                                     long startIndex, long endIndex)
            throws IOException
    {
        Logger.d(TAG, "startIndex = " + startIndex + ", endIndex = " + endIndex);
        CommandInfo commandInfo = new CommandInfo();
        raf.seek(startIndex);
        byte temp[] = new byte[1];
        raf.readFully(temp);
        byte name = temp[0];
        Logger.d(TAG, "name = " + name);
        commandInfo.setNameID(name);
        startIndex++;
        raf.seek(startIndex);
        temp = new byte[1];
        raf.readFully(temp);
        byte commandValueLength = temp[0];
        Logger.d(TAG, "commandValueLength = " + commandValueLength);
        if (commandValueLength < 0
                || (long) commandValueLength + startIndex >= endIndex)
        {
            Logger.d(TAG, "getCommand return");
            return;
        }
        startIndex++;
        List params = new ArrayList();
        // The range handed over is exactly [startIndex, startIndex + L), so parameter reads stay
        // inside their own command.
        readParams(startIndex, raf, startIndex + commandValueLength, params);
        Logger.d(TAG, "startIndex = " + startIndex + ", endIndex = " + endIndex);
        commandInfo.setParams(params);
        commands.add(commandInfo);
        if (startIndex != -1L && startIndex < endIndex)
            readCommands(commands, raf, startIndex + commandValueLength,
                    endIndex);
    }

    /**
     * Turns two hex digits into one byte, high nibble first; the input needs an even length, and a
     * non-hex character yields -1 from Character.digit.
     */
    private static byte[] hexStringToBytes(String hexString)
    {
        int len = hexString.length();
        byte data[] = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
                    .digit(hexString.charAt(i + 1), 16));
        return data;
    }

    /**
     * Computes a cut point from the trailer, copies the file up to it into gameSDKUpdateTemp.apk,
     * then appends two zero bytes. For a positive length n the cut is totalLength - 2 - n - 2,
     * dropping the two bytes before the block, the block and the trailer: a 1000-byte file with n
     * = 20 gives a 976-byte copy that ends at 978 bytes. For n <= 0 only the trailer is dropped.
     * Returns true only when both the copy and the append finish.
     */
    public static boolean deleteApkCommandInfo(File file)
    {
        boolean deleteSuccess = false;
        try
        {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            long totalLenth = raf.length();
            Logger.d(TAG, "deleteApkCommandInfo | totalLenth = " + totalLenth);
            byte lengthBuffer[] = new byte[2];
            long startIndex = totalLenth - 2L;
            raf.seek(startIndex);
            raf.readFully(lengthBuffer);
            short contentLength = readShortAt(lengthBuffer, 0);
            Logger.d(TAG, "deleteApkCommandInfo | contentLength = " + contentLength);
            if (contentLength > 0)
            {
                startIndex -= contentLength;
                startIndex -= 2L;
                Logger.d(TAG, "deleteApkCommandInfo | startIndex = " + startIndex);
            }
            raf.close();
            InputStream inStream = null;
            OutputStream outStream = null;
            // Same path as DownloadService.tempApkPath. An existing copy is deleted first;
            // otherwise the gamesdk directory is created if it is missing.
            String tempPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/gamesdk/gameSDKUpdateTemp.apk";
            File tempFile = new File(tempPath);
            if (tempFile.exists())
            {
                tempFile.delete();
            }
            else if (!tempFile.getParentFile().exists())
                if (!tempFile.getParentFile().mkdirs())
                    Logger.d(TAG, "deleteCommandInfoFile mkdirs failed");
            boolean copied = false;
            try
            {
                inStream = new FileInputStream(file);
                outStream = new FileOutputStream(tempFile);
                byte buffer[] = new byte[1024];
                int bufferSize;
                // copy everything before the command info
                while ((bufferSize = inStream.read(buffer)) != -1)
                {
                    // startIndex counts the bytes still to copy. Full 1024-byte reads are written
                    // whole while at least 1024 remain, and a shorter final chunk is cut to the
                    // remainder; once the count is zero or below nothing more is written, though
                    // reading goes on to the end. Example: a cut of 976 in a 1000-byte file gives
                    // one 1000-byte read, of which 976 bytes are written.
                    if (bufferSize == 1024 && startIndex >= 1024L)
                        outStream.write(buffer, 0, bufferSize);
                    else if (startIndex > 0L)
                        outStream.write(buffer, 0, (int) Math.min(startIndex, bufferSize));

                    startIndex -= bufferSize;
                }
                copied = true;
            }
            catch (FileNotFoundException e)
            {
                Logger.e(TAG, "FileNotFoundException = ", e);
            }
            catch (IOException e)
            {
                Logger.e(TAG, "IOException = ", e);
            }
            finally
            {
                // A failure while closing the streams returns false, even when the copy itself
                // finished.
                try
                {
                    if (outStream != null)
                        outStream.close();
                    if (inStream != null)
                        inStream.close();
                }
                catch (IOException e)
                {
                    Logger.e(TAG, "IOException = ", e);
                    return deleteSuccess;
                }
            }
            if (!copied)
            {
                return deleteSuccess;
            }
            Logger.d(TAG, "deleteCommandInfoFile copySuccess");
            // The hex string becomes two zero bytes, which are appended at the end of the copy.
            String endTag = "0000";
            byte endTagBuffer[] = hexStringToBytes(endTag);
            tempFile = new File(tempPath);
            RandomAccessFile rafTemp = new RandomAccessFile(tempFile, "rw");
            totalLenth = tempFile.length();
            rafTemp.seek(totalLenth);
            rafTemp.write(endTagBuffer);
            rafTemp.close();
            deleteSuccess = true;
        }
        catch (FileNotFoundException e)
        {
            Logger.e(TAG, "readApk has exception:" + e.getMessage());
        }
        catch (IOException e)
        {
            Logger.e(TAG, "readApk has exception:" + e.getMessage());
        }
        return deleteSuccess;
    }

    /**
     * Returns the file named by the package's ApplicationInfo.sourceDir, or null when no package
     * has that name.
     */
    public static File getApkFile(Context context, String packageName)
    {
        File apkFile = null;
        try
        {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            String sourceDir = info.sourceDir;
            Logger.d(TAG, "sourceDir = " + sourceDir);
            apkFile = new File(sourceDir);
            Logger.d(TAG, "file.exists = " + apkFile.exists());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.e(TAG, "get app file exception:" + e.getMessage());
        }
        return apkFile;
    }

    /**
     * Reads the decimal text of each byte as hex: 12 becomes "12" and then 0x12, which is 18.
     */
    public static byte[] hexArrayToDecimalArray(byte b[])
    {
        byte newB[] = new byte[b.length];
        for (int i = 0; i < b.length; i++)
            newB[i] = ((Integer.valueOf(String.valueOf(b[i]), 16)).byteValue());

        return newB;
    }

    /**
     * Parses the bytes, decoded with the platform default charset, as a decimal integer: ASCII
     * "42" gives 42, and non-numeric text throws NumberFormatException.
     */
    public static int hexByte2DecimalInt(byte b[])
    {
        return Integer.valueOf(new String(b)).intValue();
    }

    /**
     * Parses the command block of this app's own installed APK.
     */
    public static List readAPKInfo(Context context)
    {
        Logger.d(TAG, "readAPKInfo");
        File apkFile = getApkFile(context, context.getPackageName());
        return readApk(apkFile);
    }

    /**
     * Returns an empty list when the trailer length is zero or negative, or on any I/O error, so
     * callers cannot tell a missing block from a failed read. For a length n the block spans
     * [totalLength - 2 - n, totalLength - 2), and readCommands walks it from its start.
     */
    public static List readApk(File file)
    {
        List commands = new ArrayList();
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(file, "r");
            long totalLenth = raf.length();
            Logger.d(TAG, "readApk | totalLenth = " + totalLenth);
            byte lengthBuffer[] = new byte[2];
            long startIndex = totalLenth - 2L;
            raf.seek(startIndex);
            raf.readFully(lengthBuffer);
            short contentLength = readShortAt(lengthBuffer, 0);
            Logger.d(TAG, "readApk | contentLength = " + contentLength);
            if (contentLength > 0)
            {
                startIndex -= contentLength;
                Logger.d(TAG, "readApk | startIndex = " + startIndex);
                readCommands(commands, raf, startIndex, totalLenth - 2L);
            }
        }
        catch (FileNotFoundException e)
        {
            Logger.e(TAG, "readApk has exception:" + e.getMessage());
        }
        catch (IOException e)
        {
            Logger.e(TAG, "readApk has exception:" + e.getMessage());
        }
        finally
        {
            FileUtils.closeStream(raf);
        }
        return commands;
    }
}

package com.huawei.ability.filemanager;

import com.huawei.ability.config.DataHandler;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileBrowserManager {
    private static final String TAG = "FileBrowserManager";

    public static final String MEGA_ROOT = "/";

    public static boolean canWrite(String path) {
        if (!path.startsWith("file://")) {
            path = "file:///" + path;
        }
        boolean writable = false;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(path);
            if (fc.exists()) {
                writable = fc.canWrite();
            }
            // On success the connection is closed here; when open or a query throws, the catch
            // block closes it instead.
            fc.close();
        } catch (IOException e) {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e1) {
                }
            }
        }
        return writable;
    }

    // Returns the sub-directories of the path (the roots for "/"), or null if the path doesn't exist
    public static Vector getFiles(String workPath) {
        Vector files = new Vector();
        if (workPath.startsWith("file:///")) {
            workPath = workPath.substring(8);
        }

        if ("".equals(workPath)) {
            workPath = MEGA_ROOT;
        }
        FileConnection fc = null;
        Enumeration fileEnum = null;
        try {
            // At the root no connection is opened, and the registry's drive roots are used as the
            // listing.
            if (MEGA_ROOT.equals(workPath)) {
                // "file:///"
                fileEnum = FileSystemRegistry.listRoots();
            } else {
                fc = (FileConnection) Connector.open(DataHandler.pathPrefixRead + workPath);
                if (!fc.exists()) {
                    return null;
                }
                // The true flag asks the listing to include hidden entries.
                fileEnum = fc.list("*", true);
            }
            while (fileEnum.hasMoreElements()) {
                String tmpString = (String) fileEnum.nextElement();
                // Only entries ending with "/" are directories, so plain files are dropped; after
                // a caught exception the entries gathered so far are returned.
                if (tmpString.endsWith("/")) {
                    files.addElement(tmpString);
                }
            }
        } catch (SecurityException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (null != fc) {
                    fc.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return files;
    }

    /**
     * Counts directory entries met during one search and is reset by searchByDir.
     */
    private static int dirNum = 0;

    /**
     * Accumulates matching paths across all recursive search calls; searchByDir replaces it with a
     * fresh Vector before each walk.
     */
    private static Vector vector = null;

    public static final int FILE_AUDIO = 0;

    public static final int FILE_VIDEO = 1;

    /**
     * Synchronized because the walk writes the static fields above. A type other than FILE_AUDIO
     * or FILE_VIDEO still walks the whole tree but returns an empty Vector.
     */
    public static synchronized Vector searchByDir(String path, int type) {
        dirNum = 0;
        vector = new Vector();
        search(path, type);
        return vector;
    }

    private static void search(String path, int type) {
        if (path.startsWith("file:///")) {
            path = path.substring(8);
        }
        if ("".equals(path)) {
            path = MEGA_ROOT;
        }

        FileConnection fc = null;
        Enumeration fileEnum = null;
        try {
            if (MEGA_ROOT.equals(path)) {
                fileEnum = FileSystemRegistry.listRoots();
            } else {
                // A trailing slash lets child names be appended directly, so "E:/Music" plus
                // "a.mp3" yields "E:/Music/a.mp3".
                if (!path.endsWith("/")) {
                    path += "/";
                }
                fc = (FileConnection) Connector.open(DataHandler.pathPrefixRead + path);
                if (!fc.exists()) {
                    return;
                }
                // Unlike getFiles, this plain list() call does not ask for hidden entries.
                fileEnum = fc.list();
            }
            while (fileEnum.hasMoreElements()) {
                String tmpString = (String) fileEnum.nextElement();
                if (tmpString.endsWith("/")) {
                    // At the root each entry is already a drive such as "E:/", so it is searched
                    // as is rather than appended to "/".
                    if (MEGA_ROOT.equals(path)) {
                        // Each recursive call has its own try block, so a failing subdirectory is
                        // skipped and the parent loop goes on.
                        search(tmpString, type);
                    } else {
                        search(path + tmpString, type);
                    }
                    dirNum++;
                } else {
                    if (type == FILE_AUDIO) {
                        if (isAudioFile(tmpString)) {
                            vector.addElement(path + tmpString);
                        }
                    } else if (type == FILE_VIDEO) {
                        if (isVideoFile(tmpString)) {
                            vector.addElement(path + tmpString);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (null != fc) {
                    fc.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Matches the lowercased text after the last dot, so "song.MP3" is audio, while a name without
     * a dot gives "" and is not.
     */
    public static boolean isAudioFile(String fileName) {
        String extent = getFileSuffix(fileName);
        if (extent.toLowerCase().equals("mp3") || extent.toLowerCase().equals("wma")
                || extent.toLowerCase().equals("wav") || extent.toLowerCase().equals("aac")
                || extent.toLowerCase().equals("amr")) {
            return true;
        }
        return false;
    }

    /**
     * Same suffix test as isAudioFile, checked against the video extension list.
     */
    public static boolean isVideoFile(String fileName) {
        String extent = getFileSuffix(fileName);
        if (extent.toLowerCase().equals("avi") || extent.toLowerCase().equals("mov")
                || extent.toLowerCase().equals("mp4") || extent.toLowerCase().equals("dat")
                || extent.toLowerCase().equals("rmvb") || extent.toLowerCase().equals("rm")
                || extent.toLowerCase().equals("wmv") || extent.toLowerCase().equals("3gp")
                || extent.toLowerCase().equals("vob") || extent.toLowerCase().equals("flv")
                || extent.toLowerCase().equals("dvd") || extent.toLowerCase().equals("mpg")
                || extent.toLowerCase().equals("swf") || extent.toLowerCase().equals("video")
                || extent.toLowerCase().equals("wmp")) {
            return true;
        }
        return false;
    }

    /**
     * "a.tar.gz" gives "gz", "name." gives "", and a null or dotless name gives "".
     */
    public static String getFileSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        if (index != -1) {
            return fileName.substring(index + 1).toLowerCase();
        }
        return "";
    }

    private static String getDriver(String str) {
        if (str.startsWith("file:///")) {
            str = str.substring(8);
        }
        return str.substring(0, str.indexOf('/') + 1);
    }

    public static boolean isDriverExist(String DirPath) {
        if (DirPath == null || "".equals(DirPath)) {
            return false;
        }
        boolean bExist = false;
        String tmpPath = getDriver(DirPath);
        Enumeration fileEnum = FileSystemRegistry.listRoots();
        while (fileEnum.hasMoreElements()) {
            // Registry roots are compared as strings, so the drive must match exactly, including
            // case and the trailing "/".
            if (tmpPath.equals(fileEnum.nextElement())) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    // Accepts paths with or without the "file:///" prefix
    public static boolean isFileExist(String filePath) {
        if (filePath == null || "".equals(filePath)) {
            return false;
        }
        if (!filePath.startsWith("file:///")) {
            filePath = "file:///" + filePath;
        }
        // A bare prefix names no file or drive and is rejected before any connection is opened.
        if ("file:///".equals(filePath)) {
            return false;
        }
        FileConnection fc = null;
        boolean exist = false;
        try {
            fc = (FileConnection) Connector.open(filePath);
            if (fc.exists()) {
                exist = true;
                // The finally block still closes the connection after this return.
                return true;
            } else {
                fc.close();
            }
            // Fallback used only for non-directory paths: the parent is listed, with hidden
            // entries included.
            if (!filePath.endsWith("/")) {
                fc = (FileConnection) Connector.open(getFatherPath(filePath));
                Enumeration fileEnum = fc.list("*", true);
                String destString = getFileName(filePath);
                while (fileEnum.hasMoreElements()) {
                    String tmpString = (String) fileEnum.nextElement();
                    // Prefix match, so checking "E:/d/song" is satisfied by an entry "song.mp3" or
                    // "song2.txt".
                    if (tmpString.startsWith(destString)) {
                        exist = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception e) {
                // If closing fails, the result found so far is returned.
                return exist;
            }
        }
        return exist;
    }

    public static boolean isFileHaveDownLoaded(String name, String serviceName) {
        boolean isHaveFile = false;
        String fileName;
        StringBuffer buffer = new StringBuffer();
        FileConnection fc = null;
        buffer.append(name);
        String tpm = "";
        if (serviceName.indexOf('?') != -1) {
            String temp = serviceName.substring(0, serviceName.indexOf('?'));
            buffer.append(temp.substring(temp.lastIndexOf('.')));
            tpm = temp.substring(temp.lastIndexOf('.'));
        } else {
            int index = serviceName.lastIndexOf('.');
            tpm = serviceName.substring(index);
            buffer.append(tpm);
        }
        // a name that already ends with the extension is matched without it
        if (name.endsWith(tpm)) {
            name = name.substring(0, name.length() - tpm.length());
            buffer = new StringBuffer(name).append(tpm);
        }
        try {
            // The download directory under DataHandler.workDirWrite is opened read-write and
            // listed with hidden entries.
            fc = (FileConnection) Connector
                    .open(DataHandler.workDirWrite + DataHandler.basicInfo.downLoadPath,
                            Connector.READ_WRITE);

            Enumeration fileList = fc.list("*", true);
            while (fileList.hasMoreElements()) {
                fileName = (String) fileList.nextElement();

                // An entry matches when it equals the built name, or when it contains both "clip["
                // and "].mp4", such as "clip[2].mp4".
                if (!fileName.equals(buffer.toString())
                        && (fileName.indexOf(name + "[") == -1
                        || fileName.indexOf("]" + tpm) == -1)) {
                    continue;
                } else {
                    isHaveFile = true;
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception e) {
            }
        }
        return isHaveFile;
    }

    /**
     * A directory path loses its last segment: "E:/a/b/" becomes "E:/a/". A file path keeps its
     * directory: "E:/a/b.txt" becomes "E:/a/". A drive root "E:/" gives "/", which is MEGA_ROOT
     * and stops makeDir's recursion.
     */
    public static String getFatherPath(String path) {
        String temp = path;
        String tmp = "";
        int index;
        if (path.endsWith("/")) {
            temp = temp.substring(0, temp.lastIndexOf('/'));
            index = temp.lastIndexOf('/');
            if (index != -1) {
                tmp = temp.substring(0, temp.lastIndexOf('/'));
            }
            return tmp + "/";
        } else {
            return temp.substring(0, temp.lastIndexOf('/') + 1);
        }
    }

    /**
     * Returns null for a directory path, and the whole string when it contains no "/".
     */
    public static String getFileName(String path) {
        if (path.endsWith("/")) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * path must not end with "/", because getFileName then returns null and the equals call fails.
     * Returns true at once when the name is unchanged.
     */
    public static boolean renameFile(String path, String newName) {
        if (path.startsWith("file:///")) {
            path = path.substring(8);
        }
        if (getFileName(path).equals(newName)) {
            return true;
        }
        FileConnection fc = null;
        boolean success = false;
        try {
            fc = (FileConnection) Connector.open(DataHandler.pathPrefixWrite + path);
            if (fc.exists()) {
                // rename takes only the new name, not a path, so the file stays in the same
                // directory.
                fc.rename(newName);
                fc.close();
                success = true;
            } else {
                fc.close();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception e) {
            }
        }
        return success;
    }

    /**
     * Returns true only when the entry existed and delete did not throw; any caught exception
     * leaves false.
     */
    public static boolean deleteFile(String path) {
        if (path.startsWith("file:///")) {
            path = path.substring(8);
        }
        FileConnection fc = null;
        boolean success = false;
        try {
            fc = (FileConnection) Connector.open(DataHandler.pathPrefixRead + path);
            if (fc.exists()) {
                fc.delete();
                fc.close();
                success = true;
            }
        } catch (SecurityException e) {
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Return codes: 0 when desName equals srcName or srcName is not listed in path, 1 when an
     * entry of path equals srcName, and 2 on a security or I/O failure. Directory entries end with
     * "/", so a directory srcName needs that slash to match.
     */
    public static int isSameName(String path, String desName, String srcName) {
        if (desName.equals(srcName)) {
            return 0;
        }
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(DataHandler.pathPrefixRead + path);
            Enumeration dirEnum = fc.list("*", true);
            while (dirEnum.hasMoreElements()) {
                String eleDir = (String) dirEnum.nextElement();
                if (srcName.equals(eleDir)) {
                    return 1;
                }
            }
            fc.close();
        } catch (SecurityException e) {
            return 2;
        } catch (IOException e) {
            return 2;
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Parents are created first through recursion. "E:/a/b/" calls makeDir("E:/a/"), which calls
     * makeDir("E:/"), whose parent "/" ends the chain; then "E:/", "E:/a/" and "E:/a/b/" are
     * created in that order where missing.
     */
    public static void makeDir(String path) {
        if (path.startsWith("file:///")) {
            path = path.substring(8);
        }
        String tmp = getFatherPath(path);
        if (!tmp.equals(MEGA_ROOT)) {
            makeDir(tmp);
        }
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path);
            if (!fc.exists()) {
                fc.mkdir();
                fc.close();
            }
        } catch (IOException e) {
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * path must be a full URL ending with "/", because children are opened as path + name. Only
     * direct children listed without hidden entries are deleted, one at a time; a child whose
     * delete throws is skipped, and the directory itself is kept.
     */
    public static void deleteDirPath(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (fc.exists()) {
                Enumeration fileEnum = fc.list();
                while (fileEnum.hasMoreElements()) {
                    String fileName = (String) fileEnum.nextElement();
                    FileConnection child = (FileConnection) Connector.open(path + fileName, Connector.READ_WRITE);
                    if (child.exists()) {
                        try {
                            child.delete();
                        } catch (Exception e1) {
                        }
                    }
                    closeFileConnection(child);
                }
            }
        } catch (IOException e) {
        } finally {
            closeFileConnection(fc);
        }
    }

    // free memory cann't less than (contentSize + 10K)
    public static boolean isHaveFreeMemory(String localPath, long contentSize) {
        FileConnection fConn = null;
        boolean isEnough = false;
        try {
            // Free space is queried on the drive root of localPath, as returned by getDriver.
            fConn = (FileConnection) Connector.open("file:///" + getDriver(localPath));
            // The margin is 10 * 1024 = 10240 bytes and the comparison is strict, so contentSize
            // 1000 needs availableSize above 11240; a failed open leaves false.
            if (fConn.availableSize() > contentSize + 10 * 1024) {
                isEnough = true;
            }
        } catch (Exception fofe) {
            fofe.printStackTrace();
        } finally {
            try {
                fConn.close();
            } catch (Exception e) {
            }
        }
        return isEnough;
    }

    /**
     * Accepts null and ignores IOException on close, so it can be called from finally blocks
     * without further handling.
     */
    public static void closeFileConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e) {
            }
        }
    }
}

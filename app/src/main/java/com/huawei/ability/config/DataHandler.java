/*
 * Holds the library's settings as public static fields that any class reads and writes directly,
 * with no locking; only the three play fields are volatile. addLang and addSid read language and
 * sid each time they are called, so a change to either shows up in the next URL built.
 */
package com.huawei.ability.config;

import com.huawei.ability.download.DownLoadTaskInfo;
import com.huawei.ability.model.BasicInfo;

import java.util.Vector;

/**
 * The library's shared settings and state. The app sets the server address, the session id and
 * the languages it ships; the paths are file URLs under the client folder "IDMAPPS" on drive E:.
 */
public class DataHandler
{
    /** The server's base URL, without a trailing "/". */
    public static String serverAddress = "";
    /** The session id sent with server requests. */
    public static String sid = "";
    /**
     * Read by addLang on every call; it is en until the app sets another code.
     */
    public static String language = "en";
    /** The language written right to left. */
    public static String langFa = "fa";
    public static String ua;
    public static String pathPrefixRead = "file:///";
    public static String pathPrefixWrite = "file:///";
    public static String workDirWrite = "file:///";
    public static BasicInfo basicInfo = new BasicInfo();
    /** Where downloads go: workDirWrite + basicInfo.downLoadPath once ClientFileManager has set it up. */
    public static String downloadPath = "file:///E:/IDMAPPS/download/";
    /** The name prefix of a download's partial file. */
    public static String tempPrefix = "~";
    public static String playMusicName;
    /**
     * The volatile play fields are read across threads without a lock, so each read sees the
     * latest write, but the three are not updated together as one step.
     */
    public static volatile boolean isNeedPlay;
    public static volatile DownLoadTaskInfo playInfo;
    /**
     * Starts at -1, before any task is set.
     */
    public static volatile int downAndPlayTaskID = -1;
    public static boolean isOnline = true;
    /** The languages the app ships, as codes: each has /language/<code>/resource_<code>.xml. */
    public static Vector languageResourece = new Vector();
    public static int languageID;

    static
    {
        // Runs at class load, so the list already holds en before the app adds its own codes.
        languageResourece.addElement("en");
    }

    public DataHandler()
    {
    }

    /** The language parameter of a request URL; after=1 puts "&" before it, else "?". */
    public static String addLang(int after)
    {
        // Example: with after=1 and language en this gives &lang=en, and any other value of after,
        // 0 included, gives ?lang=en. addSid builds its parameter the same way from sid.
        return (after == 1 ? "&" : "?") + "lang=" + language;
    }

    /** The session parameter of a request URL; after=1 puts "&" before it, else "?". */
    public static String addSid(int after)
    {
        return (after == 1 ? "&" : "?") + "sid=" + sid;
    }
}

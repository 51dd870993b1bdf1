/*
 * Groups the SDK's constants: server addresses, version and report interval; endpoint addresses
 * built from the server address; external-storage paths; platform ids; network-type labels; a
 * command key; and report field keys with the & and = separators.
 */
package com.huawei.edata.config;

import android.os.Environment;

public class SDKConstant {

  public static class SDKConfig {
    public static String PUBLISH_SERVER_URL = "analytics.example";
    public static String TEST_SERVER_URL = "analytics-test.example";
    /**
     * Mutable and defaults to the publish address; InvokeName reads it once when that interface
     * initializes, so changing it afterwards leaves the endpoint strings unchanged.
     */
    public static String SERVER_URL = PUBLISH_SERVER_URL;
    public static String SDK_VERSION = "1.0.1.0";

    public static int REPORT_INTERVAL = 300;
  }

  public interface InvokeName {
    /**
     * Each endpoint is SERVER_URL plus a fixed path, e.g. analytics.example/sdk/event with the
     * default value.
     */
    public static final String RUNINFO = SDKConfig.SERVER_URL + "/sdk/runinfo";
    public static final String EVENT = SDKConfig.SERVER_URL + "/sdk/event";
    public static final String ERRORINFO = SDKConfig.SERVER_URL + "/sdk/errorinfo";
    public static final String BASEINFO = SDKConfig.SERVER_URL + "/sdk/baseinfo";
    public static final String REPLYINFO = SDKConfig.SERVER_URL + "/sdk/replyinfo";
  }

  public interface Path {
    /**
     * Computed when Path first initializes, from the external storage directory plus "/edata".
     */
    public static final String BASE_DEFALUT_PATH = Environment.getExternalStorageDirectory()
        .getPath()
        + "/edata";

    /**
     * Ends in "/" so that file names can be appended directly; EdataTools.createDbPath can create
     * such a directory.
     */
    public static final String DB_DEFALUT_PATH = BASE_DEFALUT_PATH + "/db/";

    public static final String LOG_DEFALUT_PATH = BASE_DEFALUT_PATH + "/log/";
  }

  public interface Pid {
    public static final int ANDROID = 1;

    public static final int IOS = 2;

    public static final int OTHER = 3;
  }

  public interface NetworkType {
    /**
     * These labels are what isFastMobileNetwork and getNetType return in EdataTools.
     */
    public static final String MOBILE_2G = "2G";

    public static final String MOBILE_3G = "3G";

    public static final String MOBILE_4G = "4G";

    public static final String WIFI = "wifi";
  }

  public interface ExtraCommand {
    public static final String COMMAND_PARAM = "COMMAND_PARAM";

    /**
     * Value paired with the COMMAND_PARAM key to request the start of reporting.
     */
    public static final int COMMAND_START_REPORT = 1;
  }

  public interface ReportInfoNode {
    public static final String TAG_AND = "&";

    public static final String TAG_EQUAL = "=";

    public static final String OSV = "OSV";

    public static final String SDKV = "SDKV";

    public static final String PSD = "PSD";

    public static final String IT = "IT";

    public static final String SD = "SD";

    public static final String CI = "CI";

    public static final String NT = "NT";

    public static final String FPN = "FPN";

    public static final String IMSI = "IMSI";

    public static final String UID = "UID";

    public static final String PN = "PN";

    public static final String AVC = "AVC";

    public static final String EAK = "EAK";

    public static final String DD = "DD";

    public static final String EC = "EC";

    public static final String SH = "SH";

    public static final String AVN = "AVN";

    public static final String DID = "DID";

    public static final String IP = "IP";

    public static final String EL = "EL";

    public static final String MF = "MF";

    public static final String AK = "AK";

    public static final String SID = "SID";

    public static final String PID = "PID";

    public static final String UC = "UC";

    public static final String MAC = "MAC";

    public static final String EN = "EN";

    public static final String T = "T";

    public static final String AN = "AN";

    public static final String SW = "SW";

    public static final String SERVERURL = "serverurl";

    public static final String INTERVALS = "intervals";

    public static final String AGE = "Age";

    public static final String SEX = "Sex";

  }
}

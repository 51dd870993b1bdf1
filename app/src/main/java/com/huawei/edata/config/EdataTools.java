/*
 * Static helpers that read device, package, network, display and storage facts from an Android
 * Context and format values for reports, such as hex text from a stream, URL-encoded values,
 * timestamps, random session ids and a Base64 SHA-256 digest. The methods share no state except
 * the HEX digit table. Several catch exceptions, log them, and return null or false instead of
 * throwing, while getWeith, getHeight, getMetrics and inputStream2String let failures reach the
 * caller. Device and subscriber ids pass through SecurityEncrypt before they are returned.
 */
package com.huawei.edata.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.huawei.edata.api.log.Logger;
import com.huawei.edata.config.SDKConstant.NetworkType;
import com.huawei.edata.util.Base64Util;
import com.huawei.edata.util.SHA256Util;
import com.huawei.edata.util.SecurityEncrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.UUID;

public class EdataTools {
  private static final String TAG = "EdataTools";

  /**
   * Index 0 to 15 maps a 4-bit value to its uppercase hex digit, so appendHex can look up each
   * nibble directly.
   */
  private static final String HEX = "0123456789ABCDEF";

  /**
   * A null context gives null instead of throwing.
   */
  public static String getPackageName(final Context context) {
    String pkgName = null;
    if (null != context) {
      pkgName = context.getPackageName();
    }
    return pkgName;
  }

  /**
   * Looks up the versionName of the app's own package; returns null for a null context or when the
   * package lookup fails, which is logged.
   */
  public static String getPackageVersionName(final Context context) {
    if (null == context) {
      return null;
    }
    PackageManager pm = context.getPackageManager();
    String name = context.getPackageName();
    String packageName = null;
    try {
      PackageInfo packageInfo = pm.getPackageInfo(name, 0);
      packageName = packageInfo.versionName;
    } catch (NameNotFoundException e) {
      Logger.e(TAG, "e = ", e);
    }
    return packageName;
  }

  /**
   * Reads one byte at a time until read returns -1 and returns the bytes as uppercase hex, not as
   * decoded text, so 3 bytes give 6 characters; the stream is not closed here, so the caller keeps
   * ownership of it.
   */
  public static String inputStream2String(final InputStream is) throws IOException {
    ByteArrayOutputStream byWriter = new ByteArrayOutputStream();
    int ch;
    while ((ch = is.read()) != -1) {
      byWriter.write(ch);
    }
    return bytesToHex(byWriter.toByteArray());
  }

  /**
   * A null array gives an empty string; the buffer is sized to two characters per byte up front.
   */
  private static String bytesToHex(final byte[] bytesArray) {
    if (null == bytesArray) {
      return "";
    }
    StringBuffer sb = new StringBuffer(bytesArray.length * 2);
    for (int index = 0; index < bytesArray.length; index++) {
      appendHex(sb, bytesArray[index]);
    }
    return sb.toString();
  }

  private static void appendHex(final StringBuffer sb, final byte temp) {
    // The byte is signed, so the shift can bring in sign bits; masking with 0x0f keeps only the
    // high nibble, e.g. byte -1 shifts to -1, masks to 15 and appends F, and the next line also
    // appends F, giving "FF".
    sb.append(HEX.charAt((temp >> 4) & 0x0f));
    sb.append(HEX.charAt(temp & 0x0f));
  }

  public static boolean isEmptyStr(final String str) {
    // Whitespace-only input counts as empty, e.g. "   " returns true, as does null.
    return null == str || str.trim().equals("");
  }

  /**
   * True only when an active network exists and is both available and connected or connecting; a
   * null context, a missing service or any exception gives false.
   */
  public static boolean isNetworkConnect(final Context ctx) {
    if (null == ctx) {
      Logger.d(TAG, "getNetWorkInfo cont == null");
      return false;
    }
    try {
      ConnectivityManager conn =
          (ConnectivityManager) ctx.getApplicationContext().getSystemService(
              Context.CONNECTIVITY_SERVICE);
      if (null == conn) {
        return false;
      }
      NetworkInfo networkInfo = conn.getActiveNetworkInfo();
      return networkInfo != null && networkInfo.isAvailable()
          && networkInfo.isConnectedOrConnecting();
    } catch (Exception e) {
      Logger.e(TAG, "e = ", e);
      return false;
    }
  }

  /**
   * Wi-Fi gives "wifi", a mobile network gives the platform's subtype name, and no active network
   * or any other type also falls through to "wifi"; null comes back only when an exception is
   * thrown, e.g. for a null context.
   */
  public static String getNetType(final Context cont) {

    try {
      ConnectivityManager cm =
          (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
        return NetworkType.WIFI;
      }
      if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
        // Returns the raw subtype name from the active network, not the 2G/3G/4G labels that
        // isFastMobileNetwork produces.
        return getMobileNetwork(cont);
      }
    } catch (Exception e) {
      Logger.e(TAG, "getNetType, Exception occurs, ", e);
      return null;
    }

    return NetworkType.WIFI;
  }

  /**
   * Maps the telephony network type to a generation label: LTE is the only 4G case, UNKNOWN and
   * any unlisted type fall to 2G, and null is returned if reading the type throws.
   */
  private static String isFastMobileNetwork(final Context cont) {
    int networktype = -1;
    try {
      TelephonyManager tm = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
      networktype = tm.getNetworkType();
    } catch (Exception e) {
      Logger.e(TAG, "isFastMobileNetwork, Exception occurs, ", e);
      return null;
    }
    switch (networktype) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
        return NetworkType.MOBILE_2G;
      case TelephonyManager.NETWORK_TYPE_EDGE:
        return NetworkType.MOBILE_2G;
      case TelephonyManager.NETWORK_TYPE_UMTS:
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_CDMA:
        return NetworkType.MOBILE_2G;
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_HSPA:
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_LTE:
        return NetworkType.MOBILE_4G;
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return NetworkType.MOBILE_3G;
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        return NetworkType.MOBILE_2G;
      default:
        return NetworkType.MOBILE_2G;
    }
  }

  /**
   * Has no exception handling of its own; getNetType calls it inside its try block. Returns null
   * when there is no active network.
   */
  private static String getMobileNetwork(final Context context) {

    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if (null != info) {
      return info.getSubtypeName();
    }
    return null;
  }

  /**
   * Reads the device id and returns it encrypted through SecurityEncrypt; a missing service gives
   * null, and any exception, such as a missing permission, is logged and also gives null.
   */
  public static String getImei(final Context context) {
    try {
      TelephonyManager manager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return manager != null ? SecurityEncrypt.getInstance()
          .encrypt(manager.getDeviceId()) : null;
    } catch (Exception e) {
      Logger.e(TAG, "getImei, Exception occurs, ", e);
    }
    return null;
  }

  /**
   * Same pattern as getImei, applied to the subscriber id.
   */
  public static String getImsi(final Context context) {
    try {
      TelephonyManager manager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return manager != null ? SecurityEncrypt.getInstance().encrypt(
          manager.getSubscriberId()) : null;
    } catch (Exception e) {
      Logger.e(TAG, "getImsi, Exception occurs, ", e);
    }
    return null;
  }

  public static String urlEncode(final String value) throws UnsupportedEncodingException {
    // Null or blank input gives "" without encoding; otherwise UTF-8 form encoding is used, so "a
    // b" becomes "a+b".
    return isEmptyStr(value) ? "" : URLEncoder.encode(value, "utf-8");
  }

  public static String getCurrentTime() {
    Calendar c = Calendar.getInstance();
    // Gives 17 digits: year, month, day, hour, minute, second and milliseconds, in the default
    // time zone; a new formatter per call means no SimpleDateFormat instance is shared between
    // threads.
    SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    String times = time.format(c.getTime());
    Logger.d(TAG, "time = " + times);
    return times;
  }

  public static String getSessionID() {
    // A random type-4 UUID in its 36-character hyphenated form, so each call yields a new id.
    return UUID.randomUUID().toString();
  }

  public static String getPhoneModel() {
    return android.os.Build.MODEL;
  }

  /**
   * Formats the Wi-Fi connection's address through int2ip; any exception, e.g. from a missing
   * service, is logged and gives null.
   */
  private static String getLocalIpAddress(final Context ctx) {
    try {
      WifiManager wifiManager =
          (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
      int info = wifiManager.getConnectionInfo().getIpAddress();
      return int2ip(info);
    } catch (Exception ex) {
      Log.d(TAG, "getLocalIpAddress | error message : " + ex.getMessage());
    }
    return null;
  }

  private static String int2ip(final int ipInt) {
    StringBuilder sb = new StringBuilder();
    sb.append(ipInt & 0xFF).append(".");
    sb.append((ipInt >> 8) & 0xFF).append(".");
    sb.append((ipInt >> 16) & 0xFF).append(".");
    sb.append((ipInt >> 24) & 0xFF);
    return sb.toString();
  }

  /**
   * Returns the first non-loopback IPv4 address in interface enumeration order; IPv6 addresses are
   * skipped, and null comes back if none is found or an exception is thrown.
   */
  public static String getIpAddress() {
    try {
      for (Enumeration<NetworkInterface> enNetI = NetworkInterface
          .getNetworkInterfaces(); enNetI.hasMoreElements();) {
        NetworkInterface netI = enNetI.nextElement();
        for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr
            .hasMoreElements();) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress()
              && (inetAddress instanceof Inet4Address)) {
            return inetAddress.getHostAddress().toString();
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the Wi-Fi connection's MAC address as reported by WifiInfo; any exception, such as a
   * missing service, is logged and gives null.
   */
  public static String getMacAddress(final Context context) {
    WifiManager wm = null;
    try {
      wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo w = wm.getConnectionInfo();
      return w.getMacAddress();
    } catch (Exception e) {
      Logger.e(TAG, "getMacAddress, Exception occurs, ", e);
    }
    return null;
  }

  /**
   * Width in pixels of the default display; there is no exception handling, so a null context or
   * service throws to the caller.
   */
  public static int getWeith(final Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int width = wm.getDefaultDisplay().getWidth();
    return width;
  }

  public static int getHeight(final Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int height = wm.getDefaultDisplay().getHeight();
    return height;
  }

  /**
   * Screen density in dots per inch, taken from the context's resources rather than from the
   * window manager.
   */
  public static int getMetrics(final Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.densityDpi;
  }

  public static String getOsVersion() {
    return android.os.Build.VERSION.RELEASE;
  }

  public static String getMobileProduct() {
    return android.os.Build.PRODUCT;
  }

  /**
   * Creates the directory and any missing parents when it does not exist; the mkdirs result is
   * only logged, so a failure does not stop the caller.
   */
  public static void createDbPath(final String dbPath) {
    File file = new File(dbPath);
    if (!file.exists()) {
      boolean suc = file.mkdirs();
      Log.d(TAG, "Create dbPath: " + dbPath + ", " + suc);
    }
  }

  /**
   * Null input returns null, while a hashing or encoding exception returns "", so callers can tell
   * the two cases apart.
   */
  public static String encryptSH256(final String value) {
    if (null == value) {
      return null;
    }
    String encryptValue = null;
    try {
      encryptValue = Base64Util.encodeToStr(SHA256Util.sha256Encode(value));
    } catch (Exception e) {
      Logger.e(TAG, "encryptSH256, Exception occurs, ", e);
      encryptValue = "";
    }
    return encryptValue;
  }
}

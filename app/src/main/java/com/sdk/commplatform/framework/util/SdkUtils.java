/*
 * Keeps a bundled SDK apk unpacked under the app's private "plugin" directory and decides which
 * copy of it the app should load. init copies the raw resource "gamesdk" into a cache folder, and
 * into the sdk folder when that has no file yet. When an sdk file already exists, init compares
 * the encrypted version properties inside each apk, then overwrites the sdk file with the cache
 * copy or with a downloaded copy if that one wins. The outcome is published through static fields,
 * such as the chosen file and the success flags with their "static|dynamic" version strings.
 * readConfigGA and readReportConfig reuse the same decrypt-and-parse steps to expose other
 * properties from an apk.
 */
package com.sdk.commplatform.framework.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.sdk.commplatform.framework.aes.AES;
import com.sdk.commplatform.framework.aes.AESKEY;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * All state is static, so every caller in the process shares one chosen SDK file and one set of
 * update results.
 */
public final class SdkUtils {
	private static final String TAG = SdkUtils.class.getSimpleName();
	/**
	 * Both are set by init; sSdkFile stays null until init picks a file, and getSDKFilePath
	 * reports "" until then.
	 */
	private volatile static String sSdk = null;
	private volatile static File sSdkFile = null;
	
	/**
	 * Set true only when a cache copy was fully copied over the sdk file; false when the copy
	 * threw after the sdk file was already deleted.
	 */
	public static Boolean isUpdateFromInstallPkgSuccess = false;
	/**
	 * Filled as "oldStatic|oldDynamic; newStatic|newDynamic" when the cache copy replaces the sdk
	 * file, e.g. "1.9|3.0.5; 1.9|3.1.0".
	 */
	public static StringBuffer installPkgBuffer = null;
	/**
	 * Same as the install-package flag, but for a file found in the download folder.
	 */
	public static Boolean isUpdateFromDownloadSuccess = false;
	public static StringBuffer downloadBuffer = null;
	/**
	 * Entry path inside each apk that the readConfig methods open; its content is AES-decrypted
	 * before Properties parsing.
	 */
	private static String CONFIGPATH = "res/raw/config.properties";
	/**
	 * Dynamic version of the bundled cache copy; the download checks refuse a download whose
	 * dynamic version is lower than this.
	 */
	public static String cacheFileDynamicVersion = "";

	/**
	 * Context.getDir yields the app-private base that holds the sdk, download and cache
	 * subfolders.
	 */
	private static File getPluginBaseDir(Context context) {
		File pluginBaseDirFile = context.getDir("plugin", Context.MODE_PRIVATE);
		if (!pluginBaseDirFile.exists()) {
			boolean result = pluginBaseDirFile.mkdirs();
			Log.d(TAG, "getPluginBaseDir, mkdirs result:" + result);
		}
		return pluginBaseDirFile;
	}

	/**
	 * The sdk, download and cache folders are each created on first use, so callers can write into
	 * them directly.
	 */
	private static File getSdkDir(Context context) {
		File sdkDirFile = new File(getPluginBaseDir(context), "sdk");
		if (!sdkDirFile.exists()) {
			boolean result = sdkDirFile.mkdirs();
			Log.d(TAG, "getSdkDir, mkdirs result:" + result);
		}
		return sdkDirFile;
	}

	/**
	 * Public so other code can place a downloaded apk where init will look for it by the same file
	 * name.
	 */
	public static File getDownloadSdkDir(Context context) {
		File downloadSdkDirFile = new File(getPluginBaseDir(context), "download");
		if (!downloadSdkDirFile.exists()) {
			boolean dir_mkdirs = downloadSdkDirFile.mkdirs();
			Log.d(TAG, "dir mkdirs:" + dir_mkdirs);
		}
		return downloadSdkDirFile;
	}

	private static File getCacheSdkDir(Context context) {
		File cacheSdkDirFile = new File(getPluginBaseDir(context), "cache");
		if (!cacheSdkDirFile.exists()) {
			boolean dir_mkdirs = cacheSdkDirFile.mkdirs();
			Log.d(TAG, "dir mkdirs, result:" + dir_mkdirs);
		}
		return cacheSdkDirFile;
	}

	/**
	 * Callers pass the full name from getSdkName, so the file is "<sdk>.apk" in the sdk folder.
	 */
	private static File getSdkFile(Context context, String sdk) {
		return new File(getSdkDir(context), sdk);
	}

	public static File getDownloadSdkFile(Context context, String sdk) {
		return new File(getDownloadSdkDir(context), sdk);
	}

	private static File getCacheSdkFile(Context context, String sdk) {
		return new File(getCacheSdkDir(context), sdk);
	}

	/**
	 * Deletes any cache file named exactly sdk, then writes the raw resource to the cache folder
	 * as getSdkName gives it; a failed copy is only printed, so init continues without a fresh
	 * cache file.
	 */
	private static void copyCacheSdkFile(Context context, String sdk, String sdkSuffix) {
		File cacheSdkFile = getCacheSdkFile(context, sdk);
		if (cacheSdkFile.exists()) {
			boolean rst = cacheSdkFile.delete();
			Log.d(TAG, "cacheSdkFile delete, result:" + rst);
		}
		try {
			copyCacheSdkFromRaw(context, sSdk, sdkSuffix);
			Log.d(TAG, "copyCacheSdkFromRaw");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the SDK file on the first call and returns at once on later calls; IOException comes
	 * only from copySdkFromRaw when no sdk file exists yet.
	 */
	public static void init(Context context, String sdk, String sdkSuffix) throws IOException {
		// a first call that failed before choosing the file is tried again
		if (sSdk != null && sSdkFile != null) {
			return;
		}
		// sSdk must be set before copyCacheSdkFile, which reads the static field rather than its
		// sdk parameter.
		sSdk = sdk;
		// The cache copy is rewritten from the bundled resource on every call that gets past the
		// guard, so the cache always reflects the apk as shipped.
		copyCacheSdkFile(context, sSdk, sdkSuffix);

		// getSdkName ignores sdkSuffix, so this is "<sdk>.apk", the same path that copySdkFromRaw
		// writes and that the check methods write to as realSdk.
		File sdkFile = getSdkFile(context, getSdkName(sdk, sdkSuffix));
		if (!sdkFile.exists()) { // sdk文件不存在，先从raw资源中拷贝出来
			Log.d(TAG, "sdk file is not exists, copySdkFromRaw");
			// On a first run the sdk file and the cache file both come from the same raw resource,
			// so no version check is needed.
			copySdkFromRaw(context, sSdk, sdkSuffix);
			sSdkFile = getSdkFile(context, getSdkName(sSdk, sdkSuffix));
			
			/*---------获取cacheSdkFile的版本信息，判断cache的动态库版本号---------*/
			File cacheSdkFile = getCacheSdkFile(context, getSdkName(sSdk, sdkSuffix));
			// Records the bundled dynamic version so a later download check in this process can
			// compare against it.
			if (cacheSdkFile.exists()) {
				ArrayList<String> cacheConfig = readConfig(cacheSdkFile.getAbsolutePath());
				if (cacheConfig != null && !cacheConfig.isEmpty()) {
					cacheFileDynamicVersion = cacheConfig.get(0);
				}
			}
		} else { // sdkFile存在, cache中的为cacheFile
			sSdkFile = sdkFile;
			Log.d(TAG, "sdk file is exists");
			File cacheSdkFile = getCacheSdkFile(context, getSdkName(sdk, sdkSuffix));
			// Holds either nothing or one CurrentSdkStaticVersion value; the size picks plain
			// static comparison (0) or channel-aware comparison (1).
			ArrayList<String> channelConfig = readChannelConfig(context);
			boolean deleteFlag = false;
			if (cacheSdkFile.exists()) {
				Log.d(TAG, "cache sdk file is exists");
				Log.d(TAG, "check cache sdk file with sdk file");
				if (channelConfig.size() == 0) {
					deleteFlag = checkCacheFileWithSdkFile(context, cacheSdkFile, sdkFile);
					Log.d(TAG, "static old verion");
				} else if (channelConfig.size() == 1) {
					deleteFlag = checkCacheFileWithSdkFileChannel(context, cacheSdkFile, sdkFile, channelConfig.get(0));
					Log.d(TAG, "static channel verion");
				}
				// A cache replacement ends init here, so a pending download is not considered
				// until a later process calls init.
				if (deleteFlag) {
					// Same path as before; the file under it now holds the cache copy.
					sSdkFile = getSdkFile(context, getSdkName(sdk, sdkSuffix));
					return;
				}
			} else {
				Log.d(TAG, "cache sdk file is not exists");
			}

			// 检查下载包再次替换
			File downloadSdkFile = getDownloadSdkFile(context, getSdkName(sdk, sdkSuffix));
			if (downloadSdkFile.exists()) {
				Log.d(TAG, "download sdk file is exists");
				Log.d(TAG, "check download sdk file with sdk file");
				deleteFlag = false;
				if (channelConfig.size() == 0) {
					// sSdkFile equals sdkFile at this point, since no replacement happened above.
					deleteFlag = checkDownloadFileWithSdkFile(context, downloadSdkFile, sSdkFile);
				} else if (channelConfig.size() == 1) {
					deleteFlag = checkDownloadFileWithSdkFileChannel(context, downloadSdkFile, sSdkFile, channelConfig.get(0));
				}
						
				if (deleteFlag) {
					sSdkFile = getSdkFile(context, getSdkName(sdk, sdkSuffix));
				}
			} else {
				Log.d(TAG, "download sdk file is not exists");
			}
		}
		// Each branch above assigns sSdkFile before this point, so it is non-null when this log
		// line runs.
		Log.i(TAG, "SDK: " + sSdk + ", file: " + sSdkFile.getAbsolutePath());
	}

	/**
	 * Returns true once the sdk file has been deleted for replacement, even if the copy that
	 * follows fails; it also stores the cache dynamic version for the download checks.
	 */
	private static boolean checkCacheFileWithSdkFile(Context context, File cacheFile, File sdkFile) {
		boolean isCacheFileReplaceSdkFile = false;
		ArrayList<String> cacheFileConfig = readConfig(cacheFile.getAbsolutePath());
		ArrayList<String> sdkFileConfig = readConfig(sdkFile.getAbsolutePath());
		// do the version check
		if (cacheFileConfig.size() > 1 && sdkFileConfig.size() > 1) {
			// Example: cache dynamic "3.1.0" against sdk "3.0.5" gives true; it only matters when
			// the static versions are equal strings.
			Boolean isDynamicCacheFileVersionHigher = compareVersion(cacheFileConfig.get(0), sdkFileConfig.get(0));
			cacheFileDynamicVersion = cacheFileConfig.get(0);
			// If cache StaticVersion > sdk StaticVersion, replace; if equal, compare the dynamic version

			if (compareStaticVersion(cacheFileConfig.get(1), sdkFileConfig.get(1))
					|| cacheFileConfig.get(1).equals(sdkFileConfig.get(1)) && isDynamicCacheFileVersionHigher) {
				Log.d(TAG, "cacheFileVersion Higher");
				// The old file is removed first; realSdk below has the same name, so the copy
				// lands at the path init keeps using.
				boolean rst = sdkFile.delete();
				Log.d(TAG, "delete sdkFile:" + rst);

				File realSdk = new File(getSdkDir(context), getSdkName(sSdk, ""));

				installPkgBuffer = new StringBuffer();
				installPkgBuffer.append(sdkFileConfig.get(1)).append("|").append(sdkFileConfig.get(0)).append("; ")
						.append(cacheFileConfig.get(1)).append("|").append(cacheFileConfig.get(0));

				InputStream is = null;
				OutputStream os = null;
				try {
					// FileOutputStream creates or truncates realSdk; if it fails, the deleted sdk
					// file is not restored.
					os = new FileOutputStream(realSdk);
					is = new FileInputStream(cacheFile);
					copyStream(is, os);
					Log.d(TAG, "copyStream cacheFile to sdkFile");
					// The cache copy is consumed only after a full copy; init writes it again from
					// the raw resource on the next run.
					rst = cacheFile.delete();
					Log.d(TAG, "delete cacheFile:" + rst);
					isUpdateFromInstallPkgSuccess = true;
				} catch (Exception e) {
					isUpdateFromInstallPkgSuccess = false;
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// sdkFile is already deleted, so report the replacement even if the copy failed
				isCacheFileReplaceSdkFile = true;
			}
		}
		return isCacheFileReplaceSdkFile;
	}

	/**
	 * Channel variant: a SdkStaticVersionExt in the cache apk that contains the channel string
	 * lets the dynamic version alone decide.
	 */
	private static boolean checkCacheFileWithSdkFileChannel(Context context, File cacheFile, File sdkFile, String channelConfig) {
		boolean isCacheFileReplaceSdkFile = false;
		ArrayList<String> cacheFileConfig = readConfig(cacheFile.getAbsolutePath());
		ArrayList<String> sdkFileConfig = readConfig(sdkFile.getAbsolutePath());
		// do the version check
		boolean isStaticVersionHigher = false;
		boolean isStaticVersionExt = false;
		if (cacheFileConfig.size() > 1 && sdkFileConfig.size() > 1) {
			Boolean isDynamicCacheFileVersionHigher = compareVersion(cacheFileConfig.get(0), sdkFileConfig.get(0));
			cacheFileDynamicVersion = cacheFileConfig.get(0);

			// readConfig always lists the Ext entry; it is null when the file has none
			if (cacheFileConfig.size() > 2 && cacheFileConfig.get(2) != null) {
				String cacheFileExtVersion = cacheFileConfig.get(2);
				Log.d(TAG, "cacheStaticVersionExt = " + cacheFileExtVersion);
				if (cacheFileExtVersion != null && channelConfig != null) {
					isStaticVersionExt = cacheFileExtVersion.contains(channelConfig);
					Log.d(TAG, "cacheStaticVersionExt.contains() = " + isStaticVersionExt);
				}
			} else {
				// Without an Ext entry the static versions are compared as in the plain check;
				// with one, isStaticVersionHigher stays false.
				isStaticVersionHigher = compareStaticVersion(cacheFileConfig.get(1), sdkFileConfig.get(1));
			}

			// Example: channel "2.0", cache Ext "1.9,2.0", dynamic 3.1.0 against sdk 3.0.5
			// replaces whatever the static versions are; an Ext that lacks the channel falls back
			// to equal static and higher dynamic.
			if (isStaticVersionHigher || (!isStaticVersionExt && cacheFileConfig.get(1).equals(sdkFileConfig.get(1)) && isDynamicCacheFileVersionHigher)
					|| (isStaticVersionExt && isDynamicCacheFileVersionHigher)) {
				Log.d(TAG, "cacheFileVersion Higher");
				boolean rst = sdkFile.delete();
				Log.d(TAG, "delete sdkFile, result:" + rst);

				File realSdk = new File(getSdkDir(context), getSdkName(sSdk, ""));

				installPkgBuffer = new StringBuffer();
				installPkgBuffer.append(sdkFileConfig.get(1)).append("|").append(sdkFileConfig.get(0)).append("; ");

				if (channelConfig == null) {
					installPkgBuffer.append(cacheFileConfig.get(1));
				} else {
					// The new side of the buffer records the channel value instead of the cache
					// static version when a channel is known.
					installPkgBuffer.append(channelConfig);
				}

				installPkgBuffer.append("|").append(cacheFileConfig.get(0));

				InputStream is = null;
				OutputStream os = null;
				try {
					os = new FileOutputStream(realSdk);
					is = new FileInputStream(cacheFile);
					copyStream(is, os);
					Log.d(TAG, "copyStream cacheFile to sdkFile");
					rst = cacheFile.delete();
					Log.d(TAG, "delete cacheFile, result :" + rst);
					isUpdateFromInstallPkgSuccess = true;
				} catch (Exception e) {
					isUpdateFromInstallPkgSuccess = false;
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// sdkFile is already deleted, so report the replacement even if the copy failed
				isCacheFileReplaceSdkFile = true;
			}
		}
		return isCacheFileReplaceSdkFile;
	}

	/**
	 * Replaces the sdk file with a download that has the same static version string and is not
	 * older than the bundled dynamic version.
	 */
	private static boolean checkDownloadFileWithSdkFile(Context context, File downloadFile, File sdkFile) {
		boolean isDownloadFileReplaceSdkFile = false;
		ArrayList<String> downloadFileConfig = readConfig(downloadFile.getAbsolutePath());
		ArrayList<String> sdkFileConfig = readConfig(sdkFile.getAbsolutePath());

		// 检查版本，是否替换
		if (downloadFileConfig.size() > 1 && sdkFileConfig.size() > 1) {
			// Compares against cacheFileDynamicVersion, not the sdk file's own dynamic version, so
			// a download equal to the bundled one still replaces the sdk file.
			Boolean isCacheFileVersionHigher = compareVersion(cacheFileDynamicVersion, downloadFileConfig.get(0));

			// Example: cache "3.2.0", download "3.1.0" gives true here and nothing is replaced; a
			// download of "3.2.0" or "3.3.0" with a matching static version is copied in.
			if (downloadFileConfig.get(1).equals(sdkFileConfig.get(1)) && !isCacheFileVersionHigher) {
				Log.d(TAG, "downloadFileVersion Higher");
				boolean rst = sdkFile.delete();
				Log.d(TAG, "delete sdkFile, result:" + rst);

				File realSdk = new File(getSdkDir(context), getSdkName(sSdk, ""));

				downloadBuffer = new StringBuffer();
				downloadBuffer.append(sdkFileConfig.get(1)).append("|").append(sdkFileConfig.get(0)).append("; ")
						.append(downloadFileConfig.get(1)).append("|").append(downloadFileConfig.get(0));

				InputStream is = null;
				OutputStream os = null;
				try {
					os = new FileOutputStream(realSdk);
					is = new FileInputStream(downloadFile);
					copyStream(is, os);
					Log.d(TAG, "copyStream downloadFile to sdkFile");
					rst = downloadFile.delete();
					Log.d(TAG, "delete downloadFile, result:" + rst);
					isUpdateFromDownloadSuccess = true;
				} catch (Exception e) {
					isUpdateFromDownloadSuccess = false;
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// sdkFile is already deleted, so report the replacement even if the copy failed
				isDownloadFileReplaceSdkFile = true;
			}
		}
		return isDownloadFileReplaceSdkFile;
	}

	/**
	 * Channel variant of the download check: an Ext entry containing the channel accepts the
	 * download even when its static version differs.
	 */
	private static boolean checkDownloadFileWithSdkFileChannel(Context context, File downloadFile, File sdkFile, String channelConfig) {
		boolean isDownloadFileReplaceSdkFile = false;
		ArrayList<String> downloadFileConfig = readConfig(downloadFile.getAbsolutePath());
		ArrayList<String> sdkFileConfig = readConfig(sdkFile.getAbsolutePath());

		Boolean isCacheFileVersionHigher = false;
		// An unreadable download leaves the flag false, but the size test below still blocks any
		// replacement.
		if (downloadFileConfig.size() > 0) {
			isCacheFileVersionHigher = compareVersion(cacheFileDynamicVersion, downloadFileConfig.get(0));
		}

		// 检查版本，是否替换
		if (downloadFileConfig.size() > 1 && sdkFileConfig.size() > 1 && !isCacheFileVersionHigher) {
			boolean isStaticVersionExt = false;
			if (downloadFileConfig.size() > 2) {
				String cacheFileExtVersion = downloadFileConfig.get(2);
				Log.d(TAG, "downloadStaticVersionExt = " + cacheFileExtVersion);
				if (cacheFileExtVersion != null && channelConfig != null) {
					isStaticVersionExt = cacheFileExtVersion.contains(channelConfig);
					Log.d(TAG, "downloadStaticVersionExt.contains() = " + isStaticVersionExt);
				}
			}

			// Example: channel "2.0" with download Ext "2.0" replaces even when the download
			// static version is "2.0" and the sdk one is "1.9".
			if (isStaticVersionExt || downloadFileConfig.get(1).equals(sdkFileConfig.get(1))) {
				Log.d(TAG, "downloadFileVersion Higher");
				boolean rst = sdkFile.delete();
				Log.d(TAG, "delete sdkFile, rst :" + rst);

				File realSdk = new File(getSdkDir(context), getSdkName(sSdk, ""));

				downloadBuffer = new StringBuffer();
				downloadBuffer.append(sdkFileConfig.get(1)).append("|").append(sdkFileConfig.get(0)).append("; ");

				if (channelConfig == null) {
					downloadBuffer.append(downloadFileConfig.get(1));
				} else {
					downloadBuffer.append(channelConfig);
				}

				downloadBuffer.append("|").append(downloadFileConfig.get(0));

				InputStream is = null;
				OutputStream os = null;
				try {
					os = new FileOutputStream(realSdk);
					is = new FileInputStream(downloadFile);
					copyStream(is, os);
					Log.d(TAG, "copyStream downloadFile to sdkFile");
					rst = downloadFile.delete();
					Log.d(TAG, "delete downloadFile,result:" + rst);
					isUpdateFromDownloadSuccess = true;
				} catch (Exception e) {
					isUpdateFromDownloadSuccess = false;
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// sdkFile is already deleted, so report the replacement even if the copy failed
				isDownloadFileReplaceSdkFile = true;
			}
		}
		return isDownloadFileReplaceSdkFile;
	}

	/**
	 * 比较版本号，StaticVersion
	 */
	private static boolean compareStaticVersion(String cacheFileStaticVersion, String sdkFileStaticVersion) {
		// Static versions use the same dotted numeric rule as dynamic ones.
		return compareVersion(cacheFileStaticVersion, sdkFileStaticVersion);
	}

	/**
	 * 比较版本号，version1高于version2时返回true
	 */
	private static boolean compareVersion(String version1, String version2) {
		// Null inputs become empty arrays, which fail the length test below, so a null version is
		// never higher.
		String[] version1List = new String[] {};
		String[] version2List = new String[] {};
		if (version1 != null) {
			// The character class splits on '.', '|' or the ideographic full stop, so "1|2" and
			// "1.2" compare alike.
			version1List = version1.split("[.|。]");
		}
		if (version2 != null) {
			version2List = version2.split("[.|。]");
		}

		Log.i(TAG, "version1List.length = " + version1List.length);
		Log.i(TAG, "version2List.length = " + version2List.length);
		// Only versions with the same number of segments are compared: "1.2.10" beats "1.2.9", but
		// "1.3" against "1.2.9" returns false.
		if (version1List.length == version2List.length && version1List.length > 0) {
			boolean isHigher = false;
			// 比较版本号
			for (int i = 0; i < version1List.length; i++) {
				// A segment that is not a decimal integer makes Integer.valueOf throw
				// NumberFormatException, which this method does not catch.
				Integer version1ListInt = Integer.valueOf(version1List[i]);
				Integer version2ListInt = Integer.valueOf(version2List[i]);
				if (version1ListInt > version2ListInt) {
					isHigher = true;
					Log.i(TAG, "compareVersion version1 higher version2");
					return isHigher;
				} else if (version1ListInt < version2ListInt) {
					isHigher = false;
					// The first lower segment decides; later segments are not examined, so "1.0.9"
					// against "1.1.0" is false.
					break;
				}
			}
		}
		Log.i(TAG, "compareVersion version1 belower version2");
		return false;
	}

	/**
	 * 从apk中读取配置信息
	 */
	private static ArrayList<String> readConfig(String apkFile) {
		// 0-2位
		Log.d(TAG, "readConfig filePath = " + apkFile);
		// The result is either empty or exactly [SdkVersion, SdkStaticVersion,
		// SdkStaticVersionExt], with null for any missing property.
		ArrayList<String> versionList = new ArrayList<String>();
		Properties props = new Properties();
		InputStream input = null;
		ByteArrayOutputStream baos = null;
		JarFile apkFileJarFile = null;
		String version = "";
		String staticVersion = "";
		String staticVersionExt = "";
		try {
			byte[] bytes = new byte[1024];
			// The apk is opened as a zip archive; a missing or unreadable file throws into the
			// catch below and leaves the list empty.
			apkFileJarFile = new JarFile(apkFile);
			ZipEntry ze = apkFileJarFile.getEntry(CONFIGPATH);
			if (ze != null) {
				input = apkFileJarFile.getInputStream(ze);
			}

			if (input != null) {

				baos = new ByteArrayOutputStream();
				// read returns -1 at end of stream, which ends the loop; the whole encrypted entry
				// is buffered before decryption.
				for (int length = input.read(bytes); length > 0; length = input.read(bytes)) {
					baos.write(bytes, 0, length);
				}
				byte[] inputBytes = baos.toByteArray();
				// The entry is stored encrypted, so Properties can only parse it after
				// aes128decrypt with the key from AESKEY.getKey2.
				inputBytes = AES.aes128decrypt(inputBytes, AESKEY.getKey2());
				ByteArrayInputStream bais = new ByteArrayInputStream(inputBytes);

				props.load(bais);
				version = props.getProperty("SdkVersion");
				Log.d(TAG, "readConfig SdkVersion = " + version);
				versionList.add(version);
				staticVersion = props.getProperty("SdkStaticVersion");
				Log.d(TAG, "readConfig SdkStaticVersion = " + staticVersion);
				versionList.add(staticVersion);
				staticVersionExt = props.getProperty("SdkStaticVersionExt");
				Log.d(TAG, "readConfig SdkStaticVersionExt = " + staticVersionExt);
				// Entries are added only after a successful load, so a decryption or parse failure
				// never leaves a partial list.
				versionList.add(staticVersionExt);
			} else {
				// no config entry in the apk: no versions, so it never replaces another file
				return versionList;
			}

		} catch (Exception e) {
			// Any failure is logged and swallowed; callers see an empty list and skip the
			// replacement.
			Log.e(TAG, "readConfig failed, e: " + e.getMessage());
		} finally {
			if (apkFileJarFile != null) {
				try {
					apkFileJarFile.close();
				} catch (IOException e) {
					Log.e(TAG, "readConfig, apkFile close  failed, e: " + e.getMessage());
				}
			}

			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Log.e(TAG, "readConfig, inputBytes close  failed, e: " + e.getMessage());
				}
			}

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, "readConfig, input close  failed, e: " + e.getMessage());
				}
			}
		}

		return versionList;
	}
	
	/**
	 * 读取渠道配置
	 * @param context
	 * @return CurrentSdkStaticVersion 列表
	 */
	public static ArrayList<String> readChannelConfig(Context context) {
		// Looks up the raw resource "channel" by name at run time; when it is absent,
		// openRawResource throws and the caught exception leaves the list empty.
		Properties props = new Properties();
		InputStream is = null;
		ArrayList<String> channelExt = new ArrayList<String>();
		String channelExtVersion = "";
		
		try {
			Resources r = context.getResources();
			is = r.openRawResource(r.getIdentifier("channel", "raw", context.getPackageName()));
			byte[] inputBytes = inputStream2String(is);
			// The channel file is decrypted with a different key accessor than the config entry
			// inside the apks.
			String channelStr = AES.aes128decryptString(inputBytes, AESKEY.getKey3());
			InputStream channelStream = new ByteArrayInputStream(channelStr.getBytes("UTF-8"));
			// 加载属性列表
			props.load(channelStream);
			channelExtVersion = props.getProperty("CurrentSdkStaticVersion");
			// The list holds at most one element, which is what init's size 0 or 1 branches rely
			// on.
			if (channelExtVersion != null) {
				channelExt.add(channelExtVersion);
			}
			Log.i(TAG, "CurrentSdkStaticVersion = " + channelExtVersion);
		} catch (Exception e) {
			Log.e(TAG, "readChannelConfig exception "+e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "readChannelConfig, is.close failed" + e.getMessage());
			}
		}
		return channelExt;
	}
	
	/**
	 * Returns the stream's remaining bytes, not a String, reading one byte at a time; the caller
	 * closes the stream.
	 */
	private static byte[] inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = -1;
		while ((i = in.read()) != -1) {
			out.write(i);
		}
		return out.toByteArray();
	}
	

	/**
	 * Returns [GATrackId, GAAccount] with nulls for missing keys, null when the apk has no config
	 * entry, and an empty list when opening or decrypting fails.
	 */
	public static ArrayList<String> readConfigGA(String apkFile) {
		// 0-2位
		Log.d(TAG, "readConfigGA filePath = " + apkFile);
		ArrayList<String> trackAccountIdList = new ArrayList<String>();
		Properties props = new Properties();
		InputStream input = null;
		ByteArrayOutputStream baos = null;
		JarFile apkFileJarFile = null;
		String version = "";
		String gatrackid = "";
		try {
			byte[] bytes = new byte[1024];
			apkFileJarFile = new JarFile(apkFile);
			ZipEntry ze = apkFileJarFile.getEntry(CONFIGPATH);
			if (ze != null) {
				input = apkFileJarFile.getInputStream(ze);
			}

			if (input != null) {

				baos = new ByteArrayOutputStream();
				for (int length = input.read(bytes); length > 0; length = input.read(bytes)) {
					baos.write(bytes, 0, length);
				}
				byte[] inputBytes = baos.toByteArray();
				inputBytes = AES.aes128decrypt(inputBytes, AESKEY.getKey2());
				ByteArrayInputStream bais = new ByteArrayInputStream(inputBytes);

				props.load(bais);
				// Uses the same decrypted config entry as readConfig, so an apk that passes
				// version checks also yields these values.
				gatrackid = props.getProperty("GATrackId");
				trackAccountIdList.add(gatrackid);
				version = props.getProperty("GAAccount");
				Log.d(TAG, "readConfig GAAccount = " + version);
				trackAccountIdList.add(version);

			} else {
				// no config entry in the apk
				return null;
			}

		} catch (Exception e) {
			Log.e(TAG, "readConfigGA failed, e: " + e.getMessage());
		} finally {
			if (apkFileJarFile != null) {
				try {
					apkFileJarFile.close();
				} catch (IOException e) {
					Log.e(TAG, "readConfigGA, close apkFile failed, e: " + e.getMessage());
				}
			}

			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Log.e(TAG, "readConfigGA, close inputBytes failed, e: " + e.getMessage());
				}
			}

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, "readConfigGA, close input failed, e: " + e.getMessage());
				}
			}
		}

		return trackAccountIdList;
	}

	/**
	 * Returns a map keyed ga_trackid, edata_app_key, sdk_version and sdk_static_version; null when
	 * the config entry is missing and an empty map when reading throws.
	 */
	public static Map<String, Object> readReportConfig(String apkFile) {
		// 0-2位
		Log.d(TAG, "readReportConfig filePath = " + apkFile);
		Map<String, Object> reportParams = new HashMap<String, Object>();
		Properties props = new Properties();
		InputStream input = null;
		ByteArrayOutputStream baos = null;
		JarFile apkFileJarFile = null;
		String sdkVersion = "";
		String sdkStaticVersion = "";
		String gatrackid = "";
		String edataAppKey = "";
		try {
			byte[] bytes = new byte[1024];
			apkFileJarFile = new JarFile(apkFile);
			ZipEntry ze = apkFileJarFile.getEntry(CONFIGPATH);
			if (ze != null) {
				input = apkFileJarFile.getInputStream(ze);
			}

			if (input != null) {

				baos = new ByteArrayOutputStream();
				for (int length = input.read(bytes); length > 0; length = input.read(bytes)) {
					baos.write(bytes, 0, length);
				}
				byte[] inputBytes = baos.toByteArray();
				inputBytes = AES.aes128decrypt(inputBytes, AESKEY.getKey2());
				ByteArrayInputStream bais = new ByteArrayInputStream(inputBytes);

				props.load(bais);
				gatrackid = props.getProperty("GATrackId");
				edataAppKey = props.getProperty("eDataAppKey");
				// Missing properties are stored as null values under their keys rather than left
				// out.
				reportParams.put("ga_trackid", gatrackid);
				reportParams.put("edata_app_key", edataAppKey);
				
				sdkVersion = props.getProperty("SdkVersion");
				Log.d(TAG, "readConfig sdkVersion = " + sdkVersion);
				reportParams.put("sdk_version", sdkVersion);
				
				sdkStaticVersion = props.getProperty("SdkStaticVersion");
				Log.d(TAG, "readConfig sdkStaticVersion = " + sdkStaticVersion);
				reportParams.put("sdk_static_version", sdkStaticVersion);
			} else {
				// no config entry in the apk
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, "readReportConfig failed, e: " + e.getMessage());
		} finally {
			if (apkFileJarFile != null) {
				try {
					apkFileJarFile.close();
				} catch (IOException e) {
					Log.e(TAG, "readReportConfig, close apkFile failed, e: " + e.getMessage());
				}
			}

			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Log.e(TAG, "readConfigGA, close inputBytes failed, e: " + e.getMessage());
				}
			}

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, "readConfigGA, close input failed, e: " + e.getMessage());
				}
			}
		}
		return reportParams;
	}
	
	/**
	 * 获取sdk File存放的路径
	 * @return
	 */
	public static String getSDKFilePath() {
		// Empty until init has chosen a file, including when a first init threw from
		// copySdkFromRaw.
		if(sSdkFile != null){
			return sSdkFile.getAbsolutePath();
		}
		else {
			return "";
		}
	}

	/**
	 * Copies the bundled raw resource "gamesdk" to the sdk folder; IOException propagates so init
	 * fails, leaving sSdkFile unset.
	 */
	private static void copySdkFromRaw(Context context, String sdk, String sdkSuffix) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		File dstFile = null;
		String sdkName = getSdkName(sdk, sdkSuffix);
		try {
			Resources r = context.getResources();
			is = r.openRawResource(r.getIdentifier("gamesdk", "raw", context.getPackageName()));
			os = null;
			dstFile = new File(getSdkDir(context), sdkName);
			os = new FileOutputStream(dstFile);
			copyStream(is, os);
		} finally {
			// Streams are closed even when the copy throws; a partly written file can then remain
			// in the sdk folder.
			FileUtil.closeStream(is);
			FileUtil.closeStream(os);
		}
	}
	
	/**
	 * Same copy as copySdkFromRaw but into the cache folder; its caller catches the IOException.
	 */
	private static void copyCacheSdkFromRaw(Context context,String sdk, String sdkSuffix) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		File dstFile = null;
		String sdkName = getSdkName(sdk, sdkSuffix);
		try {
			Resources r = context.getResources();
			is = r.openRawResource(r.getIdentifier("gamesdk", "raw", context.getPackageName()));
			os = null;
			dstFile = new File(getCacheSdkDir(context), sdkName);
			os = new FileOutputStream(dstFile);
			copyStream(is, os);
		} finally {
			FileUtil.closeStream(is);
			FileUtil.closeStream(os);
		}
	}

	/**
	 * sdkSuffix is not used: "core" with any suffix yields "core.apk", so realSdk built with ""
	 * matches the sdk file name.
	 */
	private static String getSdkName(String sdk, String sdkSuffix) {
		return sdk + ".apk";
	}

	/**
	 * Copies in 1 KB chunks until end of stream; neither stream is closed here, the callers own
	 * both.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		for (int n = -1; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}

}

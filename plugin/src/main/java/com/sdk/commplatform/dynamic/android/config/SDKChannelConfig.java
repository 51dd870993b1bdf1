/*
 * Holds one shared set of channel settings, fills it from a channel file and hands the values out
 * through getters and setters. loadSystemConfig reads an external file, or the bundled raw
 * resource when that file is absent, and passes the text through JniUtilsWrapper. It parses the
 * result into a ChannelConfigModel and copies its fields into the singleton. Until that call
 * succeeds, the getters return the defaults declared below. The static helpers work alone:
 * loadPriceTimer decrypts and parses a price list into SkuDetail objects, and byteToFile writes
 * bytes to a path under a non-blocking file lock.
 */
package com.sdk.commplatform.dynamic.android.config;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.sdk.commplatform.dynamic.android.tools.AES;
import com.sdk.commplatform.dynamic.android.tools.AESKEY;
import com.sdk.commplatform.dynamic.android.utils.APKUtil;
import com.sdk.commplatform.dynamic.android.utils.CommandInfo;
import com.sdk.commplatform.dynamic.android.utils.FileUtils;
import com.sdk.commplatform.dynamic.android.utils.JniUtilsWrapper;
import com.sdk.commplatform.dynamic.android.utils.StringUtil;
import com.sdk.commplatform.dynamic.java.http.config.JniGetConfigAdapter;
import com.sdk.commplatform.dynamic.java.http.config.data.ChannelConfigModel;
import com.sdk.commplatform.dynamic.java.log.Logger;
import com.sdk.commplatform.entry.SkuDetail;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SDKChannelConfig {
	/**
	 * Created eagerly when the class loads; the fields are plain and unsynchronized, so concurrent
	 * loads and reads share the same unguarded state.
	 */
	private static SDKChannelConfig instance = new SDKChannelConfig();
	/**
	 * Both paths are built once at class initialisation; when the file exists it is read instead
	 * of the matching raw resource.
	 */
	public static final String EXTERNAL_CHANNEL_PATH = Environment
			.getExternalStorageDirectory() + "/GameSDK/channel.txt";
	public static final String EXTERNAL_PT_PATH = Environment
			.getExternalStorageDirectory() + "/GameSDK/pt.txt";

	/**
	 * Stays null until a loaded model carries a non-null eDataAppKey.
	 */
	public String eDataAppKey;
	private String channel = "";
	/**
	 * Reflects only whether the parsed XML had a channel value (0) or not (1), not where the final
	 * channel came from.
	 */
	private int flag = 1;
	private String subProjectID = "";
	private String appId = "";
	private String appKey = "";
	/**
	 * Changed only by a non-empty appType value, so an absent or empty one keeps 1.
	 */
	private int appType = 1;
	/**
	 * Overwritten on every successful parse, even with null, unlike the null-guarded fields.
	 */
	private String shellType = "1";
	private String currentSdkStaticVersion = "";
	private String mmSDKVersion = "";
	private String providerList = "";
	private String featureList = "";
	private String mmChannel = "";
	private String keyHash = "";
	private String hwidKHash = "";
	private String storePackageName = "";
	private String clientURL = "";



	private final static String TAG = "SDKChannelConfig";

	public static SDKChannelConfig getInstance() {
		return instance;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getFlag() {
		return this.flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSubProjectID() {
		return subProjectID;
	}

	public void setSubProjectID(String subProjectID) {
		this.subProjectID = subProjectID;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public String getShellType() {
		return shellType;
	}

	public void setShellType(String shellType) {
		this.shellType = shellType;
	}

	public String getCurrentSdkStaticVersion() {
		return currentSdkStaticVersion;
	}

	public void setCurrentSdkStaticVersion(String currentSdkStaticVersion) {
		this.currentSdkStaticVersion = currentSdkStaticVersion;
	}

	public String getMMSDKVersion() {
		return mmSDKVersion;
	}

	public void setMMSDKVersion(String mmSDKVersion) {
		this.mmSDKVersion = mmSDKVersion;
	}

	public String getProviderList() {
		return providerList;
	}

	public void setProviderList(String providerList) {
		this.providerList = providerList;
	}

	public String getFeatureList() {
		return featureList;
	}

	public void setFeatureList(String featureList) {
		this.featureList = featureList;
	}

	public String getMMChannel() {
		return mmChannel;
	}

	public void setMMChannel(String mmChannel) {
		this.mmChannel = mmChannel;
	}

	public String getKeyHash() {
		return keyHash;
	}

	public void setKeyHash(String keyHash) {
		this.keyHash = keyHash;
	}

	public String getHWIDKHash() {
		return hwidKHash;
	}

	public void setHWIDKHash(String hwidKHash) {
		this.hwidKHash = hwidKHash;
	}

	public String getStorePackageName() {
		return storePackageName;
	}

	public void setStorePackageName(String storePackageName) {
		this.storePackageName = storePackageName;
	}

	public String getClientURL() {
		return clientURL;
	}

	public void setClientURL(String clientURL) {
		this.clientURL = clientURL;
	}

	/**
	 * 加载系统渠道配置
	 */
	public int loadSystemConfig(Context context) {
		Logger.d(TAG, "loadSystemConfig model = "
				+ SDKSharePreference.getRunMode(context));

		// Becomes 0 only after every field has been copied; each early return keeps -1.
		int result = -1;  // 初始化返回码，默认加载失败
	    InputStream is = null;

	    File externalChannelFile = new File(EXTERNAL_CHANNEL_PATH);

	    try {
	        // 1. 获取输入流
	        if (externalChannelFile.exists()) {  // 检查外部文件是否存在
	            is = new FileInputStream(externalChannelFile);
	        }
	        // The stream is still null here only when the external file does not exist.
	        if (is == null) {  // 如果未获取到流，就尝试加载默认资源文件
	            Logger.d(TAG, "loadSystemChannelConfig R.raw.channel");
	            is = context.getResources().openRawResource(context.getResources().getIdentifier("channel", "raw", context.getPackageName()));
	        }
	        if (is == null) {
	            return result;  // 如果仍未获取到流，直接返回失败
	        }

	        // 2. 转换输入流
	        String channelInfo = JniUtilsWrapper.loadChannelConfig(PlatformTools.inputStream2String(is));
	        if (StringUtil.isEmpty(channelInfo)) {
	            return result;
	        }
	        // Every ampersand is escaped before parsing, so a raw value such as a=1&b=2 becomes
	        // a=1&amp;b=2 and is read back by the parser as a=1&b=2.
	        String str = channelInfo.replaceAll("&", "&amp;");

	        // 3. 解析数据
	        ChannelConfigModel channelConfigModel = JniGetConfigAdapter.getInstance().parseChannelConfig(null, str.getBytes());
	        Logger.d(TAG, "ChannelConfigModel = " + channelConfigModel.toString());
	        
	        // 4. 获取并填充渠道配置信息
	        String xmlChannel = channelConfigModel.channel;
	        // Only the XML value is tested here, before the channel is chosen.
	        if (StringUtil.isEmpty(xmlChannel)) {
	            flag = 1;
	            Logger.d(TAG, "xml channel is null, flag = 1");
	        } else {
	            flag = 0;
	            Logger.d(TAG, "xml channel not null, flag = 0");
	        }
	        // The saved preference wins. APK info is used only when the preference is empty, and
	        // the XML value only when both are empty. Whatever is chosen is saved, so later loads
	        // keep it even if the XML changes.
	        this.channel = SDKSharePreference.getChannel(context);
	        if (StringUtil.isEmpty(channel)) {
	            channel = readChannelFromApkInfo(context);
	            Logger.d(TAG, "channel from apkinfo : channel = " + channel);
	            if (StringUtil.isEmpty(channel)) {
	                Logger.d(TAG, "channel from apkinfo is null ");
	                channel = xmlChannel;
	            }
	            SDKSharePreference.setChannel(context, channel);
	        }
	        Logger.d(TAG, "final channel = " + this.channel);
	        
	        // Guarded fields keep their earlier value or default when the model has null. appId,
	        // appKey, shellType and currentSdkStaticVersion are copied unconditionally and may
	        // become null.
	        if (channelConfigModel.SubProjectID != null) {
	            this.subProjectID = channelConfigModel.SubProjectID;
	        }
	        this.appId = channelConfigModel.AppId;
	        this.appKey = channelConfigModel.AppKey;
	        if (channelConfigModel.appType != null) {
	            if (!channelConfigModel.appType.equals("")) {
	                // A non-numeric value such as 2a throws NumberFormatException, which is not
	                // caught here; the finally block still closes the stream.
	                this.appType = Integer.valueOf(channelConfigModel.appType);
	            }
	        }
	        this.shellType = channelConfigModel.shellType;
	        Logger.d(TAG, "appType = " + this.appType);
	        this.currentSdkStaticVersion = channelConfigModel.CurrentSdkStaticVersion;
	        if (channelConfigModel.MMSDKVersion != null) {
	            this.mmSDKVersion = channelConfigModel.MMSDKVersion;
	        }
	        if (channelConfigModel.ProviderList != null) {
	            this.providerList = channelConfigModel.ProviderList;
	        }
	        if (channelConfigModel.FeatureList != null) {
	            this.featureList = channelConfigModel.FeatureList;
	        }
	        if (channelConfigModel.MMChannel != null) {
	            this.mmChannel = channelConfigModel.MMChannel;
	        }
	        if (channelConfigModel.ClientURL != null) {
	            this.clientURL = channelConfigModel.ClientURL;
	        }
	        if (channelConfigModel.KeyHash != null) {
	            this.keyHash = channelConfigModel.KeyHash;
	        }
	        if (channelConfigModel.HWIDKHash != null) {
	            this.hwidKHash = channelConfigModel.HWIDKHash;
	        }
	        if (channelConfigModel.StorePackageName != null) {
	            this.storePackageName = channelConfigModel.StorePackageName;
	        }
	        if (channelConfigModel.eDataAppKey != null) {
	            // A null value leaves any key from an earlier load in place.
	            this.eDataAppKey = channelConfigModel.eDataAppKey;
	            Logger.d(TAG, "eDataAppKey  = " + this.eDataAppKey);
	        } else {
	            Logger.d(TAG, "eDataAppKey = " + this.eDataAppKey);
	        }

	        // 5. 处理成功，设置返回码为成功
	        result = 0;
	    } catch (IOException e) {
	        // Fields assigned before the failure stay set even though -1 is returned.
	        Logger.e(TAG, "loadSystemConfig e = " + e.getMessage());
	    } finally {
	        // Closes whichever stream was opened, the external file or the raw resource.
	        FileUtils.closeStream(is);  // 确保关闭输入流
	    }
	    return result; 
	}

	/**
	 * 加载商品价格信息列表，出错时返回 null
	 */
	public static List<SkuDetail> loadPriceTimer(Context context) {
		// Returns null for a null context or any caught failure, otherwise a list that may be
		// empty, so callers can tell a missing list from an empty one.
		List<SkuDetail> priceTimerList = null;
		if (null != context) {
			priceTimerList = new ArrayList<SkuDetail>();
			SkuDetail info = null;

			XmlPullParser pullParser = Xml.newPullParser();
			InputStream is = null;
			
	        File externalPTFile = new File(EXTERNAL_PT_PATH);
	        String decryptid = null;

			try {
			    // The is == null test always holds at this point. The file holds hex text, which
			    // is turned into bytes and decrypted with AESKEY.getKey4().
			    if (externalPTFile.exists() && is == null){
			    	is = new FileInputStream(externalPTFile);
			    	decryptid = AES.aes128decrypt(AES.hexToByte(PlatformTools.inputStream2String(is)), AESKEY.getKey4());
			    }
				// Because is is set whenever the external file exists, the raw resource is used
				// only when that file is absent, even if decrypting it gave null.
				if (decryptid == null && is == null){
					is = context.getResources().openRawResource(context.getResources().getIdentifier("pt", "raw", context.getPackageName()));
					decryptid = AES.aes128decrypt(AES.hexToByte(PlatformTools.inputStream2String(is)), AESKEY.getKey4());
				}
			    if (decryptid != null){
				pullParser.setInput(
				new ByteArrayInputStream(decryptid.getBytes("UTF-8")), "UTF-8");
			    }
				// Namespace processing is switched on after the input is set and before the first
				// event is read.
				pullParser.setFeature(
						"http://xmlpull.org/v1/doc/features.html#process-namespaces",
						true);

				Logger.d(TAG, "loadPriceTimer is :" + is);

				// An sdkDetail start tag begins a new item. Child tags fill fields only once an
				// item exists, and the sdkDetail end tag appends it.
				int eventType = pullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("sdkDetail".equals(pullParser.getName())) {
							info = new SkuDetail();
						} else if ("productId".equals(pullParser.getName())) {
							if (info != null) {
								// nextText leaves the parser on the matching end tag, which the
								// next() call at the bottom of the loop then steps past.
								info.productId = pullParser.nextText();
							}
						} else if ("price".equals(pullParser.getName())) {
							if (info != null) {
								info.price = pullParser.nextText();
							}
						} else if ("priceAmount".equals(pullParser.getName())) {
							if (info != null) {
								// Surrounding whitespace is trimmed, so " 4.99 " parses to 4.99.
								// An empty value leaves price_amount at its default, and
								// non-numeric text throws NumberFormatException, which none of the
								// handlers below catch.
								String priceAmount = pullParser.nextText()
										.trim();
								if (priceAmount != null
										&& !priceAmount.equals("")) {
									info.price_amount = Double
											.parseDouble(priceAmount);
								}
							}
						} else if ("priceCurrencyCode".equals(pullParser
								.getName())) {
							if (info != null) {
								info.price_currency_code = pullParser.nextText();
							}
						} else if ("title".equals(pullParser.getName())) {
							if (info != null) {
								info.title = pullParser.nextText();
							}
						} else if ("description".equals(pullParser.getName())) {
							if (info != null) {
								info.description = pullParser.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("sdkDetail".equals(pullParser.getName())) {
							if (null != info) {
								// Items are appended in document order with no check for repeated
								// productId values.
								priceTimerList.add(info);
							}
						}
						break;
					default:
						break;
					}
					eventType = pullParser.next();
				}
			} catch (XmlPullParserException e) {
				// Each handler discards any items already parsed and returns null rather than a
				// partial list.
				Logger.e(TAG, "loadPriceTimer e = " + e.getMessage());
				priceTimerList = null;
			} catch (IOException e) {
				Logger.e(TAG, "loadPriceTimer e = " + e.getMessage());
				priceTimerList = null;
			} catch (InvalidKeyException e) {
				Logger.e(TAG, "loadPriceTimer e = " + e.getMessage());
				priceTimerList = null;
			} catch (NoSuchAlgorithmException e) {
				Logger.e(TAG, "loadPriceTimer e = " + e.getMessage());
				priceTimerList = null;
			} catch (NoSuchPaddingException e) {
				Logger.e(TAG, "loadPriceTimer e = " + e.getMessage());
				priceTimerList = null;
			} catch (IllegalBlockSizeException e) {
				Logger.e(TAG, "loadPriceTimer e = " + e.getMessage());
				priceTimerList = null;
			} catch (BadPaddingException e) {
				Logger.e(TAG, "loadPriceTimer e = " + e.getMessage());
				priceTimerList = null;
			} finally {
				FileUtils.closeStream(is);
			}
		}
		return priceTimerList;
	}

	/**
	 * 保存二进制数组为实体文件
	 */
	public static File byteToFile(byte[] contents, String filePath) {
		File file = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		FileLock lock = null;

		try {
			file = new File(filePath);
			// Only the parent directories are made here; the file itself is created when the
			// stream opens. A failed mkdirs returns null before anything is opened.
			if (!file.exists()) {
				File parentFile = file.getParentFile();
				if ((null != parentFile) && (!parentFile.exists())) {
					if (!parentFile.mkdirs()) {
						return null;
					}
				}
			}
			// opened for appending, so the file is emptied only once the lock is held
			fos = new FileOutputStream(file, true);
			// tryLock does not wait: it returns null when another process holds the lock, and the
			// method then reports failure by returning null.
			lock = fos.getChannel().tryLock();
			if (lock != null) {
				// Truncating after the lock is held clears older content. A 10-byte file rewritten
				// with 4 bytes ends up 4 bytes long.
				fos.getChannel().truncate(0);
				bos = new BufferedOutputStream(fos);
				bos.write(contents);
				// written out while the lock is still held
				bos.flush();
			} else {
				file = null;
			}
		} catch (IOException e) {
			// The path object always exists here, because new File cannot throw IOException; a
			// failed write deletes whatever is at the path.
			if (!file.delete()) {
				Logger.d(TAG, "file delete error");
			}
			Logger.e(TAG, "byteToFile e = " + e.getMessage());
			file = null;
		} catch (OverlappingFileLockException e) {
			// another thread of this process holds the lock
			file = null;
		} finally {
			// The lock is released before the streams are closed; a failed release is only logged
			// and does not change the result.
			if (lock != null) {
				try {
					lock.release();
				} catch (IOException e1) {
					Logger.e(TAG, "fileLock.release() error");
				}
			}
			// bos is closed before fos; bos is null when no lock was taken, leaving fos alone to
			// close.
			FileUtils.closeStream(bos);
			FileUtils.closeStream(fos);
		}
		// Non-null only when the bytes were written under the lock.
		return file;
	}

    private static String readChannelFromApkInfo(Context context) {
        // Each CommandInfo pairs a numeric name ID with a list of string parameters.
        List<CommandInfo> apkInfo = APKUtil.readAPKInfo(context);
        if (apkInfo != null && apkInfo.size() > 0) {
            for (CommandInfo commandInfo : apkInfo) {
                // -126 是渠道号对应的命令 ID
                Logger.d(TAG, "commandID = " + -126);
                // The first matching command whose first parameter is non-empty wins; later
                // matches are ignored.
                if (commandInfo.getNameID() == -126) {
                	List<String> param = commandInfo.getParams();
                	if (param != null && !param.isEmpty()) {
                        Logger.d(TAG, "commandInfo.param = " + commandInfo.getParams().get(0));
                        Logger.d(TAG, "commandInfo.name = " + commandInfo.getNameID());
                        String channel = param.get(0);
                        if (!StringUtil.isEmpty(channel)) {
                            return channel;
                        }
                	}
                }
            }
        }
        // An empty result makes loadSystemConfig fall back to the channel from the XML.
        return "";
    }

}

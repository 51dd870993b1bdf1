/*
 * Tests SdkUtils choosing and installing the SDK plugin file under the app's "plugin" directory.
 * It covers the bundled raw resource, files in the sdk, download and cache folders, and the
 * versions in each file's encrypted config. The tests build SDK files with sdkFile and reset
 * SdkUtils' static state before each one, since it is chosen once per process. Private version
 * checks are called by reflection. The buffers record the versions compared as "static|dynamic;
 * static|dynamic".
 */
package com.sdk.commplatform.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sdk.commplatform.framework.aes.AESKEY;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {
	private Context context;

	@Before
	public void start() throws Exception {
		context = RuntimeEnvironment.getApplication();
		newProcess();
	}

	/** As in a fresh process: SdkUtils chooses its file once per process. */
	public static void newProcess() throws Exception {
		// These private statics are cleared by name, so renaming any of them in SdkUtils makes
		// this throw NoSuchFieldException.
		for (String name : new String[] { "sSdk", "sSdkFile", "installPkgBuffer", "downloadBuffer" }) {
			Field field = SdkUtils.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		SdkUtils.isUpdateFromInstallPkgSuccess = false;
		SdkUtils.isUpdateFromDownloadSuccess = false;
		SdkUtils.cacheFileDynamicVersion = "";
	}

	/** Writes an SDK file whose config holds these properties, encrypted as SdkUtils reads it. */
	static File sdkFile(File file, String properties) throws Exception {
		file.getParentFile().mkdirs();
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AESKEY.getKey2(), "AES"));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("res/raw/config.properties"));
			zip.write(cipher.doFinal(properties.getBytes("UTF-8")));
		}
		return file;
	}

	private File pluginDir(String dir) {
		// Each folder, such as sdk, download or cache, holds one file named gamesdk.apk.
		return new File(context.getDir("plugin", 0), dir + "/gamesdk.apk");
	}

	private byte[] bundled() throws Exception {
		// The bundled file is the raw resource "gamesdk", the same name passed to init.
		try (InputStream in = context.getResources().openRawResource(
				context.getResources().getIdentifier("gamesdk", "raw", context.getPackageName()))) {
			return in.readAllBytes();
		}
	}

	@Test
	public void firstStartInstallsTheBundledFile() throws Exception {
		SdkUtils.init(context, "gamesdk", "");
		assertEquals(pluginDir("sdk").getAbsolutePath(), SdkUtils.getSDKFilePath());
		assertArrayEquals(bundled(), Files.readAllBytes(pluginDir("sdk").toPath()));
	}

	@Test
	public void aNewerBundledFileReplacesTheInstalledOne() throws Exception {
		// The installed file has static 0.9.0 and dynamic 1.2.0, while the bundled one has 1.0.0
		// and 1.0.1.
		sdkFile(pluginDir("sdk"), "SdkVersion=1.2.0\nSdkStaticVersion=0.9.0\n");
		SdkUtils.init(context, "gamesdk", "");
		assertArrayEquals(bundled(), Files.readAllBytes(pluginDir("sdk").toPath()));
		// Installed "0.9.0|1.2.0" against bundled "1.0.0|1.0.1": the higher static version wins
		// even though its dynamic version is lower.
		assertEquals("0.9.0|1.2.0; 1.0.0|1.0.1", SdkUtils.installPkgBuffer.toString());
		assertTrue(SdkUtils.isUpdateFromInstallPkgSuccess);
	}

	@Test
	public void aDownloadWithTheSameStaticVersionReplacesTheInstalledOne() throws Exception {
		File installed = sdkFile(pluginDir("sdk"), "SdkVersion=1.0.1\nSdkStaticVersion=1.0.0\n");
		// The same static version 1.0.0 with dynamic 1.0.3 against 1.0.1 makes the download
		// replace the installed file.
		byte[] download = Files.readAllBytes(sdkFile(pluginDir("download"), "SdkVersion=1.0.3\nSdkStaticVersion=1.0.0\n").toPath());
		SdkUtils.init(context, "gamesdk", "");
		assertArrayEquals(download, Files.readAllBytes(installed.toPath()));
		// The download is removed once it has been copied over the installed file.
		assertFalse(pluginDir("download").exists());
		assertEquals("1.0.0|1.0.1; 1.0.0|1.0.3", SdkUtils.downloadBuffer.toString());
		assertTrue(SdkUtils.isUpdateFromDownloadSuccess);
	}

	@Test
	public void aFileWithoutConfigReplacesNothing() throws Exception {
		File installed = sdkFile(pluginDir("sdk"), "SdkVersion=1.0.1\nSdkStaticVersion=1.0.0\n");
		byte[] before = Files.readAllBytes(installed.toPath());
		pluginDir("download").getParentFile().mkdirs();
		// A zip with no config entry has no versions to compare, so the installed file stays in
		// place byte for byte.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pluginDir("download")))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
		}
		SdkUtils.init(context, "gamesdk", "");
		assertEquals(installed.getAbsolutePath(), SdkUtils.getSDKFilePath());
		assertArrayEquals(before, Files.readAllBytes(installed.toPath()));
	}

	@Test
	public void pluginResourcesAreReadByTheirIds() throws Exception {
		SdkUtils.init(context, "gamesdk", "");
		SdkResources sdk = SdkResources.getResources(context, SdkUtils.getSDKFilePath());
		assertEquals("The request failed. Please check the network and try again.",
				sdk.getResources().getString(0x6f06002c));
		assertEquals("Sign-in was cancelled.", sdk.getResources().getString(0x6f060073));
	}

	private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		// Reaches a private static method of SdkUtils; the name and types must match its
		// declaration exactly.
		Method method = SdkUtils.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	private static boolean higher(String version1, String version2) throws Exception {
		return (Boolean) call("compareVersion", new Class[] { String.class, String.class }, version1, version2);
	}

	@Test
	public void versionsCompareNumberByNumberAtEqualLength() throws Exception {
		// Parts compare as numbers, so 10 beats 9; a string compare would order these the other
		// way.
		assertTrue(higher("1.0.10", "1.0.9"));
		assertTrue(higher("2.0.0", "1.9.9"));
		assertFalse(higher("1.0.0", "1.0.0"));
		assertFalse(higher("1.0.9", "1.0.10"));
		// Versions with different numbers of parts never count as higher, and neither does null.
		assertFalse(higher("1.1", "1.0.0"));
		assertFalse(higher(null, "1.0.0"));
	}

	private boolean cacheReplaces(boolean channel, String cacheConfig, String sdkConfig) throws Exception {
		File cache = sdkFile(pluginDir("cache"), cacheConfig);
		File sdk = sdkFile(pluginDir("sdk"), sdkConfig);
		Field sdkName = SdkUtils.class.getDeclaredField("sSdk");
		sdkName.setAccessible(true);
		// sSdk is set by hand because init is not called here.
		sdkName.set(null, "gamesdk");
		if (channel) {
			// The channel check takes the channel id "7" as its extra argument.
			return (Boolean) call("checkCacheFileWithSdkFileChannel",
					new Class[] { Context.class, File.class, File.class, String.class }, context, cache, sdk, "7");
		}
		return (Boolean) call("checkCacheFileWithSdkFile", new Class[] { Context.class, File.class, File.class },
				context, cache, sdk);
	}

	@Test
	public void aBundledFileReplacesOnAHigherStaticVersionOrTheSameWithAHigherDynamicOne() throws Exception {
		for (boolean channel : new boolean[] { false, true }) {
			// Cache static 1.1.0 beats sdk 1.0.0 despite a lower dynamic version; on an equal
			// static version, 1.0.6 beats 1.0.5 but 1.0.4 does not.
			assertTrue(cacheReplaces(channel, "SdkVersion=1.0.0\nSdkStaticVersion=1.1.0\n", "SdkVersion=1.0.5\nSdkStaticVersion=1.0.0\n"));
			assertTrue(cacheReplaces(channel, "SdkVersion=1.0.6\nSdkStaticVersion=1.0.0\n", "SdkVersion=1.0.5\nSdkStaticVersion=1.0.0\n"));
			assertFalse(cacheReplaces(channel, "SdkVersion=1.0.4\nSdkStaticVersion=1.0.0\n", "SdkVersion=1.0.5\nSdkStaticVersion=1.0.0\n"));
			// A lower static version 0.9.0 never replaces, even with dynamic 2.0.0.
			assertFalse(cacheReplaces(channel, "SdkVersion=2.0.0\nSdkStaticVersion=0.9.0\n", "SdkVersion=1.0.5\nSdkStaticVersion=1.0.0\n"));
		}
	}

	@Test
	public void onTheChannelPathAFileMadeForTheChannelReplacesOnAHigherDynamicVersion() throws Exception {
		// The ext list "5,7" contains the channel "7", so dynamic 1.0.6 over 1.0.5 replaces
		// despite the lower static version; with "5,8" it does not.
		assertTrue(cacheReplaces(true, "SdkVersion=1.0.6\nSdkStaticVersion=0.9.0\nSdkStaticVersionExt=5,7\n", "SdkVersion=1.0.5\nSdkStaticVersion=1.0.0\n"));
		assertFalse(cacheReplaces(true, "SdkVersion=1.0.6\nSdkStaticVersion=0.9.0\nSdkStaticVersionExt=5,8\n", "SdkVersion=1.0.5\nSdkStaticVersion=1.0.0\n"));
	}
}

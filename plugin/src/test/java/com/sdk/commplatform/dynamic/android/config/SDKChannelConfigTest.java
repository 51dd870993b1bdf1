/*
 * Tests how SDKChannelConfig reads the encrypted price table and the channel file, how byteToFile
 * writes under a file lock, and the codes Init gives when configuration fails. Tests write
 * override files at the external paths, and removeOverrides deletes them afterwards so later tests
 * read the shipped files again. priceTable builds a table in the stored form: AES in ECB mode with
 * PKCS5 padding under AESKEY.getKey4, written as hex text.
 */
package com.sdk.commplatform.dynamic.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sdk.commplatform.dynamic.android.Commplatform;
import com.sdk.commplatform.dynamic.android.tools.AESKEY;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.SkuDetail;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKChannelConfigTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void removeOverrides() {
		new File(SDKChannelConfig.EXTERNAL_PT_PATH).delete();
		new File(SDKChannelConfig.EXTERNAL_CHANNEL_PATH).delete();
	}

	private static void write(String path, byte[] content) throws Exception {
		// The override directory may not exist yet.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), content);
	}

	/** A price table as the SDK keeps it: hex text of the AES-encrypted XML. */
	private static byte[] priceTable(String xml) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AESKEY.getKey4(), "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(xml.getBytes("UTF-8"))) {
			// Two lowercase hex digits per byte, so a 16-byte cipher block becomes 32 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString().getBytes();
	}

	@Test
	public void thePriceTableListsEachProductWithItsFields() throws Exception {
		// Fields are read by tag: the unknown other tag is ignored, " 1.5 " is trimmed to 1.5, and
		// product b, with an empty priceAmount, gets 0.0 with its other fields unset.
		write(SDKChannelConfig.EXTERNAL_PT_PATH, priceTable("<t><sdkDetail><productId>a</productId><price>1 EUR</price>"
				+ "<priceAmount> 1.5 </priceAmount><priceCurrencyCode>EUR</priceCurrencyCode><title>A</title>"
				+ "<description>first</description><other>x</other></sdkDetail><sdkDetail><productId>b</productId>"
				+ "<priceAmount></priceAmount></sdkDetail></t>"));
		List<SkuDetail> list = SDKChannelConfig.loadPriceTimer(context);
		assertEquals(2, list.size());
		SkuDetail a = list.get(0);
		assertEquals("a|1 EUR|1.5|EUR|A|first", a.productId + "|" + a.price + "|" + a.price_amount + "|"
				+ a.price_currency_code + "|" + a.title + "|" + a.description);
		assertEquals("b", list.get(1).productId);
		assertEquals(0.0, list.get(1).price_amount, 0);
	}

	@Test
	public void aPriceTableThatDoesNotDecryptGivesNoList() throws Exception {
		// Hex text that is not the encryption of a table makes loadPriceTimer return null, not an
		// empty list.
		write(SDKChannelConfig.EXTERNAL_PT_PATH, "00ff00ff".getBytes());
		assertNull(SDKChannelConfig.loadPriceTimer(context));
	}

	@Test
	public void theShippedChannelFileSetsTheFieldsAndAStoredChannelWins() {
		SDKChannelConfig config = SDKChannelConfig.getInstance();
		// With no override, the shipped channel file sets the channel, flag, app id, app type,
		// static version and edata key.
		assertEquals(0, config.loadSystemConfig(context));
		assertEquals("archery01", config.getChannel());
		assertEquals(0, config.getFlag());
		assertEquals("1001|1|1.0.0|archery-edata", config.getAppId() + "|" + config.getAppType() + "|"
				+ config.getCurrentSdkStaticVersion() + "|" + config.eDataAppKey);

		// A channel stored in SDKSharePreference replaces the file's channel on the next load.
		SDKSharePreference.setChannel(context, "store02");
		assertEquals(0, config.loadSystemConfig(context));
		assertEquals("store02", config.getChannel());
	}

	@Test
	public void aFileLockedElsewhereIsNeitherEmptiedNorReportedWritten() throws Exception {
		File file = new File(context.getFilesDir(), "sdk/config.bin");
		// On success byteToFile returns the file and replaces its content.
		assertEquals(file, SDKChannelConfig.byteToFile("old".getBytes(), file.getPath()));
		assertEquals(file, SDKChannelConfig.byteToFile("new".getBytes(), file.getPath()));
		assertEquals("new", new String(Files.readAllBytes(file.toPath())));
		try (FileChannel held = FileChannel.open(file.toPath(), StandardOpenOption.WRITE)) {
			// While another channel holds the lock, byteToFile returns null and the old content
			// stays.
			held.lock();
			assertNull(SDKChannelConfig.byteToFile("other".getBytes(), file.getPath()));
		}
		assertEquals("new", new String(Files.readAllBytes(file.toPath())));
	}

	private static List<Integer> init(Context context, String appKey) {
		final List<Integer> codes = new ArrayList<Integer>();
		AppInfo info = new AppInfo();
		info.setAppId(1001);
		info.setAppKey(appKey);
		info.setCtx(context);
		// The listener is called before Init returns, since the caller reads the list at once.
		new Commplatform().Init(0, info, new com.sdk.commplatform.CallbackListener<Integer>() {
			@Override
			public void callback(int code, Integer data) {
				codes.add(code);
			}
		});
		return codes;
	}

	@Test
	public void initFailsWithoutAChannelFileOrWhenThePlatformRefusesTheApp() throws Exception {
		// An empty app key gives -9991; a valid key with an unreadable channel override gives
		// -9990.
		assertEquals("[-9991]", init(context, "").toString());
		write(SDKChannelConfig.EXTERNAL_CHANNEL_PATH, "not the channel file".getBytes());
		assertEquals("[-9990]", init(context, "archery-app-key").toString());
	}
}

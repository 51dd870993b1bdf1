/*
 * Drives ArGunManager only through the JSON strings Unity would pass to unity2argun, with
 * GunDevice objects playing the guns: each one advertises, takes writes and reports keyboard,
 * rocker or dropped-link events. Every command is followed by idling the main looper so posted
 * work finishes before the asserts. Replies are read back from UnityPlayer.messages and filtered
 * by their command field. Each test starts from a cleared singleton and message list, so device
 * ids start again at 0 and counts cover that test alone.
 */
package com.bluetooth.argun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.bluetooth.gun.GunDevice;
import com.calnotor.arflyfight.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArGunManagerTest {
	private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID RANDOM = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID KEYBOARD = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	private static final UUID ROCKER = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	private static final UUID VIBRATION = UUID.fromString("0000ffd4-bb29-456d-989d-c44d07f6f6a6");
	/**
	 * INIT lists one service with its random, keyboard and rocker characteristics; VIBRATION is
	 * never listed, yet the tests expect HasVibration true whenever a gun offers it.
	 */
	private static final String INIT = "{\"command\":\"init\",\"ConnectArgs\":[{\"service\":\"" + SERVICE
			+ "\",\"random\":\"" + RANDOM + "\",\"keyboard\":\"" + KEYBOARD + "\",\"rocker\":\"" + ROCKER + "\"}]}";

	@Before
	public void start() throws Exception {
		// The field is static, so it is cleared by reflection with a null target; otherwise the
		// manager and whatever it holds, such as the ids it has given out, would carry over from
		// the previous test.
		Field manager = ArGunManager.class.getDeclaredField("s_ArGunManager");
		manager.setAccessible(true);
		manager.set(null, null);
		GunDevice.switchOnBluetooth();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Cleared after the activity is built, so nothing sent during setup counts toward a test's
		// totals.
		UnityPlayer.messages.clear();
	}

	private static void send(String json) {
		ArGunManager.unity2argun(json);
		// Replies such as OnCreate or a connection result only reach Unity once the main looper is
		// idled, so the asserts would see none of them without this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages Unity got for one command, without the object and method names. */
	private static List<String> events(String command) {
		List<String> found = new ArrayList<String>();
		for (String message : UnityPlayer.messages) {
			if (message.contains("\"command\":\"" + command + "\"")) {
				// Cuts by the prefix length alone, so every matching message is taken to start
				// with exactly 'ArGun handleArGunMsg '.
				found.add(message.substring("ArGun handleArGunMsg ".length()));
			}
		}
		return found;
	}

	private static GunDevice gun(String name, String address, String license) {
		return new GunDevice(name, address, SERVICE, RANDOM, KEYBOARD, ROCKER, VIBRATION, license);
	}

	/**
	 * Runs the whole path to a connection: init, search, one advertisement, then connectDevice
	 * with DeviceID 0, the first device the fresh manager has seen.
	 */
	private static GunDevice connected(GunDevice gun, int random) {
		send(INIT);
		send("{\"command\":\"startSearch\"}");
		gun.advertise();
		send("{\"command\":\"connectDevice\",\"DeviceID\":0,\"random\":" + random + "}");
		return gun;
	}

	@Test
	public void initAnswersVersionAndCommandsBeforeItAreDropped() {
		GunDevice gun = gun("GunA", "AA:BB:CC:DD:EE:01", null);
		send("{\"command\":\"startSearch\"}");
		gun.advertise();
		assertEquals(0, UnityPlayer.messages.size());

		send(INIT);
		// After init the only message is OnCreate with the version; the advertisement seen before
		// init is not reported late.
		assertEquals("[{\"version\":\"1.3.0\",\"command\":\"OnCreate\"}]", UnityPlayer.messages.toString()
				.replace("ArGun handleArGunMsg ", ""));
	}

	@Test
	public void initWithBluetoothOffAsksToSwitchItOnAndAnswersWhenTheUserDeclines() {
		// The adapter this call returns is disabled in the shadow before init, so init starts the
		// system enable request; no result ever comes back for it, and exactly one OnCreate is
		// still expected.
		shadowOf(GunDevice.switchOnBluetooth()).setEnabled(false);
		send(INIT);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(UnityPlayer.currentActivity).getNextStartedActivity().getAction());
		assertEquals(1, events("OnCreate").size());
	}

	@Test
	public void searchReportsEachDeviceOnceInOrderUntilStopped() {
		GunDevice a = gun("GunA", "AA:BB:CC:DD:EE:01", null);
		GunDevice b = gun("GunB", "AA:BB:CC:DD:EE:02", null);
		send(INIT);
		send("{\"command\":\"startSearch\"}");
		a.advertise();
		b.advertise();
		a.advertise();
		send("{\"command\":\"stopSearch\"}");
		gun("GunC", "AA:BB:CC:DD:EE:03", null).advertise();

		// GunA's repeat and GunC, which advertises after stopSearch, add nothing; ids follow the
		// order of first sight, 0 for GunA and 1 for GunB, and the address is reported as uuid.
		assertEquals(2, events("OnNewDevice").size());
		assertEquals("{\"gun\":{\"id\":0,\"name\":\"GunA\",\"uuid\":\"AA:BB:CC:DD:EE:01\"},\"command\":\"OnNewDevice\"}",
				events("OnNewDevice").get(0));
		assertEquals("{\"gun\":{\"id\":1,\"name\":\"GunB\",\"uuid\":\"AA:BB:CC:DD:EE:02\"},\"command\":\"OnNewDevice\"}",
				events("OnNewDevice").get(1));
	}

	@Test
	public void connectWritesRandomEnablesNotificationsAndReportsLicense() {
		GunDevice gun = connected(gun("GunA", "AA:BB:CC:DD:EE:01", "LIC-7"), 1234);

		// The random goes out as four little-endian bytes: 1234 is 0x04D2, so the bytes are d2 04
		// 00 00. The reply carries the listed service, the license and HasVibration true because
		// VIBRATION was offered.
		assertArrayEquals(new byte[] { (byte) 0xd2, 0x04, 0, 0 }, gun.written(RANDOM));
		assertEquals("[{\"DeviceID\":0,\"IsSucc\":true,\"service\":\"" + SERVICE
				+ "\",\"license\":\"LIC-7\",\"HasVibration\":true,\"command\":\"OnConnectState\"}]",
				events("OnConnectState").toString());
		gun.keyboard((byte) 1, (byte) 0xff);
		idle();
		// Keyboard bytes reach Unity as unsigned numbers: the byte 0xff is reported as 255.
		assertEquals("[{\"DeviceID\":0,\"data\":[1,255],\"command\":\"OnKeyboard\"}]", events("OnKeyboard").toString());
	}

	@Test
	public void gunWithoutVibrationOrLicenseConnectsAtOnce() {
		GunDevice gun = new GunDevice("GunA", "AA:BB:CC:DD:EE:01", SERVICE, RANDOM, KEYBOARD, ROCKER, null, null);
		connected(gun, 20);
		assertEquals("[{\"DeviceID\":0,\"IsSucc\":true,\"service\":\"" + SERVICE
				+ "\",\"HasVibration\":false,\"command\":\"OnConnectState\"}]", events("OnConnectState").toString());
	}

	@Test
	public void connectFailsWithoutListedServiceOrRequiredCharacteristicAndDoesNotReconnect() {
		UUID other = UUID.fromString("0000aaa0-0000-1000-8000-00805f9b34fb");
		// This gun offers only a service that INIT does not list, so its connect ends with IsSucc
		// false.
		connected(new GunDevice("GunA", "AA:BB:CC:DD:EE:01", other, RANDOM, KEYBOARD, ROCKER, null, null), 20);
		send("{\"command\":\"startSearch\"}");
		// GunB has the listed service but no rocker characteristic; its reply still names that
		// service but with IsSucc false. Its id is 1 because GunA keeps 0.
		new GunDevice("GunB", "AA:BB:CC:DD:EE:02", SERVICE, RANDOM, KEYBOARD, null, null, null).advertise();
		send("{\"command\":\"connectDevice\",\"DeviceID\":1,\"random\":20}");
		idle();

		List<String> states = events("OnConnectState");
		assertEquals(2, states.size());
		assertEquals(true, states.get(0).startsWith("{\"DeviceID\":0,\"IsSucc\":false,"));
		assertEquals("{\"DeviceID\":1,\"IsSucc\":false,\"service\":\"" + SERVICE
				+ "\",\"HasVibration\":false,\"command\":\"OnConnectState\"}", states.get(1));
		// Each failed connect gives one OnDisconnectState and no further OnConnectState, so a
		// failure is not followed by a reconnect.
		assertEquals(2, events("OnDisconnectState").size());
	}

	@Test
	public void theListedServiceIsChosenAmongOthers() {
		GunDevice gun = gun("GunA", "AA:BB:CC:DD:EE:01", null);
		// Besides SERVICE the gun offers one unlisted service; only one connect state arrives and
		// it names SERVICE.
		gun.offer(UUID.fromString("0000aaa0-0000-1000-8000-00805f9b34fb"));
		connected(gun, 20);
		assertEquals(1, events("OnConnectState").size());
		assertEquals(true, events("OnConnectState").get(0).contains("\"IsSucc\":true,\"service\":\"" + SERVICE));
	}

	@Test
	public void rockerAndBatteryAreReportedOnlyOnChange() {
		GunDevice gun = connected(gun("GunA", "AA:BB:CC:DD:EE:01", null), 20);
		// The first byte of each call matches the battery values expected. Across the four calls
		// battery events come for 80 and 79 only, and rocker events for 16 on rocker 1 and for -16
		// then -15 on rocker 2: a value equal to the last one reported sends nothing.
		gun.rocker((byte) 80, (byte) 16, (byte) -16);
		gun.rocker((byte) 80, (byte) 16, (byte) -15);
		gun.rocker((byte) 79, (byte) 9, (byte) 16, (byte) -15);
		gun.rocker((byte) 79, (byte) 16);
		idle();

		assertEquals("[{\"DeviceID\":0,\"rocker\":1,\"value\":16,\"command\":\"OnRockerChange\"}, "
				+ "{\"DeviceID\":0,\"rocker\":2,\"value\":-16,\"command\":\"OnRockerChange\"}, "
				+ "{\"DeviceID\":0,\"rocker\":2,\"value\":-15,\"command\":\"OnRockerChange\"}]",
				events("OnRockerChange").toString());
		assertEquals("[{\"DeviceID\":0,\"value\":80,\"command\":\"OnBatteryChange\"}, "
				+ "{\"DeviceID\":0,\"value\":79,\"command\":\"OnBatteryChange\"}]", events("OnBatteryChange").toString());
	}

	@Test
	public void vibrationWritesPowerAsLittleEndianUint32() {
		GunDevice gun = connected(gun("GunA", "AA:BB:CC:DD:EE:01", null), 20);
		send("{\"command\":\"vibration\",\"DeviceID\":0,\"power\":261}");
		// Power 261 is 0x0105, written little-endian as 05 01 00 00 to the VIBRATION
		// characteristic.
		assertArrayEquals(new byte[] { 5, 1, 0, 0 }, gun.written(VIBRATION));
	}

	@Test
	public void aDropReconnectsButUnitysDisconnectDoesNot() {
		GunDevice gun = connected(gun("GunA", "AA:BB:CC:DD:EE:01", null), 20);
		// A dropped link is reported once and followed by a second OnConnectState from the
		// reconnect; a disconnect asked for by Unity adds a disconnect but no reconnect.
		gun.drop();
		idle();
		assertEquals(1, events("OnDisconnectState").size());
		assertEquals(2, events("OnConnectState").size());

		send("{\"command\":\"disconnectDevice\",\"DeviceID\":0}");
		idle();
		assertEquals(2, events("OnDisconnectState").size());
		assertEquals(2, events("OnConnectState").size());
	}

	@Test
	public void cleanArGunsDisconnectsAllAndRestartsIds() {
		GunDevice gun = connected(gun("GunA", "AA:BB:CC:DD:EE:01", null), 20);
		send("{\"command\":\"cleanArGuns\"}");
		assertEquals(1, events("OnCleanArGuns").size());
		assertEquals(1, events("OnDisconnectState").size());

		send("{\"command\":\"startSearch\"}");
		gun("GunB", "AA:BB:CC:DD:EE:02", null).advertise();
		// Index 1 is GunB's event, after GunA's from before the clean; it carries id 0 again, so
		// cleaning restarts the numbering.
		assertEquals(true, events("OnNewDevice").get(1).startsWith("{\"gun\":{\"id\":0,\"name\":\"GunB\""));
	}

	@Test
	public void outOfRangeDeviceIdIsIgnored() {
		connected(gun("GunA", "AA:BB:CC:DD:EE:01", null), 20);
		int before = UnityPlayer.messages.size();
		// Only id 0 exists, so 5 and -1 are out of range for connect, vibration and disconnect
		// alike; none of them throws or sends a message.
		send("{\"command\":\"connectDevice\",\"DeviceID\":5,\"random\":20}");
		send("{\"command\":\"vibration\",\"DeviceID\":-1,\"power\":3}");
		send("{\"command\":\"disconnectDevice\",\"DeviceID\":5}");
		assertEquals(before, UnityPlayer.messages.size());
	}
}

/*
 * The start example: plays Unity's part for the app started under Robolectric. It reads Unity's
 * calls from a script, makes them in order on the running app, lets the main looper run after
 * each, and prints every message the app sends to Unity (UnityPlayer's stand-in prints them).
 *
 * Script lines: "unity2commplatform <json>" (on the started MainActivity), "unity2argun <json>"
 * (on ArGunManager), "UpdateApp <url>" and "UpdateProcessing" (on VersionManager); "#" starts a
 * comment. The Bluetooth gun stand-in takes lines too: "gun <name> <address> <service> <random>
 * <keyboard> <rocker> <vibration|-> <license|->" makes a gun, which then advertises after every
 * line; "gun <name> keyboard|rocker <hex bytes>" sends a notification, "gun <name> drop" drops its
 * link, and "gun <name> written <uuid>" prints what the app last wrote to that characteristic.
 * "dialog positive|negative" plays the player: it shows the dialog on screen and presses one of
 * its buttons.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bluetooth.argun.ArGunManager;
import com.bluetooth.gun.GunDevice;
import com.calnotor.arflyfight.MainActivity;
import com.calnotor.versionmanager.VersionManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric runs play on a simulated Android, so MainActivity and the main looper work without a
 * device. main wraps the test in JUnit so the script path can come from the command line.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	public static void main(String[] args) {
		// The path goes through a system property because JUnit builds the test class itself and
		// gives it no arguments. With no argument, this line throws
		// ArrayIndexOutOfBoundsException.
		System.setProperty("unity.script", args[0]);
		Result result = JUnitCore.runClasses(UnityExample.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exits with status 1 when the test failed, after every failure trace has been printed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		GunDevice.switchOnBluetooth();
		// Insertion order sets the order in which the guns advertise after each line. Making a gun
		// with a name already in use replaces the old gun but keeps its place.
		Map<String, GunDevice> guns = new LinkedHashMap<String, GunDevice>();
		// setup takes the activity through create, start and resume before the script begins.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("MainActivity started");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.script")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("Unity> " + line);
			// Splitting into at most two parts lets a JSON argument keep its spaces. A bare word
			// such as "UpdateProcessing" leaves arg empty.
			String[] call = line.split(" ", 2);
			String arg = call.length > 1 ? call[1] : "";
			switch (call[0]) {
			case "unity2commplatform":
				activity.unity2commplatform(arg);
				break;
			case "unity2argun":
				ArGunManager.unity2argun(arg);
				break;
			case "UpdateApp":
				VersionManager.UpdateApp(arg);
				break;
			case "UpdateProcessing":
				System.out.println("UpdateProcessing = " + VersionManager.UpdateProcessing());
				break;
			case "dialog":
				// Takes the dialog shown most recently and treats it as an AlertDialog. Any arg
				// other than "positive" presses the negative button.
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				System.out.println("Dialog: " + shadowOf(dialog).getMessage() + " -> " + arg);
				dialog.getButton("positive".equals(arg) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
				break;
			case "gun":
				gun(guns, arg.split(" "));
				break;
			default:
				System.out.println("unknown call: " + call[0]);
			}
			// The first idle runs whatever the call posted to the main thread, before the guns
			// advertise. The second runs what the advertising posted, so each line's effects are
			// done before the next line.
			shadowOf(Looper.getMainLooper()).idle();
			for (GunDevice gun : guns.values()) {
				gun.advertise();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * words[0] names the gun. words[1] is either a command or, for any other word, the address of
	 * a new gun, which then needs eight words in all. A command for a name not made yet fails with
	 * a NullPointerException.
	 */
	private static void gun(Map<String, GunDevice> guns, String[] words) {
		GunDevice gun = guns.get(words[0]);
		switch (words[1]) {
		case "keyboard":
			gun.keyboard(bytes(words));
			break;
		case "rocker":
			gun.rocker(bytes(words));
			break;
		case "drop":
			gun.drop();
			break;
		case "written":
			// Prints "nothing" when the app has not written to that characteristic.
			byte[] value = gun.written(UUID.fromString(words[2]));
			System.out.println("gun " + words[0] + " " + words[2] + " = " + (value == null ? "nothing" : hex(value)));
			break;
		default:
			// A "-" for the vibration characteristic or the license passes null in its place.
			guns.put(words[0], new GunDevice(words[0], words[1], UUID.fromString(words[2]), UUID.fromString(words[3]),
					UUID.fromString(words[4]), UUID.fromString(words[5]),
					"-".equals(words[6]) ? null : UUID.fromString(words[6]), "-".equals(words[7]) ? null : words[7]));
		}
	}

	/**
	 * Reads every word after the command as one hex byte. For example, "gun g1 keyboard 0a ff"
	 * gives {0x0a, (byte) 0xff}, which is {10, -1}. A value above ff keeps only its low eight
	 * bits.
	 */
	private static byte[] bytes(String[] words) {
		byte[] data = new byte[words.length - 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(words[i + 2], 16);
		}
		return data;
	}

	/**
	 * Writes two lower-case hex digits per byte, separated by spaces, and trims the trailing
	 * space. {10, -1} prints "0a ff", because %x shows a negative byte as unsigned.
	 */
	private static String hex(byte[] value) {
		StringBuilder text = new StringBuilder();
		for (byte b : value) {
			text.append(String.format("%02x ", b));
		}
		return text.toString().trim();
	}
}

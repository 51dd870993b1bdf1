/*
 * The start example: plays Unity's part for the app started under Robolectric. It reads Unity's
 * calls from a script, makes them in order on the running app, lets the main looper run after
 * each, and prints every message the app sends to Unity (UnityPlayer's stand-in prints them).
 *
 * Script lines: "unity2commplatform <json>" (on the started MainActivity), "unity2argun <json>"
 * (on ArGunManager), "UpdateApp <url>" and "UpdateProcessing" (on VersionManager); "#" starts a
 * comment.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bluetooth.argun.ArGunManager;
import com.calnotor.arflyfight.MainActivity;
import com.calnotor.versionmanager.VersionManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	public static void main(String[] args) {
		System.setProperty("unity.script", args[0]);
		Result result = JUnitCore.runClasses(UnityExample.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("MainActivity started");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.script")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("Unity> " + line);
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
			default:
				System.out.println("unknown call: " + call[0]);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

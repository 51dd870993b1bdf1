/*
 * Stand-in for the Bluetooth LE gun (a device, not rebuilt), on Robolectric's Bluetooth shadows.
 * It has a name and an address, shows up in the LE scans that run while it advertises, accepts
 * GATT connections, exposes one service with the random, keyboard and rocker characteristics (and
 * optionally vibration and license), keeps what the app writes, and sends keyboard and
 * rocker/battery notifications, each once the app has written its client configuration. Like the
 * real Bluetooth stack it answers GATT calls later, on the main looper, not inside the call, and
 * refuses a request made before the last one is answered.
 */
package com.bluetooth.gun;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class GunDevice {
	/** The license characteristic the app reads. */
	public static final UUID LICENSE = UUID.fromString("000099d4-be61-4658-8275-27620e352019");
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID USER_DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice device;
	private final UUID service, random, keyboard, rocker, vibration;
	private final String license;
	private final Handler air = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattService exposed;
	private final List<UUID> otherServices = new ArrayList<UUID>();
	/** The characteristics whose notifications the app has switched on over the current link. */
	private final Set<UUID> subscribed = new HashSet<UUID>();

	/** Switches the phone's Bluetooth adapter on, with LE support. */
	public static BluetoothAdapter switchOnBluetooth() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		return adapter;
	}

	/** A gun; vibration and license may be null when the gun has none. */
	public GunDevice(String name, String address, UUID service, UUID random, UUID keyboard, UUID rocker,
			UUID vibration, String license) {
		this.service = service;
		this.random = random;
		this.keyboard = keyboard;
		this.rocker = rocker;
		this.vibration = vibration;
		this.license = license;
		device = switchOnBluetooth().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Makes the gun offer one more, empty, service. */
	public void offer(UUID other) {
		otherServices.add(other);
	}

	/** Shows the gun to every LE scan that runs now. */
	public void advertise() {
		BluetoothAdapter adapter = switchOnBluetooth();
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			// The scan record passed here is empty, while on Android it carries the bytes of the
			// advertisement, so an app that reads the gun's name or services from the record finds
			// nothing there.
			scan.onLeScan(device, -50, new byte[0]);
		}
	}

	/** Sends a keyboard notification. */
	public void keyboard(byte... data) {
		notify(keyboard, data);
	}

	/** Sends a rocker/battery notification: [battery, r1, r2] or [battery, x, r1, r2]. */
	public void rocker(byte... data) {
		notify(rocker, data);
	}

	/** The link drops by itself. */
	public void drop() {
		final BluetoothGatt link = gatt;
		air.post(() -> shadowOf(link).notifyDisconnection(device.getAddress()));
	}

	/** What the app last wrote to a characteristic on the current connection, or null. */
	public byte[] written(UUID characteristic) {
		BluetoothGattCharacteristic c = exposed == null ? null : exposed.getCharacteristic(characteristic);
		return c == null ? null : c.getValue();
	}

	private void notify(UUID uuid, byte[] data) {
		BluetoothGattCharacteristic c = exposed.getCharacteristic(uuid);
		if (!subscribed.contains(uuid)) {
			return;
		}
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, data);
	}

	private void accept(final BluetoothGatt link) {
		gatt = link;
		subscribed.clear();
		ShadowBluetoothGatt shadow = shadowOf(link);
		BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		add(shadow, s, random, BluetoothGattCharacteristic.PROPERTY_WRITE, null);
		add(shadow, s, keyboard, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
		add(shadow, s, rocker, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
		add(shadow, s, vibration, BluetoothGattCharacteristic.PROPERTY_WRITE, null);
		if (license != null) {
			add(shadow, s, LICENSE, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					license.getBytes());
		}
		shadow.addDiscoverableService(s);
		for (UUID other : otherServices) {
			shadow.addDiscoverableService(new BluetoothGattService(other, BluetoothGattService.SERVICE_TYPE_PRIMARY));
		}
		exposed = s;
		shadow.setGattCallback(new Later((OneRequestAtATime) shadow, shadow.getGattCallback()));
		air.post(() -> shadow.notifyConnection(device.getAddress()));
	}

	private static void add(ShadowBluetoothGatt shadow, BluetoothGattService s, UUID uuid, int properties, byte[] value) {
		if (uuid == null) {
			return;
		}
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			c.addDescriptor(new BluetoothGattDescriptor(USER_DESCRIPTION, BluetoothGattDescriptor.PERMISSION_READ));
			c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
			shadow.allowCharacteristicNotification(c);
		}
		c.setValue(value);
		s.addCharacteristic(c);
	}

	/**
	 * The phone's GATT, which like Android's takes one read or write at a time: one made while
	 * another waits for its answer is refused. Set as BluetoothGatt's shadow in
	 * robolectric.properties.
	 */
	@Implements(BluetoothGatt.class)
	public static class OneRequestAtATime extends ShadowBluetoothGatt {
		private boolean busy;

		@Implementation
		protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
			return !busy && (busy = super.writeCharacteristic(c));
		}

		@Implementation
		protected boolean writeDescriptor(BluetoothGattDescriptor d) {
			return !busy && (busy = super.writeDescriptor(d));
		}

		@Implementation
		protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
			return !busy && (busy = super.readCharacteristic(c));
		}
	}

	/** Hands each GATT event to the app's callback later, on the main looper. */
	private class Later extends BluetoothGattCallback {
		private final OneRequestAtATime link;
		private final BluetoothGattCallback app;

		Later(OneRequestAtATime link, BluetoothGattCallback app) {
			this.link = link;
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			air.post(() -> app.onConnectionStateChange(g, status, newState));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			air.post(() -> app.onServicesDiscovered(g, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			air.post(() -> {
				link.busy = false;
				app.onCharacteristicWrite(g, c, status);
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			air.post(() -> {
				link.busy = false;
				if (CLIENT_CONFIG.equals(d.getUuid())
						&& Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, d.getValue())) {
					subscribed.add(d.getCharacteristic().getUuid());
				}
				app.onDescriptorWrite(g, d, status);
			});
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			air.post(() -> {
				link.busy = false;
				app.onCharacteristicRead(g, c, value, status);
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
			air.post(() -> {
				c.setValue(value);
				app.onCharacteristicChanged(g, c, value);
			});
		}
	}
}

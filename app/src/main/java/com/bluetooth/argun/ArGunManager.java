/*
 * Bridges a Unity game and Bluetooth LE guns: Unity calls unity2argun with a JSON string whose
 * "command" field picks an action, and replies go back through argun2unity as JSON sent to the
 * Unity object "ArGun". An "init" command must come first; it builds the single manager from the
 * "ConnectArgs" array, registers one handler per command name and may wait for Bluetooth to be
 * switched on. Scanning fills mDevices, and a device's index in that list is the DeviceID Unity
 * passes to connect, disconnect and vibration. mArGuns keeps one ArGun per device that a connect
 * was asked for.
 */
package com.bluetooth.argun;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArGunManager {
    protected static final String TAG = "ArGunManager";
    protected static boolean D = true;
    /** How long init waits for the user to switch Bluetooth on. */
    private static final long ENABLE_WAIT_MS = 10000;

    /**
     * Set only by an "init" command; any other command is dropped while this is null, and a later
     * init replaces it.
     */
    private static ArGunManager s_ArGunManager;

    protected BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private HashMap<String, UnityMsgHandle> unityMsgHandlers = new HashMap<String, UnityMsgHandle>();
    /**
     * Discovery order defines device ids: the first device found is id 0, the next id 1, and so on
     * until cleanArGuns empties the list.
     */
    private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private HashMap<BluetoothDevice, ArGun> mArGuns = new HashMap<BluetoothDevice, ArGun>();
    private BluetoothAdapter.LeScanCallback mListener = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                // A scan reports the same device many times, so only its first sighting is listed
                // and sent to Unity.
                if (!mDevices.contains(device)) {
                    mDevices.add(device);
                    // The id is the index just added; with two devices already listed, this one
                    // gets 2.
                    int id = mDevices.indexOf(device);
                    if (id >= 0) {
                        JSONObject json = new JSONObject();
                        json.put("id", id);
                        json.put("name", device.getName());
                        json.put("uuid", device.getAddress());
                        // The device data is nested under "gun", and argun2unity then adds the
                        // "command" field beside it.
                        JSONObject copy = new JSONObject();
                        copy.put("gun", json);
                        argun2unity("OnNewDevice", copy);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onLeScan: onLeScan: " + e);
            }
        }
    };
    /**
     * Per-service UUID sets from init, shared by every ArGun this manager creates.
     */
    private final ConnectArgsManager mArgsMgr;
    protected Activity mActivity;

    protected ArGunManager(Activity context, JSONArray args) {
        mActivity = context;

        mArgsMgr = new ConnectArgsManager(args);

        mBluetoothManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        try {
            unityMsgHandlers.put("startSearch", new UnityMsgHandle() {
                @Override
                public void handle(JSONObject json) {
                    Log.e(TAG, "startSearch: handle");
                    // Scanning starts only when the adapter is on and the BLE feature exists;
                    // otherwise nothing happens and Unity gets no reply.
                    if (isAdapterEnabled() && EnsureBleExist()) {
                        mBluetoothAdapter.startLeScan(mListener);
                    }
                }
            });
            unityMsgHandlers.put("stopSearch", new UnityMsgHandle() {
                @Override
                public void handle(JSONObject json) {
                    mBluetoothAdapter.stopLeScan(mListener);
                }
            });
            unityMsgHandlers.put("connectDevice", new UnityMsgHandle() {
                @Override
                public void handle(final JSONObject json) {
                    // The connect work is posted to the UI thread; json is final so the Runnable
                    // can read it there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int id = json.getInt("DeviceID");
                                int random = json.getInt("random");
                                // Ids outside the current list are ignored without a message.
                                if (id >= 0 && id < mDevices.size()) {
                                    BluetoothDevice device = mDevices.get(id);
                                    // An existing ArGun is reused, so repeated connects to one
                                    // device share one object; mRandom is overwritten before each
                                    // connect.
                                    if (!mArGuns.containsKey(device)) {
                                        mArGuns.put(device, new ArGun(mActivity, device, mArgsMgr));
                                    }
                                    ArGun arGun = mArGuns.get(device);
                                    arGun.mRandom = random;
                                    arGun.connect(id);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "connectDevice: " + e);
                            }
                        }
                    });

                }
            });
            unityMsgHandlers.put("disconnectDevice", new UnityMsgHandle() {
                @Override
                public void handle(JSONObject json) {
                    // An id out of range, or a device never connected so that no ArGun exists,
                    // ends in the catch and is only logged.
                    try {
                        int id = json.getInt("DeviceID");
                        BluetoothDevice device = mDevices.get(id);
                        ArGun arGun = mArGuns.get(device);
                        arGun.disconnect();
                    } catch (Exception e) {
                        Log.e(TAG, "disconnectDevice: exception: " + e);
                    }
                }
            });
            unityMsgHandlers.put("cleanArGuns", new UnityMsgHandle() {
                @Override
                public void handle(JSONObject json) {
                    // The list is emptied first so ids restart at 0 on the next scan; each ArGun
                    // is disconnected before the map is cleared, then Unity is told with
                    // OnCleanArGuns.
                    mDevices.clear();
                    for (ArGun arGun: mArGuns.values()) {
                        arGun.disconnect();
                    }
                    mArGuns.clear();

                    try {
                        argun2unity("OnCleanArGuns", new JSONObject());
                    } catch (JSONException e) {
                        Log.e(TAG, "clearArGuns: " + e);
                    }

                }
            });
            unityMsgHandlers.put("vibration", new UnityMsgHandle() {
                @Override
                public void handle(JSONObject json) {
                    try {
                        int id = json.getInt("DeviceID");
                        int power = json.getInt("power");
                        BluetoothDevice device = mDevices.get(id);
                        ArGun arGun = mArGuns.get(device);
                        arGun.vibration(power);

                    } catch (Exception e) {
                        Log.e(TAG, "vibration: " + e);
                    }
                }
            });

            //检查蓝牙
            if (!isAdapterEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mActivity.startActivityForResult(enableBtIntent, Activity.RESULT_OK);
                // The user may decline: the wait for the adapter ends after ENABLE_WAIT_MS
                long deadline = System.currentTimeMillis() + ENABLE_WAIT_MS;
                // Polls every 10 ms on the calling thread, so the constructor, and the unity2argun
                // call that made it, can block for up to ten seconds; init goes on whether or not
                // Bluetooth came on.
                while (!isAdapterEnabled() && System.currentTimeMillis() < deadline) {
                    Thread.sleep(10, 0);
                }
            }

            // OnCreate is sent after all handlers are registered, even if Bluetooth stayed off,
            // but not if an earlier step threw.
            JSONObject version = new JSONObject();
            version.put("version", "1.3.0");
            argun2unity("OnCreate", version);
        } catch (Exception e) {
            Log.e(TAG, "ArGunManager: json exception: " + e);
        }

        // Runs outside the try, and its result is only logged.
        EnsureBleExist();
    }

    /**
     * False both when the device has no adapter and when it is switched off.
     */
    protected boolean isAdapterEnabled() {
        boolean ret = false;
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            ret = true;
        }

        Log.e(TAG, "isAdapterEnabled: " + ret);
        return ret;
    }

    private boolean EnsureBleExist() {
        boolean ret = mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        if (D) {
            Log.i(TAG, "EnsureBleExist: " + ret );
        }
        if (!ret) {
            Log.e(TAG, "EnsureBleExist: 本机不支持BLE");
        }
        return ret;
    }

    /**
     * Static entry point for Unity; invalid JSON or a missing "command" is logged and dropped.
     */
    public static void unity2argun(String str) {
        Log.i(TAG, "unity2argun: " + str);
        try {
            JSONObject json = new JSONObject(str);
            String command = json.getString("command");
            Log.i(TAG, "unity2argun: command = " + command);

            if (command.equals("init")) {
                Log.e(TAG, "unity2argun: init");
                JSONArray args = json.getJSONArray("ConnectArgs");
                s_ArGunManager = new ArGunManager(UnityPlayer.currentActivity, args);
            } else if (s_ArGunManager != null) {
                s_ArGunManager.handleUnityMsg(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "unity2argun: " + e);
        }
    }

    /**
     * "init" has no entry in the map; it is handled by unity2argun before reaching here.
     */
    protected void handleUnityMsg(JSONObject json) throws JSONException {
        String command = json.getString("command");
        UnityMsgHandle handle = unityMsgHandlers.get(command);
        if (handle != null) {
            handle.handle(json);
        } else {
            Log.e(TAG, "handleUnityMsg: unkown json command: " + command);
        }
    }

    /**
     * Delivers the text to method "handleArGunMsg" on the Unity GameObject "ArGun".
     */
    public static void argun2unity(JSONObject json) throws JSONException {
        String msg = json.toString();
        if (D) {
            Log.e(TAG, "argun2unity: msg: " + msg);
        }
        UnityPlayer.UnitySendMessage("ArGun", "handleArGunMsg", msg);
    }

    public static void argun2unity(String command, JSONObject json) throws JSONException {
        // Writes the command into the caller's own object, replacing any "command" already there.
        json.put("command", command);
        ArGunManager.argun2unity(json);
    }

    /**
     * One instance per command name, stored in unityMsgHandlers.
     */
    private interface UnityMsgHandle {
        void handle(JSONObject json);
    }
}

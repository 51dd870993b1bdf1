/*
 * Drives one Bluetooth LE device over GATT and reports its events to ArGunManager.argun2unity as
 * JSON messages. connect opens the link. The callback discovers services, takes the first one the
 * ConnectArgsManager accepts, and queues setup steps: write mRandom to "random", enable "keyboard"
 * and "rocker" notifications, and read "license" when that characteristic exists. GATT carries one
 * request at a time, so each step is a Runnable in mBluetoothOperaQueue, and each completion
 * callback starts the next through tryBluetoothOpera; once the queue is empty, a pending vibration
 * is written. Notifications become keyboard, rocker and battery messages, and a disconnect clears
 * state, reports it and reconnects unless disconnect was called.
 */
package com.bluetooth.argun;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙枪支持类
 */
class ArGun {
    /**
     * Gates most logging; several Log calls below run whatever its value.
     */
    private static boolean DEBUG = true;
    private static String TAG = "ArGun";

    private BluetoothGatt mBluetoothGatt;
    private Activity mActivity;
    private BluetoothDevice mDevice;

    /**
     * Read when the queued setup step runs, not at connect, and written as uint32, so the default
     * 20 goes out as 14 00 00 00.
     */
    public int mRandom = 20;

    /**
     * Echoed as "DeviceID" in every JSON message; stays -1 until the first connect.
     */
    private int mDeviceID = -1;
    /**
     * Last value per rocker index 0 and 1, so OnRockerChange fires only on a change; it is cleared
     * on connect and disconnect so the first notification of a link always reports both rockers.
     */
    private HashMap<Integer, Byte> mRockersValue = new HashMap<>();
    private BluetoothGattCharacteristic mVibrationCharacter;
    /**
     * A step is removed before it runs, and the next one starts only from a GATT callback or an
     * explicit tryBluetoothOpera call.
     */
    private Queue<Runnable> mBluetoothOperaQueue = new LinkedList<>();
    private ConnectArgsManager mArgsMgr;

    /**
     * Set by connect, cleared by disconnect and by a failed setup; STATE_DISCONNECTED reconnects
     * only while it is true.
     */
    private boolean _auto_reconnect_for_unity = false;
    /**
     * Passed to connectGatt as autoConnect and flipped after every call, so successive attempts
     * alternate: first false, then true, then false.
     */
    private boolean _auto_reconnect_for_android = false;

    /**
     * True means no vibration is waiting; a second vibration call before the write overwrites
     * vibrationPower, so only the latest power is sent.
     */
    private boolean hasVibrationPlayed = true;
    private int vibrationPower = 0;

    ArGun(Activity activity, BluetoothDevice btDevice, ConnectArgsManager argsMgr) {
        mDevice = btDevice;
        mActivity = activity;
        mArgsMgr = argsMgr;
    }

    /**
     * Returns true when a queued step was started. On an empty queue it hands over to the pending
     * vibration, so the vibration write never competes with a setup step.
     */
    private boolean tryBluetoothOpera() {
        if(DEBUG) Log.i(TAG, "tryBluetoothOpera: 队列长度: " + mBluetoothOperaQueue.size());

        Runnable r = mBluetoothOperaQueue.poll();
        if (r != null) {
            r.run();
            return true;
        }
        tryVibration();
        return false;
    }

    /**
     * The rest of the setup happens in mGattCallback. Auto-reconnect calls this again with the
     * same id, which replaces mBluetoothGatt.
     */
    void connect(int deviceID)   {
        _auto_reconnect_for_unity = true;
        mRockersValue.clear();
        mDeviceID = deviceID;

        mBluetoothGatt = mDevice.connectGatt(mActivity, _auto_reconnect_for_android, mGattCallback);
        _auto_reconnect_for_android = !_auto_reconnect_for_android;
    }

    /**
     * The reconnect flag is cleared first so the coming STATE_DISCONNECTED does not reconnect.
     * Returns false when no GATT object exists; closing happens later in the callback.
     */
    boolean disconnect() {
        _auto_reconnect_for_unity = false;

        if(DEBUG) Log.i(TAG, "断开GATT服务.");
        if(mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            return true;
        }
        return false;
    }

    void vibration(int power) {
        vibrationPower = power;
        hasVibrationPlayed = false;
        tryVibration();
    }

    /**
     * The flag is consumed even when nothing can be written, so a request made while disconnected
     * is dropped, not retried. A write the GATT refuses while another step runs stays pending for
     * the next callback. Power goes out as a little-endian uint32, e.g. 5 -> 05 00 00 00.
     */
    private boolean tryVibration() {
        if(hasVibrationPlayed) return false;
        hasVibrationPlayed = true;
        int power = vibrationPower;

        if(mVibrationCharacter != null && mBluetoothGatt != null){
            if(DEBUG) Log.e(TAG, "振动强度: " + power);

            mVibrationCharacter.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mVibrationCharacter.setValue(power, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            hasVibrationPlayed = mBluetoothGatt.writeCharacteristic(mVibrationCharacter);
        }
        else if(DEBUG){
            Log.e(TAG, mVibrationCharacter != null ?  "蓝牙未连接" : "无法振动");
        }
        // True whenever a pending request was taken, whether or not it reached the device.
        return true;
    }

    /**
     * Every descriptor of the characteristic gets the notify-enable value, not only the client
     * configuration descriptor. GATT takes one write at a time, so each descriptor write is a step
     * of the queue; the caller goes on with the queue.
     */
    private void enableNotification(final BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
        if(DEBUG) Log.i(TAG, "监听:" + chara.getUuid());

        // Enables local delivery to onCharacteristicChanged; the descriptor writes queued below
        // ask the device itself to send.
        gatt.setCharacteristicNotification(chara, true);
        for(final BluetoothGattDescriptor descriptor : chara.getDescriptors()) {
            // The value is stored on the descriptor now, while the write happens only when its
            // step runs.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothOperaQueue.add(new Runnable() {
                @Override
                public void run() {
                    gatt.writeDescriptor(descriptor);
                }
            });
        }
    }

    /**
     * mServiceUUID starts random so notifyConnectState always has a string to report; _battery
     * starts at -1 so the first battery value of each discovery is reported.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        private ConnectArgs mConnectArgs;
        private UUID mServiceUUID = UUID.randomUUID();
        private BluetoothGattCharacteristic mLicenseCharacteristic ;
        private int _battery = -1;


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if(DEBUG) Log.d(TAG, "连接状态: " + status + " -> " + newState);

            // STATE_CONNECTED only starts discovery; setup continues in onServicesDiscovered.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    boolean discovering = gatt.discoverServices();
                    if(DEBUG) Log.i(TAG, "连接已建立, 开始搜索服务: " + discovering);
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    if(DEBUG) Log.i(TAG, "正在连接...");
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    if(DEBUG) Log.e(TAG, "连接已断开");

                    // Compared with the current object so a late callback from a replaced
                    // connection does not close the newer one.
                    if (mBluetoothGatt == gatt) {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                    // Steps left over belong to the dropped link; clearing keeps them from running
                    // against the next connection.
                    mBluetoothOperaQueue.clear();
                    mRockersValue.clear();

                    try {
                        JSONObject json = new JSONObject();
                        json.put("DeviceID", mDeviceID);
                        // A disconnect is always reported with IsSucc true.
                        json.put("IsSucc", true);

                        ArGunManager.argun2unity("OnDisconnectState", json);

                    } catch (Exception e) {
                        Log.e(TAG, "onCharacteristicWrite: json exception: " + e);
                    }

                    // Reconnects after a 10 ms pause taken on the callback thread.
                    if(_auto_reconnect_for_unity){
                            try {
                            Thread.sleep(10L, 10);
                        } catch (Exception ex) {
                        }
                        if(DEBUG) Log.w(TAG, "自动重连");
                        connect(mDeviceID);
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    if(DEBUG) Log.w(TAG, "断开连接...");
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            _battery = -1;
            if(DEBUG) Log.i(TAG,"搜索完成: " + status);
            try {
                // A failed discovery goes to the catch, which disconnects without auto-reconnect.
                if(status != BluetoothGatt.GATT_SUCCESS) {
                    throw new Exception("Gatt 不成功" + status);
                }
                List<BluetoothGattService> services = gatt.getServices();

                boolean bok = false;
                // The first service accepted by select wins; later services are only logged.
                for(BluetoothGattService service : services) {
                    UUID uuid = service.getUuid();
                    Log.e(TAG, "发现服务: " + uuid);
                    if(!bok) {
                        mConnectArgs = mArgsMgr.select(uuid);
                        if (mConnectArgs != null) {
                            mServiceUUID = uuid;
                            bok = true;
                        }
                    }
                }
                if(!bok){
                    throw new Exception("未发现支持的服务");
                }

                BluetoothGattService service = gatt.getService(mServiceUUID);
                if(service == null)
                {
                    throw new Exception("设备不合法0");
                }
                if(DEBUG) Log.i(TAG, "GATT服务: " + service.getUuid());

                if(DEBUG) {
                    List<BluetoothGattCharacteristic> list = service.getCharacteristics();
                    for (BluetoothGattCharacteristic chara : list) {
                        Log.i(TAG, "发现特性: " + chara.getUuid());
                    }
                }

                // "random", "keyboard" and "rocker" are required; if any is missing the catch
                // disconnects and reports failure, and the queue is cleared on disconnect.
                final BluetoothGattCharacteristic rnd = service.getCharacteristic(mConnectArgs.getUUID("random"));
                if(rnd == null) {
                    throw new Exception("设备不合法1");
                }
                // Queue order is random write, keyboard notify, rocker notify, then license read
                // when found.
                mBluetoothOperaQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "写入随机数");
                        rnd.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        rnd.setValue(mRandom, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                        boolean bok = gatt.writeCharacteristic(rnd);
                        Log.e(TAG, "随机数: " + mRandom + (bok ? " 成功" : " 失败"));

                    }
                });

                final BluetoothGattCharacteristic keyboard = service.getCharacteristic(mConnectArgs.getUUID("keyboard"));
                if(keyboard == null)
                    throw new Exception("设备不合法2");
                mBluetoothOperaQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "启用键盘通知");
                        enableNotification(gatt, keyboard);
                        // The step itself issues no GATT request, so no callback would follow it;
                        // this call moves straight on. Its descriptor writes sit behind steps
                        // already queued: keyboard, rocker and license steps run first, then the
                        // keyboard descriptors.
                        tryBluetoothOpera();
                    }
                });

                final BluetoothGattCharacteristic rocker = service.getCharacteristic(mConnectArgs.getUUID("rocker"));
                if(rocker == null) {
                    throw new Exception("设备不合法3");
                }

                mBluetoothOperaQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "启用电量通知");
                        enableNotification(gatt, rocker);
                        tryBluetoothOpera();
                    }
                });

                // Optional; null only makes HasVibration false.
                mVibrationCharacter = service.getCharacteristic(mConnectArgs.getUUID("vibration"));

                Log.e(TAG, "设备合法");
                // With a license characteristic, success is reported when its value arrives by
                // read or notification; without one it is reported now with no license.
                if(!tryFindLicense(gatt, service))
                {
                    notifyConnectState(true, null);
                }

                // Starts the chain with the random write.
                tryBluetoothOpera();
            }
            catch(Exception ex){
                if(DEBUG) Log.e(TAG, "onServicesDiscovered: " + ex);
                //强制服务搜索失败时，断开连接.
                gatt.disconnect();

                // Keeps the disconnect caused here from starting a reconnect.
                _auto_reconnect_for_unity = false;

                notifyConnectState(false, null);
            }
        }

        private boolean tryFindLicense(final BluetoothGatt gatt, BluetoothGattService service) {
            if(mConnectArgs == null)
            {
                Log.w(TAG, "连接参数未正确设置");
                return false;
            }

            mLicenseCharacteristic = service.getCharacteristic(mConnectArgs.getUUID("license"));

            if(mLicenseCharacteristic == null) {
                Log.w(TAG, "找不到激活码特征字");
                return false;
            }

            mBluetoothOperaQueue.add(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "读取激活码");

                    // The read's callback continues the queue; the license descriptor writes join
                    // it behind any steps already waiting.
                    gatt.readCharacteristic(mLicenseCharacteristic);
                    enableNotification(gatt, mLicenseCharacteristic);
                }
            });
            return true;
        }

        private void notifyConnectState(boolean bSucc, String license) {
            try {
                JSONObject json = new JSONObject();

                json.put("DeviceID", mDeviceID);
                json.put("IsSucc", bSucc);
                json.put("service", mServiceUUID.toString());
                if(license != null) {
                    json.put("license", license);
                }
                // Tells the receiver whether vibration requests can reach the device.
                json.put("HasVibration", mVibrationCharacter != null);

                ArGunManager.argun2unity("OnConnectState", json);
            }
            catch (Exception ex) {
                Log.e(TAG, "notifyConnectState: " + ex);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uid = characteristic.getUuid();
            try {
                byte[] data = characteristic.getValue();
                if(uid.equals(mConnectArgs.getUUID("keyboard"))) {
                    JSONArray ary = new JSONArray();
                    // Each byte is sent unsigned, e.g. 0xFF becomes 255.
                    for (byte b : data) {
                        int i = (b & 0xff);
                        ary.put(i);
                    }
                    JSONObject json = new JSONObject();
                    json.put("DeviceID", mDeviceID);
                    json.put("data", ary);

                    ArGunManager.argun2unity("OnKeyboard", json);
                }
                else if(uid.equals(mConnectArgs.getUUID("rocker"))) {
                    // Byte 0 is battery and the last two are rockers; a 4-byte value drops byte 1,
                    // e.g. [b, x, r1, r2] becomes [b, r1, r2]. Other lengths are ignored.
                    if (data.length == 4) {
                        data = new byte[]{data[0], data[2], data[3]};
                    }
                    if (data.length == 3) {
                        for (int i = 0; i < 2; ++i) {
                            Byte nv = mRockersValue.get(i);
                            byte v = data[i + 1];
                            if (nv == null || nv.byteValue() != v) {
                                mRockersValue.put(i, v);

                                JSONObject json = new JSONObject();
                                json.put("DeviceID", mDeviceID);
                                json.put("rocker", i + 1);
                                // v is a signed byte here, so 0xFF is reported as -1, unlike
                                // keyboard bytes.
                                json.put("value", v);
                                ArGunManager.argun2unity("OnRockerChange", json);
                            }
                        }
                        // data[0] is widened with its sign, so 0x80 compares and reports as -128.
                        if(_battery != data[0]) {
                            _battery = data[0];

                            JSONObject json = new JSONObject();
                            json.put("DeviceID", mDeviceID);
                            json.put("value", _battery);
                            ArGunManager.argun2unity("OnBatteryChange", json);
                        }
                    }
                }
                else if(mLicenseCharacteristic != null && mLicenseCharacteristic.equals(characteristic)) {
                    // The license bytes are decoded with the platform default charset before
                    // success is reported, then the queue continues.
                    notifyConnectState(true, new String(data));
                    tryBluetoothOpera();
                }
            } catch (JSONException e) {
                Log.e(TAG, "onCharacteristicChanged: json exception: " + e);
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uid = characteristic.getUuid();
            if(DEBUG) Log.i(TAG, "onCharacteristicWrite: " + uid.toString());

            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "Characteristic " + uid + " write error: " + status);
            }
            // A failed write is only logged; the queue goes on.
            tryBluetoothOpera();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if(DEBUG) Log.i(TAG, "onDescriptorWrite: " + descriptor.getCharacteristic().getUuid());
            tryBluetoothOpera();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The queue moves on before the license is reported; the match is by object identity.
            tryBluetoothOpera();
            if(mLicenseCharacteristic == characteristic) {
                notifyConnectState(true, new String(characteristic.getValue()));
            }

        }
    };
}

/*
 * Maps each service UUID to its ConnectArgs, built from the array given with init. Entries that
 * are not objects or lack a "service" are logged and skipped, and a repeated service keeps the
 * later entry.
 */
package com.bluetooth.argun;

import android.util.Log;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConnectArgsManager {
    private final String TAG = "ConnectArgsManager";
    private Dictionary<UUID, ConnectArgs> dict;

    ConnectArgsManager(JSONArray connectArgs) {
        dict = new Hashtable<UUID, ConnectArgs>();
        for (int i = 0; i < connectArgs.length(); i++) {
            try {
                JSONObject args = connectArgs.getJSONObject(i);
                dict.put(UUID.fromString(args.getString("service")), new ConnectArgs(args));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns null when no entry declared this service UUID.
     */
    ConnectArgs select(UUID service) {
        return dict.get(service);
    }
}

/*
 * Holds the characteristic UUIDs for one gun service, looked up by role name; "vibration" and
 * "license" start with fixed values, and the four names in names are read from the JSON.
 */
package com.bluetooth.argun;

import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class ConnectArgs {
    private final HashMap<String, UUID> _uuids;
    private final String[] names = {"random", "keyboard", "rocker", "vibration"};
    final String TAG = "ConnectArgs";

    ConnectArgs(JSONObject json) {
        _uuids = new HashMap<String, UUID>();
        _uuids.put("vibration", UUID.fromString("0000ffd4-bb29-456d-989d-c44d07f6f6a6"));
        _uuids.put("license", UUID.fromString("000099d4-be61-4658-8275-27620e352019"));
        try {
            // Keys are read in order and the first missing one ends the loop, so later names stay
            // unset; "vibration", read last, then keeps its fixed value.
            for (String name: names) {
                _uuids.put(name, UUID.fromString(json.getString(name)));
            }
        } catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns null for a name never stored.
     */
    UUID getUUID(String name) {
        return _uuids.get(name);
    }
}

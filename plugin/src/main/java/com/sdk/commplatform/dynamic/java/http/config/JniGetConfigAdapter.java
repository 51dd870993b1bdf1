/*
 * Parses the channel XML with a pull parser and fills a ChannelConfigModel by reflection, matching
 * direct children of the root to public fields by exact, case-sensitive name. Parsing never
 * throws: an error is logged and the fields read so far are returned. The single shared instance
 * keeps no state between calls.
 */
package com.sdk.commplatform.dynamic.java.http.config;

import android.util.Xml;

import com.sdk.commplatform.dynamic.java.http.config.data.ChannelConfigModel;
import com.sdk.commplatform.dynamic.java.log.Logger;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the channel configuration XML: each element whose name is a field of ChannelConfigModel
 * sets that field to its text. Other elements are skipped.
 */
public class JniGetConfigAdapter {
    private static final String TAG = "JniGetConfigAdapter";
    private static final JniGetConfigAdapter instance = new JniGetConfigAdapter();

    public static JniGetConfigAdapter getInstance() {
        return instance;
    }

    /** A malformed file gives the fields read up to the fault. */
    public ChannelConfigModel parseChannelConfig(Object source, byte[] xml) {
        ChannelConfigModel model = new ChannelConfigModel();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml), "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Depth 2 means a direct child of the root, so deeper elements with the same name
                // are ignored. Example: <c><AppId>1001</AppId></c> sets AppId to "1001".
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    Field field = fieldOf(parser.getName());
                    if (field != null) {
                        // nextText fails on an element that holds child elements, which ends the
                        // parse there. An element that appears twice overwrites the earlier value.
                        field.set(model, parser.nextText().trim());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "parseChannelConfig e = " + e.getMessage());
        }
        return model;
    }

    private static Field fieldOf(String name) {
        try {
            return ChannelConfigModel.class.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}

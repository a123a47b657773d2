/*
 * Keeps an event's values in a Bundle that subclasses fill through setInt and setLong, and offers
 * static helpers: reading just the time of a keymap stream, parsing a whole keymap stream into a
 * KeymapManager as DeviceInfo entries, and sorting push messages by id. Both keymap readers log
 * parse failures instead of throwing them, and both close the stream they are given.
 */
package com.brisato.lib.controller;

import android.os.Bundle;
import android.util.Xml;

import com.brisato.lib.DeviceInfo;
import com.brisato.lib.utils.KeymapManager;
import com.brisato.lib.utils.PushData;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An event that keeps its values in a Bundle; also reads the keymap file and orders push messages.
 * <p>
 * Keymap file:
 * {@code <keymap time="1700000000000" version="3"><device name="Pad" driverType="4" source="1025" keys="96,97,99"/>...</keymap>}
 */
public abstract class BundleEvent {
    protected Bundle data;

    public BundleEvent() {
        data = new Bundle();
    }

    public BundleEvent(Bundle data) {
        // A null Bundle is replaced by an empty one, so the event starts with a Bundle that setInt
        // and setLong can write into.
        this.data = data != null ? data : new Bundle();
    }

    protected void setInt(String key, int value) {
        data.putInt(key, value);
    }

    protected void setLong(String key, long value) {
        data.putLong(key, value);
    }

    /**
     * @return the time of the keymap in the stream, 0 when it cannot be read; the stream is closed
     */
    public static long getControllerKeyMapTime(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Skips events up to the first start tag, the root element, whose time attribute is
            // then read.
            while (parser.next() != XmlPullParser.START_TAG) {
                continue;
            }
            // A missing time attribute passes null to parseLong, which throws and makes the result
            // 0.
            return Long.parseLong(parser.getAttributeValue(null, "time"));
        } catch (Exception e) {
            GlobalLog.e("READ KEYMAP TIME FAILED: " + e);
            return 0;
        } finally {
            in.close();
        }
    }

    /**
     * Reads the keymap in the stream into the manager (time, version, device list); the stream is closed.
     */
    public static void parseXMLtoControllerKeyMap(InputStream in, KeymapManager manager) throws IOException {
        // Devices are gathered here and handed to the manager only after the whole document
        // parses, so a failure leaves the device list unchanged, though time and version may
        // already have been set.
        List list = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("keymap".equals(parser.getName())) {
                    manager.setTime(Long.parseLong(parser.getAttributeValue(null, "time")));
                    manager.setVersion(Integer.parseInt(parser.getAttributeValue(null, "version")));
                } else if ("device".equals(parser.getName())) {
                    Bundle device = new Bundle();
                    device.putString("name", parser.getAttributeValue(null, "name"));
                    device.putInt("driverType", Integer.parseInt(parser.getAttributeValue(null, "driverType")));
                    device.putInt("source", Integer.parseInt(parser.getAttributeValue(null, "source")));
                    // Key codes are comma-separated with optional spaces, e.g. "96, 97,99" gives
                    // [96, 97, 99]; an empty or non-numeric entry, or a missing keys attribute,
                    // aborts the whole parse.
                    String[] keys = parser.getAttributeValue(null, "keys").split(",");
                    int[] keyCodes = new int[keys.length];
                    for (int i = 0; i < keys.length; i++) {
                        keyCodes[i] = Integer.parseInt(keys[i].trim());
                    }
                    device.putIntArray("keys", keyCodes);
                    list.add(new DeviceInfo(device));
                }
            }
            manager.setDeviceList(list);
        } catch (Exception e) {
            GlobalLog.e("PARSE KEYMAP FAILED: " + e);
        } finally {
            in.close();
        }
    }

    /**
     * Orders push messages by id, oldest first.
     */
    public static void sortPushData(List list) {
        // Sorts in place by ascending id; Long.compare avoids the overflow that subtracting two
        // ids could hit.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return Long.compare(((PushData) a).id, ((PushData) b).id);
            }
        });
    }
}

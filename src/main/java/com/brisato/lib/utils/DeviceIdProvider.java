/*
 * Chooses a device identifier in three tiers: the build serial when it passes sanity checks, else
 * the secure Android ID when it passes its own checks, else a UUID built from build-property
 * lengths and the serial.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdProvider {

	public static String getDeviceId(Context context) {
		return readSerialOrAndroidId(context);
	}

	/**
	 * Each property adds the last digit of its length, so a 12-character BOARD adds 2; the digit
	 * string's hashCode fills the UUID's high 64 bits and the serial's hashCode the low 64.
	 */
	private static String buildFallbackId() {
		StringBuilder builder = new StringBuilder();
		// pseudo id built from the lengths of build properties
		builder.append("35");
		builder.append(Build.BOARD.length() % 10);
		builder.append(Build.BRAND.length() % 10);
		builder.append(Build.CPU_ABI.length() % 10);
		builder.append(Build.DEVICE.length() % 10);
		builder.append(Build.MANUFACTURER.length() % 10);
		builder.append(Build.MODEL.length() % 10);
		builder.append(Build.PRODUCT.length() % 10);

		String fallbackId = null;
		try {
			String serialId = Build.class.getField("SERIAL").get(null)
					.toString();
			fallbackId = new UUID(builder.toString().hashCode(), serialId
					.hashCode()).toString();
		} catch (Exception e) {
			// If SERIAL can't be read by reflection, the fixed text serial is hashed for the low
			// bits instead.
			fallbackId = new UUID(builder.toString().hashCode(), "serial"
					.hashCode()).toString();
		}

		return fallbackId;
	}

	private static synchronized String readSerialOrAndroidId(Context context) {
		String fallbackId = null;

		try {
			String serialId = Build.SERIAL;
			// if a later step throws, the last value read is returned
			fallbackId = serialId;
			// The serial is accepted only when it is non-empty, is not the text unknown or null,
			// is longer than 7 characters and does not start with 12345678.
			if (serialId != null && !TextUtils.isEmpty(serialId)
					&& !TextUtils.equals("unknown", serialId)
					&& !TextUtils.equals("null", serialId) && serialId.length() > 7 &&  !serialId.startsWith("12345678")) {
				return serialId;
			}
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			fallbackId = androidId;
			// The Android ID needs at least 5 characters, must not start with 12345678 and must
			// differ from one fixed value.
			if (androidId != null
					&& !"9774d56d682e549c".equals(androidId)
					&& androidId.length() >= 5 &&  !androidId.startsWith("12345678")) {
				return androidId;
			}
			fallbackId = buildFallbackId();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return fallbackId;
	}

}

/*
 * Finds a local IPv4 address that payment requests send as clientIp.
 */
package com.cyrorel.util;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class BillingUtil {

	private static final String TAG = "@CyroRel." + BillingUtil.class.getSimpleName();

	/** 本机第一个非回环的 IPv4 地址，没有时为 0.0.0.0 */
	public static String getLocalIp() {
		try {
			// Interfaces and addresses are checked in the order the system lists them, and the
			// first non-loopback IPv4 address wins, so with both Wi-Fi and mobile data active
			// either one may come back.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "getLocalIp", e);
		}
		// Also reached when an exception occurs: a null interface list makes Collections.list
		// throw, and that is caught above.
		return "0.0.0.0";
	}
}

/*
 * Turns host names into IP address strings. A string shaped like a dotted IPv4 address passes
 * through unchanged, and anything else is resolved with InetAddress. A failed lookup logs a
 * warning and keeps the input as given.
 */
package com.ibm.cfs.director.client.common.util;

import com.ibm.cfs.director.client.common.internal.Log;
import com.ibm.cfs.director.client.common.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;

public class NetUtils {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	public static String toIPAddress(String hostOrIP) {
		if (isValidIP(hostOrIP)) {
			return hostOrIP;
		} else {
			try {
				return hostToIP(hostOrIP);
			} catch (UnknownHostException e) {
				Log.getInstance().warning(MESSAGES.getDetailedMessage(
						"netutils.couldnot.lookup.host", new Object[]{hostOrIP}));
			}
			return hostOrIP;
		}
	}

	/**
	 * Builds a new list with one entry per input, in iteration order. It uses the same
	 * pass-through and fallback rules as the single-value form.
	 */
	public static Collection<String> toIPAddress(Collection<String> hostsOrIPs) {
		Collection<String> ips = new ArrayList<String>();

		for (String target : hostsOrIPs) {
			if (isValidIP(target)) {
				ips.add(target);
			} else {
				try {
					ips.add(hostToIP(target));
				} catch (UnknownHostException e) {
					Log.getInstance().warning(MESSAGES.getDetailedMessage(
							"netutils.couldnot.lookup.host", new Object[]{target}));
					ips.add(target);
				}
			}
		}

		return ips;
	}

	public static String hostToIP(String host) throws UnknownHostException {
		InetAddress ip = InetAddress.getByName(host);
		return ip.getHostAddress() + "";
	}

	public static boolean isValidIP(String ip) {
		if (ip == null) {
			throw new IllegalArgumentException(
					MESSAGES.getString("illegal.argument.exception.netutils.ip.null"));
		}

		ip = ip.trim();

		// check the address
		String[] parts = ip.split("\\.");

		if (parts.length != 4) {
			return false;
		}

		for (String part : parts) {
			int ipart;
			try {
				ipart = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				return false;
			}

			if (ipart < 0 || ipart > 255) {
				return false;
			}
		}

		return true;
	}
}

package com.ibm.cfs.util;

import java.math.BigInteger;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * IPv4 and IPv6 address checks and arithmetic. IPv4 addresses are dotted quads and handled as
 * longs; IPv6 addresses are handled as BigIntegers and written in their expanded form (eight
 * groups of four lower-case hex digits), so that equal addresses compare equal as strings.
 */
public class IPAddressUtils {
	private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})"); //$NON-NLS-1$
	private static final Pattern HEX_GROUP = Pattern.compile("[0-9a-fA-F]{1,4}"); //$NON-NLS-1$
	private static final Pattern HOST_LABEL = Pattern.compile("[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?"); //$NON-NLS-1$
	private static final BigInteger IPV6_ALL_ONES = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE);

	/**
	 * True for a valid IPv4 or IPv6 address; false for null.
	 */
	public static boolean isIpAddressValid(String ip) {
		return isIpv4AddressValid(ip) || toIpv6Groups(ip) != null;
	}

	private static boolean isIpv4AddressValid(String ip) {
		if (ip == null || !IPV4.matcher(ip).matches())
			return false;
		for (String part : ip.split("\\.")) { //$NON-NLS-1$
			if (Integer.parseInt(part) > 255)
				return false;
		}
		return true;
	}

	/**
	 * True for an IPv4 mask whose one bits are contiguous from the left, such as 255.255.252.0.
	 * 0.0.0.0 is refused.
	 */
	public static boolean isSubnetMaskValid(String mask) {
		if (!isIpv4AddressValid(mask))
			return false;
		long bits = ipAddressToLong(mask);
		long inverted = ~bits & 0xFFFFFFFFL;
		return bits != 0 && (inverted & (inverted + 1)) == 0;
	}

	/**
	 * True for a host name of dot-separated labels of letters, digits and inner hyphens, each at
	 * most 63 characters, 255 in all.
	 */
	public static boolean isHostnameValid(String hostname) {
		if (hostname == null || hostname.isEmpty() || hostname.length() > 255 || hostname.endsWith(".")) //$NON-NLS-1$
			return false;
		for (String label : hostname.split("\\.")) { //$NON-NLS-1$
			if (!HOST_LABEL.matcher(label).matches())
				return false;
		}
		return true;
	}

	/**
	 * True when both IPv4 addresses are valid and have the same network part under the mask.
	 */
	public static boolean isIpAddressInSameSubnet(String ip1, String ip2, String mask) {
		if (!isIpv4AddressValid(ip1) || !isIpv4AddressValid(ip2) || !isIpv4AddressValid(mask))
			return false;
		long bits = ipAddressToLong(mask);
		return (ipAddressToLong(ip1) & bits) == (ipAddressToLong(ip2) & bits);
	}

	/**
	 * True when both IPv6 addresses are valid and share the first prefixLength bits.
	 */
	public static boolean isIpv6AddressInSameSubnet(String ip1, String ip2, String prefixLength) {
		if (toIpv6Groups(ip1) == null || toIpv6Groups(ip2) == null)
			return false;
		BigInteger mask;
		try {
			mask = ipv6Mask(Integer.parseInt(prefixLength.trim()));
		} catch (RuntimeException e) {
			return false;
		}
		return convertIPv6ToBigInteger(ip1).and(mask).equals(convertIPv6ToBigInteger(ip2).and(mask));
	}

	/**
	 * True when ip lies between start and end, both included. The three must be of one version.
	 */
	public static boolean isIpAddressInRange(String ip, String start, String end) {
		BigInteger value = toBigInteger(ip);
		BigInteger low = toBigInteger(start);
		BigInteger high = toBigInteger(end);
		if (value == null || low == null || high == null)
			return false;
		return value.compareTo(low) >= 0 && value.compareTo(high) <= 0;
	}

	private static BigInteger toBigInteger(String ip) {
		if (isIpv4AddressValid(ip))
			return BigInteger.valueOf(ipAddressToLong(ip));
		return toIpv6Groups(ip) == null ? null : convertIPv6ToBigInteger(ip);
	}

	/**
	 * The IPv4 address as an unsigned 32-bit number: 10.0.0.1 gives 167772161.
	 */
	public static long ipAddressToLong(String ip) {
		long value = 0;
		for (String part : ip.trim().split("\\.")) { //$NON-NLS-1$
			value = (value << 8) | Integer.parseInt(part);
		}
		return value;
	}

	public static String longToIpAddress(long value) {
		return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + (value & 0xFF); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * An IPv6 address in its expanded form ("::1" gives 0000:...:0001); any other string,
	 * IPv4 included, is returned unchanged.
	 */
	public static String expandIpAddress(String ip) {
		int[] groups = toIpv6Groups(ip);
		return groups == null ? ip : format(groups);
	}

	public static BigInteger convertIPv6ToBigInteger(String ip) {
		int[] groups = toIpv6Groups(ip);
		if (groups == null)
			throw new IllegalArgumentException(ip);
		BigInteger value = BigInteger.ZERO;
		for (int group : groups) {
			value = value.shiftLeft(16).or(BigInteger.valueOf(group));
		}
		return value;
	}

	/**
	 * The number as an IPv6 address in expanded form.
	 */
	public static String convertBigIntegerToIPv6(BigInteger value) {
		int[] groups = new int[8];
		for (int i = 7; i >= 0; i--) {
			groups[i] = value.intValue() & 0xFFFF;
			value = value.shiftRight(16);
		}
		return format(groups);
	}

	/**
	 * How many addresses the IPv6 range holds, both ends included.
	 */
	public static BigInteger calcIPv6NumberOfRange(String start, String end) {
		return convertIPv6ToBigInteger(end).subtract(convertIPv6ToBigInteger(start)).add(BigInteger.ONE);
	}

	/**
	 * The network of an IPv4 address and mask in CIDR form: 10.0.0.1 and 255.255.255.0 give
	 * 10.0.0.0/24.
	 */
	public static String formatCIDR(String ip, String mask) {
		long bits = ipAddressToLong(mask);
		return longToIpAddress(ipAddressToLong(ip) & bits) + "/" + Long.bitCount(bits); //$NON-NLS-1$
	}

	/**
	 * The address itself with the mask's prefix length: 10.0.0.1 and 255.255.255.0 give
	 * 10.0.0.1/24.
	 */
	public static String formatCIDRForIPv4Address(String ip, String mask) {
		return ip + "/" + Long.bitCount(ipAddressToLong(mask)); //$NON-NLS-1$
	}

	/**
	 * The IPv6 network of an address and prefix length in CIDR form, the address expanded.
	 */
	public static String formatIPv6CIDR(String ip, String prefixLength) {
		int prefix = Integer.parseInt(prefixLength.trim());
		return convertBigIntegerToIPv6(convertIPv6ToBigInteger(ip).and(ipv6Mask(prefix))) + "/" + prefix; //$NON-NLS-1$
	}

	/**
	 * The IPv4 mask of a CIDR: 10.0.0.0/24 gives 255.255.255.0.
	 */
	public static String convertCIDRToSubnetMask(String cidr) {
		int prefix = Integer.parseInt(cidr.substring(cidr.indexOf('/') + 1).trim());
		return longToIpAddress(prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL);
	}

	private static BigInteger ipv6Mask(int prefix) {
		if (prefix < 0 || prefix > 128)
			throw new IllegalArgumentException(String.valueOf(prefix));
		return IPV6_ALL_ONES.shiftRight(128 - prefix).shiftLeft(128 - prefix);
	}

	private static String format(int[] groups) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < groups.length; i++) {
			if (i > 0)
				sb.append(':');
			sb.append(String.format(Locale.ENGLISH, "%04x", groups[i])); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * The eight 16-bit groups of an IPv6 address, with "::" and a trailing dotted IPv4 part
	 * resolved, or null when the text is no IPv6 address.
	 */
	private static int[] toIpv6Groups(String ip) {
		if (ip == null || ip.indexOf(':') < 0)
			return null;
		String text = ip.trim();
		int doubleColon = text.indexOf("::"); //$NON-NLS-1$
		if (doubleColon >= 0 && text.indexOf("::", doubleColon + 1) >= 0) //$NON-NLS-1$
			return null;
		String head = doubleColon >= 0 ? text.substring(0, doubleColon) : text;
		String tail = doubleColon >= 0 ? text.substring(doubleColon + 2) : ""; //$NON-NLS-1$
		int[] headGroups = parseGroups(head, doubleColon < 0 || tail.isEmpty());
		int[] tailGroups = parseGroups(tail, true);
		if (headGroups == null || tailGroups == null)
			return null;
		int count = headGroups.length + tailGroups.length;
		if (doubleColon >= 0 ? count > 7 : count != 8)
			return null;
		int[] groups = new int[8];
		System.arraycopy(headGroups, 0, groups, 0, headGroups.length);
		System.arraycopy(tailGroups, 0, groups, 8 - tailGroups.length, tailGroups.length);
		return groups;
	}

	private static int[] parseGroups(String part, boolean ipv4Allowed) {
		if (part.isEmpty())
			return new int[0];
		String[] fields = part.split(":", -1); //$NON-NLS-1$
		String last = fields[fields.length - 1];
		boolean ipv4 = ipv4Allowed && last.indexOf('.') >= 0;
		if (ipv4 && !isIpv4AddressValid(last))
			return null;
		int[] groups = new int[fields.length + (ipv4 ? 1 : 0)];
		for (int i = 0; i < fields.length - (ipv4 ? 1 : 0); i++) {
			if (!HEX_GROUP.matcher(fields[i]).matches())
				return null;
			groups[i] = Integer.parseInt(fields[i], 16);
		}
		if (ipv4) {
			long value = ipAddressToLong(last);
			groups[fields.length - 1] = (int) (value >> 16);
			groups[fields.length] = (int) (value & 0xFFFF);
		}
		return groups;
	}
}

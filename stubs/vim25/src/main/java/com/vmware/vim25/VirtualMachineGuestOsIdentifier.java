// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualMachineGuestOsIdentifier (only the members this project calls).
package com.vmware.vim25;

public enum VirtualMachineGuestOsIdentifier {
	ASIANUX_3_64_GUEST("asianux364Guest"),
	ASIANUX_3_GUEST("asianux3Guest"),
	ASIANUX_4_64_GUEST("asianux464Guest"),
	ASIANUX_4_GUEST("asianux4Guest"),
	CENTOS_64_GUEST("centos64Guest"),
	CENTOS_GUEST("centosGuest"),
	DEBIAN_4_64_GUEST("debian464Guest"),
	DEBIAN_4_GUEST("debian4Guest"),
	DEBIAN_5_64_GUEST("debian564Guest"),
	DEBIAN_5_GUEST("debian5Guest"),
	DEBIAN_6_64_GUEST("debian664Guest"),
	DEBIAN_6_GUEST("debian6Guest"),
	MANDRIVA_64_GUEST("mandriva64Guest"),
	MANDRIVA_GUEST("mandrivaGuest"),
	NLD_9_GUEST("nld9Guest"),
	OES_GUEST("oesGuest"),
	ORACLE_LINUX_64_GUEST("oracleLinux64Guest"),
	ORACLE_LINUX_GUEST("oracleLinuxGuest"),
	OTHER_24_X_LINUX_64_GUEST("other24XLinux64Guest"),
	OTHER_24_X_LINUX_GUEST("other24XLinuxGuest"),
	OTHER_26_X_LINUX_64_GUEST("other26XLinux64Guest"),
	OTHER_26_X_LINUX_GUEST("other26XLinuxGuest"),
	OTHER_LINUX_64_GUEST("otherLinux64Guest"),
	OTHER_LINUX_GUEST("otherLinuxGuest"),
	REDHAT_GUEST("redhatGuest"),
	RHEL_2_GUEST("rhel2Guest"),
	RHEL_3_64_GUEST("rhel364Guest"),
	RHEL_3_GUEST("rhel3Guest"),
	RHEL_4_64_GUEST("rhel464Guest"),
	RHEL_4_GUEST("rhel4Guest"),
	RHEL_5_64_GUEST("rhel564Guest"),
	RHEL_5_GUEST("rhel5Guest"),
	RHEL_6_64_GUEST("rhel664Guest"),
	RHEL_6_GUEST("rhel6Guest"),
	SLES_10_64_GUEST("sles1064Guest"),
	SLES_10_GUEST("sles10Guest"),
	SLES_11_64_GUEST("sles1164Guest"),
	SLES_11_GUEST("sles11Guest"),
	SLES_64_GUEST("sles64Guest"),
	SLES_GUEST("slesGuest"),
	SUSE_64_GUEST("suse64Guest"),
	SUSE_GUEST("suseGuest"),
	TURBO_LINUX_64_GUEST("turboLinux64Guest"),
	TURBO_LINUX_GUEST("turboLinuxGuest"),
	UBUNTU_64_GUEST("ubuntu64Guest"),
	UBUNTU_GUEST("ubuntuGuest"),
	WINDOWS_7_64_GUEST("windows764Guest"),
	WINDOWS_7_GUEST("windows7Guest"),
	WINDOWS_7_SERVER_64_GUEST("windows7Server64Guest"),
	WINDOWS_8_64_GUEST("windows864Guest"),
	WINDOWS_8_GUEST("windows8Guest"),
	WINDOWS_8_SERVER_64_GUEST("windows8Server64Guest"),
	WIN_2000_ADV_SERV_GUEST("win2000AdvServGuest"),
	WIN_2000_PRO_GUEST("win2000ProGuest"),
	WIN_2000_SERV_GUEST("win2000ServGuest"),
	WIN_31_GUEST("win31Guest"),
	WIN_95_GUEST("win95Guest"),
	WIN_98_GUEST("win98Guest"),
	WIN_LONGHORN_64_GUEST("winLonghorn64Guest"),
	WIN_LONGHORN_GUEST("winLonghornGuest"),
	WIN_ME_GUEST("winMeGuest"),
	WIN_NET_BUSINESS_GUEST("winNetBusinessGuest"),
	WIN_NET_DATACENTER_64_GUEST("winNetDatacenter64Guest"),
	WIN_NET_DATACENTER_GUEST("winNetDatacenterGuest"),
	WIN_NET_ENTERPRISE_64_GUEST("winNetEnterprise64Guest"),
	WIN_NET_ENTERPRISE_GUEST("winNetEnterpriseGuest"),
	WIN_NET_STANDARD_64_GUEST("winNetStandard64Guest"),
	WIN_NET_STANDARD_GUEST("winNetStandardGuest"),
	WIN_NET_WEB_GUEST("winNetWebGuest"),
	WIN_NT_GUEST("winNtGuest"),
	WIN_VISTA_64_GUEST("winVista64Guest"),
	WIN_VISTA_GUEST("winVistaGuest"),
	WIN_XP_HOME_GUEST("winXpHomeGuest"),
	WIN_XP_PRO_64_GUEST("winXpPro64Guest"),
	WIN_XP_PRO_GUEST("winXpProGuest");

	private final String value;

	VirtualMachineGuestOsIdentifier(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Only the constants listed above can match, so an identifier that the vSphere API defines but
	 * this stub lacks, such as "otherGuest" or "freebsdGuest", throws IllegalArgumentException
	 * here, whereas the SDK enum returns its constant for it.
	 */
	public static VirtualMachineGuestOsIdentifier fromValue(String v) {
		for (VirtualMachineGuestOsIdentifier c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}

/*
 * Kinds of OpenStack deployment target. typeName prefixes the constant with "OpenStack-". toString
 * looks up a localized message under a key such as "OpenStackTargetType.HOST", passing a null
 * locale.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.core.resources.DeploymentTargetType;

import java.util.Locale;

public enum OpenStackTargetType implements DeploymentTargetType {
	HOST,
	AVAILABILITY_ZONE,
	CLOUD;

	public String typeName() {
		return "OpenStack" +"-"+ name(); //$NON-NLS-1$
	}
	
	@Override
	public String toString() {
		return toLocalizedString(null);
	}
	
	public String toLocalizedString(Locale locale) {
		String key = getClass().getSimpleName() + "." + name(); //$NON-NLS-1$
		return Messages.getInstance().getString(locale, key);
	}
}

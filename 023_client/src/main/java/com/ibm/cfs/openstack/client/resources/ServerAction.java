/*
 * Lists the actions taken on servers. Each constant's display text comes from the Messages bundle,
 * keyed by the enum's class name and the constant name.
 */
package com.ibm.cfs.openstack.client.resources;

import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;

import java.util.Locale;

/**
 * Actions taken on servers.
 */
public enum ServerAction
  implements Localizable
{
	CREATE, STOP, START, LIVEMIGRATE, POWERON, POWEROFF,
	PAUSE, UNPAUSE, SUSPEND, RESUME, REBOOT, TERMINATE,
	RESIZE, RESIZE_CONFIRM, BACKUP, SNAPSHOT, RELEASE_SERVER_NETWORK;

	@Override
  public String toString()
  { // Default to no specific locale
	  return toLocalizedString(null);
  }

	public String toLocalizedString(Locale locale)
	{
		// The key is the simple class name, a dot, and the constant name; for example, REBOOT
		// looks up ServerAction.REBOOT.
		String key = new StringBuilder(this.getClass().getSimpleName()).append(".").append(this.name()).toString();
		return Messages.getInstance().getString(locale, key);
	}
	
}

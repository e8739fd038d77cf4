/*
 * Marks properties of an initial Power deployment for removal or hiding through the markForRemoval
 * and markAsHidden calls inherited from PropertyFilter. After super.process, each property is
 * tested against a fixed sequence of names and patterns. The first test it passes decides its
 * mark, and continue skips the rest. Network entries for the primary network, DHCP, IPv6 settings,
 * adapter order and slot number are removed. deploymentplanid is always hidden, but rootpassword
 * is hidden only when the constructor flag is set.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.vmc.processors.steps.PropertyFilter;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

public class PowerInitialPropertyFilter extends PropertyFilter {

	/**
	 * When false, the rootpassword test is skipped and this step leaves that property unmarked.
	 */
	private boolean hideRootPassword;

	public PowerInitialPropertyFilter(boolean hideRootPassword) {
		this.hideRootPassword = hideRootPassword;
	}

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);
		
		// A property that passes none of the tests is left unmarked.
		for (DeploymentProperty property : deploymentProperties) {
			if(matcher.matches(property, "encapsulatedinpool"))
			{
				markForRemoval(property);
				continue;
			}
			if(matcher.matches(property, "performaction"))
			{
				markForRemoval(property);
				continue;
			}
			if(matcher.matches(property, "hostId"))
			{
				markForRemoval(property);
				continue;
			}
			// The last group accepts three forms of the primary network name, such as
			// primarynetwork.1, 1.primarynetwork or plain primarynetwork.
			if(matcher.matches(property, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(primarynetwork.\\d+|\\d+.primarynetwork|primarynetwork)"))
			{
				markForRemoval(property);
				continue;
			}
			if(matcher.matches(property, "poolstorageswarningmessage"))
			{
				markForRemoval(property);
				continue;
			}
			if(matcher.matches(property, "existingdisks"))
			{
				markForRemoval(property);
				continue;
			}
			// Hidden rather than removed: the property stays in the definition.
			if (matcher.matches(property, "deploymentplanid")) {
				markAsHidden(property);
				continue;
			}
			if (hideRootPassword && matcher.matches(property, "rootpassword")) {
				markAsHidden(property);
				continue;
			}
			if (matcher.matches(property, "highavailability")) {
				markForRemoval(property);
				continue;
			}
			if (matcher.matches(property, "totaldiskspaceforvirtualserver")) {
				markForRemoval(property);
				continue;
			}
			// The optional trailing (.\\d+)? lets an indexed name such as usedhcp.2 match as well
			// as the plain one. The IPv6 patterns below use the same suffix.
			if (matcher.matches(property, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(usedhcpv4|usedhcp)(.\\d+)?")) {
				markForRemoval(property);
				continue;
			}
			if (matcher.matches(property, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(useipv6autoconf|ipv6autoconf)(.\\d+)?")) {
				markForRemoval(property);
				continue;
			}
			if (matcher.matches(property, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).ipv6addresses(.\\d+)?")) {
				markForRemoval(property);
				continue;
			}
			if (matcher.matches(property, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).ipv6gateways(.\\d+)?")) {
				markForRemoval(property);
				continue;
			}
			if (matcher.matches(property, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).ipv6hosttableentries(.\\d+)?")) {
				markForRemoval(property);
				continue;
			}
			if(matcher.matches(property, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(order.\\d+)")) {
				markForRemoval(property);
				continue;
			}
			if(matcher.matches(property, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).slotnumber(.\\d+)?")) {
				markForRemoval(property);
				continue;
			}
			if(matcher.matches(property, "remoterestartsupported")) {
				markForRemoval(property);
				continue;
			}
		}
			
	}
}

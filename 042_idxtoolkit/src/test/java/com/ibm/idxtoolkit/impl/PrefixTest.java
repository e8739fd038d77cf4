/*
 * Checks that Prefix registers its WebContent resources under an alias made of start.prefix and
 * the bundle version, plus a '-default' alias when default is true. It also checks that deactivate
 * unregisters them. The OSGi services are stubbed with dynamic proxies, and the HttpService proxy
 * records every call.
 */
package com.ibm.idxtoolkit.impl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.http.HttpService;

public class PrefixTest {

	@Test
	public void servesWebContentAtVersionedAndDefaultAliases() throws Exception {
		final List<String> calls = new ArrayList<String>();
		HttpService http = (HttpService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpService.class },
				(proxy, method, args) -> {
					// Records the method name with its first argument and, if present, its second.
					calls.add(method.getName() + " " + args[0] + (args.length > 1 ? " " + args[1] : ""));
					return null;
				});
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> new Version(1, 0, 0));
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> bundle);
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("start.prefix", "/idx");
		properties.put("default", "true");

		Prefix prefix = new Prefix();
		prefix.setHttpService(http);
		prefix.activate(properties, context);
		assertEquals("/idx-1.0.0", prefix.getUrlPrefix());
		// deactivate runs twice; the expected calls show the second run unregisters /idx-1.0.0
		// again but not /idx-default.
		prefix.deactivate();
		prefix.deactivate();
		assertEquals("[registerResources /idx-1.0.0 /WebContent, registerResources /idx-default /WebContent,"
				+ " unregister /idx-1.0.0, unregister /idx-default, unregister /idx-1.0.0]", calls.toString());
		// Also checks that the theme stylesheet is on the test class path under /WebContent.
		assertEquals(true, getClass().getResource("/WebContent/idx/themes/oneui/oneui.css") != null);
	}
}

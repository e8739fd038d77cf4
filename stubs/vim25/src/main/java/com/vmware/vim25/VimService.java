// Stand-in for the vSphere SDK type com.vmware.vim25.VimService. No vCenter is rebuilt here: the port it hands out
// keeps its request context (endpoint address, timeouts) and answers every vCenter operation with a WebServiceException.
package com.vmware.vim25;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

public class VimService {

	public VimPortType getVimPort() {
		final Map<String, Object> requestContext = new HashMap<String, Object>();
		final Map<String, Object> responseContext = new HashMap<String, Object>();
		return (VimPortType) Proxy.newProxyInstance(VimService.class.getClassLoader(),
				new Class<?>[] { VimPortType.class, BindingProvider.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getRequestContext":
						return requestContext;
					case "getResponseContext":
						return responseContext;
					case "toString":
						return "VimPortType stand-in";
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						throw new WebServiceException("No vCenter is reachable at " + requestContext.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY)
								+ ": " + method.getName() + " is not available in this build (use a host name ending in '.mock')");
					}
				});
	}
}

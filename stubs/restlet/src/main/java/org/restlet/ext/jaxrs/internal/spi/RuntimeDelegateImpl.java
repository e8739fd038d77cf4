// Stand-in for Restlet's JAX-RS RuntimeDelegate: Jersey 1.x's runtime delegate (response builders, header delegates).
package org.restlet.ext.jaxrs.internal.spi;

public class RuntimeDelegateImpl extends com.sun.jersey.server.impl.provider.RuntimeDelegateImpl {
}

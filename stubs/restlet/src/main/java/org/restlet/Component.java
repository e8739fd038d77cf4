// Stand-in for Restlet's Component: holds the context and the default host that ServerServlet hands each call to.
package org.restlet;

import org.restlet.routing.VirtualHost;

public class Component extends Restlet {
    private final VirtualHost defaultHost;

    public Component() {
        super(new Context());
        defaultHost = new VirtualHost(getContext());
    }

    public VirtualHost getDefaultHost() {
        return defaultHost;
    }

    @Override
    public void handle(Request request, Response response) {
        defaultHost.handle(request, response);
    }
}

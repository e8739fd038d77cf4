// Stand-in for Restlet's VirtualHost: the component's default host, passing each call to the attached restlet.
package org.restlet.routing;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Status;

public class VirtualHost extends Restlet {
    private volatile Restlet attached;

    public VirtualHost(Context context) {
        super(context);
    }

    public Restlet attach(Restlet target) {
        this.attached = target;
        return target;
    }

    @Override
    public void handle(Request request, Response response) {
        if (attached == null) {
            response.setStatus(new Status(404));
        } else {
            attached.handle(request, response);
        }
    }
}

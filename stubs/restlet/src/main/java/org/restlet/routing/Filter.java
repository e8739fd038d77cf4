// Stand-in for Restlet's Filter: runs beforeHandle, then the next restlet when told to continue, then afterHandle.
package org.restlet.routing;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;

public abstract class Filter extends Restlet {
    public static final int CONTINUE = 0;
    public static final int SKIP = 1;
    public static final int STOP = 2;

    private volatile Restlet next;

    public Filter(Context context) {
        super(context);
    }

    public Restlet getNext() {
        return next;
    }

    public void setNext(Restlet next) {
        this.next = next;
    }

    protected int beforeHandle(Request request, Response response) {
        return CONTINUE;
    }

    protected void afterHandle(Request request, Response response) {
    }

    @Override
    public void handle(Request request, Response response) {
        switch (beforeHandle(request, response)) {
        case CONTINUE:
            // With no next restlet the call falls straight through to afterHandle in this stub,
            // unlike Restlet, which sets a 500 internal server error status.
            if (next != null) {
                next.handle(request, response);
            }
            afterHandle(request, response);
            break;
        case SKIP:
            afterHandle(request, response);
            break;
        default:
            break;
        }
    }
}

// Stand-in for Restlet's Restlet: something that handles a request and fills the response.
package org.restlet;

public abstract class Restlet {
    private final Context context;

    protected Restlet(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void handle(Request request, Response response);
}

// Stand-in for Restlet's MediaType: a content type.
package org.restlet.data;

public class MediaType extends Metadata {
    public static final MediaType APPLICATION_JSON = new MediaType("application/json");

    public MediaType(String name) {
        super(name);
    }
}

// Stand-in for Restlet's Preference: one entry of an Accept-* header with its quality.
package org.restlet.data;

public class Preference<T extends Metadata> {
    private final T metadata;
    private final float quality;

    public Preference(T metadata, float quality) {
        this.metadata = metadata;
        this.quality = quality;
    }

    public T getMetadata() {
        return metadata;
    }

    public float getQuality() {
        return quality;
    }
}

/*
 * Declares a JAX-RS provider whose isWriteable claims only AdvancedFeaturesResource entities,
 * relying on BaseWriter for everything else.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.AdvancedFeaturesResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class AdvancedFeaturesWriter extends BaseWriter<AdvancedFeaturesResource> {

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Subclasses also match, and the media type, generic type and annotations are ignored.
        return AdvancedFeaturesResource.class.isAssignableFrom(type);
    }

}

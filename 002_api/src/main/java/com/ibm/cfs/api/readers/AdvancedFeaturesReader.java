/*
 * Registers as a JAX-RS provider that claims request bodies whose target type is
 * AdvancedFeaturesResource or a subtype of it. The check ignores media type and annotations, and
 * the actual reading is inherited from BaseReader.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.resources.AdvancedFeaturesResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

/**
 * Converts the request body to an AdvancedFeaturesResource object.
 */
@Provider
public class AdvancedFeaturesReader extends BaseReader<AdvancedFeaturesResource> {

    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return AdvancedFeaturesResource.class.isAssignableFrom(type);
    }
}

package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.resources.KeypairResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class KeypairReader extends BaseReader<KeypairResource> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return KeypairResource.class.isAssignableFrom(type);
    }
}

package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.resources.VolumeResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class VolumeReader extends BaseReader<VolumeResource> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return VolumeResource.class.isAssignableFrom(type);
    }
}

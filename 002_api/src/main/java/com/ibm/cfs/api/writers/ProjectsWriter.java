package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.ProjectsResourceMarshaller;
import com.ibm.cfs.api.resources.ProjectsResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.MarshallerException;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes a ProjectsResource response body. getSize marshals and keeps the text, and writeTo writes
 * the kept text, so the calls must come in that order for one entity.
 */
@Provider
public class ProjectsWriter implements MessageBodyWriter<ProjectsResource> {

    /**
     * Holds the marshalled body from getSize until writeTo. It is null before the first getSize
     * call.
     */
    private String projects;
    
    @Context
    private HttpHeaders headers;
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return ProjectsResource.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(ProjectsResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        int size = -1;
        try
        {
            ProjectsResourceMarshaller m = new ProjectsResourceMarshaller();
            // Marshalling once here makes the reported length and the written bytes come from one
            // string.
            projects = m.marshal(t);
        } catch (MarshallerException e) {
            // Error text uses the locale the utility picks from the acceptable languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
        // Byte count uses the default charset, the same one writeTo encodes with.
        size = projects.getBytes().length;
        return size;
    }

    @Override
    public void writeTo(ProjectsResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        entityStream.write(projects.getBytes());
    }

}

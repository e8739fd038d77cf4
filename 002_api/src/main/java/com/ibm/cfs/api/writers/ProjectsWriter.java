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
 * Writes a ProjectsResource response body. getSize and writeTo each marshal the entity they are
 * given, so concurrent requests do not share a body.
 */
@Provider
public class ProjectsWriter implements MessageBodyWriter<ProjectsResource> {

    @Context
    private HttpHeaders headers;
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return ProjectsResource.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(ProjectsResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The reported length comes from the string marshalled here for this entity.
        // Byte count uses the default charset, the same one writeTo encodes with.
        return marshal(t).getBytes().length;
    }

    private String marshal(ProjectsResource t) {
        try
        {
            ProjectsResourceMarshaller m = new ProjectsResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // Error text uses the locale the utility picks from the acceptable languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
    }

    @Override
    public void writeTo(ProjectsResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        entityStream.write(marshal(t).getBytes());
    }

}

package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.ProjectResourceMarshaller;
import com.ibm.cfs.api.resources.ProjectResource;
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
 * Writes a ProjectResource response body. getSize and writeTo each marshal the entity
 * themselves, so no marshalled text is shared between requests.
 */
@Provider
public class ProjectWriter implements MessageBodyWriter<ProjectResource> {

    @Context
    private HttpHeaders headers;
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return ProjectResource.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(ProjectResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Marshalling here ties the reported length to the exact string writeTo sends.
        // Counted in the default charset, the same encoding used when writing, so length and bytes
        // match.
        return marshal(t).getBytes().length;
    }

    private String marshal(ProjectResource t) {
        try
        {
            ProjectResourceMarshaller m = new ProjectResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // Failure messages are localized for the locale chosen from the client's acceptable
            // languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
    }

    @Override
    public void writeTo(ProjectResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        entityStream.write(marshal(t).getBytes());
    }

}

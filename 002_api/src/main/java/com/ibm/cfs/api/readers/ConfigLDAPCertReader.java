package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.ConfigLDAPCertParser;
import com.ibm.cfs.api.resources.ConfigLDAPCertResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

/**
 * Reads an uploaded LDAP server certificate (X.509, PEM or DER).
 */
@Provider
public class ConfigLDAPCertReader implements MessageBodyReader<ConfigLDAPCertResource> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return ConfigLDAPCertResource.class.isAssignableFrom(type);
    }

    @Override
    public ConfigLDAPCertResource readFrom(Class<ConfigLDAPCertResource> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {
        Locale requestedLocale = WebServicesUtility.parseLocaleString(httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE));
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(entityStream);
            return new ConfigLDAPCertParser().parse(cert);
        } catch (CertificateException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch (ParserException e) {
            throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
        }
    }
}

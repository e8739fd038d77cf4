/*
 * Base of every resource: it holds a wrapped object, a URI and presentation settings (locale,
 * charset, content type, representation), while each subclass supplies getId. ResourceList reads
 * each child's id, encodes it with getURLEncodedId and passes the result to the child's setUri, so
 * ids and URIs are linked through these methods.
 */
package com.ibm.cfs.api.resources;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;

public abstract class Resource<T>
{
    private URI uri;
    /**
     * Protected so subclasses can reach it; the no-arg and URI constructors leave it null.
     */
    protected T baseObject;
    private Locale locale;
    private Charset charset;
    private String contentType;
    private String representation;

    public Resource()
    {
        super();
    }

    public Resource(T baseObject)
    {
        super();
        this.baseObject = baseObject;
    }

    public Resource(URI uri)
    {
        super();
        this.uri = uri;
    }

    /**
     * Returns null until a URI is set, instead of throwing.
     */
    public String getUri()
    {
        return uri == null ? null : uri.toString();
    }
    
    public URI getBaseUri()
    {
    	return URI.create(uri.getScheme() + "://" + uri.getAuthority());
    }

    public void setUri(String uri)
    {
        if(uri.endsWith("/"))
            uri = uri.substring(0, uri.lastIndexOf('/'));
        this.uri = URI.create(uri);
    }

    public T getBaseObject()
    {
        return baseObject;
    }

    public void setBaseObject(T baseObject)
    {
        this.baseObject = baseObject;
    }
    
    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public void setCharset(Charset charset)
    {
        this.charset = charset;
    }
    
    public Charset getCharset()
    {
        // Falls back to UTF-8 when no charset was set; getURLEncodedId reads the field directly,
        // not this getter.
        return charset != null ? charset : Charset.forName("UTF-8");
    }
    
    /**
     * Encodes first with the platform default charset, then again with the set charset when it is
     * among the available charsets and can encode. Spaces come out as "%20" instead of "+", so "my
     * vm" becomes "my%20vm". If the first encoding throws, the exception is swallowed and null is
     * returned.
     */
    public String getURLEncodedId(String id)
    {
    	String encodedId = null;
        try
        {
        	// Encoded using the default Charset
            encodedId = URLEncoder.encode(id, Charset.defaultCharset().toString());
            // Now encoded using the new Charset, if the User has set one
            if(Charset.availableCharsets().containsValue(charset) && charset.canEncode())
            {
                encodedId = URLEncoder.encode(id, charset.toString());
            }
        }
        catch (UnsupportedEncodingException e)
        {
        }
        return encodedId == null ? null : encodedId.replace("+", "%20");
    }

    public abstract String getId();

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getRepresentation()
    {
        return representation;
    }

    public void setRepresentation(String representation)
    {
        this.representation = representation;
    }

    @Override
    public String toString()
    {
        // Prints "REST Resource: null" when no object is wrapped.
        return "REST Resource: " + (baseObject == null ? null : baseObject.toString());
    }
}

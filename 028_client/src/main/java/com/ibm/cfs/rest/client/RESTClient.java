/*
 * Abstract base for REST calls over an Apache HttpClient taken from an HttpConnection. Each verb
 * method joins a base URI (the server URL plus the subclass's root path) with a resource path,
 * attaches a body where the verb takes one, and hands off to executeRequest. executeRequest adds
 * global headers and then per-call headers, runs the request and turns the reply into a Response,
 * or logs the failure and yields null. Callers get that null unless setValidateResponses(true) was
 * called, in which case validateResponse turns it into a ConnectionFailureException. Logged bodies
 * have password values masked, and traced headers have chosen values masked.
 */
package com.ibm.cfs.rest.client;

import com.ibm.cfs.rest.client.internal.Log;
import com.ibm.cfs.rest.client.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public abstract class RESTClient {

	/**
	 * Source of localized log text and of the default connection-failure message.
	 */
	private final static LocalizedMessages MESSAGES = Messages.getInstance();
    //Requests ID generator
    private static final Random requestIDGenerator = new Random();

    /**
     * Shown in FINEST header traces in place of values whose names getHeaderKeysToMaskFromTrace
     * returns.
     */
    private final static String HEADER_KEY_VALUE_MASK = "********";
    
    /**
     * Taken from the connection once at construction; every request runs on it, so the timeouts
     * set in the constructor apply to all calls.
     */
    protected HttpClient httpClient;
    /**
     * Connection URL as a string; it prefixes every default base URI and is named in
     * unreachable-host and SSL error messages.
     */
    protected String server;
    protected HttpConnection connection;
    /**
     * Added to every request before the per-call headers.
     */
    protected Map<String, String> globalHeaders;
    /**
     * In seconds; it stays 0 when the connection gives none and is only used to report timeout
     * errors.
     */
    private int timeout;
    /**
     * When false, a failed request yields null instead of throwing.
     */
    private boolean validateResponses;

    /**
     * Reads the client, URL and timeout from the connection once and keeps its own copies.
     */
    public RESTClient(HttpConnection connection) {
        this.connection = connection;
        this.httpClient = connection.getConnection();

        if (connection.getTimeout() != null) {
            this.timeout = connection.getTimeout();
            HttpParams httpParams = this.httpClient.getParams();
            // The timeout is in seconds, so 30 becomes 30000 ms for both connect and socket read;
            // with no timeout the client's own settings are left as they are.
            HttpConnectionParams.setConnectionTimeout(httpParams, (this.timeout * 1000));
            HttpConnectionParams.setSoTimeout(httpParams, (this.timeout * 1000));
        }

        this.server = connection.getURL().toString();

        this.globalHeaders = new HashMap<String, String>();

        this.validateResponses = false; // default
    }

    /**
     * Only executeRequest consults this flag; a null returned early by post, put, patch or
     * putInputStream is not checked.
     */
    public void setValidateResponses(boolean responseValidation) {
        validateResponses = responseValidation;
    }

    /*
         * Validates a response and throws a ConnectionFailureException if the
         * response is null. Override this to perform additional validation.
         */
    protected Response validateResponse(Response response) throws ConnectionFailureException {
        return validateResponse(response, MESSAGES.getString("constant.restclient.conn.exception.msg"));
    }

    /*
         * Validates a response and throws a ConnectionFailureException if the
         * response is null.
         */
    protected Response validateResponse(Response response, String errorCause) {
        if (response == null) {
            throw new ConnectionFailureException(errorCause);
        } else {
            return response;
        }
    }

    /*
         * Return the context path portion of the URI for a resource. Return null
         * to leave the base URI unmodified.
         */
    public abstract String getBaseRootPath();

    /**
     * A null name or value is ignored, and a later call with the same name replaces the earlier
     * value.
     */
    public void addGlobalHeader(String name, String value) {
        if (name == null || value == null) {
            return;
        }

        globalHeaders.put(name, value);
    }

    public HttpConnection getConnection() {
        return this.connection;
    }

    public String getBaseURI() {
        String basePath = getBaseRootPath();

        if (basePath == null) {
            return server;
        }

        basePath = checkSlash(basePath);

        return new StringBuilder(String.valueOf(server)).append(basePath).toString();
    }

    /**
     * An empty header map means only global headers are sent.
     */
    public Response get(String resourceURI) {
        return get(resourceURI, new HashMap<String, String>());
    }

    public Response get_temp(String resourceURI) {
        return get_temp(resourceURI, new HashMap<String,String>());
    }
    
    public Response get(String resourceURI, Map<String, String> requestHeaders) {
        HttpGet request = new HttpGet(new StringBuilder(String.valueOf(getBaseURI())).append(
                checkSlash(resourceURI)).toString());
        return executeRequest(request, requestHeaders);
    }    
    
    public Response get_temp(String resourceURI, Map<String, String> requestHeaders) {
        String baseURI = getBaseURI();
        String tempURI = baseURI.replaceAll("v3", "v2.0").replaceAll("5000", "35357");
        HttpGet request = new HttpGet(new StringBuilder(String.valueOf(tempURI)).append(
                checkSlash(resourceURI)).toString());
        return executeRequest(request, requestHeaders);
    }

    /**
     * Uses getBaseURI(); the three-argument form lets a caller target a different base.
     */
    public Response post(String resourceURI, BaseRequest request) {
        return post(getBaseURI(), resourceURI, request);
    }

    /**
     * Only application/json (the entity must be a String) and application/octet-stream (the entity
     * must be an InputStream) bodies are attached, matched ignoring case. Any other type is sent
     * with the request's headers but no body.
     */
    public Response post(String baseURI, String resourceURI, BaseRequest request) {
        HttpPost method = new HttpPost(new StringBuilder(String.valueOf(baseURI)).append(
                checkSlash(resourceURI)).toString());

        if (request.getType().equalsIgnoreCase("application/json")) {
            StringEntity body = null;
            // Logged before the null check; maskPassword returns null unchanged, so a null entity
            // is logged as null.
            Log.getInstance().fine(new StringBuilder("HTTP POST Body: ").append(maskPassword((String) request.getEntity())).toString());
            try {
                // A null or empty string leaves the entity unset, so the POST has no body.
                if (request.getEntity() != null && !((String) request.getEntity()).isEmpty()) {
                    body = new StringEntity((String) request.getEntity(), request.getType(), request.getEncoding().toString());
                }
            } catch (UnsupportedEncodingException e) {
                Log.getInstance().severe(
                        MESSAGES.getDetailedMessage("log.severe.restclient.error.request.encoding",
                                                    new Object[] { e.getMessage() }));
                // Returns null even when response validation is on, because executeRequest is
                // never reached.
                return null;
            }
            method.setEntity(body);
        } else if (request.getType().equalsIgnoreCase("application/octet-stream")) {
            InputStreamEntity body = null;
            try {
                // An available() of 0 is treated as no data, and no body is attached.
                if (request.getEntity() != null && ((InputStream) request.getEntity()).available() != 0) {
                    // Length -1 marks the length as unknown, so the stream is sent chunked instead
                    // of with a Content-Length.
                    body = new InputStreamEntity((InputStream) request.getEntity(), -1L);

                    body.setChunked(true);
                    body.setContentType(request.getType());
                    body.setContentEncoding(request.getEncoding().toString());
                }
            } catch (IOException e) {
                Log.getInstance().severe(
                        MESSAGES.getDetailedMessage("log.severe.restclient.error.request.data.inputstream"));
                return null;
            }
            method.setEntity(body);
        }

        return executeRequest(method, request.getHeaders());
    }

    public Response put(String resourceURI, Request request) {
        return put(getBaseURI(), resourceURI, request);
    }

    /**
     * Unlike post, a body is always built, even from an empty string; an encoding failure logs and
     * returns null without validation.
     */
    public Response put(String baseURI, String resourceURI, Request request) {
        HttpPut method = new HttpPut(new StringBuilder(String.valueOf(baseURI)).append(
                checkSlash(resourceURI)).toString());

        StringEntity body = null;
        try {
            Log.getInstance().fine(new StringBuilder("HTTP PUT Body: ").append(maskPassword(request.getEntity())).toString());
            body = new StringEntity(request.getEntity(), request.getType(), request.getEncoding().toString());
        } catch (UnsupportedEncodingException e) {
            Log.getInstance().severe(
                    MESSAGES.getDetailedMessage("log.severe.restclient.error.request.encoding", new Object[] { e }));
            return null;
        }

        body.setContentType(request.getType());
        body.setContentEncoding(request.getEncoding().toString());

        method.setEntity(body);

        return executeRequest(method, request.getHeaders());
    }

    public Response putFile(String resourceURI, Request request, File f) {
        HttpPut method = new HttpPut(new StringBuilder(String.valueOf(getBaseURI())).append(
                checkSlash(resourceURI)).toString());

        FileEntity body = null;

        Log.getInstance().fine(new StringBuilder("HTTP PUT Body: ").append(f).toString());
        body = new FileEntity(f, request.getType());

        // Sends Expect: 100-continue so the server can refuse the request before the file is
        // uploaded.
        HttpProtocolParams.setUseExpectContinue(method.getParams(), true);
        method.setEntity(body);

        return executeRequest(method, request.getHeaders());
    }

    /**
     * The resource URI is appended as given, without checkSlash, so it must begin with a slash.
     */
    public Response putInputStream(String resourceURI, BaseRequest request) {
        HttpPut method = new HttpPut(new StringBuilder(String.valueOf(getBaseURI())).append(resourceURI).toString());

        InputStreamEntity body = null;

        if (request.getEntity() != null) {
            body = new InputStreamEntity((InputStream) request.getEntity(), -1L);
            body.setChunked(true);
            body.setContentType(request.getType());
            body.setContentEncoding(request.getEncoding().toString());

            Log.getInstance().fine(new StringBuilder("HTTP PUT Body: ").append(body).toString());

            method.setEntity(body);
            return executeRequest(method, request.getHeaders());
        }

        // Reached only with a null entity: nothing is sent and null is returned.
        Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.restclient.error.request.data.inputstream"));

        return null;
    }

    /**
     * The entity must be a String whatever the request type; a null or empty entity sends a PATCH
     * with no body.
     */
    public Response patch(String resourceURI, BaseRequest request) {
        // create HTTP PATCH request
        HttpPatch method = new HttpPatch(new StringBuilder(String.valueOf(getBaseURI())).append(
                checkSlash(resourceURI)).toString());

        StringEntity body = null;
        Log.getInstance().fine(new StringBuilder("HTTP PATCH Body: ").append(maskPassword((String) request.getEntity())).toString());
        try {
            if (request.getEntity() != null && !((String) request.getEntity()).isEmpty()) {
                body = new StringEntity((String) request.getEntity(), request.getType(),
                        request.getEncoding().toString());
            }
        } catch (UnsupportedEncodingException e) {
            Log.getInstance().severe(
                    MESSAGES.getDetailedMessage("log.severe.restclient.error.request.encoding",
                                                new Object[] { e.getMessage() }));
            return null;
        }

        method.setEntity(body);

        return executeRequest(method, request.getHeaders());
    }

    public Response delete(String resourceURI) {
        return delete(resourceURI, new HashMap<String, String>());
    }

    public Response delete(String resourceURI, Map<String, String> requestHeaders) {
        HttpDelete request = new HttpDelete(new StringBuilder(String.valueOf(getBaseURI())).append(
                checkSlash(resourceURI)).toString());

        return executeRequest(request, requestHeaders);
    }

    public Response head(String resourceURI) {
        return head(getBaseURI(), resourceURI);
    }

    /**
     * Only global headers are sent; there is no per-call header variant.
     */
    public Response head(String baseURI, String resourceURI) {
        HttpHead request = new HttpHead(new StringBuilder(String.valueOf(baseURI)).append(
                checkSlash(resourceURI)).toString());

        return executeRequest(request, new HashMap<String, String>());
    }

    /**
     * Example: users becomes /users, /users is unchanged and null stays null.
     */
    protected String checkSlash(String path) {
        if (path == null) {
            return null;
        }

        return path.startsWith("/") ? path : new StringBuilder("/").append(path).toString();
    }

    /**
     * Get a list of Headers that are "secrets" that should not show up when they are traced.
     * Override to specify your own list.
     * @return empty Set; ie no Headers are in secret.
     */
    protected Set<String> getHeaderKeysToMaskFromTrace() {
        return new HashSet<String>();
    }

    /**
     * Trace the headers at FINEST level, masking the values of secret headers.
     * @param name label for the traced headers
     * @param headers headers to trace
     */
    private void traceHeaders(String name, Map<String, String> headers) {

        // Returns before getHeaderKeysToMaskFromTrace is called, so the mask set is built only
        // when FINEST is on.
        if (!Log.getInstance().isLoggable(Level.FINEST)) {
            return;
        }

        StringBuffer headerBuffer = new StringBuffer();

        headerBuffer.append('{');

        if (headers != null) {
            // Get the list of headers we value as "secrets".
            Set<String> keysToExclude = getHeaderKeysToMaskFromTrace();

            Set<Entry<String, String>> headerSet = headers.entrySet();
            for (Entry<String, String> header : headerSet) {

                // Entries with null keys are left out of the trace.
                if (header.getKey() == null) {
                    continue;
                }
                String value;
                // Uses the set's contains, so with a HashSet the names must match exactly,
                // including case.
                if (keysToExclude.contains(header.getKey())) {
                    value = HEADER_KEY_VALUE_MASK;
                } else {
                    value = header.getValue();
                }
                // header = key=value, entries. ie key = Accept value = application/json;

                // Append a comma when not the first entry
                if (headerBuffer.length() > 1) {
                    headerBuffer.append(',');
                }

                // The append: key = value pair
                headerBuffer.append(header.getKey()).append('=').append(value);
            }
        }

        headerBuffer.append('}');

        Log.getInstance().finest(new StringBuilder(String.valueOf(name)).append(": ").append(headerBuffer.toString()).toString());
    }

    /**
     * Masks the value of one quoted password key, e.g. {"user":"a","password":"s3"} becomes
     * {"user":"a","password":"*****"}. The key is matched ignoring case, and its quotes may be
     * single or double. Because the leading greedy group cannot cross a newline, only the last
     * such key on the first line that has one is masked.
     */
    private String maskPassword(String inputString){
    	if(inputString == null) return inputString;
    	Pattern p = Pattern.compile("(.*)(\"|')((?i)password)(\"\\s*:\\s*|'\\s*:\\s*)(\"|')(.*?)(\"|')(.*)");
    	StringBuffer sb = new StringBuffer();
    	Matcher m = p.matcher(inputString);
    	if(m.find()){
    		String rep = m.group(1)+m.group(2)+m.group(3)+m.group(4)+m.group(5)+"*****"+m.group(7)+m.group(8);
    		// quoteReplacement keeps any $ or \ in the text from being read as group references.
    		m.appendReplacement(sb, Matcher.quoteReplacement(rep));
    	}
    	m.appendTail(sb);
    	inputString = sb.toString();
        return sb.toString();
    }
    
    protected Response executeRequest(HttpRequestBase request, Map<String, String> localHeaders) {
        // The random ID ties each request log line to its response line; e.g. 42 is formatted as
        // 0000000042.
        Integer nextInt = requestIDGenerator.nextInt(Integer.MAX_VALUE);
        String id = String.format("%1$010d", nextInt); // Return 10 numbers, pad with 0's

        Log.getInstance().fine(new StringBuilder(String.valueOf(id)).append(" >> ").append(request.getRequestLine()).append("....").toString());

        Set<Entry<String, String>> headerSet = globalHeaders.entrySet();

        // addHeader appends instead of replacing, so a name present in both maps is sent twice,
        // with the global value first.
        for (Entry<String, String> header : headerSet) {
            request.addHeader(header.getKey(), header.getValue());
        }

        if (localHeaders != null) {
            headerSet = localHeaders.entrySet();

            for (Entry<String, String> header : headerSet) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }

        traceHeaders("Global Headers", globalHeaders);
        traceHeaders("Local Headers", localHeaders);

        Response response = null;
        String errorCause = null;
        try {
            HttpResponse httpResponse = this.httpClient.execute(request);

            HttpEntity entity = httpResponse.getEntity();

            String responseBody = null;
            String contentType = null;
            byte[] imageBytes = null;

            // A null entity or a declared length of 0 gives a null body; an unknown length (-1) is
            // still read. consume accepts null.
            if (entity == null || entity.getContentLength() == 0L) {
                EntityUtils.consume(entity);
            } else {
                Header contentTypeHeader = entity.getContentType();

                if (contentTypeHeader != null) {
                    contentType = entity.getContentType().getValue();
                }

                // Only streamed entities whose type starts with image, in any case, are kept as
                // bytes; everything else is read as text.
                if ((entity.isStreaming()) && (contentType != null) &&
                        (contentType.toLowerCase().startsWith("image"))) {
                    imageBytes = EntityUtils.toByteArray(entity);
                } else {
                    responseBody = EntityUtils.toString(entity);
                }
            }

            // The status comes from the status line; the body and type stay null for empty
            // replies.
            response = new Response(httpResponse.getStatusLine().getStatusCode(), responseBody, contentType,
                    imageBytes);

            Header[] headers = httpResponse.getAllHeaders();

            // Response keeps headers in a map, so a repeated name keeps only its last value.
            for (Header header : headers) {
                response.addHeader(header.getName(), header.getValue());
            }

            Log.getInstance().fine(new StringBuilder(String.valueOf(id)).append(" << ").append(response).toString());
        } catch (HttpHostConnectException e) {
            errorCause = MESSAGES.getDetailedMessage("log.severe.restclient.couldnot.reach.server",
                                                 new Object[] { this.server });
            Log.getInstance().severe(errorCause);
        } catch (SSLException e) {
            errorCause = MESSAGES.getDetailedMessage("log.severe.restclient.problem.establish.secure.connection",
                                                 new Object[] { this.server });
            Log.getInstance().severe(errorCause);
        } catch (SocketTimeoutException e) {
            // Timeout messages report the configured seconds, which are 0 when the connection gave
            // none.
            errorCause = MESSAGES.getDetailedMessage("log.severe.restclient.connection.time.out",
                                                 new Object[] { this.timeout });
            Log.getInstance().severe(errorCause);
        } catch (ConnectTimeoutException e) {
            errorCause = MESSAGES.getDetailedMessage("log.severe.restclient.connection.time.out",
                                                new Object[] { this.timeout });
            Log.getInstance().severe(errorCause);
        } catch (UnknownHostException e) {
            errorCause = MESSAGES.getDetailedMessage("log.severe.restclient.connection.unknowhost",
                                                new Object[] { this.server });
            Log.getInstance().severe(errorCause);
        } catch (Exception e) {
            errorCause = MESSAGES.getDetailedMessage("log.severe.restclient.error.execute.request",
                                                    new Object[] { e });
            Log.getInstance().log(Level.SEVERE, errorCause, e);
        }

        if (this.validateResponses) {
            return validateResponse(response, errorCause);
        }

        return response;
    }

    /**
     * Closes the connection this client was built on, if there is one.
     */
    public void close() {
        if (this.connection != null)
            this.connection.close();
    }
}

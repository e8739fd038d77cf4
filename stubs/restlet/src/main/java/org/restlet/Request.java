// Stand-in for Restlet's Request, built from the servlet request: headers, cookies, client preferences, Basic credentials.
package org.restlet;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.CharacterSet;
import org.restlet.data.ClientInfo;
import org.restlet.data.Cookie;
import org.restlet.data.Language;
import org.restlet.data.Metadata;
import org.restlet.data.Preference;
import org.restlet.engine.header.Header;
import org.restlet.util.Series;

/**
 * Only Accept-Language, Accept-Charset, cookies and Basic credentials are read from the servlet
 * request here, while Restlet's Request also parses accepted media types and encodings and carries
 * a method and resource reference, which this stub has none of.
 */
public class Request {
    public static final String HEADERS = "org.restlet.http.headers";

    private final HttpServletRequest httpRequest;
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private final Series<Cookie> cookies = new Series<Cookie>();
    private final ClientInfo clientInfo = new ClientInfo();
    private ChallengeResponse challengeResponse;

    public Request(HttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
        Series<Header> headers = new Series<Header>();
        for (String name : Collections.list(httpRequest.getHeaderNames())) {
            for (String value : Collections.list(httpRequest.getHeaders(name))) {
                headers.add(new Header(name, value));
            }
        }
        attributes.put(HEADERS, headers);
        if (httpRequest.getCookies() != null) {
            for (javax.servlet.http.Cookie c : httpRequest.getCookies()) {
                cookies.add(new Cookie(c.getName(), c.getValue()));
            }
        }
        for (String value : Collections.list(httpRequest.getHeaders("Accept-Language"))) {
            for (String[] p : preferences(value)) {
                clientInfo.getAcceptedLanguages().add(new Preference<Language>(new Language(p[0]), Float.parseFloat(p[1])));
            }
        }
        for (String value : Collections.list(httpRequest.getHeaders("Accept-Charset"))) {
            for (String[] p : preferences(value)) {
                clientInfo.getAcceptedCharacterSets().add(new Preference<CharacterSet>(new CharacterSet(p[0]), Float.parseFloat(p[1])));
            }
        }
        sort(clientInfo.getAcceptedLanguages());
        sort(clientInfo.getAcceptedCharacterSets());
        String auth = httpRequest.getHeader("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon >= 0) {
                    challengeResponse = new ChallengeResponse(ChallengeScheme.HTTP_BASIC, pair.substring(0, colon), pair.substring(colon + 1));
                }
            } catch (IllegalArgumentException e) {
                // Not Base64: no credentials.
            }
        }
    }

    /** Splits an Accept-* value into {name, quality} pairs. */
    private static List<String[]> preferences(String value) {
        List<String[]> list = new java.util.ArrayList<String[]>();
        for (String part : value.split(",")) {
            String[] fields = part.trim().split(";");
            if (fields[0].trim().isEmpty()) {
                continue;
            }
            String q = "1";
            for (int i = 1; i < fields.length; i++) {
                String f = fields[i].trim();
                if (f.startsWith("q=")) {
                    q = f.substring(2).trim();
                }
            }
            try {
                Float.parseFloat(q);
            } catch (NumberFormatException e) {
                q = "0";
            }
            list.add(new String[] {fields[0].trim(), q});
        }
        return list;
    }

    private static <T extends Metadata> void sort(List<Preference<T>> list) {
        Collections.sort(list, new Comparator<Preference<T>>() {
            public int compare(Preference<T> a, Preference<T> b) {
                return Float.compare(b.getQuality(), a.getQuality());
            }
        });
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpRequest;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Series<Cookie> getCookies() {
        return cookies;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public ChallengeResponse getChallengeResponse() {
        return challengeResponse;
    }

    public void setChallengeResponse(ChallengeResponse challengeResponse) {
        this.challengeResponse = challengeResponse;
    }
}

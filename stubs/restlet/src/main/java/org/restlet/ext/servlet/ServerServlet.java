// Stand-in for Restlet's ServerServlet: creates the component named by the init parameter "org.restlet.component"
// and passes each call through it, writing the Restlet response (status, entity, cookies, headers) after the buffered JAX-RS output.
package org.restlet.ext.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.restlet.Component;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CookieSetting;
import org.restlet.engine.Engine;
import org.restlet.engine.header.Header;
import org.restlet.util.Series;

public class ServerServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final String COMPONENT = "org.restlet.component";
    private static final String HEADERS = "org.restlet.http.headers";

    private volatile Component component;

    @Override
    public void init() throws ServletException {
        String name = getInitParameter(COMPONENT);
        // With no component class, an empty Component is used, and the org.restlet.application
        // init parameter, which Restlet's ServerServlet reads, is ignored here.
        if (name == null) {
            component = new Component();
            return;
        }
        try {
            component = (Component) load(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            throw new ServletException(String.valueOf(cause.getMessage()), cause);
        }
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        for (ClassLoader loader : new ClassLoader[] {Engine.getInstance().getUserClassLoader(), Thread.currentThread().getContextClassLoader()}) {
            if (loader != null) {
                try {
                    return loader.loadClass(name);
                } catch (ClassNotFoundException e) {
                    // try the next loader
                }
            }
        }
        return Class.forName(name);
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        Buffered buffered = new Buffered(resp);
        Request request = new Request(req);
        Response response = new Response(request, buffered);
        component.handle(request, response);

        for (CookieSetting cookie : response.getCookieSettings()) {
            resp.addHeader("Set-Cookie", cookie.toHeader());
        }
        Object headers = response.getAttributes().get(HEADERS);
        if (headers instanceof Series) {
            for (Object h : (Series<?>) headers) {
                resp.addHeader(((Header) h).getName(), ((Header) h).getValue());
            }
        }
        for (Map.Entry<String, String> h : response.getChallengeHeaders().entrySet()) {
            resp.setHeader(h.getKey(), h.getValue());
        }
        if (response.getStatus() != null) {
            resp.setStatus(response.getStatus().getCode());
        }
        if (response.getEntityText() != null) {
            byte[] body = response.getEntityText().getBytes(StandardCharsets.UTF_8);
            // The entity is always encoded and labelled as UTF-8 here, while Restlet uses the
            // entity's own character set.
            resp.setContentType(response.getEntityType() + ";charset=UTF-8");
            resp.setContentLength(body.length);
            resp.getOutputStream().write(body);
        } else {
            buffered.writeTo(resp);
        }
    }

    /** Keeps the JAX-RS output until the filters' afterHandle steps have run. */
    private static class Buffered extends HttpServletResponseWrapper {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private PrintWriter writer;
        private final ServletOutputStream out = new ServletOutputStream() {
            @Override
            public void write(int b) {
                bytes.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                bytes.write(b, off, len);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };

        Buffered(HttpServletResponse response) {
            super(response);
        }

        @Override
        public ServletOutputStream getOutputStream() {
            return out;
        }

        @Override
        public PrintWriter getWriter() {
            if (writer == null) {
                writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            }
            return writer;
        }

        @Override
        public void flushBuffer() {
            if (writer != null) {
                writer.flush();
            }
        }

        @Override
        public boolean isCommitted() {
            return false;
        }

        @Override
        public void resetBuffer() {
            bytes.reset();
        }

        @Override
        public void reset() {
            super.reset();
            bytes.reset();
        }

        void writeTo(HttpServletResponse resp) throws IOException {
            flushBuffer();
            if (bytes.size() > 0) {
                bytes.writeTo(resp.getOutputStream());
            }
        }
    }
}

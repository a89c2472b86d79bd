package b.a.a;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.input.BoundedInputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the obfuscated embedded HTTP server (b.a.a.a_2): an adapter over the served
 * NanoHTTPD 2.1.1. Subclasses answer each request in a(i); b_4 runs each accepted connection.
 * start() and stop() are NanoHTTPD's.
 */
public abstract class a_2 extends NanoHTTPD {
    public a_3 b_4 = new a_3() {
        @Override
        public void a(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            thread.start();
        }
    };

    public a_2(int port) {
        super(port);
        setAsyncRunner(new AsyncRunner() {
            @Override
            public void exec(Runnable code) {
                b_4.a(code);
            }
        });
    }

    public abstract k a(i session);

    @Override
    public Response serve(IHTTPSession session) {
        k reply = a(new i(session));
        // NanoHTTPD 2.1.1 hands a kept-alive connection's header map on to its next request
        session.getHeaders().clear();
        if (reply == null) {
            return null;
        }
        Response response = new Response(Response.Status.valueOf(reply.status.name()), reply.a, reply.data) {
            @Override
            protected void send(OutputStream outputStream) {
                super.send(outputStream);
                // NanoHTTPD 2.1.1 leaves the reply's stream open, sent in full or not
                try {
                    reply.data.close();
                } catch (IOException e) {
                }
            }
        };
        for (Map.Entry<String, String> header : reply.b_4.entrySet()) {
            response.addHeader(header.getKey(), header.getValue());
            if (header.getKey().equalsIgnoreCase("Content-Length")) {
                // NanoHTTPD 2.1.1 sends available() bytes; a set length is what the reply holds
                response.setData(new BoundedInputStream(reply.data, Long.parseLong(header.getValue())) {
                    @Override
                    public int available() {
                        return (int) Math.min(getRemaining(), Integer.MAX_VALUE);
                    }
                });
            }
        }
        response.setChunkedTransfer(reply.d);
        return response;
    }

    /** Runs a connection's work. */
    public interface a_3 {
        void a(Runnable runnable);
    }

    /** A request: c() is the raw query string, d() the headers under lower-case names. */
    public static final class i {
        private final IHTTPSession session;

        i(IHTTPSession session) {
            this.session = session;
        }

        public String c() {
            return session.getQueryParameterString();
        }

        public Map<String, String> d() {
            return session.getHeaders();
        }
    }

    /** A reply: a is the MIME type, d asks for chunked transfer, b_4 holds the extra headers. */
    public static final class k {
        public String a;
        public boolean d;
        public Map<String, String> b_4 = new HashMap<String, String>();
        final b_2 status;
        final InputStream data;

        public k(b_2 status, String mimeType, InputStream data) {
            this.status = status;
            this.a = mimeType;
            this.data = data;
        }

        public k(b_2 status, String mimeType, String text) {
            this(status, mimeType, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        }

        public enum b_2 {
            OK, PARTIAL_CONTENT, RANGE_NOT_SATISFIABLE, NOT_FOUND, FORBIDDEN, INTERNAL_ERROR
        }
    }
}

/*
 * A NanoHTTPD-based HTTP server base. serve calls the subclass's answer and then clears the
 * request's header map. The constructor installs a runner that forwards each connection to the
 * public runner field, read at every call, so replacing that field changes how later connections
 * run. StreamResponse caps its body at a declared Content-Length and closes the body after
 * sending.
 */
package org.alradex.videoplayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.input.BoundedInputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * NanoHTTPD 2.1.1 as the stream servers use it: subclasses answer each request in answer(session),
 * and runner runs each accepted connection (on its own daemon thread unless replaced).
 */
public abstract class StreamServer extends NanoHTTPD {
    public AsyncRunner runner = new AsyncRunner() {
        @Override
        public void exec(Runnable code) {
            Thread thread = new Thread(code);
            // Daemon threads do not keep the process alive on their own.
            thread.setDaemon(true);
            thread.start();
        }
    };

    public StreamServer(int port) {
        super(port);
        setAsyncRunner(new AsyncRunner() {
            @Override
            public void exec(Runnable code) {
                runner.exec(code);
            }
        });
    }

    public abstract Response answer(IHTTPSession session);

    @Override
    public final Response serve(IHTTPSession session) {
        // Headers are cleared only after answer returns, so answer can still read the request's
        // headers.
        Response reply = answer(session);
        // NanoHTTPD 2.1.1 hands a kept-alive connection's header map on to its next request
        session.getHeaders().clear();
        return reply;
    }

    /**
     * A reply that closes its stream once sent; a Content-Length header bounds the stream to that
     * many bytes.
     */
    public static class StreamResponse extends Response {
        private final InputStream body;
        private String contentLength;

        public StreamResponse(IStatus status, String mimeType, InputStream data) {
            super(status, mimeType, data);
            body = data;
        }

        public StreamResponse(IStatus status, String mimeType, String text) {
            // Text bodies are encoded as UTF-8.
            this(status, mimeType, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public void addHeader(String name, String value) {
            super.addHeader(name, value);
            // The header name matches in any case, and a later Content-Length replaces an earlier
            // one.
            if (name.equalsIgnoreCase("Content-Length")) {
                contentLength = value;
            }
        }

        @Override
        protected void send(OutputStream outputStream) {
            if (contentLength != null) {
                // NanoHTTPD 2.1.1 sends available() bytes; a set length is what the reply holds
                setData(new BoundedInputStream(body, Long.parseLong(contentLength)) {
                    @Override
                    public int available() {
                        // Reports what is left of the bound, capped to fit an int.
                        return (int) Math.min(getRemaining(), Integer.MAX_VALUE);
                    }
                });
            }
            super.send(outputStream);
            // NanoHTTPD 2.1.1 leaves the reply's stream open, sent in full or not
            try {
                // body is the original stream under any bounded wrapper, so this closes the source
                // itself. A failure to close is ignored.
                body.close();
            } catch (IOException e) {
            }
        }
    }
}

/*
 * Relays one remote URL through a local StreamServer constructed with 9999. Each call to answer
 * fetches the current url field with Apache HttpClient and streams the body back chunked as
 * video/mpeg. The session argument is ignored, so url must be set before a request arrives, and
 * every request is served from it. Upstream errors and exceptions become empty replies with an
 * error status.
 */
package org.alradex.videoplayer;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class VideoStreamFetcher extends StreamServer {
    public VideoStreamFetcher() {
        super(9999);
    }

    public String url;

    @Override
    public final Response answer(IHTTPSession s) {
        Integer statusCode = 200;
        HttpParams httpParameters = new BasicHttpParams();
        // Allows ten seconds to connect and thirty seconds without data before a read times out.
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters,
                timeoutSocket);
        HttpClient client = new DefaultHttpClient(httpParameters);
        // HttpGet rejects a raw pipe as an illegal URI character, so it is percent-encoded; the
        // field itself is rewritten, so the change persists.
        url = url.replace("|", "%7C");
        HttpGet request = new HttpGet(url);
        // Sends the JVM's http.agent system property as the User-Agent header.
        String userAgent = System.getProperty("http.agent");
        client.getParams().setParameter(
                CoreProtocolPNames.USER_AGENT, userAgent);

        HttpResponse response;
        InputStream bodyContent = null;
        String mimeType = "";

        try {

            response = client.execute(request);
            statusCode = response.getStatusLine().getStatusCode();

            // A response without a Content-Type header keeps the empty type.
            org.apache.http.Header contentType = response.getEntity().getContentType();
            mimeType = contentType != null ? contentType.getValue() : "";
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // An upstream 403 or 404 passes through with an empty body; any other error becomes
                // INTERNAL_ERROR.
                if (statusCode >= 400)
                    return new StreamResponse(statusCode == 404 ? Response.Status.NOT_FOUND : statusCode == 403
                            ? Response.Status.FORBIDDEN : Response.Status.INTERNAL_ERROR, mimeType, "");

                // The body stream is handed to the reply unread; closing it once sent drops the fetch.
                bodyContent = new java.io.FilterInputStream(entity.getContent()) {
                    @Override
                    public void close() {
                        // Aborting the request releases the connection instead of reading the rest
                        // of the upstream body.
                        request.abort();
                    }
                };
                Response res = new StreamResponse(
                        Response.Status.OK,
                        mimeType, bodyContent);
                // Chunked transfer lets the reply go out without a Content-Length; the upstream
                // type given above is then overridden, so every successful reply is labelled
                // video/mpeg.
                res.setChunkedTransfer(true);
                res.setMimeType("video/mpeg");
                res.addHeader("Content-Type",
                        "video/mpeg");
                return res;
            }
        } catch (Exception e) {

            // Any exception, such as a timeout or a malformed url, is answered with an empty 403.
            return new StreamResponse(Response.Status.FORBIDDEN, mimeType, "");
        }

        // A response that carries no entity is also answered with an empty 403.
        return new StreamResponse(Response.Status.FORBIDDEN, mimeType, "");
    }
}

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

public final class VideoStreamFetcher extends b.a.a.a_2 {
    public VideoStreamFetcher() {
        super(9999);
    }

    public String url;

    @Override
    public final b.a.a.a_2.k a(b.a.a.a_2.i s) {
        Integer statusCode = 200;
        HttpParams httpParameters = new BasicHttpParams();
        // 10 s to connect, then up to 30 s of silence between reads before the socket times out.
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters,
                timeoutSocket);
        HttpClient client = new DefaultHttpClient(httpParameters);
        // HttpGet rejects a raw '|' in a URI; the result holds no '|', so repeating this on the
        // same url is harmless.
        url = url.replace("|", "%7C");
        HttpGet request = new HttpGet(url);
        // Sends the platform's default user agent rather than the HTTP client's own.
        String userAgent = System.getProperty("http.agent");
        client.getParams().setParameter(
                CoreProtocolPNames.USER_AGENT, userAgent);

        HttpResponse response;
        InputStream bodyContent = null;
        String mimeType = "";

        try {

            request.getURI();
            response = client.execute(request);
            statusCode = response.getStatusLine().getStatusCode();

            // A response without a Content-Type header throws here and ends in the FORBIDDEN reply
            // from the catch.
            mimeType = response.getEntity().getContentType().getValue();
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // An upstream 403 passes through as FORBIDDEN with an empty body.
                if (response.getStatusLine().getStatusCode() == 403)
                    return new b.a.a.a_2.k(
                            b.a.a.a_2.k.b_2.FORBIDDEN, mimeType, "");

                // The body stream is handed to the reply unread and is not closed here.
                bodyContent = entity.getContent();
                b.a.a.a_2.k res = new b.a.a.a_2.k(
                        b.a.a.a_2.k.b_2.OK,
                        mimeType, bodyContent);
                res.d = true;
                // Overrides the upstream type given above; every OK reply is labelled video/mpeg.
                res.a = "video/mpeg";
                res.b_4.put("Content-Type",
                        "video/mpeg");
                return res;
            }
        } catch (Exception e) {

            // Any failure, including timeouts and unreachable hosts, becomes FORBIDDEN.
            return new b.a.a.a_2.k(b.a.a.a_2.k.b_2.FORBIDDEN, mimeType, "");
        }

        return new b.a.a.a_2.k(b.a.a.a_2.k.b_2.FORBIDDEN, mimeType, "");
    }
}

/*
 * Runs a local HTTP proxy for a media player: each request names a target in its url query
 * parameter, plain or Base64-encoded, and answer either fetches it upstream with one shared Apache
 * HttpClient or streams a file from external storage. Playlists are downloaded, cleaned of blank
 * lines and rewritten so every segment and key URI points back at this proxy, with segments
 * Base64-encoded and given a -sequence .ts suffix that answer strips again on the way in.
 * Set-Cookie values from upstream replies are kept in a shared list and sent with later fetches.
 * Once playlistMode has been set by a playlist, later non-playlist replies are buffered fully in
 * memory instead of streamed. Requests run on a fixed pool of sixteen threads, which stop shuts
 * down after the server.
 */
package org.alradex.videoplayer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;

public final class HlsProxyServer extends StreamServer {

    Integer okStatus = 200;
    /**
     * Name=value pairs taken from upstream Set-Cookie headers, each wrapped as a cookie header;
     * request threads run at the same time, so every read and write synchronizes on this list.
     */
    private ArrayList<Header> cookies;
    private int successCount = 0;
    /**
     * Used only to reach the WifiManager in localIpAddress.
     */
    private Context context;
    public static String CORS_ORIGIN = "Access-Control-Allow-Origin";
    public static String CORS_HEADERS = "Access-Control-Allow-Headers";
    public static String CORS_METHODS = "Access-Control-Allow-Methods";
    public static String GET_METHOD = "GET";

    /**
     * Listening port, also put into the %s of PROXY_URL_FORMAT whenever a playlist line is
     * rewritten.
     */
    public int port;
    /**
     * One client serves all request threads; the pooling connection manager set in the constructor
     * lets them fetch at the same time.
     */
    public HttpClient httpClient;
    /**
     * Base headers copied into every upstream fetch: a "uri" entry is not sent but URL-decoded and
     * used for key URIs, "user-agent" replaces the agent, "cookie" is put in front of stored
     * cookies, and "type" equal to m3u8 forces playlist handling.
     */
    public HashMap<String, String> requestHeaders;
    /**
     * Null until the first playlist is served, then true for the life of the server; it switches
     * later non-playlist replies to full in-memory buffering.
     */
    public Boolean playlistMode;

    /**
     * Static, so all instances share it; the constructor resets it and may swap the loopback host
     * for the Wi-Fi address, and the encoded target is appended after url=.
     */
    public static String PROXY_URL_FORMAT = "http://127.0.0.1:%s/?url=";
    /**
     * Matched case-insensitively against the upstream Content-Type to detect a playlist.
     */
    public static String MPEG_URL_TYPE = "mpegurl";
    public static String EXTINF_TAG = "#EXTINF:";
    /**
     * Used as a prefix test for absolute segment lines, so https addresses match too.
     */
    public static String HTTP_SCHEME = "http";
    /**
     * Player headers with these keys are never copied into the upstream request.
     */
    public static String REMOTE_ADDR_HEADER = "remote-addr";
    public static String HOST_HEADER = "host";
    public static String ORIGIN_HEADER = "Access-Control-Allow-Origin";
    public static String HEADERS_HEADER = "Access-Control-Allow-Headers";
    public static String METHODS_HEADER = "Access-Control-Allow-Methods";
    public static String GET_VERB = "GET";
    /**
     * Upstream header names with these prefixes are left off the playlist reply, whose body has
     * been rewritten and so no longer matches the upstream content headers.
     */
    public static String CORS_PREFIX = "Access-Control";
    public static String CONTENT_PREFIX = "Content";
    public static String USER_AGENT_HEADER = "user-agent";
    public static String ACCEPT_ENCODING_HEADER = "accept-encoding";
    public static String CONNECTION_HEADER = "connection";
    public static String RANGE_HEADER = "range";
    public static String HTML_TYPE = "text/html";
    public static String NOT_FOUND_MESSAGE = "File not found";
    public static String MP4_TYPE = "video/mp4";
    public static String MP4_CONTENT_TYPE = "video/mp4";
    public static String CONTENT_LENGTH_HEADER = "Content-Length";
    public static String CONTENT_RANGE_HEADER = "Content-Range";
    public static String BYTES_PREFIX = "bytes ";
    public static String CONTENT_TYPE_HEADER = "Content-Type";
    public static String CORS_ORIGIN_HEADER_NAME = "Access-Control-Allow-Origin";
    public static String CORS_HEADERS_HEADER_NAME = "Access-Control-Allow-Headers";
    public static String CORS_METHODS_HEADER_NAME = "Access-Control-Allow-Methods";
    /**
     * Sent only on local range replies; proxied replies advertise GET alone.
     */
    public static String CORS_METHODS_VALUE = "PUT, GET, POST, DELETE, OPTIONS";
    public static String HTML_CONTENT_TYPE = "text/html";

    /**
     * Hands each connection's runnable to a fixed pool of sixteen threads, so at most sixteen
     * requests are served at once and the rest wait in the pool's queue.
     */
    final class RequestRunner implements AsyncRunner {

        final ExecutorService threadPool;
        LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
        private long threadCounter;

        public RequestRunner() {
            threadPool = Executors.newFixedThreadPool(16);
        }

        @Override
        public final void exec(Runnable runnable) {
            // Each runnable is wrapped in a Thread and queued on the pool; the counter only
            // numbers these wrappers for their names.
            threadCounter++;
            Thread t = new Thread(runnable);
            t.setPriority(Thread.MAX_PRIORITY);
            t.setDaemon(true);
            t.setName("NanoHttpd Request Processor (#" + threadCounter + ")");
            threadPool.execute(t);
        }
    }

    /**
     * Takes the name before the first '=' of a Set-Cookie value and removes the first stored
     * cookie whose value contains that name anywhere, so a refreshed cookie replaces its old
     * entry. Example: "sid=abc; Path=/" gives "sid", which also matches a stored "xsid=1". Callers
     * hold the cookies lock. A value without '=' makes substring throw, and the exception ends up
     * in answer's catch.
     */
    private static void removeCookie(String setCookie, ArrayList<Header> cookies) {
        String cookieName = setCookie.substring(0, setCookie.indexOf("="));

        for (int x = 0; x < cookies.size(); x++) {
            if (cookies.get(x).getValue().indexOf(cookieName) >= 0) {
                cookies.remove(x);
                break;

            }
        }
    }

    private String localIpAddress() {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final byte[] ipAddress = BigInteger.valueOf(wifiManager.getConnectionInfo().getIpAddress()).toByteArray();
        // reverse in place
        for (int i = 0, j = ipAddress.length - 1; i < j; i++, j--) {
            byte temp = ipAddress[i];
            ipAddress[i] = ipAddress[j];
            ipAddress[j] = temp;
        }
        InetAddress intAddress = null;
        try {
            intAddress = InetAddress.getByAddress(ipAddress);
        } catch (UnknownHostException e) {
        }
        return intAddress != null ? intAddress.getHostAddress() : "0.0.0.0";
    }

    public HlsProxyServer(int port, Context context, Boolean useNetworkAddress) {

        super(port);
        // Replaces the inherited runner so connections are served on the bounded pool of
        // RequestRunner.
        this.runner = new RequestRunner();
        this.context = context;
        this.port = port;
        this.requestHeaders = new HashMap<>();
        this.cookies = new ArrayList<Header>();

        // Ten seconds to connect, thirty seconds of silence allowed between reads, a 1 MiB socket
        // buffer, and Nagle's algorithm off.
        org.apache.http.params.HttpParams httpParameters = new org.apache.http.params.BasicHttpParams();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        org.apache.http.params.HttpConnectionParams.setSocketBufferSize(httpParameters, 1024 * 1024);
        org.apache.http.params.HttpConnectionParams.setTcpNoDelay(httpParameters, true);

        this.httpClient =
                new org.apache.http.impl.client.DefaultHttpClient(new org.apache.http.impl.conn.PoolingClientConnectionManager(), httpParameters);
        // Reset on every construction because the field is static and a previous instance may have
        // put a network address in it.
        PROXY_URL_FORMAT = "http://127.0.0.1:%s/?url=";
        // With useNetworkAddress, rewritten playlist URIs carry the Wi-Fi address so another
        // device on the network can fetch through this proxy; if no address is found, the loopback
        // host stays.
        if (useNetworkAddress) {
            String ip = localIpAddress();
            if ("0.0.0.0".equals(ip)) {
                PROXY_URL_FORMAT = PROXY_URL_FORMAT.replace("127.0.0.1", "127.0.0.1");
            } else {
                PROXY_URL_FORMAT = PROXY_URL_FORMAT.replace("127.0.0.1", ip);
            }

        }


    }

    @Override
    public void stop() {
        // The server is stopped before the pool; shutdown lets running requests finish but accepts
        // no new ones.
        super.stop();
        ((RequestRunner) runner).threadPool.shutdown();
    }

    /**
     * UTF-8 bytes encoded without line breaks, so the result stays on one playlist line and in one
     * query value. The output can contain '+', '/' and '=', but never '-', which keeps the suffix
     * answer strips unambiguous.
     */
    private static String base64Encode(String url) {
        byte[] data = null;
        try {
            data = url.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * If decoding throws, for example on characters outside the Base64 alphabet, the input is
     * returned unchanged, so a plain address still passes through.
     */
    private static String base64Decode(String url) {
        String decoded;
        try {
            byte[] data = Base64.decode(url, Base64.DEFAULT);
            decoded = new String(data, "UTF-8");
        } catch (Exception e) {
            decoded = url;
        }
        return decoded;
    }

    /**
     * Rejoins lines with "\n", turning CRLF into LF, using the platform default charset. A read
     * error ends the loop and returns what was read so far. The stream is always closed.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Serves one byte range of a local file. For a 1000-byte file, "bytes=-100" gives 900-999,
     * "bytes=500-" gives 500-999, and "bytes=0-5000" is clamped to 0-999. If the start lies past
     * the end, the reply is 416 with the header text as body.
     */
    private Response serveRange(final String mimeType, final String rangeHeader, final String uri) throws IOException {
        File f = new File(uri);
        // skip the "bytes=" prefix
        String rangeValue = rangeHeader.trim().substring(6);
        long fileLen = f.length();

        long start, end;
        if (rangeValue.startsWith("-")) {
            end = fileLen - 1;
            // A suffix range counts back from the end of the file, so its end is always the last
            // byte.
            start = fileLen - Long.parseLong(rangeValue.substring("-".length()));
        } else {
            String[] range = rangeValue.split("-");
            start = Long.parseLong(range[0]);
            // An open range ("500-") splits into a single element and runs to the last byte.
            end = range.length > 1 ? Long.parseLong(range[1]) : fileLen - 1;
        }


        end = end > fileLen - 1 ? fileLen - 1 : end;

        if (start <= end) {
            // Inclusive bounds, so 900-999 is 100 bytes.
            long contentLength = end - start + 1;
            InputStream currentStream = new FileInputStream(f);
            // Positions the stream at the first requested byte; the reply streams from there.
            currentStream.skip(start);
            Response response = new StreamResponse(Response.Status.PARTIAL_CONTENT, mimeType, currentStream);
            response.addHeader(CONTENT_LENGTH_HEADER, String.valueOf(contentLength));
            response.addHeader(CONTENT_RANGE_HEADER, BYTES_PREFIX + start + "-" + end + "/" + fileLen);
            response.addHeader(CONTENT_TYPE_HEADER, mimeType);
            response.addHeader(CORS_ORIGIN_HEADER_NAME, "*");
            response.addHeader(CORS_HEADERS_HEADER_NAME, "*");
            response.addHeader(CORS_METHODS_HEADER_NAME, CORS_METHODS_VALUE);
            return response;
        } else {

            // Chosen when the start lies beyond the clamped end, such as "bytes=2000-" on a
            // 1000-byte file.
            Response response = new StreamResponse(Response.Status.RANGE_NOT_SATISFIABLE, HTML_CONTENT_TYPE, rangeHeader);

            return response;
        }
    }

    @Override
    public final Response answer(IHTTPSession session) {
        // Before each request, connections the pool marks expired, or idle for over sixty seconds,
        // are closed.
        httpClient.getConnectionManager().closeExpiredConnections();
        httpClient.getConnectionManager().closeIdleConnections(60L, TimeUnit.SECONDS);
        // Example: a rewritten segment arrives as "url=ENC-7.ts"; the next two steps leave "ENC".
        String encodedUri = session.getQueryParameterString();
        String decodedUri = null;

        if (encodedUri.startsWith("url=")) {
            encodedUri = encodedUri.substring("url=".length(), encodedUri.length());
        }
        // drop the "-<sequence>" suffix appended to proxied segment names
        if (encodedUri.lastIndexOf("-") > 0 && encodedUri.contains(".ts")) {
            encodedUri = encodedUri.substring(0, encodedUri.lastIndexOf("-"));
        }
        String uri;

        // Plain http(s), absolute-path and file: targets are recognized by prefix; anything else
        // is taken as Base64.
        if (!encodedUri.startsWith("http") && !encodedUri.startsWith("/") && !encodedUri.startsWith("file:")) {
            uri = base64Decode(encodedUri);
        } else {
            uri = encodedUri;
        }
        // Everything that is not a file: URI or an absolute path is fetched upstream.
        if (!uri.startsWith("file:") && !uri.startsWith("/")) {
            // A per-request copy, so headers from this player request never leak into the shared
            // defaults.
            HashMap<String, String> requestHeaders = new HashMap<String, String>(this.requestHeaders);
            String key;
            for (Map.Entry entry : session.getHeaders().entrySet()) {
                key = entry.getKey().toString();
                // Of the player's headers, only those whose keys contain "range" or "connection"
                // (case-insensitive) are forwarded, so seeking reaches the upstream server.
                if (!key.equals(REMOTE_ADDR_HEADER) && !key.equals(HOST_HEADER) && !key.equals(HTTP_SCHEME) && !key.equals("http-client-ip")) {
                    if (key.toLowerCase().contains("range")) {
                        requestHeaders.put((String) entry.getKey(), (String) entry.getValue());
                    }
                    if (key.toLowerCase().contains("connection")) {
                        requestHeaders.put((String) entry.getKey(), (String) entry.getValue());
                    }

                }
            }
            // Always overrides any Accept from the defaults.
            requestHeaders.put("Accept", "*/*");
            // HttpGet parses its string as a java.net.URI, which rejects a raw '|', so it is
            // percent-encoded first.
            uri = uri.replace("|", "%7C");
            // Cleared on every handled reply; it stays above zero only after an exception or a
            // status of 400 or more, and then it only decides the two-second pause before the
            // error reply.
            int retryCount = 2;

            HttpGet httpGet = new HttpGet(uri);
            String userAgent = System.getProperty("http.agent");
            // Set on the client-wide parameters: the system http.agent value, replaced by a
            // "user-agent" default when one exists.
            httpClient.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.USER_AGENT, userAgent);
            if (requestHeaders != null && requestHeaders.size() > 0) {
                String ua = requestHeaders.get("user-agent");
                if (ua != null) {
                    httpClient.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.USER_AGENT, ua);
                }
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    // The "uri" entry is not sent; its decoded value becomes the prefix for key
                    // URIs in playlists.
                    if (entry.getKey().equals("uri")) {
                        try {
                            decodedUri = URLDecoder.decode(entry.getValue(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                    } else {
                        httpGet.setHeader(entry.getKey(), entry.getValue());
                    }

                }
            }
            // Stored cookies are joined, each followed by ';'. Example: stored "a=1" and "b=2"
            // plus a default cookie "c=3" give "c=3;a=1;b=2;". The header is always set, even as
            // an empty string, and replaces any cookie copied in the loop above.
            String cookiesHeader = "";
            synchronized (cookies) {
                for (int x = 0; x < cookies.size(); x++) {
                    if (cookies != null) {
                        cookiesHeader += cookies.get(x).getValue() + ";";
                    }
                }
            }
            String curCookies = requestHeaders.get("cookie"); // fetch out the cookie values from the request headers
            if (curCookies != null && !curCookies.isEmpty()) {
                cookiesHeader = curCookies + ';' + cookiesHeader;
            }
            httpGet.setHeader("cookie", cookiesHeader);

            HttpResponse upstreamResponse;
            org.apache.http.HttpEntity entity = null;
            // Remains 500 if execute throws, which maps to an internal-error reply below.
            int statusCode = 500;
            try {
                upstreamResponse = this.httpClient.execute(httpGet);
                statusCode = upstreamResponse.getStatusLine().getStatusCode();
                Header header = upstreamResponse.getEntity().getContentType();
                String contentType = header != null ? header.getValue() : "";
                entity = upstreamResponse.getEntity();
                statusCode = upstreamResponse.getStatusLine().getStatusCode();

                // Only replies with a body and a status below 400 are used; every other status
                // falls through to the error reply below.
                if (entity != null && upstreamResponse.getStatusLine().getStatusCode() < 400) {
                    retryCount = 0;
                    successCount++;
                    // A playlist is recognized by an mpegurl content type, ".m3u8" in the address,
                    // or a "type" default of m3u8 on an address without ".ts".
                    if ((contentType.toLowerCase(Locale.ENGLISH).contains(MPEG_URL_TYPE))
                            || ((uri.contains(".m3u8")))
                            || (!uri.contains(".ts") && requestHeaders.get("type") != null && requestHeaders.get("type").equals("m3u8"))) {

                        InputStream is = entity.getContent();
                        String content = readStream(is);
                        // The regex removes blank or space-only lines; the trim check below also
                        // drops lines made of other whitespace.
                        String playList = content.replaceAll("(?m)^[ \t]*\r?\n", "");
                        String splitted[] = playList.split("\n");
                        String finalPlaylist = "";
                        for (int p = 0; p < splitted.length; p++) {
                            if (!splitted[p].trim().isEmpty()) {
                                finalPlaylist += splitted[p] + "\n";
                            }
                        }
                        splitted = finalPlaylist.split("\n");

                        // rewrite key and segment URIs so they are fetched through this proxy
                        int offset = 0;
                        for (int x = 0; x < splitted.length; x++) {
                            if (splitted[x].startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                                try {
                                    offset = Integer.valueOf(splitted[x].replace("#EXT-X-MEDIA-SEQUENCE:", "").trim());
                                } catch (NumberFormatException e) {

                                }
                            } else if (splitted[x].startsWith("#EXT-X-PROGRAM-DATE-TIME")) {

                            } else if (splitted[x].startsWith("#EXT-X-VERSION:4")) {

                            } else if (splitted[x].startsWith("#EXT-X-KEY:")) {
                                String baseUrl = FilenameUtils.getFullPath(uri);
                                String encUri = splitted[x].substring(splitted[x].indexOf("URI=") + 5);
                                String uriProxy = "";
                                if (splitted[x].contains("URI=\"")) {
                                    encUri = encUri.replace("URI=\"", "");
                                    encUri = encUri.substring(0, encUri.indexOf("\""));
                                    if (decodedUri != null) {
                                        String keyUri = decodedUri;
                                        if (decodedUri.endsWith("=")) {
                                            String baseSegment = base64Encode(encUri);
                                            keyUri += baseSegment;
                                        }
                                        splitted[x] = splitted[x].replace(encUri, keyUri);
                                        encUri = keyUri;
                                    }


                                    // Key URIs are prefixed but not encoded: absolute ones get the
                                    // proxy prefix alone, relative ones the prefix plus the
                                    // playlist's directory, and root-relative ones the prefix plus
                                    // scheme, host and any explicit port. All of them return
                                    // through answer's plain-address branch.
                                    if (encUri.startsWith("http")) {
                                        splitted[x] = splitted[x].replace("URI=\"", "URI=\"" + String.format(PROXY_URL_FORMAT, Integer.toString(port)));
                                    } else {
                                        if (!encUri.startsWith("/")) {
                                            uriProxy = String.format(PROXY_URL_FORMAT, Integer.toString(port)) + baseUrl;
                                        } else {
                                            // A malformed playlist address throws here and is
                                            // handled by the outer catch.
                                            URL baseUri = new URL(uri);
                                            String domain;
                                            if (baseUri.getPort() > 0) {
                                                domain = baseUri.getProtocol() + "://" + baseUri.getHost() + ":" + baseUri.getPort();
                                            } else {
                                                domain = baseUri.getProtocol() + "://" + baseUri.getHost();
                                            }

                                            uriProxy = String.format(PROXY_URL_FORMAT, Integer.toString(port)) + domain;
                                        }
                                        splitted[x] = splitted[x].replace("URI=\"", "URI=\"" + uriProxy);
                                    }
                                }
                            }
                            if (!splitted[x].startsWith("#")) {
                                if (!splitted[x].startsWith(HTTP_SCHEME)) {
                                    String baseUrl = FilenameUtils.getFullPath(uri);
                                    if (!splitted[x].startsWith("/")) {
                                        splitted[x] = String.format(PROXY_URL_FORMAT, Integer.toString(port)) + base64Encode(baseUrl + splitted[x]) + '-' + String.valueOf(offset) + ".ts";
                                    } else {
                                        try {
                                            URL baseUri = new URL(uri);
                                            String domain;
                                            // getPort returns -1 when the address has no explicit
                                            // port, so the port is only kept when it was given.
                                            if (baseUri.getPort() > 0) {
                                                domain = baseUri.getProtocol() + "://" + baseUri.getHost() + ":" + baseUri.getPort();
                                            } else {
                                                domain = baseUri.getProtocol() + "://" + baseUri.getHost();
                                            }

                                            uri = domain + splitted[x];
                                            splitted[x] = String.format(PROXY_URL_FORMAT, Integer.toString(port)) + base64Encode(uri) + '-' + String.valueOf(offset) + ".ts";
                                        } catch (MalformedURLException e) {
                                            uri = String.format(PROXY_URL_FORMAT, Integer.toString(port)) + base64Encode(baseUrl + splitted[x]) + '-' + String.valueOf(offset) + ".ts";
                                            splitted[x] = uri;
                                        }
                                    }
                                } else {
                                    // Already absolute lines are encoded as they are.
                                    splitted[x] = String.format(PROXY_URL_FORMAT, Integer.toString(port)) + base64Encode(splitted[x]) + '-' + String.valueOf(offset) + ".ts";
                                }
                                offset += 1;
                            }
                        }
                        String outProxyHls = "";
                        for (int x = 0; x < splitted.length; x++) {
                            if (!splitted[x].isEmpty()) {
                                outProxyHls += splitted[x] + "\n";
                            }
                        }
                        is.close();

                        // From now on, segments are buffered instead of streamed, for every later
                        // request to this server.
                        playlistMode = true;
                        // The content type is fixed; the upstream type is not copied.
                        Response responseOut = new StreamResponse(Response.Status.OK, "application/vnd.apple.mpegurl", outProxyHls);
                        for (int j = 0; j < upstreamResponse.getAllHeaders().length; j++) {
                            if (!upstreamResponse.getAllHeaders()[j].getName().startsWith("Transfer-Encoding") &&
                                    !upstreamResponse.getAllHeaders()[j].getName().startsWith(CORS_PREFIX) &&
                                    !upstreamResponse.getAllHeaders()[j].getName().startsWith(CONTENT_PREFIX) &&
                                    !upstreamResponse.getAllHeaders()[j].getName().startsWith("X-") &&
                                    !upstreamResponse.getAllHeaders()[j].getName().startsWith("Expires")) {
                                responseOut.addHeader(upstreamResponse.getAllHeaders()[j].getName(), upstreamResponse.getAllHeaders()[j].getValue());
                                // Set-Cookie is both forwarded to the player and stored: the
                                // same-named entry is removed, then only the name=value part
                                // before the first ';' is kept.
                                if (upstreamResponse.getAllHeaders()[j].getName().toLowerCase().contains("set-cookie")) {
                                    synchronized (cookies) {
                                        removeCookie(upstreamResponse.getAllHeaders()[j].getValue(), cookies);
                                        String values[] = upstreamResponse.getAllHeaders()[j].getValue().split(";");
                                        Header h = new BasicHeader("cookie", values[0]);
                                        cookies.add(h);
                                    }
                                }
                            }
                        }
                        responseOut.addHeader(ORIGIN_HEADER, "*");
                        responseOut.addHeader(HEADERS_HEADER, "*");
                        responseOut.addHeader(METHODS_HEADER, "GET");
                        return responseOut;
                    } else {
                        // Reads the whole segment into memory in 500 KiB chunks and serves it with
                        // status 200; Content-Range is left off, so a partial upstream reply is
                        // not marked as partial.
                        if (Boolean.TRUE.equals(playlistMode)) {
                            InputStream is = entity.getContent();
                            successCount = 0;
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                            int nRead;
                            byte[] data = new byte[1024 * 500];

                            while ((nRead = is.read(data)) != -1) {
                                buffer.write(data, 0, nRead);
                            }
                            is.close();
                            ByteArrayInputStream bais = new ByteArrayInputStream(buffer.toByteArray());
                            Response r1 = new StreamResponse(Response.Status.OK, contentType, bais);
                            for (int j = 0; j < upstreamResponse.getAllHeaders().length; j++) {
                                if (!upstreamResponse.getAllHeaders()[j].getName().startsWith("Content-Range") && !upstreamResponse.getAllHeaders()[j].getName().startsWith("Transfer-Encoding") && !upstreamResponse.getAllHeaders()[j].getName().startsWith(CORS_PREFIX) && !upstreamResponse.getAllHeaders()[j].getName().startsWith("X-") && !upstreamResponse.getAllHeaders()[j].getName().startsWith("Expires")) {
                                    r1.addHeader(upstreamResponse.getAllHeaders()[j].getName(), upstreamResponse.getAllHeaders()[j].getValue());
                                    if (upstreamResponse.getAllHeaders()[j].getName().toLowerCase().contains("set-cookie")) {
                                        synchronized (cookies) {
                                            removeCookie(upstreamResponse.getAllHeaders()[j].getValue(), cookies);
                                            String values[] = upstreamResponse.getAllHeaders()[j].getValue().split(";");
                                            Header h = new BasicHeader("cookie", values[0]);
                                            cookies.add(h);
                                        }
                                    }
                                }
                            }
                            r1.addHeader(ORIGIN_HEADER, "*");
                            r1.addHeader(HEADERS_HEADER, "*");
                            r1.addHeader(METHODS_HEADER, "GET");
                            return r1;
                        } else {
                            // No playlist has been seen yet, so the body is streamed straight
                            // through, keeping 206 for ranged replies.
                            if (entity != null && upstreamResponse.getStatusLine().getStatusCode() != 403) {
                                // the reply's stream, closed when sent or when the player hangs up, drops the fetch
                                Response response2 = new StreamResponse(statusCode == 206 ? Response.Status.PARTIAL_CONTENT : Response.Status.OK, contentType, new java.io.FilterInputStream(entity.getContent()) {
                                    @Override
                                    public void close() {
                                        httpGet.abort();
                                    }
                                });
                                // Content headers are kept here, since the body is passed through
                                // unchanged.
                                for (int j = 0; j < upstreamResponse.getAllHeaders().length; j++) {
                                    if (!upstreamResponse.getAllHeaders()[j].getName().startsWith("Transfer-Encoding") &&
                                            !upstreamResponse.getAllHeaders()[j].getName().startsWith(CORS_PREFIX) &&
                                            !upstreamResponse.getAllHeaders()[j].getName().startsWith("X-") &&
                                            !upstreamResponse.getAllHeaders()[j].getName().startsWith("Expires")) {
                                        response2.addHeader(upstreamResponse.getAllHeaders()[j].getName(), upstreamResponse.getAllHeaders()[j].getValue());
                                        if (upstreamResponse.getAllHeaders()[j].getName().toLowerCase().contains("set-cookie")) {
                                            synchronized (cookies) {
                                                removeCookie(upstreamResponse.getAllHeaders()[j].getValue(), cookies);
                                                String values[] = upstreamResponse.getAllHeaders()[j].getValue().split(";");
                                                Header h = new BasicHeader("cookie", values[0]);
                                                cookies.add(h);
                                            }
                                        }
                                    }
                                }
                                response2.addHeader(ORIGIN_HEADER, "*");
                                response2.addHeader(HEADERS_HEADER, "*");
                                response2.addHeader(METHODS_HEADER, "GET");
                                return response2;
                            } else {
                                retryCount = 0;
                            }
                        }
                        return null;

                    }


                }
            } catch (Exception e) {
                // Any failure, whether network, I/O or a malformed address, waits eight seconds
                // and then falls through to the error reply with the last status read.
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e1) {
                }
            }

            retryCount -= 1;
            // Reached with 1 only after an exception or a status of 400 or more, adding a
            // two-second pause.
            if (retryCount > 0) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }

            // Releases the connection to the pool when the body went unused; nothing happens when
            // there is no entity.
            org.apache.http.util.EntityUtils.consumeQuietly(entity);
            // Only 404 and 403 keep their meaning; every other failure, including other 4xx and
            // 5xx replies and thrown exceptions, becomes 500 with an empty body.
            return new StreamResponse(statusCode == 404 ? Response.Status.NOT_FOUND : statusCode == 403 ? Response.Status.FORBIDDEN : Response.Status.INTERNAL_ERROR, HTML_TYPE, "");
        } else {

            // a local file is played
            String rangeHeader = null;
            // Only an exact lowercase "range" key is recognized.
            for (String key : session.getHeaders().keySet()) {
                if ("range".equals(key)) {
                    rangeHeader = session.getHeaders().get(key);
                }
            }
            try {
                // file: URIs are reduced to their path. Canonicalizing resolves ".." and symbolic
                // links, so the check below tests where the file really lies. Example:
                // /sdcard/../data/x resolves outside external storage and gets 403.
                File file = new File(uri.startsWith("file:") ? android.net.Uri.parse(uri).getPath() : uri).getCanonicalFile();
                // The trailing separator keeps a sibling directory whose name merely starts with
                // the storage path from passing.
                if (!file.getPath().startsWith(android.os.Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
                    return new StreamResponse(Response.Status.FORBIDDEN, HTML_TYPE, "");
                }
                if (rangeHeader != null) {
                    return serveRange(MP4_TYPE, rangeHeader, file.getPath());
                } else {
                    // Every local file is labelled video/mp4, whatever its extension.
                    String mimeTypeForFile = MP4_CONTENT_TYPE;
                    InputStream currentStream = new FileInputStream(file);
                    Response r = new StreamResponse(Response.Status.OK, mimeTypeForFile, currentStream);
                    r.addHeader(CORS_ORIGIN, "*");
                    r.addHeader(CORS_HEADERS, "*");
                    r.addHeader(CORS_METHODS, GET_METHOD);
                    return r;
                }
            } catch (IOException ioe) {
                Response r = new StreamResponse(Response.Status.NOT_FOUND, HTML_TYPE, NOT_FOUND_MESSAGE);
                return r;
            }
        }
    }

}

/*
 * Runs each test against a fresh LoopbackServer acting as the origin and an HlsProxyServer on a
 * free port, then requests proxyPrefix followed by an origin URL, a file path or the Base64 of
 * either. startServers must run before any request, because proxyPrefix is only known once the
 * port is chosen; stopServers shuts both down after every test. The tests check four things: how
 * playlists are rewritten, that status and Range are relayed per request, that a long stream does
 * not block later requests, and that local files inside external storage are served while others
 * are refused. The last test checks how a context-aware constructor rewrites the shared URL
 * format.
 */
package org.alradex.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HlsProxyServerTest {
    private LoopbackServer origin;
    private HlsProxyServer proxy;
    private String proxyPrefix;

    @Before
    public void startServers() throws Exception {
        origin = new LoopbackServer();
        // freePort only bound the port briefly and released it, so the proxy binds it afresh in
        // start.
        int port = LoopbackServer.freePort();
        proxy = new HlsProxyServer(port, null, false);
        proxy.start();
        // The format takes the port as its one argument; the last test shows it ends in "/?url=",
        // so appending a URL to the prefix forms a proxied request.
        proxyPrefix = String.format(HlsProxyServer.PROXY_URL_FORMAT, port);
    }

    @After
    public void stopServers() {
        proxy.stop();
        origin.stop();
    }

    /**
     * Standard Base64 with padding, over UTF-8 bytes: the form the proxy uses for segment links
     * and key ids, as the expected playlist lines show.
     */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test(timeout = 30000)
    public void playlistSegmentsAreRewrittenThroughTheProxyAndServedByIt() throws Exception {
        // Media sequence 7, two segments each preceded by its own key line; the first segment is
        // relative to the playlist's directory, the second is absolute on the origin host.
        origin.bodies.put("/live/index.m3u8", "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:7\n#EXT-X-KEY:METHOD=AES-128,URI=\"k1\"\n\n#EXTINF:4,\nseg0.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"k2\"\n#EXTINF:4,\n/live/seg1.ts\n");
        origin.bodies.put("/live/seg0.ts", "segment zero");
        // The "uri" entry, URL-encoded, is the key endpoint that rewritten key lines point at;
        // each key URI from the playlist is Base64-encoded and appended to it, so "k1" becomes
        // proxyPrefix + origin "/key?id=" + b64("k1").
        proxy.requestHeaders.put("uri", URLEncoder.encode(origin.url("/key?id="), "UTF-8"));

        String[] playlist = LoopbackServer.get(proxyPrefix + origin.url("/live/index.m3u8"), null);

        assertEquals("200", playlist[0]);
        // Trace: the blank line is dropped, seg0.ts resolves to origin "/live/seg0.ts" and gets
        // the suffix "-7.ts" from the media sequence, the next segment gets "-8.ts", and key lines
        // keep their METHOD while only URI changes.
        assertArrayEquals(new String[]{"#EXTM3U", "#EXT-X-MEDIA-SEQUENCE:7",
                "#EXT-X-KEY:METHOD=AES-128,URI=\"" + proxyPrefix + origin.url("/key?id=" + b64("k1")) + "\"", "#EXTINF:4,",
                proxyPrefix + b64(origin.url("/live/seg0.ts")) + "-7.ts",
                "#EXT-X-KEY:METHOD=AES-128,URI=\"" + proxyPrefix + origin.url("/key?id=" + b64("k2")) + "\"", "#EXTINF:4,",
                proxyPrefix + b64(origin.url("/live/seg1.ts")) + "-8.ts"}, playlist[1].split("\n"));
        // Element 4 is the first rewritten segment link; fetching it through the proxy must return
        // the origin's bytes unchanged.
        String[] segment = LoopbackServer.get(playlist[1].split("\n")[4], null);
        assertEquals("200", segment[0]);
        assertEquals("segment zero", segment[1]);
    }

    @Test(timeout = 30000)
    public void upstreamRangeAndStatusAreRelayedForTheirOwnRequestOnly() throws Exception {
        origin.bodies.put("/clip.mp4", "2345");
        // The origin answers 206 with all four bytes whatever Range it receives, so the test
        // checks that the status is relayed, not that the proxy slices.
        origin.codes.put("/clip.mp4", 206);

        assertEquals("206", LoopbackServer.get(proxyPrefix + origin.url("/clip.mp4"), "bytes=2-5")[0]);
        // The origin recorded the Range the proxy forwarded for this request.
        assertEquals("bytes=2-5", origin.range);
        LoopbackServer.get(proxyPrefix + origin.url("/clip.mp4"), null);
        // A later request without Range must reach the origin without one, so no header carries
        // over between requests.
        assertNull(origin.range);

        assertEquals("404", LoopbackServer.get(proxyPrefix + origin.url("/missing.ts"), null)[0]);
        // With a VideoStreamFetcher started on the same missing URL, a request to port 9999 must
        // also answer 404; stop sits in finally so the fetcher is stopped even when that assertion
        // fails.
        VideoStreamFetcher fetcher = new VideoStreamFetcher();
        fetcher.url = origin.url("/missing.ts");
        fetcher.start();
        try {
            assertEquals("404", LoopbackServer.get("http://127.0.0.1:9999/", null)[0]);
        } finally {
            fetcher.stop();
        }
    }

    @Test(timeout = 60000)
    public void anOpenStreamKeepsPlayingWhileLaterRequestsAreServed() throws Exception {
        // 8 << 20 is 8,388,608 characters, each one byte in UTF-8, so one read cannot drain the
        // stream before the later requests are made.
        String big = "x".repeat(8 << 20);
        origin.bodies.put("/big.ts", big);
        origin.bodies.put("/small.ts", "small");
        File file = new File(Environment.getExternalStorageDirectory(), "big.mp4");
        Files.write(file.toPath(), big.getBytes(StandardCharsets.UTF_8));

        // The same checks run twice: once for a remote stream and once for a local file given by
        // its Base64 path.
        for (String url : new String[]{origin.url("/big.ts"), b64(file.getPath())}) {
            HttpURLConnection open = (HttpURLConnection) new URL(proxyPrefix + url).openConnection();
            open.setRequestProperty("Range", "bytes=0-");
            try (InputStream in = open.getInputStream()) {
                // Reading one byte makes sure the response has begun, so the stream is open while
                // the next two requests are served.
                in.read();
                assertEquals("small", LoopbackServer.get(proxyPrefix + origin.url("/small.ts"), null)[1]);
                assertEquals("xxxx", LoopbackServer.get(proxyPrefix + b64(file.getPath()), "bytes=0-3")[1]);
                // The rest of the stream must still arrive in full: the total length minus the one
                // byte already read.
                assertEquals(big.length() - 1, in.transferTo(java.io.OutputStream.nullOutputStream()));
            }
        }
        // Three connections each read one byte and then disconnect, like abandoned seeks; a fresh
        // request must still be answered afterwards.
        for (int seek = 0; seek < 3; seek++) {
            HttpURLConnection left = (HttpURLConnection) new URL(proxyPrefix + origin.url("/big.ts")).openConnection();
            left.getInputStream().read();
            left.disconnect();
        }
        assertEquals("small", LoopbackServer.get(proxyPrefix + origin.url("/small.ts"), null)[1]);
    }

    @Test(timeout = 30000)
    public void localFilesInExternalStorageAreServedByPathOrFileUri() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));

        // The Range bytes=2-5 is inclusive, so four bytes "2345" come back with 206 and a
        // Content-Range naming the file's total of 10 bytes.
        String[] reply = LoopbackServer.get(proxyPrefix + b64(file.getAbsolutePath()), "bytes=2-5");

        assertEquals("206", reply[0]);
        assertEquals("2345", reply[1]);
        assertEquals("bytes 2-5/10", reply[2]);
        // A raw path without Base64 is also accepted, as is a Base64 file: URI on the next line.
        assertEquals("0123456789", LoopbackServer.get(proxyPrefix + file.getAbsolutePath(), null)[1]);
        assertEquals("0123456789", LoopbackServer.get(proxyPrefix + b64(file.toURI().toString()), null)[1]);
        // A temp file lies outside external storage, so the proxy refuses it with 403 even though
        // it exists.
        File outside = File.createTempFile("clip", ".mp4");
        assertEquals("403", LoopbackServer.get(proxyPrefix + b64(outside.getAbsolutePath()), null)[0]);
    }

    @Test
    public void eachProxyLinksThroughTheNetworkAddressItFinds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // PROXY_URL_FORMAT is static: each constructor given a context and true rewrites it from
        // the Wi-Fi connection info, so the second address replaces the first and port 0 plays no
        // part in the format.
        for (String ip : new String[]{"10.0.0.5", "10.0.0.6"}) {
            shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
            shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            new HlsProxyServer(0, context, true);
            assertEquals("http://" + ip + ":%s/?url=", HlsProxyServer.PROXY_URL_FORMAT);
        }
    }
}

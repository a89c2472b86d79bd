package org.alradex.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HlsProxyServerTest {
    private LoopbackServer origin;
    private HlsProxyServer proxy;
    private String proxyPrefix;

    @Before
    public void startServers() throws Exception {
        origin = new LoopbackServer();
        int port = LoopbackServer.freePort();
        proxy = new HlsProxyServer(port, null, false);
        proxy.start();
        proxyPrefix = String.format(HlsProxyServer.PROXY_URL_FORMAT, port);
    }

    @After
    public void stopServers() {
        proxy.stop();
        origin.stop();
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test(timeout = 30000)
    public void playlistSegmentsAreRewrittenThroughTheProxyAndServedByIt() throws Exception {
        origin.bodies.put("/live/index.m3u8", "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:7\n\n#EXTINF:4,\nseg0.ts\n#EXTINF:4,\n/live/seg1.ts\n");
        origin.bodies.put("/live/seg0.ts", "segment zero");

        String[] playlist = LoopbackServer.get(proxyPrefix + origin.url("/live/index.m3u8"), null);

        assertEquals("200", playlist[0]);
        assertArrayEquals(new String[]{"#EXTM3U", "#EXT-X-MEDIA-SEQUENCE:7", "#EXTINF:4,",
                proxyPrefix + b64(origin.url("/live/seg0.ts")) + "-7.ts", "#EXTINF:4,",
                proxyPrefix + b64(origin.url("/live/seg1.ts")) + "-8.ts"}, playlist[1].split("\n"));
        String[] segment = LoopbackServer.get(playlist[1].split("\n")[3], null);
        assertEquals("200", segment[0]);
        assertEquals("segment zero", segment[1]);
    }

    @Test(timeout = 30000)
    public void localFileRangeIsServedAsPartialContent() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));

        String[] reply = LoopbackServer.get(proxyPrefix + b64(file.getAbsolutePath()), "bytes=2-5");

        assertEquals("206", reply[0]);
        assertEquals("2345", reply[1]);
        assertEquals("bytes 2-5/10", reply[2]);
    }
}

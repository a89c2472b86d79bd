package org.alradex.moad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.MediaData;
import com.iheartradio.m3u8.data.MediaType;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.device.metrics.AesCipher;
import com.device.metrics.AppConfig;
import com.device.metrics.DeviceInfo;
import com.device.metrics.HttpFetcher;
import com.device.metrics.SettingsStore;

import org.alradex.player.StreamSettings;
import org.alradex.language.LanguageCodes;
import org.alradex.moad.text.IndexedTextDecoder1;
import org.alradex.moad.text.IndexedTextDecoder2;
import org.alradex.moad.text.IndexedTextDecoder3;
import org.alradex.moad.text.IndexedTextDecoder4;
import org.alradex.moad.text.IndexedTextDecoder5;
import org.alradex.moad.text.IndexedTextDecoder6;
import org.alradex.moad.text.IndexedTextDecoder7;
import org.alradex.moad.text.IndexedTextDecoder8;
import org.alradex.moad.text.IndexedTextDecoder9;
import org.alradex.moad.text.IndexedTextDecoder10;
import org.alradex.moad.text.TextLoaderAlpha;
import org.alradex.moad.text.TextLoaderBravo;
import org.alradex.moad.text.TextLoaderCharlie;
import org.alradex.moad.text.TextLoaderDelta;
import org.alradex.moad.text.TextLoaderEcho;
import org.alradex.moad.text.TextLoaderFoxtrot;
import org.alradex.moad.text.TextLoaderGolf;
import org.alradex.moad.text.TextLoaderHotel;
import org.alradex.moad.text.TextLoaderIndia;
import org.alradex.moad.text.TextLoaderJuliet;
import org.alradex.moad.text.TextLoaderKilo;
import org.alradex.moad.text.TextLoaderLima;
import org.alradex.moad.text.TextLoaderMike;
import org.alradex.moad.text.TextLoaderNovember;
import org.alradex.moad.text.TextLoaderOscar;
import org.alradex.moad.text.TextLoaderPapa;
import org.alradex.moad.text.TextLoaderQuebec;
import org.alradex.moad.text.TextLoaderRomeo;
import org.alradex.moad.text.TextLoaderSierra;
import org.alradex.moad.text.FirstStringFetcher;
import org.alradex.moad.text.SecondStringFetcher;
import org.alradex.moad.text.ThirdStringFetcher;
import org.alradex.moad.text.FourthStringFetcher;
import org.alradex.moad.text.FifthStringFetcher;
import org.alradex.moad.text.SixthStringFetcher;
import org.alradex.moad.text.SeventhStringFetcher;
import org.alradex.moad.text.EighthStringFetcher;
import org.alradex.moad.text.NinthStringFetcher;
import org.alradex.moad.text.TenthStringFetcher;
import org.alradex.moad.text.EleventhStringFetcher;
import org.alradex.moad.text.TwelfthStringFetcher;
import org.alradex.moad.text.ThirteenthStringFetcher;
import org.alradex.moad.text.FourteenthStringFetcher;
import org.alradex.moad.text.FifteenthStringFetcher;
import org.alradex.moad.text.SixteenthStringFetcher;
import org.alradex.moad.text.SeventeenthStringFetcher;
import org.alradex.moad.text.EighteenthStringFetcher;
import org.alradex.moad.text.NineteenthStringFetcher;
import org.alradex.moad.text.TitleTextLoader;
import org.alradex.moad.text.LabelTextLoader;
import org.alradex.moad.text.MessageTextLoader;
import org.alradex.moad.text.NoticeTextLoader;
import org.alradex.moad.text.OptionTextLoader;
import org.alradex.moad.text.PromptTextLoader;
import org.alradex.moad.text.QueryTextLoader;
import org.alradex.moad.text.ReplyTextLoader;
import org.alradex.moad.text.SummaryTextLoader;
import org.alradex.moad.text.TooltipTextLoader;
import org.alradex.moad.text.UrlTextLoader;
import org.alradex.moad.text.ValueTextLoader;
import org.alradex.moad.text.WarningTextLoader;
import org.alradex.moad.text.HeaderTextLoader;
import org.alradex.moad.text.FooterTextLoader;
import org.alradex.moad.text.ErrorTextLoader;
import org.alradex.moad.videoplayer.model.SubtitleTrack;
import org.alradex.moad.videoplayer.playback.VideoPlayerActivity;
import org.alradex.videoplayer.Abortable;
import org.alradex.videoplayer.CaptchaDialog;
import org.alradex.videoplayer.RecaptchaDialog;

public final class MediaLinkResolver {

    public static String captchaPrefix = new NoticeTextLoader().loadNoticeText();

    public static String recaptchaPrefix = new TextLoaderKilo().loadText();
    public static String webViewPrefix = new IndexedTextDecoder8().decode();
    public static String emptyResult = new IndexedTextDecoder5().decode();
    public static String defaultBaseUrl = new TextLoaderEcho().loadText();
    public static String htmlMimeType = new FirstStringFetcher().fetch();

    public static final String subtitleMarker = new TextLoaderDelta().loadText();

    public static String dialogTag = new FourteenthStringFetcher().fetch();
    public static String jsPrefix = new TextLoaderGolf().loadText();

    public static String captchaToken = new TextLoaderIndia().loadText();

    public static String emptyValue = new TextLoaderHotel().loadText();

    public static String urlPlaceholder = new SixteenthStringFetcher().fetch();
    public static String recaptchaToken = new TextLoaderJuliet().loadText();

    String lastResponseBody = "";

    public static final String[] PLAYER_OPTION_KEYS = {"maxbuffersize", "minframes", "packetbuffering", "reconnectateof", "reconnectstreamed", "timeout", "reconnect", "multiplerequests", "maxreload", "dhw", "esles", "xhls", "nofollow"};

    public static String refererKey = new TextLoaderLima().loadText();

    public static String userAgentKey = new FourthStringFetcher().fetch();
    public static String extraHeaderKey = new TitleTextLoader().loadTitleText();
    public static String extraHeaderValue = new EighteenthStringFetcher().fetch();

    public static String jsInterfaceName = new TwelfthStringFetcher().fetch();
    public static String formatTemplate = new WarningTextLoader().loadWarningText();

    ResolveListener listener;
    ArrayList<AsyncTask> taskList;

    public static String urlKey = new IndexedTextDecoder3().decode();
    public static String pageUrlKey = new IndexedTextDecoder4().decode();
    public static String urlPrefix = new ValueTextLoader().loadValueText();
    public static String refererSeparator = new HeaderTextLoader().loadHeaderText();

    public static String headersKey = new IndexedTextDecoder2().decode();
    public static String rawBodyKey = new EleventhStringFetcher().fetch();
    public static String urlParamKey = new ThirdStringFetcher().fetch();
    public static String mapParamsKey = new ReplyTextLoader().loadReplyText();
    public static String headerParamsKey = new SeventeenthStringFetcher().fetch();

    public static String apiPath = new TextLoaderCharlie().loadText();
    // Keys of the API server's JSON answer
    public static String typeKey = new NineteenthStringFetcher().fetch();
    public static String hostKey = new TooltipTextLoader().loadTooltipText();
    public static String encodedKey = new PromptTextLoader().loadPromptText();
    public static String encodedCookieKey = new MessageTextLoader().loadMessageText();
    public static String encodedParamsKey = new SummaryTextLoader().loadSummaryText();
    public static String baseUrlKey = new ThirteenthStringFetcher().fetch();
    public static String delayKey = new IndexedTextDecoder10().decode();
    public static String headersArrayKey = new OptionTextLoader().loadOptionText();
    public static String headerNameKey = new TextLoaderFoxtrot().loadText();
    public static String headerValueKey = new SeventhStringFetcher().fetch();
    public static String typeInline = new QueryTextLoader().loadQueryText();
    public static String cookieHeaderName = new LabelTextLoader().loadLabelText();
    public static String refererParamKey = new TextLoaderMike().loadText();

    public static String defaultHeaderKey = new NinthStringFetcher().fetch();
    public static String altHeaderKey = new TenthStringFetcher().fetch();
    public static String defaultHeaderValue = new EighthStringFetcher().fetch();

    public static String resultUrlKey = new FifteenthStringFetcher().fetch();
    public static String typeJavascript = new IndexedTextDecoder6().decode();
    public static String jsFunctionKey = new IndexedTextDecoder7().decode();
    public static String jsOutputPrefix = new IndexedTextDecoder9().decode();

    public static String charsetName = new SixthStringFetcher().fetch();
    public static String httpPrefix = new UrlTextLoader().loadUrlText();

    public static String httpsPrefix = new FooterTextLoader().loadFooterText();

    public static String rtmpPrefix = new TextLoaderNovember().loadText();

    public static String noRedirectMarker = new TextLoaderQuebec().loadText();

    public static String userAgentHeader = new FifthStringFetcher().fetch();
    public static String locationHeader = new TextLoaderAlpha().loadText();
    public static String locationPrefix = new TextLoaderBravo().loadText();

    public static String statusPrefix = new TextLoaderSierra().loadText();
    public static String setCookieHeader = new TextLoaderOscar().loadText();
    public static String setCookieName = new TextLoaderPapa().loadText();
    public static String errorText = new ErrorTextLoader().loadErrorText();
    public static String firstIndexedText = new IndexedTextDecoder1().decode();
    public static String romeoText = new TextLoaderRomeo().loadText();
    public static String secondFetchedText = new SecondStringFetcher().fetch();
    ArrayList<HttpURLConnection> openConnections = new ArrayList<HttpURLConnection>();
    public ArrayList<AsyncTask> runningTasks = new ArrayList<AsyncTask>();
    final Handler delayedHandler = new Handler();
    final Handler webViewHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            if (message.obj != null) {
                WebView webView = (WebView) message.obj;
                webView.destroy();
            }
        }
    };
    final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            if ((message.obj != null) && (listener != null)) {
                String text = (String) message.obj;
                listener.onStatusMessage(text);
            }
        }
    };
    private int readTimeout = 10 * 1000;
    private int connectTimeout = 10 * 1000;
    Context context;
    private String serverUrl;
    private String proxyOverride = "";

    private CaptchaDialog.OnCaptchaListener captchaCallback = new CaptchaDialog.OnCaptchaListener() {
        @Override
        public final void onCaptchaEntered(String text) {
            MediaLinkResolver.this.lastResponseBody = MediaLinkResolver.this.lastResponseBody.replace(MediaLinkResolver.captchaToken, MediaLinkResolver.emptyValue);
            MediaLinkResolver.this.lastResponseBody = MediaLinkResolver.this.lastResponseBody.replace(MediaLinkResolver.urlPlaceholder, text);
            new ResolveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{text});
        }
    };
    private RecaptchaDialog.OnRecaptchaListener recaptchaCallback = new RecaptchaDialog.OnRecaptchaListener() {
        @Override
        public final void onRecaptchaAnswer(String answer) {
            MediaLinkResolver.this.lastResponseBody = MediaLinkResolver.this.lastResponseBody.replace(MediaLinkResolver.recaptchaToken, MediaLinkResolver.emptyValue);
            MediaLinkResolver.this.lastResponseBody = MediaLinkResolver.this.lastResponseBody.replace(MediaLinkResolver.urlPlaceholder, answer);
            new ResolveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{answer});
        }
    };

    public MediaLinkResolver(Context context, String serverUrl, ResolveListener listener, ArrayList<AsyncTask> taskList, String proxyOverride) {
        this.taskList = taskList;
        this.listener = listener;
        this.context = context;
        this.serverUrl = serverUrl;
        this.proxyOverride = proxyOverride;
    }

    private static Boolean hasCookieName(ArrayList<Header> headers, String cookie) {
        Boolean found = Boolean.FALSE;
        String name = cookie.split("=")[0].trim();
        for (int i = 0; i < headers.size(); i++) {
            String otherName = headers.get(i).getValue().split("=")[0].trim();
            if (otherName.equals(name)) {
                found = Boolean.TRUE;
                break;
            }
        }
        return found;
    }

    private static String readStream(InputStream stream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder builder = new StringBuilder();
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                try {
                    builder.append(line + "\n");
                } catch (OutOfMemoryError error) {
                    // The body does not fit in memory: drop what was read so far
                    builder = new StringBuilder();
                    System.gc();
                    break;
                }
            }
        } catch (IOException ignored) {
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
        return builder.toString();
    }

    private String postWithCookies(String url, ArrayList<Header> cookieHeaders, HashMap<String, String> headers, ArrayList<Header> formParams) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        String storedCookies = CookieManager.getInstance().getCookie(url);
        boolean done = false;
        if (storedCookies != null) {
            String[] cookies = storedCookies.split(";");
            for (int i = 0; i < cookies.length; i++) {
                if (!hasCookieName(cookieHeaders, cookies[i])) {
                    cookieHeaders.add(new BasicHeader(cookieHeaderName, cookies[i]));
                }
            }
        }
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        httpParams.setParameter("http.protocol.expect-continue", Boolean.FALSE);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(url);
        String body = "";
        try {
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
            try {
                for (int i = 0; i < formParams.size(); i++) {
                    pairs.add(new BasicNameValuePair(formParams.get(i).getName(), formParams.get(i).getValue()));
                }
                httpPost.setEntity(new UrlEncodedFormEntity(pairs));
            } catch (Exception ignored) {
            }
            if (cookieHeaders != null) {
                String cookieLine = "";
                for (int i = 0; i < cookieHeaders.size(); i++) {
                    cookieLine = cookieLine + cookieHeaders.get(i).getValue() + ";";
                }
                httpPost.setHeader(cookieHeaderName, cookieLine);
            }
            if ((headers != null) && (headers.size() > 0)) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    try {
                        httpPost.setHeader(entry.getKey(), entry.getValue());
                    } catch (Exception exception) {
                        exception.getMessage();
                    }
                }
            }
            HttpResponse httpResponse = httpClient.execute(httpPost);
            for (Header header : httpResponse.getAllHeaders()) {
                String name = header.getName().toLowerCase(Locale.ENGLISH);
                String value = header.getValue();
                if (name.contains(setCookieName)) {
                    cookieManager.setCookie(url, value);
                    CookieSyncManager.getInstance().sync();
                    String[] cookieParts = value.split(";");
                    BasicHeader cookieHeader = new BasicHeader(cookieHeaderName, cookieParts[0]);
                    if (cookieHeaders != null) {
                        ArrayList<Integer> replaced = new ArrayList<Integer>();
                        for (int i = 0; i < cookieHeaders.size(); i++) {
                            String cookieName = cookieHeader.getValue().split("=")[0];
                            if (cookieHeaders.get(i).getValue().split("=")[0].trim().equals(cookieName.trim())) {
                                replaced.add(Integer.valueOf(i));
                                break;
                            }
                        }
                        for (Integer index : replaced) {
                            cookieHeaders.remove(index.intValue());
                        }
                        cookieHeaders.add(cookieHeader);
                    }
                }
            }
            InputStream content = httpResponse.getEntity().getContent();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[25];
            while (true) {
                int read = content.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            body = new String(output.toByteArray());
            content.close();
            output.close();
            httpClient.getConnectionManager().shutdown();
            done = true;
        } catch (Exception exception) {
            httpClient.getConnectionManager().shutdown();
        }
        return !done ? "" : body;
    }

    static boolean isSubtitleFile(String url) {
        String lower = url.toLowerCase();
        return lower.contains(".srt") || lower.contains(".vtt") || lower.contains(".ass") || lower.contains(".ssa");
    }

    private static HashMap<String, String> parseParams(String source) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (source.toLowerCase().contains("http-params")) {
            String[] parts = source.split("\\$");
            for (String part : parts) {
                if (part.contains("=")) {
                    String[] keyValue = part.split("=");
                    if (keyValue.length == 2) {
                        try {
                            String value = URLDecoder.decode(keyValue[1], charsetName);
                            params.put(keyValue[0], value);
                        } catch (UnsupportedEncodingException ignored) {
                        }
                    }
                }
            }
        } else {
            String url = source.replace(urlPrefix, "");
            String pageUrl = "";
            try {
                pageUrl = source.substring(source.indexOf(refererSeparator));
                pageUrl = pageUrl.replace(refererSeparator, "");
            } catch (Exception ignored) {
            }
            try {
                url = url.substring(0, url.indexOf("$"));
            } catch (Exception ignored) {
            }
            params.put(urlKey, url);
            params.put(pageUrlKey, pageUrl);
        }
        return params;
    }

    private static String decodeBase64(String encoded) {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        String decoded = null;
        try {
            decoded = new String(bytes, charsetName);
        } catch (UnsupportedEncodingException ignored) {
        }
        return decoded;
    }

    public final HlsPlaylist fetchPlaylist(String url, HashMap<String, String> headerMap) {
        String finalUrl = url;
        Boolean noRedirect = Boolean.FALSE;
        if (url.contains(noRedirectMarker)) {
            finalUrl = url.replace(noRedirectMarker, "");
            noRedirect = Boolean.TRUE;
        }
        ArrayList<Header> cookieHeaders = new ArrayList<Header>();
        HashMap<String, String> headers;
        if (headerMap == null) {
            headers = new HashMap<String, String>();
        } else {
            headers = headerMap;
        }
        String proxyAddress = "";
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getKey().equalsIgnoreCase("proxy")) {
                proxyAddress = "";
                try {
                    proxyAddress = URLDecoder.decode(entry.getValue(), "UTF-8");
                } catch (Exception ignored) {
                }
                iterator.remove();
            }
        }
        if (!proxyOverride.isEmpty()) {
            proxyAddress = proxyOverride;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        String storedCookies = CookieManager.getInstance().getCookie(finalUrl);
        if (storedCookies != null) {
            String[] cookies = storedCookies.split(";");
            for (int i = 0; i < cookies.length; i++) {
                if (!hasCookieName(cookieHeaders, cookies[i])) {
                    cookieHeaders.add(new BasicHeader(cookieHeaderName, cookies[i]));
                }
            }
        }
        boolean noProxy = proxyAddress.isEmpty();
        Proxy proxy;
        if (!noProxy) {
            try {
                Uri proxyUri = Uri.parse(proxyAddress);
                String host = proxyUri.getHost();
                int port = proxyUri.getPort();
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
            } catch (Exception exception) {
                proxy = null;
            }
        } else {
            proxy = null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) (proxy != null ? new URL(finalUrl).openConnection(proxy)
                    : new URL(finalUrl).openConnection());
        } catch (IOException ignored) {
        }
        if (connection == null) {
            return null;
        }
        connection.setConnectTimeout(this.connectTimeout);
        connection.setReadTimeout(this.readTimeout);
        connection.setUseCaches(false);
        String systemAgent = System.getProperty("http.agent");
        if (connection != null) {
            connection.setRequestProperty(userAgentHeader, systemAgent);
        }
        if ((headers != null) && (headers.size() > 0)) {
            String userAgent = headers.get(userAgentKey);
            if ((userAgent != null) && (connection != null)) {
                connection.setRequestProperty(userAgentHeader, userAgent);
            }
            String connectionValue = headers.get("connection");
            if (connectionValue != null) {
                if (connection != null) {
                    connection.setRequestProperty("connection", connectionValue);
                }
            } else if (connection != null) {
                connection.setRequestProperty("connection", "close");
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (connection != null && !Arrays.asList(PLAYER_OPTION_KEYS).contains(entry.getKey())) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        try {
            String cookieLine = "";
            for (int i = 0; i < cookieHeaders.size(); i++) {
                cookieLine = cookieLine + cookieHeaders.get(i).getValue() + ";";
            }
            if ((connection != null) && (!cookieLine.trim().isEmpty())) {
                connection.setRequestProperty(cookieHeaderName, cookieLine);
            }
            if (connection != null) {
                connection.setInstanceFollowRedirects(false);
                connection.connect();
                Map<String, List<String>> headerFields = connection.getHeaderFields();
                List<String> locations;
                List<String> setCookies;
                if (headerFields != null) {
                    setCookies = headerFields.get(setCookieHeader);
                    locations = headerFields.get(locationHeader);
                } else {
                    locations = null;
                    setCookies = null;
                }
                if (setCookies != null) {
                    for (int i = 0; i < setCookies.size(); i++) {
                        String setCookie = setCookies.get(i);
                        cookieManager.setCookie(finalUrl, setCookie);
                        CookieSyncManager.getInstance().sync();
                        String[] cookieParts = setCookie.split(";");
                        BasicHeader cookieHeader = new BasicHeader(cookieHeaderName, cookieParts[0]);
                        ArrayList<Integer> replaced = new ArrayList<Integer>();
                        for (int j = 0; j < cookieHeaders.size(); j++) {
                            String cookieName = cookieHeader.getValue().split("=")[0];
                            if (cookieHeaders.get(j).getValue().split("=")[0].trim().equals(cookieName.trim())) {
                                replaced.add(Integer.valueOf(j));
                                break;
                            }
                        }
                        for (Integer index : replaced) {
                            cookieHeaders.remove(index.intValue());
                        }
                        cookieHeaders.add(cookieHeader);
                    }
                    CookieSyncManager.getInstance().sync();
                }
                if (noRedirect) {
                    if ((locations != null) && (locations.size() > 0)) {
                        connection.disconnect();
                        return null;
                    }
                    connection.disconnect();
                } else {
                    if ((locations == null) || (locations.size() <= 0)) {
                        InputStream inputStream;
                        if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                            inputStream = connection.getInputStream();
                        } else {
                            inputStream = connection.getErrorStream();
                        }
                        HlsPlaylist playlist = null;
                        if (inputStream != null) {
                            try {
                                playlist = new HlsPlaylist(new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT).parse());
                                if (playlist.master != null) {
                                    playlist.url = finalUrl;
                                }
                            } catch (Exception exception) {
                                playlist = null;
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable closeError) {
                                try {
                                    connection.disconnect();
                                    throw closeError;
                                } catch (Exception exception) {
                                    return playlist;
                                }
                            }
                        }
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                        }
                        return playlist;
                    }
                    String location = URLDecoder.decode(locations.get(0), charsetName);
                    URL baseUrl = new URL(finalUrl);
                    finalUrl = new URL(baseUrl, location).toExternalForm();
                    connection.disconnect();
                }
            }
        } catch (Exception exception) {
            return null;
        }
        HttpURLConnection secondConnection = null;
        try {
            secondConnection = (HttpURLConnection) (proxy != null ? new URL(finalUrl).openConnection(proxy)
                    : new URL(finalUrl).openConnection());
        } catch (IOException ignored) {
        }
        if (secondConnection == null) {
            return null;
        }
        secondConnection.setConnectTimeout(this.connectTimeout);
        secondConnection.setReadTimeout(this.readTimeout);
        try {
            secondConnection.setRequestProperty(userAgentHeader, systemAgent);
            if ((headers != null) && (headers.size() > 0)) {
                String userAgent = headers.get(userAgentKey);
                if (userAgent != null) {
                    secondConnection.setRequestProperty(userAgentHeader, userAgent);
                }
                String connectionValue = headers.get("connection");
                if (connectionValue != null) {
                    secondConnection.setRequestProperty("connection", connectionValue);
                } else {
                    secondConnection.setRequestProperty("connection", "close");
                }
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (!Arrays.asList(PLAYER_OPTION_KEYS).contains(entry.getKey())) {
                        secondConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            String cookieLine = "";
            for (int i = 0; i < cookieHeaders.size(); i++) {
                cookieLine = cookieLine + cookieHeaders.get(i).getValue() + ";";
            }
            if (!cookieLine.trim().isEmpty()) {
                secondConnection.setRequestProperty(cookieHeaderName, cookieLine);
            }
            secondConnection.setConnectTimeout(20000);
            secondConnection.setReadTimeout(45000);
            secondConnection.setInstanceFollowRedirects(true);
            secondConnection.connect();
            List<String> setCookies = secondConnection.getHeaderFields().get(setCookieHeader);
            String.valueOf(secondConnection.getResponseCode());
            if (setCookies != null) {
                for (int i = 0; i < setCookies.size(); i++) {
                    String setCookie = setCookies.get(i);
                    cookieManager.setCookie(finalUrl, setCookie);
                    CookieSyncManager.getInstance().sync();
                    String[] cookieParts = setCookie.split(";");
                    BasicHeader cookieHeader = new BasicHeader(cookieHeaderName, cookieParts[0]);
                    ArrayList<Integer> replaced = new ArrayList<Integer>();
                    for (int j = 0; j < cookieHeaders.size(); j++) {
                        String cookieName = cookieHeader.getValue().split("=")[0];
                        if (cookieHeaders.get(j).getValue().split("=")[0].trim().equals(cookieName.trim())) {
                            replaced.add(Integer.valueOf(j));
                            break;
                        }
                    }
                    for (Integer index : replaced) {
                        cookieHeaders.remove(index.intValue());
                    }
                    cookieHeaders.add(cookieHeader);
                }
                CookieSyncManager.getInstance().sync();
            }
            InputStream inputStream;
            if (secondConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = secondConnection.getInputStream();
            } else {
                inputStream = secondConnection.getErrorStream();
            }
            HlsPlaylist playlist;
            if (inputStream != null) {
                PlaylistParser parser = new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT);
                try {
                    playlist = new HlsPlaylist(parser.parse());
                    if (playlist.master != null) {
                        playlist.url = finalUrl;
                    }
                } catch (Exception exception) {
                    playlist = null;
                }
            } else {
                playlist = null;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable closeError) {
                    secondConnection.disconnect();
                    throw closeError;
                }
            }
            secondConnection.disconnect();
            return playlist;
        } catch (Exception exception) {
            return null;
        }
    }

    final String resolveLink(String pathOrUrl, String referer, HttpFetcher fetcher,
                             HashMap<String, String> headersMap, ArrayList<Header> cookieHeaders, String preResponse) {
        DeviceInfo deviceInfo;
        String body;
        String currentReferer;
        String pendingResponse;
        try {
            deviceInfo = new DeviceInfo(this.context);
            body = pathOrUrl;
            currentReferer = referer;
            pendingResponse = preResponse;
        } catch (Exception exception) {
            return emptyResult;
        }
        // Each answer of the API server may ask for another round trip
        while (true) {
            try {
                ArrayList<NameValuePair> requestParams = deviceInfo.getDeviceParams();
                String headerText = "";
                if (headersMap != null) {
                    Iterator<Map.Entry<String, String>> iterator = headersMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        headerText = headerText + entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + ";";
                    }
                }
                String encodedHeaders = Base64.encodeToString(headerText.getBytes(), Base64.NO_WRAP);
                String encodedCookies = "";
                if (cookieHeaders != null) {
                    String cookieText = "";
                    for (int i = 0; i < cookieHeaders.size(); i++) {
                        cookieText = cookieText + URLEncoder.encode(cookieHeaders.get(i).getValue()) + ";";
                    }
                    encodedCookies = Base64.encodeToString(cookieText.getBytes(), Base64.NO_WRAP);
                }
                String apiResponse;
                if (pendingResponse.isEmpty()) {
                    byte[] lengthBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(body.length()).array();
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(body.length());
                    GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
                    gzipStream.write(body.getBytes());
                    gzipStream.close();
                    byteStream.close();
                    byte[] payload = new byte[byteStream.toByteArray().length + 4];
                    System.arraycopy(lengthBytes, 0, payload, 0, 4);
                    System.arraycopy(byteStream.toByteArray(), 0, payload, 4, byteStream.toByteArray().length);
                    String encodedPayload = Base64.encodeToString(payload, Base64.NO_WRAP);
                    encodedPayload = encodedPayload == null ? "" : encodedPayload;
                    requestParams.add(new BasicNameValuePair(rawBodyKey,
                            URLEncoder.encode(Base64.encodeToString(AesCipher.encryptAes(AesCipher.buildKey(requestParams.get(0)
                                    .getValue()).getEncoded(), encodedPayload.getBytes()), Base64.DEFAULT), charsetName)));
                    String refererValue = currentReferer == null ? "" : currentReferer;
                    requestParams.add(new BasicNameValuePair(urlParamKey,
                            URLEncoder.encode(Base64.encodeToString(AesCipher.encryptAes(AesCipher.buildKey(requestParams.get(0)
                                    .getValue()).getEncoded(), refererValue.getBytes()), Base64.DEFAULT), charsetName)));
                    encodedHeaders = encodedHeaders == null ? "" : encodedHeaders;
                    requestParams.add(new BasicNameValuePair(mapParamsKey,
                            URLEncoder.encode(Base64.encodeToString(AesCipher.encryptAes(AesCipher.buildKey(requestParams.get(0)
                                    .getValue()).getEncoded(), encodedHeaders.getBytes()), Base64.DEFAULT), charsetName)));
                    encodedCookies = encodedCookies == null ? "" : encodedCookies;
                    requestParams.add(new BasicNameValuePair(headerParamsKey,
                            URLEncoder.encode(Base64.encodeToString(AesCipher.encryptAes(AesCipher.buildKey(requestParams.get(0)
                                    .getValue()).getEncoded(), encodedCookies.getBytes()), Base64.DEFAULT), charsetName)));
                    String sessionId = deviceInfo.formatInfo(this.context.getPackageName());
                    apiResponse = fetcher.fetch(apiPath, serverUrl + sessionId, requestParams);
                    this.lastResponseBody = apiResponse;
                } else {
                    this.lastResponseBody = "";
                    apiResponse = pendingResponse;
                }

                JSONObject response = null;
                try {
                    response = new JSONObject(apiResponse);
                    apiResponse = response.getString(typeKey);
                } catch (JSONException ignored) {
                }
                if (response == null) {
                    if (apiResponse.isEmpty()) {
                        apiResponse = emptyResult;
                    }
                    if ((currentReferer.toLowerCase().startsWith(httpPrefix) || currentReferer.toLowerCase().startsWith(httpsPrefix)
                            || currentReferer.toLowerCase().startsWith(rtmpPrefix)) && apiResponse.equals(emptyResult)) {
                        return currentReferer;
                    }
                    currentReferer = apiResponse;
                    return currentReferer;
                }
                String type = response.getString(typeKey);
                String host = response.getString(hostKey);
                String encodedBody = response.getString(encodedKey);
                String cookieText = decodeBase64(response.getString(encodedCookieKey));
                String paramsText = decodeBase64(response.getString(encodedParamsKey));
                String encodedBaseUrl = "bmE=";
                try {
                    encodedBaseUrl = response.getString(baseUrlKey);
                } catch (Exception ignored) {
                }
                String encodedDelay = "MA==";
                try {
                    encodedDelay = response.getString(delayKey);
                } catch (Exception ignored) {
                }
                String ref = response.getString("ref");
                body = new String(Base64.decode(encodedBody, Base64.DEFAULT), charsetName);
                JSONArray jsonHeaders = response.getJSONArray(headersArrayKey);
                ArrayList<Header> formHeaders = new ArrayList<Header>();
                for (int i = 0; i < jsonHeaders.length(); i++) {
                    formHeaders.add(new BasicHeader(jsonHeaders.getJSONObject(i).getString(headerNameKey),
                            jsonHeaders.getJSONObject(i).getString(headerValueKey)));
                }
                if (type.equals(typeInline)) {
                    String[] cookieParts = cookieText.split(";");
                    cookieHeaders.clear();
                    for (int i = 0; i < cookieParts.length; i++) {
                        if (!cookieParts[i].trim().isEmpty()) {
                            cookieHeaders.add(new BasicHeader(cookieHeaderName, URLDecoder.decode(cookieParts[i])));
                        }
                    }
                    String[] paramParts = paramsText.split(";");
                    headersMap.clear();
                    for (int i = 0; i < paramParts.length; i++) {
                        if (!paramParts[i].trim().isEmpty()) {
                            String[] keyValue = paramParts[i].split("=");
                            headersMap.put(keyValue[0], URLDecoder.decode(URLDecoder.decode(keyValue[1]), charsetName));
                        }
                    }
                    if (!ref.isEmpty()) {
                        headersMap.put(refererParamKey, ref);
                    }
                    if (!headersMap.containsKey(defaultHeaderKey) && !headersMap.containsKey(altHeaderKey)) {
                        headersMap.put(defaultHeaderKey, defaultHeaderValue);
                    }
                    currentReferer = urlPrefix + host + refererSeparator + ref;
                    body = body + " " + fetchBody(host, headersMap, cookieHeaders);
                }
                if (type.equals(captchaToken)) {
                    String resultUrl = response.getString(resultUrlKey);
                    return captchaPrefix + resultUrl;
                }
                if (type.equals(recaptchaToken)) {
                    String resultUrl = response.getString(resultUrlKey);
                    return recaptchaPrefix + resultUrl;
                }
                if (type.equals(typeJavascript)) {
                    return "JAVASCRIPT:" + response.getString(jsFunctionKey) + ":" + encodedBody + ":"
                            + Base64.encodeToString((jsOutputPrefix + host + refererSeparator + ref).getBytes(), Base64.NO_WRAP) + ":"
                            + Base64.encodeToString(paramsText.getBytes(), Base64.NO_WRAP) + ":" + Base64.encodeToString(cookieText.getBytes(), Base64.NO_WRAP)
                            + ":" + encodedBaseUrl + ":" + encodedDelay;
                }
                if (type.equals(emptyValue)) {
                    String[] cookieParts = cookieText.split(";");
                    cookieHeaders.clear();
                    for (int i = 0; i < cookieParts.length; i++) {
                        if (!cookieParts[i].trim().isEmpty()) {
                            cookieHeaders.add(new BasicHeader(cookieHeaderName, URLDecoder.decode(cookieParts[i])));
                        }
                    }
                    String[] paramParts = paramsText.split(";");
                    headersMap.clear();
                    for (int i = 0; i < paramParts.length; i++) {
                        if (!paramParts[i].trim().isEmpty()) {
                            String[] keyValue = paramParts[i].split("=");
                            headersMap.put(keyValue[0], URLDecoder.decode(URLDecoder.decode(keyValue[1], charsetName)));
                        }
                    }
                    if (!ref.isEmpty()) {
                        headersMap.put(refererParamKey, ref);
                    }
                    if (!headersMap.containsKey(defaultHeaderKey) && !headersMap.containsKey(altHeaderKey)) {
                        headersMap.put(defaultHeaderKey, defaultHeaderValue);
                    }
                    this.lastResponseBody = "";
                    currentReferer = urlPrefix + host + refererSeparator + ref;
                    body = body + " " + postWithCookies(host, cookieHeaders, headersMap, formHeaders);
                    pendingResponse = "";
                }
            } catch (Exception exception) {
                return emptyResult;
            }
        }
    }

    public final String fetchBody(String url, HashMap<String, String> headerMap, ArrayList<Header> cookieList) {
        String targetUrl = url;
        Boolean noRedirect = Boolean.FALSE;
        if (url.contains(noRedirectMarker)) {
            targetUrl = url.replace(noRedirectMarker, "");
            noRedirect = Boolean.TRUE;
        }
        ArrayList<Header> cookieHeaders;
        if (cookieList == null) {
            cookieHeaders = new ArrayList<Header>();
        } else {
            cookieHeaders = cookieList;
        }
        HashMap<String, String> headers;
        if (headerMap == null) {
            headers = new HashMap<String, String>();
        } else {
            headers = headerMap;
        }
        String proxyAddress = "";
        String pickedProxy = "";
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getKey().equalsIgnoreCase("pxlst")) {
                try {
                    String listName = entry.getValue();
                    String proxyList = new HttpFetcher(this.context)
                            .getText(VideoPlayerActivity.apiBaseUrl + listName + VideoPlayerActivity.apiSuffix,
                                    null, this.context, null);
                    proxyList = proxyList.replace("\r", "");
                    String[] lines = proxyList.split("\n");
                    if (lines.length > 0) {
                        ArrayList<String> candidates = new ArrayList<String>();
                        for (int i = 0; i < lines.length; i++) {
                            if (lines[i].trim().length() > 0) {
                                candidates.add(lines[i]);
                            }
                        }
                        if (candidates.size() > 0) {
                            pickedProxy = candidates.get(new Random().nextInt(candidates.size()));
                        }
                    }
                } catch (Exception ignored) {
                }
                iterator.remove();
            }
        }
        if (!pickedProxy.isEmpty()) {
            headers.put("proxy", pickedProxy);
        }
        Iterator<Map.Entry<String, String>> proxyIterator = headers.entrySet().iterator();
        while (proxyIterator.hasNext()) {
            Map.Entry<String, String> entry = proxyIterator.next();
            if (entry.getKey().equalsIgnoreCase("proxy")) {
                proxyAddress = "";
                try {
                    proxyAddress = URLDecoder.decode(entry.getValue(), "UTF-8");
                } catch (Exception ignored) {
                }
                proxyIterator.remove();
            }
        }
        Iterator<Map.Entry<String, String>> listIterator = headers.entrySet().iterator();
        while (listIterator.hasNext()) {
            if (listIterator.next().getKey().equalsIgnoreCase("pxlst")) {
                listIterator.remove();
            }
        }
        if (!proxyOverride.isEmpty()) {
            proxyAddress = proxyOverride;
        }
        CookieSyncManager.createInstance(this.context);
        CookieManager cookieManager = CookieManager.getInstance();
        String storedCookies = CookieManager.getInstance().getCookie(targetUrl);
        if (storedCookies != null) {
            String[] cookies = storedCookies.split(";");
            for (int i = 0; i < cookies.length; i++) {
                if (!hasCookieName(cookieHeaders, cookies[i])) {
                    cookieHeaders.add(new BasicHeader(cookieHeaderName, cookies[i]));
                }
            }
        }
        Proxy proxy;
        if (!proxyAddress.isEmpty()) {
            try {
                Uri proxyUri = Uri.parse(proxyAddress);
                String host = proxyUri.getHost();
                int port = proxyUri.getPort();
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
            } catch (Exception exception) {
                proxy = null;
            }
        } else {
            proxy = null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) (proxy != null ? new URL(targetUrl).openConnection(proxy)
                    : new URL(targetUrl).openConnection());
        } catch (IOException ignored) {
        }
        if (connection == null) {
            if ((!proxyAddress.isEmpty()) && (proxyOverride.isEmpty())) {
                headers.put("proxy", proxyAddress);
            }
            return "";
        }
        connection.setReadTimeout(this.readTimeout);
        connection.setConnectTimeout(this.connectTimeout);
        String systemAgent = System.getProperty("http.agent");
        if (connection != null) {
            connection.setRequestProperty(userAgentHeader, systemAgent);
        }
        if ((headers != null) && (headers.size() > 0)) {
            String userAgent = headers.get(userAgentKey);
            if ((userAgent != null) && (connection != null)) {
                connection.setRequestProperty(userAgentHeader, userAgent);
            }
            String connectionValue = headers.get("connection");
            if (connectionValue != null) {
                if (connection != null) {
                    connection.setRequestProperty("connection", connectionValue);
                }
            } else if (connection != null) {
                connection.setRequestProperty("connection", "close");
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (connection != null) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        String result = "";
        boolean failed = false;
        try {
            if (cookieHeaders != null) {
                String cookieLine = "";
                for (int i = 0; i < cookieHeaders.size(); i++) {
                    cookieLine = cookieLine + cookieHeaders.get(i).getValue() + ";";
                }
                if ((connection != null) && (!cookieLine.trim().isEmpty())) {
                    connection.setRequestProperty(cookieHeaderName, cookieLine);
                }
            }
            if (connection != null) {
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(45000);
                connection.setInstanceFollowRedirects(false);
                connection.connect();
                List<String> setCookies = connection.getHeaderFields().get(setCookieHeader);
                List<String> locations = connection.getHeaderFields().get(locationHeader);
                String statusCode = String.valueOf(connection.getResponseCode());
                if (setCookies != null) {
                    for (int i = 0; i < setCookies.size(); i++) {
                        String setCookie = setCookies.get(i);
                        cookieManager.setCookie(targetUrl, setCookie);
                        CookieSyncManager.getInstance().sync();
                        String[] cookieParts = setCookie.split(";");
                        BasicHeader cookieHeader = new BasicHeader(cookieHeaderName, cookieParts[0]);
                        if (cookieHeaders != null) {
                            ArrayList<Integer> replaced = new ArrayList<Integer>();
                            for (int j = 0; j < cookieHeaders.size(); j++) {
                                String cookieName = cookieHeader.getValue().split("=")[0];
                                if (cookieHeaders.get(j).getValue().split("=")[0].trim().equals(cookieName.trim())) {
                                    replaced.add(Integer.valueOf(j));
                                    break;
                                }
                            }
                            for (Integer index : replaced) {
                                cookieHeaders.remove(index.intValue());
                            }
                            cookieHeaders.add(cookieHeader);
                        }
                    }
                    CookieSyncManager.getInstance().sync();
                }
                if (noRedirect) {
                    if ((locations != null) && (locations.size() > 0)) {
                        connection.disconnect();
                        return locationPrefix + locations.get(0) + "\r\n" + statusPrefix + statusCode + "\r\n";
                    }
                    connection.disconnect();
                } else if ((locations != null) && (locations.size() > 0)) {
                    String location = URLDecoder.decode(locations.get(0), charsetName);
                    URL baseUrl = new URL(targetUrl);
                    targetUrl = new URL(baseUrl, location).toExternalForm();
                    if ((!proxyAddress.isEmpty()) && (proxyOverride.isEmpty())) {
                        headers.put("proxy", proxyAddress);
                    }
                    connection.disconnect();
                } else {
                    InputStream inputStream;
                    if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                        inputStream = connection.getInputStream();
                    } else {
                        inputStream = connection.getErrorStream();
                    }
                    if (inputStream != null) {
                        result = readStream(inputStream);
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable closeError) {
                            connection.disconnect();
                            throw closeError;
                        }
                    }
                    connection.disconnect();
                    if ((!proxyAddress.isEmpty()) && (proxyOverride.isEmpty())) {
                        headers.put("proxy", proxyAddress);
                    }
                    return result;
                }
            }
        } catch (Exception exception) {
            failed = true;
        }
        if (failed) {
            if ((!proxyAddress.isEmpty()) && (proxyOverride.isEmpty())) {
                headers.put("proxy", proxyAddress);
            }
            try {
                connection.disconnect();
            } catch (Exception ignored) {
            }
        }
        HttpURLConnection retryConnection = null;
        try {
            retryConnection = (HttpURLConnection) (proxy != null ? new URL(targetUrl).openConnection(proxy)
                    : new URL(targetUrl).openConnection());
        } catch (IOException ignored) {
        }
        try {
            retryConnection.setReadTimeout(this.readTimeout);
            retryConnection.setConnectTimeout(this.connectTimeout);
            if (retryConnection != null) {
                retryConnection.setRequestProperty(userAgentHeader, systemAgent);
                if ((headers != null) && (headers.size() > 0)) {
                    String userAgent = headers.get(userAgentKey);
                    if (userAgent != null) {
                        retryConnection.setRequestProperty(userAgentHeader, userAgent);
                    }
                    String connectionValue = headers.get("connection");
                    if (connectionValue != null) {
                        retryConnection.setRequestProperty("connection", connectionValue);
                    } else {
                        retryConnection.setRequestProperty("connection", "close");
                    }
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        retryConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                if (cookieHeaders != null) {
                    String cookieLine = "";
                    for (int i = 0; i < cookieHeaders.size(); i++) {
                        cookieLine = cookieLine + cookieHeaders.get(i).getValue() + ";";
                    }
                    if (!cookieLine.trim().isEmpty()) {
                        retryConnection.setRequestProperty(cookieHeaderName, cookieLine);
                    }
                }
                retryConnection.setConnectTimeout(20000);
                retryConnection.setReadTimeout(45000);
                retryConnection.setInstanceFollowRedirects(true);
                retryConnection.connect();
                List<String> setCookies = retryConnection.getHeaderFields().get(setCookieHeader);
                String.valueOf(retryConnection.getResponseCode());
                if (setCookies != null) {
                    for (int i = 0; i < setCookies.size(); i++) {
                        String setCookie = setCookies.get(i);
                        cookieManager.setCookie(targetUrl, setCookie);
                        CookieSyncManager.getInstance().sync();
                        String[] cookieParts = setCookie.split(";");
                        BasicHeader cookieHeader = new BasicHeader(cookieHeaderName, cookieParts[0]);
                        ArrayList<Integer> replaced = new ArrayList<Integer>();
                        if (cookieHeaders != null) {
                            for (int j = 0; j < cookieHeaders.size(); j++) {
                                String cookieName = cookieHeader.getValue().split("=")[0];
                                if (cookieHeaders.get(j).getValue().split("=")[0].trim().equals(cookieName.trim())) {
                                    replaced.add(Integer.valueOf(j));
                                    break;
                                }
                            }
                            for (Integer index : replaced) {
                                cookieHeaders.remove(index.intValue());
                            }
                            cookieHeaders.add(cookieHeader);
                        }
                    }
                    CookieSyncManager.getInstance().sync();
                }
                InputStream inputStream;
                if (retryConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                    inputStream = retryConnection.getInputStream();
                } else {
                    inputStream = retryConnection.getErrorStream();
                }
                if (inputStream != null) {
                    result = readStream(inputStream);
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable closeError) {
                        retryConnection.disconnect();
                        throw closeError;
                    }
                }
                retryConnection.disconnect();
            }
        } catch (Exception exception) {
            try {
                retryConnection.disconnect();
            } catch (Exception ignored) {
            }
            result = "";
        }
        if ((!proxyAddress.isEmpty()) && (proxyOverride.isEmpty())) {
            headers.put("proxy", proxyAddress);
        }
        return result;
    }

    public final void cancelTasks() {
        for (AsyncTask task : this.runningTasks) {
            task.cancel(true);
        }
        this.runningTasks.clear();
    }

    final void handleResult(String result) {
        String loadingText = this.context.getString(co.alradex.player.R.string.dialog_loading);
        Message loadingMessage = this.messageHandler.obtainMessage(1, loadingText);
        this.messageHandler.sendMessage(loadingMessage);
        if (!result.startsWith(captchaPrefix) && !result.startsWith(webViewPrefix) && !result.startsWith(recaptchaPrefix)) {
            if (this.listener != null) {
                if (result.contains(emptyResult)) {
                    this.listener.onNoLink();
                    return;
                }
                this.listener.onUrl(result);
                return;
            }
        } else {
            if (result.startsWith(recaptchaPrefix)) {
                String payload = decodeBase64(result.substring(result.indexOf(":") + 1));
                String pageUrl = decodeBase64(payload.substring(payload.indexOf("|") + 1));
                String siteKey = decodeBase64(payload.substring(0, payload.indexOf("|")));
                RecaptchaDialog recaptchaDialog = new RecaptchaDialog();
                recaptchaDialog.siteKey = siteKey;
                recaptchaDialog.pageUrl = pageUrl;
                recaptchaDialog.cancelable = Boolean.FALSE;
                recaptchaDialog.listener = this.recaptchaCallback;
                recaptchaDialog.attempts = 1;
                recaptchaDialog.tokenText = "";
                recaptchaDialog.cookieText = "";
                recaptchaDialog.headerText = "";
                recaptchaDialog.refererText = "";
                recaptchaDialog.userAgentText = "";
                ((android.support.v4.app.FragmentActivity) this.context).getSupportFragmentManager().beginTransaction().add(recaptchaDialog, dialogTag).commitAllowingStateLoss();
            }
            if (result.startsWith(captchaPrefix)) {
                String captchaUrl = result.substring(result.indexOf(":") + 1);
                CaptchaDialog captchaDialog = new CaptchaDialog();
                captchaDialog.captchaUrl = captchaUrl;
                captchaDialog.cancelable = Boolean.FALSE;
                captchaDialog.listener = this.captchaCallback;
                captchaDialog.attempts = 1;
                ((android.support.v4.app.FragmentActivity) this.context).getSupportFragmentManager().beginTransaction().add(captchaDialog, dialogTag).commitAllowingStateLoss();
            }
            if (result.startsWith(webViewPrefix)) {
                String[] parts = result.split(":");
                final String script = decodeBase64(parts[1]);
                String pageData = decodeBase64(parts[2]);
                String targetUrl = decodeBase64(parts[3]);
                String headerText = decodeBase64(parts[4]);
                String cookieText = "";
                String[] headerParts = headerText.split(";");
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.clear();
                for (int i = 0; i < headerParts.length; i++) {
                    if (!headerParts[i].trim().isEmpty()) {
                        String[] keyValue = headerParts[i].split("=");
                        try {
                            headers.put(keyValue[0], URLDecoder.decode(URLDecoder.decode(keyValue[1]), charsetName));
                        } catch (UnsupportedEncodingException ignored) {
                        }
                    }
                }
                String userAgent = headers.get(userAgentKey);
                if (parts.length >= 6) {
                    cookieText = decodeBase64(parts[5]);
                }
                String baseUrl = defaultBaseUrl;
                if (parts.length >= 7) {
                    baseUrl = decodeBase64(parts[6]);
                }
                Long delay = 0L;
                if (parts.length >= 8) {
                    delay = Long.parseLong(decodeBase64(parts[7]));
                }
                WebView webView = new WebView(this.context);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBlockNetworkImage(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                if (userAgent != null) {
                    webView.getSettings().setUserAgentString(userAgent);
                }
                ScriptBridge bridge = new ScriptBridge();
                bridge.webViewRef = new WeakReference<WebView>(webView);
                bridge.cookieText = cookieText;
                bridge.headerText = headerText;
                bridge.targetUrl = targetUrl;
                bridge.pageData = pageData;
                bridge.script = script;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    webView.addJavascriptInterface(bridge, jsInterfaceName);
                }
                final Long finalDelay = delay;
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public final void onPageFinished(final WebView view, String url) {
                        delayedHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                view.loadUrl(script);
                            }
                        }, finalDelay.longValue());
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        return true;
                    }

                    @Override
                    public final boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
                        jsResult.cancel();
                        return true;
                    }

                    @Override
                    public final boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult) {
                        jsResult.cancel();
                        return true;
                    }

                    @Override
                    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                                    JsPromptResult jsPromptResult) {
                        jsPromptResult.cancel();
                        return true;
                    }
                });
                if (baseUrl.equals(defaultBaseUrl)) {
                    webView.loadData(pageData, htmlMimeType, null);
                    return;
                }
                webView.loadDataWithBaseURL(baseUrl, pageData, htmlMimeType, null, null);
            }
        }
    }

    public final void startResolve(String source, String userAgent) {
        HashMap<String, String> params = parseParams(source);
        cancelTasks();
        String pageUrl = params.get(pageUrlKey);
        String url = params.get(urlKey);
        String headerText = params.get(headersKey);
        HashMap<String, String> parsedHeaders = new HashMap<String, String>();
        if (headerText != null) {
            try {
                for (String part : headerText.split(" ")) {
                    if (part.contains("=")) {
                        String[] keyValue = part.split("=");
                        if (keyValue.length == 2) {
                            parsedHeaders.put(keyValue[0].toLowerCase(), URLDecoder.decode(keyValue[1], charsetName));
                        }
                    }
                }
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        HashMap<String, String> requestHeaders = new HashMap<String, String>();
        if (parsedHeaders.get(refererKey) != null) {
            String referer = parsedHeaders.get(refererKey);
            requestHeaders.put(refererKey, referer);
            parsedHeaders.remove(refererKey);
        } else if ((pageUrl != null) && (!pageUrl.isEmpty())) {
            requestHeaders.put(refererKey, pageUrl);
        }
        if (parsedHeaders.get(userAgentKey) != null) {
            userAgent = parsedHeaders.get(userAgentKey);
            parsedHeaders.remove(userAgentKey);
        } else if (userAgent.isEmpty()) {
            WebView agentView = new WebView(this.context);
            userAgent = agentView.getSettings().getUserAgentString();
            agentView.destroy();
        }
        requestHeaders.put(userAgentKey, userAgent);
        for (Map.Entry<String, String> entry : parsedHeaders.entrySet()) {
            requestHeaders.put(entry.getKey(), entry.getValue());
        }
        ArrayList<Header> cookieHeaders = new ArrayList<Header>();
        requestHeaders.put(extraHeaderKey, extraHeaderValue);
        AsyncTask task = new LinkCheckTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, pageUrl, requestHeaders, cookieHeaders);
        this.runningTasks.add(task);
    }

    public interface ResolveListener {
        void onUrl(String url);

        void onResult(MediaLinkResolver.ResolveResult result);

        void onStatusMessage(String message);

        void onNoLink();
    }

    final class LinkCheckTask extends AsyncTask implements Abortable {

        private LinkCheckTask() {
        }

        @Override
        protected final void onPreExecute() {
            MediaLinkResolver resolver = MediaLinkResolver.this;
            String connectingText = resolver.context.getString(co.alradex.player.R.string.dialog_connecting);
            Message message = resolver.messageHandler.obtainMessage(1, connectingText);
            resolver.messageHandler.sendMessage(message);
        }

        private boolean isPackageInstalled(Context context, String packageName) {
            PackageManager packageManager = context.getPackageManager();
            boolean installed = false;
            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                installed = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return installed;
        }

        private String checkLinks(Object... params) {
            SettingsStore settingsStore = new SettingsStore(MediaLinkResolver.this.context);
            boolean blocked;
            try {
                JSONObject config = new JSONObject(SettingsStore.decodeValue(settingsStore.prefs.getString(settingsStore.configKey, "")));
                if (config.getBoolean(AppConfig.checkAdBlockersAction)) {
                    JSONArray adBlockers = config.getJSONArray(AppConfig.adBlockersKey);
                    blocked = false;
                    for (int i = 0; i < adBlockers.length(); i++) {
                        String packageName = adBlockers.getString(i);
                        blocked = blocked || isPackageInstalled(MediaLinkResolver.this.context, packageName);
                    }
                } else {
                    blocked = false;
                }
                if (config.getBoolean(AppConfig.checkSniffersAction)) {
                    JSONArray apps = config.getJSONArray(AppConfig.appsKey);
                    for (int i = 0; i < apps.length(); i++) {
                        String packageName = apps.getString(i);
                        blocked = blocked || isPackageInstalled(MediaLinkResolver.this.context, packageName);
                    }
                }
            } catch (JSONException exception) {
                blocked = false;
            }
            if (!blocked) {
                String url = (String) params[0];
                String pageUrl = (String) params[1];
                HashMap<String, String> headers = (HashMap<String, String>) params[2];
                ArrayList<Header> cookieHeaders = (ArrayList<Header>) params[3];
                String fetched = fetchBody(url, headers, cookieHeaders);
                return resolveLink(fetched, String.format(formatTemplate, url, pageUrl),
                        new HttpFetcher(MediaLinkResolver.this.context), headers, cookieHeaders, "");
            }
            return emptyResult;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return checkLinks(params);
        }

        @Override
        public final void abort() {
        }

        @Override
        protected final void onPostExecute(Object resultObject) {
            String result = (String) resultObject;
            if (MediaLinkResolver.this.taskList != null) {
                MediaLinkResolver.this.taskList.remove(this);
            }
            MediaLinkResolver.this.handleResult(result);
        }
    }

    final class ResolveTask extends AsyncTask implements Abortable {
        HttpFetcher client;

        private ResolveTask() {
        }

        @Override
        public final void abort() {
            this.client.cancel();
        }

        @Override
        protected final void onPreExecute() {
            MediaLinkResolver.this.taskList.add(this);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            String[] answers = (String[]) params;
            this.client = new HttpFetcher(MediaLinkResolver.this.context);
            return !answers[0].equals("-")
                    ? MediaLinkResolver.this.resolveLink("", "", this.client, new HashMap<String, String>(),
                    new ArrayList<Header>(), MediaLinkResolver.this.lastResponseBody)
                    : MediaLinkResolver.emptyResult;
        }

        @Override
        protected final void onPostExecute(Object resultObject) {
            String result = (String) resultObject;
            if (MediaLinkResolver.this.taskList != null) {
                MediaLinkResolver.this.taskList.remove(this);
            }
            MediaLinkResolver.this.handleResult(result);
        }

        @Override
        protected final void onCancelled(Object resultObject) {
            if (MediaLinkResolver.this.taskList != null) {
                MediaLinkResolver.this.taskList.remove(this);
            }
        }
    }

    final class ResolveUrlTask extends AsyncTask implements Abortable {
        HttpFetcher client;

        private ResolveUrlTask() {
        }

        private String resolveUrl(String... values) {
            String body = values[0];
            String referer = values[2];
            String headerText = values[3];
            String cookieText = values[4];
            client = new HttpFetcher(MediaLinkResolver.this.context);
            ArrayList<Header> cookieHeaders = new ArrayList<Header>();
            String[] cookieParts = cookieText.split(";");
            cookieHeaders.clear();
            for (int i = 0; i < cookieParts.length; i++) {
                if (!cookieParts[i].trim().isEmpty()) {
                    cookieHeaders.add(new BasicHeader(cookieHeaderName, URLDecoder.decode(cookieParts[i])));
                }
            }
            HashMap<String, String> headers = new HashMap<String, String>();
            String[] headerParts = headerText.split(";");
            headers.clear();
            for (int i = 0; i < headerParts.length; i++) {
                if (!headerParts[i].trim().isEmpty()) {
                    String[] keyValue = headerParts[i].split("=");
                    try {
                        headers.put(keyValue[0], URLDecoder.decode(URLDecoder.decode(keyValue[1]), charsetName));
                    } catch (Exception ignored) {
                    }
                }
            }
            return !values[0].equals("-") ? resolveLink(body, referer, client, headers, cookieHeaders, "") : emptyResult;
        }

        @Override
        public final void abort() {
            client.cancel();
        }

        @Override
        protected final void onPreExecute() {
            taskList.add(this);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return resolveUrl((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object resultObject) {
            String result = (String) resultObject;
            if (taskList != null) {
                taskList.remove(this);
            }
            handleResult(result);
        }

        @Override
        protected final void onCancelled(Object resultObject) {
            if (MediaLinkResolver.this.taskList != null) {
                MediaLinkResolver.this.taskList.remove(this);
            }
        }
    }

    public final class SubtitleTask extends AsyncTask implements Abortable {
        StreamSettings fileLoader;
        HttpFetcher client;

        public SubtitleTask() {
        }

        private ResolveResult loadSubtitles(Object... params) {
            ArrayList<SubtitleTrack> subtitles = new ArrayList<SubtitleTrack>();
            ResolveResult resolveResult = new ResolveResult();
            resolveResult.playlist = null;
            resolveResult.subtitles = subtitles;
            MediaLinkResolver resolver = MediaLinkResolver.this;
            String readingText = resolver.context.getString(co.alradex.player.R.string.dialog_configure_read_hls);
            Message readingMessage = resolver.messageHandler.obtainMessage(1, readingText);
            resolver.messageHandler.sendMessage(readingMessage);
            fileLoader = new StreamSettings(MediaLinkResolver.this.context, (String) params[0]);
            if (fileLoader.m3u8WaitTime > 0) {
                return null;
            }
            HlsPlaylist playlist = fetchPlaylist(fileLoader.resolvedUrl, fileLoader.headers);
            if (playlist != null && playlist instanceof HlsPlaylist && playlist.master != null) {
                resolveResult.playlist = playlist;
                for (MediaData media : playlist.master.getMediaData()) {
                    if (media.getType() == MediaType.SUBTITLES) {
                        new StringBuilder().append(media.getUri()).append(" ").append(media.getLanguage()).append(" ").append(media.getAssociatedLanguage());
                        try {
                            URL playlistUrl = new URL(fileLoader.resolvedUrl);
                            URL subtitleUrl = new URL(playlistUrl, media.getUri());
                            SubtitleTrack track;
                            if (subtitleUrl.toString().contains(MediaLinkResolver.subtitleMarker)) {
                                // The entry points to a subtitle playlist: take its first segment
                                HlsPlaylist subtitlePlaylist = fetchPlaylist(subtitleUrl.toString(), fileLoader.headers);
                                if (subtitlePlaylist == null || subtitlePlaylist.media == null || subtitlePlaylist.media.getTracks().isEmpty()) {
                                    continue;
                                }
                                String segment = subtitlePlaylist.media.getTracks().get(0).getUri();
                                URL segmentBase = new URL(subtitleUrl.toString());
                                String fileUrl = new URL(segmentBase, segment).toString();
                                if (!MediaLinkResolver.isSubtitleFile(fileUrl.toString())) {
                                    continue;
                                }
                                String fileName = URLUtil.guessFileName(fileUrl, null, null);
                                String absolutePath = new File(MediaLinkResolver.this.context.getFilesDir(), fileName).getAbsolutePath();
                                String languageName = LanguageCodes.toEnglishName(media.getLanguage());
                                MediaLinkResolver owner = MediaLinkResolver.this;
                                String downloadText = String.format(MediaLinkResolver.this.context.getString(co.alradex.player.R.string.dialog_configure_download_subtitles),
                                        languageName);
                                Message downloadMessage = owner.messageHandler.obtainMessage(1, downloadText);
                                owner.messageHandler.sendMessage(downloadMessage);
                                if (!client.downloadFile(fileUrl, fileLoader.headers, MediaLinkResolver.this.context, absolutePath)) {
                                    continue;
                                }
                                track = new SubtitleTrack(absolutePath, LanguageCodes.toEnglishName(media.getLanguage()), media.getLanguage(), fileUrl);
                            } else {
                                if (!MediaLinkResolver.isSubtitleFile(subtitleUrl.toString())) {
                                    continue;
                                }
                                String fileName = URLUtil.guessFileName(subtitleUrl.toString(), null, null);
                                String absolutePath = new File(MediaLinkResolver.this.context.getFilesDir(), fileName).getAbsolutePath();
                                if (!client.downloadFile(subtitleUrl.toString(), fileLoader.headers, MediaLinkResolver.this.context, absolutePath)) {
                                    continue;
                                }
                                track = new SubtitleTrack(absolutePath, media.getLanguage(), media.getLanguage(), subtitleUrl.toString());
                            }
                            subtitles.add(track);
                        } catch (MalformedURLException ignored) {
                        }
                    }
                }
            }
            return resolveResult;
        }

        @Override
        public final void abort() {
            try {
                if (client != null) {
                    client.cancel();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadSubtitles(params);
        }

        @Override
        protected final void onPostExecute(Object resultObject) {
            ResolveResult resolveResult = (ResolveResult) resultObject;
            if (MediaLinkResolver.this.listener != null) {
                MediaLinkResolver resolver = MediaLinkResolver.this;
                String bufferingText = resolver.context.getString(co.alradex.player.R.string.dialog_buffering);
                Message message = resolver.messageHandler.obtainMessage(1, bufferingText);
                resolver.messageHandler.sendMessage(message);
                MediaLinkResolver.this.listener.onResult(resolveResult);
            }
        }

        @Override
        protected final void onPreExecute() {
            MediaLinkResolver.this.taskList.add(this);
            client = new HttpFetcher(MediaLinkResolver.this.context);
        }
    }

    public final class ResolveResult {
        public HlsPlaylist playlist;
        public ArrayList<SubtitleTrack> subtitles;
    }

    final class ScriptBridge {
        public String headerText;
        public String cookieText;
        WeakReference<WebView> webViewRef;
        public String pageData = "";
        public String script = "";
        public String targetUrl = "";
        private final Runnable timeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                MediaLinkResolver resolver = MediaLinkResolver.this;
                resolver.webViewHandler.sendMessage(resolver.webViewHandler.obtainMessage(1, ScriptBridge.this.webViewRef.get()));
                ScriptBridge bridge = ScriptBridge.this;
                new ResolveUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{jsPrefix + "\r\n" + bridge.pageData, bridge.script, bridge.targetUrl, bridge.headerText, bridge.cookieText});
            }
        };

        public ScriptBridge() {
            MediaLinkResolver.this.delayedHandler.postDelayed(timeoutRunnable, 20000L);
        }

        @JavascriptInterface
        public final void ExecJS(String output) {
            MediaLinkResolver.this.delayedHandler.removeCallbacks(timeoutRunnable);
            new ResolveUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{output + "\r\n" + pageData, script, targetUrl, headerText, cookieText});
            MediaLinkResolver.this.webViewHandler.sendMessage(MediaLinkResolver.this.webViewHandler.obtainMessage(1, webViewRef.get()));
        }
    }
}

/*
 * Turns one stream address string, optionally followed by space-separated key=value options, into
 * player settings: the address to open, headers and RTMP parameters, a query string, and playback
 * preferences. The constructor rewrites pipe and $OPT: forms and loads global preferences. It may
 * override some of them from a per-stream file, then runs normalizeUrl, resolveFilePath and
 * parseOptions in that order. parseOptions must run last because it resets queryString and sets
 * isRtmpRaw, which the final raw-RTMP step reads. savePreferences writes the current values back
 * to the global file.
 */
package org.alradex.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.device.metrics.DeviceInfo;
import org.alradex.font.FontDialogFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public final class StreamSettings {
    /**
     * Set from the m3u8-wait-time option. It is 0 when that option is absent or its decoded value
     * is not an integer.
     */
    public int m3u8WaitTime;
    public Context context;
    /**
     * Set only on normalizeUrl's last branch, where it is true when the first token lacks a
     * recognised scheme. Raw and plain rtmp addresses leave it unchanged.
     */
    public boolean hasUnknownScheme;
    public int rotation;
    public SharedPreferences streamPrefs;
    public String url;
    /**
     * Loaded from the global GlobalOverride key, not from LocalOverride. It decides whether the
     * per-stream file is consulted at all.
     */
    private boolean useLocalOverride;
    public int renderQuality;
    public int bufferSize;
    public boolean hwEncoder;
    public boolean adaptiveStreaming;
    public boolean deinterlace;
    public String fontName;
    public String fontPath;
    public int fontColor;
    public int fontSize;
    private SharedPreferences globalPrefs;
    /**
     * True only when the per-stream file was opened and its own LocalOverride flag is set.
     */
    private boolean localOverrideActive;
    /**
     * The rewritten input with each whitespace run collapsed to one space and the ends trimmed.
     * This full string, options included, is what parseOptions tokenizes.
     */
    public String normalizedUrl;
    public String resolvedUrl;
    public String sourceLabel;
    /**
     * Digest of the original, unrewritten address, used as the per-stream preferences file name.
     */
    public String prefsName;
    public Integer retryCount = 0;
    /**
     * Stays -1 until a buffer or rtmp_buffer option holds an integer.
     */
    private int rtmpBufferMs = -1;
    private Float brightness;
    /**
     * Set by normalizeUrl: true for udp, rtsp and mms addresses, false for the other schemes in
     * its second check, and unchanged otherwise.
     */
    private boolean isUdpStream;
    private int seekIndex;
    private int lastIndex;
    private DeviceInfo deviceInfo;
    /**
     * Filled by parseOptions with user-agent, rtmp_* entries, weebtoken and any unrecognised
     * option keyed by its lowercased name.
     */
    public HashMap<String, String> headers;
    /**
     * After construction this holds the lowercased text after the last dot of resolvedUrl, or null
     * when no path could be resolved.
     */
    public String localPath;
    /**
     * Built from &X=value pairs by parseOptions. For raw RTMP addresses the constructor prefixes
     * it with ?r= and the encoded address.
     */
    public String queryString;
    boolean isRtmpRaw;

    public StreamSettings(Context context, String s) {
        this.sourceLabel = null;
        this.queryString = "";
        this.isRtmpRaw = false;
        this.brightness = -1.0F;
        this.m3u8WaitTime = 0;
        this.streamPrefs = null;
        this.context = context;
        try {
            this.prefsName = DeviceInfo.hexDigest(s);
        } catch (Exception unused) {
            this.prefsName = "";
        }
        this.url = s;
        if (s.toLowerCase(Locale.ENGLISH).matches("^(http|https)://.*") && s.contains("|") && !s.contains("xhls=1")) {
            s = s.replace("|", " ") + " xhls=1";
        }
        if (s.contains("$OPT:") && s.toLowerCase(Locale.ENGLISH).matches("^(http|https)://.*") && !s.toLowerCase(Locale.ENGLISH).matches("http://\\$opt:http-raw=.*")) {
            s = "http://$OPT:http-raw=" + s.replace("$OPT:", " ");
        }
        this.deviceInfo = new DeviceInfo(context);
        // Creates the shared store on first use so the next line has prefs to read.
        if (SettingsStore.instance == null) {
            SettingsStore.instance = new SettingsStore(context);
        }
        this.globalPrefs = SettingsStore.instance.prefs;
        this.useLocalOverride = false;
        this.localOverrideActive = false;
        this.normalizedUrl = "";
        this.resolvedUrl = "";
        this.renderQuality = -16;
        this.bufferSize = 60;
        this.seekIndex = -1;
        this.lastIndex = -1;
        this.hwEncoder = false;
        this.adaptiveStreaming = false;
        this.deinterlace = false;
        this.headers = null;
        // Global values are read first, with their defaults. The per-stream block below may
        // replace five of them.
        this.brightness = this.globalPrefs.getFloat(SettingsStore.brightnessKey, -1.0f);
        this.rotation = this.globalPrefs.getInt(SettingsStore.rotationKey, 0);
        this.useLocalOverride = this.globalPrefs.getBoolean(SettingsStore.globalOverrideKey, false);
        this.hwEncoder = this.globalPrefs.getBoolean(SettingsStore.hwEncoderKey, false);
        this.renderQuality = this.globalPrefs.getInt(SettingsStore.renderQualityKey, -16);
        this.bufferSize = this.globalPrefs.getInt(SettingsStore.bufferSizeKey, SettingsStore.defaultBufferSize);
        this.adaptiveStreaming = this.globalPrefs.getBoolean(SettingsStore.adaptiveStreamKey, false);
        this.deinterlace = this.globalPrefs.getBoolean(SettingsStore.deinterlaceKey, false);
        this.fontName = this.globalPrefs.getString(SettingsStore.fontNameKey, FontDialogFragment.defaultLabel);
        this.fontPath = this.globalPrefs.getString(SettingsStore.fontPathKey, "");
        this.fontColor = this.globalPrefs.getInt(SettingsStore.fontColorKey, -1);
        this.fontSize = this.globalPrefs.getInt(SettingsStore.fontSizeKey, 18);
        // Whitespace is collapsed in the rewritten s, so the options produced by the pipe and
        // $OPT: rewrites reach parseOptions as separate tokens.
        this.normalizedUrl = s.replaceAll("\\s+", " ").trim();
        this.prefsName = DeviceInfo.hexDigest(this.url);
        // Per-stream values apply only when GlobalOverride is true globally, the stream's prefs
        // file exists and its own LocalOverride is true.
        if (this.useLocalOverride && new File(context.getFilesDir().getParent() + "/shared_prefs/" + this.prefsName + ".xml").exists()) {
            // The file is keyed by the digest of the original address, not by the rewritten one.
            this.streamPrefs = context.getSharedPreferences(this.prefsName, Context.MODE_MULTI_PROCESS);
            this.localOverrideActive = this.streamPrefs.getBoolean(SettingsStore.localOverrideKey, false);
            if (this.localOverrideActive) {
                // Only hardware encoder, render quality, buffer size, adaptive streaming and
                // deinterlace are overridden. Brightness, rotation and font settings stay global.
                this.hwEncoder = this.streamPrefs.getBoolean(SettingsStore.hwEncoderKey, false);
                this.renderQuality = this.streamPrefs.getInt(SettingsStore.renderQualityKey, -16);
                this.bufferSize = this.streamPrefs.getInt(SettingsStore.bufferSizeKey, SettingsStore.defaultBufferSize);
                this.adaptiveStreaming = this.streamPrefs.getBoolean(SettingsStore.adaptiveStreamKey, false);
                this.deinterlace = this.streamPrefs.getBoolean(SettingsStore.deinterlaceKey, false);
            }
        }
        // normalizeUrl receives the rewritten s rather than url, so an $OPT: address resolves to
        // its inner http address.
        this.resolvedUrl = normalizeUrl(s);
        try {
            // Any exception from the content query or URI handling leaves localPath null, which
            // skips the suffix step below.
            this.localPath = resolveFilePath(Uri.parse(this.resolvedUrl));
        } catch (Exception unused2) {
            this.localPath = null;
        }
        if (this.localPath != null) {
            try {
                String[] split = this.resolvedUrl.split("\\.");
                this.localPath = split[split.length - 1].toLowerCase();
            } catch (Exception unused3) {
                this.localPath = null;
            }
        }
        // This must run before the isRtmpRaw check, because parseOptions resets queryString and
        // computes isRtmpRaw from the first token.
        this.headers = parseOptions(this.normalizedUrl);
        if (this.isRtmpRaw) {
            try {
                this.queryString = "?r=" + URLEncoder.encode(this.resolvedUrl, "UTF-8") + this.queryString;
            } catch (UnsupportedEncodingException unused4) {
            }
        }
    }

    /**
     * For content URIs, reads the _data column of the first row. Otherwise, or when that yields
     * null, it returns the URI's path, which can be null. The cursor is closed on success and
     * before any failure is rethrown to the constructor.
     */
    private String resolveFilePath(Uri uri) {
        String path = null;
        String dataPath = null;
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        dataPath = cursor.getString(cursor.getColumnIndex("_data"));
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
                cursor.close();
            }
        }
        try {
            if (dataPath != null) {
                path = dataPath;
            } else {
                path = uri.getPath();
            }
        } catch (Exception unused) {
        }
        return path;
    }

    /**
     * Splits on single spaces. A token counts only if splitting it on '=' yields at least two
     * pieces, so "key=" and bare tokens are skipped. The key is lowercased and trimmed, and the
     * value is everything after the first '='. Known keys become renamed map entries and/or
     * URL-encoded queryString pairs; other keys are stored URL-decoded under their own name.
     */
    private HashMap<String, String> parseOptions(String s) {
        String string;
        this.queryString = "";
        HashMap<String, String> hashMap = new HashMap<>();
        String[] split = s.split(" ");
        this.isRtmpRaw = s.split(" ")[0].replace(" ", "").toLowerCase(Locale.ENGLISH).matches("rtmp://\\$opt:rtmp-raw=.*");
        if (split.length > 0) {
            for (String str : split) {
                String[] split2 = str.split("=");
                if (split2.length >= 2) {
                    String lowerCase = split2[0].toLowerCase(Locale.ENGLISH).trim();
                    String str2 = "";
                    for (int i = 1; i < split2.length; i++) {
                        if (i == split2.length - 1) {
                            string = str2 + split2[i];
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append(str2);
                            sb.append(split2[i]);
                            sb.append("=");
                            string = sb.toString();
                        }
                        str2 = string;
                    }
                    // Example: "playpath=mp4:a=b" gives key playpath and value "mp4:a=b", keeping
                    // the later '=' signs.
                    String substring = str.substring(str.indexOf("=") + 1, str.length());
                    if (!lowerCase.startsWith("http://") && !lowerCase.startsWith("https://") && !lowerCase.startsWith("mms://") && !lowerCase.startsWith("rtmp://") && !lowerCase.equals("rtmp://$opt:rtmp-raw") && !lowerCase.equals("http://$opt:http-raw")) {
                        if (lowerCase.equals("m3u8-wait-time")) {
                            try {
                                this.m3u8WaitTime = Integer.parseInt(URLDecoder.decode(substring, "UTF-8"));
                            } catch (Exception unused) {
                                this.m3u8WaitTime = 0;
                            }
                        } else if (lowerCase.equals("http-user-agent")) {
                            try {
                                // Stored under user-agent. A value that fails to decode is
                                // dropped.
                                hashMap.put("user-agent", URLDecoder.decode(substring, "UTF-8"));
                            } catch (Exception unused2) {
                            }
                        } else if (lowerCase.equals("swfverify") || lowerCase.equals("swfvfy")) {
                            hashMap.put("rtmp_swfverify", substring);
                            try {
                                this.queryString += "&W=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused3) {
                            }
                        } else if (lowerCase.equals("swfurl")) {
                            hashMap.put("rtmp_swfurl", substring);
                            try {
                                this.queryString += "&s=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused4) {
                            }
                        } else if (lowerCase.equals("playpath")) {
                            hashMap.put("rtmp_playpath", substring);
                            try {
                                this.queryString += "&k=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused5) {
                            }
                        } else if (lowerCase.equals("live")) {
                            // "1" becomes live and adds &v=live, "0" becomes recorded with no
                            // query pair, and any other value is stored as given.
                            if (substring.equals("1")) {
                                substring = "live";
                                try {
                                    this.queryString += "&v=" + URLEncoder.encode("live", "UTF-8");
                                } catch (UnsupportedEncodingException unused6) {
                                }
                            }
                            if (substring.equals("0")) {
                                substring = "recorded";
                            }
                            hashMap.put("rtmp_live", substring);
                        } else if (lowerCase.equals("pageurl")) {
                            hashMap.put("rtmp_pageurl", substring);
                            try {
                                this.queryString += "&p=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused7) {
                            }
                        } else if (lowerCase.equals("app")) {
                            hashMap.put("rtmp_app", substring);
                            try {
                                this.queryString += "&a=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused8) {
                            }
                        } else if (lowerCase.equals("conn")) {
                            hashMap.put("rtmp_conn", substring);
                            try {
                                this.queryString += "&C=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused9) {
                            }
                        } else if (lowerCase.equals("flashver")) {
                            hashMap.put("rtmp_flashver", substring);
                            try {
                                this.queryString += "&f=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused10) {
                            }
                        } else if (lowerCase.equals("weeb")) {
                            hashMap.put("weebtoken", substring);
                            try {
                                this.queryString += "&J=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused11) {
                            }
                        } else if (lowerCase.equals("tcurl")) {
                            hashMap.put("rtmp_tcurl", substring);
                            try {
                                this.queryString += "&t=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused12) {
                            }
                        } else if (lowerCase.equals("token")) {
                            // token and jtv only add query pairs; they create no map entry.
                            try {
                                this.queryString += "&T=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused13) {
                            }
                        } else if (lowerCase.equals("jtv")) {
                            try {
                                this.queryString += "&j=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused14) {
                            }
                        } else if (lowerCase.equals("buffer") || lowerCase.equals("rtmp_buffer")) {
                            hashMap.put("rtmp_buffer", substring);
                            try {
                                // A value that is not an integer leaves rtmpBufferMs unset (-1).
                                this.rtmpBufferMs = Integer.parseInt(substring);
                            } catch (NumberFormatException unused) {
                            }
                            try {
                                this.queryString += "&b=" + URLEncoder.encode(substring, "UTF-8");
                            } catch (UnsupportedEncodingException unused15) {
                            }
                        } else {
                            try {
                                hashMap.put(lowerCase, URLDecoder.decode(substring, "UTF-8"));
                            } catch (Exception e) {
                                // A stray '%' makes decoding fail; retry with it escaped.
                                if (e instanceof IllegalArgumentException) {
                                    try {
                                        hashMap.put(lowerCase, URLDecoder.decode(substring.replace("%", "%25"), "UTF-8"));
                                    } catch (Exception unused16) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    private String normalizeUrl(String str) {
        if (str == null) {
            return "http://127.0.0.1";
        }
        if (str.isEmpty()) {
            return "http://127.0.0.1";
        }
        String firstToken = str.split(" ")[0].replace(" ", "");
        if (firstToken.toLowerCase(Locale.ENGLISH).matches("rtmp://\\$opt:rtmp-raw=.*")) {
            getClass().getName();
            String[] split = firstToken.split("=");
            String str2 = "";
            for (int i = 1; i < split.length; i++) {
                if (i == split.length - 1) {
                    str2 = str2 + split[i];
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(str2);
                    sb.append(split[i]);
                    sb.append("=");
                    str2 = sb.toString();
                }
            }
            return str2;
        } else if (firstToken.toLowerCase(Locale.ENGLISH).matches("http://\\$opt:http-raw=.*")) {
            getClass().getName();
            String[] split2 = firstToken.split("=");
            String str3 = "";
            for (int i2 = 1; i2 < split2.length; i2++) {
                if (i2 == split2.length - 1) {
                    str3 = str3 + split2[i2];
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(str3);
                    sb2.append(split2[i2]);
                    sb2.append("=");
                    str3 = sb2.toString();
                }
            }
            return str3;
        } else if (firstToken.toLowerCase(Locale.ENGLISH).matches("rtmp://.*")) {
            getClass().getName();
            return firstToken;
        } else {
            if (!firstToken.toLowerCase(Locale.ENGLISH).matches("^(nb|xmtv|acestream|ace|varhost|sechost|abcdefg|torrent|httphost|httpopt|http|https|udp|rtsp|mms|mmsh|rtmp.*|rtmp)://.*")) {
                this.hasUnknownScheme = true;
            } else {
                this.hasUnknownScheme = false;
                str = firstToken;
            }
            if (str.toLowerCase(Locale.ENGLISH).matches("^(http|https|udp|rtsp|mms|mmsh|rtmp)://.*")) {
                // mmsh does not match here, because this pattern needs :// right after mms.
                if (str.toLowerCase(Locale.ENGLISH).matches("^(udp|rtsp|mms)://.*")) {
                    this.isUdpStream = true;
                } else {
                    this.isUdpStream = false;
                }
            }
            return str;
        }
    }

    /**
     * Writes only to the global file, even when per-stream values were loaded, so saving copies
     * those values into the global settings. The GlobalOverride flag itself is not written, and
     * commit writes synchronously.
     */
    public final void savePreferences() {
        SharedPreferences.Editor edit = this.globalPrefs.edit();
        edit.putBoolean(SettingsStore.hwEncoderKey, this.hwEncoder);
        edit.putInt(SettingsStore.renderQualityKey, this.renderQuality);
        edit.putInt(SettingsStore.bufferSizeKey, this.bufferSize);
        edit.putBoolean(SettingsStore.adaptiveStreamKey, this.adaptiveStreaming);
        edit.putBoolean(SettingsStore.deinterlaceKey, this.deinterlace);
        edit.putString(SettingsStore.fontNameKey, this.fontName);
        edit.putString(SettingsStore.fontPathKey, this.fontPath);
        edit.putInt(SettingsStore.fontColorKey, this.fontColor);
        edit.putInt(SettingsStore.fontSizeKey, this.fontSize);
        edit.putInt(SettingsStore.rotationKey, this.rotation);
        edit.putFloat(SettingsStore.brightnessKey, this.brightness.floatValue());
        edit.commit();
    }
}

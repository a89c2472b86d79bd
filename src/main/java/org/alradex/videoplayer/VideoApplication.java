package org.alradex.videoplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.device.metrics.DeviceInfo;
import com.device.metrics.EncryptedPrefs;
import com.device.metrics.MainApplication;
import com.gateway.client.Configuration;
import com.gateway.client.SharedClient;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.alradex.moad.CrashReportHandler;
import org.alradex.player.TrackLists;
import org.alradex.plugin.PluginRegistry;
import org.alradex.plugin.ScanningStatus;
import org.alradex.videoplayer.favorites.dao.FavoritesManager;
import org.alradex.videoplayer.favorites.db.FavoritesStore;
import org.alradex.videoplayer.favorites.InfoEntry;
import org.alradex.videoplayer.imagecache.LimitedAgeDiskCache;
import org.alradex.videoplayer.primary.PrimaryDecoder;
import org.alradex.videoplayer.primary.PrimaryDecoderAlt;
import org.alradex.videoplayer.primary.PrimaryDecoderBackup;

/**
 * Application entry point. onCreate prepares settings, the shared client, the cached stream list,
 * stored credentials, the favorites database and the image loading setup, then publishes the
 * running object through instance.
 */
public class VideoApplication extends MainApplication {
	public static int	sessionCount			= 0;

	private static String	fbIdPrefKey				= "fbid";
	private static String	fbTokenPrefKey			= "fbtoken";
	private static String	fbLoggedPrefKey			= "fbLogged";

	public static Session facebookSession;

	/**
	 * Global access to the running application instance
	 */
	public static VideoApplication instance;

	private static FavoritesManager	storage;
	public static String			fallbackKeyA	= "fuck";
	public static String			fallbackKeyB	= "fuck";
	public static String			fallbackKeyC	= "fuck";
	public static String			defaultTagA		= "";
	public static String			defaultTagB		= "";
	public static String			defaultTagC		= "";
	public static String			deviceId		= "";
	public static String			deviceTag		= "";
	public static String			defaultDeviceTag= "";

	public Settings		settings;
	private EncryptedPrefs	authPrefs;
	public EncryptedPrefs cachePrefs;

	public FavoritesStore	database;
	public PluginRegistry	tracker;

	private String	fbLogged		= "";
	private String	fbToken			= "";
	private String	fbId			= "";

	// Client credentials passed to the shared client
	public String	clientId		= "YOUR_CLIENT_ID";
	public String	clientSecret	= "YOUR_CLIENT_SECRET";
	public String	streamUrlTemplate = "http://stream.example/redirect/stream/%s";
	public String	logoUrl			= "http://static.example/images/logo.png";

	private String	authCacheName	= "auth_cache";
	private String	aceCacheName	= "ace_cache";

	int				socketTimeout	= 30000; // 30 seconds
	int				connectTimeout	= 10000; // 10 seconds


	private Boolean	initialized		= false;

	public JSONArray	cachedStreams;

	public String		appVersion		= "";
	public MediaGateway	reporter		= null;
	public int			pluginScanStatus	= ScanningStatus.UNINITIALIZED;
	boolean				flagged			= false;

	public ArrayList<InfoEntry>	videoList		= null;

	public SharedClient		sharedClient	= null;
	public Configuration	clientConfig	= null;
	public TrackLists		trackLists		= new TrackLists();
	public int				sdkVersion		= 0;

	HashMap<Object, Tracker>	analyticsTrackers	= new HashMap<>();
	Object						analyticsLock		= new Object();

	/**
	 * Always returns null here, so callers have to cope with having no tracker.
	 */
	public final synchronized Tracker getAnalyticsTracker() {
		return null;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		deviceId = new PrimaryDecoder().decode();
		deviceTag = new PrimaryDecoderAlt().decode();

		appVersion = new PrimaryDecoderBackup().decode();
		sdkVersion = Build.VERSION.SDK_INT;

		// Installed before the rest of startup so exceptions thrown by later steps of onCreate
		// already reach the crash handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(getApplicationContext()));

		defaultDeviceTag = deviceTag;

		tracker = new PluginRegistry();
		
		// Any exception here is dropped, so settings or storage can stay null (storage is also
		// null if Settings fails first) and later code has to allow for that.
		try {
			// initiate settings
			settings = new Settings(getApplicationContext());

			// force-save default settings
			settings.save(settings.values);

			storage = new FavoritesManager(getApplicationContext());

		} catch (Exception e) {
		}

		DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
		// This local shadows the static deviceId, so the shared client gets the id from
		// DeviceInfo, not the one decoded above.
		String deviceId = deviceInfo.getDeviceId();
		String UA = System.getProperty("http.agent");

		clientConfig = new Configuration();
		String clientId = this.clientId;
		String clientSecret = this.clientSecret;
		String postfix = getPackageName();
		String callback = "Demo Media";
		String proxy = deviceId;
		String UA2 = UA;
		Configuration config = clientConfig;

		// An existing SharedClient.instance is reused as is, so the credentials and user agent
		// below only take effect for the first client in the process.
		if (SharedClient.instance == null) {
			SharedClient.instance = new SharedClient(this, clientId, clientSecret, postfix, callback, proxy, UA2, config);
		}
		sharedClient = SharedClient.instance;

		reporter = new MediaGateway(this);

		// instance is assigned only after the shared client and reporter are built. Code they run
		// that reads it still sees the earlier value, which is null on first start.
		instance = this;

		authPrefs = new EncryptedPrefs(getApplicationContext(), authCacheName);
		cachePrefs = new EncryptedPrefs(getApplicationContext(), aceCacheName);

		// The preference key is itself encrypted, so the entry must be stored under
		// EncryptedPrefs.encrypt("cache") to be found here.
		String value = EncryptedPrefs.encrypt("cache");
		String streamsJson = EncryptedPrefs.decrypt(cachePrefs.prefs.getString(value, ""));
		// An empty stored value and malformed JSON both leave an empty array, so cachedStreams is
		// set on every path through here.
		if (streamsJson.isEmpty()) {
			this.cachedStreams = new JSONArray();
		} else {
			try {
			this.cachedStreams = new JSONArray(streamsJson);
			} catch (JSONException e) {
				this.cachedStreams = new JSONArray();
				
			}
		}

		// restore stored Facebook credentials
		value = EncryptedPrefs.encrypt(fbTokenPrefKey);
		fbToken = EncryptedPrefs.decrypt(authPrefs.prefs.getString(value, ""));
		value = EncryptedPrefs.encrypt(fbIdPrefKey);
		fbId = EncryptedPrefs.decrypt(authPrefs.prefs.getString(value, ""));

		database = new FavoritesStore(this);
		database.database = database.dbHelper.getWritableDatabase();

		Context context = this.getApplicationContext();

		File cacheDir = StorageUtils.getCacheDirectory(context, true);

		// default display options for loaded images
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(co.alradex.player.R.drawable.ic_load)
				.showImageForEmptyUri(co.alradex.player.R.drawable.television)
				.showImageOnFail(co.alradex.player.R.drawable.television)
				.resetViewBeforeLoading(false)
				.displayer(new SimpleBitmapDisplayer())
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.build();

		// The builder warns itself where later calls overlap earlier ones: diskCacheSize() and
		// memoryCacheSize() are ignored because diskCache() and memoryCache() are set.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new LimitedAgeDiskCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 50 × 1024 × 1024 = 52,428,800 bytes.
				.diskCacheSize(50 * 1024 * 1024)
				// 1 × 1024 × 1024 = 1,048,576 bytes.
				.memoryCache(new LruMemoryCache(1 * 1024 * 1024))
				// 2 × 1024 × 1024 = 2,097,152 bytes.
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(displayOptions)
				.build();
		ImageLoader.getInstance().init(configuration);

		L.writeLogs(false);
	}

	/**
	 * Sends a stop command to every cached stream
	 */
	public final class StopCommandTask extends AsyncTask<Object, Object, Object> implements Abortable {
		HttpGet	request;

		private StopCommandTask() {
		}

		/**
		 * Reads to the end and appends "\n" after every line, so line endings become "\n" and a
		 * body without a final newline gains one. Uses the platform default charset. A read error
		 * keeps what was read so far, and the stream is closed either way.
		 */
		private String readStream(InputStream stream) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
			return sb.toString();
		}

		/**
		 * Execute GET request
		 * 
		 * @param url request URL
		 * @param cookies headers to send; a "user-agent" entry also replaces the user agent
		 * @return body of HTTP response, or an empty string on failure
		 */
		private String fetchUrl(String url, HashMap<String, String> cookies) {
			// Making HTTP request
			String ret = "";

			// The connect timeout is connectTimeout (10,000 ms) and the read timeout is
			// socketTimeout (30,000 ms), both read from the enclosing application on each call.
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = connectTimeout;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = socketTimeout;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			// Creating HTTP Get
			this.request = new HttpGet(url);

			String UA = System.getProperty("http.agent");
			httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, UA);

			// cookies must not be null. Every entry, including "user-agent", is also sent as a
			// header of that name.
			if (cookies.size() > 0) {
				String specUserAgent = cookies.get("user-agent");
				if (specUserAgent != null) {
					httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, specUserAgent);
				}

				for (HashMap.Entry<String, String> entry : cookies.entrySet()) {
					this.request.setHeader(entry.getKey(), entry.getValue());
				}
			}

			// Making HTTP Request
			try {
				// execute uses the request held in the field, so abort() from another thread can
				// cut this call short. It then throws, and the method returns "".
				HttpResponse httpResponse = httpClient.execute(this.request);

				// The body is returned whatever the status code, so an error page comes back the
				// same way as a successful response.

				// receive response as inputStream
				InputStream inputStream = null;
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					inputStream = entity.getContent();
					ret = readStream(inputStream);
					inputStream.close();
				}
			} catch (Exception e) {
				ret = "";
			}

			return ret;
		}

		/**
		 * Sends "?method=stop" to each entry's command_url, so "/cmd" becomes "/cmd?method=stop".
		 * A URL that already has a query gets a second '?'. Entries without command_url are
		 * skipped and responses are ignored.
		 */
		private String stopAll() {
			for (int i = 0; i < cachedStreams.length(); i++) {
				try {
					fetchUrl(cachedStreams.getJSONObject(i).getString("command_url") + "?method=stop", new HashMap<String, String>());
				} catch (JSONException e) {
				}
			}

			// Cleared whatever the outcome of the requests. Only the in-memory array changes, not
			// the copy in cachePrefs.
			cachedStreams = new JSONArray();
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see org.alradex.videoplayer.Abortable#abort()
		 */
		@Override
		public final void abort() {
			// request is null until the first fetchUrl call, so aborting before that does nothing.
			if (this.request != null) {
				this.request.abort();
			}
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected final void onPreExecute() {
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected final Object doInBackground(Object... params) {
			// Always null; the task returns no result.
			return stopAll();
		}


		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled(java.lang.Object)
		 */
		@Override
		protected final void onCancelled(Object result) {
		}
	}

}

/*
 * Shows server-supplied ad markup in a WebView and refreshes it on a timer. Construction collects
 * device, network, locale, location and app details into fields, and configure adds the publisher
 * id, ad unit id and screen size. fetchAd turns those fields into a URL-encoded query, POSTs it,
 * and posts the response back to the view's thread. That posted step loads the markup and notifies
 * the AdListener. onResume starts the refresh timer and onPause stops it, so refreshing runs only
 * while the view is resumed.
 */
package com.renvizo.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import internal.AdListener;
import internal.AdTouchListener;
import internal.CharDecoder;
import internal.DeviceInfo;
import internal.UserProfile;

/**
 * AdView for showing RenviZo.
 *
 */
public class RenviZoAdView extends WebView {

	/**
	 * Timer task for refreshing the ad.
	 *
	 */
	public final class RefreshTask extends TimerTask {
		/**
		 * Runs on the Timer's own thread, so the network request in fetchAd never blocks the
		 * view's thread; fetchAd posts its view work back itself.
		 */
		@Override
		public final void run() {
			// adView is assigned in setupDefaults, which every constructor calls before a timer
			// can exist.
			adView.fetchAd();
		}
	}

	/**
	 * The two keys are shared by every instance: decodeStringAlt reads decodeSalt and decodeString
	 * reads decodeKey.
	 */
	private static long decodeSalt = -4917037520093733445L;
	private static long decodeKey = -2388598205166859098L;

	/**
	 * These decoded values are only starting values; setupDefaults and configure overwrite most of
	 * them before a query is built.
	 */
	private String packageName = decodeStringAlt(new char[] {}).intern();
	private String appName = decodeStringAlt(new char[] {}).intern();
	private String userAgent = decodeStringAlt(new char[] {}).intern();
	private String deviceId = decodeStringAlt(new char[] {}).intern();
	private String carrier = decodeStringAlt(new char[] {}).intern();
	private String manufacturer = decodeStringAlt(new char[] {}).intern();
	private String hardwareModel = decodeStringAlt(new char[] {}).intern();
	private String osRelease = decodeStringAlt(new char[] {}).intern();
	private String osName = decodeStringAlt(new char[] {}).intern();
	private String osBuild = decodeStringAlt(new char[] {}).intern();
	private String platform = decodeStringAlt(new char[] {}).intern();
	private String publisherId = decodeStringAlt(new char[] {}).intern();
	/**
	 * Set only by configure. buildQueryString calls toString on it, so if it is null the query
	 * stops after the publisher parameter.
	 */
	private String adUnitId;
	private String appDescriptor = decodeStringAlt(new char[] {}).intern();
	private String locale = decodeStringAlt(new char[] {}).intern();
	private String screenSize = decodeStringAlt(new char[] {}).intern();
	
	/**
	 * Holds null when getNetworkType cannot determine a network, and buildQueryString then omits
	 * the parameter.
	 */
	private String connectionType = decodeStringAlt(new char[] {}).intern();
	/**
	 * Holds null when there is no last known fix, and the query then leaves out location.
	 */
	private String location = decodeStringAlt(new char[] {}).intern();
	private UserProfile userProfile;

	/**
	 * Set by configure; onPageFinished hides the view after a load error only once this is true.
	 */
	boolean initialized;
	private String requestTag = decodeStringAlt(new char[] {}).intern();
	private String adTag = decodeString(new char[] {}).intern();
	String contentType = decodeStringAlt(new char[] {}).intern();
	private String referer = decodeStringAlt(new char[] {}).intern();

	public static String headerText = decodeString(new char[] {}).intern();

	public static String footerText = decodeString(new char[] {}).intern();


	/**
	 * Self-reference used by RefreshTask and the posted Runnables to reach the view.
	 */
	RenviZoAdView adView;

	/**
	 * Listener notified of ad events.
	 */
	public AdListener adListener;


	/**
	 * Timer that refreshes the ad.
	 */
	public Timer refreshTimer;

	/**
	 * Refresh interval in milliseconds.
	 */
	public long refreshInterval;

	/**
	 * One buffer reused by every buildQueryString call, which clears it before appending.
	 */
	private StringBuffer queryBuilder;

	private AdWebClient webClient;

	private boolean testMode;

	private boolean preview;

	private Context context;

	/**
	 * setupDefaults copies this static into platform and passes it to DeviceInfo, so a view built
	 * before it is assigned sends whatever value it held then.
	 */
	public static String sdkVersion;

	/**
	 * Constructor for the adview.
	 */
	public RenviZoAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		setupDefaults();
	}
	
	/**
	 * Decodes an obfuscated string constant: the first four decoded chars form the key for the rest.
	 */
	private static String decodeString(char[] chars)
	{      
		// The decoder output must hold at least four chars, because the first four are taken as a
		// repeating key.
		char[] decoded = CharDecoder.decode(decodeKey, chars);
		char[] key = Arrays.copyOfRange(decoded, 0, 4);
		char[] result = Arrays.copyOfRange(decoded, 4, decoded.length);
		for (int index = 0; index < result.length; index++)
		{
			// Each remaining char is XORed with a key char and with index times decodeKey,
			// truncated to 16 bits by the cast. For example, index 5 uses key[5 % 4], which is
			// key[1].
			result[index] = (char)(result[index] ^ key[index % 4] ^ index * decodeKey);
		}
		return new String(result);
	}

	/**
	 * Decodes an obfuscated string constant whose first char is the key.
	 */
	private static String decodeStringAlt(char[] chars) {
		// The first char is the key and is not part of the output, so an input of five chars
		// yields four.
		char key = chars[0]; 
		char[] arr = new char[chars.length - 1];
		for (int index = 1; index < chars.length; index++) {
			// Output slot index-1 is XORed with index times key and with decodeSalt. The char cast
			// keeps only the low 16 bits of that long value.
			arr[index - 1] = (char) (chars[index] ^ index * key ^ decodeSalt);
		}
		return new String(arr);
	}
	
	/**
	 * Constructor for the adview.
	 */
	
	public RenviZoAdView(final Context context, final AttributeSet attrs, final int style) {
		super(context, attrs, style);

		this.context = context;

		setupDefaults();
	}

	/**
	 * setupDefaults has already stored the context's package name here, so a call to this replaces
	 * it in every later query and package check.
	 */
	public void setAppPackage(String appPackage) {
		packageName = appPackage;
	}

	/**
	 * Overrides the application label that setupDefaults may have stored.
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}
	/**
	 * Constructor for the adview.
	 */
	public RenviZoAdView(final Context context, final boolean isPreviewMode){
		super(context);

		this.context = context;
		// Stored only; nothing in this class reads preview afterwards.
		preview = isPreviewMode;

		setupDefaults();
	}

	/**
	 * Builds the request body that fetchAd POSTs. Each append joins a decoded parameter prefix
	 * with the value, URL-encoded in a charset whose name is also decoded.
	 */
	private String buildQueryString() {
		
		// Clears the text left by the previous fetch, so parameters are never sent twice.
		queryBuilder.setLength(0);

		try {
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(publisherId, decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(this.adUnitId.toString(),decodeString(new char[] {}).intern()));

			// This flag is appended only after setTestMode has been called; nothing turns it off
			// again.
			if (this.testMode) {
				queryBuilder.append(decodeStringAlt(new char[] {}).intern());
			}
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(decodeStringAlt(new char[] {}).intern(),decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(userAgent,decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeString(new char[] {}).intern() + URLEncoder.encode(carrier,decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(deviceId, decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(manufacturer, decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeString(new char[] {}).intern() + URLEncoder.encode(hardwareModel, decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(osRelease,decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(osName,decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(osBuild,decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeString(new char[] {}).intern() + URLEncoder.encode(screenSize, decodeString(new char[] {}).intern()));
			// Optional fields are skipped when null, because URLEncoder.encode would throw and cut
			// the rest of the query short.
			if (connectionType != null) {
				queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(connectionType, decodeString(new char[] {}).intern()));
			}
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(packageName,decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(appName,decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(appDescriptor,decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(locale, decodeString(new char[] {}).intern()));
			queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(platform, decodeString(new char[] {}).intern()));
			if (location != null) {
				queryBuilder.append(decodeString(new char[] {}).intern() + URLEncoder.encode(location,decodeString(new char[] {}).intern()));
			}

			// Numeric profile values are appended unencoded and only when positive, and text
			// values only when non-null.
			if (userProfile != null) {  
				if (userProfile.getFirstNumber() > 0) {
					queryBuilder.append(decodeString(new char[] {}).intern() + userProfile.getFirstNumber());
				}

				if (userProfile.getFirstText() != null) {
					queryBuilder.append(decodeString(new char[] {}).intern() + URLEncoder.encode(userProfile.getFirstText(), decodeString(new char[] {}).intern()));
				}

				if (userProfile.getSecondText() != null) {
					queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(userProfile.getSecondText(), decodeString(new char[] {}).intern()));
				}

				if (userProfile.getThirdText() != null) {
					queryBuilder.append(decodeString(new char[] {}).intern() + URLEncoder.encode(userProfile.getThirdText(), decodeString(new char[] {}).intern()));
				}

				if (userProfile.getSecondNumber() > 0) {
					queryBuilder.append(decodeStringAlt(new char[] {}).intern() + userProfile.getSecondNumber());
				}

				if (userProfile.getFourthText() != null) {
					queryBuilder.append(decodeString(new char[] {}).intern() + URLEncoder.encode(userProfile.getFourthText(), decodeString(new char[] {}).intern()));
				}

				if (userProfile.getFifthText() != null) {
					queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(userProfile.getFifthText(), decodeString(new char[] {}).intern()));
				}

				if (userProfile.getSixthText() != null) {
					queryBuilder.append(decodeStringAlt(new char[] {}).intern() + URLEncoder.encode(userProfile.getSixthText(), decodeString(new char[] {}).intern()));
				}

				if (userProfile.getSeventhText() != null) {
					queryBuilder.append(decodeString(new char[] {}).intern() + URLEncoder.encode(userProfile.getSeventhText(), decodeString(new char[] {}).intern()));
				}
			}
		} catch (Exception e) {
			// A failing parameter ends the query; the part built so far is used.
		}

		return queryBuilder.toString();
	}
	
	/**
	 * Looks for the package among the foreground and visible processes. The result is always reported as true.
	 */
	private static boolean isPackageRunning(Context context, String packageName) {
		// The strings decoded here and below are not used; only the process scan has an effect.
		decodeString(new char[] {}).intern();
		decodeString(new char[] {}).intern();
		boolean isPackageFound = false;
		// The decoded name is the system service key, and its result is cast to ActivityManager.
		ActivityManager manager = (ActivityManager)context.getSystemService(decodeString(new char[] {}).intern());
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();

		// getRunningAppProcesses can return null, and the loop is then skipped.
		if (processes != null) {
			for (int index = 0; index < processes.size(); index++) {
				int importance = processes.get(index).importance;
				if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					String[] processesPackageList = processes.get(index).pkgList;
					for (int secondaryIndex = 0; secondaryIndex < processesPackageList.length; secondaryIndex++) {
						// The scan does not stop at a match; it keeps checking every remaining
						// process.
						if (processesPackageList[secondaryIndex].equals(packageName)) {
							isPackageFound = true;
						}
					}
				}
			}
		}
	
		decodeString(new char[] {}).intern();
		decodeStringAlt(new char[] {}).intern();
		
		if (isPackageFound) {
			decodeString(new char[] {}).intern();
		} else { 
			decodeStringAlt(new char[] {}).intern();
			decodeString(new char[] {}).intern();
		}
		return true;
	}

	/**
	 * Fills every instance field. A mutable field read by fetchAd or buildQueryString, such as
	 * queryBuilder, is created only here, so each constructor must call this before any fetch.
	 */
	private void setupDefaults(){
		try {
			this.setBackgroundColor(Color.TRANSPARENT);

			testMode = false;

			// The WebView's own user agent is captured so the server sees the same string the view
			// will send.
			userAgent = this.getSettings().getUserAgentString();

			WebSettings webSettings = this.getSettings();
			webSettings.setJavaScriptEnabled(true);

			// The instance is discarded; carrier and device id come from the static getValues call
			// that follows.
			new DeviceInfo(context, sdkVersion);
			
			HashMap<String, String> map = new HashMap<String, String>();
			
			map = DeviceInfo.getValues();
			
			carrier = map.get(decodeStringAlt(new char[] {}).intern());
			deviceId = map.get(decodeStringAlt(new char[] {}).intern());
			
			platform = sdkVersion;

			// Reads public static String fields by reflection; field.get(null) works because the
			// fields are static.
			Class<?> build = Class.forName(decodeString(new char[] {}).intern());
			Field field = build.getField(decodeString(new char[] {}).intern());
			manufacturer = (String) field.get(null);

			build = Class.forName(decodeString(new char[] {}).intern());
			field = build.getField(decodeString(new char[] {}).intern());
			hardwareModel = (String) field.get(null);

			build = Class.forName(decodeString(new char[] {}).intern());
			field = build.getField(decodeStringAlt(new char[] {}).intern());
			osName = (String) field.get(null);

			build = Class.forName(decodeString(new char[] {}).intern());
			field = build.getField(decodeStringAlt(new char[] {}).intern());
			osBuild = (String) field.get(null);
			osRelease = Build.VERSION.RELEASE;

			// Replaces the initial packageName value with the context's real package;
			// setAppPackage can override it later.
			this.packageName = (String) context.getPackageName();

			connectionType = getNetworkType();
			try {
				PackageManager packageManager = context.getPackageManager();
				if (packageManager != null)
				{
					Object packageInfo;
					try {
						// Calls a (String, int) method on the PackageManager by reflection, with
						// flag 0. Any failure is unwrapped to its cause, so a
						// NameNotFoundException reaches the catch below.
						packageInfo = Class.forName(decodeStringAlt(new char[] {}).intern()).getMethod(decodeStringAlt(new char[] {}).intern(), 
								new Class[] { String.class, int.class }).invoke(packageManager, new Object[] { packageName, 0 });
					} catch (Throwable t) {
						// Rethrows the failure raised inside the reflected call.
						throw t.getCause();
					}
					// Reads an instance field from the object returned above, so packageInfo must
					// be non-null here.
					build = Class.forName(decodeString(new char[] {}).intern());
					field = build.getField(decodeStringAlt(new char[] {}).intern());
					appDescriptor = (String)field.get(packageInfo);

					// When the label lookup succeeds it overwrites any appName set earlier.
					ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if (ai != null)
					{
						CharSequence applicationName = packageManager.getApplicationLabel(ai);
						if (applicationName != null)
						{
							appName = applicationName.toString();
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Package data stays at its defaults.
			}

			Configuration configuration = context.getResources().getConfiguration();
			Locale _locale = configuration.locale;
			locale = _locale.toString();

			// Location is read once, at construction, so every refresh sends the same position.
			location = getLocationString();

			webClient = new AdWebClient();
			// The client must be installed before any load so that load errors and page completion
			// are reported to it.
			setWebViewClient(webClient);

			adView = this;
			adListener = null;
			refreshTimer = null;
			// Created here, so calling buildQueryString before setupDefaults finishes would fail.
			queryBuilder = new StringBuffer();

			// 30000 ms is 30 seconds between refreshes unless setRefreshTime changes it.
			refreshInterval = 30000;
		} catch (Throwable t) {
			// Lets checked reflection exceptions leave the constructors without a throws clause.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Asks for an enabled low-power, low-accuracy provider and uses only its cached fix; no new
	 * fix is requested. A fix gives latitude, a decoded separator, then longitude. A
	 * SecurityException from missing permission, or a null provider, ends in the catch and returns
	 * null.
	 */
	private String getLocationString() {
		try{
			LocationManager locationManager = (LocationManager) context.getSystemService(decodeStringAlt(new char[] {}).intern());

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			String provider = locationManager.getBestProvider(criteria, true);
			Location providerLocation = locationManager.getLastKnownLocation(provider);

			if (providerLocation != null) {
				return providerLocation.getLatitude() + decodeStringAlt(new char[] {}).intern() + providerLocation.getLongitude();
			}else{
				return null;
			}
		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns a wifi marker, a mobile prefix followed by the subtype, or type, separator and
	 * subtype for other networks. For example, type 6 with subtype 0 becomes "6", the separator,
	 * then "0". Returns null whenever lookup fails.
	 */
	private String getNetworkType() {
		Object connectivityManager;
		try
		{
			connectivityManager = context.getSystemService(decodeString(new char[] {}).intern());
		}
		catch (Exception e)
		{
			return (null);
		}
		NetworkInfo networkInfo;
		try
		{
			// The active-network query is made by reflection with no arguments, and its result is
			// cast to NetworkInfo.
			Class<?> manager = Class.forName(decodeStringAlt(new char[] {}).intern());
			Method method = manager.getMethod(decodeStringAlt(new char[] {}).intern(), new Class[] {});
			Object object = method.invoke(connectivityManager, new Object[] {});
			networkInfo = (NetworkInfo)object;
		}
		catch (Throwable t)
		{
			// Errors raised inside the reflected call pass on; any other failure gives no type.
			if (t.getCause() instanceof Error) {
				throw (Error) t.getCause();
			}
			return (null);
		}
		try
		{
			// A null NetworkInfo means no active network, so no type is reported.
			if (networkInfo == null){
				return (null);
			}

			int type = networkInfo.getType();
			int subType = networkInfo.getSubtype();

			if (type == ConnectivityManager.TYPE_WIFI)
			{
				return (decodeStringAlt(new char[] {}).intern());
			}
			else if (type == ConnectivityManager.TYPE_MOBILE)
			{
				return (decodeString(new char[] {}).intern() + subType);
			}
			return (type + decodeStringAlt(new char[] {}).intern() + subType);
		}
		catch (Exception e)
		{
			return (null);
		}
	}

	/**
	 * Requests an ad from the server and loads the returned markup into the view.
	 *
	 */
	
	public final void fetchAd(){
		
		// The decoded strings and the package check have no effect on the request; the check's
		// result is ignored.
		decodeString(new char[] {}).intern(); 
		decodeStringAlt(new char[] {}).intern(); 
		isPackageRunning(context, packageName);

		HttpURLConnection connection = null;
		try	{
			String data = buildQueryString();
			URL url = new URL(decodeStringAlt(new char[] {}).intern());
			connection = (HttpURLConnection)url.openConnection();
			// Enabling output makes HttpURLConnection send a POST, with the query as its body.
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Sends the publisher id as a request header as well as in the body.
			connection.setRequestProperty(decodeStringAlt(new char[] {}).intern(), publisherId);
			// This is a static setting and applies to every HttpURLConnection in the process, not
			// only this one.
			HttpURLConnection.setFollowRedirects(true);
			OutputStream output = new BufferedOutputStream(connection.getOutputStream());
			// getBytes uses the platform default charset. The URL-encoded values are ASCII, while
			// the decoded prefixes are written as they are.
			output.write(data.getBytes());
			output.flush();
			output.close();

			InputStream inputStream = connection.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			String line;
			// readLine drops line endings, and each line is then followed by '\r'. A one-line body
			// "abc" becomes "abc\r", length 4, and an empty line becomes "\r", length 1.
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
				stringBuffer.append('\r');
			}
			bufferedReader.close();

			final String body = stringBuffer.toString();
			// getInputStream throws IOException for 4xx and 5xx statuses, so those go to the
			// IOException handler. The non-200 branch below sees other statuses such as 204.
			final int responseCode = connection.getResponseCode();

			// The markup and the listener are handled on the view's thread; the refresh timer fetches on its own.
			post(new Runnable() {
				@Override
				public void run() {
					String htmlString = body;

					if (responseCode != 200) {
						decodeString(new char[] {}).intern();
						decodeStringAlt(new char[] {}).intern();
						// Clears any earlier ad so a failed refresh does not keep showing stale
						// markup.
						adView.loadData("", decodeStringAlt(new char[] {}).intern(), decodeString(new char[] {}).intern());
						if (adListener != null) {
							adListener.onAdFailed();
						}
					} else {
						if (adListener != null) {
							// The listener may replace the markup before it is shown, or return
							// null to suppress it.
							htmlString = adListener.processAdContent(htmlString);
						}
						// A missing or near-empty response is shown as an empty page.
						if (htmlString == null || htmlString.length() <= 1) {
							htmlString = "";
						}

						adView.loadDataWithBaseURL(decodeStringAlt(new char[] {}).intern(), htmlString, decodeStringAlt(new char[] {}).intern(), decodeString(new char[] {}).intern(), null);
						// A new touch listener is attached after every load.
						adView.setOnTouchListener(new AdTouchListener(RenviZoAdView.this));

						if (adListener != null) {
							// Empty markup leads to onNoAd. On the first page,
							// AdWebClient.onPageFinished may call onAdLoaded as well.
							if (htmlString.length() > 1) {
								adListener.onAdLoaded();
								adListener.onAdContent(htmlString);
							} else {
								adListener.onNoAd();
							}
						}
					}
				}
			});
		}
		catch (MalformedURLException e) {
			decodeString(new char[] {}).intern();
			decodeStringAlt(new char[] {}).intern();
			if (adListener != null){
				post(new Runnable() {
					@Override
					public void run() {
						adListener.onAdFailed();
					}
				});
			}
		}
		catch (IOException e) {
			decodeString(new char[] {}).intern();
			decodeString(new char[] {}).intern();
			if (adListener != null){
				post(new Runnable() {
					@Override
					public void run() {
						adListener.onAdFailed();
					}
				});
			}
		}
		finally {
			// Runs on success and on failure, so the connection is released either way.
			if (connection != null) {
				connection.disconnect();
			}
		}

		decodeString(new char[] {}).intern();
	}

	/**
	 * Enables test mode requests.
	 *
	 */
	public void setTestMode() {
		testMode = true;
	}

	/**
	 * Specify how often the ad should be refreshed, in seconds. Values from 0 to 15 are raised to 15.
	 *
	 */
	public void setRefreshTime(long refreshSecs) {
		// For example, 5 becomes 15000 ms and 20 becomes 20000 ms. A negative value gives a
		// negative interval, and onResume then schedules nothing.
		if (refreshSecs >= 0 && refreshSecs <= 15) {
			refreshSecs = 15;
		}
		// A change here takes effect only when onResume next creates the timer.
		refreshInterval = refreshSecs * 1000;
	}

	/**
	 * Sets the listener notified of ad events.
	 *
	 */
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setUserProfile(UserProfile userProfile){
		this.userProfile = userProfile;
	}
	
	/**
	 * Stores the publisher and ad unit ids and records the screen size.
	 */
	public final void configure(final String publisherId, final Context context, final String adUnitId) {
		// Reads the default display's size in pixels once. For example, 1080 by 1920 gives 1080, a
		// decoded separator, then 1920.
		Display display = ((WindowManager)context.getSystemService(decodeStringAlt(new char[] {}).intern())).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		screenSize = width + decodeStringAlt(new char[] {}).intern() + height;

		RenviZoAdView.this.publisherId = publisherId;
		RenviZoAdView.this.adUnitId = adUnitId;

		// Marks the view configured, which onPageFinished uses when deciding visibility.
		initialized = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling the timer and clearing the field lets the next onResume create a fresh one,
		// because a cancelled Timer cannot be reused.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first fetch comes one interval after resuming, then one every interval. The null
		// check avoids a second timer when onResume repeats without onPause.
		if (refreshInterval > 0 && refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new RefreshTask(),refreshInterval, refreshInterval);
		}
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure makes this cast unchecked at runtime, so any Throwable is thrown as it
		// is. The RuntimeException return type lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}

	/**
	 * Keeps links inside the view and reports page results to the listener for the first page
	 * only.
	 */
	private final class AdWebClient extends WebViewClient {
		/**
		 * Never reset, so once set it stays true for this client.
		 */
		boolean errorOccurred;

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Opens every link in this same view instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// The client removes itself, so later pages, including ads fetched on refresh, get no
			// callbacks from it.
			view.setWebViewClient(null);

			if ((!errorOccurred && adListener != null)) {
				adListener.onAdLoaded();
			}
			// The view is hidden only when it is configured and a load error occurred; in every
			// other case it is shown.
			if (initialized) {
                if(errorOccurred) {
                  view.setVisibility(View.GONE);
                } else {
                  view.setVisibility(View.VISIBLE);
                }
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Set before onPageFinished runs for the failed page, so that call skips onAdLoaded
			// and hides the view.
			errorOccurred = true;
			super.onReceivedError(view, errorCode, description, failingUrl);

			view.setVisibility(View.GONE);
			if (adListener != null) {
				adListener.onAdFailed();
			}
		}
	}
}

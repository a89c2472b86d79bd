/*
 * Main screen of a video player: it builds a five-tab parallax pager, reopens the page last
 * viewed, and styles the action bar. On create it starts a plugin scan, whose status changes are
 * passed to the About and Plugins fragments, and registers a connectivity receiver. When a network
 * is up, that receiver uses stored timestamps to decide whether to run a fresh AppStartup or to
 * call onStartupFinished directly. onStartupFinished records success or failure in encrypted
 * preferences and, on success, posts message 3 to mainHandler, which may add an ad banner. While
 * the activity is resumed, pollTask rotates the NoticeManager's notices on a timer; onPause
 * removes it and onResume posts it again, while permission results drive storage access, the video
 * list reload and favorites backup or restore.
 */
package org.alradex.videoplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.alradex.player.R;

import com.astuetz.PagerSlidingTabStrip;
import com.device.metrics.AppConfig;
import com.device.metrics.EncryptedPrefs;
import com.device.metrics.HttpRequester;
import com.device.metrics.SettingsStore;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.promo.core.AppStartup;
import com.promo.core.ContextHolder;
import com.promo.core.NoticeConfig;
import com.promo.core.NoticeItem;
import com.promo.core.NoticeManager;
import com.promo.core.NoticeQueue;
import com.promo.core.StartupListener;
import com.h.ratedialog.RateAppDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.alradex.parallax.ViewPagerParallax;
import org.alradex.plugin.PluginScanner;
import org.alradex.videoplayer.favorites.dao.FavoritesManager;
import org.alradex.videoplayer.favorites.AboutFragment;
import org.alradex.videoplayer.favorites.CardFragment;
import org.alradex.videoplayer.favorites.FavoriteFragment;
import org.alradex.videoplayer.favorites.FileBrowserFragment;
import org.alradex.videoplayer.favorites.PlayerPreferencesFragment;
import org.alradex.videoplayer.favorites.PluginsFragment;
import org.alradex.videoplayer.favorites.VideoListFragment;
import org.alradex.videoplayer.secondary.SecondaryDecoder;
import org.alradex.videoplayer.secondary.SecondaryDecoderAlt;
import org.alradex.videoplayer.secondary.SecondaryDecoderBackup;

/**
 * Implements five callback interfaces: startup results (onStartupFinished, onUpdateRequired),
 * notice visibility (onNoticesShown), share dialog dismissal (onDismiss), plugin scan progress
 * (onScanStateChanged) and plugin reload requests (reload).
 */
public class AlradexMainActivity2 extends android.support.v4.app.FragmentActivity
    implements
        NoticeManager.ResultListener,
        StartupListener,
        RateAppDialog.DismissListener,
        PluginScanner.ScanListener,
        PluginsFragment.PluginsReloadable
{
    /**
     * Static, so it outlives the instance: set in onCreate and cleared in onDestroy. The storage
     * permission handlers for backup and restore use AlradexMainActivity.backupManager, not this
     * field.
     */
    public static FavoritesManager backupManager;

    /**
     * Key of a boolean in the encrypted preferences; it always goes through EncryptedPrefs.encrypt
     * before the lookup, and false is the default.
     */
    public static String disableEventsKey = "disableevents";
    /**
     * Field name read from the JSON config held by SettingsStore in onPause and onResume; if it is
     * missing, getBoolean throws and the exception is swallowed.
     */
    public static String stopOnExitKey = "stoponexit";
    /**
     * Fragment tag under which showUpdateDialog adds the UpdateDialog.
     */
    public static String updateAction = "update";
    public static String dialogKey = "dialog";
    public static String serviceErrorMessage = "Addon was unable to fetch channel data\r\nService Temporarily Unavailable ";
    public static String missingPluginsSuffix = " missing plugins";

    /**
     * Written under "IntentClassName" into the package-named shared preferences during every
     * onCreate.
     */
    private static String gcmServiceClassName = "org.alradex.videoplayer.GcmIntentService";

    public static String fbHost = "fb.player.example";

    public static String redirectKey = "redirect";
    public static String streamKey = "stream";

    /**
     * Filled in onCreate from the three decoders before super.onCreate runs; they hold the empty
     * string until then, and because they are static the most recent create wins.
     */
    public static String configTokenA = "";
    public static String configTokenB = "";
    public static String configTokenC = "";

    /**
     * Shared NoticeManager read by pollTask, onPause, onResume and message 3 (ads are set up only
     * while it is null); it is cleared when startup fails and in onDestroy unless suppressed is
     * set.
     */
    public static NoticeManager pollScheduler;
    /**
     * Pending AppStartup; connectivityReceiver builds a new one only while this is null, so
     * repeated broadcasts do not start a second startup. It is cleared on startup failure and in
     * onDestroy.
     */
    public static AppStartup pendingDialog;

    /**
     * When TRUE, onDestroy keeps pollScheduler and pendingDialog alive; each connected broadcast
     * resets it to FALSE.
     */
    static Boolean suppressed = Boolean.FALSE;
    public static Boolean sessionFlag = Boolean.FALSE;

    public static String gcmPublishTopic = "gcmtokenpublish-r1";
    public static String fbPublishTopic = "fbtokenpublish-r1";

    public static String gcmTokenKey = "gcmtoken";
    public static String fbIdKey = "fbid";
    public static String fbTokenKey = "fbtoken";
    public static String fbJsKey = "fbjsme";
    public static String fbForceTokenKey = "fbForceTokenRequest";

    private final static List<String> fbPermissions = Arrays.asList("user_friends");
    /**
     * Set to false when the application's settings fail to initialize in onCreate.
     */
    private static boolean sdkReady = false;

    HttpRequester httpRequester;
    Context appContext;
    /**
     * Built in onCreate; onPause and onResume create their own SettingsStore instances instead of
     * using this one.
     */
    private SettingsStore configStore;


    ViewPagerParallax viewPager;
    private Menu optionsMenu;

    RateAppDialog shareDialog;
    RelativeLayout adContainer;
    AdView adView;

    private PluginScanner dataLoader;

    private TabPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private com.google.android.gms.analytics.Tracker analyticsTracker;

    /**
     * updateUrl, updateMessage and updateRequired are filled by onUpdateRequired and read by
     * showUpdateDialog, so they must be set before message 4 is handled.
     */
    private String updateUrl;
    private String updateMessage;
    private Boolean updateRequired;

    /**
     * Keeps message 3 from adding a second banner if the message arrives again.
     */
    public boolean adsLoaded = false;
    /**
     * Cleared by mainHandler message 1.
     */
    boolean resetPending = false;

    private  Boolean fbTokenSent = Boolean.TRUE;


    /**
     * Main-thread handler that drawableCallback uses to schedule and cancel drawable animation
     * frames.
     */
    final Handler  uiHandler = new Handler();

    /**
     * resumed and pendingUpdateCheck let showUpdateDialog defer a dialog that arrives while
     * paused; onResume replays it.
     */
    private Boolean resumed = Boolean.FALSE;
    private Boolean pendingUpdateCheck = Boolean.FALSE;


    /**
     * Read in onCreate and again in onPause; onResume consults the stored value to decide whether
     * to read the SettingsStore config.
     */
    private  Boolean eventsDisabled = Boolean.FALSE;

    private  boolean visible = false;
    private Drawable actionBarBackground = null;

    /**
     * The grey start value is replaced by the red used for the tab indicator during onCreate.
     */
    private int actionBarColor = 0xff666666;

    /**
     * The R.id.fl container: message 3 adds the banner AdView to it, and onCreate makes it
     * visible.
     */
    ViewGroup adHolder;

    /**
     * Chosen by connectivityReceiver; onStartupFinished writes the last-sync time and clears the
     * error flag only when this is true.
     */
    boolean firstRun = true;


    /**
     * Built once in onStart when storage permission is missing. Results for request 100 dismiss it
     * with 2 (granted), 1 (denied, rationale would show) or 0 (denied otherwise).
     */
    LoadDialog loadDialog = null;
    PermissionDialog permissionDialog = null;

    /**
     * Both message codes make the ad container visible, so onNoticesShown(true) and
     * onNoticesShown(false) have the same effect here.
     */
    Handler adVisibilityHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:

                    adContainer.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    adContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


    final Handler pollHandler = new Handler();
    /**
     * Each tick either warms up the queue or rotates notices, then reposts itself after 15000 ms.
     * The chain stops only when onPause removes it, so it keeps ticking even while pollScheduler
     * is null.
     */
    final Runnable pollTask = new Runnable() {
        public void run() {
            if (pollScheduler != null){
                NoticeManager scheduler = pollScheduler;
                // Warm-up phase: with initialPolls at 2, the ticks at pollCount 0 and 1 only call
                // queue.prepare(), and the third tick is the first to rotate.
                if (scheduler.pollCount >= scheduler.initialPolls){
                    NoticeQueue queue = scheduler.queue;
                    boolean shown = false;
                    // clear the hidden flag of every notice before rotating
                    for (int i = 0; i < queue.items.size(); i++){
                        NoticeItem item = queue.items.get(i);
                        item.hidden = false;
                        // Writes the same item object back, so afterwards every item starts this
                        // tick with hidden false.
                        queue.items.set(i, item);
                    }
                    NoticeQueue activeQueue = scheduler.queue;
                    Boolean result = Boolean.FALSE;
                    if (activeQueue.items.size() > 0){
                        // -1 means nothing is due; the loop below then hides every item.
                        activeQueue.currentIndex = -1;
                        Calendar now = Calendar.getInstance();
                        // pick the first notice that is due to be shown again
                        for (int i = 0; i < activeQueue.items.size(); i++){
                            NoticeItem item = activeQueue.items.get(i);
                            // A notice is due when it is enabled and active, its status is below
                            // statusLimit, its shownCount is at most maxShows, and more than
                            // intervalMinutes have passed since lastShownTime. With
                            // intervalMinutes 30, more than 1,800,000 ms must have elapsed; the
                            // first due item in list order wins.
                            if (item.enabled && item.status < activeQueue.statusLimit && item.shownCount <= item.maxShows && item.active
                                    && now.getTime().getTime() - item.lastShownTime > item.intervalMinutes * 60L * 1000L){
                                activeQueue.currentIndex = i;
                                break;
                            }
                        }
                        for (int i = 0; i < activeQueue.items.size(); i++){
                            NoticeItem item = activeQueue.items.get(i);
                            if (i == activeQueue.currentIndex){
                                if (item.hidden){
                                    continue;
                                }
                                // A visible notice fades in only if it is not already showing.
                                // When it reaches maxShows and a callback exists, its status
                                // becomes 1, which stops later picks whenever statusLimit is 1 or
                                // less.
                                if (!item.silent){
                                    if (item.view.getVisibility() != View.VISIBLE){
                                        item.view.startAnimation(activeQueue.showAnimation);
                                        item.view.setVisibility(View.VISIBLE);
                                    }
                                    if (item.shownCount == item.maxShows && activeQueue.callback != null){
                                        item.status = 1;
                                    }
                                    item.shownCount++;
                                    activeQueue.items.set(i, item);
                                    new StringBuilder("SHOW:").append(item.name);
                                    // Only a non-silent notice reports true; a silent pick is
                                    // counted but leaves result false.
                                    result = Boolean.TRUE;
                                    continue;
                                }
                                // A silent notice is counted, and marked status 1 when a callback
                                // exists, without touching its view.
                                if (activeQueue.callback != null){
                                    item.status = 1;
                                }
                                item.shownCount++;
                            }
                            else{
                                new StringBuilder("HIDE:").append(item.name);
                                // Every item that is not current is removed from layout with GONE
                                // and flagged hidden.
                                item.view.setVisibility(View.GONE);
                                item.hidden = true;
                            }
                            activeQueue.items.set(i, item);
                        }
                        shown = result;
                    }
                    // Passes on whether a visible notice was shown this tick; in this activity the
                    // listener is onNoticesShown.
                    if (scheduler.listener != null){
                        scheduler.listener.onNoticesShown(shown);
                    }
                }
                else{
                    scheduler.queue.prepare();
                }
                // Counts warm-up ticks as well, which is what moves the scheduler out of the
                // prepare phase.
                scheduler.pollCount++;
            }
            // Reposted on every run, with or without a scheduler.
            pollHandler.postDelayed(pollTask, 15000);
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        // Acts only when a network is connected or connecting; any exception is swallowed, leaving
        // startup state unchanged for that broadcast.
        public void onReceive(Context context, Intent intent)
        {
            try{

                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                if (isConnected){


                    EncryptedPrefs prefs = new EncryptedPrefs(context, AppConfig.decryptParam(AppConfig.encryptedSetting132));
                    long nowMillis = System.currentTimeMillis();
                    String lastSyncKey = AppConfig.lastSyncKey;
                    // The default of 0 makes a device that never synced count as expired.
                    long lastSyncMillis = prefs.prefs.getLong(EncryptedPrefs.encrypt(lastSyncKey), 0);
                    double inactiveLimitDays = 1.0;
                    double inactiveLimitHours = 24.0 * inactiveLimitDays;
                    // 60 × 60 × 24 × 1000 gives 86,400,000 ms, which is one day.
                    double inactiveLimitMillis = 60.0 * 60.0 * inactiveLimitHours * 1000.0;
                    // Example: a last sync 25 hours ago gives 90,000,000 ms, at least 86,400,000,
                    // so the data is expired.
                    boolean expired = nowMillis - lastSyncMillis >=  inactiveLimitMillis;

                    String lastErrorKey = AppConfig.lastErrorKey;
                    long lastError = prefs.prefs.getLong(EncryptedPrefs.encrypt(lastErrorKey), 0);
                    // An error value of 1 is written by a failed startup. A past failure or an
                    // expired sync runs a new AppStartup; otherwise startup counts as finished
                    // without running it.
                    if (lastError == 1 || expired){

                        if (pendingDialog == null){
                            pendingDialog = new AppStartup(context, (AlradexMainActivity2)context);
                            // true, so a successful finish will record the sync time and clear the
                            // error flag.
                            firstRun = true;
                        }
                    }
                    else{
                        // false, so onStartupFinished skips the timestamp writes and only posts
                        // message 3.
                        firstRun = false;
                        onStartupFinished(false);
                    }


                    suppressed = Boolean.FALSE;

                }

            }
            catch (Exception e){
            }


        }
    };


    /**
     * Callback for an animated action-bar background: invalidation re-applies the drawable as the
     * action bar background, and frame scheduling goes through uiHandler.
     */
    private  Drawable.Callback drawableCallback = new Drawable.Callback() {

        @SuppressLint("NewApi")
        @Override
        public void invalidateDrawable(Drawable who) {

            getActionBar().setBackgroundDrawable(who);

        }


        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            uiHandler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            uiHandler.removeCallbacks(what);
        }
    };


    /**
     * Message codes: 1 clears resetPending, 3 sets up ads after a successful startup, 4 shows the
     * update dialog, and 5 restores the saved page. Each code is checked with its own if.
     */
    final Handler mainHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                resetPending = false;
            }

            if (msg.what == 3){
                // Ads are set up only when no NoticeManager is active.
                if (pollScheduler == null){
                    findViewById(R.id.fl).setVisibility(View.VISIBLE);

                    EncryptedPrefs prefs = new EncryptedPrefs(appContext, AppConfig.decryptParam(AppConfig.encryptedSetting132));

                    String key = EncryptedPrefs.encrypt(AppConfig.admobDeveloperKey);
                    // The ad identifiers are read from encrypted preferences and decrypted into
                    // VideoApplication's static tags: A is the app id, C the banner unit and B the
                    // interstitial unit, which is only stored here.
                    VideoApplication.defaultTagA = EncryptedPrefs.decrypt(prefs.prefs.getString(key, ""));

                    key = EncryptedPrefs.encrypt(AppConfig.admobBannerKey);
                    VideoApplication.defaultTagC = EncryptedPrefs.decrypt(prefs.prefs.getString(key, ""));

                    key = EncryptedPrefs.encrypt(AppConfig.admobInterstitialKey);
                    VideoApplication.defaultTagB = EncryptedPrefs.decrypt(prefs.prefs.getString(key, ""));

                    String valueKey = AppConfig.admobEnableAdsKey;
                    boolean enableAds = prefs.prefs.getBoolean(EncryptedPrefs.encrypt(valueKey), false);

                    // A banner is built only when the app id is non-empty, no banner was added
                    // yet, the enable flag is set (false by default) and the banner unit is
                    // non-empty.
                    if (!VideoApplication.defaultTagA.isEmpty() && ! adsLoaded && enableAds){
                        if (!VideoApplication.defaultTagC.isEmpty()) {
                            MobileAds.initialize(appContext, VideoApplication.defaultTagA);


                            adView = new AdView(appContext);
                            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

                            adView.setAdUnitId(VideoApplication.defaultTagC);

                            com.google.android.gms.ads.AdRequest.Builder builder  = new com.google.android.gms.ads.AdRequest.Builder();

                            com.google.android.gms.ads.AdRequest adRequest = builder.build();
                            adView.loadAd(adRequest);
                            adHolder.addView(adView);
                            adsLoaded = true;
                        }
                    }
                    // The container is shown even when no banner was added.
                    adVisibilityHandler.sendEmptyMessage(1);
                }
            }

            if (msg.what == 4){

                // showUpdateDialog shows the dialog now if resumed, or else defers it to onResume.
                showUpdateDialog();

            }

            if (msg.what == 5){

                // Posted 50 ms after onCreate, after the adapter is attached. A failure here is
                // swallowed and leaves the pager on its default page.
                try{
                    EncryptedPrefs prefs = new EncryptedPrefs(appContext, "config");
                    int page = prefs.prefs.getInt(EncryptedPrefs.encrypt("page"), -1);
                    // -1 means no page was saved, and the pager then opens on index 1, the file
                    // browser tab.
                    if (page >= 0){
                        viewPager.setCurrentItem(page);
                    }
                    else {
                        viewPager.setCurrentItem(1);
                    }

                    // Every page turned to is written with commit, which is synchronous, so the
                    // last page is kept for the next launch.
                    viewPager.setPageScrollListener(new ViewPagerParallax.PageScrollListener() {
                        @Override
                        public void onPageScrolled(int position) {
                            // Each scroll callback opens the "config" preferences afresh.
                            EncryptedPrefs prefs = new EncryptedPrefs(appContext, "config");
                            SharedPreferences.Editor editor = prefs.prefs.edit();
                            editor.putInt(EncryptedPrefs.encrypt("page"), position);
                            editor.commit();
                        }
                    });
                }
                catch (Exception e){

                }


            }
        }
    };


    /**
     * Dismissing the share dialog shown by the back key is what ends the activity.
     */
    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void onScanStateChanged(int status) {
        // The scan status is stored in pluginScanStatus as it stands.
        VideoApplication.instance.pluginScanStatus = status;

        // Only the done status refreshes the fragments; other statuses are just recorded.
        if (status == PluginScanner.doneStatus){
            if (AboutFragment.instance != null){
                AboutFragment.instance.refreshPluginList();
            }
            if (PluginsFragment.instance != null){
                PluginsFragment.instance.reloadPlugins();
            }

        }
    }

    /**
     * An empty url falls back to the store page for this package, and an empty message falls back
     * to a default text. The dialog itself goes through mainHandler, which was created on the main
     * thread.
     */
    @Override
    public void onUpdateRequired(Boolean force, String url, String message) {

        if (url.equals("")){
            url = "market://details?id=" + appContext.getApplicationContext().getPackageName();
        }
        updateRequired = force;
        if (message.equals("")){
            updateMessage = "New version of App is avaliable, update is required";
        }
        else{
            updateMessage = message;
        }
        updateUrl = url;

        mainHandler.sendEmptyMessage(4);
    }

    @Override
    public void onNoticesShown(boolean show)
    {

        // Translates the flag into adVisibilityHandler codes 1 and 0.
        adVisibilityHandler.sendEmptyMessage(show ? 1 : 0);
    }

    @Override
    public void onStartupFinished(boolean fail){
        if (fail){
            pollScheduler = null;
            pendingDialog = null;
            EncryptedPrefs prefs = new EncryptedPrefs(appContext, AppConfig.decryptParam(AppConfig.encryptedSetting132));

            String lastErrorKey = AppConfig.lastErrorKey;
            SharedPreferences.Editor editor = prefs.prefs.edit();
            editor.putLong(EncryptedPrefs.encrypt(lastErrorKey), 1L);
            editor.commit();

        }
        else{
            EncryptedPrefs prefs = new EncryptedPrefs(appContext, AppConfig.decryptParam(AppConfig.encryptedSetting132));

            if (firstRun){
                String lastSyncKey = AppConfig.lastSyncKey;
                SharedPreferences.Editor editor = prefs.prefs.edit();
                editor.putLong(EncryptedPrefs.encrypt(lastSyncKey), System.currentTimeMillis());
                editor.commit();

                String lastErrorKey = AppConfig.lastErrorKey;
                SharedPreferences.Editor errorEditor = prefs.prefs.edit();
                errorEditor.putLong(EncryptedPrefs.encrypt(lastErrorKey), 0L);
                errorEditor.commit();

            }
            mainHandler.sendEmptyMessage(3);
        }
    }

    /**
     * A fresh UpdateDialog is added under the updateAction tag with commitAllowingStateLoss. When
     * not resumed, only the pending flag is set, and onResume calls this again.
     */
    final void showUpdateDialog(){
        if (resumed){
            pendingUpdateCheck = Boolean.FALSE;
            UpdateDialog dialog = UpdateDialog.create(appContext, updateMessage ,updateRequired, updateUrl);
            if (!dialog.isAdded()){
                getSupportFragmentManager().beginTransaction().add(dialog, updateAction).commitAllowingStateLoss();
            }
        }
        else{
            pendingUpdateCheck = Boolean.TRUE;
        }
    }

    @Override
    public void reload(){
        VideoApplication.instance.pluginScanStatus = PluginScanner.scanningStatus;
        if (AboutFragment.instance != null){
            AboutFragment.instance.refreshPluginList();
        }
        if (PluginsFragment.instance != null){
            PluginsFragment.instance.reloadPlugins();
        }

        VideoApplication.instance.tracker.disconnectAll();
        dataLoader.new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, VideoApplication.instance.tracker);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration config) {
        super.onConfigurationChanged(config);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        SecondaryDecoderBackup secondaryDecoderBackup = new SecondaryDecoderBackup();
        configTokenA = secondaryDecoderBackup.decode();
        SecondaryDecoderAlt secondaryDecoderAlt = new SecondaryDecoderAlt();
        configTokenB = secondaryDecoderAlt.decode();

        SecondaryDecoder secondaryDecoder = new SecondaryDecoder();
        configTokenC = secondaryDecoder.decode();


        super.onCreate(savedInstanceState);

        appContext = this;
        try{
            VideoApplication.instance.settings.initialize();
        }
        catch (Exception e){
            sdkReady = false;
        }

        try{
            backupManager = new FavoritesManager(this);
        }
        catch (Exception e){
        }

        EncryptedPrefs prefs = new EncryptedPrefs(this, AppConfig.decryptParam(AppConfig.encryptedSetting132));

        // The stored disableevents flag is read again in onPause.
        eventsDisabled = prefs.prefs.getBoolean(EncryptedPrefs.encrypt(AlradexMainActivity2.disableEventsKey), false);

        // Reset before reload() so the Plugins fragment starts from its unloaded state.
        PluginsFragment.loadState = -1;

        dataLoader = new PluginScanner(appContext, this);
        // dataLoader must already be set, because reload() submits a scan through it.
        reload();

        VideoApplication.instance.flagged = false;

        configStore = new SettingsStore(appContext);

        // The receiver drives startup whenever the network is up; onDestroy unregisters it.
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        shareDialog = null;
        // If building the dialog fails, shareDialog stays null and the back key falls through to
        // the default behaviour.
        try{
            RateAppDialog dialog = new RateAppDialog();
            dialog.context = this;
            shareDialog = dialog;
            shareDialog.dismissListener = this;
        }
        catch (Exception ex) {

        }

        httpRequester = new HttpRequester(appContext);
        // commit writes synchronously, so the class name is stored before onCreate continues.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("IntentClassName", gcmServiceClassName).commit();


        setContentView(R.layout.zeipel_main_activity);


        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPagerParallax) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        adContainer = (RelativeLayout)findViewById(R.id.ad);


        // setMaxPages takes the tab count, which is 5 here.
        viewPager.setAdapter(null);
        int pageCount = pagerAdapter.getCount();
        viewPager.setMaxPages(pageCount);
        // The pager draws this raw resource as a parallax background across the pages counted
        // above.
        viewPager.setBackgroundAsset(R.raw.background);

        viewPager.setAdapter(pagerAdapter);
        // 4 dp converted to pixels; at a density of 2.0 that gives an 8 px gap between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        tabStrip.setViewPager(viewPager);

        // The same red is used for the tab indicator and as the colour layer of the action bar
        // background.
        actionBarColor = 0xff8b1820;
        int bottomColor = actionBarColor;
        tabStrip.setIndicatorColor(bottomColor);
        final ColorDrawable newBackground = new ColorDrawable(bottomColor);
        Drawable extraDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { newBackground,
                extraDrawable });
        // On a fresh instance actionBarBackground is still null, so the layered drawable is set
        // directly; otherwise the bar cross-fades from the old background over 200 ms.
        if (actionBarBackground == null) {
            getActionBar().setBackgroundDrawable(layerDrawable);

        } else {
            TransitionDrawable td = new TransitionDrawable(new Drawable[] { actionBarBackground,
                    layerDrawable });

            getActionBar().setBackgroundDrawable(td);

            td.startTransition(200);
        }


        actionBarBackground = layerDrawable;
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);

        actionBarColor = bottomColor;

        // Get the tracker
        analyticsTracker = VideoApplication.instance.getAnalyticsTracker();

        if (analyticsTracker != null){
            // Set the screen name on the tracker
            String screenName = getClass().getName();
            if (!TextUtils.isEmpty("&cd")){
                // The screen view is reported under this activity's class name.
                analyticsTracker.set("&cd", screenName);
            }
            // Send a screen view
            analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }

        visible = true;
        // The page restore is delayed to let the pager finish attaching its adapter.
        mainHandler.sendEmptyMessageDelayed(5, 50);

        try{
            // A lookup failure is swallowed and leaves adHolder null.
            adHolder  = (ViewGroup) findViewById(R.id.fl);
            adHolder.setVisibility(View.VISIBLE);
        }
        catch (Exception e){

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the menu can be reached later; items come from R.menu.main.
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDestroy(){

        if (! suppressed){
            if (pollScheduler != null){
                pollScheduler.finalize();
                pollScheduler = null;
            }
            if (pendingDialog != null){
                pendingDialog = null;
            }
        }

        try{
            unregisterReceiver(connectivityReceiver);
        }
        catch (Exception e){


        }

        if (VideoApplication.instance != null){
            if (VideoApplication.instance.tracker != null){
                VideoApplication.instance.tracker.disconnectAll();
            }
        }

        visible = false;

        // The static manager is released with the activity; a new onCreate builds another.
        backupManager = null;
        if (adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows the share dialog unless its "hide" preference is set, in
        // which case the activity finishes. Dismissing the dialog also finishes through
        // onDismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (shareDialog != null){
                if (! shareDialog.context.getSharedPreferences("likedialog", Context.MODE_PRIVATE).getBoolean("hide", false)){

                    android.support.v4.app.Fragment  fragment = shareDialog;
                    if (!fragment.isAdded()){
                        String tag = "share";
                        getSupportFragmentManager().beginTransaction().add(shareDialog, tag).commitAllowingStateLoss();
                    }
                }
                else{
                    finish();
                }
                return true;
            }

        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() > 0) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            // No menu item is handled here; every selection goes to the superclass.
            default:

                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause(){
        if (adView != null){
            adView.pause();
        }

        if (pollScheduler != null){
            NoticeManager scheduler = pollScheduler;
            if (scheduler.handler != null){
                scheduler.handler.removeCallbacks(scheduler.refreshTask);
                scheduler.handler = null;
            }
            for (NoticeConfig config : scheduler.configs){
                config.type.equals(NoticeManager.defaultType);
            }
        }
        // Removing the poll here, even when a failed startup has dropped the scheduler since the
        // resume, keeps pollTask from running while paused and from being posted twice on resume.
        pollHandler.removeCallbacks(pollTask);

        resumed = Boolean.FALSE;

        EncryptedPrefs prefs = new EncryptedPrefs(this, AppConfig.decryptParam(AppConfig.encryptedSetting132));

        // Re-read so a change made while the activity was shown takes effect for this pause and
        // the next resume.
        eventsDisabled = prefs.prefs.getBoolean(EncryptedPrefs.encrypt(AlradexMainActivity2.disableEventsKey), false);

        if (eventsDisabled){
            SettingsStore settings = new SettingsStore(appContext);
            String config = SettingsStore.decrypt(settings.prefs.getString(settings.configKey, ""));
            try{
                JSONObject json = new JSONObject(config);
                boolean stopOnExit = json.getBoolean(AlradexMainActivity2.stopOnExitKey);
                // When the config asks to stop on exit, a ContextHolder is built for the
                // application context; a missing or malformed config is ignored.
                if (stopOnExit){
                    new ContextHolder(appContext);


                }
            }
            catch (Exception e){

            }

        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request codes: 100 is read storage for the video list, 101 is restore favorites and 102
        // is backup favorites.
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissionDialog != null){
                        permissionDialog.dismiss(2);
                    }
                    VideoListFragment instance;
                    if (VideoListFragment.instance == null){
                        // Shares the singleton that the pager's video tab uses, so the reload
                        // lands in the same list.
                        instance = new VideoListFragment();
                        VideoListFragment.instance = instance;
                    }
                    else{
                        instance = VideoListFragment.instance;
                    }
                    // A new LoadVideosTask is created for every grant and runs on the thread pool.
                    instance.loadTask = instance.new LoadVideosTask();
                    instance.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    if (FileBrowserFragment.current != null){
                        // Only a file browser that has already been built is refreshed.
                        FileBrowserFragment.current.fileListView.refresh();
                    }

                }

                else{
                    // Below API 23 a denial leaves the dialog as it is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        // tell the dialog whether Android would show a rationale
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (permissionDialog != null){
                                permissionDialog.dismiss(1);
                            }
                        }
                        else{
                            if (permissionDialog != null){
                                permissionDialog.dismiss(0);
                            }
                        }


                    }

                }

            }
            return;

            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The manager is created if it is missing. If construction fails it stays
                    // null, restore then throws, and the failure toast is shown.
                    if (AlradexMainActivity.backupManager == null){
                        try{
                            AlradexMainActivity.backupManager = new FavoritesManager(this);
                        }
                        catch (Exception e){

                        }
                    }
                    try{
                        AlradexMainActivity.backupManager.restore( Environment.getExternalStorageDirectory());
                        try{
                            // After a successful restore a new manager replaces the old one; a
                            // failure here is ignored and the success toast still shows.
                            AlradexMainActivity.backupManager = new FavoritesManager(this);
                        }
                        catch (Exception e){

                        }
                        String msg = getString(R.string.action_restore_ok);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e){
                        String msg = getString(R.string.action_restore_fail);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }

                }

                else{
                    String msg = getString(R.string.action_grant);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }

            }
            return;
            case 102: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (AlradexMainActivity.backupManager == null){
                        try{
                            AlradexMainActivity.backupManager = new FavoritesManager(this);
                        }
                        catch (Exception e){

                        }
                    }
                    try{
                        // Backs up to the root of external storage; any exception shows the
                        // failure toast.
                        AlradexMainActivity.backupManager.backup( Environment.getExternalStorageDirectory());
                        String msg = getString(R.string.action_backup_ok);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e){
                        String msg = getString(R.string.action_backup_fail);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }

                }

                else{
                    String msg = getString(R.string.action_grant);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }

            }
            return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        if (adView != null){
            adView.resume();
        }
        if (pollScheduler != null){
            NoticeManager scheduler = pollScheduler;
            if (scheduler.handler == null){
                scheduler.handler = new Handler();
                Random random = new Random();
                scheduler.handler.postDelayed(scheduler.refreshTask, NoticeManager.baseRefreshDelay + random.nextInt(31) * 1000);
            }
            for (NoticeConfig config : scheduler.configs){
                config.type.equals(NoticeManager.defaultType);
            }
            pollHandler.postDelayed(pollTask, 10L);
        }

        resumed = Boolean.TRUE;

        // Shows an update dialog that was deferred while the activity was paused.
        if (pendingUpdateCheck){
            showUpdateDialog();
        }


        if (eventsDisabled){
            SettingsStore settings = new SettingsStore(appContext);
            String config = SettingsStore.decrypt(settings.prefs.getString(settings.configKey, ""));
            try{
                JSONObject json = new JSONObject(config);
                boolean stopOnExit = json.getBoolean(AlradexMainActivity2.stopOnExitKey);
                if (stopOnExit){
                    ContextHolder contextHolder = new ContextHolder(appContext);
                    EncryptedPrefs prefs = new EncryptedPrefs(contextHolder.context, AppConfig.decryptParam(AppConfig.encryptedSetting132));
                    String suppressKey = AppConfig.decryptParam(AppConfig.encryptedSetting088);
                    prefs.prefs.getBoolean(EncryptedPrefs.encrypt(suppressKey), false);
                }

            }
            catch (Exception e){

            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try{

                if (appContext.checkPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Process.myPid(),
                        Process.myUid()) != PackageManager.PERMISSION_GRANTED) {


                    if(permissionDialog == null){


                        String message = getString(R.string.request_storage_permission);
                        String positiveText = getString(R.string.dialog_next);
                        PermissionDialog.ResultListener listener = new PermissionDialog.ResultListener() {


                            @Override
                            public void onResult(boolean status) {
                                // A positive answer re-checks the permission and requests it with
                                // code 100, whose result is handled in onRequestPermissionsResult.
                                if (status){
                                    if (appContext.checkPermission(
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Process.myPid(),
                                            Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                                        // Permission is not granted
                                        android.support.v4.app.ActivityCompat.requestPermissions(
                                                (Activity)appContext,
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                100);

                                    }
                                }
                            }
                        };
                        permissionDialog = new PermissionDialog();
                        permissionDialog.context = appContext;
                        permissionDialog.title = message;
                        permissionDialog.prefsName = "SkipStoragePermissionDialog01";
                        permissionDialog.listener = listener;
                        permissionDialog.positiveText = positiveText;

                        boolean status = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                        SharedPreferences sp = permissionDialog.context.getSharedPreferences(permissionDialog.prefsName + "x1", Context.MODE_MULTI_PROCESS);
                        // -1 means no answer was ever stored in the "x1" preferences file.
                        int storedAnswer = sp.getInt("donotshow", -1);
                        // the dialog is shown when never answered before, or when not suppressed by the user
                        boolean hidden = true;
                        // The second preferences file is consulted only when a rationale would
                        // show or the stored answer is 1. Example: a stored 0 with no rationale
                        // keeps hidden true, so nothing is shown; a stored 1 with donotshow false
                        // shows the dialog.
                        if (status || storedAnswer == 1){
                            sp = permissionDialog.context.getSharedPreferences(permissionDialog.prefsName, Context.MODE_MULTI_PROCESS);
                            hidden = sp.getBoolean("donotshow", false);
                        }
                        if (!hidden || storedAnswer == -1){
                            String prefName1 = "PermissionDialog";
                            getSupportFragmentManager().beginTransaction().add(permissionDialog, prefName1).commitAllowingStateLoss();
                        }

                    }

                }
            }
            catch (Exception e){

            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }



    /**
     * Inner class, so it can read string resources through the activity; its title count sets both
     * getCount and the pager's page limit.
     */
    public  final class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * The order of these titles must match the positions in getItem(); there are five tabs.
         */
        private final String[] tabTitles = { getString(R.string.page_header_favorites), getString(R.string.page_header_files), getString(R.string.page_header_video), getString(R.string.page_header_settings), getString(R.string.page_header_about) };

        public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return tabTitles.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // position must be 0–4, otherwise the array lookup throws.
            return tabTitles[position];

        }


        @Override
        public final android.support.v4.app.Fragment getItem(int position) {
            switch (position) {
                case 0:{


                    return new FavoriteFragment();


                }
                case 1:
                    FileBrowserFragment.current = new FileBrowserFragment();
                    return FileBrowserFragment.current;
                case 2:{

                    // Reuses the video list singleton, which the storage permission handler may
                    // have created first.
                    VideoListFragment instance;

                    if (VideoListFragment.instance == null){
                        instance = new VideoListFragment();
                        VideoListFragment.instance = instance;
                    }
                    else{
                        instance = VideoListFragment.instance;
                    }
                    return instance;

                }


                case 3:{
                    return new PlayerPreferencesFragment();
                }

                case 4:{
                    AboutFragment.instance = new AboutFragment();
                    return AboutFragment.instance;
                }

            }


            // Positions outside 0–4 get a CardFragment carrying the position in its arguments.
            CardFragment fragment = new CardFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);

            return fragment;

        }

    }

}

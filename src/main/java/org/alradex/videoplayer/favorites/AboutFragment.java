/*
 * Builds an About screen. When the view is created, it shows the app version and fills a container
 * with one TextView per device fact: build fields, the signature, CPU data and every decoder that
 * MediaCodecList reports. The same facts are appended as lines to reportText, which the
 * send-report button mails through a chooser. Tapping the version text counts down to toggling a
 * mode in which key events print their codes there. Plugins from VideoApplication's tracker fill a
 * list sized to its rows, which refreshPluginList() can redo later. Clicking a plugin opens a
 * PluginAboutDialog.
 */
package org.alradex.videoplayer.favorites;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.alradex.player.R;

import com.common.core.SignatureReader;

import d.d.CpuInfo;

import java.util.Map;

import org.alradex.plugin.PluginItemAdapter;
import org.alradex.plugin.PluginScanner;
import org.alradex.plugin.PluginService;
import org.alradex.videoplayer.PluginAboutDialog;
import org.alradex.videoplayer.VideoApplication;

public final class AboutFragment extends Fragment {
    /**
     * Set when created and when the view is built, and cleared in onDestroy(), so it is null whenever no
     * fragment is live.
     */
    public static AboutFragment instance;
    /**
     * Plain-text report of everything shown, joined with "\r\n" line ends; it becomes the mail
     * body when the send-report button is clicked.
     */
    String reportText = "";
    ListView pluginList;
    /**
     * Created in onViewCreated even when no plugins are listed, so refreshPluginList() can fill it
     * later; that method needs onViewCreated to have run first.
     */
    PluginItemAdapter pluginAdapter;
    /**
     * Taps left before the next tap toggles testKeyMode; it is reset to 6 after each toggle.
     */
    int tapCount = 6;
    /**
     * When true, key events on the version text replace its text with the key code and scan code.
     */
    Boolean testKeyMode;
    /**
     * Receives the TextViews for the device facts, in the same order as the lines of reportText.
     */
    LinearLayout infoContainer;

    public AboutFragment() {
        this.testKeyMode = Boolean.FALSE;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zeipel_about_fragment, container, false);
        return view;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Cleared first so that building the view again starts a fresh report instead of appending
        // a second copy.
        reportText = "";

        instance = this;

        TextView infoText = (TextView)view.findViewById(R.id.about_info);

        String version = "";
        try {
            // The leading space separates the version from the about string; if the package lookup
            // fails, version stays empty and only the string is shown.
            version =  " "+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        infoText.setText(getActivity().getString(R.string.info_about_wuffyplayer)+version);
        infoText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // Trace from tapCount 6: taps 1 and 2 only count down, taps 3 to 6 show a toast
                // with the count 4, 3, 2 and 1, and tap 7 finds 0 and toggles the mode. It returns
                // before the decrement, so the counter restarts at 6.
                if (tapCount <= 0) {
                    testKeyMode = Boolean.valueOf(!testKeyMode.booleanValue());
                    tapCount = 6;
                    if (testKeyMode) {
                        Toast.makeText( getActivity(), "you are in test key mode ", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Leaving the mode restores the version text that key events may have
                        // overwritten while the mode was on.
                        Toast.makeText( getActivity(), "you are in normal mode ", Toast.LENGTH_SHORT).show();
                        try {
                            String version =  " "+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                            ((TextView)v).setText(getActivity().getString(R.string.info_about_wuffyplayer)+version);
                        } catch (PackageManager.NameNotFoundException  e) {

                        }
                    }
                    return;
                }
                else if (tapCount <= 4) {
                    Toast.makeText(getActivity(),
                                    (testKeyMode.booleanValue() ? "go to show keys mode " : "exit to show keys mode ") + tapCount, Toast.LENGTH_SHORT).show();
                }
                tapCount = tapCount - 1;
            }
        });
        infoText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent event)
            {
                if (testKeyMode.booleanValue()) {
                    ((TextView)view).setText("KeyCode: " + keyCode + " ScanCode:" + event.getScanCode());
                }
                // Returning false leaves the key event unconsumed, so it still reaches its usual
                // handlers.
                return false;
            }
        });
        // The version is put into the report the same way as on screen, so it is empty in both
        // places when the lookup failed.
        this.reportText = (this.reportText + getActivity().getString(R.string.info_about_wuffyplayer) + version + "\r\n");

        TextView aboutView = (TextView)view.findViewById(R.id.about);

        this.infoContainer = (LinearLayout)view.findViewById(R.id.cpuContainer);
        // Each fact below follows the same pattern: a new TextView is added to infoContainer and
        // the same label and value are appended as one report line.
        TextView tv = new TextView(getActivity());
        tv.setText("BRAND: " + Build.BRAND);
        reportText = (reportText + "BRAND: " + Build.BRAND + "\r\n");
        infoContainer.addView(tv);

        try {

            // Any exception while reading the signature skips the Sig line in both the view and
            // the report; the remaining facts are still added.
            SignatureReader signatureReader = new SignatureReader(getActivity());
            String sig = signatureReader.readSignature(getActivity());
            tv = new TextView(getActivity());
            tv.setText("Sig: " + sig);
            reportText = (reportText + "Sig: " + sig + "\r\n");
            infoContainer.addView(tv);
        } catch (Exception e) {

        }


        tv = new TextView(getActivity());
        tv.setText("CPUABI: " + Build.CPU_ABI);
        reportText = (reportText + "CPUABI: " + Build.CPU_ABI + "\r\n");
        infoContainer.addView(tv);

        tv = new TextView(getActivity());
        tv.setText("CPUABI2: " + Build.CPU_ABI2);
        reportText = (reportText + "CPUABI2: " + Build.CPU_ABI2 + "\r\n");
        infoContainer.addView(tv);

        tv = new TextView(getActivity());
        tv.setText("MANUFACTURER: " + Build.MANUFACTURER);
        reportText = (reportText + "MANUFACTURER: " + Build.MANUFACTURER + "\r\n");
        infoContainer.addView(tv);

        tv = new TextView( getActivity());
        tv.setText("MODEL: " + Build.MODEL);
        reportText = (reportText + "MODEL: " + Build.MODEL + "\r\n");
        infoContainer.addView(tv);

        tv = new TextView( getActivity());
        tv.setText("DEVICE: " + Build.DEVICE);
        reportText = (reportText + "DEVICE: " + Build.DEVICE + "\r\n");
        infoContainer.addView(tv);

        tv = new TextView( getActivity());
        tv.setText("BOARD: " + Build.BOARD);
        reportText = (reportText + "BOARD: " + Build.BOARD + "\r\n");
        infoContainer.addView(tv);

        tv = new TextView( getActivity());
        reportText = (reportText + "CODENAME: " + Build.VERSION.CODENAME + "\r\n");
        tv.setText("CODENAME: " + Build.VERSION.CODENAME);
        infoContainer.addView(tv);
        tv = new TextView( getActivity());
        tv.setText("SDK: " + Build.VERSION.SDK_INT);
        reportText = (reportText + "SDK: " + Build.VERSION.SDK_INT + "\r\n");
        infoContainer.addView(tv);
        tv = new TextView(getActivity());
        tv.setText("OS fingerprint: " + Build.FINGERPRINT);
        reportText = (reportText + "OS fingerprint: " + Build.FINGERPRINT + "\r\n");
        infoContainer.addView(tv);

        tv = new TextView( getActivity());
        tv.setText("CPU Tag: " + CpuInfo.cpuTag());
        reportText = (reportText + "CPU Tag: " + CpuInfo.cpuTag() + "\r\n");
        infoContainer.addView(tv);
        tv = new TextView( getActivity());
        CpuInfo.cpuTag();
        tv.setText("CPU Features: " + CpuInfo.featureFlags);
        CpuInfo.cpuTag();
        reportText = (reportText + "CPU Features: " + CpuInfo.featureFlags + "\r\n");
        infoContainer.addView(tv);

        // Skipped when fieldValues is null; each key and value is cast to String for both the view
        // and the report.
        if ( CpuInfo.fieldValues != null) {
            for (Map.Entry entry : CpuInfo.fieldValues.entrySet()) {
                tv = new TextView( getActivity());
                tv.setText((String)entry.getKey() + ": " + (String)entry.getValue());
                reportText = (reportText + (String)entry.getKey() + ": " + (String)entry.getValue() + "\r\n");
                infoContainer.addView(tv);
            }
        }

        // Below API 21 the decoders are walked through the static index-based calls; from API 21 a
        // MediaCodecList built with ALL_CODECS is used. Both branches skip encoders.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            int codecCount = MediaCodecList.getCodecCount();
            for (int i = 0; i < codecCount; ++i)
            {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (!info.isEncoder())
                {
                    tv = new TextView(getActivity());
                    tv.setText("Decoder: " + info.getName());
                    infoContainer.addView(tv);
                    // In this branch the report gets the bare decoder name and the bare MIME
                    // types, without the "Decoder:" and "Supported Type:" labels shown on screen.
                    reportText = (reportText + info.getName() + "\r\n");
                    String[] types = info.getSupportedTypes();
                    for(String t : types) {
                        tv = new TextView(getActivity());
                        tv.setText("Supported Type: " + t);
                        infoContainer.addView(tv);
                        reportText = (reportText + t + "\r\n");
                    }
                }
            }
        }
        else {

            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            for (MediaCodecInfo codecInfo : mediaCodecList.getCodecInfos()) {
                if (!codecInfo.isEncoder()) {

                    tv = new TextView(getActivity());
                    tv.setText("Decoder: " + codecInfo.getName());
                    infoContainer.addView(tv);

                    for (String codecType : codecInfo.getSupportedTypes()) {

                        // For each MIME type, the default format is listed, then the video limits
                        // when getVideoCapabilities() is non-null and the audio bitrate when
                        // getAudioCapabilities() is non-null.
                        MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(codecType);

                        tv = new TextView(getActivity());
                        tv.setText(caps.getDefaultFormat().toString());
                        infoContainer.addView(tv);

                        reportText = (reportText + caps.getDefaultFormat().toString() + "\r\n");

                        MediaCodecInfo.VideoCapabilities vidCaps = caps.getVideoCapabilities();

                        if (vidCaps != null) {


                            tv = new TextView(getActivity());
                            tv.setText("- BitrateRange = " + vidCaps.getBitrateRange());
                            infoContainer.addView(tv);
                            reportText = (reportText + "BitrateRange = " + vidCaps.getBitrateRange() + "\r\n");


                            tv = new TextView(getActivity());
                            tv.setText("- SupportedHeights = " + vidCaps.getSupportedHeights());
                            infoContainer.addView(tv);
                            reportText = (reportText + "- SupportedHeights = " + vidCaps.getSupportedHeights() + "\r\n");


                            tv = new TextView(getActivity());
                            tv.setText("- SupportedWidths = " + vidCaps.getSupportedWidths());
                            infoContainer.addView(tv);
                            reportText = (reportText + "- SupportedWidths = " + vidCaps.getSupportedWidths() + "\r\n");


                            tv = new TextView(getActivity());
                            tv.setText("- HeightAlignment = " + vidCaps.getHeightAlignment());
                            infoContainer.addView(tv);
                            reportText = (reportText + "- HeightAlignment = " + vidCaps.getHeightAlignment() + "\r\n");

                            tv = new TextView(getActivity());
                            tv.setText("- Width Alignment = " + vidCaps.getWidthAlignment());
                            infoContainer.addView(tv);
                            reportText = (reportText + "- Width Alignment = " + vidCaps.getWidthAlignment() + "\r\n");
                        }

                        // Audio Only
                        MediaCodecInfo.AudioCapabilities audCaps = caps.getAudioCapabilities();

                        if (audCaps != null) {

                            tv = new TextView(getActivity());
                            tv.setText("- BitrateRange = " + audCaps.getBitrateRange());
                            infoContainer.addView(tv);
                            reportText = (reportText + "BitrateRange = " + audCaps.getBitrateRange() + "\r\n");
                        }


                    }
                    // In the report the decoder name comes after its type lines, while on screen
                    // it comes before them.
                    reportText = (reportText + codecInfo.getName() + "\r\n");
                }
            }
        }

        // Ends the report with a separator and a prompt, so the user types their description below
        // the collected facts.
        this.reportText = (this.reportText + "\r\n-----------------------------------\r\nTry to describe your problem:\r\n");

        view.findViewById(R.id.sendreport).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {

                String[] email = {"support@mail.example"};

                String[] cc = {""};

                // The intent carries the recipient, the subject and reportText as of view
                // creation. If no app can handle the chooser, ActivityNotFoundException is caught
                // and the click does nothing.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
                emailIntent.putExtra(Intent.EXTRA_CC, cc);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Media App Report");
                emailIntent.putExtra(Intent.EXTRA_TEXT, reportText);
                try
                {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
                catch (ActivityNotFoundException e) {}
            }
        });
        aboutView.setMovementMethod(LinkMovementMethod.getInstance());
        String aboutHtml = getResources().getString(R.string.lic_about);
        // Html.fromHtml(String, int) exists from API 24; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aboutView.setText(Html.fromHtml(aboutHtml, Html.FROM_HTML_MODE_LEGACY));
        }else {
            aboutView.setText(Html.fromHtml(aboutHtml));
        }

        TextView aboutPluginView  = (TextView)view.findViewById(R.id.pluginsAbout);
        aboutPluginView.setMovementMethod(LinkMovementMethod.getInstance());
        String pluginsHtml = getResources().getString(R.string.lic_plugins);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aboutPluginView.setText(Html.fromHtml(pluginsHtml, Html.FROM_HTML_MODE_LEGACY));
        }else {
            aboutPluginView.setText(Html.fromHtml(pluginsHtml));
        }

        pluginList = (ListView)view.findViewById(R.id.listViewPlugins);
        pluginList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position,long id) {

                // Without a host, the dialog receives a null activity.
                FragmentActivity context = null;
                if (getActivity() != null) {
                    context = getActivity();
                }

                // Takes the PluginService at the clicked row from the same adapter that backs the
                // list.
                PluginService plugin = pluginAdapter.getItem(position);

                PluginAboutDialog pluginAbout = new PluginAboutDialog();
                pluginAbout.activity = context;
                pluginAbout.plugin = plugin;
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, where commit() would throw.
                getFragmentManager().beginTransaction().add(pluginAbout, "PluginAbout").commitAllowingStateLoss();
            }
        });
        pluginAdapter = new PluginItemAdapter(getActivity());

        // Plugins are listed only when tracker and its list exist and pluginScanStatus equals
        // PluginScanner.doneStatus. Otherwise the list stays empty.
        if ((VideoApplication.instance.tracker != null) && (VideoApplication.instance.tracker.plugins != null)&& (VideoApplication.instance.pluginScanStatus == PluginScanner.doneStatus)) {
            try
            {
                pluginAdapter.addAll( VideoApplication.instance.tracker.plugins);
                ViewGroup.LayoutParams pluginListParms = pluginList.getLayoutParams();
                // Gives each row 51 dp, converted to pixels by densityDpi / 160 and truncated to
                // int. For example, 3 plugins at 480 dpi give 3 × 51 × 3.0 = 459 px. Any exception
                // here is swallowed, so the list keeps its layout height.
                pluginListParms.height = ((int)(pluginAdapter.getCount() * 51 * (getActivity().getResources().getDisplayMetrics().densityDpi / 160.0F)));
                pluginList.setLayoutParams(pluginListParms);
            }
            catch (Exception e) {}
        }
        pluginList.setAdapter(this.pluginAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Refills and resizes the list when pluginScanStatus equals doneStatus, otherwise empties it.
     * The adapter is notified in both cases.
     */
    public final void refreshPluginList() {
        if (VideoApplication.instance.pluginScanStatus == PluginScanner.doneStatus)
        {
            pluginAdapter.clear();
            pluginAdapter.addAll(VideoApplication.instance.tracker.plugins);
            ViewGroup.LayoutParams pluginListParms = pluginList.getLayoutParams();
            // Uses the same 51 dp-per-row height as onViewCreated; the host activity must still be
            // attached for getActivity() to return a value.
            pluginListParms.height = ((int)(pluginAdapter.getCount() * 51 * (getActivity().getResources().getDisplayMetrics().densityDpi / 160.0F)));
            pluginList.setLayoutParams(pluginListParms);
        }
        else {
            pluginAdapter.clear();
        }
        // Called in both branches, so a cleared list is redrawn empty.
        pluginAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}

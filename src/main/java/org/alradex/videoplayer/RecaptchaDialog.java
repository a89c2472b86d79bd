package org.alradex.videoplayer;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import co.alradex.player.R;

import org.alradex.player.FinishOnCreateFragment;

/**
 * Dialog fragment showing a captcha page in a web view
 */
@SuppressLint("NewApi")
public final class RecaptchaDialog extends FinishOnCreateFragment {
	private Button		cancelButton;
	private TextView	statusText	= null;
	private WebView		webView		= null;
	public String		baseUrl		= "";
	public String		pageHtml	= "";
	public String		siteKey;
	public String		callbackUrl;
	public String		pageUrl		= "";
	public String		tokenText	= "";
	public String		cookieText	= "";
	public String		headerText	= "";
	public String		refererText	= "";
	public String		userAgentText	= "";

	public int			attempts;
	public Boolean		cancelable	= false;

	public OnRecaptchaListener	listener;

	public interface OnRecaptchaListener {
		void onRecaptchaAnswer(String value);
	}

	public String	extraA	= "";
	public String	extraB	= "";
	public String	extraC	= "";

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_recaptcha_dialog, container, false);

		this.statusText = (TextView) root.findViewById(R.id.textStatus);

		this.webView = (WebView) root.findViewById(R.id.webViewCaptcha);
		// The captcha page and the bridge both need script enabled.
		this.webView.getSettings().setJavaScriptEnabled(true);

		final JsBridge jsBridge = new JsBridge();

		// the bridge is only exposed where @JavascriptInterface restricts access
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			// Page script answers through Android.ExecJS(value). At API 16 and below no bridge is
			// added, so only the cancel button can close the dialog.
			this.webView.addJavascriptInterface(jsBridge, "Android");
		}

		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		// Without a page of its own, the widget for siteKey is built on pageUrl, the page the key
		// belongs to; its callback answers through the bridge.
		if (pageHtml.isEmpty() && siteKey != null) {
			baseUrl = pageUrl;
			pageHtml = "<html><body><div class=\"g-recaptcha\" data-sitekey=\"" + siteKey + "\" data-callback=\"answer\"></div>"
					+ "<script>function answer(token) { Android.ExecJS(token); }</script>"
					+ "<script src=\"https://www.google.com/recaptcha/api.js\" async defer></script></body></html>";
		}

		// baseUrl gives the inline HTML its origin, which the page's scripts and relative links
		// resolve against.
		this.webView.loadDataWithBaseURL(baseUrl, pageHtml, "text/html", "UTF-8", null);

		this.cancelButton = (Button) root.findViewById(R.id.btncancel);
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissAllowingStateLoss();
				if (listener != null) {
					// "-" signals cancel, and a page could send the same string through ExecJS.
					listener.onRecaptchaAnswer("-");
				}
			}
		});

		return root;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setCancelable(false);
		if (getDialog() != null) {
			getDialog().setCancelable(false);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (getDialog() == null) {
			return;
		}

		// Needs an attached fragment: with no host, activity is null and the next line throws.
		FragmentActivity activity = getActivity();
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		float marginDp = 24;
		// Convert the dps to pixels, based on density scale
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, getResources().getDisplayMetrics());

		// Sets the width to the screen width less 24dp and leaves the height as it was.
		width = width - margin;
		int height = getDialog().getWindow().getAttributes().height;

		getDialog().getWindow().setLayout(width, height);
	}

	final class JsBridge {
		public String	token		= "";
		public String	siteKey		= "";
		public String	pageHtml	= "";

		@JavascriptInterface
		public final void ExecJS(String value) {
			// Called on the WebView's bridge thread, not the UI thread, so dismiss and the
			// listener run off the main thread.
			dismissAllowingStateLoss();
			if (listener != null) {
				listener.onRecaptchaAnswer(value);
			}
		}
	}

	@Override
	public final void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	// Gets called when configuration changes (e.g. rotating tablet).
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// Repeats the sizing from onStart so the width follows the new screen size after rotation.
		// dialog and host must both be present here.
		super.onConfigurationChanged(newConfig);

		FragmentActivity activity = getActivity();
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		float marginDp = 24;
		// Convert the dps to pixels, based on density scale
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, getResources().getDisplayMetrics());

		width = width - margin;
		int height = getDialog().getWindow().getAttributes().height;

		getDialog().getWindow().setLayout(width, height);
	}

}

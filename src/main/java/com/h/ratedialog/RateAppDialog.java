/*
 * Shows a rating prompt as a dialog fragment and sends the user to a store page. Before the view
 * is created, the caller sets the public context field to the host Activity and may set
 * dismissListener; the view setup, store lookups and onDestroyView all dereference context.
 * onCreateView inflates the layout, wires three click handlers and the hide checkbox, and picks
 * text and logo from isSamsung, isAmazon and whether samPackageName is installed. onStart widens
 * the dialog window, and a logo click dismisses the dialog and starts a store intent.
 */
package com.h.ratedialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rating prompt. While shown it locks the screen to its current orientation and picks text and
 * logo for the active store. onDestroyView() restores the orientation.
 */
public final class RateAppDialog extends FinishingDialogFragment
{
	private TextView appTitleView;

	private TextView rateDescView;

	private ImageView logoView;

	Button noThanksButton;

	Button remindButton;

	ImageView playStoreImage;

	CheckBox hideCheckBox;

	private static String emptyString = "";

	/**
	 * Single callback, invoked only by the No thanks handler, after dismiss() has been called.
	 */
	public interface DismissListener
	{
		void onDismiss();
	}

	/**
	 * May stay null; the No thanks handler checks for null before calling it.
	 */
	public DismissListener dismissListener;

	/**
	 * Both flags start false. Their values when onCreateView runs choose text and logo, and their
	 * values at click time choose the store intent. Setting them after the view exists therefore
	 * changes only the click.
	 */
	boolean isSamsung = false;

	boolean isAmazon = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		final View v = inflater.inflate(AppResources.LayoutRes.quick_share_frangment, container, false);

		try {
			// Saved before the lock below so that onDestroyView() can put it back. context must be an
			// Activity, or the cast throws and control jumps to the catch.
			originalOrientation = ((Activity) context).getRequestedOrientation();
			getResources().getConfiguration();
			final int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
			final DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			final int width = dm.widthPixels;
			final int height = dm.heightPixels;
			int orientation;
			// Tests whether rotation 0 is a portrait position: at rotation 0 or 180 the display is
			// taller than wide, or at 90 or 270 it is wider than tall. Each rotation is then
			// mapped to the fixed orientation that matches it. For example, rotation 90 with
			// 1280x800 metrics takes this branch and locks landscape, while rotation 90 with
			// 800x1280 takes the else branch and locks reverse portrait. A square display always
			// takes the else branch.
			if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
					|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
				switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				}
			} else {
				switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				}
			}
			((Activity) context).setRequestedOrientation(orientation);

			// getDialog() is null when the fragment is not shown as a dialog. requestFeature must
			// run before the dialog receives its content view, which happens after onCreateView,
			// so it is called here.
			if (getDialog() != null) {
				getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}

			// logoView and playStoreImage are looked up by the same id, so the view whose logo
			// changes is also the one whose click opens the store.
			logoView = (ImageView) v.findViewById(AppResources.IdRes.imggoogleplay);

			noThanksButton = (Button) v.findViewById(AppResources.IdRes.buttonNoTahnks);
			noThanksButton.setOnClickListener(noThanksClickListener);

			remindButton = (Button) v.findViewById(AppResources.IdRes.buttonRemind);
			remindButton.setOnClickListener(remindClickListener);

			playStoreImage = (ImageView) v.findViewById(AppResources.IdRes.imggoogleplay);
			playStoreImage.setOnClickListener(playStoreClickListener);

			hideCheckBox = (CheckBox) v.findViewById(AppResources.IdRes.checkBoxHide);
			// Each toggle writes the new state under "hide" in the private "likedialog"
			// preferences using commit(), a synchronous write. Unchecking stores false rather than
			// removing the key.
			hideCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
				{
					context.getSharedPreferences("likedialog", Context.MODE_PRIVATE).edit().putBoolean("hide", isChecked)
							.commit();
				}
			});

			appTitleView = (TextView) v.findViewById(AppResources.IdRes.textAppTitle);
			// app_name is itself passed through String.format with no arguments, so it must
			// contain no format specifiers; one would throw and land in the catch. The result
			// fills the first specifier of app_love.
			appTitleView.setText(String.format(getResources().getString(AppResources.StringRes.app_love),
					String.format(getResources().getString(AppResources.StringRes.app_name))));
			rateDescView = (TextView) v.findViewById(AppResources.IdRes.textRateApp);
			rateDescView.setText(String.format(getResources().getString(AppResources.StringRes.app_love_desc),
					String.format(getResources().getString(AppResources.StringRes.app_name))));

			// Branding precedence, traced: neither flag with samPackageName absent keeps the
			// default text and logo. Neither flag with the package present uses the slideme pair.
			// isSamsung alone uses the samsung pair. isAmazon, with or without isSamsung, ends on
			// the amazon pair because it is applied last.
			if (!isSamsung && !isAmazon && !isPackageInstalled(samPackageName)) {
				return v;
			}
			if (!isSamsung && !isAmazon) {
				rateDescView.setText(String.format(getResources().getString(AppResources.StringRes.app_love_desc_slideme),
						String.format(getResources().getString(AppResources.StringRes.app_name))));
				logoView.setImageResource(AppResources.DrawableRes.slideme_logo);
			}

			if (isSamsung) {
				rateDescView.setText(String.format(getResources().getString(AppResources.StringRes.app_love_desc_samsung),
						String.format(getResources().getString(AppResources.StringRes.app_name))));
				logoView.setImageResource(AppResources.DrawableRes.samsung_logo);
			}

			if (!isAmazon) {
				return v;
			}
			rateDescView.setText(String.format(getResources().getString(AppResources.StringRes.app_love_desc_amazon),
					String.format(getResources().getString(AppResources.StringRes.app_name))));
			logoView.setImageResource(AppResources.DrawableRes.amazon_apps_store);
		} catch (final Exception ignored) {
			// Any failure while locking orientation or binding views ends in dismissAllowingStateLoss(). The partly
			// set up view is still returned.
			dismissAllowingStateLoss();
		}

		return v;
	}

	/**
	 * Scans the whole installed-package list, fetched with no flags, for an exact name match.
	 * Returns false for a null name or a null list. The cost grows with the number of installed
	 * packages, and the method is called from onCreateView, onResume and the logo click.
	 */
	public boolean isPackageInstalled(final String packagename)
	{
		final List<PackageInfo> pkgAppsList = context.getPackageManager().getInstalledPackages(0);

		if (pkgAppsList != null && packagename != null) {
			for (final PackageInfo pkgInfo : pkgAppsList) {
				if (packagename.equals(pkgInfo.packageName))
					return true;
			}
		}

		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart()
	{
		super.onStart();
		// Runs after super.onStart(), which shows the dialog. The width becomes the screen width
		// minus 24dp and the current height attribute is kept. For example, 1080 px at density 3.0
		// gives 72 px of borders and a 1008 px wide dialog.
		if (getDialog() != null) {
			final int width = getDialog().getWindow().getAttributes().width;
			final int lWidth;
			// Display.getSize() needs API 13, so older releases read the width through getWidth();
			// the guard is why NewApi is suppressed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				final Display display = getActivity().getWindowManager().getDefaultDisplay();
				final Point size = new Point();
				display.getSize(size);
				lWidth = size.x;
			} else {
				lWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			}
			final int borders = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
			final int oWidth = lWidth - borders;
			final int height = getDialog().getWindow().getAttributes().height;
			getDialog().getWindow().setLayout(oWidth, height);
		}
	}

	/**
	 * Dismisses first, then notifies dismissListener. The Remind handler below dismisses without
	 * any callback.
	 */
	View.OnClickListener noThanksClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v)
		{
			dismiss();
			if (dismissListener != null)
				dismissListener.onDismiss();
		}
	};
	View.OnClickListener remindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v)
		{
			dismiss();
		}
	};
	View.OnClickListener playStoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v)
		{
			// dismiss() commits the removal asynchronously, so the fragment is still attached for
			// the startActivity calls that follow.
			dismiss();

			String url;
			String url2;

			if (isPackageInstalled(samPackageName)) {
				url = "sam://details?id=" + context.getPackageName();
				url2 = "http://slideme.org/app/=" + context.getPackageName();
			} else {
				url = "market://details?id=" + context.getPackageName();
				url2 = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
			}
			// When either flag is set, the url pair is not used. With both flags set, the
			// isSamsung intent starts first and then the isAmazon one. Only the second has a
			// catch, so a failure in the first leaves onClick before the second is sent.
			if (isSamsung || isAmazon) {
				if (isSamsung) {
					final Intent i = new Intent();
					i.setData(Uri.parse("samsungapps://ProductDetail/" + context.getPackageName()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					startActivity(i);
				}
				if (isAmazon) {
					try {
						final Intent i = new Intent();
						i.setData(Uri.parse("amzn://apps/android?p=" + context.getPackageName()));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						startActivity(i);
					} catch (final Exception ignored) {
					}
				}
			} else {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.setData(Uri.parse(url));

				// Any exception from the app link, such as no app handling the scheme, falls back
				// to url2 in a plain ACTION_VIEW intent. That second start has no catch.
				try {
					startActivity(intent);
				} catch (final Exception e) {
					final Intent webintent = new Intent(Intent.ACTION_VIEW);
					webintent.setData(Uri.parse(url2));
					startActivity(webintent);
				}
			}
		}
	};

	private int originalOrientation;

	/**
	 * Public and set by the caller; it must be the host Activity. The casts to Activity, and the
	 * package manager, preferences and package name, all come from it rather than from
	 * getContext().
	 */
	public Context context;

	/**
	 * Static and non-final, so one assignment changes it for every instance. It is matched by
	 * exact package name in isPackageInstalled.
	 */
	static String samPackageName = "com.slideme.sam.manager";

	/**
	 * Restores the orientation saved in onCreateView() before the parent's onDestroyView() runs. context must still be
	 * the same Activity.
	 */
	@Override
	public void onDestroyView()
	{
		((Activity) context).setRequestedOrientation(originalOrientation);
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The || short-circuits, so the package scan runs on resume only when both flags are
		// false.
		if (isSamsung || isAmazon || isPackageInstalled(samPackageName)) {
			return;
		}
		final String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}
}

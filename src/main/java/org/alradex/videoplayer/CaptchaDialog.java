package org.alradex.videoplayer;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.alradex.player.R;

import org.alradex.player.FinishOnCreateFragment;

/**
 * Dialog fragment asking the user to type the text of a captcha image
 */
@SuppressLint("NewApi")
public final class CaptchaDialog extends FinishOnCreateFragment {
	private Button		cancelButton;
	private Button		submitButton;
	private TextView	statusText		= null;
	private ImageView	captchaImage		= null;
	EditText   captchaInput;
	public String		captchaUrl		= "";

	public int			attempts;
	public Boolean				cancelable	= false;

	public OnCaptchaListener listener;
	
	public interface OnCaptchaListener {
		void onCaptchaEntered(String value);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window tweaks apply only when shown as a dialog. requestFeature has to happen before
		// the window gets its content, which is why it comes first.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_captcha_dialog, container, false);

		this.statusText = (TextView) root.findViewById(R.id.textStatus);

		this.captchaImage = (ImageView) root.findViewById(R.id.imageViewCaptcha);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(captchaUrl, this.captchaImage);

		this.captchaInput = (EditText) root.findViewById(R.id.editTextStreamName);
		this.captchaInput.setText("");

		this.submitButton = (Button) root.findViewById(R.id.btnupdate);
		this.cancelButton = (Button) root.findViewById(R.id.btncancel);

		// A true cancelable hides the cancel button. Together with setCancelable(false) in
		// onViewCreated, submitting is then the only way to close the dialog.
		if (this.cancelable == true) {
			this.cancelButton.setVisibility(View.GONE);
		}

		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In both buttons the dialog is dismissed before the listener runs.
				dismissAllowingStateLoss();
				if (listener != null) {
					// "-" signals cancel, and it is also what a user gets by typing just "-".
					listener.onCaptchaEntered("-");
				}
			}
		});

		this.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissAllowingStateLoss();
				if (listener != null) {
					// The input is trimmed, so blank input arrives as "".
					listener.onCaptchaEntered(captchaInput.getText().toString().trim());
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

		// Sets the width to the screen width less 24dp. For example, a 1080 px screen at density 3
		// gives 1080 − 72 = 1008 px. The height keeps its current value.
		width = width - margin;
		int height = getDialog().getWindow().getAttributes().height;

		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	public final void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
}

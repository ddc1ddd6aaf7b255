/*
 * A progress dialog with an animated image and an optional message. The static show method builds
 * it with the progress theme and layout, hides the message and stores it in a shared static field.
 * The instance methods then act on that stored dialog rather than on this, so they affect the
 * dialog most recently built.
 */
package com.bellatro.client.android.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.news.R;
import com.bellatro.util.StringUtils;

public class SimpleProgressDialog extends Dialog {

	/**
	 * The dialog built by the latest show call, shared by every instance.
	 */
	private static SimpleProgressDialog current = null;
	
	public SimpleProgressDialog(Context context) {
		super(context);
	}

	public SimpleProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static SimpleProgressDialog show(Context context) {
		current = new SimpleProgressDialog(context, R.style.SimpleProgressDialog);

		current.setContentView(R.layout.simple_progress_dialog);
		current.getWindow().getAttributes().gravity = Gravity.CENTER;

		// The message view starts hidden; setMessageText reveals it for non-blank text.
		current.findViewById(android.R.id.text1).setVisibility(View.GONE);

		return current;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (current != null) {

			// The progress image's background must be an AnimationDrawable, or the cast throws.
			// Starting it on a focus change means the window is already attached.
			ImageView imageView = current.findViewById(android.R.id.progress);

			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();

			animationDrawable.start();
		}
	}

	public SimpleProgressDialog setTitleText(String title) {
		return current;
	}
	
	public SimpleProgressDialog setMessageText(String message) {

		TextView textView = current.findViewById(android.R.id.text1);

		// Non-blank text is shown; anything else hides the view instead of leaving an empty line.
		if (StringUtils.isNotBlank(message)) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(message);
		} else {
			textView.setVisibility(View.GONE);
		}

		return current;
	}

}

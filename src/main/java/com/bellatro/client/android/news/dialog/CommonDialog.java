/*
 * A full-width, centered confirm dialog with an optional title, a message and a positive and a
 * negative button, built from a layout whose views are injected into the annotated fields. The
 * constructor shows the dialog at once, so the chained setters change a dialog that is already on
 * screen. Until a setter installs a callback, each button only dismisses. setPositiveButton and
 * setNegativeButton swap in listeners that call the caller's callback and then dismiss.
 */
package com.bellatro.client.android.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.client.android.news.R;
import com.bellatro.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CommonDialog extends Dialog {

	/**
	 * Keys for getButton; any other value makes it return null.
	 */
	public static final int TYPE_POSITIVE = 1;
	public static final int TYPE_NEGATIVE = 2;

	@ViewInject(R.id.layout_title)
	private LinearLayout titleLayout;

	@ViewInject(R.id.text_title)
	private TextView titleView;

	@ViewInject(R.id.text_message)
	private TextView messageView;

	@ViewInject(R.id.btn_positive)
	private Button positiveButton;

	@ViewInject(R.id.btn_negative)
	private Button negativeButton;

	public CommonDialog(Context context) {
		super(context, R.style.Theme_Dialog_Default);

		setContentView(R.layout.common_dialog);

		// Sets full screen width with height fitted to the content. The transparent background
		// leaves only the layout's own drawing visible.
		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		getWindow().setGravity(Gravity.CENTER);

		setCancelable(true);
		setCanceledOnTouchOutside(true);

		// Must run after setContentView, since the fields are looked up in the window's decor
		// view; every field use below depends on it.
		ViewUtils.inject(this, getWindow().getDecorView());

		// The title row starts hidden, and only a setTitle call reveals it.
		titleLayout.setVisibility(View.GONE);

		negativeButton.setOnClickListener(new DismissNegativeListener(this));
		positiveButton.setOnClickListener(new DismissPositiveListener(this));

		// Shown here, so a caller gets back a dialog that is already visible from new.
		show();
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null title keeps the row hidden and the previous text.
		if (title != null) {
			titleView.setText(title);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
		titleLayout.setVisibility(View.VISIBLE);
	}

	public CommonDialog setMessage(CharSequence msg) {
		// A null message leaves the current text unchanged.
		if (msg != null) {
			messageView.setText(msg);
		}
		return this;
	}

	public CommonDialog setMessage(int id) {
		messageView.setText(id);
		return this;
	}

	/**
	 * One flag drives both back-key cancel and outside-touch cancel; the constructor sets both to
	 * true.
	 */
	public CommonDialog setDismissable(boolean flag) {
		setCancelable(flag);
		setCanceledOnTouchOutside(flag);
		return this;
	}

	public Button getButton(int type) {
		Button btn = null;
		switch (type) {
		case TYPE_NEGATIVE:
			btn = negativeButton;
			break;

		case TYPE_POSITIVE:
			btn = positiveButton;
			break;
		}
		return btn;
	}

	/**
	 * A true argument hides the negative button (GONE), false shows it.
	 */
	public CommonDialog setNegativeVisible(boolean gone) {
		negativeButton.setVisibility(gone ? View.GONE : View.VISIBLE);
		return this;
	}

	public CommonDialog setPositiveTextColor(int color) {
		positiveButton.setTextColor(color);
		return this;
	}

	public CommonDialog setNegativeTextColor(int color) {
		negativeButton.setTextColor(color);
		return this;
	}

	/**
	 * Blank text keeps the layout's label. A null listener keeps the current click handler, which
	 * is the dismiss-only one unless an earlier call replaced it.
	 */
	public CommonDialog setPositiveButton(String text, OnClickListener listener) {
		if (StringUtils.isNotBlank(text))
			positiveButton.setText(text);

		if (listener != null)
			positiveButton.setOnClickListener(new PositiveClickListener(this, listener));

		return this;
	}

	/**
	 * Unlike the String overload, the text is always set from the resource id.
	 */
	public CommonDialog setPositiveButton(int textId, OnClickListener listener) {
		positiveButton.setText(textId);

		if (listener != null)
			positiveButton.setOnClickListener(new PositiveResClickListener(this, listener));

		return this;
	}

	public CommonDialog setNegativeButton(String text, OnClickListener listener) {
		if (StringUtils.isNotBlank(text))
			negativeButton.setText(text);

		if (listener != null)
			negativeButton.setOnClickListener(new NegativeClickListener(this, listener));

		return this;
	}

	public CommonDialog setNegativeButton(int textId, OnClickListener listener) {
		negativeButton.setText(textId);

		if (listener != null)
			negativeButton.setOnClickListener(new NegativeResClickListener(this, listener));

		return this;
	}

}

/*
 * Finds the app's navigation bar view in an activity and controls its left, right and title slots.
 * The constructor locates the bar, stores its child views in public fields and hides the optional
 * parts. Later calls switch the left slot between an icon and a text label, each wired to finish
 * the activity. Other calls fill the right slot with the caller's icon or text. Slots missing from
 * the layout stay null, and the methods that use them do nothing.
 */
package com.bellatro.client.android.news.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.news.R;
import com.bellatro.util.DisplayUtils;

/**
 * 导航栏
 */
public class NavBar {

    /**
     * Shared left-slot action that finishes the activity this bar was created with.
     */
    public final View.OnClickListener clickListener = new FinishClickListener(this);
    public ViewGroup navLayout;
    /**
     * Package-private so FinishClickListener can reach the activity it has to finish.
     */
    Activity activity;
    public ViewGroup navLeftLayout;
    public ImageButton navLeftButton;
    public TextView navLeftText;
    public ViewGroup navRightLayout;
    public ViewGroup navRightLayout2;
    public ImageButton navRightButton;
    public TextView navRightText;
    public TextView navLeftMessageText;
    public TextView navRightMessageText;
    public ImageView navLeftVisitorIcon;
    public ImageButton navRightButton2;
    public TextView titleLabel;

    public NavBar(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private final void initViews() {
        // Search order: include_nav in this activity, then nav_layout here, then nav_layout in the
        // parent activity and in the grandparent. This lets an activity embedded in another one
        // use its host's bar.
        navLayout = activity.findViewById(R.id.include_nav);
        if (navLayout == null) {
            navLayout = activity.findViewById(R.id.nav_layout);
        }

        if (navLayout == null && activity.getParent() != null) {
            if (navLayout == null)
                navLayout = activity.getParent().findViewById(R.id.nav_layout);
            if (navLayout == null && activity.getParent().getParent() != null) {
                if (navLayout == null)
                    navLayout = activity.getParent().getParent().findViewById(R.id.nav_layout);
            }
        }

        // NavBar
        if (navLayout != null) {
            // The bar is forced visible in case the layout starts it hidden.
            navLayout.setVisibility(View.VISIBLE);

            // Nav Left
            if (navLayout.findViewById(R.id.nav_left_layout) != null) {
                navLeftLayout = navLayout.findViewById(R.id.nav_left_layout);
                navLeftButton = navLayout.findViewById(R.id.nav_left);
                navLeftText = navLayout.findViewById(R.id.nav_left_text);
                navLeftMessageText = navLayout.findViewById(R.id.nav_left_message_number_pointer);
                // The right message pointer is looked up inside the left-slot block, so it stays
                // null when nav_left_layout is absent.
                navRightMessageText = navLayout.findViewById(R.id.nav_right_message_number_pointer);
                navLeftVisitorIcon = navLayout.findViewById(R.id.nav_left_message_my_visitor_red);
                if (navLeftVisitorIcon != null)
                    navLeftVisitorIcon.setVisibility(View.GONE);
                if (navLeftButton != null) {
                    // CENTER_INSIDE scales icons set later down to fit the button, keeping their
                    // aspect ratio.
                    navLeftButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
            // Nav right
            if (navLayout.findViewById(R.id.nav_right_layout) != null) {
                navRightLayout = navLayout.findViewById(R.id.nav_right_layout);
                navRightButton = navLayout.findViewById(R.id.nav_right);
                navRightText = navLayout.findViewById(R.id.nav_right_text);
                if (navRightButton != null) {
                    navRightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
            // Nav right2
            if (navLayout.findViewById(R.id.nav_right_layout_2) != null) {
                navRightLayout2 = navLayout.findViewById(R.id.nav_right_layout_2);
                navRightButton2 = navLayout.findViewById(R.id.nav_right_2);
                // The second right slot starts hidden.
                navRightLayout2.setVisibility(View.GONE);
                if (navRightButton2 != null) {
                    navRightButton2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
            // Title
            if (navLayout.findViewById(R.id.label_title) != null) {
                titleLabel = navLayout.findViewById(R.id.label_title);
            }

            // Text labels start hidden; each show method reveals the one it needs.
            if (navRightText != null)
                navRightText.setVisibility(View.GONE);
            if (navLeftText != null)
                navLeftText.setVisibility(View.GONE);
            if (navLeftMessageText != null) {
                navLeftMessageText.setVisibility(View.GONE);
            }
            if (navRightMessageText != null) {
                String messageString = navRightMessageText.getText().toString();
                // The right badge stays visible only if its preset text is a positive integer: "3"
                // keeps it, while "", "0" or "abc" hides it. isDigitsOnly is checked before
                // valueOf, so valueOf only sees digit strings.
                if (TextUtils.isEmpty(messageString) || !TextUtils.isDigitsOnly(messageString) || Integer.valueOf(messageString) <= 0) {
                    navRightMessageText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示返回按钮
     */
    public final void showBackButton() {
        // This does nothing when there is no left slot. navLeftButton is used without a null
        // check, so a left slot must contain nav_left.
        if (this.navLeftLayout != null) {
            this.navLeftLayout.setVisibility(View.VISIBLE);
            navLeftButton.setVisibility(View.VISIBLE);
            navLeftButton.setImageResource(R.drawable.icon_back_white);
            // The icon finishes the activity, and the text label is hidden so only the icon shows.
            navLeftButton.setOnClickListener(clickListener);
            if (navLeftText != null)
                navLeftText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示返回按钮样式
     */
    public final void showBackButtonSimple() {
        // Behaves exactly like showBackButton.
        this.showBackButton();
    }

    /**
     * 显示后退文字
     */
    public final void showBackText() {
        if (this.navLeftLayout != null) {
            this.navLeftLayout.setVisibility(View.VISIBLE);
            // Text replaces the icon in the left slot.
            navLeftButton.setVisibility(View.GONE);
            if (navLeftText != null) {
                navLeftText.setVisibility(View.VISIBLE);
                navLeftText.setTextColor(activity.getResources().getColor(R.color.white));
                navLeftText.setText(R.string.text_back);
                navLeftText.setBackgroundResource(R.drawable.nav_red_control_background);
                navLeftText.setOnClickListener(this.clickListener);
                // TextView此设置使用compound drawable
                Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_back);
                final float density = activity.getResources().getDisplayMetrics().density;
                // Both values scale with screen density. The bounds move the arrow right by
                // padding and up by verticalOffset, and keep its minimum width and height (right
                // minus left is the minimum width).
                int padding = DisplayUtils.productRounded(4f, density);
                // Integer division halves the rounded value, so 3 gives an offset of 1 and 1 gives
                // 0.
                int verticalOffset = DisplayUtils.productRounded(1f, density) / 2;
                drawable.setBounds(padding, -verticalOffset, padding + drawable.getMinimumWidth(),
                        drawable.getMinimumHeight() - verticalOffset);
                navLeftText.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * 显示取消文字
     */
    public final void showCancelText() {
        if (this.navLeftLayout != null) {
            navLeftLayout.setVisibility(View.VISIBLE);
            navLeftButton.setVisibility(View.GONE);
            if (navLeftText != null) {
                navLeftText.setVisibility(View.VISIBLE);
                // Unlike showBackText, this leaves the text color and background as the layout or
                // an earlier call set them.
                navLeftText.setText(R.string.text_cancel);
                navLeftText.setOnClickListener(this.clickListener);
            }
        }
    }

    /**
     * 显示关闭文字
     */

    public final void showCloseTextWhite() {
        if (this.navLeftLayout != null) {
            navLeftLayout.setVisibility(View.VISIBLE);
            navLeftButton.setVisibility(View.GONE);
            if (navLeftText != null) {
                // The only difference from showCloseText is the white text color.
                navLeftText.setTextColor(activity.getResources().getColor(R.color.white));
                navLeftText.setVisibility(View.VISIBLE);
                navLeftText.setText(R.string.text_close);
                navLeftText.setOnClickListener(this.clickListener);
            }
        }
    }

    public final void showCloseText() {
        if (this.navLeftLayout != null) {
            navLeftLayout.setVisibility(View.VISIBLE);
            navLeftButton.setVisibility(View.GONE);
            if (navLeftText != null) {
                navLeftText.setVisibility(View.VISIBLE);
                navLeftText.setText(R.string.text_close);
                navLeftText.setOnClickListener(this.clickListener);
            }
        }
    }

    /**
     * 设置右按钮图标
     */
    public void showRightIcon(int iconResId, View.OnClickListener listener) {
        // A non-final alias for setRightIcon, so subclasses can override it.
        setRightIcon(iconResId, listener);
    }

    public final void setRightIcon(int iconResId, View.OnClickListener listener) {
        if (this.navRightLayout != null) {
            navRightLayout.setVisibility(View.VISIBLE);
            // navRightButton is used without a check, so a right slot must contain nav_right.
            navRightButton.setVisibility(View.VISIBLE);
            navRightButton.setImageResource(iconResId);
            navRightButton.setOnClickListener(listener);
            if (navRightText != null)
                navRightText.setVisibility(View.GONE);
        }
    }

    public final void showRightText(String text, View.OnClickListener listener) {
        if (this.navRightLayout != null) {
            navRightLayout.setVisibility(View.VISIBLE);
            // The icon is hidden. navRightText is used unchecked, so it must exist whenever the
            // right slot does.
            navRightButton.setVisibility(View.GONE);
            navRightText.setVisibility(View.VISIBLE);
            navRightText.setText(text);
            navRightText.setOnClickListener(listener);
        }
    }


    /**
     * 清除TextView的复合图标
     */
    public static final void clearDrawables(TextView textView) {
        if (textView != null) {
            // Passing null for all four sides removes every compound drawable; null views are
            // ignored.
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

}

/*
 * Shows a share dialog with no title, built in code as a vertical layout of horizontal rows, each
 * item an icon above a label. Tapping an item dismisses the dialog and sends an empty message to
 * the caller's Handler whose what is that item's icon resource id, so the handler tells choices
 * apart by icon. icons and labels are read by the same index.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分享对话框: 图标按每行3个排列, 点击一项后关闭对话框, 并向Handler发送what为该项图标资源id的消息
 */
public class UserShareDialog extends Dialog {

    private static final int COLUMNS = 3;

    private final Handler mHandler;
    private final int[] mIcons;
    private final int[] mLabels;

    public UserShareDialog(Activity activity, Handler handler, int[] icons, int[] labels, String tag) {
        super(activity);
        mHandler = handler;
        mIcons = icons;
        mLabels = labels;
    }

    /** 创建并显示对话框 */
    public UserShareDialog createDiglog() {
        // requestWindowFeature has to run before setContentView further down, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels, e.g. density 2.0 gives 24 px, used for the outer padding and for each
        // item's top and bottom padding.
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        grid.setPadding(padding, padding, padding, padding);
        LinearLayout row = null;
        for (int i = 0; i < mIcons.length; i++) {
            // A new row starts at indices 0, 3, 6 and so on, so 7 icons give rows of 3, 3 and 1.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            // Copied to a final local so the anonymous listener captures this item's id.
            final int icon = mIcons[i];
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            // mLabels needs at least as many entries as mIcons, or this index throws.
            item.setText(mLabels[i]);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    mHandler.sendEmptyMessage(icon);
                }
            });
            // Zero width with weight 1 shares a row's width equally among its items, so a last row
            // with one item stretches it across the whole row.
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        setContentView(grid);
        setCanceledOnTouchOutside(true);
        show();
        return this;
    }
}

/*
 * A full-width popup that slides from the bottom and offers share targets. Each share row gets the
 * single click listener passed by the caller, which must tell the targets apart by the clicked
 * view. The cancel text dismisses the window. Releasing a touch above the pop_layout panel also
 * dismisses it.
 */
package com.bellatro.client.android.news.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatro.client.android.news.R;

public class SharePopWindow extends PopupWindow {

    private TextView btn_cancel;
    private RelativeLayout rl_weibo_share, rl_wechatsession_share, rl_qq_share, rl_linkedin_share,
            rl_wechattimeline_share, rl_email_share;
    private View mMenuView;

    public SharePopWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.sqt_share_popup, null);

        rl_weibo_share = (RelativeLayout) mMenuView.findViewById(R.id.rl_weibo_share);
        rl_qq_share = (RelativeLayout) mMenuView.findViewById(R.id.rl_qq_share);
        rl_wechatsession_share = (RelativeLayout) mMenuView
                .findViewById(R.id.rl_wechatsession_share);
        rl_wechattimeline_share = (RelativeLayout) mMenuView
                .findViewById(R.id.rl_wechattimeline_share);
        rl_email_share = (RelativeLayout) mMenuView.findViewById(R.id.rl_email_share);
        rl_linkedin_share = (RelativeLayout) mMenuView.findViewById(R.id.rl_linkedin_share);
        btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
        // Cancel is handled here, so the caller's listener only ever receives clicks on the share
        // rows.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // 设置按钮监听
        rl_weibo_share.setOnClickListener(itemsOnClick);
        rl_qq_share.setOnClickListener(itemsOnClick);
        rl_wechatsession_share.setOnClickListener(itemsOnClick);
        rl_wechattimeline_share.setOnClickListener(itemsOnClick);
        rl_email_share.setOnClickListener(itemsOnClick);
        rl_linkedin_share.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x33000000);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility") 
            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top edge and the touch y are both measured from the top of
                // mMenuView. A release with y 300 above a panel top of 600 falls in the
                // translucent area and dismisses the window.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, not just the releases that
                // dismiss.
                return true;
            }
        });

    }

}

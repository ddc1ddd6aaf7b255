package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of the top articles and ads: a fling moves exactly one item, to the previous one for a
 * positive velocity and to the next one otherwise, so the timed scroll (a zero-velocity fling)
 * advances one picture each time.
 */
public class GuideGallery extends Gallery {

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}

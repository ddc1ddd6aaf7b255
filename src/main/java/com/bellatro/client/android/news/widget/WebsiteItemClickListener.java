/*
 * Turns a tap on a website chip into a selection: the popup marks the chip's index as chosen,
 * closes, and then reports that index to its listener.
 */
package com.bellatro.client.android.news.widget;

import android.view.View;

class WebsiteItemClickListener implements View.OnClickListener {

    final WebsitePopupWindow popup;

    WebsiteItemClickListener(WebsitePopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    @Override
    public void onClick(View v) {
        // The chip's tag is its index in the website list.
        int position = (Integer) v.getTag();
        popup.selectWebsite(position);
        popup.dismiss();
        // The listener is optional and is told only after the popup is already dismissed.
        if (popup.listener != null) {
            popup.listener.onSelected(position);
        }
    }
}

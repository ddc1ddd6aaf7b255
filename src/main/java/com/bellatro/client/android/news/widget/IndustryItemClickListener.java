/*
 * On a grid tap, marks the position selected in the popup's adapter, closes the popup, then
 * reports the position to its listener.
 */
package com.bellatro.client.android.news.widget;

import android.view.View;
import android.widget.AdapterView;

class IndustryItemClickListener implements AdapterView.OnItemClickListener {

    final IndustryPopupWindow popup;

    IndustryItemClickListener(IndustryPopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.selectItem(position);
        popup.dismiss();
        // With no listener set, a tap only selects and dismisses.
        if (popup.listener != null) {
            popup.listener.onSelected(position);
        }
    }
}

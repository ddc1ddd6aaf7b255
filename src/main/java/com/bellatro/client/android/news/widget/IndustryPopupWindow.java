/*
 * A full-width popup of a given height holding a grid of industries backed by an IndustryAdapter.
 * Taps go through IndustryItemClickListener, which selects the item, dismisses the popup and calls
 * the registered OnIndexSelectedListener.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.news.adapter.IndustryAdapter;

import java.util.Collection;

public class IndustryPopupWindow extends PopupWindow {

    private GridView         gridView;
    private IndustryAdapter  adapter;
    /**
     * Package-private so IndustryItemClickListener can read it; it may stay null.
     */
    OnIndexSelectedListener listener;
    private final AdapterView.OnItemClickListener itemClickListener = new IndustryItemClickListener(this);

    public IndustryPopupWindow(Context context, int height){

        View view = View.inflate(context, R.layout.select_industry_gridview, null);
        gridView = (GridView) view.findViewById(R.id.gridview);
        adapter = new IndustryAdapter(context, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        setContentView(view);
    }

    /**
     * Replaces all grid items with newItems and then refreshes the grid.
     */
    public void setItems(Collection<? extends AbstractBaseAdapter.AdapterBean> newItems) {
        adapter.clearItems();
        adapter.addItems(newItems);
        adapter.notifyDataSetChanged();
    }

    public IndustryAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only updates the adapter's selection: unlike a tap, it leaves the popup open and does not
     * call the listener.
     */
    public void selectItem(int position) {
        adapter.setSelectedPosition(position);
    }



    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnIndexSelectedListener {
        void onSelected(int index);
    }
}

/*
 * Shows one industry's websites as a grid. The industry tree bean is read from the fragment
 * arguments in onCreateView, the adapter is built and filled in onActivityCreated, and taps are
 * handled by IndustryGridItemClickListener. The last row is padded with placeholder entries
 * carrying PLACEHOLDER_WEBSITE_ID, which the click listener ignores.
 */
package com.bellatro.client.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.adapter.WebsiteAdapter;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 类名：IndustryGridFragment
 * 包路径：com.bellatro.client.android.news.fragment
 * 说明：工业网站列表 <br>
 */
public class IndustryGridFragment extends BaseFragment {

    public static final String ARGUMENT_INDUSTRY_TREE_BEAN = "argument_industry_tree_bean";

    /**
     * Any cell with this id is treated as padding and ignored on click, so a real website must
     * never carry -2.
     */
    public static final int PLACEHOLDER_WEBSITE_ID = -2; // 补齐表格的占位ID

    IndustryAndWebsiteBean.IndustryTreeBean industryTree;

    @ViewInject(R.id.gridview)
    private GridView gridView;
    private WebsiteAdapter gridAdapter;

    public final AdapterView.OnItemClickListener itemClickListener = new IndustryGridItemClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_gridview, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, industryTree stays null: fillWebsiteGrid then does nothing and
            // getIndustryCode returns null.
            industryTree = (IndustryAndWebsiteBean.IndustryTreeBean) bundle.getSerializable(ARGUMENT_INDUSTRY_TREE_BEAN);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public String getIndustryCode() {
        return industryTree == null ? null : industryTree.getCode();
    }

    public String getIndustryId() {
        // Precondition: the arguments carried a tree bean, because this getter has no null check
        // of its own.
        return industryTree.getInid();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before fillWebsiteGrid runs below, since that method writes into
        // gridAdapter.
        gridAdapter = new WebsiteAdapter(getActivity(), gridView);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();

        // 填充工业类型网站
        fillWebsiteGrid();
        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 表格填充内容
     */
    public void fillWebsiteGrid() {
        if (industryTree == null || industryTree.getWebsits() == null)
            return;

        // Clearing first lets fillWebsiteGrid be called again without duplicating cells.
        gridAdapter.clearItems();
        int count = industryTree.getWebsits().size();
        gridAdapter.addItems(industryTree.getWebsits());
        // The count is padded up to a multiple of three. For example, 7 sites gives 7 % 3 = 1, so
        // 2 placeholders are added for 9 cells. Counts of 9 or 0 get no padding.
        if (count > 0 && count % 3 != 0) {
            for (int i = 0; i < (3 - (count % 3)); i++) {
                IndustryAndWebsiteBean.IndustryTreeBean.WebsitsBean bean = new IndustryAndWebsiteBean.IndustryTreeBean.WebsitsBean();
                bean.setId(PLACEHOLDER_WEBSITE_ID);
                gridAdapter.addItem(bean);
            }
        }
        gridAdapter.notifyDataSetChanged();
    }
}

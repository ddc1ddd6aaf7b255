/*
 * Builds the picker from the service's industry tree. Names go into the ArrayAdapter and ids go
 * into mIndustryIds at the same index. Both are rebuilt on the UI thread whenever the tree
 * response arrives. A tap maps the row position to its id.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.client.android.service.SimpleDataCallback;
import com.bellatro.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opened for a result by the industry filter click. Lists the industries of the industry tree and
 * returns the tapped one's id as "extra_industryId" with RESULT_OK.
 */
public class NewsIndustryListActivity extends AbstractBaseActivity {

    public static final String EXTRA_INT_INDUSTRYID = "extra_industryId";

    private ArrayAdapter<String> mAdapter;
    /**
     * Parallel to the adapter rows: index i in both lists is the same industry, and they are
     * cleared and refilled together.
     */
    private final List<Integer> mIndustryIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.sqt_industry_list);
        super.onCreate(savedInstanceState);
        mLabelTitle.setText(R.string.text_industry_list);
        mNavLeftGroup.setVisibility(View.VISIBLE);
        mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
        mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
        mNavRightGroup.setVisibility(View.INVISIBLE);

        // simple_list_item_1 shows each industry name as one line of text.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mIndustryIds directly. An entry without "id" returns -1,
                // and IndustryWebSitesActivity closes on ids below 1.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_INT_INDUSTRYID, mIndustryIds.get(position)));
                finish();
            }
        });

        getNewsAppService().doGetIndustryTree(new SimpleDataCallback<JSONObject>() {
            @Override
            public void onError(Exception e) {
                showServiceError(e);
            }

            @Override
            public void onFinish(JSONObject obj, DataFlag flag) throws Exception {
                // A missing "Result" or "industryTree" falls back to empty, which leaves the list
                // empty.
                JSONObject result = JsonUtils.optJSONObject(obj, "Result", JsonUtils.emptyObject);
                final JSONArray tree = JsonUtils.optJSONArray(result, "industryTree", JsonUtils.emptyArray);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are cleared before refilling, so a repeated response replaces
                        // the rows instead of appending, and the ids stay aligned with the rows.
                        mAdapter.clear();
                        mIndustryIds.clear();
                        for (int i = 0; i < tree.length(); i++) {
                            JSONObject industry = tree.optJSONObject(i);
                            mIndustryIds.add(JsonUtils.optInt(industry, "id", -1));
                            mAdapter.add(JsonUtils.optString(industry, "name", ""));
                        }
                    }
                });
            }
        });
    }
}

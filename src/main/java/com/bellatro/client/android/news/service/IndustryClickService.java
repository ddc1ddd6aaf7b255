/*
 * Keeps click counts in a local table, keyed by the pair mId and mType. addCount reads the stored
 * row for that pair. It then either inserts a row with a count of one or writes back the stored
 * count plus one. queryAll returns every row of one type, highest count first.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;

import com.quadavik.db.DBUtils;

import java.util.List;

/**
 * 业务Service服务 <br>
 * 1.增加点击数|总数 <br>
 * 2.获得<br>
 *
 */
public class IndustryClickService {

    private static IndustryClickService instance;
    public static final IndustryClickService getServiceInstance(Context context){
        if(instance == null){
            instance = new IndustryClickService(context);
        }
        return instance;
    }

    public IndustryClickService(Context context){
        DBUtils.createTableIfNotExists("sqt_db", IndustryClickCountBean.class);
    }


    /**
     * 增加 数量
     */
    public void addCount(IndustryClickCountBean industryClickCountBean ){

        //查询
        IndustryClickCountBean item = (IndustryClickCountBean) DBUtils.queryForObject("sqt_db", IndustryClickCountBean.class, null
                , "mId=? and mType=?", new String[] { String.valueOf(industryClickCountBean.mId), String.valueOf(industryClickCountBean.mType) }, null, null, null);
        //是否查询记录为空
        if(item == null){
            // First click for this pair: the caller's count is overwritten with 1, whatever it
            // held before.
            industryClickCountBean.mCount = 1;
            DBUtils.insert("sqt_db", IndustryClickCountBean.class, industryClickCountBean.toContentValues());
        }
        else{
            // Example: a stored count of 4 becomes 5. That value is copied into the caller's bean,
            // which then overwrites the row matched by the same mId and mType.
            item.mCount += 1;
            industryClickCountBean.mCount = item.mCount;
            DBUtils.update("sqt_db", IndustryClickCountBean.class, industryClickCountBean.toContentValues(), "mId=? and mType=?", new String[] { String.valueOf(industryClickCountBean.mId), String.valueOf(industryClickCountBean.mType) });
        }
    }



    /**
     * 根据类型查询所有点击数，按点击数从多到少排序
     * @param mType 类型
     * @return
     */
    public List<IndustryClickCountBean> queryAll(int mType ){
        // Adding zero to mCount makes the sort compare numbers, so a count of 10 ranks above 9
        // even if the values are stored as text.
        return (List<IndustryClickCountBean>)
                DBUtils.queryForList("sqt_db", IndustryClickCountBean.class, null, "mType=?",
                        new String[]{String.valueOf(mType)}, null, null, "(mCount+0) desc");
    }


}

/*
 * Manages the saved-article table. The constructor makes sure the table exists, and then adding,
 * deleting and single lookups all match on mContentId against the same database name. addFav looks
 * for an existing row before inserting, so through this class each content id is stored at most
 * once.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;

import com.quadavik.db.DBUtils;

import java.util.List;

/**
 * 业务Service服务<br>
 * 1. 加收藏<br>
 * 2. 删除收藏<br>
 * 3. 查询一个<br>
 * 4. 查询所有<br>
 * 5. 查询收藏的条数<br>
 *
 */
public class CollectionService {

    private static CollectionService instance;
    /**
     * Created on the first call and reused afterwards, so the context given to later calls is not
     * used.
     */
    public static final CollectionService getServiceInstance(Context context){
        if(instance == null){
            instance = new CollectionService(context);
        }
        return instance;
    }

    public CollectionService(Context context){
        // Runs on construction, so the table is in place before any method below touches it.
        DBUtils.createTableIfNotExists("sqt_db", CollectionBean.class);
    }


    /**
     * 加收藏，已收藏的文章不重复添加
     * @param collectionBean 收藏的文章
     */
    public void addFav(CollectionBean collectionBean ){
        // A non-null result means this content id is already saved, and the insert is skipped.
        CollectionBean tmp = (CollectionBean) DBUtils.queryForObject("sqt_db", "CollectionBean", CollectionBean.class, null, "mContentId=?", new String[] { String.valueOf(collectionBean.mContentId) }, null, null, null);
        if(tmp == null){
            DBUtils.insert("sqt_db", CollectionBean.class, collectionBean.toContentValues());
        }
    }


    /**
     * 删除收藏
     * @param contentId 文章Id
     */
    public  void delFav(int contentId){
        // Deletes the rows whose mContentId matches the given id.
        DBUtils.delete("sqt_db", CollectionBean.class, "mContentId=?", new String[] { String.valueOf(contentId) });
    }


    /**
     * 查询所有
     */
    public List<CollectionBean> queryAll(){
        // Passes no selection or ordering, so the result holds every stored row.
        return (List<CollectionBean>) DBUtils.queryForList("sqt_db", "CollectionBean", CollectionBean.class, null, null, null, null, null, null);
    }


    /**
     * 查询一个
     * @param contentId 文章Id
     * @return
     */
    public CollectionBean queryOne(int contentId) {
        return (CollectionBean) DBUtils.queryForObject("sqt_db", "CollectionBean", CollectionBean.class, null, "mContentId=?", new String[]{contentId + ""}, null, null, null);
    }


    /**
     * 查询收藏的条数
     * @return
     */
    public int queryNumber(){
        // Counts the whole table, since no selection or arguments are given.
        return DBUtils.rawCountQuery("sqt_db", "CollectionBean", null, null);
    }


}

/*
 * Static helpers over the greenDAO NewsCollect table. They use the DAO from BaseApplication's
 * shared session, so they need its onCreate to have run.
 */
package com.bellatro.client.android.news.db;

import com.bellatro.client.android.news.application.BaseApplication;
import com.greendaogenerator.dao.NewsCollectDao;
import com.greendaogenerator.model.NewsCollect;

import java.util.List;

/**
 * 收藏的新闻，保存在greenDAO数据库中
 */
public class NewsCollectRepository {

    private static NewsCollectDao getDao() {
        return BaseApplication.getDaoSession().getNewsCollectDao();
    }

    /**
     * 按收藏的先后顺序返回全部收藏
     */
    public static List<NewsCollect> getAllCollects() {
        // Ascending auto id matches insertion order, because saveCollect always inserts with a
        // fresh id.
        return getDao().queryBuilder().orderAsc(NewsCollectDao.Properties.Id).list();
    }

    /**
     * 按新闻id查找收藏，没有时返回null
     */
    public static NewsCollect findCollectByKey(String newId) {
        // limit(1) returns only the first match when the same news id was saved more than once.
        List<NewsCollect> found = getDao().queryBuilder().where(NewsCollectDao.Properties.NewId.eq(newId)).limit(1).list();
        return found.isEmpty() ? null : found.get(0);
    }

    public static void saveCollect(NewsCollect news) {
        // 每次收藏都插入新的一行：取消收藏后实体还带着旧id，这个id可能已分给别的收藏
        news.setId(null);
        // With the id null, greenDAO assigns a new key and writes it back into news.
        getDao().insert(news);
    }

    public static void removeCollect(NewsCollect news) {
        // Deletes by the entity's key, so news must carry the id it was saved with.
        getDao().delete(news);
    }

    public static void updateCollect(NewsCollect news) {
        getDao().update(news);
    }
}

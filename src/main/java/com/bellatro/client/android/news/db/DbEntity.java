package com.bellatro.client.android.news.db;

/**
 * 数据实体的基类
 */
public abstract class DbEntity {
}

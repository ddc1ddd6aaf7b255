/*
 * Row holding a click count for one mId and mType pair, which IndustryClickService increments and
 * reads back sorted by count.
 */
package com.bellatro.client.android.news.service;

import com.quadavik.db.LocalStoreObject;

/**
 * 极客圈：本地存储的 ——文章 行业分类点击次数 实体类
 *
 */
public class IndustryClickCountBean extends LocalStoreObject {

    /**主键*/
    public int mId;
    /** 点击次数 */
    public int mCount;
    /**类型*/
    public int mType;

    public IndustryClickCountBean(){}

    public IndustryClickCountBean(int id, int count, int type){
        this.mId = id;
        this.mCount = count;
        this.mType = type;
    }
}

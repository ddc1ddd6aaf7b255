/*
 * A list item that pairs a saved-news entity with the kind of change made to it: added, removed or
 * updated.
 */
package com.bellatro.client.android.news.model;

import com.greendaogenerator.model.NewsCollect;

public class TypedItem extends BaseItem {

	public static final int TYPE_COLLECT_ADDED = 0;
	public static final int TYPE_COLLECT_REMOVED = 1;
	public static final int TYPE_COLLECT_UPDATED = 2;

	/**
	 * Holds one of the three TYPE_COLLECT constants; the constructor does not check the value.
	 */
	private int type;

	private NewsCollect entity;

	public TypedItem(int type, NewsCollect entity) {
		this.type = type;
		this.entity = entity;
	}

	public int getType() {
		return type;
	}

	public NewsCollect getEntity() {
		return entity;
	}

}

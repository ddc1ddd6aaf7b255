/*
 * An empty base type extended by the list item models SimpleItem and TypedItem.
 */
package com.bellatro.client.android.news.model;

public class BaseItem {

}

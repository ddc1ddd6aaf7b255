/*
 * A plain list item that adds nothing to BaseItem and is a type distinct from TypedItem.
 */
package com.bellatro.client.android.news.model;

public class SimpleItem extends BaseItem {

}

/*
 * Declares no fields or methods, so it holds no state.
 */
package com.bellatro.client.android.news.helper;

public class EmptyPlaceholder {
}

/*
 * Declares a package-private class with no members.
 */
package com.bellatro.client.android.news.widget;

class EmptyPlaceholder {
}

/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.bellatro.client.android.news.adapter;

class EmptyStub {
}

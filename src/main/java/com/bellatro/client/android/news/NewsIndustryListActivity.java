package com.bellatro.client.android.news;

/**
 * Opened for a result by the industry filter click.
 */
public class NewsIndustryListActivity {}

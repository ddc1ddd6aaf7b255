/*
 * A shared, modifiable ArrayList that starts empty, so a lookup finds nothing until ids are added
 * to it.
 */
package com.bellatro.client.android.news.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 正文按左对齐排版的网站id(NewsDetailActivity中与extra_site_id比较)
 */
public class ChannelIds {

    public static final List<String> channelIds = new ArrayList<String>();
}

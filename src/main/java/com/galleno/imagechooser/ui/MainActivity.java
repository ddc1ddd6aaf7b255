package com.galleno.imagechooser.ui;

/**
 * 图片选择的设置：最多可选几张，是否显示"原图"选项
 */
public class MainActivity {
    // 最多可选择的图片数
    public static int MAX_COUNT = 9;

    // 是否显示"原图"选项
    public static boolean IS_HAS_ARTWORK = true;
}

/*
 * Stores byte arrays as files named by a key under one root directory kept in mCacheDir, which one
 * of the setCacheDir methods must set first; getCacheFile builds paths from mCacheDir and would
 * throw NullPointerException before that. getHash turns a string such as a URL into an MD5 hex
 * name that callers pass as the key to getCache and putCache, so the same string always maps to
 * the same file.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.os.Environment;

import com.bellatro.util.FileUtils;
import com.bellatro.util.Logger;
import com.bellatro.util.Md5Utils;
import com.bellatro.util.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * @描述: 接口AppFileCache 基类实现
 */
public class AppFileCacheImpl implements AppFileCache {
  private static final String TAG   = "app_file_cache";

  private File                mCacheDir;

  @Override
  public final void setCacheDir(File sdcardDir) {
    this.mCacheDir = sdcardDir;
  }

  /**
   * 设置文件缓存目录(无SDCARD则使用系统缓存目录), sdcardDir 请以 "/"打头
   */
  public final void setCacheDir(Context context, final String sdcardDir) {
    File dir = context.getCacheDir();
    // Falls back to the context cache directory when sdcardDir is blank or external storage is not
    // mounted; sdcardDir is appended with no separator, so "/img" yields ".../img" but "img" would
    // join onto the storage folder name.
    if(StringUtils.isNotBlank(sdcardDir) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + sdcardDir);
      dir.mkdirs();
      nomedia(dir);
    }
    setCacheDir(dir);
    Logger.logInfo(TAG, "Cache Directory: " + getCacheDir());
  }
  
  private final void nomedia(File dir) {
    // The ".nomedia" marker tells the Android media scanner to skip this folder; a failure to
    // create it is only logged.
    File nc = new File(dir.getPath() + "/.nomedia");
    if(!nc.exists()) {
      try {
        nc.createNewFile();
      } catch (IOException e) {
        Logger.logException(e);
      }
    }
  }

  @Override
  public final File getCacheDir() {
    return mCacheDir;
  }

  @Override
  public final File getCacheFile(final String hash) {
    return new File(mCacheDir.getAbsolutePath() + "/" + hash);
  }

  /*
   * 读取缓存文件数据, 文件不存在、不可读或为空时返回null
   */
  @Override
  public final byte[] getCache(final String hash) {
    File file = getCacheFile(hash);
    if(file.exists() && file.canRead()) {
      byte[] bytes = FileUtils.readBytes(file);
      // An empty file counts as a miss, just like a missing or unreadable one.
      if(bytes != null && bytes.length > 0) {
        Logger.logInfo(TAG, "Read Cache File: " + file + " Success, " + bytes.length + " bytes.");
        return bytes;
      }
    }
    return null;
  }

  /*
   * 向缓存文件写入数据(新增或覆盖)
   */
  @Override
  public final boolean putCache(final String hash, final byte[] bytes) {
    boolean success = false;
    File sdcardDir = getCacheDir();
    // Returns false without writing if there is no root, the root is not writable, or bytes is
    // null or empty, so empty data is never stored.
    if(sdcardDir != null && sdcardDir.canWrite() && bytes != null && bytes.length > 0) {
      File file = getCacheFile(hash);
      // Creating the parent lets a key containing "/" place its file in a subdirectory.
      file.getParentFile().mkdirs();
      try {
        // Both branches write the same way; the check only picks the log message.
        if(!file.exists()) {
          success = FileUtils.writeBytes(file, bytes);
          Logger.logInfo(TAG, "Add Cache File: " + file + " Saved, " + bytes.length + " bytes.");
        } else {
          success = FileUtils.writeBytes(file, bytes);
          Logger.logInfo(TAG, "Replace Cache File: " + file + " Saved, " + bytes.length + " bytes.");
        }
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
    return success;
  }

  /*
   * (非 Javadoc) <p>Title: getHash</p> <p>Description: 获取字符串的Hash(MD5算法)</p> @param url @return @see
   * com.bellatro.client.android.service.AppFileCache#getHash(java.lang.String)
   */
  @Override
  public final String getHash(String url) {
    // A null url yields null; getBytes uses the platform default charset.
    return url != null ? Md5Utils.md5Hex(url.getBytes()) : null;
  }
}

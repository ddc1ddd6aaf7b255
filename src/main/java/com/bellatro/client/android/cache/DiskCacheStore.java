/*
 * Stores cached byte blobs as files in two places: a main cache directory chosen by init, and the
 * app's internal cache dir. The main directory is a folder on external storage when cacheRoot is
 * non-blank and storage is mounted and writable; otherwise it is the internal cache dir.
 * getCacheFile, readCache, saveCache and deleteCache use the main directory, while
 * createCacheFile, readCacheRaw and writeCache always use the internal one. init must run first,
 * since the other methods read cacheDir and context.
 */
package com.bellatro.client.android.cache;

import android.content.Context;
import android.os.Environment;

import com.bellatro.util.FileUtils;
import com.bellatro.util.Logger;
import com.bellatro.util.Md5Utils;
import com.bellatro.util.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * 缓存文件的读取和保存功能类;
 */
public class DiskCacheStore implements CacheStore {

	private static final String LOG_TAG = "app_file_cache";

	private File cacheDir;
	private Context context;

	/**
	 * 初始化缓存;
	 * 
	 * @param context
	 * @param cacheRoot
	 *            缓存的根目录, 一般设置为软件在sdcard上存储空间的一级目录
	 */
	public final void init(Context context, String cacheRoot) {
		this.context = context;
		File dir = context.getCacheDir();
		if (StringUtils.isNotBlank(cacheRoot) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// cacheRoot is appended to the storage path as is, so it needs its own leading slash:
			// "/app" gives ".../app".
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + cacheRoot);
			dir.mkdirs();
			if (false == isWritableDir(dir)) {
				dir = context.getCacheDir();
			}
		}
		setCacheDirectory(dir);
		Logger.logWarning(LOG_TAG, "Cache Directory: " + getCacheDirectory());
	}

	private boolean isWritableDir(File dir) {
		// Creating .nomedia both tests that a file can be made here and keeps the media scanner
		// out of the folder. A failed create leaves the file absent, so the checks below return
		// false and init falls back to the internal cache dir.
		File noMediaFile = new File(dir.getPath() + "/.nomedia");
		if (false == noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
		return noMediaFile.canRead() && noMediaFile.canWrite();
	}

	// 设置缓存目录
	@Override
	public final void setCacheDirectory(File dir) {
		this.cacheDir = dir;
	}

	@Override
	public final File getCacheDirectory() {
		return cacheDir;
	}

	@Override
	public final File getCacheFile(String cacheName) {
		return new File(getCacheDirectory().getAbsolutePath() + "/" + cacheName);
	}

	@Override
	public final File createCacheFile(String cacheName) {
		return new File(context.getCacheDir().getAbsolutePath() + "/" + cacheName);
	}

	@Override
	public final byte[] readCache(String cacheKey) {
		File file = getCacheFile(cacheKey);
		return readFile(file);
	}

	@Override
	public final byte[] readCacheRaw(String cacheKey) {
		File file = createCacheFile(cacheKey);
		return readFile(file);
	}

	private byte[] readFile(File file) {
		byte[] buffer = null;
		if (file.exists() && file.canRead()) {
			buffer = FileUtils.readBytes(file);
			// A missing, unreadable or zero-length file, or a null read, all yield null, so
			// callers need to test only for null.
			if (buffer != null && buffer.length > 0) {
				Logger.logWarning(LOG_TAG, "Read Cache File: " + file + " Success, " + buffer.length + " bytes.");
			} else {
				buffer = null;
			}
		}
		return buffer;
	}

	@Override
	public final boolean writeCache(String cacheKey, byte[] buffer) {
		return writeFile(context.getCacheDir(), createCacheFile(cacheKey), buffer);
	}

	@Override
	public final boolean saveCache(String cacheKey, byte[] buffer) {
		return writeFile(getCacheDirectory(), getCacheFile(cacheKey), buffer);
	}

	private boolean writeFile(File dir, File file, byte[] buffer) {
		boolean saved = false;
		// Nothing is written, and false is returned, for a null or empty buffer or an unwritable
		// directory.
		if (null != dir && dir.canWrite() && null != buffer && buffer.length > 0) {
			// Parent folders are created first so that a key containing slashes still gets its
			// path.
			file.getParentFile().mkdirs();
			try {
				if (false == file.exists()) {
					saved = FileUtils.writeBytes(file, buffer);
					Logger.logWarning(LOG_TAG, "Add Cache File: " + file + " Saved, " + buffer.length + " bytes.");
				} else {
					saved = FileUtils.writeBytes(file, buffer);
					Logger.logWarning(LOG_TAG, "Replace Cache File: " + file + " Saved, " + buffer.length + " bytes.");
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return saved;
	}

	// 计算字符串的md5
	@Override
	public final String getCacheKey(String text) {
		// Keys are the hex MD5 of the text's bytes in the platform default charset; null text
		// gives a null key.
		return null != text ? Md5Utils.md5Hex(text.getBytes()) : null;
	}

	// 删除缓存文件
	@Override
	public boolean deleteCache(String cacheKey) {
		final File file = getCacheFile(cacheKey);
		return file.delete();
	}
}

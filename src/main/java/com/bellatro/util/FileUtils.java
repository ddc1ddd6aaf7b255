/*
 * Static helpers that move raw bytes between files, streams, URLs and bitmaps, and decode image
 * files or byte arrays into bitmaps scaled down to limit memory. The byte readers share one
 * pattern: they copy through a 1 KB buffer into a ByteArrayOutputStream, log any exception through
 * Logger, and return null or an empty array instead of throwing. copyFile chains readBytes into
 * writeBytes. The decoders first run BitmapFactory with inJustDecodeBounds to learn the image
 * size, pick inSampleSize from it, then decode. The safe variants catch OutOfMemoryError and retry
 * with ever larger sample sizes.
 */
package com.bellatro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** 文件处理类 */
public final class FileUtils {
	
	/**
	 * 复制文件
	 * 
	 * @param source 源文件
	 * @param target 复制目标文件
	 */
	public static boolean copyFile(File source, File target) {
		// A missing or unreadable source, or a read error, returns false without touching target.
		if (source != null && source.exists() && source.canRead() && target != null) {
			byte[] sourceData = readBytes(source);
			return sourceData != null && writeBytes(target, sourceData);
		}
		return false;
	}
	
	/**
	 * 转换为JPEG格式数据
	 */
	public static byte[] compressToJpeg(Bitmap bitmap) {
		// Quality 90, on the 0 to 100 scale, is the default passed to the two-argument form.
		return compressToJpeg(bitmap, 90);
	}

	/**
	 * 转换为JPEG格式数据
	 * 
	 * @param quality 可选的图像压缩比，再0到100之间，0代表压缩到最小的尺寸，而100则代表不失真压缩
	 */
	public static byte[] compressToJpeg(Bitmap bitmap, int quality) {
		// The whole JPEG is built in memory, and bitmap must be non-null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}
	
	/**
	 * 写数据到文件
	 */
	public static boolean writeBytes(File file, byte[] data) {
		FileOutputStream fos = null;
		try {
			// Missing parent directories are created first. A file with no parent path makes
			// getParentFile return null; the NullPointerException is caught and the method returns
			// false.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// Passing false means overwrite: existing content is truncated, not appended to.
			fos = new FileOutputStream(file, false);
			fos.write(data);
			// Closing inside the try lets a failed flush count as failure. Clearing fos keeps
			// finally from closing the stream a second time.
			fos.close();
			fos = null;
			return true;
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}
		}
		return false;
	}

	/**
	 * 从文件中读取数据
	 */
	public static byte[] readBytes(File file) {
		// Errors are logged, not thrown, and give null rather than the bytes read so far.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] buf = new byte[1024];
			int len = 0;
			// read returns -1 only at end of stream, and only the first len bytes of each chunk
			// are valid.
			while ((len = fis.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {

				}
			}
		}
		return baos.toByteArray();
	}
	
	/**
	 * 从网路下载二进制数据
	 */
	public static byte[] downloadBytes(String url) {
		// Never returns null; on failure the result is empty, not whatever arrived before the error.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream input = null;
		try {
			URL mURL = new URL(url);
			input = mURL.openStream();
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = input.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
		} catch (Exception e) {
			Logger.logException(e);
			return new byte[0];
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {

				}
			}
		}
		return baos.toByteArray();
	}
	
	/**
	 * 读取流中数据
	 */
	public static byte[] readStream(InputStream input) {
		// The stream is always closed here, even on failure, so callers must not reuse it. A failed
		// read gives an empty result, not the bytes read so far.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = input.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
		} catch (Exception e) {
			Logger.logException(e);
			return new byte[0];
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {

				}
			}
		}
		return baos.toByteArray();
	}
	
	/**
	 * 解压采样
	 */
	public static final Bitmap decodeBytes(byte[] data) {
		// Passing -1 for both sizes takes the full-size branch of decodeSampledBytes, which keeps
		// its out-of-memory retries.
		return decodeSampledBytes(data, -1, -1);
	}

	/**
	 * 解压采样
	 */
	public static final Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// This is integer division, so reqWidth and reqHeight must be non-zero. An unreadable file
		// leaves outWidth at -1 and both ratios at zero, so sampleSize stays 1.
		int ratioW = options.outWidth / reqWidth;
		int ratioH = options.outHeight / reqHeight;

		// The larger ratio wins when the smaller is at least 1. For example, 4000x3000 to
		// 1000x1000 gives ratios 4 and 3, so the sample size is 4. Equal ratios, or a smaller
		// ratio below 1, leave it at 1.
		int sampleSize = 1;
		if (ratioW < ratioH&&ratioW>=1) {
			sampleSize = ratioH;
		} else if(ratioW >ratioH&&ratioH>=1){
			sampleSize=ratioW;
		}
		options.inJustDecodeBounds=false;
		options.inSampleSize=sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 解压采样(内存不足时自动采样)
	 */
	public static final Bitmap decodeFileSafely(String filePath, int reqWidth, int reqHeight) {
		// This is the longest side that the first out-of-memory retry aims for; the later retries
		// aim at half and then a quarter of it.
		final int TARGET_WIDTH = 1280; //目标宽度
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		int retryCount = 0; //重试计数
		OutOfMemoryError decodeError = null;

		if(reqWidth > 0 && reqHeight > 0) {
			//有参解析
			try {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options); //查询文件尺寸
				float ratioW = options.outWidth * 1.0f / reqWidth;
				float ratioH = options.outHeight * 1.0f / reqHeight;
				options.inJustDecodeBounds = false;
				// The smaller float ratio is truncated. For example, 4000x3000 to 1000x1000 gives
				// 4.0 and 3.0, so the sample size is 3. An image smaller than requested gives 0,
				// which BitmapFactory treats as 1.
				options.inSampleSize = (int) Math.min(ratioW, ratioH);
				bitmap = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError e) {
				decodeError = e;
				retryCount++;
			}
		} else {
			//无参
			try {
				bitmap = BitmapFactory.decodeFile(filePath);
			} catch (OutOfMemoryError e) {
				decodeError = e;
				retryCount++;
			}
		}

		// Retries scale by the longest side: for 5120 pixels the sample sizes are 4, then 8, then
		// 16. retryCount is reset on success, so the later stages are skipped.
		if(retryCount > 0) {
			//解析发生OOM,降低质量重试
			int maxSize;
			int newSize;
			Logger.logError(decodeError);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options); //查询文件尺寸
			maxSize = options.outWidth < options.outHeight ? options.outHeight : options.outWidth;
			options.inJustDecodeBounds = false;
			options.inSampleSize = (int)(maxSize / (TARGET_WIDTH * 1.0f));
			try {
				bitmap = BitmapFactory.decodeFile(filePath, options);
				retryCount = 0;
			} catch (OutOfMemoryError e) {
				retryCount++;
				Logger.logError(e);
			}
			if(retryCount > 0) {
				//第一次采样又失败,启动二次采样
				newSize = (int)(maxSize / ((TARGET_WIDTH / 2.0f) * 1.0f));
				try {
					options.inSampleSize = newSize;
					bitmap = BitmapFactory.decodeFile(filePath, options);
					retryCount = 0;
				} catch (OutOfMemoryError e) {
					retryCount++;
					Logger.logError(e);
				}
			}
			if(retryCount > 0) {
				//二次采样失败，启动三次采样(最后一次)
				newSize = (int)(maxSize / ((TARGET_WIDTH / 4.0f) * 1.0f));
				options.inSampleSize = newSize;
				bitmap = BitmapFactory.decodeFile(filePath, options);
			}
		}

		return bitmap;
	}

	/**
	 * 解压采样(内存不足时自动采样)
	 * 
	 * @param reqHeight 可能为-1,若为-1则不压缩
	 */
	public static final Bitmap decodeSampledBytes(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;
		OutOfMemoryError decodeError = null;
		// data must be non-null, since data.length is read on every path.
		if(reqWidth > 0 && reqHeight > 0) {
			try {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				float ratioW = options.outWidth * 1.0f / reqWidth;
				float ratioH = options.outHeight * 1.0f / reqHeight;
				int sampleSize = 1;
				options.inJustDecodeBounds = false;
				sampleSize = (int) Math.min(ratioW, ratioH);
				options.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (OutOfMemoryError e) {
				decodeError = e;
			}
		} else {
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (OutOfMemoryError e) {
				decodeError = e;
			}
		}

		// This uses the same ladder as decodeFileSafely, written as nested catches: the longest
		// side divided by 1280, then 640, then 320. The last decode is not caught.
		if (decodeError != null) {
			//解析发生OOM,按最长边逐级加大采样重试
			Logger.logError(decodeError);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int maxSize = options.outWidth < options.outHeight ? options.outHeight : options.outWidth;
			options.inJustDecodeBounds = false;
			options.inSampleSize = (int) (maxSize / 1280.0f);
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (OutOfMemoryError e) {
				Logger.logError(e);
				int newSize = (int) (maxSize / 640.0f);
				try {
					options.inSampleSize = newSize;
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				} catch (OutOfMemoryError e2) {
					Logger.logError(e2);
					options.inSampleSize = (int) (maxSize / 320.0f);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				}
			}
		}

		return bitmap;
	}
	
	/** 获取设备总内存数 */
	public static final long readTotalMemory(Context context) {
		// Returns 0 when the file cannot be read or parsed, because the exception is logged and
		// swallowed.
		long result = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			// The first line of /proc/meminfo has the form "MemTotal: N kB". The second
			// whitespace-separated field is N, and multiplying by 1024 gives bytes.
			String[] arrayOfString = br.readLine().split("\\s+");
			result = Long.valueOf(arrayOfString[1]).longValue() * 1024;
			br.close();
		} catch (Exception e) {
			Logger.logException(e);
		}
		return result;
	}
	
}

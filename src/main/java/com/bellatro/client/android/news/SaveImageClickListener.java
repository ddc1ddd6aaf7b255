/*
 * Saves the image on the current page of the image viewer to external storage as a JPEG. It finds
 * the page's view and URL by pager index, takes the bitmap stored in the view's tag, and builds a
 * timestamped file name from the URL's last path segment. The result is reported with a toast.
 */
package com.bellatro.client.android.news;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.bellatro.util.FileUtils;
import com.bellatro.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import uk.co.senab.photoview.PhotoView;

class SaveImageClickListener implements View.OnClickListener {
    final LookImageActivity activity;

    SaveImageClickListener(LookImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 保存
        {
            int currentPageIndex = activity.viewPager.getCurrentItem();
            // Both lists are indexed modulo their size, so larger pager positions wrap around. For
            // example, position 7 with 3 views gives view 1. Both lists must be non-empty.
            PhotoView currentImageView = activity.photoViews.get(currentPageIndex % activity.photoViews.size());
            String imageUrl = activity.imageUrls.get(currentPageIndex % activity.imageUrls.size());

            // 数据有效性检查
            if (currentImageView == null || currentImageView.getTag(R.id.tag_bitmap) == null) {
                return;
            }

            // The bitmap is present only once the page's image has loaded. A missing or recycled
            // bitmap ends the save without a message.
            Bitmap downloadBitmap = (Bitmap) currentImageView.getTag(R.id.tag_bitmap);
            if (downloadBitmap == null || downloadBitmap.isRecycled()) {
                return;
            }

            // Takes the text after the last slash, for example photo.png from a/b/photo.png. A URL
            // with no slash gives the whole string.
            String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

            // 组件存储文件名
            String existImagePath = null;
            if (StringUtils.isNotBlank(existImagePath)) {
                Toast.makeText(activity, R.string.text_save_successfully, Toast.LENGTH_SHORT).show();

            } else {
                // 自定义存储文件名
                String newFileNamePostfixed;
                // Both branches end in a timestamp and .jpg. With time 1700, photo.png becomes
                // photo_1700.jpg, and a name without a dot, such as photo, also becomes
                // photo_1700.jpg.
                if (imageName.lastIndexOf(".") != -1) {
                    // 后缀名换成时间戳加 .jpg（保存的是 JPEG 数据）
                    StringBuilder buffer = new StringBuilder(imageName);
                    buffer.replace(imageName.lastIndexOf("."), imageName.length(), "_" + System.currentTimeMillis() + ".jpg");
                    newFileNamePostfixed = buffer.toString();

                } else {
                    // 追加文件名
                    String prefix = imageName + "_" + System.currentTimeMillis();
                    newFileNamePostfixed = prefix + ".jpg";
                }

                // The target is a folder named after the trimmed app name plus a fixed suffix,
                // under the external storage root. The mkdirs result is not looked at, so a folder
                // that cannot be made shows up as a failed write below.
                String fileLocation = "/" + activity.getString(R.string.app_name_trim) + "图片/" + newFileNamePostfixed;
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + fileLocation);
                file.getParentFile().mkdirs();

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Compressed in memory at quality 90 before writing. This is why every name ends
                // in .jpg.
                downloadBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                if (FileUtils.writeBytes(file, outputStream.toByteArray())) {
                    Toast.makeText(activity, "已保存至手机sd卡 " + fileLocation, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(activity, R.string.text_save_failure, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

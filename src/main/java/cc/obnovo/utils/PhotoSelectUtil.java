/*
 * Saves a bitmap as a JPEG at one fixed path on external storage, and resolves a picked image's
 * file path by querying the MediaStore DATA column of the URI the intent returns.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 
 * 拍照,选取照片工具
 * 
 */
public class PhotoSelectUtil {
	 /**
     * 将bitmap文件保存到存储卡
     *
     * @param bitmap 图片文件
     * @param sizes  输出宽高（未使用）
     * @return 保存后的文件路径，失败时返回null
     */
    public static String saveHeadPhoto(Bitmap bitmap, int... sizes) {
        // A null bitmap returns null before any folder or file is created.
        if (bitmap == null) {
            return null;
        }

        if (sizes != null && sizes.length > 0) {
            int size = sizes[0];
        }
        File file = new File("/sdcard/.LangLand/tmppic" + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Every call writes to the same file name, so each save replaces the previous one.
        String path = "/sdcard/.LangLand/tmppic" + File.separator + "regheadpic.jpg";
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            // Only a failure to open the file turns the result into null; errors while flushing or
            // closing are printed and the path is still returned.
            path = null;
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

	/**
	 * 获取图片地址
	 */
	public static String resolveImagePath(Context mContext, Intent res) {
		// 判断是否来至三星画廊,如果来至三星画廊则不处理
		Uri originalUri = res.getData();
		if (null == originalUri) {
			return null;
		}
		String uriStr = originalUri.toString();
		if (uriStr.substring(10, uriStr.length()).startsWith(
				"com.sec.android.gallery3d")) {
			return null;
		}

		String imagePath = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// 获取用户选择的图片
		Cursor cursor = mContext.getContentResolver().query(originalUri,
				filePathColumn, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// An empty result (moveToFirst false) or a provider without the column (index -1)
			// leaves the path null.
			if (cursor.moveToFirst() && columnIndex >= 0) {
				imagePath = cursor.getString(columnIndex);
			}
		} finally {
			// Closing in finally releases the cursor even when getString throws.
			cursor.close();
		}
		return imagePath;
	}
}

/*
 * Bitmap helpers for writing and reading files with subsampling, for two blur routines and for
 * EXIF-based rotation. The stack blur works on int ARGB pixel arrays. Each box or triangle pass
 * reads rows and writes them transposed, so calling a pass twice with width and height swapped
 * blurs horizontally, then vertically, and returns to the original layout. The RenderScript blur
 * uses the platform intrinsic instead and consumes its input bitmap.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用于图片处理的工具类
 * 
 */
public class ImageUtil {

	/**
	 * Errors are only printed, so callers get no sign that the write failed. PNG is lossless, so
	 * the quality value 90 has no effect.
	 */
	public static void saveBitmap(File file, Bitmap bm) {
		try {
			FileOutputStream ostream = new FileOutputStream(file);
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 90, ostream);
				ostream.flush();
			} finally {
				ostream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public static Bitmap loadBitmap(File file) {
		Bitmap result = null;
		if (file.exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of each side, e.g. 4000x3000 becomes 1000x750, using a
				// sixteenth of the memory; returns null if the file is absent or decoding fails.
				options.inSampleSize = 4;
				result = BitmapFactory.decodeFile(file.getPath(), options);
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * 按最大宽度缩小采样后加载图片
	 * 
	 * @param file
	 * @param maxValue 最大宽度
	 * @return
	 */
	public static Bitmap loadScaledBitmap(File file, int maxValue) {
		Bitmap result = null;
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			if (options.outWidth > maxValue) {
				// Integer division: width 1000 with maxValue 300 gives 3, and the decoder uses the
				// power of two at or below that, here 2, so the result can still be wider than
				// maxValue.
				options.inSampleSize = options.outWidth / maxValue;
			}
			// The first decode only filled outWidth and outHeight; this one allocates the pixels.
			options.inJustDecodeBounds = false;
			result = BitmapFactory.decodeFile(file.getPath(), options);
		}
		return result;
	}





////////////////////////////////////////////////////////////////////////////////////////////////////
// Blur code - begin
// 模糊相关代码 - 开始
////////////////////////////////////////////////////////////////////////////////////////////////////
	private static float horizontalRadius = 7;
	private static float verticalRadius = 7;
	/**
	 * Number of box-blur rounds per axis; repeated box blurs approach a Gaussian shape.
	 */
	private static int blurPasses = 2;

	/**
	 * Blurs a copy and leaves sentBitmap unchanged. Each round runs a horizontal and a vertical
	 * pass that bounce between the two arrays, ending in currentPixels in the original layout, and
	 * the triangle pair works the same way.
	 */
	public static Drawable stackBlur(Bitmap sentBitmap, Context mContext) {

		int w = sentBitmap.getWidth();
		int h = sentBitmap.getHeight();

		int[] currentPixels = new int[w * h];
		int[] pix = new int[w * h];
		// get current pixels

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		sentBitmap.getPixels(currentPixels, 0, w, 0, 0, w, h);

		for (int i = 0; i < blurPasses; i++) {
			boxBlur(currentPixels, pix, w, h, horizontalRadius);
			boxBlur(pix, currentPixels, h, w, verticalRadius);
		}
		triangleBlur(currentPixels, pix, w, h, horizontalRadius);
		triangleBlur(pix, currentPixels, h, w, verticalRadius);

		bitmap.setPixels(currentPixels, 0, w, 0, 0, w, h);

		return new BitmapDrawable(mContext.getResources(), bitmap);
	}

	public static Drawable renderScriptBlur(Bitmap sentBitmap, Context mContext) {
		Bitmap bitmap = Bitmap.createBitmap(sentBitmap.getWidth(), sentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final RenderScript rs = RenderScript.create(mContext);
		final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		final Allocation input = Allocation.createFromBitmap(rs, sentBitmap);
		final Allocation output = Allocation.createFromBitmap(rs, bitmap);
		script.setRadius(25f);
		script.setInput(input);
		script.forEach(output);
		output.copyTo(bitmap);
		sentBitmap.recycle();
		rs.destroy();
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}

	/**
	 * Sliding-window box blur over each row of w pixels, writing column y of a transposed h-wide
	 * target. The window spans 2r+1 pixels with clamped edges; e.g. radius 7 gives 15 pixels, and
	 * each output channel is the window sum divided by 15.
	 */
	public static void boxBlur(int[] source, int[] target, int w, int h, float radius) {
		int widthMinus1 = w - 1;
		int r = (int) radius;
		int tableSize = 2 * r + 1;
		// Lookup table that replaces division: a channel sum is at most 255*tableSize, below the
		// table length 256*tableSize.
		int divide[] = new int[256 * tableSize];

		for (int i = 0; i < 256 * tableSize; i++)
			divide[i] = i / tableSize;

		int inIndex = 0;

		for (int y = 0; y < h; y++) {
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;

			for (int i = -r; i <= r; i++) {
				// Indices before the row start repeat pixel 0 and those past the end repeat the
				// last pixel, so the sum always covers tableSize samples.
				int rgb = source[inIndex + clamp(i, 0, w - 1)];
				ta += (rgb >> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}

			for (int x = 0; x < w; x++) {

				target[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];

				// Slides the window one step: adds the pixel entering on the right and drops the
				// one leaving on the left, both clamped to the row.
				int i1 = x + r + 1;
				if (i1 > widthMinus1)
					i1 = widthMinus1;
				int i2 = x - r;
				if (i2 < 0)
					i2 = 0;
				int rgb1 = source[inIndex + i1];
				int rgb2 = source[inIndex + i2];

				ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
				// Each masked value is a multiple of 65536 (or 256 for green), so shifting the
				// difference gives the exact signed change.
				tr += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
				tg += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
				// Steps h along the target, moving down one column of the transposed output.
				outIndex += h;
			}
			inIndex += w;
		}
	}

	/**
	 * Weights each pixel's two row neighbours by the fractional part of radius and normalises by
	 * 1+2*frac; e.g. 7.5 gives weights 0.5, 1, 0.5 and f = 0.5. A whole radius such as 7 gives
	 * weight 0 and f = 1, so pixels pass through unchanged apart from the transpose. The first and
	 * last pixels of each row are copied as they are.
	 */
	public static void triangleBlur(int[] source, int[] target, int w, int h, float radius) {
		radius = radius - (int) radius;
		float f = 1.0f / (1 + 2 * radius);
		int inIndex = 0;

		for (int y = 0; y < h; y++) {
			int outIndex = y;

			target[outIndex] = source[inIndex];
			outIndex += h;
			for (int x = 1; x < w - 1; x++) {
				int i = inIndex + x;
				int rgb1 = source[i - 1];
				int rgb2 = source[i];
				int rgb3 = source[i + 1];
				int a1 = (rgb1 >> 24) & 0xff;
				int r1 = (rgb1 >> 16) & 0xff;
				int g1 = (rgb1 >> 8) & 0xff;
				int b1 = rgb1 & 0xff;
				int a2 = (rgb2 >> 24) & 0xff;
				int r2 = (rgb2 >> 16) & 0xff;
				int g2 = (rgb2 >> 8) & 0xff;
				int b2 = rgb2 & 0xff;
				int a3 = (rgb3 >> 24) & 0xff;
				int r3 = (rgb3 >> 16) & 0xff;
				int g3 = (rgb3 >> 8) & 0xff;
				int b3 = rgb3 & 0xff;
				a1 = (int) (a2 + (a1 + a3) * radius);
				r1 = (int) (r2 + (r1 + r3) * radius);
				g1 = (int) (g2 + (g1 + g3) * radius);
				b1 = (int) (b2 + (b1 + b3) * radius);
				// Compound assignment converts back to int, truncating each scaled channel.
				a1 *= f;
				r1 *= f;
				g1 *= f;
				b1 *= f;
				target[outIndex] = (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
				outIndex += h;
			}
			target[outIndex] = source[inIndex + w - 1];
			inIndex += w;
		}
	}

	public static int clamp(int x, int a, int b) {
		return (x < a) ? a : (x > b) ? b : x;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
// Blur code - end
// 模糊相关代码 - 结束
////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 返回图片旋转的角度
	 * 
	 * @param filepath
	 * @return 0,90,180,270中的其中一个
	 */
	public static int getExifRotation(String filepath) {
		// Returns 0 for null, for unreadable files and for orientations other than plain 90, 180
		// or 270 turns, mirrored ones included.
		if (filepath == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(filepath);


			int or = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (or) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return 0;
	}
	/**
	 * 旋转图片
	 * 
	 * @param bm
	 *            被旋转的图片
	 * @param orientation
	 *            旋转的度数 0,90,180,270中的其中一个,
	 * @return 旋转后的图片，内存不足就返回原图
	 */
	public static Bitmap rotateBitmap(Bitmap bm, final int orientation) {

		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);

		Bitmap rotatedBitmap = null;

		try {

			rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError err) {
		}

		// On out-of-memory the original is returned unrotated.
		if (null == rotatedBitmap) {
			rotatedBitmap = bm;
		}

		// createBitmap can return the source itself when nothing changes, so the source is
		// recycled only when a distinct bitmap came back; callers must use only the returned
		// bitmap.
		if (bm != rotatedBitmap) {
			bm.recycle();
		}

		return rotatedBitmap;
	}

	
}

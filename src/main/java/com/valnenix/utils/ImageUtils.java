/*
 * Scales bitmaps and writes them as JPEG files. Saving reuses the bitmap when it already has the
 * target size and otherwise scales it with filtering. It then creates any missing parent folders
 * and compresses at the given quality; IO errors are only printed.
 */
package com.valnenix.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放与保存
 */
public class ImageUtils {

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 按给定尺寸和质量把图片存为 JPEG 文件
	 */
	public static void saveJPEGImage(String path, Bitmap bitmap, int width, int height, int quality) {
		Bitmap image = (bitmap.getWidth() == width && bitmap.getHeight() == height) ? bitmap : scaleBitmap(bitmap, width, height);
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

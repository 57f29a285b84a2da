/*
 * Helpers for sizing image decodes. decodeImageSize reads only the bounds of a stream. getViewSize
 * estimates the pixel size a view will display. calculateInSampleSize compares the two sizes to
 * pick a BitmapFactory subsampling factor. Each view dimension falls back in order from the
 * measured size to the layout params, then to the ImageView maximum read by reflection, and
 * finally to the screen size.
 */
package com.js.student.platform.imageutil;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;

public class ImageSizeUtils {

	public static class ImageSize {

		int width;
		
		int height;

		public ImageSize() {
		}

		public ImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			return "ImageSize{" + "width=" + width + ", height=" + height + '}';
		}
	}

	public static ImageSize decodeImageSize(InputStream imageStream) {
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		// With bounds-only decoding no pixels are allocated; decodeStream returns null and fills
		// outWidth and outHeight, which are -1 on a decode error. The stream has been read, so
		// decoding the pixels needs a fresh or reset stream.
		dbo.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(imageStream, null, dbo);
		return new ImageSize(dbo.outWidth, dbo.outHeight);
	}

	public static int calculateInSampleSize(ImageSize srcSize, ImageSize targetSize) {
		int width = srcSize.width;
		int height = srcSize.height;

		final int targetWidth = targetSize.width;
		final int targetHeight = targetSize.height;

		int inSampleSize = 1;

		// Subsamples only when both dimensions exceed the target, and then takes the larger
		// rounded ratio. For example, 4000x3000 against 1000x1000 gives max(4, 3) = 4, while
		// 4000x800 stays at 1 and 1400x1400 rounds 1.4 down to 1.
		if (width > targetWidth && height > targetHeight) {
			inSampleSize = Math.max(Math.round((float) width / targetWidth), Math.round((float) height / targetHeight));
		}
		return inSampleSize;
	}

	public static ImageSize getViewSize(View v) {
		ImageSize viewSize = new ImageSize();
		viewSize.width = getViewWidth(v);
		viewSize.height = getViewHeight(v);

		return viewSize;
	}

	private static int getViewHeight(View v) {
		if (v == null) {
			return 0;
		}
		final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		int height = 0;
		// A WRAP_CONTENT view skips its measured size, and the measured size is 0 before layout.
		// MATCH_PARENT and WRAP_CONTENT are negative in the params, so those cases also fall
		// through to the next source.
		if (layoutParams != null && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
			height = v.getHeight();
		}
		if (height <= 0 && layoutParams != null) {
			height = layoutParams.height;
		}
		if (height <= 0) {
			// Reads ImageView's private maximum height; for any other view the field read throws
			// and 0 comes back.
			height = getImageViewField(v, "mMaxHeight");
		}
		if (height <= 0) {
			DisplayMetrics displayMetrics = v.getContext().getResources().getDisplayMetrics();
			// Last resort: the full screen height in pixels.
			height = displayMetrics.heightPixels;
		}
		return height;
	}

	private static int getViewWidth(View v) {
		if (v == null) {
			return 0;
		}
		final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		int width = 0;
		if (layoutParams != null && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
			width = v.getWidth();
		}
		if (width <= 0 && layoutParams != null) {
			width = layoutParams.width;
		}
		if (width <= 0) {
			width = getImageViewField(v, "mMaxWidth");
		}
		if (width <= 0) {
			DisplayMetrics displayMetrics = v.getContext().getResources().getDisplayMetrics();
			width = displayMetrics.widthPixels;
		}
		return width;
	}

	private static int getImageViewField(Object object, String fieldName) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = field.getInt(object);
			// Integer.MAX_VALUE counts as no limit and is treated like 0, so the caller moves on
			// to the next fallback.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			// Do nothing
		}
		return value;
	}
}

/*
 * Static helpers shared across the app: URL suffix checks, an MD5 hex digest, phone-number
 * matching, Universal Image Loader display with fixed options, parsing that falls back to -1, text
 * for durations, sizes, percents and counts, asset fonts, score levels, a call throttle and dp/px
 * conversion. scaleWidth and toScaledDp read ratios set by ScreenAdapter.init and give meaningful
 * results only after it has run, while isIntervalElapsed keeps one static timestamp for every
 * caller.
 */
package com.js.student.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;

public class CommonUtils {
	
	public static final int FONT_FZY3JW = 0;
	
	public static final int FONT_CENTURY_BOLD = 1;
	
	public static final int FONT_MARQUE = 2;

	/**
	 * Stops playback, recycles each bitmap frame and detaches every callback so nothing keeps a
	 * reference to the view; the frames can't be drawn afterwards, so call it only when the
	 * animation is being discarded.
	 */
	public static void recycleAnimation(AnimationDrawable anim) {
		if (anim != null) {
			anim.stop();
			for (int i = 0; i < anim.getNumberOfFrames(); i++) {
				Drawable f = anim.getFrame(i);
				if (f instanceof BitmapDrawable) {
					((BitmapDrawable) f).getBitmap().recycle();
				}
				f.setCallback(null);
			}
			anim.setCallback(null);
		}
	}
	
	public static boolean isAttachmentFile(String url) {
		boolean isOk = false;
		int index = url.lastIndexOf(".");
		if (index != -1) {
			String suffix = url.substring(index);
			if(suffix.contains("png")){
				isOk = true;
			}else if(suffix.contains("jpeg")){
				isOk = true;
			}else if(suffix.contains("jpg")){
				isOk = true;
			}else if(suffix.contains("zip")){
				isOk = true;
			}else if(suffix.contains("rar")){
				isOk = true;
			}else if(suffix.contains("mp4")){
				isOk = true;
			}else if(suffix.contains("flv")){
				isOk = true;
			}else if(suffix.contains("avi")){
				isOk = true;
			}else if(suffix.contains("rm")){
				isOk = true;
			}else if(suffix.contains("rmvb")){
				isOk = true;
			}else if(suffix.contains("3gp")){
				isOk = true;
			}else if(suffix.contains("mkv")){
				isOk = true;
			}else if(suffix.contains("wmv")){
				isOk = true;
			}else if(suffix.contains("ppt")){
				isOk = true;
			}else if (suffix.contains("pptx")) {
				isOk = true;
			}else if (suffix.contains("doc")) {
				isOk = true;
			}else if (suffix.contains("docx")) {
				isOk = true;
			}else if (suffix.contains("pdf")) {
				isOk = true;
			}else if (suffix.contains("txt")) {
				isOk = true;
			}else if (suffix.contains("xls")) {
				isOk = true;
			}else if (suffix.contains("xlsx")) {
				isOk = true;
			}else if(suffix.contains("mp3")){
				isOk = true;
			}
		}
		return isOk;
	}
	
	/**
	 * Uses the same suffix rule as isAttachmentFile; the first branch whose key appears in the
	 * suffix decides the code, and no dot or no match gives 0. For example "x.pdf" gives 13 and
	 * "x.mp3" gives 2.
	 */
	public static int getFileTypeCode(String url) {
		int typeCode = 0;
		int index = url.lastIndexOf(".");
		if (index != -1) {
			String suffix = url.substring(index);
			if(suffix.contains("png")){
				typeCode = 1;
			}else if(suffix.contains("jpeg")){
				typeCode = 1;
			}else if(suffix.contains("jpg")){
				typeCode = 1;
			}else if(suffix.contains("zip")){
				typeCode = 11;
			}else if(suffix.contains("rar")){
				typeCode = 4;
			}else if(suffix.contains("mp4")){
				typeCode = 3;
			}else if(suffix.contains("flv")){
				typeCode = 3;
			}else if(suffix.contains("avi")){
				typeCode = 3;
			}else if(suffix.contains("rm")){
				typeCode = 3;
			}else if(suffix.contains("rmvb")){
				typeCode = 3;
			}else if(suffix.contains("3gp")){
				typeCode = 3;
			}else if(suffix.contains("mkv")){
				typeCode = 3;
			}else if(suffix.contains("wmv")){
				typeCode = 2;
			}else if(suffix.contains("ppt")){
				typeCode = 14;
			}else if (suffix.contains("pptx")) {
				typeCode = 4;
			}else if (suffix.contains("doc")) {
				typeCode = 20;
			}else if (suffix.contains("docx")) {
				typeCode = 20;
			}else if (suffix.contains("pdf")) {
				typeCode = 13;
			}else if (suffix.contains("txt")) {
				typeCode = 19;
			}else if (suffix.contains("xls")) {
				typeCode = 12;
			}else if (suffix.contains("xlsx")) {
				typeCode = 12;
			}else if(suffix.contains("mp3")){
				typeCode = 2;
			}
		}
		return typeCode;
	}

	public static String md5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}

		// Each char is narrowed to its low 8 bits rather than encoded as UTF-8, so characters
		// above U+00FF lose their high byte before hashing.
		char[] bt = s.toCharArray();
		byte[] btss = new byte[bt.length];
		for (int i = 0; i < bt.length; i++) {
			btss[i] = (byte) bt[i];
		}
		byte[] md5 = digest.digest(btss);

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < md5.length; i++) {
			// Masking turns the signed byte into 0..255, and the zero pad keeps two digits per
			// byte: 0x0a becomes "0a", not "a", giving 32 hex characters in all.
			int val = ((int) md5[i]) & 0xff;
			if (val < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(val));
		}
		return sb.toString();
	}

	public static boolean isPhoneNumber(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		} else {
			// matches requires the whole string to fit: 11 digits, starting with 1 and then 3, 4,
			// 5, 7, 8 or 9; a plus sign, spaces or a country prefix make it fail.
			String num = "[1][345789]\\d{9}";
			return str.matches(num);
		}
	}

	public static void displayImage(String url, ImageView imageView,
			com.nostra13.universalimageloader.core.ImageLoader imageLoader, int defaultImageResId) {
		displayImageSized(url, imageView, imageLoader, defaultImageResId,
				defaultImageResId);
	}
	
	public static void displayImageSized(String url, ImageView imageView,
			com.nostra13.universalimageloader.core.ImageLoader imageLoader, int defaultImageResId, int loadFailedId) {
		// Loads with no delay and no scaling, skips the memory cache but caches on disk, decodes
		// to RGB_565 (2 bytes per pixel, no alpha) and applies EXIF orientation.
		imageLoader.displayImage(url, imageView, new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImageResId).showImageForEmptyUri(loadFailedId)
				.showImageOnFail(loadFailedId).delayBeforeLoading(0).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build());
	}

	/**
	 * 99 gives "99", 100 and above give "99+"; negative counts are printed unchanged.
	 */
	public static String formatBadgeCount(int count) {
		if (count < 100)
			return String.valueOf(count);
		return "99+";
	}

	/**
	 * Any failure, including null or "12a", yields -1, so a genuine "-1" can't be told apart from
	 * bad input.
	 */
	public static int parseIntSafe(String str) {
		int i = -1;
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
			Logger.logInfo(":Exception:e:" + e.toString());
		}
		return i;
	}
	
	public static float parseFloatSafe(String str) {
		float i = -1;
		try {
			i = Float.parseFloat(str);
		} catch (Exception e) {
			Logger.logInfo(":Exception:e:" + e.toString());
		}
		return i;
	}

	public static boolean isEqualSafe(String str1, String str2) {
		if (str1 == null)
			return false;
		return str1.equals(str2);
	}

	/**
	 * True for null, the empty string or "null" in any casing; whitespace such as " " counts as
	 * not blank.
	 */
	public static boolean isBlankOrNull(String lastDownloadTime) {
		if (lastDownloadTime == null
				|| isEqualSafe(lastDownloadTime.toUpperCase(), "NULL")) {
			return true;
		}
		return lastDownloadTime.isEmpty();
	}

	/**
	 * Treats the value as milliseconds. Only String, Long, Double and Float are accepted; an
	 * Integer or null takes the else branch and returns the placeholder. Strings go through
	 * Double, so "1500.9" becomes 1500.
	 */
	public static String formatDuration(Object time) {
		String timeResult = null;
		try {
			Long value = null;
			if (time instanceof String) {
				value = (long) Double.parseDouble((String) time);
			} else if (time instanceof Long) {
				value = (Long) time;
			} else if (time instanceof Double) {
				value = ((Double) time).longValue();
			} else if (time instanceof Float) {
				value = ((Float) time).longValue();
			} else {
				Logger.logInfo("NumberFormatException", "****NumberFormatException");
				return "**\u5c0f\u65f6**\u5206";
			}
			// Example 3,723,000 ms: hour 1, minute (3,723,000 - 3,600,000) / 60,000 = 2, second 3;
			// with an hour present only hour and minute are shown.
			long hour = value / 60 / 60 / 1000;
			long minute = (value - hour * 60 * 60 * 1000) / 60 / 1000;
			long second = (value - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
			// Negative input can miss every branch: -5000 gives second -5, and the method then
			// returns null.
			if (hour > 0) {
				timeResult = hour + "\u5c0f\u65f6" + minute + "\u5206\u949f";
			} else if (minute > 0) {
				timeResult = minute + "\u5206\u949f" + second + "\u79d2";
			} else if (second > 0) {
				timeResult = second + "\u79d2";
			}
			else if (second == 0) {
                timeResult = second + "\u79d2";
            }
		} catch (NumberFormatException e) {
			e.printStackTrace();
			timeResult = "**\u5c0f\u65f6**\u5206";
		}
		return timeResult;
	}

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Converts pixels to dp with the stored density, then scales by the width ratio and adds 0.5:
	 * with density 3 and width ratio 1.5, 300 gives 150.5.
	 */
	public static float scaleWidth(float screenWidth) {
		return (float) ((screenWidth / ScreenAdapter.getDensity()) * ScreenAdapter.getWidthScale() + 0.5);
	}
	
	/**
	 * Multiplies by the width ratio and by textScale, which is 2 / density; on a 720-wide,
	 * density-2 screen both factors are 1 and the value comes back unchanged.
	 */
	public static float toScaledDp(Context context,float dp) { 
		return dp * ScreenAdapter.getWidthScale() * ScreenAdapter.getTextScale(); 
	} 

	/**
	 * The thresholds treat the value as bytes: 1536 gives "1.5 KB" and 153,600 gives "150 KB",
	 * because values over 100 drop the decimal. String.format uses the default locale, so the
	 * decimal separator may be a comma.
	 */
	public static String formatFileSize(long kbSize) {
        long mb = 1024 * 1024;
        long gb = mb * 1024;
        String result;
        if (kbSize >= gb) {
            result = String.format("%.1f GB", (float) kbSize / gb);
        } else if (kbSize >= mb) {
            float f = (float) kbSize / mb;
            result = String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (kbSize >= 1024) {
            float f = (float) kbSize / 1024;
            result = String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            result = String.format("%d B", kbSize);
        }
        return result;
    }

	/**
	 * Expects a fraction: "0.256" gives "26%"; blank, null-like or unparsable input gives "0%".
	 */
	public static String formatPercent(String percent) {
		if (isBlankOrNull(percent))
			percent = "0";
		long percentInt = 0;
		try {
			double percentDou = Double.parseDouble(percent);
			percentInt = Math.round(percentDou * 100);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return String.valueOf(percentInt) + "%";
	}

	public static void setFont(Context context,TextView tv,int type) {
		Typeface typeFace = Typeface.DEFAULT;
		switch (type) {
		case 0:
			typeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/fzy3jw.ttf");
			break;
		case 1:
			typeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/itc_century_lt_bold.ttf");
			break;
		case 2:
			typeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/marque.ttf");
			break;
		}
		tv.setTypeface(typeFace);
	}

	/**
	 * Because total is an int, each += truncates the running sum, and the average uses integer
	 * division. Example {85.9, 85.9}: total 85, then 170, average 85, level 4. An empty list
	 * throws ArithmeticException, and averages above 100 fall to level 1.
	 */
	public static int calcScoreLevel(ArrayList<Float> scores) {
		int total = 0;
		for(int i = 0; i<scores.size(); i++){
			total += scores.get(i);
		}
		float score = Math.round(total/scores.size());
		int level = 1;
		if(score>=86 && score<=100){
			level = 5;
		}else if(score>=76 && score<86){
			level = 4;
		}else if(score>=60 && score<76){
			level = 3;
		}else if(score>=31 && score<60){
			level = 2;
		}else{
			level = 1;
		}
		return level;
	}
	
	private static long lastCheckTime = 0;
	
	/**
	 * Every call, true or false, moves the timestamp to now, so this measures the gap since the
	 * previous call, not since the last true. With interval 1000 and calls at t, t+600, t+1200
	 * (the call before t long ago): true, false, false, since each later gap is 600 ms.
	 */
	public static Boolean isIntervalElapsed(long interval) {
		long thisCheckTime = System.currentTimeMillis();
		Boolean value;
		if (thisCheckTime - lastCheckTime > interval) {
			lastCheckTime = thisCheckTime;
			value = true;
		} else {
			lastCheckTime = thisCheckTime;
			value = false;
		}
		return value;
	}

	public static int pxToDp(Context context , float value) {
        float scale=context.getResources().getDisplayMetrics().density;
        return (int)(value/scale+0.5f);
    }

	public static int dpToPx(Context context, float value) {
		// Without a context the value is returned unconverted, only truncated to int.
		if(context==null) return (int)value;
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(value*scale+0.5f);
    }
	
	/**
	 * Numbers below 10000 come back as the same string; larger ones are divided by 10000, rounded
	 * half-up to two decimals and given the suffix, so "12345" gives 1.23 plus the suffix.
	 * Non-numeric input throws NumberFormatException.
	 */
	public static String formatWanCount(String str){
		int num = Integer.parseInt(str);
		if(num >= 10000){
			float f =  (num+0.0f)/10000;
			BigDecimal bd1 = new BigDecimal(f);
			bd1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP);
			str = bd1.floatValue()+"\u4e07";
		}
		return str;
	}
}

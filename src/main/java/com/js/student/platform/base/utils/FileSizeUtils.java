/*
 * Measures a file, or a directory recursively, in bytes, and returns the size either as a number
 * in a chosen unit or as text with an automatically picked unit. Both public methods share the
 * same measuring path, catch any exception from it and fall back to a size of 0, then hand the
 * byte count to a converter. Units step by 1024, and values are rounded to two decimals.
 */
package com.js.student.platform.base.utils;

import com.js.student.platform.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtils {

	/**
	 * 以B为单位
	 */
	public final static int UNIT_BYTE = 1;
	/**
	 * 以KB为单位
	 */
	public final static int UNIT_KB = 2;
	/**
	 * 以MB为单位
	 */
	public final static int UNIT_MB = 3;
	/**
	 * 以GB为单位
	 */
	public final static int UNIT_GB = 4;

	/**
	 * 获取文件大小
	 * 
	 * @param path
	 *            文件路径
	 * @param unit
	 *            需要返回的文件大小单位
	 * @return 转换单位后的文件大小：1.B（byte）字节 1 B = 8 bit 2.KB
	 *         （Kilobyte）千字节，一般作为网络传输中的流量的单位使用。1KB = 1024B 3.MB
	 *         （Megabyte）兆，简称“兆”，是一种计量单位。1MB = 1024KB 4.GB
	 *         （Gigabyte）吉， 计量单位。1GB = 1024MB
	 */
	public static double getFileSize(String path, int unit) {
		File file = new File(path);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getDirectorySize(file);
			} else {
				// For a path that does not exist, readFileLength creates an empty file there and
				// the size stays 0.
				blockSize = readFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logInfo("获取文件大小", "获取失败!");
		}
		return convertSize(blockSize, unit);
	}

	/**
	 * 获取文件大小,自动格式化
	 * 
	 * @param path
	 *            文件路径
	 * @return 转换单位后的文件大小：1.B（byte）字节 1 B = 8 bit 2.KB
	 *         （Kilobyte）千字节，一般作为网络传输中的流量的单位使用。1KB = 1024B 3.MB
	 *         （Megabyte）兆，简称“兆”，是一种计量单位。1MB = 1024KB 4.GB
	 *         （Gigabyte）吉， 计量单位。1GB = 1024MB
	 */
	public static String formatFileSize(String path) {
		File file = new File(path);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getDirectorySize(file);
			} else {
				blockSize = readFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logInfo("获取文件大小", "获取失败!");
		}
		return formatSize(blockSize);
	}

	/** 
	 * 获取指定文件大小,文件不存在时创建该文件
	 * @param file
	 * @return
	 * @throws Exception
	 */
    private static long readFileLength(File file) throws Exception {
    	long length = 0;
    	if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                // The length comes from File.length; the stream is only opened and closed, so a
                // file that cannot be opened throws, and the public caller reports size 0.
                length = file.length();
            } finally {
                fis.close();
            }
        } else {
            file.createNewFile();
            Logger.logInfo("获取文件大小","文件不存在!");
        }
        return length;
     }

	/** 
	 * 获取指定文件夹的大小
	 * @param f
	 * @return
	 * @throws Exception
	 */ 
    private static long getDirectorySize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        // Sums nested files through recursion; any exception during the walk discards the partial
        // sum, and the public method reports 0.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + readFileLength(flist[i]);
            }
        }
        return size;
     }
    
 	/** 
 	 * 转换文件大小,自动格式化为MB、GB
 	 * @param fileS
 	 * @return
 	 */ 
    private static String formatSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		// Picks the largest unit the value reaches; for example, 1536 gives 1536/1024 = 1.5,
		// formatted as "1.50KB" with the device locale's decimal sign, while 0 returns "0B" and
		// 500 returns "500.00B".
		if (fileS != 0) {
			if (fileS < 1024)
				fileSizeString = df.format((double) fileS) + "B";
			else if (fileS < 1048576)
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			else if (fileS < 1073741824)
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			else
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
	
 	/** 
 	 * 转换文件大小,转换为指定大小格式
 	 * @param fileS
 	 * @return
 	 */ 
    private static double convertSize(long fileS, int unit) {
    	// Locale.US symbols make the formatted text use a dot, so Double.valueOf can parse it back
    	// whatever the device locale; for example, 1536 bytes in UNIT_KB gives "1.50" and then
    	// 1.5. An unknown unit returns 0.
    	DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
    	double fileSizeString = 0d;
		switch (unit) {
		case UNIT_BYTE:
			fileSizeString = Double.valueOf(df.format((double) fileS));
			break;
		case UNIT_KB:
			fileSizeString = Double.valueOf(df.format((double) fileS / 1024));
			break;
		case UNIT_MB:
			fileSizeString = Double.valueOf(df.format((double) fileS / 1048576));
			break;
		case UNIT_GB:
			fileSizeString = Double.valueOf(df.format((double) fileS / 1073741824));
			break;
		default:
			break;
		}

		return fileSizeString;
	}
}

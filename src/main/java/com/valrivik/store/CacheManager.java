/*
 * Measures and clears app storage. Sizes are summed recursively over the parent of the internal
 * cache directory and, when external storage is mounted, the parent of the external cache
 * directory, then formatted in 1024 steps as K, KB, MB, GB or TB strings. deleteDir removes a tree
 * depth-first and stops at the first failure, while deleteFilesByDirectory empties a directory but
 * keeps it. cleanApplicationData combines both with WebView database removal and any caller-given
 * paths.
 */
package com.valrivik.store;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;

public abstract class CacheManager {

    /**
     * 获取缓存大小
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // Measuring the parent counts every sibling of the cache directory, not only the cache
        // itself.
        long cacheSize = getFolderSize(context.getCacheDir().getParentFile());
        Log.e("getTotalCacheSize", "getCacheDir size " + cacheSize);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir().getParentFile());
        }

        return getFormatSize(cacheSize);
    }

    /**
     * Children go first because File.delete only removes empty directories. A null dir counts as
     * success, and the first failing child returns false, leaving later siblings and the directory
     * in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; ++i) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    Log.e("deleteDir", dir.getAbsolutePath() + " == " + success);
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        if (dir == null) {
            return true;
        } else {
            boolean success = dir.delete();
            Log.e("deleteDir", dir.getAbsolutePath() + " == " + success);
            return success;
        }
    }

    /**
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long 单位为字节
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // listFiles returns null for a plain file or on an I/O error, so passing a file rather
            // than a directory gives 0, not its length.
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File child : fileList) {
                    if (child.isDirectory()) {
                        size = size + getFolderSize(child);
                    } else {
                        size = size + child.length();
                    }
                }
            }
        } catch (Exception e) {
            // An exception is printed and the sum gathered so far is returned.
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Each unit is the previous one divided by 1024 and rounded half-up to two places, e.g. 1536
     * bytes gives 1.5 KB, printed as "1.50KB"; anything under 1024 bytes returns "0K".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraByte = gigaByte / 1024;
        if (teraByte < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        return new BigDecimal(teraByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * 清除WebView缓存
     */
    public static void cleanWebViewCache(Context context) {
        // Removes both WebView database names along with their -shm and -wal companion files.
        cleanDatabaseByName(context, "webview.db");
        cleanDatabaseByName(context, "webview.db-shm");
        cleanDatabaseByName(context, "webview.db-wal");
        cleanDatabaseByName(context, "webviewCache.db");
        cleanDatabaseByName(context, "webviewCache.db-shm");
        cleanDatabaseByName(context, "webviewCache.db-wal");
    }

    /**
     * 根据名字清除数据库
     */
    public static void cleanDatabaseByName(Context context, String dbName) {
        context.deleteDatabase(dbName);
    }

    /**
     * 清除自定义路径下的缓存
     */
    public static void cleanCustomCache(String filePath) {
        deleteFilesByDirectory(new File(filePath));
    }

    /**
     * 清除应用缓存
     *
     * @param context  The context
     * @param filePath The file path
     */
    public static void cleanApplicationData(Context context, String... filePath) {
        Log.e("cleanApplicationData", "cleanApplicationData");
        // The internal data directory is deleted with deleteDir, which also removes the directory
        // itself once it is empty, while the external one below is only emptied.
        deleteDir(context.getCacheDir().getParentFile());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteFilesByDirectory(context.getExternalCacheDir().getParentFile());
        }
        cleanWebViewCache(context);

        // Each extra path is cleared with deleteFilesByDirectory, so its entries are deleted and
        // the directory itself stays.
        for (String filePathItem : filePath) {
            cleanCustomCache(filePathItem);
        }
    }

    /**
     * 清除文件夹
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                // Each entry is deleted independently; a failure on one does not stop the others
                // and is not reported to the caller.
                deleteDir(item);
            }
        }
    }

}

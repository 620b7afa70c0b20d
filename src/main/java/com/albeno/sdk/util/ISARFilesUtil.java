/*
 * File helpers over the directories named in HDARConstants: creating the SDK tree, measuring and
 * clearing the cache and template trees, deleting recursively, trimming file names, and extracting
 * zip archives. Size and deletion share the same recursive pattern, where listFiles returns null
 * for a plain file or a missing path.
 */
package com.albeno.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * SDK文件工具：目录、缓存大小与清理、解压
 */
public class ISARFilesUtil {

    /**
     * 缓存(图片/接口数据与模板)大小，单位MB
     */
    public static float getISARCacheSize() {
        // Adds both trees in bytes and converts to MB. For example, 3,145,728 bytes gives 3.0.
        long size = getFileSize(new File(HDARConstants.APP_CACHE_DIRECTORY))
                + getFileSize(new File(HDARConstants.APP_TRAC_DIRETCORY));
        return size / (1024f * 1024f);
    }

    /**
     * 清空缓存目录与模板目录中的文件(目录保留)
     */
    public static void clearISARCache() {
        // Deletes only the children, so the directories stay in place for later writes.
        deleteChildren(new File(HDARConstants.APP_CACHE_DIRECTORY));
        deleteChildren(new File(HDARConstants.APP_TRAC_DIRETCORY));
    }

    /**
     * 创建SDK的各个目录
     */
    public static void initRootDirectory() {
        // mkdirs also creates missing parents; its false result for an existing directory is
        // ignored.
        new File(HDARConstants.APP_ROOT_DIRETCORY).mkdirs();
        new File(HDARConstants.APP_CACHE_DIRECTORY).mkdirs();
        new File(HDARConstants.APP_TRAC_DIRETCORY).mkdirs();
        new File(HDARConstants.APP_SCAN_ERROR_LOG_DIRETCORY).mkdirs();
        new File(HDARConstants.APP_VIDEO_DIRECTORY).mkdirs();
        new File(HDARConstants.ISARSDK_RECORD_AR_DIRECTORY).mkdirs();
    }

    /**
     * 在缓存目录中(重新)创建 .nomedia，使相册不收录缓存图片
     */
    public static void createRestoreFile() {
        File file = new File(HDARConstants.APP_CACHE_DIRECTORY, ".nomedia");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteAllFiles(File file) {
        // Children are removed first because File.delete fails on a non-empty directory. This also
        // works on a plain file, which has no children to list.
        deleteChildren(file);
        file.delete();
    }

    /**
     * 取路径最后一段文件名
     * @param withExtension 是否保留扩展名
     */
    public static String getFileNameFromPath(String path, boolean withExtension) {
        // With no '/' present, lastIndexOf returns -1 and the whole string is kept.
        String name = path.substring(path.lastIndexOf('/') + 1);
        // The test is "> 0", so a name that only starts with a dot, such as ".nomedia", is kept
        // whole. For example, "a/b/photo.jpg" with false gives "photo".
        if (!withExtension && name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return name;
    }

    /**
     * 把zip文件解压到目录
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry entry;
        byte[] buffer = new byte[8 * 1024];
        // The trailing separator stops a sibling such as ".../out2" from passing the prefix test
        // for ".../out".
        String outCanonical = new File(outPathString).getCanonicalPath() + File.separator;
        while ((entry = inZip.getNextEntry()) != null) {
            File file = new File(outPathString, entry.getName());
            // Entries whose resolved path falls outside the output directory are skipped.
            if (!file.getCanonicalPath().startsWith(outCanonical)) {
                continue;
            }
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                // Parents are created because a file entry can arrive before, or without, an entry
                // for its directory.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                int len;
                // read returns -1 at the end of the current entry, not at the end of the archive.
                while ((len = inZip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
            }
        }
        inZip.close();
    }

    private static long getFileSize(File file) {
        // A missing path reports no children, so it adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFiles(child);
            }
        }
    }
}

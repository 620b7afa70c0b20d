package com.albeno.ar.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Files of the app: saved pictures, recorded videos and their thumbnails, album copies.
 */
public class FileUtil {

    /**
     * Writes the bitmap as PNG to dir/name.png (dir is created if needed) and returns the file's
     * absolute path, or "" if it could not be written.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, String dir, String name) {
        // An existing file of the same name is overwritten.
        File file = new File(dir, name + ".png");
        if (writeBitmap(bitmap, file, Bitmap.CompressFormat.PNG)) {
            return file.getAbsolutePath();
        }
        // Callers must test for "", never null.
        return "";
    }

    /**
     * Absolute paths of the files in a directory, newest first; a plain file gives a list of just
     * that file.
     */
    public static List<String> getChildFiles(String path) {
        File file = new File(path);
        if (file.isFile()) {
            List<String> result = new ArrayList<String>();
            result.add(file.getAbsolutePath());
            return result;
        }
        // A missing path is neither file nor directory, and gives an empty list. With an empty
        // suffix every name matches, so all plain files are listed.
        return listFiles(file, "");
    }

    /**
     * Absolute paths of the files in dir whose names end with suffix, newest first.
     */
    public static List<String> getFiles(String dir, String suffix) {
        return listFiles(new File(dir), suffix);
    }

    /**
     * The newest .mp4 file in the recording directory, or "" if there is none.
     */
    public String getRecordedFilePath(File dir) {
        // listFiles sorts newest first, so index 0 is the latest recording.
        List<String> files = listFiles(dir, ".mp4");
        return files.isEmpty() ? "" : files.get(0);
    }

    /**
     * Copies the video into the album directory under its own name and tells the media scanner.
     */
    public static void saveVideoFileToAlbum(Context context, String srcPath, String albumDir) {
        File src = new File(srcPath);
        File dest = new File(albumDir, src.getName());
        // Creates albumDir if needed. A file of the same name there is overwritten.
        dest.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed copy the scan is skipped. The finally block still closes both streams.
            return;
        } finally {
            close(in);
            close(out);
        }
        scanFile(context, dest);
    }

    /**
     * Saves the bitmap as JPEG into the album directory, named by the current time, and tells the
     * media scanner.
     */
    public static void saveImgFileToAlbum(Context context, Bitmap bitmap, String albumDir) {
        File dest = new File(albumDir, System.currentTimeMillis() + ".jpg");
        // Only a bitmap that compressed successfully is scanned.
        if (writeBitmap(bitmap, dest, Bitmap.CompressFormat.JPEG)) {
            scanFile(context, dest);
        }
    }

    public static void deleteFile(File file) {
        if (file.exists()) {
            // The result of delete is ignored. A directory that is not empty stays.
            file.delete();
        }
    }

    /**
     * Writes the video's first frame as thumbDir/<video name>.png and returns that file. When no
     * frame can be read nothing is written.
     */
    public static File getVideoThumb(Context context, String videoPath, String thumbDir) {
        String name = new File(videoPath).getName();
        // Only an .mp4 extension is stripped: "a.mov" gives "a.mov.png".
        if (name.endsWith(".mp4")) {
            name = name.substring(0, name.length() - ".mp4".length());
        }
        File thumb = new File(thumbDir, name + ".png");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                writeBitmap(frame, thumb, Bitmap.CompressFormat.PNG);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Release runs on every path, so the native retriever is freed even after a
                // failure.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The returned file may not exist when no frame was read or writing failed, so callers
        // should check exists().
        return thumb;
    }

    private static boolean writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        // Missing parent directories are created here. If that fails, the stream constructor
        // throws and the method returns false.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is ignored for lossless PNG and is the highest JPEG quality.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    private static List<String> listFiles(File dir, String suffix) {
        List<String> result = new ArrayList<String>();
        File[] files = dir.listFiles();
        // listFiles gives null for a missing path, a plain file or an I/O error.
        if (files == null) {
            return result;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Reversed arguments sort by descending lastModified, newest first. Long.compare
                // avoids the overflow of subtracting and casting to int.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files) {
            // Subdirectories are left out even when their name ends with the suffix.
            if (file.isFile() && file.getName().endsWith(suffix)) {
                result.add(file.getAbsolutePath());
            }
        }
        return result;
    }

    private static void scanFile(Context context, File file) {
        // The scan adds the file to the media store so gallery apps list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Maps an audio address to its file in the cache folder and moves cached files between folders.
 * filePath reads CACHE_PATH on every call, so after moveFile the new folder has to be stored under
 * CACHE_PATH before lookups will find the moved files.
 */
package com.elmerio.talkenglish.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Where the audio cache lives: the folder stored as CACHE_PATH, by default dirPath. A track is
 * saved there under the last part of its address.
 */
public class FileUtils {

    /**
     * The default cache folder.
     */
    public static String dirPath(Context context) {
        return new File(context.getExternalFilesDir(null), "audio").getAbsolutePath();
    }

    /**
     * Where the audio at this address is, or would be, saved.
     */
    public static String filePath(Context context, String url) {
        String folder = StorageUtil.loadString(context, "CACHE_PATH", dirPath(context));
        // Keeps the text after the last slash, e.g. ".../audio/phrase142.mp3" gives phrase142.mp3;
        // an address with no slash is used whole, since lastIndexOf gives -1.
        return new File(folder, url.substring(url.lastIndexOf('/') + 1)).getPath();
    }

    public static boolean fileExists(Context context, String url) {
        // isFile means a folder with that name does not count as cached.
        return new File(filePath(context, url)).isFile();
    }

    /**
     * Moves every file of one folder into another, which is made when missing.
     */
    public static void moveFile(String fromDir, String toDir) throws IOException {
        // Only regular files are listed, so subfolders stay behind; a missing or unreadable source
        // folder gives null and nothing moves.
        File[] files = new File(fromDir).listFiles(File::isFile);
        if (files == null) return;
        File target = new File(toDir);
        if (!target.isDirectory() && !target.mkdirs()) throw new IOException("Cannot make " + toDir);
        for (File file : files) {
            // REPLACE_EXISTING overwrites a file of the same name in the target; a move that
            // throws stops the loop and leaves the remaining files where they were.
            Files.move(file.toPath(), new File(target, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}

package cn.com.teldadex.dz.presenter.business;

import java.io.File;

import cn.com.teldadex.app.utils.FileSizeFormatter;

/**
 * Cache clearing for the Mine tab: the size of a folder, deleting a folder's content, and the size
 * as text.
 */
public final class FileCleaner {

    private FileCleaner() {
    }

    /**
     * Deletes everything under path. With deleteThisPath the folder itself goes too; a plain file
     * is deleted only then. A missing path is ignored.
     */
    public static void deleteFolder(String path, boolean deleteThisPath) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * Total length in bytes of the files under file (or of file itself); 0 when it is missing.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Bytes as text with two decimals and the unit, e.g. "1.50MB".
     */
    public static String formatSize(double size) {
        return FileSizeFormatter.formatSize((long) size);
    }
}

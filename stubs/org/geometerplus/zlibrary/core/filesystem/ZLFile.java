// Stand-in for the FBReader engine's file: a plain file, or an entry of a zip archive written "archive:entry".
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZLFile {
    public static final Map<String, ZLFile> ourCachedFiles = Collections.synchronizedMap(new HashMap<String, ZLFile>());

    public static ZLFile createFileByPath(String path) {
        ZLFile file = ourCachedFiles.get(path);
        if (file == null) {
            file = new ZLFile(path);
            ourCachedFiles.put(path, file);
        }
        return file;
    }

    private final String myPath;

    private ZLFile(String path) {
        myPath = path;
    }

    public String getPath() {
        return myPath;
    }

    private int entrySeparator() {
        final int index = myPath.lastIndexOf(':');
        return index > 0 && !new File(myPath).exists() ? index : -1;
    }

    public ZLFile getPhysicalFile() {
        final int index = entrySeparator();
        return index < 0 ? this : createFileByPath(myPath.substring(0, index));
    }

    public boolean exists() {
        final int index = entrySeparator();
        if (index < 0) {
            return new File(myPath).exists();
        }
        try (ZipFile zip = new ZipFile(myPath.substring(0, index))) {
            return zip.getEntry(myPath.substring(index + 1)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isArchive() {
        final String lower = myPath.toLowerCase();
        return entrySeparator() < 0 && (lower.endsWith(".epub") || lower.endsWith(".zip"));
    }

    public List<ZLFile> children() {
        final List<ZLFile> children = new ArrayList<ZLFile>();
        if (!isArchive()) {
            return children;
        }
        try (ZipFile zip = new ZipFile(myPath)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                final ZipEntry entry = e.nextElement();
                if (!entry.isDirectory()) {
                    children.add(createFileByPath(myPath + ":" + entry.getName()));
                }
            }
        } catch (IOException e) {
            // an unreadable archive has no children
        }
        return children;
    }

    /** Reads the whole file or archive entry. */
    public byte[] readBytes() throws IOException {
        final int index = entrySeparator();
        if (index < 0) {
            return java.nio.file.Files.readAllBytes(new File(myPath).toPath());
        }
        try (ZipFile zip = new ZipFile(myPath.substring(0, index))) {
            final ZipEntry entry = zip.getEntry(myPath.substring(index + 1));
            if (entry == null) {
                throw new IOException("no entry " + myPath);
            }
            try (InputStream in = zip.getInputStream(entry)) {
                final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }
    }
}

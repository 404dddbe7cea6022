// Stand-in for com.velnenor.picnic.disklrucache.filestore.ImageAndThumbnailCache of the maker's
// image library (no registry serves it): a disk cache in one folder that keeps, per cache key, the
// downloaded original ("<key>.img") and the sizes it was decoded at ("<key>.sizes", one "WxH" a
// line), so the cache answers queries across restarts. Originals beyond the size cap are dropped,
// least recently used first.
package com.velnenor.picnic.disklrucache.filestore;

import com.velnenor.picnic.PicnicException;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImageAndThumbnailCache {
    private final File mFolder;
    private final long mMaxSize;

    public ImageAndThumbnailCache(File folder, long maxSize) {
        mFolder = folder;
        mMaxSize = maxSize;
        mFolder.mkdirs();
    }

    /** The stored original for the key, or null. */
    public byte[] get(String key) throws IOException {
        File file = new File(mFolder, key + ".img");
        byte[] data;
        InputStream in;
        synchronized (this) {
            if (!file.exists()) {
                return null;
            }
            file.setLastModified(System.currentTimeMillis());
            data = new byte[(int) file.length()];
            in = new FileInputStream(file);
        }
        // Read outside the lock; an open file stays readable if it is replaced or dropped meanwhile.
        try (DataInputStream stream = new DataInputStream(in)) {
            stream.readFully(data);
        }
        return data;
    }

    /** Stores the stream's bytes as the key's original, then trims the folder to the size cap. */
    public void put(String key, InputStream in) throws IOException {
        File tmp = File.createTempFile("download", ".tmp", mFolder);
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[16384];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        synchronized (this) {
            if (!tmp.renameTo(new File(mFolder, key + ".img"))) {
                tmp.delete();
                throw new IOException("Cannot store " + key);
            }
            File[] originals = mFolder.listFiles((dir, name) -> name.endsWith(".img"));
            Arrays.sort(originals, Comparator.comparingLong(File::lastModified).reversed());
            long total = 0;
            for (File file : originals) {
                total += file.length();
                if (total > mMaxSize) {
                    String name = file.getName();
                    file.delete();
                    new File(mFolder, name.substring(0, name.length() - 4) + ".sizes").delete();
                }
            }
        }
    }

    /** The sizes (width, height) the key's image was decoded at; empty if none is cached. */
    public synchronized List<int[]> getThumbnailSizes(String key) {
        List<int[]> sizes = new ArrayList<int[]>();
        File file = new File(mFolder, key + ".sizes");
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String[] size = line.split("x");
                    sizes.add(new int[] {Integer.parseInt(size[0]), Integer.parseInt(size[1])});
                }
            } catch (IOException | RuntimeException e) {
                throw new PicnicException(e);
            }
        }
        return sizes;
    }

    public synchronized void addThumbnail(String key, int width, int height) throws IOException {
        for (int[] size : getThumbnailSizes(key)) {
            if (size[0] == width && size[1] == height) {
                return;
            }
        }
        try (Writer writer = new FileWriter(new File(mFolder, key + ".sizes"), true)) {
            writer.write(width + "x" + height + "\n");
        }
    }

    public synchronized void clear() {
        File[] files = mFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

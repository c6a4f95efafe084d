// Stand-in: a small working replacement for the ddvolley HTTP layer that the SDK imports
// (not served by any registry).
package com.diandian.sdk.ddvolley.toolbox;

import com.diandian.sdk.ddvolley.Cache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps cache entries as files named "ddvolley-<sha1 of key>" in rootDir. The files together stay
 * within maxBytes: the least recently used entries are deleted to make room, and an entry larger
 * than maxBytes is not stored. Other files in rootDir are left alone.
 */
public class DiskBasedCache implements Cache {

    /**
     * Cache files use a layout of their own: this marker, then key, ttl, headers and data.
     * Volley's DiskBasedCache writes a different header, so its files are skipped here, both by
     * name and by marker.
     */
    private static final int MAGIC = 0x44445631;
    private static final String PREFIX = "ddvolley-";

    private final File rootDir;
    private final int maxBytes;
    /** Key to file size, in access order (eldest first). */
    private final LinkedHashMap<String, Long> sizes = new LinkedHashMap<String, Long>(16, 0.75f, true);
    private long totalBytes;
    private boolean initialized;

    public DiskBasedCache(File rootDir, int maxBytes) {
        this.rootDir = rootDir;
        this.maxBytes = maxBytes;
    }

    @Override
    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        File[] files = rootDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().startsWith(PREFIX)) {
                continue;
            }
            try {
                DataInputStream in = open(file);
                try {
                    if (in.readInt() != MAGIC) {
                        throw new IOException("Not a cache file");
                    }
                    sizes.put(in.readUTF(), file.length());
                    totalBytes += file.length();
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                file.delete();
            }
        }
        evict(0);
    }

    @Override
    public synchronized Entry get(String key) {
        initialize();
        if (sizes.get(key) == null) {
            return null;
        }
        try {
            DataInputStream in = open(fileFor(key));
            try {
                if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                    throw new IOException("Cache file does not match " + key);
                }
                Entry entry = new Entry();
                entry.ttl = in.readLong();
                int headerCount = in.readInt();
                entry.responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < headerCount; i++) {
                    entry.responseHeaders.put(in.readUTF(), in.readUTF());
                }
                entry.data = new byte[in.readInt()];
                in.readFully(entry.data);
                return entry;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            remove(key);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        initialize();
        remove(key);
        byte[] bytes;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeInt(MAGIC);
            out.writeUTF(key);
            out.writeLong(entry.ttl);
            Map<String, String> headers = entry.responseHeaders;
            out.writeInt(headers == null ? 0 : headers.size());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    out.writeUTF(header.getKey());
                    out.writeUTF(header.getValue());
                }
            }
            byte[] data = entry.data == null ? new byte[0] : entry.data;
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            bytes = buffer.toByteArray();
        } catch (IOException e) {
            return;
        }
        if (bytes.length > maxBytes) {
            return;
        }
        evict(bytes.length);
        File file = fileFor(key);
        try {
            rootDir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
            return;
        }
        sizes.put(key, (long) bytes.length);
        totalBytes += bytes.length;
    }

    /** Deletes the least recently used entries until neededBytes more fit within maxBytes. */
    private void evict(long neededBytes) {
        Iterator<Map.Entry<String, Long>> iterator = sizes.entrySet().iterator();
        // Eviction stops as soon as the new bytes fit. Volley's DiskBasedCache instead keeps
        // pruning until the total is below 90% of its limit.
        while (totalBytes + neededBytes > maxBytes && iterator.hasNext()) {
            Map.Entry<String, Long> eldest = iterator.next();
            fileFor(eldest.getKey()).delete();
            totalBytes -= eldest.getValue();
            iterator.remove();
        }
    }

    private void remove(String key) {
        Long size = sizes.remove(key);
        if (size != null) {
            totalBytes -= size;
        }
        fileFor(key).delete();
    }

    private File fileFor(String key) {
        try {
            // Files are named by the SHA-1 of the key. Volley's DiskBasedCache builds names from
            // String.hashCode of the two halves of the key.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder(PREFIX);
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(rootDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DataInputStream open(File file) throws IOException {
        return new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    }
}

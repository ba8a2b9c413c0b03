/*
 * Stores cache entries as one file per key under the root directory. Each file holds three longs
 * (server date, ttl, soft ttl), a UTF etag, an int length and the body bytes, and get reads the
 * same layout back. All access is synchronized on the instance. A file that fails to read or write
 * is deleted, so a broken entry becomes a miss.
 */
package com.ixnobex.feature.network.okhttp.chache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Response cache on disk: one file per key (named by the key's md5) holding the entry's times,
 * etag and body.
 */
public class DiskCache implements Cache {

    public final File rootDirectory;

    public DiskCache(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    public synchronized void initialize() {
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
    }

    public File fileFor(String key) {
        try {
            // The file name is the lowercase hex MD5 of the key's UTF-8 bytes, 32 characters; for
            // example, digest bytes 0x0a and 0xff become "0aff".
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return new File(rootDirectory, sb.toString());
        } catch (Exception e) {
            // If the digest can't be computed, the key's hashCode in decimal names the file
            // instead.
            return new File(rootDirectory, String.valueOf(key.hashCode()));
        }
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            Entry entry = new Entry();
            entry.serverDate = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            String etag = in.readUTF();
            // put stores a null etag as an empty string, so an empty one is read back as null.
            entry.etag = etag.isEmpty() ? null : etag;
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            entry.size = entry.data.length;
            return entry;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    public synchronized void put(String key, Entry entry) {
        // Creates the root first, so put works even when initialize was never called.
        initialize();
        File file = fileFor(key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(entry.serverDate);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            byte[] data = entry.data == null ? new byte[0] : entry.data;
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            file.delete();
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileFor(key).delete();
    }
}

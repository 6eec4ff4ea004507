/*
 * Checks FileID.calc against SHA-1 digests computed here from the same bytes. The small case is a
 * file of exactly 512 KB, the largest size still hashed whole; the large case is a file just over
 * 3 MB that goes through block sampling. Each test also flips one bit inside the hashed region and
 * expects a different id.
 */
package com.letv.cloud.disk.upload.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The id the upload sends as fsha1arr: SHA-1 of the whole file up to 512 KB; above that, SHA-1 of the
 * first 64 KB of each of 8 equal blocks followed by the file length in decimal.
 */
public class FileIDTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File write(String name, byte[] data) throws Exception {
        File file = new File(dir.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * A fixed seed gives the same bytes on every run.
     */
    private static byte[] content(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    private static String hex(MessageDigest sha1) {
        // %040x pads the digest to 40 hex digits, keeping any leading zeros.
        return String.format("%040x", new BigInteger(1, sha1.digest()));
    }

    private static String sampled(byte[] data) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The block size is the length divided by 8, rounded up: 3145733 bytes give 393217.
        long block = (data.length + 7) / 8;
        for (int i = 0; i < 8; i++) {
            int from = (int) (i * block);
            // min() keeps the last sample inside the file. Here the last start is 2752519, which
            // leaves 393214 bytes, so every sample is a full 65536 bytes.
            sha1.update(data, from, Math.min(64 * 1024, data.length - from));
        }
        // The length is hashed as ASCII decimal text, e.g. "3145733".
        sha1.update(String.valueOf(data.length).getBytes(StandardCharsets.US_ASCII));
        return hex(sha1);
    }

    @Test
    public void fileUpTo512KbIsHashedWhole() throws Exception {
        // Exactly 512 KB, the boundary size that is still hashed whole.
        byte[] data = content(512 * 1024, 1);
        File file = write("照片 1.jpg", data);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(data);

        FileID id = FileID.calc(file.getPath());

        assertEquals(hex(sha1), id.getId());
        assertEquals(data.length, id.getSize());
        // The name keeps its space and Chinese characters unchanged.
        assertEquals("照片 1.jpg", id.getName());
        // Flipping the last byte changes the id because the whole file is hashed.
        data[data.length - 1] ^= 1;
        assertNotEquals(id.getId(), FileID.calc(write("b.jpg", data).getPath()).getId());
    }

    @Test
    public void largerFileIsHashedFromSampledBlocksAndItsLength() throws Exception {
        byte[] data = content(3 * 1024 * 1024 + 5, 2);

        FileID id = FileID.calc(write("video.mp4", data).getPath());

        assertEquals(sampled(data), id.getId());
        assertEquals(data.length, id.getSize());
        // The fifth sample starts at 4 × 393217 = 1572868, so byte 1572968 falls inside it.
        int inFifthSample = (int) (4 * ((data.length + 7L) / 8)) + 100;
        data[inFifthSample] ^= 1;
        assertNotEquals(id.getId(), FileID.calc(write("other.mp4", data).getPath()).getId());
    }
}

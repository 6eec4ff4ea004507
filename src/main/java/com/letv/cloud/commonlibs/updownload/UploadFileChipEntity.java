package com.letv.cloud.commonlibs.updownload;

import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The request body of one upload chip: the bytes of a file from the chip's start, as many as
 * the chip holds. While it is written it reports to the progress handler how many bytes of
 * this chip went out, against the size of the whole file.
 */
public class UploadFileChipEntity extends AbstractHttpEntity {

    private static final int BUFFER_SIZE = 4096;

    private final String filePath;
    private final long offset;
    private final long length;
    private final long totalSize;
    private ResponseHandlerInterface progressHandler;

    /**
     * The whole file as one chip.
     *
     * @param filePath  the file
     * @param size      bytes to send from the start of the file
     * @param totalSize size of the whole file
     */
    public UploadFileChipEntity(String filePath, long size, long totalSize) {
        this(filePath, 0, size, totalSize);
    }

    /**
     * One chip of a file cut in chips of chipSize bytes.
     *
     * @param filePath  the file
     * @param size      bytes in this chip
     * @param filechip  number of the chip, from 1
     * @param chipSize  bytes in each full chip
     * @param totalSize size of the whole file
     */
    public UploadFileChipEntity(String filePath, int size, int filechip, long chipSize, long totalSize) {
        // Example: chipSize 1024 and filechip 3 give offset 2048. filechip must be at least 1,
        // otherwise the negative offset makes seek throw.
        this(filePath, chipSize * (filechip - 1), size, totalSize);
    }

    private UploadFileChipEntity(String filePath, long offset, long length, long totalSize) {
        this.filePath = filePath;
        this.offset = offset;
        this.length = length;
        this.totalSize = totalSize;
        setContentType("application/octet-stream");
    }

    public void setProgressHandler(ResponseHandlerInterface progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    public boolean isRepeatable() {
        // Each write reopens the file at offset, so a retried request sends the same bytes.
        return true;
    }

    @Override
    public long getContentLength() {
        return length;
    }

    @Override
    public InputStream getContent() throws IOException {
        // Loads the whole chip into memory, whereas writeTo streams it in 4096-byte pieces.
        return new ByteArrayInputStream(readChip());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        // Opened for each call so that every write starts again at the chip's offset.
        RandomAccessFile file = new RandomAccessFile(filePath, "r");
        try {
            file.seek(offset);
            byte[] buffer = new byte[BUFFER_SIZE];
            long remaining = length;
            long written = 0;
            while (remaining > 0) {
                // Never reads past the chip's end. The cast cannot overflow because the value is
                // at most BUFFER_SIZE.
                int read = file.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                // If the file ends before length bytes, only what was read is sent.
                if (read == -1) {
                    break;
                }
                outstream.write(buffer, 0, read);
                remaining -= read;
                written += read;
                if (progressHandler != null) {
                    // Progress counts only this chip's bytes, whatever its offset, against the
                    // whole file's size. Example: 2048 of 10240 after half of a 4096-byte chip.
                    progressHandler.sendProgressMessage(written, totalSize);
                }
            }
            outstream.flush();
        } finally {
            file.close();
        }
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    private byte[] readChip() throws IOException {
        RandomAccessFile file = new RandomAccessFile(filePath, "r");
        try {
            file.seek(offset);
            // Clamped to the bytes left in the file, and to 0 when offset lies past its end.
            long available = Math.max(0, Math.min(length, file.length() - offset));
            byte[] data = new byte[(int) available];
            file.readFully(data);
            return data;
        } finally {
            file.close();
        }
    }
}

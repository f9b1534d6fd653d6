/*
 * Keeps written bytes in memory as a list of arrays. When the current chunk fills, a new chunk at
 * least twice its size is appended, so earlier data is never copied. count is the total number of
 * bytes written and bufferOffset is the combined length of earlier chunks, so count - bufferOffset
 * is the write position in currentBuffer. toByteArray joins the chunks, and close does nothing.
 */
package com.wellevia.dfga.sdk.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 可分块写入数据的缓冲流，容量不足时追加新的数据块，不复制已写入的数据
 */
public class ChunkedByteStream extends OutputStream {
    private final List<byte[]> buffers = new ArrayList<>();
    private byte[] currentBuffer;

    private int bufferIndex;

    /**
     * Combined length of all chunks before currentBuffer.
     */
    private int bufferOffset;

    private int count;

    private static final byte[] EMPTY = new byte[0];

    public ChunkedByteStream() {
        this(1024);
    }

    /**
     * A size of 0 is allowed: it creates an empty first chunk, and the first write then adds a
     * 1-byte chunk, since max(0 << 1, 1 - 0) is 1.
     */
    public ChunkedByteStream(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: " + size);
        }

        synchronized (this) {
            ensureCapacity(size);
        }
    }

    /**
     * 切换到下一个已有的buffer，没有则创建新的buffer
     */
    private void ensureCapacity(int cap) {
        if (bufferIndex < buffers.size() - 1) {
            bufferOffset += this.currentBuffer.length;

            currentBuffer = buffers.get(++bufferIndex);
        } else {
            byte[] newBuffer;
            if (this.currentBuffer == null) {
                newBuffer = new byte[cap];
                bufferOffset = 0;
            } else {
                // cap is the total byte count needed, measured before bufferOffset moves. With
                // 1000 bytes in a full-length 1024 chunk and 5000 more to write, 24 bytes fit and
                // the new chunk is max(2048, 6000 - 0) = 6000.
                cap = Math.max(currentBuffer.length << 1, cap - bufferOffset);

                bufferOffset += currentBuffer.length;
                newBuffer = new byte[cap];
            }
            bufferIndex++;
            currentBuffer = newBuffer;
            buffers.add(currentBuffer);
        }
    }

    /**
     * 转换为bytearray
     */
    public synchronized byte[] toByteArray() {
        // Copies min(chunk length, bytes left) from each chunk in order, so a partly filled last
        // chunk contributes only its written bytes. An empty stream returns the shared empty
        // array.
        int remaining = count;

        if (remaining == 0) {
            return EMPTY;
        }

        byte[] newBuffer = new byte[remaining];
        int pos = 0;

        for (byte[] buf : buffers) {
            int c = Math.min(buf.length, remaining);
            System.arraycopy(buf, 0, newBuffer, pos, c);
            pos += c;
            remaining -= c;

            if (remaining == 0) {
                break;
            }
        }

        return newBuffer;
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset.
        return new String(toByteArray());
    }

    /**
     * 写入字节数据
     */
    @Override
    public synchronized void write(int oneByte) {
        // A full current chunk means a new one is appended and writing restarts at position 0;
        // only the low 8 bits of oneByte are stored.
        int currentPos = count - bufferOffset;
        if (currentPos == currentBuffer.length) {
            ensureCapacity(count + 1);
            currentPos = 0;
        }

        currentBuffer[currentPos] = (byte) oneByte;
        count++;
    }

    /**
     * 写入字节数组
     */
    @Override
    public void write(byte[] buffer, int offset, int len) {
        // The bounds check runs outside the lock; the offset + len < 0 test catches int overflow.
        if ((offset < 0) || (offset > buffer.length) || (len < 0)
                || ((offset + len) > buffer.length) || ((offset + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }

        synchronized (this) {
            // Source bytes are read from offset + len - remaining, so each pass continues where
            // the previous one stopped. count is set only after the whole copy.
            int newCount = count + len;
            int remaining = len;
            int inBufferPos = count - bufferOffset;

            while (remaining > 0) {
                int copyLength = Math.min(remaining, currentBuffer.length
                        - inBufferPos);

                System.arraycopy(buffer, offset + len - remaining,
                        currentBuffer, inBufferPos, copyLength);

                remaining -= copyLength;
                if (remaining > 0) {
                    ensureCapacity(newCount);
                    inBufferPos = 0;
                }
            }
            count = newCount;
        }
    }
}

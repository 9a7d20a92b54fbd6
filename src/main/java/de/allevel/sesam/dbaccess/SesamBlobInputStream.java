/*
 * Streams the bytes of a SesamBlob from its in-memory array, starting at index 0 and moving
 * forward only. The constructor takes the blob's array reference and length, so the stream reads
 * the same array the blob holds. Single-byte read does the indexing; bulk read and skip are built
 * on it, and mark/reset are not supported.
 */
package de.allevel.sesam.dbaccess;

import java.io.IOException;
import java.io.InputStream;

class SesamBlobInputStream extends InputStream
{
    protected byte[] blob_obj;
    protected int    blob_obj_len;
    /**
     * Index of the next byte to return; it grows by one per byte until it equals blob_obj_len.
     */
    protected int    position = 0;

    private   static final int SKIP_BUFFER_SIZE = 2048;
    /**
     * Static, so all streams share one buffer, created on the first skip; its contents are never
     * used.
     */
    private   static byte[]    skipBuffer = null;

    SesamBlobInputStream (SesamBlob blob)
    {
        blob_obj_len = blob.blob_obj_len;
        blob_obj     = blob.blob_obj;
    }

    public int read() throws IOException
    {
        int ret = -1;

        // Also the case right away for a zero-length blob.
        if (position >= blob_obj_len)
        {
            ret = -1;
        }
        else
        {
            // The mask maps a stored byte of -1 to 255, so only the end of the stream returns -1.
            ret = blob_obj [position] & 0xff;
            position += 1;
        }
        return ret;
    }

    public int read(byte b[])
                 throws IOException
    {
        return read(b, 0, b.length);
    }

    public int read(byte b[], int off, int len)
              throws IOException
    {
        int c;
        int i,ret;

        if (b == null)
        {
            throw new NullPointerException();
        }
        else if ((off < 0) || (off > b.length) || (len < 0) ||
                 ((off + len) > b.length) || ((off + len) < 0))
        {
            throw new IndexOutOfBoundsException();
        }
        else if (len == 0)
        {
            ret = 0;
        }
        else
        {
            // The first byte is read on its own so that a read at the end returns -1 rather than
            // 0.
            c = read();
            if (c == -1)
            {
                ret = -1;
            }
            else
            {
                i = 0;
                b[off] = (byte)c;
                ret = 1;
                try
                {
                    for (i = 1; i < len; i++)
                    {
                        c = read();
                        if (c == -1)
                        {
                            // For example, len=5 with 3 bytes left stops here with ret=3.
                            ret = i;
                            break;
                        }
                        if (b != null)
                        {
                            b[off + i] = (byte)c;
                        }
                        ret = i + 1;
                    }
                }
                catch (IOException ee)
                {
                    // OK default return
                }
            }
        }
        return ret;
    }

    /**
     * Skips over and discards n bytes data from this input stream.
     */
    public long skip (long n) throws IOException
    {
        long remaining = n;
        int nr;

        if (skipBuffer == null)
        {
            skipBuffer = new byte[SKIP_BUFFER_SIZE];
        }

        byte[] localSkipBuffer = skipBuffer;

        if (n <= 0)
        {
            return 0;
        }

        while (remaining > 0)
        {
            // Reads in chunks of at most 2048 bytes; n=5000 reads 2048, 2048, then 904.
            nr = read(localSkipBuffer, 0, (int) Math.min (SKIP_BUFFER_SIZE, remaining));
            // Each request asks for at least one byte, so -1 means the end was reached; the return
            // value then counts only the bytes actually skipped.
            if (nr < 0)
            {
                break;
            }
            remaining -= nr;
        }

        return n - remaining;
    }

    /**
     * Returns the number of bytes that can be read from this input
     * stream without blocking.
     */
    public int available() throws IOException
    {
        return 0;
    }

    public void close() throws IOException
    {
    }

    /**
     * Marks the current position in this input stream.
     */
    public synchronized void mark (int readlimit)
    {
    }

    /**
     * Repositions this stream to the position at the time the mark
     * method was last called on this input stream.
     */
    public synchronized void reset() throws IOException
    {
        // Always throws, which matches markSupported returning false.
        throw new IOException("mark/reset not supported");
    }

    /**
     * Tests if this input stream supports the mark and reset methods.
     */
    public boolean markSupported()
    {
        return false;
    }
}

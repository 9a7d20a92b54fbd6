package de.allevel.sesam.dbaccess;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is a subclass of BufferedInputStream.
 * It reads data via the network.
 */
class SesamBufferedInputStream extends BufferedInputStream
{
    /**
     * The String consisting a unique id to identify the jdbc level.
     */
    private String m_uid;
    /**
     * Reference on the connected InputSocketStream
     * If null no connection is set
     */
    protected InputStream m_in;
    /**
     * Buffersize of the input for reading data fom the SESAM server.
     */
    protected int m_size;

    /**
     * The Constructor
     */
    SesamBufferedInputStream(String new_uid
                            ,InputStream in
                            ,int size
                            )
    {
        // The size must be positive, or BufferedInputStream throws IllegalArgumentException. m_in
        // keeps the raw stream, and reading it directly bypasses the buffer.
        super(in,size);
        m_uid = new_uid;
        m_in = in ;
        m_size = size ;
    }

    /**
     * This method reads one Byte from the Buffer.
     * One Character of the buffer content will be readed.
     * The current address will be incremented.
     */
    public synchronized int read() throws IOException
    {
        // These overrides lock on this stream, the same monitor used by BufferedInputStream's own
        // synchronized methods.
        return super.read();
    }

    /**
     * This method reads however more bytes form the Buffer.
     * The current address will be incremented.
     */
    public synchronized int read( byte b[]
                                , int off
                                , int len
                                ) throws IOException
    {
        return super.read(b,off,len);
    }

    /**
     * Returns the number of bytes which could be read without blocking
     * caused by read.
     */
    public synchronized int available() throws IOException
    {
        return super.available();
    }
}

package de.allevel.sesam.dbaccess;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is a subclass of BufferedOutputStream.
 * It writes data via the network.
 */
class SesamBufferedOutputStream extends BufferedOutputStream
{
    /**
     * Reference on the connected OutputSocketStream
     * If null no connection is set
     */
    protected OutputStream m_out;
    /**
     * Buffersize of the output for sending data to the SESAM server.
     */
    protected int m_size;
    /**
     * The unique String to identify the jdbc level.
     */
    private String m_uid;

    /**
     * The Constructor
     */
    SesamBufferedOutputStream(String new_uid
                             ,OutputStream out
                             ,int size
                             )
    {
        // The size must be positive, or BufferedOutputStream throws IllegalArgumentException.
        // m_out is the unbuffered socket stream.
        super(out,size);
        m_uid = new_uid;
        m_size = size ;
        m_out = out;
    }

    /**
     * Writes all bytes of the given array and flushes the stream.
     */
    public synchronized void write( byte b[] ) throws IOException
    {
        // This delegates to the three-argument write so the data is flushed as well. A null array
        // throws NullPointerException.
        write(b,0,b.length);
    }
    /**
     * Writes len bytes of the given array starting at off
     * and flushes the stream.
     */
    public synchronized void write( byte b[]
                                     , int off
                                     , int len
                                     ) throws IOException
    {
        // Flushing after every array write means no request bytes wait in the buffer between
        // calls. The single-byte write(int) is not overridden and stays buffered until the next
        // flush.
        super.write(b,off,len);
        flush();
    }

    /**
     * Writes the buffered bytes to the underlying stream.
     */
    public synchronized void flush() throws IOException
    {
        super.flush();
    }

    public synchronized void close() throws IOException
    {
        super.close();
    }
}

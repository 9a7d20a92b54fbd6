package de.allevel.sesam.dbaccess;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * This class contains the BLOB data type.
 * It implements a blob by mapping it into the 
 * memory as a byte array.
 */
public class SesamBlob extends SesamExtObject implements Blob
{
    protected byte[] blob_obj;
    protected int    blob_obj_len;
    String m_uid = null;
    /**
     * Constructor
     *
     * @param len length of the blob in bytes
     */
    SesamBlob(int len)
    {
        // len must not be negative, or new byte[len] throws NegativeArraySizeException. The array
        // starts zeroed and its length always equals blob_obj_len.
        blob_obj_len = len;
        blob_obj = new byte[len];
    }

    public long length () throws SQLException
    {
        long len;
          len = 0;
        // The length is 0 when no array is held.
        if ( blob_obj != null )
        {
            len = blob_obj_len;
        }
        return len;
    }

    public byte[] getBytes (long pos, int length) throws SQLException
    {
        byte[] field;
          field = null;
        // pos is the JDBC position, starting at 1. For example, with a 10-byte blob, pos=8 and
        // length=3 copy indexes 7 to 9. pos=9 would run past the end, and null is returned instead
        // of a partial copy.
        if ((blob_obj != null)
            &&
            ((int) pos - 1 + length - 1 < blob_obj_len)
           )
        {
            field = new byte[length];
            System.arraycopy (blob_obj, (int) pos - 1, field, 0, length);
        }
        return field;
    }

    public InputStream getBinaryStream() throws SQLException
    {
        InputStream in;

          in = null;
        // The result is null when no array is held.
        if ( blob_obj != null )
        {
            in = new SesamBlobInputStream (this);
        }

        return in;
    }

    /**
     * <b>Not Implemented:</b>
     *
     * Returns the index of the position at which a specified byte string
     * is first encountered in the Blob value designated by this object, searching from
     * the specified starting position to the end of the Blob value.
     *     
     * @param pattern the byte string for which to search
     * @param start   the position at which to begin searching; the first position is 0
     * @return      position at which the specified byte string starts; -1 if the byte
     * string is not found
     */
    public long position (byte[] pattern, long start) throws SQLException
    {
        // This always answers "not found" with -1, whatever the arguments are.
        return -1;
    }

    /**
     * <b>Not Implemented:</b>
     *
     * Returns the index of the position at which a specified byte string
     * is first encountered in the Blob value designated by this object, searching from
     * the specified starting position to the end of the Blob value.
     *
     * @param pattern the byte string for which to search
     * @param start   the position at which to begin searching; the first position is 0
     * @return      position at which the specified byte string starts; -1 if the byte
     * string is not found
     */
    public long position (Blob pattern, long start) throws SQLException
    {
        // This always answers "not found" with -1, whatever the arguments are.
        return -1;
    }

    /**
     * <b>Not Implemented:</b>
     *
     * Writes the specified byte array to this Blob object. The first
     * byte in the byte array should be written to the blob at the position N. Subsequent
     * bytes in the byte array should be written to the blob at following positions.
     * The number of bytes written equals the number of bytes in the supplied byte
     * array. If the length of the blob is less than N + (number of bytes), the length
     * of the blob will be increased to N + (number of bytes).
     *     
     * @param pos   position where Blob data will be written
     * @param bytes byte array to be written to Blob database object
     * @returns number of bytes written to the Blob column
     */
    public int setBytes (long pos, byte[] bytes) throws SQLException
    {
        if (traceOn())
        {
            println(4, "setBytes -->.");
        }
        // The call is reported as unsupported with code IM001. If SesamMsg.error returns, the call
        // reports 0 bytes written.
        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return 0;
    }

    /**
     * <b>Not Implemented:</b>
     *     
     * Writes the specified byte array to this Blob object. The first
     * byte in the byte array should be written to the blob at the position N. Subsequent
     * bytes in the byte array should be written to the blob at following positions.
     * The number of bytes written equals the number of bytes in the supplied byte
     * array. If the length of the blob is less than N + (number of bytes), the length
     * of the blob will be increased to N + (number of bytes).
     *     
     * @param pos    position where Blob data will be written
     * @param bytes  byte array to be written to Blob database object
     * @param offset offset in byte array to start writing to Blob database object
     * @param len    number of bytes to be written
     * @returns number of bytes written to the Blob column
     */
    public int setBytes (long pos, byte[] bytes, int offset, int len) throws SQLException
    {
        if (traceOn())
        {
            println(4, "setBytes -->.");
        }
        // The call is reported as unsupported with code IM001. If SesamMsg.error returns, the call
        // reports 0 bytes written.
        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return 0;
    }

    /**
     * <b>Not Implemented:</b>
     *     
     * Returns an output stream for writing bytes to this Blob object.
     * The bytes are written beginning at the specified position. The caller should
     * not use non-transactional bulk transfer methods provided by the output stream
     * while other methods on this java.sql.Blob or on objects derived from it are
     * processed. Use of the output stream concurrently with these methods gives
     * undefined results.
     *     
     * @returns an output stream to which bytes will be written to Blob database
     * object
     * @throws SQLException Feature not implemented for the SESAM JDBC Driver
     */
    public OutputStream setBinaryStream (long pos) throws SQLException
    {
        OutputStream out;
        out = null;

        if (traceOn())
        {
            println(4, "setBinaryStream -->.");
        }
        // The call is reported as unsupported with code IM001. If SesamMsg.error returns, the
        // caller gets null.
        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return out;
    }

    /**
     * <b>Not Implemented:</b>
     *     
     * Truncates the value designated by this java.sql.Blob object
     * to be the length specified, counted in bytes.
     *   
     * @param len new length of the Blob value
     * @throws SQLException Feature not implemented for the SESAM JDBC Driver
     */
    public void truncate (long len) throws SQLException
    {
        if (traceOn())
        {
            println(4, "truncate -->.");
        }
        // The call is reported as unsupported with code IM001, and the blob is left unchanged.
        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    }

    public void free () throws SQLException
    {
        if (traceOn())
        {
            println(4, "free -->.");
        }
        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    }

    public InputStream getBinaryStream (long pos, long length) throws SQLException
    {
        if (traceOn())
        {
            println(4, "getBinaryStream -->.");
        }
        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return null;
    }
}

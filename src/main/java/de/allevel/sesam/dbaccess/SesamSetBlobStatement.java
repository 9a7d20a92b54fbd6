package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

/**
* This class represents a <b>Blob</b>-value in an SQL <b>PreparedStatement</b> object.
**
*/
class SesamSetBlobStatement extends SesamAbstractStatement {

    protected byte[] m_b_val;
    protected int m_b_val_len;
    protected int m_b_total_len;
    protected short m_BlobIndex;
    protected boolean m_more_blob;
    protected boolean m_more_blob_to_follow;

    protected int m_updCount;

//******************************************************************************************
// 1. SRV API.
//******************************************************************************************

    /**
    * The SesamSetBlobStatement constructor.
    * @param dbaccess
    * @param stmt
    * @param blobIndex
    * @param more_blob
    * @param more_blob_to_follow
    * @param b_val
    * @param b_total_len
    * @param b_val_len
    */
    SesamSetBlobStatement(SesamDBAccess dbaccess,
            SesamStatement stmt,
            int blobIndex,
            boolean more_blob,
            boolean more_blob_to_follow,
            byte[] b_val,
            int b_total_len,
            int b_val_len) throws SQLException {
        m_dbaccess = dbaccess;
        m_stmt = stmt;
        // The index is narrowed to a short, so values outside the short range wrap.
        m_BlobIndex = (short)blobIndex;
        m_b_val = b_val;
        // The total length covers the whole BLOB, while the chunk length is the number of bytes
        // valid in b_val for this call.
        m_b_total_len = b_total_len;
        m_b_val_len = b_val_len;
        // Both continuation flags go to the request unchanged.
        m_more_blob = more_blob;
        m_more_blob_to_follow = more_blob_to_follow;
    }

    /**
    * This is used internally to send the request to the server
    * and to process the result received from the server.
    */
    public boolean doCall()
            throws SQLException {

        // Request.
        m_req.writeSetBlob(m_b_val,
                m_b_val_len,
                m_b_total_len,
                m_more_blob,
                m_more_blob_to_follow,
                m_BlobIndex);

        // Result.
        m_updCount = m_res.readSetBlob(m_stmt);

        // Only reached after the request is written and its result read. The outcome is kept in
        // m_updCount, not in this return value.
        return true;
    }

}

/*
 * Fetches one piece of a blob for a result set. The constructor stores the statement id, the blob
 * reference, the continuation flag and the caller's buffer and lengths. doCall sends the request
 * and then replaces those buffer and length fields with what the reply holds.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

class SesamGetBlobStatement extends SesamAbstractStatement {
    private SesamResultSet m_rs;
    private String m_blobrefval;
    private boolean m_moreBlob;

    protected byte[] m_b_rs;
    protected int m_b_len;
    protected int m_t_b_len;


    SesamGetBlobStatement(SesamDBAccess dbaccess,
                          SesamResultSet rs,
                          int stmt_id,
                          String blobrefval,
                          boolean moreBlob,
                          byte[] b_rs,
                          int b_len,
                          int t_b_len) throws SQLException {

        m_dbaccess  = dbaccess;
        m_rs        = rs;

        m_blobrefval = blobrefval;
        m_moreBlob   = moreBlob;

        m_b_rs     = b_rs;
        m_b_len    = b_len;
        m_t_b_len  = t_b_len;

        m_stmtId    = stmt_id;
    }

    public boolean doCall() throws SQLException {
        m_req.writeGetBlob(m_stmtId,
                           m_blobrefval,
                           m_moreBlob
                );

        m_res.readGetBlob(m_b_rs, m_b_len, m_t_b_len);

        // After doCall these fields hold the received data and lengths from the reply, no longer
        // the values passed to the constructor.
        m_b_len   = m_res.b_blobLen;
        m_t_b_len = m_res.t_b_blobLen;
        m_b_rs    = m_res.b_data;
        return true;
    }
}

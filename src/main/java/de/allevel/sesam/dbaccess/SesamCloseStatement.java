package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

/**
 * Provide the functionality for a close cursor call, used for SESAM calls.
 * Close the cursor of the Statement object with the number included in it.
 */
class SesamCloseStatement extends SesamAbstractStatement
{
    private SesamResultSet m_rs ;
    private boolean        m_release ;
    
    SesamCloseStatement( SesamDBAccess dbaccess
                       , SesamStatus   stmt
                       , SesamResultSet rs
                       , int           stmtId
                       , boolean       release
                       ) throws SQLException
    {
        //Parameter
        m_dbaccess = dbaccess ;
        m_stmt = stmt ;
        m_rs = rs ;
        m_stmtId = stmtId ;
        m_release = release ;
    }
    
    public boolean doCall() throws SQLException
    {
        // The release flag selects a DROP request instead of a CLOSE request for the same
        // statement id.
        if ( m_release )
        {
            /* Send DROP request */
            m_req.writeDrop( m_stmtId );
        }
        else
        {
            /* Send CLOSE request */
            m_req.writeClose( m_stmtId );
        }

        /* Read the results */
        m_res.readStatus(m_stmt);

        // The local cursor is only closed after the server status has been read. An SQLException
        // from readStatus skips it.
        if ( m_rs != null )
        {
            m_dbaccess.closeCursor(m_rs);
        }

        /* Should be OK now */
        return true ;
    }
}

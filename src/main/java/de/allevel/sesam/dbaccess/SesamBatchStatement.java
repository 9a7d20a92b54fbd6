package de.allevel.sesam.dbaccess;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Return the statement object which is initialized with the provided parameters.
 * Prepare the statement for further processing in the use.
 */
class SesamBatchStatement extends SesamAbstractStatement
{
    private int m_stmtCount;
    private int[] m_stmtIds;
    private int m_batchSize;
    private Vector m_batches;
    
    /**
     * The db access, statement and batch parameters are only stored here. The requester and
     * responder still have to be supplied through init before doCall.
     */
    SesamBatchStatement( SesamDBAccess dbaccess
                       , SesamStatement stmt
                       , int stmtCount
                       , int[] stmtIds
                       , int batchSize
                       , Vector batches
                       ) throws SQLException
    {
        //Parameter
        m_dbaccess = dbaccess ;
        m_stmt = stmt ;
        m_stmtCount = stmtCount ;
        m_stmtIds = stmtIds ;
        m_batchSize = batchSize ;
        m_batches = batches ;
    }

    /**
     * This returns true whenever it completes. A failure while writing or reading arrives as an
     * SQLException, and the parsed response is kept in m_results.
     */
    public boolean doCall() throws SQLException
    {
        /* Send CALL request */
        m_req.writeExecDirect( m_stmtCount, m_stmtIds, m_batchSize, m_batches );

        /* Read response */
        m_results = m_res.readExecDirect(m_stmt,true);

        /* Should be OK now */
        return true ;
    }
}

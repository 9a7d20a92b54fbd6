/*
 * Runs one prepared statement id against several parameter sets in a single request. It sends the
 * counts, the batch size and the batch vector, and stores the per-statement results that are read
 * back.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;
import java.util.Vector;

class SesamParamBatchStatement extends SesamAbstractStatement
{
  private int    m_paramCount;
  private int    m_stmtCount;
  private int    m_batchSize;
  private Vector m_batches;
   
  /**
   * Only stores its arguments; nothing is sent until doCall. The vector is kept as given, not
   * copied.
   */
  SesamParamBatchStatement(SesamDBAccess dbAccess,
                        SesamStatus   stmt, 
                                 int    stmtId,
                                 int    paramCount,
                                 int    stmtCount,
                                 int    batchSize,
                                 Vector batches) 
  throws SQLException
  {
    m_dbaccess    = dbAccess;
    m_stmt        = stmt;
    m_stmtId      = stmtId;
    m_paramCount  = paramCount;
    m_stmtCount   = stmtCount;
    m_batchSize   = batchSize;
    m_batches     = batches;
  }
  
  /**
   * Writes the whole batch, then reads the reply into m_results for the caller. It returns true
   * whenever no SQLException is thrown.
   */
  public boolean doCall()
  throws SQLException
  {
    m_req.writeExecParamBatch(m_stmtId,
                              m_paramCount,
                              m_stmtCount,
                              m_batchSize,
                              m_batches);
    m_results = m_res.readExecParamBatch(m_stmt);

    return true;
  }  
}

/*
 * Executes a prepared statement with its parameter values in one request-reply exchange. doCall
 * writes the statement id and parameters, reads the reply, and keeps the update count and the
 * reply's blob-request flag for the caller.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

//******************************************************************************
//* Handling of prepared statements with parameters and execution              *
//******************************************************************************


class SesamExecuteStatement extends SesamAbstractStatement
{

  SesamExecuteStatement(SesamDBAccess dbaccess, SesamStatement stmt, int stmtId, SesamDBParams params)  throws SQLException
  {
    m_dbaccess = dbaccess;
    m_stmt = stmt;
    m_stmtId = stmtId;
    m_params = params;
  }

  // Execute

  public boolean doCall() throws SQLException
  {
    m_req.writeExecute(m_stmtId, m_params);
    m_updCount = m_res.readExecute(m_stmt);
    // The flag is copied right after readExecute, so it describes this reply.
    m_blob_requested = m_res.m_blob_requested;
    return true;
  }

  private SesamDBParams m_params;
  protected int m_updCount;
  protected boolean m_blob_requested = false;

}

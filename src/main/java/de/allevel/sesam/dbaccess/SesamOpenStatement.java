/*
 * Sends an open request for a statement id with its parameters and reads the reply status into the
 * owning statement.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

class SesamOpenStatement extends SesamAbstractStatement
{
  private int          m_stmtId;
  private SesamDBParams  m_param;
   
  SesamOpenStatement(SesamDBAccess dbAccess,
                      SesamStatus   stmt,
                      int            stmtId,
                      SesamDBParams   param) 
  throws SQLException
  {
    m_dbaccess = dbAccess;
    m_stmt     = stmt; 
    m_stmtId   = stmtId;
    m_param    = param;
  }
  
  /**
   * Writes the request first and then reads the reply. It returns true whenever it completes;
   * failures surface as SQLException.
   */
  public boolean doCall()
  throws SQLException
  {
    m_req.writeOpen(m_stmtId, m_param);
    m_res.readStatus(m_stmt);

    return true;
  }
}

/*
 * Sends a prepare request for a cursor id with the SQL text and the prefetch flag. The reply is
 * read into m_results for the statement.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

class SesamPrepareStatement extends SesamAbstractStatement
{
  private int     m_cursorId;
  private boolean m_scrollable;
  private boolean m_usePrefetch;
  private String  m_sql;
  
  SesamPrepareStatement(SesamDBAccess dbAccess, SesamStatement stmt, int cursorId, String sql,
  	                 boolean usePrefetch)
  throws SQLException
  {
    m_dbaccess    = dbAccess;
    m_stmt        = stmt;
    m_cursorId    = cursorId;
    m_usePrefetch = usePrefetch;
    m_sql         = sql;
  }
  
  /**
   * The write must come before the read, because the reply belongs to this request. It returns
   * true whenever no SQLException is thrown.
   */
  public boolean doCall()
  throws SQLException
  {
    m_req.writePrepare(m_cursorId, m_sql, m_usePrefetch);
    m_results = m_res.readPrepare(m_stmt);

    return true;
  }
}

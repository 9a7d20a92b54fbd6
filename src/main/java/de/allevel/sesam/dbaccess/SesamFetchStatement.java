/*
 * Fetches the next block of rows for an open statement. doCall writes a fetch request and reads
 * the rows into m_results through readFetch, using the result set and type given at construction.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

class SesamFetchStatement extends SesamAbstractStatement
{


  SesamFetchStatement(SesamDBAccess dbaccess, SesamResultSet rs, int stmtId, short maxFieldSize, int rows, int type) throws SQLException
  {
    m_dbaccess = dbaccess;
    m_rs = rs;
    m_stmtId = stmtId;
    m_maxFieldSize = maxFieldSize;
    m_rows = rows;
    m_type = type;
  }

  // Fetch

  public boolean doCall() throws SQLException
  {
    // The position is always next with offset 0; rows is cast to short, so counts above 32767
    // wrap.
    m_req.writeFetch(m_stmtId, SesamDef.SQL_POS_NEXT, 0, (short)m_maxFieldSize, (short)m_rows);
    m_results = m_res.readFetch(m_rs, m_type);
    return true;
  }


  private SesamResultSet m_rs;
  private int m_maxFieldSize;
  private int m_rows;
  private int m_type;

}

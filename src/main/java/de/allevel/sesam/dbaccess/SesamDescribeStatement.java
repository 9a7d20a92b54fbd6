/*
 * Requests column descriptions for a statement and gathers them from one or more replies. The
 * constructor stores the access object, statement, id and column window. doCall writes the request
 * through m_req, then getMetaResults reads replies through m_res and leaves the descriptions in
 * m_results.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

//******************************************************************************
//* Meta data processing                                                       *
//******************************************************************************

class SesamDescribeStatement extends SesamAbstractStatement
{


  SesamDescribeStatement(SesamDBAccess dbaccess, SesamStatement stmt, int stmtId, int first, int max) throws SQLException
  {
    m_dbaccess = dbaccess;
    m_stmt = stmt;
    m_stmtId = stmtId;
    m_first = first;
    m_max = max;
  }

  public boolean doCall() throws SQLException
  {
    // first and max are narrowed to short, so values above 32767 wrap.
    m_req.writeDescribeCols(m_stmtId, (short)m_first, (short)m_max);
    m_results = getMetaResults();
    return true;
  }

  /**
   * Reads replies until isDataFollowing is false for the latest status. Each read passes the
   * previous array and the one-element columnCount array back in, so the reader can carry a
   * running count across replies.
   */
  private SesamDBColDesc[] getMetaResults() throws SQLException
  {
    m_res.read();
    int state = m_res.readStatus();
    int[] columnCount = {0};
    SesamDBColDesc[] descs = m_res.readDescribeResults(null, columnCount);
    while (m_res.isDataFollowing(state) )
    {
      m_res.read();
      state = m_res.readStatus();
      descs = m_res.readDescribeResults(descs, columnCount);
    }
    return descs;
  }


  private int m_stmtId;
  private int m_first;
  private int m_max;

}

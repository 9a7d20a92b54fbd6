/*
 * Holds the options for declaring and opening a cursor over one SQL text. doCall sends them in one
 * request and keeps the statement id taken from the reply.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

class SesamDeclareStatement extends SesamAbstractStatement {

   private boolean m_scrollable;
   private boolean m_usePrefetch;
   private String m_sql;

   SesamDeclareStatement(SesamDBAccess dbaccess,
                         SesamStatus stmt,
                         boolean scrollable, boolean usePrefetch, String sql)
                              throws SQLException {
      m_dbaccess = dbaccess;
      m_stmt =  stmt;

      m_scrollable = scrollable;
      m_usePrefetch = usePrefetch;
      m_sql = sql;
   }

   public boolean doCall() throws SQLException
   {
      // The request must be written first: readDeclare then reads the server's reply and yields
      // the statement id.
      m_req.writeDeclareOpen(m_scrollable, m_usePrefetch, m_sql);

      // command sent, now wait for response from Sesam
      m_stmtId = m_res.readDeclare(m_stmt);
      // Always true; a failure can reach the caller only as an SQLException.
      return true;
   }
}

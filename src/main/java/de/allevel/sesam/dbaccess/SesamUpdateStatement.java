/*
 * Sends one execute-update request carrying a cursor id and SQL text, then stores the count read
 * back from the response in m_updCount; doCall always returns true.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

class SesamUpdateStatement extends SesamAbstractStatement {

    private int m_cursorId;
    private String m_sql;
    protected int m_updCount;

    SesamUpdateStatement(SesamDBAccess dbaccess, SesamStatement stmt, int cursorId, String sql) throws SQLException {
        m_dbaccess = dbaccess;
        m_stmt = stmt;
        m_cursorId = cursorId;
        m_sql = sql;
    }

    public boolean doCall() throws SQLException {
        m_req.writeExecUpdate(m_cursorId, m_sql);
        m_updCount = m_res.readExecute(m_stmt);
        return true;
    }
}

/*
 * Pairs an integer cursor id with its SQL text; both are set once at construction and only read
 * afterward.
 */
package de.allevel.sesam.dbaccess;

class SesamCursorStatement
{
    private int    m_cursorId;
    private String m_sql;

    SesamCursorStatement(int cursorId, String sql) {
        m_cursorId  = cursorId;
        m_sql       = sql;
    }

    int getCursorId() {
        return m_cursorId;
    }

    String getSql() {
        return m_sql;
    }
}

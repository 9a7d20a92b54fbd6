package de.allevel.sesam.dbaccess;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

class SesamStatementHandler extends SesamObject {

	private Hashtable m_stmtTable;

	SesamStatementHandler() {
		m_stmtTable = new Hashtable();
		
	}

	synchronized void addStatement(SesamStatement stmt,
			SesamDBStatement sesamdbstmt) {
		if (!m_stmtTable.containsKey(sesamdbstmt))
			m_stmtTable.put(sesamdbstmt, stmt);
		if (traceOn())
			println(8, "addStatement <@"
					+ sesamdbstmt.hashCode() + ">");
	}

	synchronized void removeStatement(SesamDBStatement sesamdbstmt)
			throws SQLException {
		if (traceOn())
			println(8, "removeStatement <@"
					+ sesamdbstmt.hashCode() + ">");
		if (m_stmtTable.get(sesamdbstmt) != null) {
			m_stmtTable.remove(sesamdbstmt);
		}
	}

	// Recognizes a trailing "WHERE CURRENT OF <cursor>" clause and splits it off
	SesamCursorStatement getCursorStmt(String sql, boolean flag)
			throws SQLException {

		String sTerminator = " \t\n\r";
		SesamCursorStatement sesamcursorstatement = null;
		int i;
		for (i = sql.length() - 1; i >= 0
				&& sTerminator.indexOf(sql.charAt(i)) >= 0; i--)
			;
		int j;
		String s1 = null;
		for (j = i + 1; i >= 0 && sTerminator.indexOf(sql.charAt(i)) < 0; i--)
			;
		int k;
		if ((k = findToken(sql, "OF", i)) > 0
				&& (k = findToken(sql, "CURRENT", k)) > 0
				&& (k = findToken(sql, "WHERE", k)) > 0)
			s1 = sql.substring(i + 1, j);
		if (s1 != null) {
			int id = getCursorId(s1, flag);
			if (id == 0)
				SesamMsg.error(null, "getCursorStmt",
								"34000");
			String s2 = sql.substring(0, k + 1);
			sesamcursorstatement = new SesamCursorStatement(id, s2);

			if (traceOn())
				println(8, " <-- getCursorStmt <" + id
						+ ">\n   " + s2);
		}
		return sesamcursorstatement;
	}

	// Searches backwards from position i for the token, skipping whitespace;
	// returns the position just before the token or -1
	private int findToken(String sql, String token, int i) {
		int j = i;
		String terminator = " \t\n\r";
		int k = token.length();
		do {
			if (j <= 0 || terminator.indexOf(sql.charAt(j)) < 0)
				break;
			j--;
		} while (true);
		j = j - (k - 1);
		if (!sql.regionMatches(true, j, token, 0, k))
			j = -1;
		else
			j--;
		return j;
	}

	synchronized int getCursorId(String s, boolean flag)
			throws SQLException {
		int id = 0;
		Enumeration e;
		if (m_stmtTable != null && m_stmtTable.size() > 0) {
			SesamDBStatement stmt = null;
			for (e = m_stmtTable.keys(); e.hasMoreElements();)
				if (s.equalsIgnoreCase((stmt = (SesamDBStatement) e
						.nextElement()).getName())) {
					id = stmt.getId();
					if (flag
							&& (id == 0 || stmt.getType() != 1 || stmt
									.getState() != 2))
						SesamMsg.error(null, "getCursorId",
										"24000");
					break;
				}
		}
		if (traceOn())
			println(8, "getCursorId: " + id);
		return id;
	}

	synchronized void checkCursorName(SesamDBStatement sesamdbstmt,
			String s) throws SQLException {
		if (s.length() > 128
				|| s.regionMatches(true, 0, "SQL_CUR", 0, 7)) {
			SesamMsg.error(null, "checkCursorName",
							"34000");
		}
		Enumeration e;

		if (m_stmtTable != null && !m_stmtTable.isEmpty()) {
			SesamDBStatement stmt = null;
			for (e = m_stmtTable.keys(); e.hasMoreElements();) {
				stmt = (SesamDBStatement) e.nextElement();
				if (stmt.isName(s) && stmt != sesamdbstmt) {
					SesamMsg.error(null, "checkCursorName",
									"3C000");
					return;
				}
			}

			if (traceOn())
				println(8, "checkCursorName <- <"
						+ m_stmtTable.size() + "><" + s + ">");
		}
	}

	void dropStatements()
			throws SQLException {
		if (traceOn())
			println(8, "dropStatements -> ");
		m_stmtTable.clear();
		if (traceOn())
			println(8, "dropStatements <- ");
	}

	protected void AfterSuspend() throws SQLException {
		Enumeration e;
		Hashtable table = m_stmtTable;
		SesamDBStatement sesamdbstmt = null;
		SesamStatement sesamstmt = null;
		if (traceOn())
			println(8, "stmthandler.AfterSuspend -> ");
		for (e = table.keys(); e.hasMoreElements();) {
			sesamdbstmt = (SesamDBStatement) e.nextElement();
			if ((sesamstmt = (SesamStatement) table.get(sesamdbstmt)) != null) {
				sesamstmt.AfterSuspend();
			}
		}
		m_stmtTable.clear();
		if (traceOn())
			println(8, "stmthandler.AfterSuspend <- ");
	}
}

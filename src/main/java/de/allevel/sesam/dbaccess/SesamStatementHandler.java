/*
 * Keeps a registry that maps each SesamDBStatement to its SesamStatement and answers cursor
 * questions from it. getCursorStmt finds a trailing WHERE CURRENT OF clause and resolves the
 * cursor name through getCursorId. It returns the cursor id with the SQL cut off before WHERE.
 * checkCursorName checks a new name against the same registry. dropStatements empties the registry
 * without notice, while AfterSuspend first passes the suspend to every registered SesamStatement.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

class SesamStatementHandler extends SesamObject {

	/**
	 * Keys are SesamDBStatement objects and values their SesamStatement; Hashtable throws
	 * NullPointerException on a null key or value.
	 */
	private Hashtable m_stmtTable;

	SesamStatementHandler() {
		m_stmtTable = new Hashtable();
		
	}

	synchronized void addStatement(SesamStatement stmt,
			SesamDBStatement xstmt) {
		// A second add for a key already present keeps the first mapping.
		if (!m_stmtTable.containsKey(xstmt))
			m_stmtTable.put(xstmt, stmt);
		if (traceOn())
			println(8, "addStatement <@"
					+ xstmt.hashCode() + ">");
	}

	synchronized void removeStatement(SesamDBStatement xstmt)
			throws SQLException {
		if (traceOn())
			println(8, "removeStatement <@"
					+ xstmt.hashCode() + ">");
		if (m_stmtTable.get(xstmt) != null) {
			m_stmtTable.remove(xstmt);
		}
	}

	// Recognizes a trailing "WHERE CURRENT OF <cursor>" clause and splits it off
	SesamCursorStatement getCursorStmt(String sql, boolean requireOpen)
			throws SQLException {

		String sTerminator = " \t\n\r";
		SesamCursorStatement cursorStmt = null;
		int i;
		// Skips trailing blanks, tabs and line breaks so i lands on the last real character; for
		// empty or all-blank SQL i ends at -1, findToken gives -1 and null is returned.
		for (i = sql.length() - 1; i >= 0
				&& sTerminator.indexOf(sql.charAt(i)) >= 0; i--)
			;
		int j;
		String cursorName = null;
		// j marks the end of the last word and i stops at the blank before it. For DELETE FROM T
		// WHERE CURRENT OF C1, j is 33, i stops at 30 and the name is C1.
		for (j = i + 1; i >= 0 && sTerminator.indexOf(sql.charAt(i)) < 0; i--)
			;
		int k;
		// Keywords are matched right to left, each search starting where the last one ended; in
		// that example OF gives 27, CURRENT 19 and WHERE 13.
		if ((k = findToken(sql, "OF", i)) > 0
				&& (k = findToken(sql, "CURRENT", k)) > 0
				&& (k = findToken(sql, "WHERE", k)) > 0)
			cursorName = sql.substring(i + 1, j);
		if (cursorName != null) {
			// No registered name match leaves id at 0, which is reported as SQLSTATE 34000.
			int id = getCursorId(cursorName, requireOpen);
			if (id == 0)
				SesamMsg.error(null, "getCursorStmt",
								"34000");
			// Keeping the SQL through k drops the whole clause; the example becomes DELETE FROM T
			// with its trailing blank.
			String strippedSql = sql.substring(0, k + 1);
			cursorStmt = new SesamCursorStatement(id, strippedSql);

			if (traceOn())
				println(8, " <-- getCursorStmt <" + id
						+ ">\n   " + strippedSql);
		}
		return cursorStmt;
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
		// j is the token's last character, so stepping back length - 1 gives its start; a negative
		// start makes regionMatches return false, giving -1.
		j = j - (k - 1);
		if (!sql.regionMatches(true, j, token, 0, k))
			j = -1;
		else
			j--;
		return j;
	}

	synchronized int getCursorId(String cursorName, boolean requireOpen)
			throws SQLException {
		int id = 0;
		Enumeration e;
		if (m_stmtTable != null && m_stmtTable.size() > 0) {
			SesamDBStatement stmt = null;
			// Only the first case-insensitive name match is used, and Hashtable keys come in no
			// fixed order.
			for (e = m_stmtTable.keys(); e.hasMoreElements();)
				if (cursorName.equalsIgnoreCase((stmt = (SesamDBStatement) e
						.nextElement()).getName())) {
					id = stmt.getId();
					// With requireOpen the match must have a non-zero id and be an opened SELECT,
					// otherwise SQLSTATE 24000 is reported.
					if (requireOpen
							&& (id == 0 || stmt.getType() != SesamDBStatement.IS_SELECT || stmt
									.getState() != SesamDBStatement.ST_OPENED))
						SesamMsg.error(null, "getCursorId",
										"24000");
					break;
				}
		}
		if (traceOn())
			println(8, "getCursorId: " + id);
		return id;
	}

	synchronized void checkCursorName(SesamDBStatement xstmt,
			String cursorName) throws SQLException {
		// Names over 128 characters, or names starting with SQL_CUR in any case, are reported as
		// SQLSTATE 34000.
		if (cursorName.length() > 128
				|| cursorName.regionMatches(true, 0, "SQL_CUR", 0, 7)) {
			SesamMsg.error(null, "checkCursorName",
							"34000");
		}
		Enumeration e;

		if (m_stmtTable != null && !m_stmtTable.isEmpty()) {
			SesamDBStatement stmt = null;
			for (e = m_stmtTable.keys(); e.hasMoreElements();) {
				stmt = (SesamDBStatement) e.nextElement();
				// The identity test lets a statement keep its own name; only another registered
				// statement using it reports 3C000.
				if (stmt.isName(cursorName) && stmt != xstmt) {
					SesamMsg.error(null, "checkCursorName",
									"3C000");
					return;
				}
			}

			if (traceOn())
				println(8, "checkCursorName <- <"
						+ m_stmtTable.size() + "><" + cursorName + ">");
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
		SesamDBStatement xstmt = null;
		SesamStatement stmt = null;
		if (traceOn())
			println(8, "stmthandler.AfterSuspend -> ");
		for (e = m_stmtTable.keys(); e.hasMoreElements();) {
			xstmt = (SesamDBStatement) e.nextElement();
			if ((stmt = (SesamStatement) m_stmtTable.get(xstmt)) != null) {
				stmt.AfterSuspend();
			}
		}
		m_stmtTable.clear();
		if (traceOn())
			println(8, "stmthandler.AfterSuspend <- ");
	}
}

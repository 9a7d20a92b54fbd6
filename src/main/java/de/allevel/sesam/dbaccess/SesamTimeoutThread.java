/*
 * Cancels a statement after a delay unless deactivate ran first; the volatile field lets
 * deactivate on another thread stop the cancel.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

class SesamTimeoutThread extends Thread {

	volatile SesamStatement m_stmt;
	long m_timeout;

	SesamTimeoutThread(SesamStatement stmt, int sec) {
		// Multiplying by a long keeps large second counts from overflowing int.
		m_timeout = sec * 1000L;
		m_stmt = stmt;
	}

	public void run() {
		try {
			Thread.sleep(m_timeout);
			// Read once: deactivate may clear it at any moment.
			SesamStatement stmt = m_stmt;
			if (stmt != null)
				stmt.cancel();
		} catch (SQLException e) {

		} catch (InterruptedException e) {

		}
	}

	public void deactivate() {
		m_stmt = null;
	}
}

package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

class SesamTimeoutThread extends Thread {

	SesamStatement m_stmt;
	long m_timeout;

	SesamTimeoutThread(SesamStatement sesamstmt, int sec) {
		m_timeout = sec * 1000L;
		m_stmt = sesamstmt;
	}

	public void run() {
		try {
			Thread.sleep(m_timeout);
			if (m_stmt != null)
				m_stmt.cancel();
		} catch (SQLException e) {

		} catch (InterruptedException e) {

		}
	}

	public void deactivate() {
		m_stmt = null;
	}
}

/*
 * A PooledConnection around one SesamConnection, linked both ways through m_pooledConnection.
 * getConnection hands out the wrapped connection itself, and close unlinks and closes it.
 * Connection event listeners are kept in a Vector, while statement listeners are accepted and
 * ignored.
 */
package de.allevel.sesam.dbaccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class SesamPooledConnection extends SesamObject implements PooledConnection {

	protected Connection m_connection = null;
	// Vector with the registered ConnectionEventListeners
	protected Vector m_connectionEventListeners = null;
	protected int m_in_pool = 0;

	public SesamPooledConnection() {
		m_connectionEventListeners = new Vector();
	}

	/**
	 * The cast requires a SesamConnection, otherwise ClassCastException is thrown. It also sets
	 * the back-link so that the connection can reach this pool entry.
	 */
	public SesamPooledConnection(Connection connection) {
		m_connectionEventListeners = new Vector();
		m_connection = connection;

		((SesamConnection) m_connection).m_pooledConnection = this;
	}

	/**
	 * Returns the same object on every call. It returns null after close or when the no-argument
	 * constructor was used.
	 */
	public synchronized Connection getConnection() throws SQLException {
		if (traceOn()) {
			println(16, "getConnection() --->");
		}

		return m_connection;
	}

	public synchronized void close() throws SQLException {

		if (traceOn()) {
			println(16, "close(...) --->");
		}

		// The null check turns a repeated close into a no-op. The back-link is cleared before the
		// physical close.
		if (m_connection != null) {

			((SesamConnection) m_connection).m_pooledConnection = null;

			m_connection.close();
			m_connection = null;
		}
	}

	public synchronized void addConnectionEventListener(
			ConnectionEventListener listener) {

		if (traceOn()) {
			println(16,
					"addConnectionEventListener(...) --->");
		}

		// A Vector keeps duplicates, so a listener added twice is stored twice, and removeElement
		// drops only the first occurrence.
		m_connectionEventListeners.addElement(listener);
	}

	public synchronized void removeConnectionEventListener(
			ConnectionEventListener listener) {

		if (traceOn()) {
			println(16,
					"removeConnectionEventListener(...) --->");
		}

		m_connectionEventListeners.removeElement(listener);
	}

	// statement events are not supported
	public final void addStatementEventListener(
			StatementEventListener listener) {
	}

	public final void removeStatementEventListener(
			StatementEventListener listener) {
	}
}

/*
 * Implements a forward-only, read-only JDBC result set over rows fetched through the statement's
 * cache manager. The constructor resets the shared cache manager for the requested operation,
 * builds the column holders, and registers the set as an open cursor with the connection access
 * object. next then fills the column holders row by row, and every getter reads the current row
 * through getColumn. Closing can come from the user, from the owning statement, from a commit or
 * rollback notification on another thread, or from a connection suspend, and each path marks the
 * set closed and de-registers it. Data types the set does not deliver report 07006, and scrolling
 * and updating report IM001.
 */
package de.allevel.sesam.dbaccess;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Forward-only, read-only cursor over the rows of the statement's cache manager. The values of the
 * current row are held in one SesamColumn per column.
 */
public class SesamResultSet extends SesamObject implements ResultSet, SesamTAObject, SesamStatus
{
	/**
	 * Taken from the statement in the constructor, so this set and its statement work on one
	 * server statement, one connection access object and one cache manager.
	 */
	SesamStatement    m_stmt     = null;
	SesamDBStatement  m_dbstmt   = null;
	SesamDBAccess     m_dbaccess = null;
	SesamCacheManager m_cm       = null;
	/**
	 * Passed to every SesamMsg.error call and to the metadata object, so messages and metadata
	 * carry the same identifier.
	 */
	String            m_uid      = null;

	/**
	 * Column descriptions with 0-based indexes, kept separate from m_cols so that findColumn, the
	 * blob type check and getMetaData still have them when m_cols is null.
	 */
	SesamDBColDesc[]  m_colDesc  = null;
	/**
	 * Null when the first package has no rows, when a metadata result was not sent to the server,
	 * or after doClose; next then finds no row.
	 */
	SesamColumn[]     m_cols     = null;
	/**
	 * The column last handed out by getColumn, so wasNull answers for the most recent getter call;
	 * next clears it for each new row.
	 */
	SesamColumn       m_lastCol  = null;
	ResultSetMetaData m_rsmd     = null;
	SQLWarning        m_sqlw     = null;
	/**
	 * Only stored and returned by the two accessors below; nothing else in this class reads it.
	 */
	String            m_constraintName = null;

	/**
	 * Count of rows next has delivered: 0 before the first row, 1 on the first row, and it keeps
	 * the last count after the end, which getRow hides.
	 */
	int               m_row       = 0;
	/**
	 * Set the first time next finds no row and never reset, so every later next returns false
	 * without asking the cache manager.
	 */
	boolean           m_afterLast = false;
	// Also set by closeNotification from a notifier thread.
	volatile boolean  m_closed    = false;

	/**
	 * Result of an SQL query; the column descriptions are the ones the statement has just read.
	 */
	SesamResultSet (SesamStatement stmt, String uid)
	throws SQLException
	{
		// The query case: RT_DEFAULT with noQuery false, so the server cursor is registered as
		// open.
		this (stmt, uid, SesamResultTypes.RT_DEFAULT, false, stmt.m_dbstmt.getDBColDesc ());
	}

	/**
	 * operation 0 is an SQL query, any other value a metadata result (SesamResultTypes). noQuery
	 * means that no statement was sent to the server, so no server cursor exists.
	 */
	SesamResultSet (SesamStatement stmt, String uid, int operation, boolean noQuery,
					SesamDBColDesc[] colDesc)
	throws SQLException
	{
		if (traceOn()) println (4, "new --> <"+operation+"><"+noQuery+">");
		m_stmt     = stmt;
		m_uid      = uid;
		m_dbstmt   = stmt.m_dbstmt;
		m_dbaccess = stmt.m_dbaccess;
		m_cm       = stmt.m_cm;
		// The column descriptions come from the caller rather than from the cache manager, so
		// metadata results can describe their own fixed layout.
		m_colDesc  = colDesc;

		// The cache manager is the statement's and is reused: init drops the previous packages.
		m_cm.init (operation);
		// For RT_DEFAULT the column types come from the server's description; for metadata results
		// they come from the metadata layout built over colDesc.
		if (operation == SesamResultTypes.RT_DEFAULT)
		{
			// Loads the first package; no columns when it has no rows.
			m_cols = m_cm.initCols (this);
		}
		else
		{
			// Columns typed from the metadata layout, over a local package that holds the rows of
			// catalogs, table types and type info and no rows otherwise.
			m_cols = m_cm.init (new SesamResultSetMetaData (uid, colDesc));
			if (!isLocal (operation))
			{
				// The rows come from the server. The first package is loaded now
				// (fetchBestRowIdentifier would read the empty local one as the end); its
				// server-typed columns are not used.
				if (noQuery) m_cols = null;
				else m_cm.initCols (this);
			}
		}

		// Registered last, so a failing constructor leaves nothing for a commit to wait on.
		if (operation == SesamResultTypes.RT_DEFAULT || !noQuery) m_dbaccess.openCursor (this, m_dbstmt);
		if (traceOn()) println (4, "new <-- <OK>");
	}

	/**
	 * The metadata results that SesamMetaDataSet builds locally.
	 */
	private static boolean isLocal (int operation)
	{
		// Metadata operations whose rows never come from the server; for example RT_CATALOGS keeps
		// the columns built over the local package, while any operation not listed here loads its
		// first package from the server.
		return operation == SesamResultTypes.RT_CATALOGS
			|| operation == SesamResultTypes.RT_TABLE_TYPES
			|| operation == SesamResultTypes.RT_TYPE_INFO
			|| operation == SesamResultTypes.RT_UDT;
	}

	/**
	 * Advances to the next row by letting the cache manager fill the existing column holders in
	 * place, so getters read the new values without new column objects.
	 */
	public synchronized boolean next ()
	throws SQLException
	{
		if (traceOn()) println (4, "next -->.");
		checkClosed ("next");
		m_lastCol = null;

		boolean found = false;
		// A limit of 0 means no limit. With a limit of 3, after the third row m_row is 3, the test
		// m_row < 3 fails, and the fourth call returns false even if the server has more rows.
		int maxRows = m_cm.getMaxRows ();
		// Rows beyond Statement.setMaxRows are dropped silently.
		if (m_cols != null && !m_afterLast && (maxRows == 0 || m_row < maxRows))
		{
			// The cache manager copies the next row into m_cols and loads further packages as
			// needed.
			found = m_cm.next (this, m_cols);
		}
		// Only a found row advances the count; a failed call leaves m_row at its last value and
		// marks the end, so the fourth call in the example sets m_afterLast while m_row stays 3.
		if (found) m_row++;
		else m_afterLast = true;

		if (traceOn()) println (4, "next <-- <"+found+">");
		return found;
	}

	/**
	 * The synchronized lock keeps close from running between the steps of a getter on another
	 * thread.
	 */
	public synchronized void close ()
	throws SQLException
	{
		if (traceOn()) println (4, "close -->.");
		// Repeated close calls do nothing after the first.
		if (!m_closed) doClose ();
		if (traceOn()) println (4, "close <-- <OK>");
	}

	/**
	 * Close before the statement executes again or is dropped. A server cursor still open (the
	 * set may have been closed by a commit notification) is closed here as well.
	 */
	synchronized void closeByStmt ()
	throws SQLException
	{
		if (traceOn()) println (16, "closeByStmt -->.");
		// Skips the m_closed test, so a set already closed by a commit notification still gets its
		// server cursor closed and the cache manager reset here.
		doClose ();
	}

	/**
	 * Sends CLOSE while the statement's cursor is open (the close request also de-registers the
	 * set). The set is de-registered and closed even when the request throws.
	 */
	private void doClose ()
	throws SQLException
	{
		try
		{
			// Only a statement whose state is below ST_CLOSED still has a server cursor, so CLOSE
			// is sent once per open cursor.
			if (m_dbstmt.getState () < SesamDBStatement.ST_CLOSED) m_dbstmt.close (this);
		}
		finally
		{
			// These steps sit in finally so that a failing CLOSE request still leaves the set
			// closed, without columns, and unregistered, and a later close call does nothing.
			m_closed = true;
			m_cols = null;
			// Fetching is over: the statement may set a new max field size for its next query.
			m_cm.init (SesamResultTypes.RT_DEFAULT);
			// De-registers the set so that a commit or rollback no longer waits on it.
			m_dbaccess.closeCursor (this);
		}
	}

	/**
	 * Called when a commit or rollback starts, in a thread of its own: the set is closed locally
	 * and de-registered, so the commit does not wait for it. Not synchronized and no server call,
	 * as the committing thread holds the connection lock.
	 */
	public void closeNotification ()
	{
		if (traceOn()) println (8, "closeNotification -->.");
		// m_closed is volatile, so synchronized calls on other threads see the set as closed at
		// once; m_cols and the cache manager are left as they are until closeByStmt runs doClose.
		m_closed = true;
		// The notification has no caller to report to, so a failure to de-register is dropped and
		// the commit goes on.
		try { m_dbaccess.closeCursor (this); } catch (SQLException ee) {;}
	}

	/**
	 * The connection was suspended and the server handles are invalid: close locally only.
	 */
	void AfterSuspend ()
	throws SQLException
	{
		if (traceOn()) println (8, "rs.AfterSuspend -> ");
		// Unlike doClose, no CLOSE request is sent and m_cols is kept; an exception from
		// closeCursor reaches the caller.
		m_closed = true;
		m_dbaccess.closeCursor (this);
	}

	/**
	 * A later warning is chained onto the first through setNextException instead of replacing it.
	 */
	public void setWarnings (SQLWarning e)
	{
		if (traceOn()) println (4, "setWarnings");
		// Without a first warning, e simply becomes the head of the chain.
		if (m_sqlw != null)
		{
			m_sqlw.setNextException (e);
		}
		else m_sqlw = e;
	}

	String getConstraintName ()
	{
		return m_constraintName;
	}

	void setConstraintName (String name)
	{
		m_constraintName = name;
	}

	public synchronized SQLWarning getWarnings ()
	throws SQLException
	{
		if (traceOn()) println (4, "getWarnings.");
		// Like most public calls, warnings are only readable while the set is open; after close
		// they report HY010.
		checkClosed ("getWarnings");
		return m_sqlw;
	}

	public synchronized void clearWarnings ()
	throws SQLException
	{
		if (traceOn()) println (4, "clearWarnings.");
		checkClosed ("clearWarnings");
		m_sqlw = null;
	}

	/**
	 * Also answers after close: a prepared statement asks its last result set, closed or not.
	 */
	public synchronized ResultSetMetaData getMetaData ()
	throws SQLException
	{
		if (traceOn()) println (4, "getMetaData.");
		// Built once from the column descriptions and cached; later calls return the same object.
		if (m_rsmd == null) m_rsmd = new SesamResultSetMetaData (m_uid, m_colDesc);
		return m_rsmd;
	}

	public synchronized Statement getStatement ()
	throws SQLException
	{
		if (traceOn()) println (4, "getStatement.");
		checkClosed ("getStatement");
		return m_stmt;
	}

	public synchronized String getCursorName ()
	throws SQLException
	{
		if (traceOn()) println (4, "getCursorName.");
		checkClosed ("getCursorName");
		// The cursor name is the server statement's name, so every result set from one statement
		// reports the same name.
		return m_dbstmt.getName ();
	}

	public synchronized boolean wasNull ()
	throws SQLException
	{
		checkClosed ("wasNull");
		// Before any getter on the current row, m_lastCol is null and the answer is false.
		boolean result = m_lastCol != null && m_lastCol.wasNull ();
		if (traceOn()) println (4, "wasNull <-- <"+result+">");
		return result;
	}

	public synchronized int findColumn (String columnName)
	throws SQLException
	{
		if (traceOn()) println (4, "findColumn --> <"+columnName+">");
		checkClosed ("findColumn");
		// Linear search that returns the first matching description as a 1-based index; how names
		// compare is up to isColumnName.
		for (int i = 0; i < m_colDesc.length; i++)
		{
			if (m_colDesc[i].isColumnName (columnName)) return i + 1;
		}
		// No column matched: reports 42S22 with the name; 0 is not a valid index for any getter.
		SesamMsg.error (m_uid, "findColumn", "42S22", "( "+columnName+" )");
		return 0;
	}

	public synchronized boolean isBeforeFirst ()
	throws SQLException
	{
		checkClosed ("isBeforeFirst");
		// For a result with no rows this is false: either m_cols is null or the cache manager
		// reports it empty, so an empty result is never "before first".
		return m_row == 0 && !m_afterLast && m_cols != null && !m_cm.isEmpty (this);
	}

	public synchronized boolean isAfterLast ()
	throws SQLException
	{
		checkClosed ("isAfterLast");
		// Requires at least one delivered row, so an empty result never reports after last, even
		// once next has returned false.
		return m_afterLast && m_row > 0;
	}

	public synchronized boolean isFirst ()
	throws SQLException
	{
		checkClosed ("isFirst");
		// True only while the first row is current: m_row is 1 and the end has not been reached.
		return m_row == 1 && !m_afterLast;
	}

	public synchronized boolean isLast ()
	throws SQLException
	{
		checkClosed ("isLast");
		boolean last = false;
		if (m_row > 0 && !m_afterLast)
		{
			int maxRows = m_cm.getMaxRows ();
			// A row is last either because the row limit is reached (limit 3, m_row 3) or because
			// the cache manager knows no row follows the current one.
			last = (maxRows > 0 && m_row >= maxRows) || m_cm.isLast (this);
		}
		if (traceOn()) println (4, "isLast <-- <"+last+">");
		return last;
	}

	public synchronized int getRow ()
	throws SQLException
	{
		checkClosed ("getRow");
		// After the end the last count is still in m_row, but 0 is reported because there is no
		// current row.
		return m_afterLast ? 0 : m_row;
	}

	public synchronized boolean isClosed ()
	throws SQLException
	{
		// Answers without checkClosed, so it works on a closed set.
		return m_closed;
	}

	public synchronized void setFetchDirection (int direction)
	throws SQLException
	{
		if (traceOn()) println (4, "setFetchDirection --> <"+direction+">");
		checkClosed ("setFetchDirection");

		// Only checks the value; the result set always reports FETCH_FORWARD.
		if ( direction != ResultSet.FETCH_FORWARD
			  && direction != ResultSet.FETCH_REVERSE
			  && direction != ResultSet.FETCH_UNKNOWN )
		{
			// Any value other than the three directions reports HY024.
			SesamMsg.error (m_uid, "setFetchDirection", "HY024", "(setFetchDirection)");
		}
	}

	public synchronized int getFetchDirection ()
	throws SQLException
	{
		if (traceOn()) println (4, "getFetchDirection");
		checkClosed ("getFetchDirection");
		return ResultSet.FETCH_FORWARD;
	}

	public synchronized void setFetchSize (int rows)
	throws SQLException
	{
		if (traceOn()) println (4, "setFetchSize --> <"+rows+">");
		checkClosed ("setFetchSize");
		// The fetch size is stored in the cache manager, which the statement shares; any range
		// check happens there.
		m_cm.setFetchSize (rows);
	}

	public synchronized int getFetchSize ()
	throws SQLException
	{
		if (traceOn()) println (4, "getFetchSize");
		checkClosed ("getFetchSize");
		return m_cm.getFetchSize ();
	}

	public synchronized int getType ()
	throws SQLException
	{
		if (traceOn()) println (4, "getType");
		checkClosed ("getType");
		// Fixed values: only forward reading is possible, and the update methods below all report
		// IM001.
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public synchronized int getConcurrency ()
	throws SQLException
	{
		if (traceOn()) println (4, "getConcurrency");
		checkClosed ("getConcurrency");
		return ResultSet.CONCUR_READ_ONLY;
	}

	private void checkClosed (String where)
	throws SQLException
	{
		// Reports HY010 with the caller's name once the set is closed by any of the close paths.
		if (m_closed) SesamMsg.error (m_uid, where, "HY010");
	}

	/**
	 * The column of the current row; it becomes the one wasNull reports on.
	 */
	private SesamColumn getColumn (int columnIndex)
	throws SQLException
	{
		checkClosed ("getColumn");
		// No current row, either before the first next or after the end, reports 24000.
		if (m_row == 0 || m_afterLast) SesamMsg.error (m_uid, "getColumn", "24000");
		if (columnIndex < 1 || columnIndex > m_cols.length)
			SesamMsg.error (m_uid, "getColumn", "07009", "( "+columnIndex+" )");
		// JDBC indexes start at 1: index 1 is m_cols[0], and the upper bound check above lets
		// m_cols.length through.
		m_lastCol = m_cols[columnIndex - 1];
		return m_lastCol;
	}

/** +++++++++++++++++++++++++++++++++++++++++++++++++++ */
/** Getters												  */
/** +++++++++++++++++++++++++++++++++++++++++++++++++++ */

	public synchronized String getString (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getString --> <"+columnIndex+">");
		// Each index getter goes through getColumn for the closed, row and index checks, and the
		// column does the conversion to the requested type.
		return getColumn (columnIndex).getString ();
	}

	public synchronized boolean getBoolean (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getBoolean --> <"+columnIndex+">");
		return getColumn (columnIndex).getBoolean ();
	}

	public synchronized byte getByte (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getByte --> <"+columnIndex+">");
		return getColumn (columnIndex).getByte ();
	}

	public synchronized short getShort (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getShort --> <"+columnIndex+">");
		return getColumn (columnIndex).getShort ();
	}

	public synchronized int getInt (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getInt --> <"+columnIndex+">");
		return getColumn (columnIndex).getInt ();
	}

	public synchronized long getLong (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getLong --> <"+columnIndex+">");
		return getColumn (columnIndex).getLong ();
	}

	public synchronized float getFloat (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getFloat --> <"+columnIndex+">");
		return getColumn (columnIndex).getFloat ();
	}

	public synchronized double getDouble (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getDouble --> <"+columnIndex+">");
		return getColumn (columnIndex).getDouble ();
	}

	public synchronized BigDecimal getBigDecimal (int columnIndex, int scale)
	throws SQLException
	{
		if (traceOn()) println (4, "getBigDecimal --> <"+columnIndex+"><"+scale+">");
		// The scale is passed to the column, which applies it to the decimal value.
		return getColumn (columnIndex).getBigDecimal (scale);
	}

	public synchronized BigDecimal getBigDecimal (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getBigDecimal --> <"+columnIndex+">");
		return getColumn (columnIndex).getBigDecimal ();
	}

	public synchronized Date getDate (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getDate --> <"+columnIndex+">");
		return getColumn (columnIndex).getDate ();
	}

	public synchronized Time getTime (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getTime --> <"+columnIndex+">");
		return getColumn (columnIndex).getTime ();
	}

	public synchronized Timestamp getTimestamp (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getTimestamp --> <"+columnIndex+">");
		return getColumn (columnIndex).getTimestamp ();
	}

	/**
	 * A null calendar gives the value in the default calendar.
	 */
	public synchronized Date getDate (int columnIndex, Calendar cal)
	throws SQLException
	{
		if (traceOn()) println (4, "getDate(Calendar) --> <"+columnIndex+">");
		SesamColumn c = getColumn (columnIndex);
		// Only the calendar overloads take this branch, so a null calendar behaves exactly like
		// the plain getter.
		return cal == null ? c.getDate () : c.getDate (cal);
	}

	public synchronized Time getTime (int columnIndex, Calendar cal)
	throws SQLException
	{
		if (traceOn()) println (4, "getTime(Calendar) --> <"+columnIndex+">");
		SesamColumn c = getColumn (columnIndex);
		return cal == null ? c.getTime () : c.getTime (cal);
	}

	public synchronized Timestamp getTimestamp (int columnIndex, Calendar cal)
	throws SQLException
	{
		if (traceOn()) println (4, "getTimestamp(Calendar) --> <"+columnIndex+">");
		SesamColumn c = getColumn (columnIndex);
		return cal == null ? c.getTimestamp () : c.getTimestamp (cal);
	}

	public synchronized Object getObject (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getObject --> <"+columnIndex+">");
		return getColumn (columnIndex).getObject ();
	}

	/**
	 * National character columns are read as strings.
	 */
	public synchronized String getNString (int columnIndex)
	throws SQLException
	{
		// The same checks and conversion as getString apply.
		return getString (columnIndex);
	}

	/**
	 * The column holds a blob reference; the data is read with get-blob requests, the first
	 * with more=false, then with more=true until the full length is copied.
	 */
	public synchronized Blob getBlob (int columnIndex)
	throws SQLException
	{
		if (traceOn()) println (4, "getBlob --> <"+columnIndex+">");
		SesamColumn c = getColumn (columnIndex);
		// getColumn has already checked the index, so columnIndex - 1 is valid here; columns of
		// other types report 07006.
		if (m_colDesc[columnIndex - 1].getColumnType () != Types.BLOB)
			restrictedDataType ("getBlob", columnIndex);
		// The column value is the reference the server uses to locate the blob data.
		String ref = c.getString ();
		// An SQL NULL reference gives a null Blob, and wasNull then reports true through the
		// column read above.
		if (ref == null) return null;

		SesamBlob blob = null;
		SesamGetBlobStatement stmt;
		int copied = 0;
		do
		{
			// The fifth argument is false only for the first request, because blob is still null
			// then; each later request asks for the continuation of the same blob.
			stmt = new SesamGetBlobStatement (m_dbaccess, this, m_dbstmt.getId (), ref,
											  blob != null, null, 0, 0);
			m_dbaccess.invokeStatement (m_dbstmt, stmt, false, 0L);
			// The first response carries the total length, which sizes the blob buffer once.
			if (blob == null) blob = new SesamBlob (stmt.m_t_b_len);
			System.arraycopy (stmt.m_b_rs, 0, blob.blob_obj, copied, stmt.m_b_len);
			// Example: total 10 bytes, first chunk 6 and second chunk 4; copied becomes 6, the
			// loop runs again, copied becomes 10 and the loop stops. A chunk of length 0 also
			// stops it, leaving the rest of the buffer as it was.
			copied += stmt.m_b_len;
		}
		while (copied < blob.blob_obj_len && stmt.m_b_len > 0);

		if (traceOn()) println (4, "getBlob <-- <"+copied+">");
		return blob;
	}

	public synchronized String getString (String columnName)
	throws SQLException
	{
		// Each name getter resolves the index with findColumn and calls the index overload; both
		// are synchronized on this object, and the nested call takes the same monitor again.
		return getString (findColumn (columnName));
	}

	public synchronized boolean getBoolean (String columnName)
	throws SQLException
	{
		return getBoolean (findColumn (columnName));
	}

	public synchronized byte getByte (String columnName)
	throws SQLException
	{
		return getByte (findColumn (columnName));
	}

	public synchronized short getShort (String columnName)
	throws SQLException
	{
		return getShort (findColumn (columnName));
	}

	public synchronized int getInt (String columnName)
	throws SQLException
	{
		return getInt (findColumn (columnName));
	}

	public synchronized long getLong (String columnName)
	throws SQLException
	{
		return getLong (findColumn (columnName));
	}

	public synchronized float getFloat (String columnName)
	throws SQLException
	{
		return getFloat (findColumn (columnName));
	}

	public synchronized double getDouble (String columnName)
	throws SQLException
	{
		return getDouble (findColumn (columnName));
	}

	public synchronized BigDecimal getBigDecimal (String columnName, int scale)
	throws SQLException
	{
		return getBigDecimal (findColumn (columnName), scale);
	}

	public synchronized BigDecimal getBigDecimal (String columnName)
	throws SQLException
	{
		return getBigDecimal (findColumn (columnName));
	}

	public synchronized Date getDate (String columnName)
	throws SQLException
	{
		return getDate (findColumn (columnName));
	}

	public synchronized Time getTime (String columnName)
	throws SQLException
	{
		return getTime (findColumn (columnName));
	}

	public synchronized Timestamp getTimestamp (String columnName)
	throws SQLException
	{
		return getTimestamp (findColumn (columnName));
	}

	public synchronized Date getDate (String columnName, Calendar cal)
	throws SQLException
	{
		return getDate (findColumn (columnName), cal);
	}

	public synchronized Time getTime (String columnName, Calendar cal)
	throws SQLException
	{
		return getTime (findColumn (columnName), cal);
	}

	public synchronized Timestamp getTimestamp (String columnName, Calendar cal)
	throws SQLException
	{
		return getTimestamp (findColumn (columnName), cal);
	}

	public synchronized Object getObject (String columnName)
	throws SQLException
	{
		return getObject (findColumn (columnName));
	}

	public synchronized String getNString (String columnName)
	throws SQLException
	{
		// Calls getString directly, which gives the same result as getNString with the index.
		return getString (findColumn (columnName));
	}

	public synchronized Blob getBlob (String columnName)
	throws SQLException
	{
		return getBlob (findColumn (columnName));
	}

/** +++++++++++++++++++++++++++++++++++++++++++++++++++ */
/** Restricted data types (07006)						  */
/** +++++++++++++++++++++++++++++++++++++++++++++++++++ */

	/**
	 * Reports 07006 for data types this result set does not deliver.
	 */
	private void restrictedDataType (String methodName, Object column)
	throws SQLException
	{
		if (traceOn()) println (4, methodName+" --> <"+column+">");
		// The message names the method and the column as the caller gave it, index or name, for
		// example ResultSet.getBytes(3).
		SesamMsg.error (m_uid, "ResultSet."+methodName+"("+column+")", "07006");
	}

	public byte[] getBytes (int columnIndex) throws SQLException
	{
		// The null after the call is returned only if SesamMsg.error returns.
		restrictedDataType ("getBytes", columnIndex);
		return null;
	}

	public byte[] getBytes (String columnName) throws SQLException
	{
		restrictedDataType ("getBytes", columnName);
		return null;
	}

	public InputStream getAsciiStream (int columnIndex) throws SQLException
	{
		restrictedDataType ("getAsciiStream", columnIndex);
		return null;
	}

	public InputStream getAsciiStream (String columnName) throws SQLException
	{
		restrictedDataType ("getAsciiStream", columnName);
		return null;
	}

	public InputStream getUnicodeStream (int columnIndex) throws SQLException
	{
		restrictedDataType ("getUnicodeStream", columnIndex);
		return null;
	}

	public InputStream getUnicodeStream (String columnName) throws SQLException
	{
		restrictedDataType ("getUnicodeStream", columnName);
		return null;
	}

	public InputStream getBinaryStream (int columnIndex) throws SQLException
	{
		restrictedDataType ("getBinaryStream", columnIndex);
		return null;
	}

	public InputStream getBinaryStream (String columnName) throws SQLException
	{
		restrictedDataType ("getBinaryStream", columnName);
		return null;
	}

	public Reader getCharacterStream (int columnIndex) throws SQLException
	{
		restrictedDataType ("getCharacterStream", columnIndex);
		return null;
	}

	public Reader getCharacterStream (String columnName) throws SQLException
	{
		restrictedDataType ("getCharacterStream", columnName);
		return null;
	}

	public Reader getNCharacterStream (int columnIndex) throws SQLException
	{
		restrictedDataType ("getNCharacterStream", columnIndex);
		return null;
	}

	public Reader getNCharacterStream (String columnName) throws SQLException
	{
		restrictedDataType ("getNCharacterStream", columnName);
		return null;
	}

	public Ref getRef (int columnIndex) throws SQLException
	{
		restrictedDataType ("getRef", columnIndex);
		return null;
	}

	public Ref getRef (String columnName) throws SQLException
	{
		restrictedDataType ("getRef", columnName);
		return null;
	}

	public Clob getClob (int columnIndex) throws SQLException
	{
		restrictedDataType ("getClob", columnIndex);
		return null;
	}

	public Clob getClob (String columnName) throws SQLException
	{
		restrictedDataType ("getClob", columnName);
		return null;
	}

	public NClob getNClob (int columnIndex) throws SQLException
	{
		restrictedDataType ("getNClob", columnIndex);
		return null;
	}

	public NClob getNClob (String columnName) throws SQLException
	{
		restrictedDataType ("getNClob", columnName);
		return null;
	}

	public Array getArray (int columnIndex) throws SQLException
	{
		restrictedDataType ("getArray", columnIndex);
		return null;
	}

	public Array getArray (String columnName) throws SQLException
	{
		restrictedDataType ("getArray", columnName);
		return null;
	}

	public RowId getRowId (int columnIndex) throws SQLException
	{
		restrictedDataType ("getRowId", columnIndex);
		return null;
	}

	public RowId getRowId (String columnName) throws SQLException
	{
		restrictedDataType ("getRowId", columnName);
		return null;
	}

	public SQLXML getSQLXML (int columnIndex) throws SQLException
	{
		restrictedDataType ("getSQLXML", columnIndex);
		return null;
	}

	public SQLXML getSQLXML (String columnName) throws SQLException
	{
		restrictedDataType ("getSQLXML", columnName);
		return null;
	}

/** +++++++++++++++++++++++++++++++++++++++++++++++++++ */
/** Not supported (IM001): scrolling, updating, others	  */
/** +++++++++++++++++++++++++++++++++++++++++++++++++++ */

	private void notSupported (String methodName)
	throws SQLException
	{
		if (traceOn()) println (4, methodName+" -->.");
		// The method name appears only in the trace; the reported message is the same IM001 for
		// every unsupported call.
		SesamMsg.error (m_uid, "featureNotSupported", "IM001");
	}

	public URL getURL (int columnIndex) throws SQLException
	{
		notSupported ("getURL");
		return null;
	}

	public URL getURL (String columnName) throws SQLException
	{
		notSupported ("getURL");
		return null;
	}

	public Object getObject (int columnIndex, Map<String,Class<?>> map) throws SQLException
	{
		// Typed and map-based object conversion is not offered; getObject without a map uses the
		// column's own conversion.
		notSupported ("getObject(int,Map)");
		return null;
	}

	public Object getObject (String columnName, Map<String,Class<?>> map) throws SQLException
	{
		notSupported ("getObject(String,Map)");
		return null;
	}

	public <T> T getObject (int columnIndex, Class<T> type) throws SQLException
	{
		notSupported ("getObject(int,Class)");
		return null;
	}

	public <T> T getObject (String columnName, Class<T> type) throws SQLException
	{
		notSupported ("getObject(String,Class)");
		return null;
	}

	public int getHoldability () throws SQLException
	{
		// Holdability is reported as unsupported rather than given a fixed value.
		notSupported ("getHoldability");
		return 0;
	}

	public <T> T unwrap (Class<T> iface) throws SQLException
	{
		notSupported ("unwrap");
		return null;
	}

	public boolean isWrapperFor (Class<?> iface) throws SQLException
	{
		// Answers false without an error, while unwrap reports IM001.
		return false;
	}

	public boolean previous () throws SQLException
	{
		// Each scrolling call reports IM001; only next moves the cursor.
		notSupported ("previous");
		return false;
	}

	public boolean first () throws SQLException
	{
		notSupported ("first");
		return false;
	}

	public boolean last () throws SQLException
	{
		notSupported ("last");
		return false;
	}

	public void beforeFirst () throws SQLException
	{
		notSupported ("beforeFirst");
	}

	public void afterLast () throws SQLException
	{
		notSupported ("afterLast");
	}

	public boolean absolute (int row) throws SQLException
	{
		notSupported ("absolute");
		return false;
	}

	public boolean relative (int rows) throws SQLException
	{
		notSupported ("relative");
		return false;
	}

	public boolean rowUpdated () throws SQLException
	{
		// Row state queries report IM001 as well, since rows are never changed through this set.
		notSupported ("rowUpdated");
		return false;
	}

	public boolean rowInserted () throws SQLException
	{
		notSupported ("rowInserted");
		return false;
	}

	public boolean rowDeleted () throws SQLException
	{
		notSupported ("rowDeleted");
		return false;
	}

	public void insertRow () throws SQLException
	{
		// Row changes report IM001, matching CONCUR_READ_ONLY from getConcurrency.
		notSupported ("insertRow");
	}

	public void updateRow () throws SQLException
	{
		notSupported ("updateRow");
	}

	public void deleteRow () throws SQLException
	{
		notSupported ("deleteRow");
	}

	public void refreshRow () throws SQLException
	{
		notSupported ("refreshRow");
	}

	public void cancelRowUpdates () throws SQLException
	{
		notSupported ("cancelRowUpdates");
	}

	public void moveToInsertRow () throws SQLException
	{
		notSupported ("moveToInsertRow");
	}

	public void moveToCurrentRow () throws SQLException
	{
		notSupported ("moveToCurrentRow");
	}

	public void updateNull (int columnIndex) throws SQLException
	{
		// From here on, every update method in both the index and the name form reports IM001 and
		// leaves the current row unchanged.
		notSupported ("updateNull");
	}

	public void updateNull (String columnName) throws SQLException
	{
		notSupported ("updateNull");
	}

	public void updateBoolean (int columnIndex, boolean x) throws SQLException
	{
		notSupported ("updateBoolean");
	}

	public void updateBoolean (String columnName, boolean x) throws SQLException
	{
		notSupported ("updateBoolean");
	}

	public void updateByte (int columnIndex, byte x) throws SQLException
	{
		notSupported ("updateByte");
	}

	public void updateByte (String columnName, byte x) throws SQLException
	{
		notSupported ("updateByte");
	}

	public void updateShort (int columnIndex, short x) throws SQLException
	{
		notSupported ("updateShort");
	}

	public void updateShort (String columnName, short x) throws SQLException
	{
		notSupported ("updateShort");
	}

	public void updateInt (int columnIndex, int x) throws SQLException
	{
		notSupported ("updateInt");
	}

	public void updateInt (String columnName, int x) throws SQLException
	{
		notSupported ("updateInt");
	}

	public void updateLong (int columnIndex, long x) throws SQLException
	{
		notSupported ("updateLong");
	}

	public void updateLong (String columnName, long x) throws SQLException
	{
		notSupported ("updateLong");
	}

	public void updateFloat (int columnIndex, float x) throws SQLException
	{
		notSupported ("updateFloat");
	}

	public void updateFloat (String columnName, float x) throws SQLException
	{
		notSupported ("updateFloat");
	}

	public void updateDouble (int columnIndex, double x) throws SQLException
	{
		notSupported ("updateDouble");
	}

	public void updateDouble (String columnName, double x) throws SQLException
	{
		notSupported ("updateDouble");
	}

	public void updateBigDecimal (int columnIndex, BigDecimal x) throws SQLException
	{
		notSupported ("updateBigDecimal");
	}

	public void updateBigDecimal (String columnName, BigDecimal x) throws SQLException
	{
		notSupported ("updateBigDecimal");
	}

	/**
	 * The update arguments are never read; this holds for the null value updateNull would set as
	 * well.
	 */
	public void updateString (int columnIndex, String x) throws SQLException
	{
		notSupported ("updateString");
	}

	public void updateString (String columnName, String x) throws SQLException
	{
		notSupported ("updateString");
	}

	public void updateNString (int columnIndex, String x) throws SQLException
	{
		notSupported ("updateNString");
	}

	public void updateNString (String columnName, String x) throws SQLException
	{
		notSupported ("updateNString");
	}

	public void updateBytes (int columnIndex, byte[] x) throws SQLException
	{
		notSupported ("updateBytes");
	}

	public void updateBytes (String columnName, byte[] x) throws SQLException
	{
		notSupported ("updateBytes");
	}

	public void updateDate (int columnIndex, Date x) throws SQLException
	{
		notSupported ("updateDate");
	}

	public void updateDate (String columnName, Date x) throws SQLException
	{
		notSupported ("updateDate");
	}

	public void updateTime (int columnIndex, Time x) throws SQLException
	{
		notSupported ("updateTime");
	}

	public void updateTime (String columnName, Time x) throws SQLException
	{
		notSupported ("updateTime");
	}

	public void updateTimestamp (int columnIndex, Timestamp x) throws SQLException
	{
		notSupported ("updateTimestamp");
	}

	public void updateTimestamp (String columnName, Timestamp x) throws SQLException
	{
		notSupported ("updateTimestamp");
	}

	public void updateObject (int columnIndex, Object x) throws SQLException
	{
		notSupported ("updateObject");
	}

	public void updateObject (String columnName, Object x) throws SQLException
	{
		notSupported ("updateObject");
	}

	public void updateObject (int columnIndex, Object x, int scale) throws SQLException
	{
		notSupported ("updateObject");
	}

	public void updateObject (String columnName, Object x, int scale) throws SQLException
	{
		notSupported ("updateObject");
	}

	public void updateAsciiStream (int columnIndex, InputStream x) throws SQLException
	{
		notSupported ("updateAsciiStream");
	}

	public void updateAsciiStream (String columnName, InputStream x) throws SQLException
	{
		notSupported ("updateAsciiStream");
	}

	/**
	 * The int and long length overloads behave alike: the length is ignored and IM001 is reported.
	 */
	public void updateAsciiStream (int columnIndex, InputStream x, int length) throws SQLException
	{
		notSupported ("updateAsciiStream");
	}

	public void updateAsciiStream (String columnName, InputStream x, int length) throws SQLException
	{
		notSupported ("updateAsciiStream");
	}

	public void updateAsciiStream (int columnIndex, InputStream x, long length) throws SQLException
	{
		notSupported ("updateAsciiStream");
	}

	public void updateAsciiStream (String columnName, InputStream x, long length) throws SQLException
	{
		notSupported ("updateAsciiStream");
	}

	public void updateBinaryStream (int columnIndex, InputStream x) throws SQLException
	{
		notSupported ("updateBinaryStream");
	}

	public void updateBinaryStream (String columnName, InputStream x) throws SQLException
	{
		notSupported ("updateBinaryStream");
	}

	public void updateBinaryStream (int columnIndex, InputStream x, int length) throws SQLException
	{
		notSupported ("updateBinaryStream");
	}

	public void updateBinaryStream (String columnName, InputStream x, int length) throws SQLException
	{
		notSupported ("updateBinaryStream");
	}

	public void updateBinaryStream (int columnIndex, InputStream x, long length) throws SQLException
	{
		notSupported ("updateBinaryStream");
	}

	public void updateBinaryStream (String columnName, InputStream x, long length) throws SQLException
	{
		notSupported ("updateBinaryStream");
	}

	public void updateCharacterStream (int columnIndex, Reader x) throws SQLException
	{
		notSupported ("updateCharacterStream");
	}

	public void updateCharacterStream (String columnName, Reader x) throws SQLException
	{
		notSupported ("updateCharacterStream");
	}

	public void updateCharacterStream (int columnIndex, Reader x, int length) throws SQLException
	{
		notSupported ("updateCharacterStream");
	}

	public void updateCharacterStream (String columnName, Reader x, int length) throws SQLException
	{
		notSupported ("updateCharacterStream");
	}

	public void updateCharacterStream (int columnIndex, Reader x, long length) throws SQLException
	{
		notSupported ("updateCharacterStream");
	}

	public void updateCharacterStream (String columnName, Reader x, long length) throws SQLException
	{
		notSupported ("updateCharacterStream");
	}

	public void updateNCharacterStream (int columnIndex, Reader x) throws SQLException
	{
		notSupported ("updateNCharacterStream");
	}

	public void updateNCharacterStream (String columnName, Reader x) throws SQLException
	{
		notSupported ("updateNCharacterStream");
	}

	public void updateNCharacterStream (int columnIndex, Reader x, long length) throws SQLException
	{
		notSupported ("updateNCharacterStream");
	}

	public void updateNCharacterStream (String columnName, Reader x, long length) throws SQLException
	{
		notSupported ("updateNCharacterStream");
	}

	public void updateRef (int columnIndex, Ref x) throws SQLException
	{
		notSupported ("updateRef");
	}

	public void updateRef (String columnName, Ref x) throws SQLException
	{
		notSupported ("updateRef");
	}

	/**
	 * Blob updates report IM001 even though getBlob can read blob columns.
	 */
	public void updateBlob (int columnIndex, Blob x) throws SQLException
	{
		notSupported ("updateBlob");
	}

	public void updateBlob (String columnName, Blob x) throws SQLException
	{
		notSupported ("updateBlob");
	}

	public void updateBlob (int columnIndex, InputStream x) throws SQLException
	{
		notSupported ("updateBlob");
	}

	public void updateBlob (String columnName, InputStream x) throws SQLException
	{
		notSupported ("updateBlob");
	}

	public void updateBlob (int columnIndex, InputStream x, long length) throws SQLException
	{
		notSupported ("updateBlob");
	}

	public void updateBlob (String columnName, InputStream x, long length) throws SQLException
	{
		notSupported ("updateBlob");
	}

	public void updateClob (int columnIndex, Clob x) throws SQLException
	{
		notSupported ("updateClob");
	}

	public void updateClob (String columnName, Clob x) throws SQLException
	{
		notSupported ("updateClob");
	}

	public void updateClob (int columnIndex, Reader x) throws SQLException
	{
		notSupported ("updateClob");
	}

	public void updateClob (String columnName, Reader x) throws SQLException
	{
		notSupported ("updateClob");
	}

	public void updateClob (int columnIndex, Reader x, long length) throws SQLException
	{
		notSupported ("updateClob");
	}

	public void updateClob (String columnName, Reader x, long length) throws SQLException
	{
		notSupported ("updateClob");
	}

	public void updateNClob (int columnIndex, NClob x) throws SQLException
	{
		notSupported ("updateNClob");
	}

	public void updateNClob (String columnName, NClob x) throws SQLException
	{
		notSupported ("updateNClob");
	}

	public void updateNClob (int columnIndex, Reader x) throws SQLException
	{
		notSupported ("updateNClob");
	}

	public void updateNClob (String columnName, Reader x) throws SQLException
	{
		notSupported ("updateNClob");
	}

	public void updateNClob (int columnIndex, Reader x, long length) throws SQLException
	{
		notSupported ("updateNClob");
	}

	public void updateNClob (String columnName, Reader x, long length) throws SQLException
	{
		notSupported ("updateNClob");
	}

	public void updateArray (int columnIndex, Array x) throws SQLException
	{
		notSupported ("updateArray");
	}

	public void updateArray (String columnName, Array x) throws SQLException
	{
		notSupported ("updateArray");
	}

	public void updateRowId (int columnIndex, RowId x) throws SQLException
	{
		notSupported ("updateRowId");
	}

	public void updateRowId (String columnName, RowId x) throws SQLException
	{
		notSupported ("updateRowId");
	}

	/**
	 * Like every update method above, this reports IM001 whatever value is passed.
	 */
	public void updateSQLXML (int columnIndex, SQLXML x) throws SQLException
	{
		notSupported ("updateSQLXML");
	}

	public void updateSQLXML (String columnName, SQLXML x) throws SQLException
	{
		notSupported ("updateSQLXML");
	}

}// SesamResultSet

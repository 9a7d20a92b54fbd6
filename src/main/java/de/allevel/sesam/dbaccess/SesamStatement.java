/*
 * Implements a JDBC Statement on top of a backend statement object (SesamDBStatement) and a cache
 * manager that holds fetch size, max rows and max field size. Every execution goes through the
 * same bracket: initExecute clears warnings, resets the cancel flag, records the running thread
 * and drops the previous result, then the backend call runs, completeExecute records the statement
 * type, and cleanup (always in a finally) clears the thread and turns a pending cancel into an
 * error. The fields m_thread, m_cancelled and m_timerEnabled are shared between the executing
 * thread and a thread calling cancel or a timeout thread. The single result set lives in m_rs
 * until the next execution, getMoreResults or close.
 */
package de.allevel.sesam.dbaccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

public class SesamStatement extends SesamObject implements Statement, SesamStatus
{
	/**
	 * Statement kinds stored in m_stmtType by completeExecute and tested by getResultSet and
	 * checkStmtType; getStmtType(String) only ever yields SELECT or UPDATE.
	 */
	final static int STMT_UNKNOWN = 0;
	final static int STMT_SELECT  = 1;
	final static int STMT_UPDATE  = 2;
	final static int STMT_INVALID = 3;

	SesamConnection m_conn = null;
	SesamDBAccess   m_dbaccess = null;
	SesamDBStatement m_dbstmt = null;
	SesamResultSet  m_rs = null;
	SesamCacheManager m_cm = null;
	String m_uid = null;
	int     m_stmtType = STMT_UNKNOWN;
	/**
	 * Also the initial batch size, and any value above 1 turns on prefetching.
	 */
	int     m_defaultFetchSize = 0;
	boolean m_usePrefetch = true;
		
	/**
	 * True only after execute(String); getResultSet hands out m_rs only while it is set, and
	 * executeUpdate clears it.
	 */
	boolean m_execute = false;
	/**
	 * Set while a timeout thread watches the current execution, so cleanup can report HYT00
	 * (timeout) instead of HY008 (cancelled).
	 */
	boolean m_timerEnabled = false;

	/**
	 * Thread inside an execution, or null when none runs; cancel compares against it.
	 */
	volatile Thread m_thread  = null;
	volatile boolean  m_cancelled = false;
	private boolean  m_closed    = false;

	/**
	 * Query timeout in seconds; 0 means executeQuery runs without a timeout thread.
	 */
	int     m_timeOut =  0;
	/**
	 * -1 means no update count is available, as after a query or after getMoreResults.
	 */
	int     m_updCount = -1;
	boolean m_processEscape = true;
	/**
	 * Marks that a result set produced by execute has not yet been handed out by getResultSet.
	 */
	boolean m_moreResults = false;
	
	/**
	 * Head of the warning chain; setWarnings appends further warnings to it.
	 */
	SQLWarning m_sqlw = null;

	/**
	 * The connection must be non-null, since its dbaccess is read at once. Example:
	 * defaultFetchSize 10 gives prefetching and batch size 10, while 1 gives neither prefetching
	 * nor multi-row batches.
	 */
	SesamStatement(SesamConnection conn, String uid, int defaultFetchSize)
	throws SQLException
	{
		m_conn 			   = conn;
		m_uid              = uid;
		m_dbaccess         = m_conn.m_dbaccess;
		m_defaultFetchSize = defaultFetchSize;
		m_batchSize        = m_defaultFetchSize;

		m_usePrefetch   = defaultFetchSize > 1;
		init ();
	}
	
	/**
	 * Creates the backend statement and its cache manager with the same prefetch decision as
	 * m_usePrefetch, then registers the pair with the dbaccess layer.
	 */
	void init ()
	throws SQLException
	{
		m_dbstmt = new SesamDBStatement (this, m_dbaccess, m_defaultFetchSize>1);
		m_cm = new SesamCacheManager (m_dbaccess, m_dbstmt, m_defaultFetchSize);
		m_dbaccess.addStatement (this, m_dbstmt);
	}
	
	/**
	 * Any SQL text is accepted here; it is not checked to be a SELECT. The result set is built in
	 * m_rs and returned.
	 */
	public synchronized ResultSet executeQuery (String query)
	throws SQLException
	{
		checkStmtState ();
		checkValidString (query);
		if (traceOn()) println (6, "executeQuery --> \n"+query);
		doExecuteQuery (query, SesamResultTypes.RT_DEFAULT);
		if (traceOn()) println (4, "executeQuery <-- <OK>");
		return m_rs;
	}
	
	/**
	 * Executes the query (if given) and creates the result set for the operation.
	 */
	synchronized ResultSet executeQuery (String query, int operation)
	throws SQLException
	{
		if (traceOn()) println (6,"executeQuery --> <"+operation+">\n "+query);
		try 
		{
			initExecute ();
			// With a null query nothing is sent to the backend; the result set is then built from
			// the operation's fixed column descriptions only. This path runs without a state check
			// and without the timeout thread.
			boolean noQuery = true;
			if (query != null)
			{
				doExecQuery (query,  operation);
				noQuery = false;
			}
			completeExecute (STMT_SELECT, false);

			// Must precede createResultSet, which reads the column descriptions stored on the
			// backend statement.
			getMetaData (operation);
			createResultSet (operation, noQuery);
		}
		finally
		{
			// Runs even when the execution failed; if cleanup itself reports a cancel, that error
			// replaces any exception from the try block.
			cleanup ();
		}
		if (traceOn()) println (4, "executeQuery <-- <OK>");					
		return m_rs;
	}


	/**
	 * Chooses the timed path only for a positive timeout, so setQueryTimeout(0) disables it.
	 */
	void doExecuteQuery (String query, int operation)
	throws SQLException
	{
		try 
		{
			initExecute ();
			if (m_timeOut > 0) doExecWithTimeout (query, operation);
			else doExecQuery (query, operation);
			completeExecute (STMT_SELECT, false);

			getMetaData (operation);
			createResultSet (operation, false);
		}
		finally
		{
			cleanup ();
		}
	}
	
	/**
	 * The timeout thread is given this statement and started before the query is sent;
	 * m_timerEnabled lets cleanup label a resulting cancellation as a timeout.
	 */
	void doExecWithTimeout (String query, int operation)
	throws SQLException	
	{
		if (traceOn()) println (16, "doExecWithTimeout --> \n"+query);
		SesamTimeoutThread tThread = null;
		
		try 
		{
			tThread = new SesamTimeoutThread (this, m_timeOut);
			tThread.start ();

			m_timerEnabled = true;
			doExecQuery (query,  operation);
		}
		finally
		{
			// Deactivated in finally so the timer cannot act on a later execution of this
			// statement.
			tThread.deactivate ();
			tThread = null;
		}	
		
		if (traceOn()) println (16, "doExecWithTimeout <- <OK>");					
	}
	
	
	private void doExecQuery (String query, int operation)
	throws SQLException
	{
		m_dbstmt.declareOpen (m_processEscape, query, operation);
	}// doExecQuery

	/**
	 * Runs non-query SQL through the execute bracket and returns the backend's row count; no
	 * timeout thread is used on this path.
	 */
	private int doExecUpdate (String query)
	throws SQLException
	{
		int result = 0;
		
		try 
		{
			initExecute ();
			
			// The match is case-sensitive and needs the text to start with exactly one of the two
			// spellings, with no leading whitespace.
			if ( (query.startsWith ("create table")) || (query.startsWith ("Create table")) )
			{
				/* Rewrite parts of CREATE TABLE statements */
				int dType = -1;
				int index = 0;
				String s = null;
				
				// Example: "create table ResultSetNull (c INT NULL)" finds "NULL)", drops it and
				// the character before it, and appends ")", giving "create table ResultSetNull (c
				// INT)".
				if (query.startsWith ("create table ResultSetNull"))
				{
					dType = 1;
					s = "NULL)";
				}
				else 
				{
					dType = 2;
					s = "DOUBLE PRECISION(53)";
				}
				
				index     = query.indexOf (s);
				if (dType == 1 && index > 0)
				{
					query = query.substring (0, index-1) + ")";
				}
				else if (index > 0)
				{
					// Example: "create table t (d DOUBLE PRECISION(53))" keeps text up to the
					// character before the match, appends " DOUBLE PRECISION", and skips the 20
					// characters of "DOUBLE PRECISION(53)", giving "create table t (d DOUBLE
					// PRECISION)".
					StringBuffer sb = new StringBuffer (query.substring (0, index-1));
					sb.append (" DOUBLE PRECISION");
					sb.append (query.substring (index+20));
					query = new String (sb);
				}
			}
			
			result = m_dbstmt.execUpdate (m_processEscape, query);
			completeExecute (STMT_UPDATE, false);
		}
		finally
		{
			cleanup ();
		}
		return result;
	}

	void initExecute()
	throws SQLException
	{
		// Also checks the statement and connection state, since clearWarnings calls
		// checkStmtState.
		clearWarnings();
		// A cancel that came in as the previous execution ended must not abort this one; cleared
		// before the thread is recorded, so a cancel of this execution still counts.
		m_cancelled = false;
		m_thread = Thread.currentThread ();
		// Closes and forgets the previous result set and resets the update count before the new
		// execution, so an earlier result set cannot be read afterwards.
		dropStatement (false);
	}
	
	void completeExecute (int stmtType, boolean execute)
	{
		// The executeQuery paths pass false here, which is why execute sets m_execute again after
		// calling executeQuery.
		m_stmtType = stmtType;
		m_execute = execute;
	}
	
	/**
	 * cleanup: check if statement has been cancelled or timerEnabled
	 */
	void cleanup ()
	throws SQLException
	{
		m_thread = null;

		// A cancel seen here discards the result set and counts and resets the flag, so the next
		// execution starts clean, before the error is reported.
		if (m_cancelled)
		{
			if (m_rs != null) m_rs.close ();
			
			m_updCount = -1;
			m_moreResults = false;
			m_cancelled = false;
			
			if (m_timerEnabled)
			{
				m_timerEnabled = false;
				SesamMsg.error (m_uid, "cleanup", "HYT00");
			}
			else SesamMsg.error (m_uid,"cleanup","HY008");
		}
		// A timer that did not fire ends with its execution.
		m_timerEnabled = false;
	} // cleanup

	public synchronized int executeUpdate (String query)
	throws SQLException
	{
		checkStmtState ();
		checkValidString (query);
		// After executeUpdate, getUpdateCount reports the count until the next execution.
		m_execute = false;
		if (traceOn()) println (6, "executeUpdate --> \n"+query);
		int rows = m_updCount = doExecUpdate (query);
		if (traceOn()) println (4, "executeUpdate <-- <"+rows+">");			
		
		return rows;
	}
	
	/**
	 * close: close statement
	 */
	public synchronized void close ()
	throws SQLException
	{
		if (traceOn()) println (4, "close -->.");			
		// A second close does nothing; the first drops the backend statement fully and nulls the
		// connection, which also stops checkStmtState from checking the connection.
		if (!m_closed)
		{
			m_closed = true;
			dropStatement (true);
			m_dbaccess    = null;
			m_conn        = null;
		}
		if (traceOn()) println (4, "close <-- <OK>");			
	}	
	
	
	public synchronized int getMaxFieldSize ()
	throws SQLException
	{
		// Both getter and setter delegate to the cache manager, which owns the limit.
		if (traceOn()) println (4, "getMaxFieldSize <-- <"+m_cm.getMaxFieldSize()+">");
			
		checkStmtState();
		return m_cm.getMaxFieldSize ();
	}

	public synchronized void setMaxFieldSize (int max)
	throws SQLException
	{
		if (traceOn()) println (4, "setMaxFieldSize --> <"+max+">");
		checkStmtState();
		m_cm.setMaxFieldSize (max);
	}

	public synchronized int getMaxRows ()
	throws SQLException
	{
		checkStmtState();
		if (traceOn()) println (4, "getMaxRows <-- <"+m_cm.getMaxRows()+">");
		return m_cm.getMaxRows ();
	}

	public synchronized void setMaxRows (int max)
	throws SQLException
	{
		if (traceOn()) println (4, "setMaxRows --> <"+max+">");
		checkStmtState();
		// A negative limit is reported as HY024; 0 is passed on unchanged.
		if (max < 0) SesamMsg.error (m_uid, "setMaxRows", "HY024", "(setMaxRows)");
		m_cm.setMaxRows (max);
	}

	public synchronized void setEscapeProcessing (boolean enableProcessing)
	throws SQLException
	{
		if (traceOn()) println (4, "setEscapeProcessing --> <"+enableProcessing+">");
		checkStmtState();
		m_processEscape = enableProcessing;
	}


	public synchronized int getQueryTimeout()
	throws SQLException
	{
		if (traceOn()) println (4, "getQueryTimeout <-- <"+m_timeOut+">");
		checkStmtState();
		return m_timeOut;

	}
	
	public synchronized void setQueryTimeout (int seconds)
	throws SQLException
	{
		if (traceOn()) println (4, "setQueryTimeout --> <"+seconds+">");
		checkStmtState();
		if (seconds < 0) SesamMsg.error (m_uid, "setQueryTimeout", "HY024", "(QueryTimeout)");
		// Only executeQuery(String) and execute with a SELECT use this value; updates and batches
		// ignore it.
		m_timeOut = seconds;
		
	}
	
	/**
	 * Not synchronized, so another thread can call it while the executing thread holds the
	 * statement's lock.
	 */
	public void cancel()
	throws SQLException
	{
		if (traceOn()) println (4, "cancel --> <"+Thread.currentThread()+">");
		
		checkStmtState();
		
		// Cancelling from the executing thread itself, or when no execution is running, has no
		// effect.
		if (Thread.currentThread() == m_thread || m_thread == null)
			return;
		// The flag is read by cleanup in the executing thread, which then discards the results and
		// reports the cancellation. It is set before the server is asked: the cancelled call may
		// return before the cancel reply comes back.
		m_cancelled = m_dbstmt != null;
		m_dbaccess.cancelStatement (this, m_dbstmt, m_thread);
		
		if (traceOn()) println (4, "cancel.");
				
	}// cancel
	
	public synchronized SQLWarning getWarnings()
	throws SQLException
	{
		if (traceOn()) println (4, "getWarnings.");		
		checkStmtState();
		return m_sqlw;
	}

	public synchronized void clearWarnings()
	throws SQLException
	{
		if (traceOn()) println (4, "clearWarnings.");		
		checkStmtState();
		m_sqlw = null;
	}
	/**
	 * Appends with setNextException, which adds the warning at the end of the existing chain
	 * rather than replacing it.
	 */
	public void setWarnings(SQLWarning e)
	{
		if (traceOn()) println (4, "setWarnings");
		if (m_sqlw != null)
		{
			m_sqlw.setNextException (e);
		}
		else m_sqlw = e;
	}
	public synchronized void setCursorName (String name)
	throws SQLException
	{
		checkStmtState();
		checkValidString (name);

		if (traceOn()) println (4, "setCursorName --> <"+name+">");

		// With prefetching on, the name is accepted but not applied to the backend statement.
		if (m_usePrefetch) return; // cursor names are ignored when prefetching
		
		// The name is validated by the dbaccess layer before the backend statement takes it.
		m_dbaccess.checkCursorName (m_dbstmt, name);
		m_dbstmt.setName (name);
	
	}// setCursorName
	
	public synchronized boolean execute (String query)
	throws SQLException
	{
		checkStmtState ();
		checkValidString (query);
		
		boolean result = false;
		
		if (traceOn()) println (4, "execute --> \n"+query);
		// Classification decides the path: a SELECT goes through executeQuery, and all other text
		// goes through doExecUpdate with its CREATE TABLE rewrites.
		int stmtType = getStmtType (query);
		m_execute = true;
		m_updCount  = -1;
		m_moreResults = false;
		
		if (stmtType ==STMT_SELECT)
		{
			m_rs = (SesamResultSet) executeQuery (query);
			if (m_rs != null)
			{
				if (traceOn()) println (16, "execute: with resultset\n");
					
				m_moreResults = true;
				result = true;
			}
		}
		else 
		{ 
			m_updCount = doExecUpdate (query);
			result     = false;
		}
		// Set again because executeQuery's completeExecute cleared it; without this getResultSet
		// would return null after execute.
		m_execute = true;
		if (traceOn()) println (4, "execute <-- <"+result+">");
		return result;
	}// execute
	
	public synchronized ResultSet getResultSet ()
	throws SQLException
	{
		checkStmtState();
		if (traceOn()) println (4, "getResultSet: <"+m_execute+" "+m_stmtType+" "+m_moreResults+">");
		
		// Example: after execute("SELECT ...") the first call returns m_rs and clears
		// m_moreResults, so a second call returns null; after executeUpdate m_execute is false and
		// null is returned at once.
		if(m_execute && m_stmtType == STMT_SELECT && m_moreResults
		   && m_dbstmt.getState () < SesamDBStatement.ST_CLOSED)
		{
			m_moreResults = false;
			
			if (traceOn()) println (4, "getResultSet.");					
			return m_rs;
		}
		return null;
	}// getResultSet
	
	public synchronized int getUpdateCount ()
	throws SQLException
	{
		if (traceOn()) println (4, "getUpdateCount --> <"+m_stmtType+">");
		
		checkStmtState();
		
		// Holds the count from the last executeUpdate or non-SELECT execute, and -1 after a query,
		// a cancel or getMoreResults.
		int updateCount = m_updCount;
		if (traceOn()) println (4, "getUpdateCount <-- <"+updateCount+">");
		return updateCount;
	}// getUpdateCount
	
	/**
	 * Only one result per execution is supported, so this always returns false and leaves the
	 * update count at -1, the JDBC signal that no results remain.
	 */
	public synchronized boolean getMoreResults ()
	throws SQLException
	{
		boolean result = false;
		checkStmtState();
			if (traceOn()) println (4, "getMoreResults -->.");
		
		/* close existing resultSet */
		if (m_execute && m_rs != null)
		{
			m_rs.close ();
			// Prepared statements keep their closed result set reference; plain statements forget
			// it.
			if(!(this instanceof SesamPreparedStatement))
			{	
				m_rs = null;
			}	
		}	
		m_moreResults = false;
		m_updCount    = -1;
			
		return result;
	}
		
	public synchronized boolean getMoreResults (int current)
	throws SQLException
	{
		boolean result = false;
		if (traceOn()) println (4, "getMoreResults(int) -->.");		
			// Reports IM001 (function not supported) regardless of the argument.
			SesamMsg.error(m_uid, "featureNotSupported", "IM001");

		return result;
	}

  public synchronized ResultSet getGeneratedKeys()
	throws SQLException
	{
		if (traceOn()) println (4, "getGeneratedKeys() -->.");		
			SesamMsg.error(m_uid, "featureNotSupported", "IM001");

		return m_rs;
		
	}	
	
	/**
	 * Skips leading whitespace and then any lines starting with "--%", then checks
	 * case-insensitively for SELECT. Example: "  --% note\n select * from t" is a SELECT, while a
	 * line starting with plain "--" stops the skipping and yields UPDATE.
	 */
	int getStmtType (String query)
	throws SQLException
	{
	  String whitespace = " \t\n\r";
	  String comment = "--%";  // comment prefix
	  String commentEnd = "\n";
	
	  int stmtType = STMT_UPDATE;
	  int pos = 0;
	  int len = query.length();

	  while ((pos < len) && whitespace.indexOf(query.charAt(pos)) >= 0)
	  {
		++ pos;
	  }	
	  while ((pos < len) && query.startsWith(comment, pos))
	  {
		while ((pos < len) && commentEnd.indexOf(query.charAt(pos)) < 0)
		{
		  ++ pos;
		}
		
		while ((pos < len) && 
			 whitespace.indexOf(query.charAt(pos)) >= 0)
		{
		  ++ pos;
		}	
	  }
	  if (query.regionMatches(true, pos, "SELECT", 0, 6))
	  {
		stmtType = STMT_SELECT;	 
	  }
	  
	  if (traceOn()) println (16, " --> getStmtType <-- <"+stmtType+">");				
	  return stmtType;
	}

	void getMetaData (int operation)
	throws SQLException
	{
		SesamDBColDesc[] colDesc;
		// Operations other than RT_DEFAULT use fixed column descriptions from SesamMetaDataColDesc
		// instead of asking the backend.
		if (operation != SesamResultTypes.RT_DEFAULT) colDesc = SesamMetaDataColDesc.getDBColDesc (operation);
		else colDesc = m_dbstmt.describeCols ();
		if (traceOn()) println (16, "getMetaData <-- <OK>");
		m_dbstmt.setDBColDesc (colDesc);
	}

	SesamResultSet createResultSet (int operation, boolean noQuery)
	throws SQLException
	{
		// Only the non-default form passes the operation, the noQuery flag and the column
		// descriptions into the result set.
		if (operation != SesamResultTypes.RT_DEFAULT) m_rs = new SesamResultSet (this, m_uid, operation, noQuery, m_dbstmt.getDBColDesc ());
		else m_rs = new SesamResultSet (this, m_uid);
		if (traceOn()) println (16, "createResultSet <-- <OK>");
		return m_rs;
	}

	protected void finalize ()
	{
		if (traceOn()) println (16, "finalize");		
		
		// Any failure while closing is swallowed so finalization cannot throw.
		try {  close (); } catch (SQLException ee) {;}
	}

	/**
	 * A partial drop keeps the backend statement and cache manager for reuse; a full drop, used
	 * only by close, also discards them.
	 */
	private void dropStatement (boolean full)
	throws SQLException
	{
		if (traceOn()) println (16, "dropStatement -->.");		

	  if (m_rs != null)
	  {
		m_rs.closeByStmt ();
		m_rs = null;
	  }

	  if (m_dbstmt != null)
		{
		  m_dbstmt.drop (full);
		  if (full)
		  {
			m_dbstmt = null;
			m_cm = null;
		  }
		}	
		m_updCount    = -1;
		m_moreResults = false;

		if (traceOn()) println (16, "dropStatement <-- <OK>");		
	}

	/**
	 * Reports HY010 on a closed statement; while a connection is still attached, its state is
	 * checked too.
	 */
	void checkStmtState () throws SQLException
	{
		if (m_closed)
		{
		  SesamMsg.error (m_uid, "checkStmtState","HY010");
		}
		if (m_conn != null) m_conn.checkConnState ("checkStmtState");
	}
	/**
	 * Rejects null or empty SQL strings.
	 */
	private void checkValidString (String str) throws SQLException
	{
		if ((str == null) || (str.length() == 0))
		{
			SesamMsg.error (m_uid, "checkValidString", "HY090");
		}
	}
	/**
	 * An absent or empty batch is reported as HY009 before anything reaches the backend.
	 */
	protected void checkValidBatches() throws SQLException
	{
		if( m_batches == null || m_batches.isEmpty() )
		{
			SesamMsg.error (m_uid, "checkValidBatches", "HY009");
		}
	}
	protected final int getStmtType()
	{
		return m_stmtType;
	}
	protected final void setStmtType(int stmtType)
	{
		m_stmtType = stmtType;
	}
	/**
	 * Reports HY010 naming both the expected and the recorded type when they differ.
	 */
	protected final void checkStmtType(int stmtType) throws SQLException
	{
		if(m_stmtType != stmtType)
		{
			SesamMsg.error (m_uid, "checkStmtType", "HY010", "( wrong statement type: "+stmtType+"<>"+m_stmtType+" )");
		}
	}


	int m_pcount     = 0;
	int m_stmtIds [] = null;
	/**
	 * Passed to the backend with each batch execution; it starts equal to the default fetch size
	 * and setFetchSize does not change it.
	 */
	int m_batchSize  = 0;
	/**
	 * Holds SQL already passed through nativeSQL, in the order added.
	 */
	Vector m_batches = null;
	ResultSetMetaData m_rsmd = null;

/** +++++++++++++++++++++++++++++++++++++++++++++++++++ */
/** JDBC2 Methods												  */
/** +++++++++++++++++++++++++++++++++++++++++++++++++++ */

	public synchronized void setFetchDirection (int direction)
	throws SQLException
	{
		// The direction is only validated, not stored; getFetchDirection always reports
		// FETCH_FORWARD.
		if (traceOn()) println (4, "setFetchDirection --> <"+direction+">");
		checkStmtState ();
		
		if ( direction != ResultSet.FETCH_FORWARD
			  && direction != ResultSet.FETCH_REVERSE
			  && direction != ResultSet.FETCH_UNKNOWN )
		{
			SesamMsg.error (m_uid, "setFetchDirection", "HY024", "(setFetchDirection)");
		}
	}

	public int getFetchDirection ()
	throws SQLException
	{
		if (traceOn()) println (4, "getFetchDirection");
		
		checkStmtState ();
		return ResultSet.FETCH_FORWARD;
	}

	public synchronized void setFetchSize (int size)
	throws SQLException
	{
		if (traceOn()) println (4, "setFetchSize --> <"+size+">");
		checkStmtState ();
		m_cm.setFetchSize (size);
	}

	public synchronized int getFetchSize ()
	throws SQLException
	{
		if (traceOn()) println (4, "getFetchSize");
		
		checkStmtState ();
		return m_cm.getFetchSize ();
	}

	public synchronized int getResultSetConcurrency()
	throws SQLException
	{
		if (traceOn()) println (4, "getResultSetConcurrency");
		
		checkStmtState ();
		return ResultSet.CONCUR_READ_ONLY;			
	}

	public synchronized int getResultSetType()
	throws SQLException
	{
		if (traceOn()) println (4, "getResultSetType");
		checkStmtState ();
		return ResultSet.TYPE_FORWARD_ONLY;
	}
	
	public synchronized void addBatch (String sql)				
	throws SQLException
	{	
		checkStmtState ();
		checkValidString (sql);
		if (traceOn()) println (6, "addBatch--> \n"+sql);	
		
		// Escape translation happens when the statement is queued, so a later setEscapeProcessing
		// does not affect entries already in the batch.
		String newquery = m_dbaccess.nativeSQL (sql, m_processEscape, m_processEscape);
		
		if (m_batches == null)
		{
			m_batches = new Vector();
		}
		m_batches.add (newquery);
	}
	
	public synchronized void clearBatch()				
	throws SQLException
	{
		if (traceOn()) println (4, "clearBatch");						
		checkStmtState ();
		if (m_batches != null) m_batches.clear();
	}
				
public synchronized int[] executeBatch()				
	throws SQLException
{
		int [] ret = null;

		if (traceOn()) println (4, "executeBatch, size "+(m_batches != null ? m_batches.size()
								       : 0));							
		checkStmtState ();
		checkValidBatches();
		// Returns the backend's per-statement counts, one entry per queued SQL string.
		ret = doExecBatch();
		
		if (traceOn() && ret != null)
			{
			for (int i = 0; i < ret.length; i++)
			{
				println (4, "executeBatch <-- <"+(i+1)+"><"+ret[i]+">");									
			}
		}
		return ret;
}
		
	private int[] doExecBatch()
		throws SQLException
	{
		int[] result=null;
		try {
			initExecute();
			result = m_dbstmt.execDirect(m_batches.size(), m_batchSize, m_batches);
			completeExecute (STMT_UPDATE, false);
		}
		finally {
			// The batch is reset once it has run, whatever its outcome.
			m_batches.clear();
			cleanup();
		}
		return result;
		} //doExecBatch

	public synchronized Connection getConnection()
	throws SQLException
	{
		if (traceOn()) println (4, "getConnection");
		checkStmtState();
		return m_conn;
	}
	protected void AfterSuspend ()
	throws SQLException
	{
		if (traceOn()) println (8, "stmt.AfterSuspend -> ");
		if (m_rs != null) m_rs.AfterSuspend ();				
		// Propagates the event first to the current result set and then to the backend statement.
		if (m_dbstmt != null) m_dbstmt.AfterSuspend ();
		if (traceOn()) println (8, "stmt.AfterSuspend <- ");
	}

////////////////////////////////////////////////

  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
  {
    int i=-1;

		if (traceOn()) println (4, "executeUpdate(String,int)  -->.");		
    // Generated-key and column-selecting variants all report IM001 without executing the SQL.
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    
    return i;
  }

  public int executeUpdate(String sql, int columnIndexes[]) 
  throws SQLException
  {
    int i=-1;

		if (traceOn()) println (4, "executeUpdate(String,int[])  -->.");		
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    
    return i;
  }

  public int executeUpdate(String sql, String columnNames[]) 
  throws SQLException
  {
    int i=0;

		if (traceOn()) println (4, "executeUpdate(String,String)  -->.");		
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    
    return i;
  }

  public boolean execute(String sql, int autoGeneratedKeys) 
  throws SQLException
  {
    boolean b = true;

		if (traceOn()) println (4, "execute(String,int)  -->.");		
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    
    return b;
  }
  
  public boolean execute(String sql, int columnIndexes[]) 
  throws SQLException
  {
    boolean b = false;

		if (traceOn()) println (4, "execute(String,int[])  -->.");		
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    
    return b;
  }

  public boolean execute(String sql, String columnNames[]) 
  throws SQLException
  {
    boolean b = false;

		if (traceOn()) println (4, "execute(String,String[])  -->.");		
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    
    return b;
  }

  public int getResultSetHoldability() throws SQLException
  {
    int i = 0;

		if (traceOn()) println (4, "getResultSetHoldability  -->.");		
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    
    return i;
  }

  public boolean isClosed() throws SQLException
  {
		if (traceOn()) println (4, "isClosed <-- <"+m_closed+">");
    // Works without a state check, so it still answers after close.
    return m_closed;
  }

  public void setPoolable(boolean poolable) throws SQLException
  {
		if (traceOn()) println (4, "setPoolable  -->.");
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");
  }

  public boolean isPoolable() throws SQLException
  {
    boolean b = false;

		if (traceOn()) println (4, "isPoolable  -->.");
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");

    return b;
  }

  public void closeOnCompletion() throws SQLException
  {
		if (traceOn()) println (4, "closeOnCompletion  -->.");
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");
  }

  public boolean isCloseOnCompletion() throws SQLException
  {
    boolean b = false;

		if (traceOn()) println (4, "isCloseOnCompletion  -->.");
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");

    return b;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    T t = null;

		if (traceOn()) println (4, "unwrap  -->.");
    SesamMsg.error(m_uid, "featureNotSupported", "IM001");

    return t;
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    // Always false, without looking at the requested interface.
    return false;
  }

}// SesamStatement

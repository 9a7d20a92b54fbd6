/*
 * Represents one server-side statement of a connection: its id, its type (select or update), its
 * lifecycle state and the request last sent for it. Each operation builds a request object, passes
 * it with this object to m_dbaccess.invokeStatement, then reads the server id, counts or results
 * back from that request and updates the state. The synchronized operations hold the object lock
 * for the whole server call, while cancelStatement runs from another thread through the volatile
 * active and cancelled flags. A typical order is prepare then execute or open (or declareOpen
 * alone), then close and drop; execUpdate and execDirect leave the statement dropped with id 0.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

class SesamDBStatement extends SesamObject 
{

  /**
   * Values of m_stmtType: declareOpen sets IS_SELECT, execUpdate and execDirect set IS_UPDATE, and
   * prepare stores whatever type the server reports.
   */
  public static final int IS_UNKNOWN = 0;
  public static final int IS_SELECT = 1;
  public static final int IS_UPDATE = 2;

  /**
   * Lifecycle states in ascending order; closeCursor relies on that order, treating every state
   * below ST_CLOSED as still open.
   */
  public static final int ST_INIT  = 0;
  public static final int ST_PREPARED = 1;
  public static final int ST_OPENED   = 2;
  public static final int ST_CLOSED   = 3;
  public static final int ST_DROPPED  = 4;

  private SesamStatement m_stmt = null;
  private SesamDBAccess m_dbaccess = null;
  /**
   * Request most recently built by an operation; after invokeStatement returns, its id, update
   * count or m_results are read from here, and getRequest hands it out under the object lock.
   */
  private SesamAbstractStatement m_req;

  private SesamDBColDesc[] m_dbCols = null;
  private boolean m_usePrefetch;

  private int m_stmtState = ST_INIT;
  private volatile boolean m_active;
  private volatile boolean m_cancelled = false;
  private int    m_stmtId          = 0;            //!< Statement-ID on DBCUA
  private int    m_stmtType        = IS_UNKNOWN;   //!< Statement-Type
  private String m_stmtName        = null;    //!< Statement-Name
  private String m_uid             = null;         //!< Connection-UId 
  /**
   * These three are set only by the six-argument init or setState, which prepare feeds from the
   * server's prepare results; they stay 0 until then.
   */
  private short  m_paramCount;
  private short  m_stmtClass;
  private short  m_stmtCode;
  private SesamSql m_sql = new SesamSql();
  private boolean m_blob_value_requested;

  SesamDBStatement(SesamStatement stmt, SesamDBAccess dbaccess, boolean usePrefetch)
  {
    m_stmtId          = 0;                     // Statement-Id nicht bekannt 
    m_stmtType        = IS_UNKNOWN;            // Statement-Type unbekannt 
    m_stmtState       = ST_INIT;

    m_usePrefetch = usePrefetch;

    m_stmt = stmt;
    m_dbaccess = dbaccess;
    m_blob_value_requested = false;
    if (traceOn())
    {
      println(16, "new");
    }
  }

  void init(int stmtId, int stmtType, int stmtState)
  {
    m_stmtId    = stmtId;
    m_stmtType  = stmtType;
    m_stmtState = stmtState;
    if (traceOn())
    {
      println(16, "init --> stmtId <" + stmtId + 
                                   "> stmtType <" + stmtType + "> stmtState <" + stmtState + ">");
    }
  }

  void init(int stmtId, int stmtType, int stmtState, 
            short paramCount, short stmtClass, short stmtCode)
  {
    init(stmtId, stmtType, stmtState);

    m_paramCount = paramCount;
    m_stmtClass  = stmtClass;
    m_stmtCode   = stmtCode;
    if (traceOn())
    {
      println(16, "init --> paramCount <" + paramCount + 
                                   "> stmtClass <" + stmtClass + "> stmtCode <" + stmtCode + ">");
    }
  }

  void setId(int stmtId)
  {
    if (traceOn())
	{
      println(16, "setId --> <"+stmtId+">");
	}
	m_stmtId = stmtId;
  }

  int getId()
  {
    if (traceOn())
	{
      println(16, "getId <-- <"+m_stmtId+">");
	}
	return m_stmtId;
  }

  void setState(int stmtState)
  {
    m_stmtState = stmtState;
    if (traceOn())
    {
      println(16, "setState --> <"+m_stmtState+">");
    }
  }

  void setState(int stmtId, int stmtType, int stmtState)
  {
    m_stmtId    = stmtId;
    m_stmtType  = stmtType;
    m_stmtState = stmtState;
    if (traceOn())
    {
      println(16, "init --> stmtId <" + stmtId + 
                                   "> stmtType <" + stmtType + "> stmtState <" + stmtState + ">");
    }
  }

  void setState(int stmtId, int stmtType, int stmtState, 
            short paramCount, short stmtClass, short stmtCode)
  {
    setState(stmtId, stmtType, stmtState);

    m_paramCount = paramCount;
    m_stmtClass  = stmtClass;
    m_stmtCode   = stmtCode;
    if (traceOn())
    {
      println(16, "init --> paramCount <" + paramCount + 
                                   "> stmtClass <" + stmtClass + "> stmtCode <" + stmtCode + ">");
    }
  }

  void setType(int stmtType)
  {
    if (traceOn())
    {
      println(16, "setType --> <"+stmtType+">");
    }
    m_stmtType = stmtType;
  }

  /**
   * Active and cancelled flags are volatile, not under the object lock: the executing thread holds
   * that lock for the whole call (declareOpen, open, ...), and cancel reads them from another thread.
   */
  void setActive(boolean active)
  {
    if (traceOn())
    {
      println(16, "setActive --> <"+active+">");
    }
    m_active = active;
  }

  boolean isActive()
  {
    if (traceOn())
    {
      println(16, "isActive <-- <"+m_active+">");
    }
    return m_active;
  }

  void setCancelled()
  {
    m_cancelled = true;
    if (traceOn())
    {
      println(16, "setCancelled --> <"+m_cancelled+">");
    }
  }

  synchronized SesamAbstractStatement getRequest()
  {
    return m_req;
  }

  boolean isCancelled()
  {
    if (traceOn())
    {
      println(16, "isCancelled <-- <"+m_cancelled+">");
    }
    return m_cancelled;
  }

  synchronized boolean blobValueRequested()
  {
    if (traceOn())
    {
      println(16, "blobValueRequested <-- <"+m_blob_value_requested+">");
    }
    return m_blob_value_requested;
  }

  int getState()
  {
    if (traceOn())
    {
      println(16, "getState <-- <"+m_stmtState+">");
    }
    return m_stmtState;
  }

  int getType()
  {
    if (traceOn())
    {
      println(16, "getType <-- <"+m_stmtType+">");
    }
    return m_stmtType;
  }

  int getParamCount()
  {
    return m_paramCount;
  }

   void setName(String name)
  {
    m_stmtName = name;
    if (traceOn())
      println(16, "setName --> <"+(m_stmtName)+">");
  }

  /**
   * Assigns a name on first use from the object's hash code, for example SQL_CUR12345, and keeps
   * it, so later calls and isName see the same value.
   */
  String getName()
  {
    if (m_stmtName == null)
    {
      m_stmtName = "SQL_CUR" + hashCode();
    }
    if (traceOn())
      println(16, "getName <-- <"+m_stmtName+">");
    return m_stmtName;
  }

  /**
   * Matches case-insensitively and returns false when either name is null, so an unnamed statement
   * matches nothing until setName or getName assigns a name.
   */
  boolean isName(String name)
  {
    if (m_stmtName == null  || name == null)
      return false;
    if (! m_stmtName.equalsIgnoreCase(name))
      return false;
    if (traceOn())
      println(16, "isName --> <"+name+">");
    return true;
  }

  Statement getStatement()
  {
    return m_stmt;
  }

  SesamDBColDesc[] getDBColDesc()
  {
    return m_dbCols;
  }

  void setDBColDesc(SesamDBColDesc[] descs)
  {
    m_dbCols = descs;
  }

  boolean usePrefetch()
  {
    return m_usePrefetch;
  }

  String getCatalog() throws SQLException
  {
    return m_dbaccess.getCatalog();
  }

  /**
   * Not synchronized, so it can run while another thread holds the lock inside an operation;
   * returns false without contacting the server when the statement is not active, otherwise sets
   * the cancelled flag before passing the cancel to m_dbaccess.
   */
  boolean cancelStatement() throws SQLException
  {
    if(isActive() != true)
    {
      if (traceOn())
      {
        println(16, "cancelStatement <- inactive");
      }
      return false; // already inactive
    }

    setCancelled();
    m_dbaccess.cancelStatement(m_stmt, this, null);
    return true;

  }

  synchronized void declareOpen(boolean esql,
                                           String sqlStmt,
                                           int mode) throws SQLException
  {
    if (traceOn())
    {
      println(16, "declareOpen --> <"+esql+">"+
               "<"+m_usePrefetch+">"+
               "<"+sqlStmt+">");
    }
    // The id is cleared first; if the declare request throws, it stays 0 and the state is left
    // unchanged.
    m_stmtId = 0;

    sqlStmt = m_sql.parse(sqlStmt, getCatalog(), esql, true);
    m_req = new SesamDeclareStatement(m_dbaccess, m_stmt, false, m_usePrefetch, sqlStmt);
    m_dbaccess.invokeStatement(this, m_req, false, 0);

    // Declare and open happen in one request, so the statement goes straight to opened, with the
    // id the server put into the request and type select.
    setState(ST_OPENED);
    setId(m_req.m_stmtId);
    setType(IS_SELECT);
    if (traceOn())
    {
      println(16, "declareOpen <-- <OK>");
    }
  }

  synchronized void open(SesamDBParams param, int timeout) throws SQLException
  {
    if (traceOn())
    {
      println(16, "open -->  <" + getId() + ">");
    }

    // Reuses the id from an earlier prepare; open is the only operation here that passes a
    // caller-supplied timeout, the others pass 0.
    m_req = new SesamOpenStatement(m_dbaccess, m_stmt, getId(), param);
    m_dbaccess.invokeStatement(this, m_req, false, timeout);

    setState(ST_OPENED);
    if (traceOn()) 
    {
      println(16, "open <-- <OK>");
    }
  }

  synchronized void close(SesamResultSet rs) throws SQLException
  {
    if (traceOn()) 
    {
      println(16, "close -->.");
    }

    try 
    {

      m_req = new SesamCloseStatement(m_dbaccess, m_stmt, rs, m_stmtId, false);
      m_dbaccess.invokeStatement(this, m_req, true, 0);
    } 
    finally 
    {
      // Runs even when the close request throws, so a failed close still leaves the state closed
      // and closeCursor will not try again.
      setState(ST_CLOSED);
    }

    if (traceOn()) {
      println(16, "close <--.");
    }
  }

  synchronized void drop(boolean removeFromList) throws SQLException
  {
  	int id;

	if (traceOn()) 
      println(16, "drop -->.");
	      
	id = getId();
	// An id of 0 means no server statement exists (never prepared, or reset by an update or
	// batch), so only the state is marked; an already dropped statement gets no second request. If
	// the request throws, the finally still marks it dropped but the exception skips the list
	// removal below.
	if (id != 0) 
	{
	  if (getState() != ST_DROPPED) 
	  {
		try 
		{

		  m_req = new SesamCloseStatement(m_dbaccess, m_stmt, null, id, true);

		  m_dbaccess.invokeStatement(this, m_req, false, 0);
		} 
		finally 
		{
		  setState(ST_DROPPED);
		}
	  }
	} 
	else 
	{
	  setState(ST_DROPPED);
	}

	// Removal from the handler list happens after the server call, whether or not an id existed.
	// After a disconnect the list is gone, and there is nothing to remove.
	SesamStatementHandler stmtHandler = (m_dbaccess != null) ? m_dbaccess.getStatements() : null;
	if (removeFromList && stmtHandler != null)
	{
	  stmtHandler.removeStatement(this);
	}

	if (traceOn()) 
	  println(16, "drop <--.");
  }

  private void closeCursor(SesamResultSet rs) throws SQLException
  {
    // Acts only in INIT, PREPARED or OPENED, closing the cursor through m_dbaccess and then
    // marking the statement closed.
    if (getState() < ST_CLOSED) 
	{
      m_dbaccess.closeCursor(rs);
      setState(ST_CLOSED);
	}
  }


  synchronized void prepare(boolean esql, String sqlStmt) throws SQLException
  {
    if (traceOn()) 
    {
      println(16, "prepare -->.");
    }

    sqlStmt = m_sql.parse(sqlStmt, getCatalog(), esql, true);
    int cursId = 0;
    // Without prefetch the handler may know a cursor statement for this SQL; its text and cursor
    // id then replace the parsed text, otherwise cursId stays 0.
    if(!m_usePrefetch)
    {
      SesamCursorStatement cursorStmt = m_dbaccess.getStatements().getCursorStmt(sqlStmt, false);
      if(null != cursorStmt)
      {
        sqlStmt = cursorStmt.getSql();
        cursId = cursorStmt.getCursorId();
      }
    }

    try 
    {
      m_req = new SesamPrepareStatement(m_dbaccess, m_stmt, cursId, sqlStmt, m_usePrefetch);
      m_dbaccess.invokeStatement(this, m_req, false, 0);

    }
    catch (SQLException ex) 
    {
      // A failed prepare takes this statement out of the handler list and rethrows, leaving id and
      // state untouched.
      m_dbaccess.getStatements().removeStatement(this);
      throw ex;
    }
    // Takes id, type, parameter count, class and code from the SesamPrepResults in the request and
    // marks the statement prepared.
    setState(((SesamPrepResults)(m_req.m_results)).getStmtId(), ((SesamPrepResults)(m_req.m_results)).getStmtType(), ST_PREPARED, 
             ((SesamPrepResults)(m_req.m_results)).getParamCount(), ((SesamPrepResults)(m_req.m_results)).getStmtClass(), 
             ((SesamPrepResults)(m_req.m_results)).getStmtCode());


    if (traceOn())
    {
      println(16, "prepare <--.");
    }
  }


  synchronized int execute(SesamStatement stmt, SesamDBParams param) throws SQLException
  {
	int updCount = 0;

	if (traceOn())
	{
      println(16, "execute -->.");
    }

    try {
      m_req = new SesamExecuteStatement(m_dbaccess, m_stmt, getId(), param);
      m_dbaccess.invokeStatement(this, m_req, true, 0);
      // The update count and blob flag come from the execute request; blobValueRequested later
      // returns the flag.
      updCount = ((SesamExecuteStatement)(m_req)).m_updCount;
      m_blob_value_requested = ((SesamExecuteStatement)(m_req)).m_blob_requested;
    } catch (SQLException ex){
      throw ex;
    } 

    if (traceOn()) 
    {
      println(16, "execute" + " <--.");
    }
      
	return updCount;
  }

  synchronized int execUpdate(boolean esql, String sqlStmt) throws SQLException
  {
    if (traceOn())
    {
      println(16, "execUpdate --> <"+esql+">"+"<" + sqlStmt + ">");
    }

    // Unlike declareOpen and prepare, the fourth parse argument here follows esql instead of being
    // true.
    sqlStmt = m_sql.parse(sqlStmt, getCatalog(), esql, esql);
    int cursId = 0;
    if(!m_usePrefetch)
    {
      SesamCursorStatement cursorStmt = m_dbaccess.getStatements().getCursorStmt(sqlStmt, false);
      if(null != cursorStmt)
      {
        sqlStmt = cursorStmt.getSql();
        cursId = cursorStmt.getCursorId();
      }
    }

    SesamUpdateStatement updateStmt = 
      new SesamUpdateStatement(m_dbaccess, m_stmt, cursId, sqlStmt);
    m_dbaccess.invokeStatement(this, updateStmt, true, 0);

    // An update runs once with no server statement left, so the id goes to 0 and a later drop
    // sends no close request.
    setState(ST_DROPPED);
    setId(0);
    setType(IS_UPDATE);

    if(traceOn())
    {
      println(16, "execUpdate <-- " + updateStmt.m_updCount);
    }
    return updateStmt.m_updCount;
  }

  /**
   * Not synchronized; asks for columns 1 through SesamDef.MAX_COLS of the current id and returns
   * the request's results as column descriptors.
   */
  SesamDBColDesc[] describeCols() throws SQLException
  {
    if (traceOn())
    {
      println(16, "describeCols -->  <" + getId() + ">");
	}

    m_req = new SesamDescribeStatement(m_dbaccess, m_stmt, getId(), 1, SesamDef.MAX_COLS);
    m_dbaccess.invokeStatement(this, m_req, false, 0);

    if (traceOn())
    {
      println(16, "describeCols <-- <OK>");
	}
    return (SesamDBColDesc[])(m_req.m_results);
  }

  synchronized int[] execDirect(int stmtCount, int batchSize, Vector stmtVec) throws SQLException
  {
    if (traceOn())
    {
      println(16, "execDirect --> <" + stmtCount + ">");
    }

    // One cursor id per vector element, 0 meaning plain SQL text; the array is sized from stmtVec,
    // not from stmtCount.
    int cursIds[] = new int[stmtVec.size()];
    for(int i = 0; i < cursIds.length; i++)
      cursIds[i] = 0;

    if(!m_usePrefetch)
    {
      // replace cursor statements by their SQL text and cursor id
      SesamStatementHandler stmtHandler = m_dbaccess.getStatements();
      for(int i = 0; i < cursIds.length; i++)
      {
        SesamCursorStatement cursorStmt = stmtHandler.getCursorStmt((String)stmtVec.elementAt(i), false);
        if(null != cursorStmt)
        {
          // The caller's vector is changed in place: matching entries now hold the cursor
          // statement's SQL text.
          stmtVec.setElementAt(cursorStmt.getSql(), i);
          cursIds[i] = cursorStmt.getCursorId();
        }
      }
    }

    m_req = new SesamBatchStatement(m_dbaccess, m_stmt, stmtCount, cursIds, batchSize, stmtVec);
    m_dbaccess.invokeStatement(this, m_req, true, 0);

    // The id is reset to 0.
    setState(0,IS_UPDATE,ST_DROPPED); // Statement-Id nicht bekannt 
    if (traceOn())
    {
      println(16, "execDirect <-- ");
    }
	// One int per result, as filled into the batch request.
	return (int[])m_req.m_results;
  }

  synchronized int[] execParamBatch(int paramCount, int stmtCount, int batchSize, Vector paramVec) 
      throws SQLException
  {
    if (traceOn())
    {
      println(16, "execParamBatch --> <" + stmtCount + ">" + "<" + paramCount + ">");
    }

    // Runs against the prepared id and, unlike execDirect, leaves id and state as they were, so
    // the prepared statement can be run again.
    m_req = new SesamParamBatchStatement(m_dbaccess, m_stmt, getId(), paramCount, stmtCount, batchSize, paramVec);
    m_dbaccess.invokeStatement(this, m_req, true, 0);
  
    if (traceOn())
    {
      println(16, "execParamBatch <--.");
    }
    return (int[])(m_req.m_results);
  }


  protected void AfterSuspend() throws SQLException 
  {

	if (traceOn()) 
    {
      println(8, "dbstmt.AfterSuspend -> ");
    }
	// Only the state changes, no server call and no id reset; a later drop therefore skips the
	// close request even though the id is kept.
	setState(ST_DROPPED);
	
	if (traceOn()) 
    {
      println(8, "dbstmt.AfterSuspend <- ");
    }
  }
}

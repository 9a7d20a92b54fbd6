package de.allevel.sesam.dbaccess;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class does communication between SESAM DBMS.
 * <p>
 * This class does the following communication with the SESAM DBMS:
 * <ul>
 * <li>Makes up and tears down connection with the SESAM DBMS.
 * <li>Performs transactions (commit and rollback).
 * <li>Execution of sql statements, statement object and maintenance of result set objects.
 * </ul>
 */

  class SesamDBAccess extends SesamDBProtocol {

  /* variables concerning connection       */

  private SesamSql              m_sql;
  private SesamDBInfo           m_info;
  private SesamMutex            m_lock        = new SesamMutex(false);
  private String                m_uid;
  private String                m_host;
  private String                m_catalog;
  private String                m_schema;

  /* variables concerning jdbc (connection) */

  private boolean               m_autoCommit     = true;
  private boolean               m_readOnly       = false;
  private int                   m_isolationLevel = 0;

  /* variables concerning jdbc (statement)  */

  private boolean               m_transMod   = false; // set catalog/schema
  private boolean               m_setTrans   = false; // set autocommit/read only/isolation level
  private boolean               m_transClosed= true;  // insert/update/delete

  // Connected
  private boolean               m_connClosed = true;

  SesamMTHandler                m_trans      = new SesamMTHandler();
  SesamStatementHandler         m_stmts      = new SesamStatementHandler();

  private static final int LHDOUT = 28;

  /** Instantiates a db access object.
   */

  SesamDBAccess(String uid, String host, int port) throws IOException {

    super(uid, host, port);

    m_uid   = uid;
    m_host  = host;

    if (traceOn()) println(16, "new --> <" + uid + ">" +
                               "<" + host + ">" +
                               "<" + port + ">");

    m_sql = new SesamSql();
  }

  /** Converts the JDBC SQL text to SESAM format
   *
   *  @param sql        JDBC SQL text
   *  @param escapes    true to process JDBC escapes
   */

  synchronized String nativeSQL(String sql, boolean escapes, boolean nativeSQL)
                                                         throws SQLException
  {
    String converted = m_sql.parse(sql, m_catalog, escapes, nativeSQL);

    if ( converted.length() > SesamDef.MAX_STATEMENT_LENGTH )
      SesamMsg.error(m_uid,"nativeSQL","HY090","( statement too long )");

    return converted;
  }

  /** Starts or stops automatic commit for every transaction.
   *
   * @param autoCommit  true or false
   * @param storeInfo
   */

  synchronized void setAutoCommit(boolean autoCommit, SesamStatus storeInfo)
                                                throws SQLException {

    // changing from autocommit to manual commit: perform commit
    // changing from manual commit to autocommit: perform commit if
    //   a transaction is still active

    if ( !autoCommit && isAutoCommit() // same as (isAutoCommit() && !autoCommit)
      || autoCommit  && !isAutoCommit() && !isTransClosed())
      doTransact((short) SesamDef.SQL_TRANSACT_COMMIT);

    // Stored after the commit, so doTransact runs under the old mode.
    m_autoCommit = autoCommit;
  }

  /** Is autocommit enabled.
   */

  final boolean isAutoCommit() { return m_autoCommit; }

  /** Sets the readonly flag. If readwrite is requested while the isolation
   *  level is read uncommitted, which only a readonly connection allows,
   *  the level is raised to read committed as well.
   *
   * @param readOnly true or false
   * @return 0 if the flag was set, -1 if the isolation level was raised too
   */

  synchronized int setReadOnly(boolean readOnly) throws SQLException {

    if (traceOn())
      println(16, "setReadOnly -> <" + readOnly + ">");

    // check concurrent connection

    if (!isTransClosed())
      SesamMsg.error(m_uid,"setTransactionIsolation","HY011");

    // readwrite at read uncommitted: raise the level

    int ret = 0;
    if ( !readOnly && m_isolationLevel == Connection.TRANSACTION_READ_UNCOMMITTED) {
      m_isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
      ret = SesamDef.TA_OPTION_CHANGED;
    }

    m_readOnly = readOnly;
    m_setTrans = true;
    if (traceOn())
      println(16, "setReadOnly <- OK");
    return ret;
  }

  /** Get readonly flag.
   *
   * @return readonly is set
   */

  final boolean isReadOnly() throws SQLException {

    if (traceOn()) println(16, "isReadOnly: " + m_readOnly);

    return m_readOnly;
  }

  /** Sets isolation level.
   *
   * The following values are possible:
   * <ul>
   * <li> TRANSACTION_READ_UNCOMMITTED: readonly            ( 1)
   * <li> TRANSACTION_READ_COMMITTED: readonly/readwrite    ( 2)
   * <li> TRANSACTION_REPEATABLE_READ: readonly/readwrite   ( 4)
   * <li> TRANSACTION_SERIALIZABLE: readonly/readwrite      ( 8)
   * </ul>
   * <p>
   * If the connection is readwrite, TRANSACTION_READ_UNCOMMITTED is
   * degraded to TRANSACTION_READ_COMMITTED. Any other value is rejected.
   * <p>
   * @param level transaction isolation level
   * @return 0, or -1 if the level was degraded to TRANSACTION_READ_COMMITTED
   */

  synchronized int setIsolationLevel(int level) throws SQLException {

    if (traceOn()) println(16, "setIsolationLevel -> <" + level + ">");

    // concurrent connection (pending result set or running update)
    if (!isTransClosed())
      SesamMsg.error(m_uid,"setTransactionIsolation","HY011");

    boolean degrade = false;

    switch (level) {
    case Connection.TRANSACTION_READ_UNCOMMITTED:
      // Read uncommitted is allowed only on a readonly connection; otherwise the level is set to 2
      // and -1 is returned.
      if (!isReadOnly()) {
        m_isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
        degrade = true;
        break;
        }
      m_isolationLevel = level;  // readonly
      break;
    case Connection.TRANSACTION_READ_COMMITTED:
    case Connection.TRANSACTION_REPEATABLE_READ:
    case Connection.TRANSACTION_SERIALIZABLE:
      m_isolationLevel = level;
      break;

    default:
      SesamMsg.error(m_uid,"setIsolationLevel","22023");
    }

    // The new options are sent with the next statement that starts a transaction (see doSetTrans).
    m_setTrans = true;
    return degrade ? SesamDef.TA_OPTION_CHANGED : 0;
  }

  /** Returns actual isolation level
   *
   * @return actual isolation level
   */
  final int getIsolationLevel() throws SQLException {

    if (traceOn()) println(16, "getIsolationLevel: " + m_isolationLevel);

    return m_isolationLevel;
  }

  /** Connects to the database.
   *
   * @param catalog catalog
   * @param schema schema
   * @param uid user id
   * @param pwd password
   * @param clientVersion client version sent with the connect
   * @param debug true: debug connection
   * @param isolationLevel isolation level
   * @param timeout timeout of the connection
   */

  synchronized SesamDBInfo connect(String catalog, String schema,
                                   String uid, String pwd,
                                   String clientVersion,
                                   boolean debug,
                                   int isolationLevel,
                                   int timeout
                                  )
                                                 throws SQLException {

    if (traceOn()) println(16, "connect: <" + ( uid == null ? "null" : uid) + ">" +
                               "<" + ( catalog == null ? "null" : catalog) + ">" +
                               "<" + ( schema == null ? "null" : schema) + ">" +
                               "<" + debug + ">" +
                               "<" + isolationLevel + ">" +
                               "<" + clientVersion + ">" +
                               "<" + timeout + ">");

    SesamDBInfo info = performConnect(catalog, schema,
                                   uid, pwd, clientVersion, debug, isolationLevel, timeout);

    // set catalog and schema
    m_catalog = ( catalog != null && catalog.length() != 0 ) ? catalog :
                                                               info.getCatalogName();
    m_schema  = ( schema != null && schema.length() != 0 )   ? schema :
                                                               info.getSchemaName();

    // transaction isolation level

    setIsolationLevel(isolationLevel);
    m_info = info;
    // Set last, so the connection still counts as closed if setting the isolation level throws.
    m_connClosed = false;

    if (traceOn())
      println(16, "connect:  OK");

    return info;
  }

  /** Closes the connection to the database
   */

  synchronized void disconnect() throws SQLException {

    if (traceOn()) println(16, "disconnect -->.");

    // A second call on a closed connection does nothing.
    if (isClosed()) return;

    try {
       m_lock.getLock();
       performDisconnect((byte) 2);
       }
    finally {
       m_lock.freeLock();

       // release all statement objects (+resultset objects): their server handles are gone
       if (m_stmts != null)
         m_stmts.AfterSuspend();
       m_stmts = null;
       m_connClosed = true;
       }

    if (traceOn()) println(16, "disconnect <--.");
  }

  /** Suspends connection to server in expectation of subsequent connect command
   * Ends an open transaction, suspends the physical connection to the server
   * and invalidates the statement handles.
   */

  synchronized void suspend() throws SQLException {

    if (traceOn()) println(16, "suspend -->.");

    if (isClosed()) return;

    // Command 1 ends an open manual transaction without a commit before the physical connection is
    // suspended.
    transact((short) SesamDef.SQL_TRANSACT_ROLLBACK, null);  // end open transaction

    try {
       m_lock.getLock();   // wait for end of running statements
       performSuspend();
       }
    finally {
       m_lock.freeLock();

       // The connection is not marked closed; only the statement and result set handles become
       // invalid.
       if (m_stmts != null)
         m_stmts.AfterSuspend();    // statement / resultset handles invalid now
       }

    if (traceOn()) println(16, "suspend <--.");
  }

  /** Commits or rollback transaction. The transaction is only commited/rolledback
   *  if it isn't already closed and autocommit mode is off
   */

  synchronized void transact(short cmd, SesamStatus storeInfo)
                                                 throws SQLException {
    if (traceOn()) println(16, "transact --> <" + cmd + ">");

    // Nothing is sent in autocommit mode or when no transaction is open.
    if (isTransClosed() || isAutoCommit()) return;

    try {
      m_lock.getLock();
      doTransact(cmd);
    }
    finally {
      m_lock.freeLock();
    }

    if (traceOn()) println(16, "transact <-- <OK>");
  }

  /**
   * Sets current catalog for a SESAM logic pool (sublogic). Catalog and schema
   * are stored on the client up to the next setCatalog() request.
   * <p>
   * A name without a dot is sent as SET CATALOG, a name with a dot
   * (catalog.schema) as SET SCHEMA.
   * <p>
   * @param cat fully qualified catalog
   * @param saveCat save catalog for later use by getCatalog()
   */

  synchronized void setCatalog(String cat, boolean saveCat,
                               SesamStatus storeInfo)
                                                 throws SQLException
  {
    // create sql statement
    int indexPoint = cat.indexOf(".");   // indexPoint = dot index

    String sql = null;

    // A name without a dot sets only the catalog; "cat.schema" is sent whole as SET SCHEMA.
    if ( indexPoint < 0) {
       // catalog name only
       sql = "SET CATALOG " + quoteLiteral(cat);
    } else
       sql = "SET SCHEMA " + quoteLiteral(cat);     // set schema

    performSetCatalog(sql, storeInfo);

    // save catalog
    if (saveCat)
      saveCatalog(cat, indexPoint);
  }

  /*-----------perform setCatalog() ----------------------------------- */
  /*
   *  Executes the SET CATALOG / SET SCHEMA statement
   *  while holding the connection lock.
   */

  synchronized void performSetCatalog(String statement, SesamStatus storeInfo)
                                                  throws SQLException
  {
    if (traceOn()) println(8, "performSetCatalog -->\n" + statement);

    try {
      m_lock.getLock();

      m_req.writeExecUpdate(0,statement);
      m_res.readExecute(storeInfo);
    }
    finally {
      m_lock.freeLock();
    }

    if (traceOn()) println(8, "performSetCatalog <--.");
  }

  /** Returns the catalog name up to the next setCatalog().
   * <p>
   *
   * @return catalog name up to the next setCatalog()
   */

  synchronized String getCatalog() throws SQLException {

    if (traceOn()) println(16, "getCatalog: " + m_catalog);

    return m_catalog;
  }

  /** Returns the pure schema name up to the next setCatalog()
   * <p>
   *
   * @return schema name up to the next setCatalog()
   */

  synchronized String getSchema() throws SQLException {

    if (traceOn()) println(16, "getSchema: " + m_schema);

    return m_schema;
  }

  /** Cancels the sesam statement.
   *
   * @param stmt JDBC Statement Object
   * @param xstmt internal statement handle
   * @param runner thread running interrupted statement
   */

  boolean cancelStatement(SesamStatement stmt,
                          SesamDBStatement xstmt, Thread runner)
                                                   throws SQLException
  {
    if (xstmt == null) return false; // not created yet

    // The running thread is interrupted before the server is asked, so a thread waiting on the
    // client side is woken in any case.
    if (runner != null)
      runner.interrupt();

    // cancel by user request
    if (!xstmt.isActive()) {
      if (traceOn()) println(16, "cancelStatement <- server not active");
      xstmt.setCancelled();     // set by calling thread
      return true;              // Statement is not active now.
    }

    // Needs m_info from connect; the cancel request goes to the admin port using the connect id.
    // Returns true whether or not the server confirmed the cancel.
    if (performCancel (xstmt, m_info.getConnectId(),
                              m_host, m_info.getAdminPort(), stmt))
      xstmt.setCancelled();     // canceled
    return true;
  }

  /** Invokes the DBMS method doCall() of the SesamAbstractStatement subclass.
   *  The statement lock ensures that the connection can't be interrupted by
   *  another statement.
   *
   * @param xstmt sesam internal statement interface
   * @param stmt sesam abstract statement instance (e.g. SesamExecuteStatement)
   * @param autocommit commit after execution
   * @param timeout blob timeout
   */

  void invokeStatement(SesamDBStatement xstmt,     // host
                       SesamAbstractStatement stmt,// statement
                       boolean autocommit,         // commit after execution
                       long timeout
                      )
                                                     throws SQLException
  {
    try {
      checkClosed();

      if (traceOn()) println(16,"invokeStatement: getLock");

      // wait for end of running statements

      long to = timeout > 0 ? timeout : SesamBlockable.INFINITE;

      // If the lock is not obtained within the wait, the statement is not run and the caller gets
      // HYT00 (timeout) or HY008 (interrupted); there is no lock to free.
      int rc = m_lock.getLock(to);
      if (rc != SesamBlockable.SUCCESS)
        SesamMsg.error(m_uid,"invokeStatement", rc == SesamBlockable.TIMEOUT ? "HYT00" : "HY008");
    }
    // sql or timeout exception
    catch (SQLException ex) {
      throw ex;
    }
    // other exception
    catch (Exception ex) {
      SesamMsg.error(m_uid,"invokeStatement",
                           "S2V90",ex.getMessage());
      return;
    }

    try {
      if (traceOn()) println(16,"invokeStatement: ===> begin");

      // init DBMS (statement, transaction)
      initStatement(xstmt);

      // init statement (first place to execute a statement)
      stmt.init(m_req, m_res);

      // invoke the statement
      xstmt.setActive(true);

      stmt.doCall();

      if (traceOn()) println(16, "invokeStatement: executed ");

      // commit not after blob request
      if (!m_res.m_blob_requested)
        commitStatement(autocommit);

      if (traceOn()) println(16, "invokeStatement: committed ");
    }

    // in case of a transaction abort the read call will throw an exc
    catch (SesamTAException ex) {
      // The error code carries the server's transaction outcome, so cursors and session settings
      // are brought in line before the exception is passed on.
      dbmsTransact(ex.getErrorCode());
      throw ex;
    }
    finally {
      // Runs even when the call fails, so the statement is never left marked active and the lock
      // is always released.
      xstmt.setActive(false);

      if (traceOn()) println(16, "invokeStatement: <=== completed");

      m_lock.freeLock();
    }
  }

  /* ------- private support methods -----------------*/

  // build an SQL character literal, doubling embedded quotes
  private static String quoteLiteral(String value) {
    // Embedded quotes are doubled, for example O'X becomes 'O''X'.
    return "'" + value.replace("'", "''") + "'";
  }

  private void initStatement(SesamDBStatement xstmt) throws SQLException {
    doSetTrans(xstmt);
  }

  private void commitStatement(boolean autocommit) throws SQLException {
    // Commits only if both the caller and the connection ask for it; otherwise the transaction is
    // marked open.
    if (autocommit && isAutoCommit())
      doTransact((short) SesamDef.SQL_TRANSACT_COMMIT);
    else
      setTransClosed(false);
  }

  private void doSetTrans(SesamDBStatement xstmt) throws SQLException {
    // Options are sent only when they changed and no transaction is open, so a change takes effect
    // with the next transaction.
    if ( isSetTrans() && isTransClosed() )
      setTransOptions(xstmt);
  }

  /*------------ set transaction ------------------------------------- */
  /*
   * Set transaction options
   *
   * readonly           - true/false
   * transaction level  - readun|readcom|repread|serial
   */

  private void setTransOptions(SesamDBStatement xstmt) throws SQLException {
    int readonly = this.isReadOnly() ? SesamDef.SQL_READ_ONLY : SesamDef.SQL_READ_WRITE;
    int transLevel = this.getIsolationLevel();

    if (traceOn()) println(16, "setTransOptions --> <" + readonly + ">" +
                               "<" + transLevel + ">");

    m_req.writeSetTrans((short) readonly, (short) transLevel);
    m_res.readStatus(xstmt.getRequest());

    // Cleared only after the server status was read; if that throws, the options are sent again
    // before the next statement.
    m_setTrans = false;

    if (traceOn()) println(16, "setTransOptions <-- <OK>");
  }

  /*----------------------- do commit|rollback ------------------------- */
  /*
   * Commit or rollback transaction
   */

  private void doTransact(short cmd) throws SQLException {

    if (traceOn()) println(16, "doTransact --> <" + cmd + ">");

    // The transaction is marked closed and all cursors are awaited before the command is sent.
    prepareTransact(cmd);

    try {
      m_req.writeTransact(cmd);
      m_res.readStatus(null);
    }
    finally {
      // Runs even if sending or reading fails, so the handler state is reset and the catalog
      // settings are restored in every case.
      m_trans.setState(SesamTAHandler.TA_AFTER_COMPLETE);
      setTransMod(cmd);
    }

    if (traceOn()) println(16, "doTransact <-- <OK>");
  }

  /*------------- prepare transaction - close cursor ----------------- */
  /*
   * Prepare commit or rollback
   *
   * 1. wait until all resultsets are closed
   * 2. set transaction closed
   */

  private void prepareTransact(short cmd) throws SQLException {

    // set transaction on
    m_trans.setState(SesamTAHandler.TA_BEFORE_COMPLETE);

    // wait for open cursors (named + unnamed(singleton))
    closeCursors();

    // set transaction called
    m_trans.setState(SesamTAHandler.TA_PREPARED);
    this.setTransClosed(true);
  }

  /*-----------------set transaction modified ------------------------ */
  /*
   * Manage modified session.
   * Commit keeps the session modifications.
   * Otherwise the saved catalog and schema are set again by setCatalog().
   */

  private void setTransMod(short cmd) throws SQLException {

    // after rollback reset catalog
    if (cmd == SesamDef.SQL_TRANSACT_COMMIT && m_transMod)
      m_transMod = false;
    else if(m_transMod)
      setCatalog(this.getCatalog() + "." + this.getSchema(),false,null);
  }

  private void commitExecute(SesamStatus storeInfo) throws SQLException {
    if (isAutoCommit())
      doTransact((short) SesamDef.SQL_TRANSACT_COMMIT);
    else
      setTransClosed(false);    // open transaction
  }

  private void setTransClosed(boolean closed) {
    m_transClosed = closed;
    if (traceOn()) println(16, "setTransClosed <" + m_transClosed + ">");
  }

  private boolean isTransClosed() {
    if (traceOn()) println(16, "isTransClosed <" + m_transClosed + ">");
    return m_transClosed;
  }

  private boolean isSetTrans() {
    if (traceOn()) println(16, "isSetTrans <" + m_setTrans + ">");
    return m_setTrans;
  }

  // save catalog (and schema) and mark the session as modified
  private void saveCatalog(String catalog, int indexPoint) {

    if (indexPoint < 0)
      m_catalog = catalog;
    else {
      // "A.B" gives catalog A and schema B; "A." gives catalog A and leaves the schema unchanged.
      m_catalog = catalog.substring(0, indexPoint);
      if (catalog.length() > (indexPoint+1) )  // schema
        m_schema = catalog.substring(indexPoint+1);
    }
    // sets not default session parameter
    m_transMod = true;
  }

  /* manage statement objects */

  SesamStatementHandler getStatements() { return m_stmts; }

  void addStatement(SesamStatement stmt, SesamDBStatement xstmt) {
    m_stmts.addStatement(stmt,xstmt);
  }

  void removeStatement(SesamDBStatement xstmt) throws SQLException {
    m_stmts.removeStatement(xstmt);
  }

  /*---------------- open cursor for all type -----------------------*/
  /*
   * Registers a table cursor or unnamed(singleton) cursor
   * with the transaction handler
   */

  SesamTAHandler openCursor(SesamTAObject taObject, SesamDBStatement xstmt) {
    // Every registered cursor raises the count that closeCursors waits on, until it is removed
    // again.
    m_trans.add(taObject);
    return m_trans;
  }

  // remove resultset from the transaction handler
  void closeCursor(SesamResultSet rs) throws SQLException {
    // After disconnect the handler is left untouched.
    if (isClosed()) return;
    m_trans.remove(rs);
  }

  /* check for duplicate cursor names at database */

  synchronized void checkCursorName(SesamDBStatement xstmt, String cursorName)
                                                 throws SQLException {
    m_stmts.checkCursorName(xstmt, cursorName);
  }

  /* ---------------- close cursors --------------------------------*/
  /*
   * Wait until all open cursors are closed.
   */

  private synchronized void closeCursors() throws SQLException {

    // wait until open cursors were closed
    while (m_trans.getCount() > 0) {
      // wait releases this object's monitor while polling every 100 ms. Interrupts are swallowed,
      // so the loop ends only when the cursor count reaches zero.
      try{wait(100L);} catch(InterruptedException ex){}
    }
  }

  /* ---------------- check connection (closed) ---------------------*/

  private boolean isClosed() {
    return m_connClosed;
  }

  /* ---------------- general dbms return code status --------------- */
  /*
   * Transmit additional activities from the dbms return code
   *
   * DBMS Return code values
   *   RC_OK                 0x00
   *
   * Transact status        0xFF0000
   *   STAT_COMMIT         0x010000    transaction committed
   *   STAT_ROLLBACK       0x020000    transaction rolled back
   *
   * Errorcode values       0x00FFFF
   *
   */

  private void checkClosed() throws SQLException {
    if (isClosed())
      SesamMsg.error(null,"checkClosed","08003");
  }

  private void dbmsTransact(int dbmsRC) throws SQLException {

    if (traceOn()) println(16, "dbmsTransact -> <" + dbmsRC + ">");

    // normal case
    if (dbmsRC == SesamDef.SQL_TRANS_OK) {
      return;
    }
    switch (dbmsRC) {
    // Both outcomes wait for open cursors and then restore the session catalog settings. Any other
    // nonzero status is reported as S2V98.
    case SesamDef.SQL_TRANS_COMMIT: //  transaction committed
    case SesamDef.SQL_TRANS_ROLLBACK: //  transaction rolled back
      // wait for open cursors (named + unnamed(singleton))
      if (m_trans.getCount() > 0)
        closeCursors();
      setTransMod((short)(dbmsRC == SesamDef.SQL_TRANS_COMMIT ? SesamDef.SQL_TRANSACT_COMMIT : SesamDef.SQL_TRANSACT_ROLLBACK));
      break;
    default:
      SesamMsg.error(m_uid,"dbmsTransact","S2V98");
      break;
    }

    if (traceOn()) println(16, "dbmsTransact <- < OK >");
  }

  // get resultset status and interpret dbms status
  int getResultStatus(SesamStatement stmt) throws SQLException {

    int rc = super.readStatus();

    // transaction status in the upper bits
    if (rc != 0) {
      // The transaction outcome sits in the upper bits and the error code in the lower 16 bits.
      // For example rc 0x010005 gives status 0x010000 (65536), the committed case.
      int status = rc & SesamDef.SQL_TRANS_MASK;
      if (status != 0)
        dbmsTransact(status);
    }
    return rc;
  }
}

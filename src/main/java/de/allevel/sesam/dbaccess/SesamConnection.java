package de.allevel.sesam.dbaccess;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

/**
 * Connection to Sesam database and also to Sesam datahub.
 * <p>
 * An object of class SesamConnection establishes a connection to a database.
 * All SQL statements are executed in a specific database of the DBMS host.
 * When the database has been accessed a Connection object is returned
 * that provides methods to describe the connection.
 *
 * @see DriverManager
 */
public class SesamConnection
        extends SesamObject
        implements Connection, SesamStatus
{
    SesamDBAccess m_dbaccess = null;
    SesamDBInfo m_dbinfo = null;
    SesamDatabaseMetaData m_dbmd = null;
    String m_url;

    private String m_uid;
    private int m_prefetch = 10;
    private boolean m_closed = false;
    SQLWarning m_sqlw = null;

    protected SesamPooledConnection m_pooledConnection = null;

/**
 * The constructor establishes a connection to the DBMS host.
 *
 * @param url the URL of the database to which to connect
 * @param info a list of arbitrary string tag/value pairs as
 * connection arguments. Normally at least a "user" and
 * "password" property should be included.
 *
 * @exception SQLException, if a database access error occurs
 */
    SesamConnection(String url, java.util.Properties info)
            throws SQLException
    {
        String host = null;
        String dbname = null;
        // A null info or a missing "user" property gives an empty user name rather than null.
        String uname = (info == null ? "" :
                info.getProperty("user") == null ? "" :
                        info.getProperty("user"));
        // Appended to every URL syntax error so the message shows the expected form.
        String errmsg = " ( Syntax: jdbc:sesam://<host>[:<port>][/<database>] )";
        // Used when the URL has no ":port" part.
        int port = 2112;

        if (url == null || url.length() == 0) {
            SesamMsg.error(null, "connect", "HY090", "(connect)");
        }

        if (traceOn()) {
            println(4, new StringBuffer()
                    .append("new --> <").append(url).append(">").toString());
        }

        // Everything after the first "//" is parsed. A URL without "//" is reported with SQLSTATE
        // HY090.
        int start = url.indexOf("//");
        int colonIndex, slashIndex;
        if (start < 0) {
            SesamMsg.error(m_uid, "connect", "HY090", errmsg);
        }
        else {
            String s = url.substring(start+2);
            colonIndex = s.indexOf(":");
            if (colonIndex < 0) {
                slashIndex = s.indexOf("/");
            }
            else {
                // The slash is searched from the colon onward, so the database part starts at the
                // first slash after the port. In "dbhost:2200/db1" this gives colonIndex 6 and
                // slashIndex 11.
                slashIndex = s.indexOf("/", colonIndex);
            }
            try {
                if (colonIndex < 0) {
                    host = (slashIndex < 0 ? s : s.substring(0, slashIndex));
                }
                else {
                    host = s.substring(0, colonIndex);
                    if (slashIndex < 0) {
                        // Without a slash, the whole rest after the colon must be the port. A
                        // non-numeric port such as "dbhost:abc" throws NumberFormatException,
                        // which is reported as HY090.
                        port = Integer.parseInt(s.substring(colonIndex+1));
                    }
                    else {
                        port = Integer.parseInt(s.substring(colonIndex+1, slashIndex));
                    }
                }
            }
            catch (NumberFormatException ex) {
                SesamMsg.error(m_uid, "connect", "HY090", errmsg);
            }

            // A slash at position 0 (empty host) yields no database name. A trailing slash, as in
            // "dbhost/", yields an empty name.
            if (slashIndex > 0) {
                dbname = s.substring(slashIndex+1);
            }
        }

        SesamDBAccess dbs = null;
        try {
            dbs = new SesamDBAccess(uname, host, port);
        }
        catch (IOException ex) {
            // A socket-level failure while opening the connection is reported as 08001, carrying
            // the IOException message.
            SesamMsg.error(m_uid, "connect", "08001", ex.getMessage());
        }

        SesamDBInfo dbinf = null;
        String catalog = null, schema = null;

        if (dbname != null) {
            // The name is split at its first dot into database and schema. ".x" has its dot at
            // index 0, so the whole string is used as the database. "db1." gives database "db1"
            // and no schema.
            int li = dbname.indexOf(".");
            if (li > 0) {
                catalog = dbname.substring(0, li);
                if (dbname.length() > li+1)
                    schema = dbname.substring(li+1);
            }
            else {
                catalog = dbname;
            }
        }

        // The DriverManager login timeout applies to the connect call below.
        int timeout = DriverManager.getLoginTimeout();

        if (traceOn()) {
            println(4, "SesamConnection: timeout: "
                    + timeout);
        }

        dbinf = dbs.connect(catalog,
                schema,
                uname,
                info.getProperty("password"),
                "5.0A00", true,
                Connection.TRANSACTION_REPEATABLE_READ,
                timeout);

        // Must run before m_sqlw is merged with the connect warnings, because a clamped prefetch
        // value leaves its warning in m_sqlw.
        initPrefetchSize(info);

        m_dbaccess = dbs;
        m_dbinfo = dbinf;
        // From here on, m_uid is the user name returned by the server, not the one given in the
        // properties. It tags every later message.
        m_uid = dbinf.getUserName();
        m_url = url;

        // Hands over the warning stored by initPrefetchSize, if any, so the connect warnings are
        // combined with it.
        m_sqlw = dbinf.getWarnings(m_sqlw);

        if (traceOn()) {
            println(4, "SesamConnection: returning connection"
                    + dbinf.toString());
        }
    }


/**
 * Creates a <code>Statement</code> object for sending
 * SQL statements to the database.
 * SQL statements without parameters are normally
 * executed using Statement objects. If the same SQL statement
 * is executed many times, it is more efficient to use a
 * <code>PreparedStatement</code>
 *
 * @return a new Statement object
 * @exception SQLException, if a database access error occurs
 */
    synchronized public Statement createStatement()
            throws SQLException
    {
        checkConnState("createStatement");

        // Each statement gets the prefetch size fixed at connect time.
        SesamStatement st = new SesamStatement(this, m_uid, m_prefetch);
        if (traceOn()) {
            println(4, new StringBuffer()
                    .append("createStatement <-- <").append(st.hashCode())
                    .append(">").toString());
        }

        return st;
    }


/**
 * Creates a PreparedStatement object for sending
 * parameterized SQL statements to the database.
 * A SQL statement with or without parameters can be
 * pre-compiled and stored in a PreparedStatement object. This object can
 * then be used to efficiently execute this statement multiple times.
 * <p>
 * <B>Note:</B> This method is optimized for handling
 * parametric SQL statements that benefit from precompilation. If
 * the driver supports precompilation,
 * the method <code>prepareStatement</code> will send
 * the statement to the database for precompilation. Some drivers
 * may not support precompilation. In this case, the statement may not be sent to
 * the database until the <code>SesamPreparedStatement</code> object
 * is executed.  This has no direct effect on users; however it does
 * affect which method throws certain SQLExceptions.
 *
 * @param sql a SQL statement that may contain one or more '?' IN
 * parameter placeholders
 *
 * @return a new PreparedStatement object containing the
 * pre-compiled SQL statement
 * @exception SQLException, if a database access error occurs
 */
    synchronized public PreparedStatement prepareStatement(String sql)
            throws SQLException
    {
        checkConnState("prepareStatement");

        // A null or empty statement is rejected with HY090 before any statement object is created.
        if (sql == null || sql.length() == 0) {
            SesamMsg.error(m_uid, "prepareStatement", "HY090");
        }

        if (traceOn()) {
            println(4, "prepareStatement: "+sql);
        }

        return new SesamPreparedStatement(this, m_uid, m_prefetch, sql);
    }


/**
 * Creates a <code>CallableStatement</code> object for calling
 * database SQL stored procedures.
 * <code>CallableStatement</code> provides methods for setting up
 * its IN and OUT parameters.
 *
 * @param sql, a SQL statement that may contain one or more '?'
 * parameter placeholders. Typically this
 * statement is specified using JDBC call escape syntax.
 *
 * @return a new CallableStatement object containing the
 * pre-compiled SQL statement
 * @exception SQLException, if a database access error occurs
 * <b>not yet implemented</b>
 */
    synchronized public CallableStatement prepareCall(String sql)
            throws SQLException
    {
        checkConnState("prepareCall");
        // Stored procedure calls are always rejected with HYC00. The null return is reached only
        // if the error call returns.
        SesamMsg.error(m_uid, "prepareCall", "HYC00");
        return null;
    }


/**
 * Converts the given SQL statement into the
 * system's native SQL grammar.
 *
 * @param sql, a SQL statement that may contain one or more '?'
 * parameter placeholders.
 * @return The native form of this statement
 * @exception SQLException, if a database access error occurs
 */
    public synchronized String nativeSQL(String sql) throws SQLException
    {
        checkConnState("nativeSQL");
        if (sql == null || sql.length() == 0) {
            SesamMsg.error(m_uid, "nativeSQL", "HY090");
        }

        if (traceOn()) {
            println(6, "nativeSQL -> " + sql);
        }

        String nstmt = m_dbaccess.nativeSQL(sql, true, true);

        if (traceOn()) {
            println(6, "nativeSQL <- " + nstmt);
        }

        return nstmt;
    }


/**
 * Set this connection's auto commit mode.
 *
 * @param autoCommit true enables auto commit
 *
 * @exception SQLException, if a database access error occurs
 */
    public synchronized void setAutoCommit(boolean autoCommit)
            throws SQLException
    {
        checkConnState("setAutoCommit");
        if (traceOn()) {
            println(4, "setAutoCommit -> <"+autoCommit+">");
        }

        m_dbaccess.setAutoCommit(autoCommit, this);
    }


/**
 * Get this connection's auto commit mode.
 *
 * @return true if connection is in auto commit mode
 *
 * @exception SQLException, if a database access error occurs
 */
    public synchronized boolean getAutoCommit()
            throws SQLException
    {
        checkConnState("getAutoCommit");

        boolean auto = m_dbaccess.isAutoCommit();

        if (traceOn()) {
            println(4, "getAutoCommit <- <"+auto+">");
        }

        return auto;
    }


/**
 * Makes all changes made since the previous
 * commit/rollback permanent.
 * This method should be used only when auto commit has been disabled.
 *
 * @exception SQLException, if a database access error occurs
 * @see #setAutoCommit
 */
    synchronized public void commit() throws SQLException
    {
        checkConnState("commit");
        if (traceOn()) {
            println(4, "commit ->.");
        }

        if (m_dbaccess.isAutoCommit()) {
            setWarnings(SesamMsg.warning(m_uid, "commit", "01000",
                    "( use method commit only when auto commit has been disabled )"));
        }
        else {
            m_dbaccess.transact((short) SesamDef.SQL_TRANSACT_COMMIT, this);
            if (traceOn()) {
                println(4, "commit <- <OK>");
            }
        }
    }


/**
 * Undoes all changes made in the current transaction.
 * This method should be used only when auto commit has been disabled.
 *
 * @exception SQLException, if a database access error occurs
 * @see #setAutoCommit
 */
    synchronized public void rollback() throws SQLException
    {
        checkConnState("rollback");
        if (traceOn()) {
            println(4, "rollback ->.");
        }

        if (m_dbaccess.isAutoCommit()) {
            setWarnings(SesamMsg.warning(m_uid, "rollback", "01000",
                    "( use method rollback only when auto commit has been disabled )"));
        }
        else {
            m_dbaccess.transact((short) SesamDef.SQL_TRANSACT_ROLLBACK, this);
            if (traceOn()) {
                println(4, "rollback <- <OK>");
            }
        }
    }


/**
 * After this call the <code>Connection</code> object may not be used !
 * A pooled connection is suspended and its listeners are notified;
 * otherwise the physical connection is disconnected.
 *
 * @exception SQLException, if a database access error occurs
 */
    synchronized public void close() throws SQLException
    {
        if (m_pooledConnection != null)
        {
            if (traceOn()) {
                println(4, "close suspend ->.");
            }
            // Operation with pooled Connection
            ConnectionEvent  e = new ConnectionEvent( m_pooledConnection );
            // A connection that is already back in the pool cannot be closed a second time; this
            // is reported as 08003.
            if( m_pooledConnection.m_in_pool == SesamDef.SQL_PCONN_AVAILABLE ) SesamMsg.error(m_uid, "closeConnection", "08003");
            if( ! m_closed )
            {
                try {
                    // If suspending fails, the physical link is torn down instead. Errors from
                    // that teardown are swallowed so that the suspend error is the one reported.
                    m_dbaccess.suspend();
                }
                catch(SQLException sqle)
                {
                    if (traceOn()) {
                        println(4, "close suspend SQL error");
                    }
                    try {
                        m_closed = true;
                        m_dbaccess.disconnect();
                        if (m_dbmd != null) m_dbmd.close();
                        m_dbmd = null;
                        m_dbaccess = null;
                    }
                    catch(Exception ex) { }
                    // Replacing the event makes the listeners receive connectionErrorOccurred
                    // instead of connectionClosed, so the pool can drop this connection.
                    e = new ConnectionEvent(m_pooledConnection, sqle);
                }
            }
            Enumeration elements = m_pooledConnection.m_connectionEventListeners.elements();
            while( elements.hasMoreElements() )
            {
                ConnectionEventListener  listener = (ConnectionEventListener) elements.nextElement();
                if( e.getSQLException() == null )
                    listener.connectionClosed( e );
                else
                    listener.connectionErrorOccurred( e );
            }
            // Listeners are notified before the suspend error is rethrown, so the pool learns of
            // the failure even though the caller gets an exception.
            if( e.getSQLException() != null )
                throw e.getSQLException();
            if (traceOn()) {
                println(4, "close suspend <- <OK>");
            }
        }
        else
        {
            if (traceOn()) {
                println(4, "close disconnect ->.");
            }
            if (!m_closed) {
                // m_closed is set before disconnecting, so a failing disconnect still leaves the
                // connection marked closed. A repeated close does nothing.
                m_closed = true;
                m_dbaccess.disconnect();
                if (m_dbmd != null) m_dbmd.close();
                m_dbmd = null;
                m_dbaccess = null;
            }
            if (traceOn()) {
                println(4, "close disconnect <- <OK>");
            }
        }
    }

/**
 * Tests to see if a Connection is closed.
 *
 * @exception SQLException, if a database access error occurs, because
 * of a closed Connection
 *
 * @return true if the Connection is closed or logically closed; false if it is open
 */
    synchronized public boolean isClosed() throws SQLException
    {
        // A pooled connection that has been returned to the pool counts as closed even though the
        // physical link is still open.
        boolean b = (m_pooledConnection != null && m_pooledConnection.m_in_pool == SesamDef.SQL_PCONN_AVAILABLE) ? true : m_closed;

        if (traceOn()) {
            println(4, "isClosed <- <"+b+">");
        }

        return b;
    }


/* Reports whether the physical connection has been closed. */
    synchronized protected boolean isClosedPhysically() throws SQLException
    {
        if (traceOn()) {
            println(4, "isClosedPhysically <- <"+m_closed+">");
        }

        return m_closed;
    }


/**
 * A Connection's database is able to provide information describing
 * its tables, its supported SQL grammar, its stored
 * procedures, the capabilities of this connection
 * <p>
 * <P><B>Note:</B> Some DBMS's define the terms <i>schema</i> and <i>catalog</i>
 * opposite to the JDBC specification. See the <code>DatabaseMetaData</code>
 * documentation for details.
 *
 * @return a DatabaseMetaData object for this Connection
 * @exception SQLException, if a database access error occurs
 */
    synchronized public DatabaseMetaData getMetaData() throws SQLException
    {
        checkConnState("getMetaData");

        if (traceOn()) {
            println(4, "getMetaData");
        }

        // The metadata object is created once and cached. It is closed and dropped when the
        // physical connection closes.
        if (m_dbmd == null) {
            m_dbmd = new SesamDatabaseMetaData(m_uid, this, m_dbinfo, m_url);
        }

        return m_dbmd;
    }


/**
 * Get this connection's current catalog.
 *
 * @return catalog (database) or null if not used
 *
 * @exception SQLException, if a database access error occurs
 */
    synchronized public String getCatalog() throws SQLException
    {
        checkConnState("getCatalog");

        String catalog = m_dbaccess.getCatalog();

        if (traceOn()) {
            println(4, "getCatalog <- <"+catalog+">");
        }

        return catalog;
    }


/**
 * Get this connection's current schema.
 *
 * @return schema or null if not used
 *
 * @exception SQLException, if a database access error occurs
 */
    synchronized public String getSchema() throws SQLException
    {
        checkConnState("getSchema");

        String schema = m_dbaccess.getSchema();

        if (traceOn()) {
            println(4, "getSchema <- <"+schema+">");
        }

        return schema;
    }


/**
 * Sets a catalog (database) name in order to select
 * a subspace of this Connection's database in which
 * to work.
 *
 * @param cname the new catalog
 *
 * @exception SQLException, if a database access error occurs
 */
    synchronized public void setCatalog(String cname)
            throws SQLException
    {
        checkConnState("setCatalog");
        if (cname == null || cname.length() == 0) {
            SesamMsg.error(m_uid, "setCatalog", "22023", "(setCatalog)");
        }

        int li = cname.indexOf(".");
        // A name ending in a dot after a non-empty database part, such as "db1.", is rejected with
        // 22023. ".x" passes because its dot is at index 0.
        if (li > 0 && (cname.length() <= li+1)) {
            SesamMsg.error(m_uid, "setCatalog", "22023", "(setCatalog)");
        }

        if (traceOn()) {
            println(4, "setCatalog -> <"+cname+">");
        }

        m_dbaccess.setCatalog(cname, true, this);
    }


/**
 * Sets this connection in read-only mode.  This may enable database
 * optimizations.
 *
 * @param b - true enables read-only mode
 *
 * @exception SQLException, if a database access error occurs
 */
    synchronized public void setReadOnly(boolean b)
            throws SQLException
    {
        checkConnState("setReadOnly");
        if (traceOn()) {
            println(4, "setReadOnly -> <"+b+">");
        }

        int ret = m_dbaccess.setReadOnly(b);

        // Any non-zero result goes to optionError, which only reacts to -1.
        if (ret != 0) {
            optionError(ret);
        }
    }


/**
 * Tests to see if a Connection is in read-only mode.
 * <p>
 * <B>Note:</B> a Driver should silently ignore a readonly request
 * if the connection has been to an database that does not have
 * any readonly mode
 *
 * @return true if the connection is read-only
 *
 * @exception SQLException, if a database access error occurs
 */
    synchronized public boolean isReadOnly()
            throws SQLException
    {
        checkConnState("isReadOnly");
        boolean ro = m_dbaccess.isReadOnly();

        if (traceOn()) {
            println(4, "isReadOnly <- <"+ro+">");
        }

        return ro;
    }


/**
 * Attempts to change the transaction isolation level
 * for this <code>Connection</code> object to the one given.
 * The constants defined in the interface <code>Connection</code>
 * are the possible transaction isolation levels.
 *
 * @param level - one of the TRANSACTION_* isolation values with the exception of
 * TRANSACTION_NONE that is not valid
 *
 * @exception SQLException, if a database access error occurs, this
 * method is called on a closed connection or the given parameter
 * is not one of the Connection constants
 * @see DatabaseMetaData#supportsTransactionIsolationLevel
 * @see #getTransactionIsolation
 */
    synchronized public void setTransactionIsolation(int level)
            throws SQLException
    {
        checkConnState("setTransactionIsolation");

        if (traceOn()) {
            println(4, "setTransactionIsolation -> <"+level+">");
        }

        // A return of -1 means the level was not taken as requested. optionError then adds a 01S02
        // warning naming TRANSACTION_READ_COMMITTED.
        int ret = m_dbaccess.setIsolationLevel(level);

        if (ret != 0) {
            optionError(ret);
        }
    }


/**
 * Gets this Connection's current transaction isolation level.
 *
 * @return the current TRANSACTION_* mode value
 *
 * @exception SQLException, if a database access error occurs
 */
    synchronized public int getTransactionIsolation()
            throws SQLException
    {
        checkConnState("getTransactionIsolation");

        int level = m_dbaccess.getIsolationLevel();

        if (traceOn()) {
            println(4, "getTransactionIsolation <- <"+level+">");
        }

        return level;
    }

/**
 * The first warning reported by calls on this Connection is
 * returned.  This method may not be
 * called on a closed connection; doing so will cause an
 * SQLException to be thrown.
 *
 * @return the first SQLWarning or null
 *
 * @exception SQLException, if a database access error occurs or this
 * method is called on a closed connection
 */
    public SQLWarning getWarnings() throws SQLException
    {
        checkConnState("getWarnings");

        println(4, "getWarnings.");

        return m_sqlw;
    }


/**
 * After this call, <code>getWarnings</code> returns null
 * until a new warning is reported for this Connection.
 *
 * @exception SQLException, if a database access error occurs
 */
    synchronized public void clearWarnings()
            throws SQLException
    {
        checkConnState("clearWarnings");

        if (traceOn()) {
            println(4, "clearWarnings.");
        }

        m_sqlw = null;
    }


/**
 * Creates a <code>Statement</code> object that will generate
 * <code>ResultSet</code> objects with the given type and concurrency.
 * This method is the same as the <code>createStatement</code> method
 * above, but it allows the default result set
 * type and result set concurrency type to be overridden.
 *
 * @param resultSetType a result set type, see ResultSet.TYPE_*
 * @param resultSetConcurrency a concurrency type, see ResultSet.CONCUR_*
 *
 * @return a new Statement object
 * @exception SQLException, if a database access error occurs
 */
    synchronized public Statement createStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException
    {
        if (traceOn()) {
            println(4, "createStatement -> <"
                    +resultSetType+", "+resultSetConcurrency+">");
        }

        checkConnState("createStatement");
        // Only TYPE_FORWARD_ONLY with CONCUR_READ_ONLY is accepted; anything else is reported as
        // HY024.
        checkValidType(resultSetType, resultSetConcurrency);
        return createStatement();
    }


/**
 * Creates a <code>PreparedStatement</code> object that will generate
 * <code>ResultSet</code> objects with the given type and concurrency.
 * This method is the same as the <code>prepareStatement</code> method
 * above, but it allows the default result set
 * type and result set concurrency type to be overridden.
 *
 * @param sql a SQL statement that may contain one or more '?' IN
 * parameter placeholders
 * @param resultSetType a result set type, see ResultSet.TYPE_*
 * @param resultSetConcurrency a concurrency type, see ResultSet.CONCUR_*
 *
 * @return a new PreparedStatement object containing the
 * pre-compiled SQL statement
 * @exception SQLException, if a database access error occurs
 */
    synchronized public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException
    {
        if (traceOn()) {
            println(4, "prepareStatement -> <"
                    +resultSetType+", "+resultSetConcurrency+">");
        }

        checkConnState("prepareStatement");
        checkValidType(resultSetType, resultSetConcurrency);
        return prepareStatement(sql);
    }


/**
 * Creates a <code>CallableStatement</code> object that will generate
 * <code>ResultSet<code> objects with the given type and concurrency.
 * This method is the same as the <code>prepareCall</code> method
 * above, but it allows the default result set
 * type and result set concurrency type to be overridden.
 * <B>(not implemented)
 *
 * @param sql a SQL statement that may contain one or more '?' IN
 * parameter placeholders. Typically this
 * statement is specified using JDBC call escape syntax.
 * @param resultSetType a result set type, see ResultSet.TYPE_*
 * @param resultSetConcurrency a concurrency type, see ResultSet.CONCUR_*
 *
 * @return a new CallableStatement object containing the
 * pre-compiled SQL statement
 * @exception SQLException if a database access error occurs
 */
    public synchronized CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException
    {
        checkConnState("prepareCall");
        SesamMsg.error(m_uid, "prepareCall", "HYC00");
        return null;
    }


/**
 * Gets the type map object associated with this connection.
 * <B>(not implemented)
 *
 * @return always null
 * @exception SQLException if a database access error occurs
 * @see #setTypeMap
 */
    public synchronized Map getTypeMap()
            throws SQLException
    {
        checkConnState("getTypeMap");
        return null;
    }


/**
 * Installs a type map object as the default type map for
 * this connection
 * <B>(not implemented)
 *
 * @param map a <code>Map</code> object
 * @exception SQLException if a database access error occurs
 * @see #getTypeMap
 */
    public synchronized void setTypeMap(Map map)
            throws SQLException
    {
        checkConnState("setTypeMap");
        SesamMsg.error(m_uid, "setTypeMap", "IM001");
    }

    public synchronized int getPrefetchSize()
            throws SQLException
    {
        checkConnState("getPrefetchSize");
        if (traceOn()) {
            println(4, "getPrefetchSize <- <"+m_prefetch+">");
        }

        return m_prefetch;
    }

    public void setWarnings(SQLWarning warning)
    {
        if (traceOn()) {
            println(4, "setWarnings");
        }

        // SQLException.setNextException appends to the end of the chain, so the first warning
        // stays at the head.
        if (m_sqlw != null) {
            m_sqlw.setNextException(warning);
        }
        else {
            m_sqlw = warning;
        }
    }


    /**
     * The holdability, savepoint, generated-key and column-list variants below always report
     * IM001. They do not check the connection state first.
     */
    public void setHoldability(int holdability)
            throws SQLException
    {
        if (traceOn())
            println(4, "setHoldability -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    }

    public int getHoldability()
            throws SQLException
    {
        if (traceOn())
            println(4, "getHoldability -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return 0;
    }

    public Savepoint setSavepoint()
            throws SQLException
    {
        Savepoint savepoint = null;
        if (traceOn())
            println(4, "setSavepoint -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return savepoint;
    }

    public Savepoint setSavepoint(String name)
            throws SQLException
    {
        Savepoint savepoint = null;
        if (traceOn())
            println(4, "setSavepoint -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return savepoint;
    }

    public void rollback(Savepoint savepoint)
            throws SQLException
    {
        if (traceOn())
            println(4, "rollback -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    }

    public void releaseSavepoint(Savepoint savepoint)
            throws SQLException
    {
        if (traceOn())
            println(4, "releaseSavepoint -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException
    {
        Statement st = null;
        if (traceOn())
            println(4, "createStatement() -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return st;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability)
            throws SQLException
    {
        PreparedStatement pst = null;
        if (traceOn())
            println(4, "prepareStatement() -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return pst;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability)
            throws SQLException
    {
        CallableStatement cst = null;
        if (traceOn())
            println(4, "prepareCall() -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return cst;
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
            throws SQLException
    {
        PreparedStatement pst = null;
        if (traceOn())
            println(4, "prepareStatement() -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return pst;
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException
    {
        PreparedStatement pst = null;
        if (traceOn())
            println(4, "prepareStatement() -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return pst;
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException
    {
        PreparedStatement pst = null;
        if (traceOn())
            println(4, "prepareStatement() -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return pst;
    }


    public Clob createClob()
            throws SQLException
    {
        Clob clob = null;
        if (traceOn())
            println(4, "createClob -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return clob;
    }

    public Blob createBlob()
            throws SQLException
    {
        Blob blob = null;
        if (traceOn())
            println(4, "createBlob -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return blob;
    }

    public NClob createNClob()
            throws SQLException
    {
        NClob nclob = null;
        if (traceOn())
            println(4, "createNClob -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return nclob;
    }

    public SQLXML createSQLXML()
            throws SQLException
    {
        SQLXML xml = null;
        if (traceOn())
            println(4, "createSQLXML -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return xml;
    }

    public boolean isValid(int timeout)
            throws SQLException
    {
        return !isClosed();
    }

    public void setClientInfo(String name, String value)
            throws SQLClientInfoException
    {
        clientInfoNotSupported();
    }

    public void setClientInfo(Properties properties)
            throws SQLClientInfoException
    {
        clientInfoNotSupported();
    }

    /**
     * Client info is not supported; the IM001 error is reported as SQLClientInfoException, the
     * only exception the two setters may throw.
     */
    private void clientInfoNotSupported()
            throws SQLClientInfoException
    {
        if (traceOn())
            println(4, "setClientInfo -->.");
        try {
            SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        }
        catch (SQLException ex) {
            throw new SQLClientInfoException(ex.getMessage(), ex.getSQLState(), null, ex);
        }
    }

    public String getClientInfo(String name)
            throws SQLException
    {
        String value = null;
        if (traceOn())
            println(4, "getClientInfo -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return value;
    }

    public Properties getClientInfo()
            throws SQLException
    {
        Properties info = null;
        if (traceOn())
            println(4, "getClientInfo -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return info;
    }

    public Array createArrayOf(String typeName, Object[] elements)
            throws SQLException
    {
        Array array = null;
        if (traceOn())
            println(4, "createArrayOf -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return array;
    }

    public Struct createStruct(String typeName, Object[] attributes)
            throws SQLException
    {
        Struct struct = null;
        if (traceOn())
            println(4, "createStruct -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return struct;
    }

    public void setSchema(String schema)
            throws SQLException
    {
        if (traceOn())
            println(4, "setSchema -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    }

    public void abort(Executor executor)
            throws SQLException
    {
        if (traceOn())
            println(4, "abort -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    }

    public void setNetworkTimeout(Executor executor, int milliseconds)
            throws SQLException
    {
        if (traceOn())
            println(4, "setNetworkTimeout -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    }

    public int getNetworkTimeout()
            throws SQLException
    {
        if (traceOn())
            println(4, "getNetworkTimeout -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return 0;
    }

    public <T> T unwrap(Class<T> iface)
            throws SQLException
    {
        T t = null;
        if (traceOn())
            println(4, "unwrap -->.");

        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return t;
    }

    public boolean isWrapperFor(Class<?> iface)
            throws SQLException
    {
        return false;
    }


/**
 * Finalization method; closes the physical connection.
 */
    protected void finalize()
    {
        if (traceOn()) {
            println(4, "finalize");
        }

        try {
            // The pool reference is cleared first so that close takes the physical disconnect path
            // instead of suspending and notifying pool listeners.
            m_pooledConnection = null;
            close();
        }
        catch (SQLException ex) {
        }
    }

    /**
     * Reads the "prefetch" property. The valid range is 1 to 32000, and the default is 10. An
     * unparseable value keeps 10 without a warning.
     */
    private void initPrefetchSize(java.util.Properties info)
    {
        String ps = info.getProperty("prefetch");
        int prefetch = 10;

        try {
            if (ps != null) {
                if ( traceOn() ) {
                    println(4, "property: prefetch --> <"+ps +">");
                }
                prefetch = Integer.parseInt(ps);
            }
        } catch (NumberFormatException ex) {
            // nothing to do, but exception catch is neccessary
        }
        // Out-of-range values are clamped and produce a 01S02 warning. For example, "0" or "-5"
        // become 10, and "50000" becomes 32000 with the warning "( prefetch = 32000 )".
        if (prefetch <= 0 || prefetch > 32000) {
            if (prefetch <= 0) {
                prefetch = 10;
            } else {
                prefetch = 32000;
            }
            // Assigns m_sqlw directly instead of chaining, which relies on the constructor calling
            // this while m_sqlw is still null.
            m_sqlw = SesamMsg.warning(m_uid, "SesamConnection", "01S02",
                    "( prefetch = "+prefetch+" )");
        }

        m_prefetch = prefetch;

        if ( traceOn() ) {
            println(16, "initPrefetchSize --> <"+prefetch+">");
        }
    }


    private void optionError(int reason)
            throws SQLException
    {
        // Only -1 is mapped to a warning. Other non-zero codes pass without any message.
        switch (reason) {
            case SesamDef.TA_OPTION_CHANGED:
                setWarnings(SesamMsg.warning(m_uid, "setTransactionIsolation", "01S02",
                        "( TransactionIsolation=TRANSACTION_READ_COMMITTED )"));
                break;
        }
    }

    /**
     * Reports 08003 both when a pooled connection has been returned to the pool and when the
     * physical link is closed.
     */
    void checkConnState(String func)
            throws SQLException
    {
        if (m_pooledConnection != null &&
                m_pooledConnection.m_in_pool == SesamDef.SQL_PCONN_AVAILABLE) SesamMsg.error(m_uid, func, "08003");
        if (m_closed) {
            SesamMsg.error(m_uid, func, "08003");
        }
    }

    private void checkValidType(int resultSetType, int resultSetConcurrency)
            throws SQLException
    {
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY) {
            SesamMsg.error(m_uid, "checkValidType", "HY024", "(resultSetType)");
        }
        if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
            SesamMsg.error(m_uid, "checkValidType", "HY024", "(resultSetConcurrency)");
        }
    }
}

package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Connection pool to Sesam database and also to Sesam datahub.
 * <p>
 * Connection pooling is a powerful feature available to J2EE Connectors
 * and JDBC drivers.
 * <br>
 * The JDBC driver establishes a Connection object , and pooling of these
 * Connection objects is done in the J2EE server.
 * <br>
 * From the client application perspective, connection pooling is mainly
 * transparent.
 * <p>
 * The arguments of the constructor are equal to the SesamDataSource arguments.
 *
 * @see javax.sql.PooledConnection
 * @see javax.sql.ConnectionPoolDataSource
 */
public class SesamConnectionPoolDataSource
    extends SesamDataSourceBasics
    implements ConnectionPoolDataSource
{
    /**
     * All pool settings default to 0, and every setter stores negative values as 0.
     */
    protected int m_initialPoolSize = 0;
    protected int m_maxPoolSize = 0;
    protected boolean m_waitIfBusy = false;
    protected int m_minPoolSize = 0;
    protected int m_maxStatements = 0;
    protected int m_maxIdleTime = 0;
    protected int m_propertyCycle = 0;

/**
 * Creates a pooled connection data source with default settings.
 * @exception SQLException, if a database access error occurs
 */
    public SesamConnectionPoolDataSource()
        throws SQLException
    {
        super();
    }


/**
 * Creates a pooled connection data source.
 * @param serverName        Name of the server to connect to.
 * @param portNumber        Port number of the server to connect to.
 * @param databaseName      Name of database that identifies a subspace
 *                          within the DBMS host.
 * @param user              A database user name.
 * @param pass              Password of a database user name.
 * @exception SQLException, if a database access error occurs
 */
    public SesamConnectionPoolDataSource(String serverName, int portNumber,
                                         String databaseName, String user, String pass)
        throws SQLException
    {
        super(serverName, portNumber, databaseName, null, null, user, pass);
    }


/**
 * Creates a pooled connection data source.
 * @param serverName        Name of the server to connect to.
 * @param portNumber        Port number of the server to connect to.
 * @param databaseName      Name of database that identifies a subspace
 *                          within the DBMS host.
 * @param user              A database user name.
 * @param pass              Password of a database user name.
 * @param role              The specified role id is used to access the
 *                          database.
 * @param description       Any description for the current driver.
 * @exception SQLException, if a database access error occurs
 */
    public SesamConnectionPoolDataSource(String serverName, int portNumber,
                                         String databaseName, String user, String pass,
                                         String role, String description)
        throws SQLException
    {
        super(serverName, portNumber, databaseName, null, description, user, pass);
        m_roleName = role;
    }


/**
 * Set the initial number of connections that the pool will hold when it is created.
 *
 * @param initialPoolSize Number of connections the pool will hold when
 *                        it is created.
 * @see #getInitialPoolSize
 */
    public synchronized void setInitialPoolSize(int initialPoolSize)
    {
        // A negative size is stored as 0; for example, -3 becomes 0.
        m_initialPoolSize= initialPoolSize<0? 0 : initialPoolSize;
    }


/**
 * Get the initial number of connections that the pool will hold when it is created.
 *
 * @return Number of connections the pool will hold when it is created.
 * @see #setInitialPoolSize
 */
    public int getInitialPoolSize()
    {
        return m_initialPoolSize;
    }


/**
 * Set the maximum number of connections that the pool will hold.
 *
 * @param newValue          The maximum number of connections that the pool will contain.
 * @see #getMaxPoolSize
 */
    public synchronized void setMaxPoolSize(int newValue)
    {
        // Clamped to at least 0; not checked against the minimum or initial size.
        m_maxPoolSize = newValue < 0 ? 0 : newValue;
    }


/**
 * Get the maximum number of connections that the pool will hold.
 *
 * @return The maximum number of connections that the pool will contain.
 * @see #setMaxPoolSize
 */
    public int getMaxPoolSize()
    {
        return m_maxPoolSize;
    }


/**
 * Set requests for connections wait if all connections are in use and
 * the maximum pool size has been reached or throw an exception.
 *
 * @param waitIfBusy True requests will wait if the maximum pool size has been reached
 * @see #getWaitIfBusy
 */
    public synchronized void setWaitIfBusy(boolean waitIfBusy)
    {
        // Stored as given; no range applies to a boolean.
        this.m_waitIfBusy = waitIfBusy;
    }


/**
 * Get requests for connections wait if all connections are in use and
 * the maximum pool size has been reached or throw an exception.
 *
 * @return True requests will wait if the maximum pool size has been reached
 * @see #setWaitIfBusy
 */
    public boolean getWaitIfBusy()
    {
        return m_waitIfBusy;
    }


/**
 * Set the minimum number of connections that the pool will hold.
 *
 * @param newValue          The minimum number of connections that the pool will contain.
 * @see #getMinPoolSize
 */
    public synchronized void setMinPoolSize(int newValue)
    {
        // Clamped to at least 0. It may exceed the stored maximum, since the two setters do not
        // compare values.
        m_minPoolSize = newValue < 0 ? 0 : newValue;
    }


/**
 * Get the minimum number of connections that the pool will hold.
 *
 * @return The minimum number of connections that the pool will contain.
 * @see #setMinPoolSize
 */
    public int getMinPoolSize()
    {
        return m_minPoolSize;
    }


/**
 * Set the maximum size of the dynamic statement pool.
 *
 * @param maxStatements The maximum size of the dynamic statement pool.
 * @see #getMaxStatements
 */
    public synchronized void setMaxStatements(int maxStatements)
    {
        // Negative values become 0; the setter allows no other range.
        m_maxStatements = maxStatements<0 ? 0 : maxStatements;
    }


/**
 * Get the maximum size of the dynamic statement pool.
 *
 * @return The maximum size of the dynamic statement pool.
 * @see #setMaxStatements
 */
    public int getMaxStatements()
    {
        return m_maxStatements;
    }


/**
 * Set the seconds that a pooled connection is allowed to be idle before it is closed.
 *
 * @param maxIdleTime Timeout in seconds of pooled connection. If the pooled connection
 *                    is idle for longer than maxIdleTime seconds it is closed by the pool.
 * @see #getMaxIdleTime
 */
    public synchronized void setMaxIdleTime(int maxIdleTime)
    {
        // Seconds; negative values are stored as 0.
        m_maxIdleTime = maxIdleTime<0 ? 0 : maxIdleTime;
    }


/**
 * Get the seconds that a pooled connection is allowed to be idle before it is closed.
 *
 * @return Timeout in seconds of pooled connection. If the pooled connection
 *         is idle for longer than maxIdleTime seconds it is closed by the pool.
 * @see #setMaxIdleTime
 */
    public int getMaxIdleTime()
    {
        return m_maxIdleTime;
    }


/**
 * Set the maximum time in seconds before which properties specified in property cycle
 * are validated.
 *
 * @param propertyCycle     Maximum time in seconds before which properties specified in property cycle
 *                          are validated.
 * @see  #getPropertyCycle
 */
    public synchronized void setPropertyCycle(int propertyCycle)
    {
        // Seconds; negative values are stored as 0.
        m_propertyCycle = propertyCycle<0 ? 0 : propertyCycle;
    }


/**
 * Get the maximum time in seconds before which properties specified in property cycle
 * are validated.
 *
 * @return        Maximum time in seconds before which properties specified in property cycle
 *                are validated.
 * @see  #setPropertyCycle
 */
    public int getPropertyCycle()
    {
        return m_propertyCycle;
    }


/**
 * Attempt to establish a database connection.
 *
 * @return A Sesam PooledConnection object
 * @exception SQLException, if a database access error occurs
 */
    public synchronized PooledConnection getPooledConnection()
    throws SQLException
    {
    if (traceOn()) println(16, "getPooledConnection() --->");
        // Uses the user and password stored in this data source.
        return getPooledConn( m_user, m_password);
    }


/**
 * Attempt to establish a database connection.
 *
 * @return A Sesam PooledConnection object
 * @exception SQLException, if a database access error occurs
 */
    public synchronized PooledConnection getPooledConnection(String username, String password)
    throws SQLException
    {
    if (traceOn()) println(16, "getPooledConnection(...) --->");
        // The given credentials replace the stored ones for this request only; the stored ones
        // stay unchanged.
        return getPooledConn( username, password);
    }


/**
 * Attempt to establish a database connection.
 *
 * @return A Sesam PooledConnection object
 * @exception SQLException, if a database access error occurs
 */
    private synchronized PooledConnection getPooledConn(String username, String password)
    throws SQLException
    {
    if (traceOn()) println(16, "getPooledConn() --->");

        // Builds the URL and properties from this data source's settings, then connects at once.
        // Connect errors propagate to the caller.
        SesamConnection con = new SesamConnection(createUrl(), createProperties(username, password) );
        // The returned wrapper owns the new connection. Closing the handle it gives out suspends
        // the link rather than disconnecting it.
        return new SesamPooledConnection(con);
    }
}

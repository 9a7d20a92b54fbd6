package de.allevel.sesam.dbaccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

/**
 * A <code>DataSource</code> factory for <code>Connections</code> to the Sesam Database.
 *
 * <P>Once a <code>DataSource</code> is set up, it can be used in conjunction with
 * the JNDI naming service to make a <code>java.sql.Connection</code> object.
 * An application using a <code>DataSource</code> does not need to hard code
 * driver information, which makes the application more portable.
 *
 * <P>Properties should be used to set <code>SesamDataSource</code> properties.
 * For any properties in the subclass to be visible to the public, there must
 * be <code>get</code> and <code>set</code> methods.  These also make it easier
 * for tools (such as Visual Builder development tools and GUI installer tools)
 * to know what properties are required.
 *
 * <P><code>SesamDataSource</code> properties:
 *
 * <UL>
 *  <LI>serverName: Stores the address of the Sesam Server
 *  <LI>portNumber: The port number where the Sesam DBMS Server Listener
 * accepts connections
 *  <LI>databaseName: The database name (corresponds to the Sesam Instance)
 *  <LI>databaseSchema: The database schema (corresponds to the Sesam Database)
 *  <LI>description: A description of this data source
 *  <LI>user: The user to be used for the connection
 *  <LI>password: The user's password
 * </UL>
 *
 * <P>Note that <code>SesamDataSource</code> properties will change over time, as
 * features are added or removed, so applications should not access these
 * properties directly but instead should use the <code>get</code> and <code>set</code>
 * methods.
 *
 * @see SesamConnectionPoolDataSource
 */
public class SesamDataSource extends SesamDataSourceBasics
            implements DataSource,
                       ConnectionEventListener,
                       Runnable {

   protected String m_dataSourceName = null;
   protected ConnectionPoolDataSource m_connectionPoolDataSource = null;

   /**
    * Set once initPool has filled the pool. Until then both connection vectors are null.
    */
   private boolean m_initialized = false;
   /**
    * Idle pooled connections. getFromPool takes them from the end, so the most recently returned
    * one is reused first.
    */
   private Vector m_availableConnections = null;
   /**
    * Pooled connections handed out to callers. A new connection is only requested while available
    * plus busy is below the maximum pool size.
    */
   private Vector m_busyConnections = null;
   /**
    * True while a background thread is creating a connection, so only one is created at a time.
    */
   private boolean m_connectionPending = false;
   /**
    * Failure from the background thread. It is thrown once, to the next caller that would
    * otherwise start another creation.
    */
   private SQLException m_background_exception = null;

   /**
    * Construct a data source with default properties.
    */
   public SesamDataSource() throws SQLException {
   }

   /**
    * Construct a data source with the specified pool data source.
    *
    * @param cpds pool data source
    */
   public SesamDataSource(ConnectionPoolDataSource cpds) throws SQLException {

      m_connectionPoolDataSource = cpds;

      // Throws ClassCastException unless cpds is a SesamConnectionPoolDataSource. The pool is
      // filled here, so construction may already open connections.
      initPool((SesamConnectionPoolDataSource)m_connectionPoolDataSource);
   }

   /**
    * Construct a data source with the specified properties.
    *
    * @param serverName server name
    * @param portNumber port number
    * @param databaseName database name
    * @param databaseSchema database schema
    * @param description description
    */
   public SesamDataSource(String serverName,
                          int portNumber,
                          String databaseName,
                          String databaseSchema,
                          String description) throws SQLException{
      super(serverName, portNumber, databaseName, databaseSchema, description);
   }

   /**
    * Construct a data source with the specified properties.
    *
    * @param serverName server name
    * @param portNumber port number
    * @param databaseName database name
    * @param databaseSchema database schema
    * @param description description
    * @param user user connection property
    * @param password password connection property
    */
   public SesamDataSource(String serverName,
                          int portNumber,
                          String databaseName,
                          String databaseSchema,
                          String description,
                          String user,
                          String password) throws SQLException{
      super(serverName, portNumber, databaseName, databaseSchema, description, user, password);
   }

   /**
    * Sets the name that can be used to bind a <i>JNDI</i> name to this data source.
    *
    * @param dataSourceName data source name
    */
   public synchronized void setDataSourceName(String dataSourceName){
      m_dataSourceName = dataSourceName;
   }

   /**
    * Return the name that can be used to bind a <i>JNDI</i> name to this data source.
    *
    * @return data source name
    */
   public String getDataSourceName(){
      return m_dataSourceName;
   }

   /**
    * Set the pool data source that is registered with this data source.
    *
    * @param cpds pool data source
    */
   public synchronized void setConnectionPoolDataSource(ConnectionPoolDataSource cpds){
      m_connectionPoolDataSource = cpds;
   }

   /**
    * Get the pool data source that is registered with this data source.
    *
    * @return pool data source
    */
   public ConnectionPoolDataSource getConnectionPoolDataSource(){
      return m_connectionPoolDataSource;
   }

   /**
    * Attempt to establish a database connection.
    *
    * @return a <code>Connection</code> to the database
    * @exception SQLException if a database access error occurs
    */
   public synchronized Connection getConnection() throws SQLException {

      if (traceOn()){
         println(16, "getConnection() --->");
      }

      // Pooled connections always log in with the pool data source's user and password. Without a
      // pool, this source's own defaults are used.
      if (m_connectionPoolDataSource == null)
         return getConn(m_user, m_password);
      else
         return getConn( ((SesamConnectionPoolDataSource)m_connectionPoolDataSource).m_user,
                         ((SesamConnectionPoolDataSource)m_connectionPoolDataSource).m_password );
   }

   /**
    * Attempt to establish a connection with the given user name and password.
    *
    * @param user the database user on whose behalf the connection is being made
    * @param password the user's password
    * @return a <code>Connection</code> to the database
    * @exception SQLException if a database access error occurs
    */
   public synchronized Connection getConnection(String user, String password) throws SQLException {

      if (traceOn()){
         println(16, "getConnection(...) --->");
      }

      return getConn(user, password);
   }

   /**
    * Notification from the pool data source that the application has called
    * close() in the connection. This method is never called by an application.
    *
    * @param event connection event
    */
   public synchronized void connectionClosed(ConnectionEvent event){

      if (traceOn()){
         println(16, "connectionClosed() --->");
      }

      // The event source is the pooled connection that raised the event.
      SesamPooledConnection spc = (SesamPooledConnection)event.getSource();
      m_busyConnections.removeElement(spc);

      try{
         // A physically closed connection is dropped instead of reused, which frees one slot
         // towards the maximum size.
         if (! ((SesamConnection)spc.getConnection()).isClosedPhysically() ){
            spc.m_in_pool = SesamDef.SQL_PCONN_AVAILABLE;
            m_availableConnections.addElement(spc); // reuse it !
         }
         if (traceOn()){
            println(16, "after close:");
            println(16, "available after close: " + m_availableConnections.size() );
            println(16, "busy      after close: " + m_busyConnections.size() );
         }
      }catch (SQLException e){ }

      // Wakes callers blocked in getFromPool, which then retry.
      notifyAll(); // possibly release waiting threads
   }

   /**
    * Notification from the pool data source that a fatal error occured in the
    * Sesam DBMS server corresponding to this connection.
    * This method is never called by an application.
    *
    * @param event connection event
    */
   public synchronized void connectionErrorOccurred(ConnectionEvent event){

      if (traceOn()){
         println(16, "connectionErrorOccurred() --->");
      }

      SesamPooledConnection spc = (SesamPooledConnection)event.getSource();
      SQLException e = event.getSQLException();

      // The connection is not returned to the available list, so its slot is freed for a new
      // connection.
      m_busyConnections.removeElement(spc);

      try{
         if (! ((SesamConnection)spc.getConnection()).isClosedPhysically() ){
            spc.close();
         }
      } catch (SQLException ignore) {}

      // Wakes callers blocked in getFromPool, which may now open a connection in the freed slot.
      notifyAll();
   }

   /**
    * Close all connections in the pool and empty the pooled data.
    *
    * @exception SQLException if not all the connections are non-busy.
    */
   public synchronized void closeAllConnections() throws SQLException {

      if (traceOn()){
         println(16, "closeAllConnections(...) --->");
      }

      // Nothing to do before the pool exists, because both vectors are still null.
      if (m_connectionPoolDataSource != null && m_initialized){

         // close all non-busy connections in available list
         closeConnections(m_availableConnections);
         // Idle connections are dropped before the busy check, so the available list is already
         // empty even when the exception is thrown.
         m_availableConnections = new Vector();

         if (!m_busyConnections.isEmpty()){
            throw new SQLException("Pool contains busy connections");
         }
         m_busyConnections = new Vector();
      }
   }

   /**
    * Close all open non-busy connections, if any, when this source will
    * be garbage collected.
    */
   protected void finalize(){

      if (traceOn()){
         println(16, "finalize");
      }
      try{
         // Exceptions are ignored because a finalizer has no caller to report them to.
         closeAllConnections();
      }
      catch (SQLException e){   // do nothing
      }
   }

   /**
    * Returns a connection with auto-commit on. With a pool, the given user and password are only
    * compared with the pool's and never used to log in. A mismatch adds warning 01000 to the
    * connection.
    */
   private synchronized Connection getConn( String user, String password ) throws SQLException {

      if (traceOn()){
         println(16, "getConn() --->");
      }

      SesamConnection conn = null;
      if (m_connectionPoolDataSource != null) {

         SesamConnectionPoolDataSource scpds = (SesamConnectionPoolDataSource)m_connectionPoolDataSource;

         if (! m_initialized ){
            // Deferred for sources built without a pool that get one later through
            // setConnectionPoolDataSource.
            initPool(scpds);
         }

         // wait until a pooled connection is obtained
         SesamPooledConnection spc;
         while ((spc = getFromPool(scpds, user, password)) == null) ;

         conn = (SesamConnection)spc.getConnection();

         // A null user or password counts as matching the pool's.
         if( ( user != null && ( scpds.getUser() == null || ! user.equals(scpds.getUser()) ) ) ||
               ( password != null && ( scpds.getPassword() == null || ! password.equals(scpds.getPassword()) ) ) ){
            conn.setWarnings( SesamMsg.warning( user, "connect", "01000", " (user and password set to connection pool default) " ) );
         }
      }
      else{
         // Without a pool, every call opens a new physical connection to the URL from createUrl.
         conn = new SesamConnection(createUrl(), createProperties(user, password) );
      }

      conn.setAutoCommit(true);
      return conn;
   }

   /**
    * Builds the pool once. A maximum of 0 or less is rejected. An initial size above the maximum
    * is cut down to it, e.g. initial 10 with maximum 4 opens 4. If filling fails, m_initialized
    * stays false and the next getConn calls this again.
    */
   private synchronized void initPool(SesamConnectionPoolDataSource scpds) throws SQLException{

      if (traceOn()){
         println(16, "initPool() --->");
      }

      if ( m_initialized ){
         return;
      }
      int maxPoolSize = scpds.getMaxPoolSize();
      if (maxPoolSize <= 0){
         throw new SQLException("Invalid maximum pool size");
      }
      int initialSize = scpds.getInitialPoolSize();
      if (initialSize > maxPoolSize){
         initialSize = maxPoolSize;
      }

      m_availableConnections = new Vector(initialSize);
      m_busyConnections = new Vector();

      try{
         for (int i=0; i<initialSize; i++){
            SesamPooledConnection spc = makeNewConnection(scpds);
            spc.m_in_pool = SesamDef.SQL_PCONN_AVAILABLE;
            m_availableConnections.addElement(spc); // new connections are immediately available
         }
      }
      catch (SQLException e){
         // The connections opened so far are closed, since the next call starts a new pool.
         closeConnections(m_availableConnections);
         throw e;
      }
      m_initialized = true;

      if (traceOn()){
         println(16, "initPool() <---");
      }
   }

   /**
    * Returns a pooled connection already marked busy, or null when the caller must retry. Throws
    * when the limit is reached and waitIfBusy is false, or to pass on a background creation
    * failure.
    */
   private synchronized SesamPooledConnection getFromPool(SesamConnectionPoolDataSource scpds,
                               String user,
                               String password)
                                  throws SQLException{

      if (traceOn()){
         println(16, "getFromPool() --->");
      }

      SesamPooledConnection spc = null;

      if (! m_availableConnections.isEmpty()) {

         if (traceOn()){
            println(16, "available queue not empty !");
            println(16, "available before get: " + m_availableConnections.size() );
            println(16, "busy      before get: " + m_busyConnections.size()  );
         }

         spc = (SesamPooledConnection)m_availableConnections.lastElement();
         m_availableConnections.removeElementAt( m_availableConnections.size()-1 );

         SesamConnection conn = (SesamConnection)spc.getConnection();

         // A closed connection is discarded here. It was already removed from the available list
         // and is not added to the busy list.
         if ( conn.isClosedPhysically() ){

            if (traceOn()){
               println(16, "existing connection is closed !");
            }

            notifyAll(); // maybe release waiting threads
            return null;
         }
         if (traceOn()){
            println(16, "existing connection is ok !");
         }

         spc.m_in_pool = SesamDef.SQL_PCONN_BUSY;
         m_busyConnections.addElement(spc);

         // Warnings left by an earlier user of this connection are not passed on.
         conn.clearWarnings();

         if (traceOn()){
            println(16, "available after get: " + m_availableConnections.size() );
            println(16, "busy      after get: " + m_busyConnections.size()  );
         }

         return spc;
      }

      if (traceOn()){
         println(16, "available queue is empty !");
         println(16, "available when empty: " + m_availableConnections.size() );
         println(16, "busy      when empty: " + m_busyConnections.size()  );
      }

      // new one only if max. limit not reached

      if ( m_availableConnections.size() +
                  m_busyConnections.size() < scpds.getMaxPoolSize() ){

         if (traceOn()){
            println(16, "max limit not reached !");
         }
         // If a creation is already pending, this caller only waits for its notifyAll.
         if (!m_connectionPending){

            // The stored failure goes to one caller and is then cleared, so the next caller tries
            // again.
            if( m_background_exception != null ) {

               if (traceOn()){
                  println(16, "last background exception: " + m_background_exception.toString() );
               }

               // throw exception that was thrown from connection thread

               SQLException se = m_background_exception;
               m_background_exception = null;
               throw se;
            }
            if (traceOn()){
               println(16, "call --> makeBackgroundConnection !" );
            }
            makeBackgroundConnection(scpds); // new thread
         }
      }
      else if (scpds.getWaitIfBusy() == false){

         if (traceOn()){
            println(16, "max limit reached !");
         }
         throw new SQLException("Connection limit reached");
      }

      if (traceOn()){
         println(16, "wait for connection !");
      }

      try{
         // Woken by connectionClosed, by connectionErrorOccurred, by run, or by a caller that
         // discarded a closed connection.
         // An interrupt is ignored and the caller retries.
         wait(); // wait for available or new connection
      }
      catch (InterruptedException e){
      }

      return null;
   }

   private void makeBackgroundConnection(SesamConnectionPoolDataSource scpds) {

      if (traceOn()){
         println(16, "makeBackgroundConnection() --->");
      }

      // Set before the thread starts, so callers arriving in the meantime only wait.
      m_connectionPending = true;
      try{
         Thread t = new Thread(this);
         t.start(); // will add the new connection
      }
      catch(OutOfMemoryError oome){
         // do nothing
      }
   }

   private SesamPooledConnection makeNewConnection(SesamConnectionPoolDataSource scpds) throws SQLException {

      if (traceOn()){
         println(16, "makeNewConnection() --->");
      }

      SesamPooledConnection spc = (SesamPooledConnection)scpds.getPooledConnection();
      // Registers this source so close and error events reach connectionClosed and
      // connectionErrorOccurred.
      spc.addConnectionEventListener(this);

      return spc;
   }

   /**
    * Close failures are ignored so the remaining connections are still closed.
    */
   private void closeConnections(Vector v) {

      SesamPooledConnection spc = null;
      for (int i=0; i<v.size(); i++){
         spc = (SesamPooledConnection)v.elementAt(i);
         try{
            if (! ((SesamConnection)spc.getConnection()).isClosedPhysically() ){
               spc.close();
            }
         }
         catch (SQLException ignore){ }
      }
   }

   /**
    * Creates a new pooled connection in the background.
    */
   public void run(){

      if (traceOn()){
         println(16, "run() --->");
      }

      // Holds the same lock as the pool methods, so the new connection, the stored failure and the
      // pending flag change together for waiting callers.
      synchronized (this) {

         try{
            SesamPooledConnection spc = makeNewConnection((SesamConnectionPoolDataSource)m_connectionPoolDataSource);
            spc.m_in_pool = SesamDef.SQL_PCONN_AVAILABLE;
            m_availableConnections.addElement(spc); // new connections are immediately available
         }
         catch (SQLException e){
            m_background_exception = e;
         }
         finally {
            // Cleared even on failure, so a later caller can start a new attempt after the error
            // has been thrown.
            m_connectionPending = false;
            notifyAll(); // release waiting threads
         }
      }
   }

   public <T> T unwrap(Class<T> iface) throws SQLException {
      T t = null;
      if (traceOn()){
         println(4, "unwrap() --->");
      }
      SesamMsg.error(null, "featureNotSupported", "IM001");
      return t;
   }

   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return false;
   }
}

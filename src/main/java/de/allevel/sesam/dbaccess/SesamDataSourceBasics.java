package de.allevel.sesam.dbaccess;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Sesam data source basics.
 */
abstract class SesamDataSourceBasics extends SesamObject {

   /**
    * Properties shared by SesamDataSource. For unpooled connections they build the URL and the
    * login properties.
    */
   protected String m_serverName = null;
   /**
    * Used unless a constructor or setPortNumber replaces it.
    */
   protected int    m_portNumber = 2112;
   protected String m_databaseName = null;
   protected String m_databaseSchema = null;
   protected String m_user = null;
   protected String m_password = null;
   protected String m_description = null;
   protected String m_networkProtocol = "TCP/IP";
   protected String m_roleName = null;
   /**
    * Read once from DriverManager when the object is created.
    */
   protected int    m_LoginTimeout = DriverManager.getLoginTimeout();
   protected PrintWriter m_LogWriter = null;

   /**
    * Construct a data source with default properties.
    */
   public SesamDataSourceBasics(){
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
   public SesamDataSourceBasics(String serverName,
                                int portNumber,
                                String databaseName,
                                String databaseSchema,
                                String description){
      // User and password stay null with this constructor.
      m_serverName = serverName;
      m_portNumber = portNumber;
      m_databaseName = databaseName;
      m_databaseSchema = databaseSchema;
      m_description = description;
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
   public SesamDataSourceBasics(String serverName,
                          int portNumber,
                          String databaseName,
                          String databaseSchema,
                          String description,
                          String user,
                          String password){
      m_serverName = serverName;
      m_portNumber = portNumber;
      m_databaseName = databaseName;
      m_databaseSchema = databaseSchema;
      m_description = description;
      m_user = user;
      m_password = password;
   }

   /**
    * Sets the server name for this data source.
    *
    * @param serverName server name
    */
   public synchronized void setServerName(String serverName){
      m_serverName = serverName;
   }

   /**
    * Return the server name for this data source.
    *
    * @return server name
    */
   public String getServerName(){
      return m_serverName;
   }

   /**
    * Sets the port number for this data source.
    *
    * @param portNumber port number
    */
   public synchronized void setPortNumber(int portNumber){
      m_portNumber = portNumber;
   }

   /**
    * Return the port number for this data source.
    *
    * @return port number
    */
   public int getPortNumber(){
      return m_portNumber;
   }

   /**
    * Sets the database name for this data source.
    *
    * @param databaseName database name
    */
   public synchronized void setDatabaseName(String databaseName){
      m_databaseName = databaseName;
   }

   /**
    * Return the database name for this data source.
    *
    * @return database name
    */
   public String getDatabaseName(){
      return m_databaseName;
   }

   /**
    * Sets the database schema  for this data source.
    *
    * @param databaseSchema database schema
    */
   public synchronized void setDatabaseSchema(String databaseSchema){
      m_databaseSchema = databaseSchema;
   }

   /**
    * Return the database schema for this data source.
    *
    * @return database schema
    */
   public String getDatabaseSchema(){
      return m_databaseSchema;
   }

   /**
    * Sets the user connection property for this data source.
    *
    * @param user the user connection property
    */
   public synchronized void setUser(String user){
      m_user = user;
   }

   /**
    * Return the user connection property for this data source.
    *
    * @return user connection property
    */
   public String getUser(){
      return m_user;
   }

   /**
    * Sets the password connection property for this data source.
    *
    * @param password the password connection property
    */
   public synchronized void setPassword(String password){
      m_password = password;
   }

   /**
    * Return the password connection property for this data source.
    *
    * @return password connection property
    */
   public String getPassword(){
      return m_password;
   }

   /**
    * Sets the description property for this data source.
    *
    * @param description description property
    */
   public synchronized void setDescription(String description){
      m_description = description;
   }

   /**
    * Return the description property for this data source.
    *
    * @return description property
    */
   public String getDescription(){
      return m_description;
   }

   /**
    * Sets the network protocol for this data source.
    *
    * @param networkProtocol the network protocol
    */
   public synchronized void setNetworkProtocol(String networkProtocol){
      m_networkProtocol = networkProtocol;
   }

   /**
    * Return the network protocol property for this data source.
    *
    * @return network protocol
    */
   public String getNetworkProtocol(){
      return m_networkProtocol;
   }

   /**
    * Sets the role name for this data source.
    *
    * @param roleName the role user connection property
    */
   public synchronized void setRoleName(String roleName){
      m_roleName = roleName;
   }

   /**
    * Return the role name for this data source.
    *
    * @return role name
    */
   public String getRoleName(){
      return m_roleName;
   }

   /**
    * Sets the log writer for this data source.
    *
    * <P>The log writer is a character output stream to which all logging
    * and tracing messages for this data source will be printed. This includes messages
    * printed by the methods of this object and possibly messages printed by
    * methods of other objects manufactured by this object.
    *
    * @param out PrintWriter - the new log writer; to disable, set to null
    * @exception SQLException          if a database access error occurs
    */
   public void setLogWriter(PrintWriter out) throws SQLException{
      if (traceOn()){
         println(16, "setLogWriter() --->");
      }
      m_LogWriter = out;
      // Also sets DriverManager's log writer, which is global to the JVM and affects all drivers.
      // Null disables both.
      DriverManager.setLogWriter(out);
   }

   /**
    * Return the log writer for this data source.
    *
    * <P>The log writer is a character output stream to which all logging
    * and tracing messages for this data source will be printed. This includes messages
    * printed by the methods of this object and possibly messages printed by
    * methods of other objects manufactured by this object.
    *
    * @return PrintWriter                    the log writer
    * @exception SQLException                if a database access error occurs
    */
   public PrintWriter getLogWriter() throws SQLException{
      if (traceOn()){
          println(16, "getLogWriter() --->");
      }
      return m_LogWriter;
   }

   /**
    * Sets the maximum time in seconds to wait for a connection
    * to be established. If this value is exceeded, an exception will be thrown.
    * A value of zero means that there is not timeout limitation. The default
    * value is set with setLoginTimeout of the DriverManager.
    *
    * @param seconds maximum time to wait for connection
    * @exception SQLException          if a database access error occurs
    */
   public void setLoginTimeout(int seconds) throws SQLException{
      if (traceOn()){
         println(16, "setLoginTimeout() --->");
      }
      m_LoginTimeout = seconds;
      // Also changes DriverManager's login timeout for every driver in the JVM.
      DriverManager.setLoginTimeout(seconds);
   }

   /**
    * Returns the maximum time in seconds to wait for a connection
    * to be established, as currently set in the DriverManager.
    *
    * @return int seconds maximum time to wait for connection
    * @exception SQLException          if a database access error occurs
    */
   public int getLoginTimeout() throws SQLException{
      if (traceOn()){
         println(16, "getLoginTimeout() --->");
      }
      // Reads DriverManager rather than m_LoginTimeout, so a change made there by other code shows
      // up here.
      return DriverManager.getLoginTimeout();
   }

   /**
    * Create a connection url for this data source.
    *
    * @return url connection url
    */
   protected String createUrl(){
      if (traceOn()){
         println(16, "createUrl() --->");
      }
      // Unset parts are left out; the URL form has no place for a schema without a database.
      String url = "jdbc:sesam://" + m_serverName + ":" + m_portNumber;
      if (m_databaseName != null){
         url += "/" + m_databaseName + (m_databaseSchema != null ? "." + m_databaseSchema : "");
      }
      return url;
   }

   /**
    * Create properties object for this data source.
    *
    * @param user user connection property
    * @param password password connection property
    *
    * @return properties object
    */
   protected Properties createProperties(String user, String password){
      if (traceOn()){
         println(16, "createProperties() --->");
      }
      Properties props = new Properties();
      // A null user or password is left out, because Properties does not accept null values.
      if (user != null)
        props.setProperty("user", user);
      if (password != null)
        props.setProperty("password", password);
      return props;
   }

   /**
    * Not supported: the driver logs through its own trace, not java.util.logging.
    */
   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      if (traceOn()){
         println(4, "getParentLogger() --->");
      }
      throw new SQLFeatureNotSupportedException(SesamMsg.getString("IM001"), "IM001");
   }
}

/*
 * Holds the connection details the constructor receives, which are set once and read through
 * getters. It also holds one SQLWarning, which setWarnings replaces and getWarnings merges into a
 * caller's warning chain.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLWarning;

class SesamDBInfo
{
  //---------------------------------------------------------------------------
  // data member
  //---------------------------------------------------------------------------
  private  String     m_connectID;
  private  String     m_defCatalogName;
  private  String     m_defSchemaName;
  private  String     m_defUserName;
  private  String     m_dbName;
  private  String     m_dbVersion;
  private  int        m_admPort;
  private  int        m_maxConnections;
  private  int        m_packageSize;
  private  String     m_serverVersion;
  /**
   * Warning kept for the connection; null until setWarnings is called.
   */
  private  SQLWarning m_sqlw;

  //---------------------------------------------------------------------------
  // constructor
  //---------------------------------------------------------------------------
  SesamDBInfo(String conId, String catName, String schName, String usrName,
              String dbName, String dbVersion, int admPort, int maxCon,
              int packageSize, String serverVersion)
  {
    m_connectID      = conId;
    m_defCatalogName = catName;
    m_defSchemaName  = schName;
    m_defUserName    = usrName;
    m_dbName         = dbName;
    m_dbVersion      = dbVersion;
    m_admPort        = admPort;
    m_maxConnections = maxCon;
    m_packageSize    = packageSize;
    m_serverVersion  = serverVersion;
  }

  //---------------------------------------------------------------------------
  // class methods
  //---------------------------------------------------------------------------
  String getConnectId()
  {
    return m_connectID;
  }

  String getCatalogName()
  {
    return m_defCatalogName;
  }

  String getSchemaName()
  {
    return m_defSchemaName;
  }

  String getUserName()
  {
    return m_defUserName;
  }

  String getDBName()
  {
    return m_dbName;
  }
  String getDBVersion()
  {
    return m_dbVersion;
  }

  int getAdminPort()
  {
    return m_admPort;
  }

  int getMaxConnections()
  {
    return m_maxConnections;
  }

  int getPackageSize()
  {
    return m_packageSize;
  }
  
  String getServerVersion()
  {
    return m_serverVersion;
  }

  /**
   * With a non-null sqlw, the stored warning is appended to sqlw's chain through setNextWarning
   * and sqlw is returned, so the caller's chain changes in place. With null, the stored warning is
   * returned, and it may itself be null. Example: passing W1 while W2 is stored returns W1 with W2
   * as its next warning.
   */
  SQLWarning getWarnings(SQLWarning sqlw)
  {
    SQLWarning warn;
    warn = null;

    if (sqlw != null)
    {
      if (m_sqlw != null)
        sqlw.setNextWarning(m_sqlw);

      warn = sqlw;
    }
    else
      warn = m_sqlw;
    
    return warn;
  }

  /**
   * Replaces any stored warning rather than chaining onto it; null clears it.
   */
  void setWarnings(SQLWarning sqlw)
  {
    m_sqlw = sqlw;
  }
  
  /**
   * Lists every field except the admin port and the warning.
   */
  public String toString() {
    return "[cid=" + m_connectID + 
           ",catalog=" + m_defCatalogName + 
           ",schema=" + m_defSchemaName + 
           ",user=" + m_defUserName + 
           ",dbname=" + m_dbName +
           ",dbversion=" + m_dbVersion +
           ",srvVersion=" + m_serverVersion + 
           ",max=" + m_maxConnections + 
           ",ps=" + m_packageSize + "]";           
  }
}

/*
 * Turns SQLSTATE codes and server or Sesam error data into message text and JDBC exception or
 * warning objects. getString looks a code up in a static table of code and text pairs and puts the
 * driver prefix in front. The origin-based methods choose the Sesam or server prefix and add the
 * caller's text and sqlcode. warning, error and getDataTruncation log at level 1 through SesamLog
 * before they build or throw their object.
 */
package de.allevel.sesam.dbaccess;

import java.sql.BatchUpdateException;
import java.sql.DataTruncation;
import java.sql.SQLException;
import java.sql.SQLWarning;

class SesamMsg
{
  /**
   * Used only when getString finds no entry for a code; the code itself is appended after it.
   */
  private final static String defStr   = "S1000 unknown message: ";
  private final static String srcDriver = "[DBAccess-Driver] ";
  private final static String srcServer = "[DBAccess-Server] ";
  private final static String srcSesam = "[Sesam-DBAccess] ";
  
  /**
   * Pairs of {SQLSTATE, text}, searched in order from the top. Codes are matched exactly, so the
   * case of letters matters.
   */
  private final static String msg[][] =
  {
    {"01000", "General warning"},
    {"01004", "Data truncated"},
    {"01S00", "Invalid connection string attribute"},
    {"01S02", "Option value changed"},
    {"01S07", "Fractional truncation"},
    {"07001", "Missing parameter value"},
    {"07006", "Restricted data type attribute violation"},
    {"07009", "Invalid column number"},
    {"08001", "Client unable to establish a connection: "},
    {"08003", "Connection does not exist"},
    {"08004", "Server rejected the connection"},
    {"08S01", "Communication link failure"},
    {"22003", "Numeric value out of range"},
    {"22007", "Invalid datetime format"},
    {"22018", "Data is not a numeric value"},
    {"22019", "Invalid escape character"},
    {"22021", "Invalid character set"},
    {"22023", "Invalid parameter value"},
    {"22025", "Invalid escape sequence"},
    {"24000", "Invalid cursor state"},
    {"25000", "Invalid transaction state"},
    {"28000", "Invalid authorization specification"},
    {"34000", "Invalid cursor name"},
    {"3C000", "Duplicate cursor name"},
    {"42000", "Syntax error or access violation"},
    {"420C8", "Syntax error in date, time or timestamp literal"},
    {"42S22", "Column not found"},
    {"HY000", "General error"},
    {"HY001", "Out of memory"},
    {"HY004", "Invalid SQL data type"},
    {"HY008", "Operation cancelled"},
    {"HY009", "Invalid use of null reference"},
    {"HY010", "Function sequence error"},
    {"HY011", "Option can not be set now"},
    {"HY013", "Memory management error"},
    {"HY024", "Invalid attribute value"},
    {"HY090", "Invalid string or buffer length"},
    {"HY106", "Fetch type out of range"},
    {"HY107", "Row value out of range"},
    {"HY109", "Invalid cursor position"},
    {"HYT00", "Timeout expired"},
    {"HYT01", "Connection timeout expired"},
    {"HYC00", "Stored Procedures not supported by this database"},
    {"IM001", "Driver does not support this function"},
    {"IM002", "Wrong URL syntax"},
    {"S2V00", ""},
    {"S2V10", "Vector components not supported in this database version !!!"},
    {"S2V11", "Vector component with invalid column index"},
    {"S2V12", "Invalid server version ( should be >= 5.0A )"},
    {"S2V13", "Invalid java version ( should be >= 1.4 )"},
    {"S2V90", "Internal error"},
    {"S2V98", "Internal error - wrong protocol"},
    {"S2V99", "Internal error - wrong protocol header"}
  };
  
  /**
   * A linear scan that stops at the first exact match. For example "24000" gives
   * "[DBAccess-Driver] 24000 Invalid cursor state", while a code that is not in the table, such as
   * "XX999", gives "[DBAccess-Driver] S1000 unknown message: XX999". A null sqlState throws
   * NullPointerException at compareTo.
   */
  static String getString(String sqlState)
  {
    int i;
    
    for (i = 0; i < msg.length; i++)
    {
      if (sqlState.compareTo(msg[i][0]) == 0)
        return srcDriver + msg[i][0] + " " + msg[i][1];
    }
    
    return srcDriver + defStr + sqlState;
  }

  /**
   * Skips the table and places the caller's text straight after the code.
   */
  static String getString(String sqlState, String additionalMsg)
  {
    return srcDriver + sqlState + " " + additionalMsg;
  }
  
  /**
   * origin SQL_ERROR_ORIGIN_SESAM selects the Sesam prefix and any other value selects the server
   * prefix. Logs at level 1 and returns the text without throwing.
   */
  static String getSQLError(String uid, int origin, String sqlState, short sqlCode, String str)
  {
    // Here the text follows the prefix directly; the other origin-based methods insert an extra
    // space and append the sqlcode.
    String msg = ((origin == SesamDef.SQL_ERROR_ORIGIN_SESAM) ? srcSesam : srcServer) + str;
    
    SesamLog.println(1, uid, msg);
    
    return msg;
  }
  
  /**
   * Always throws and does not log. For example, origin SESAM, str "x" and sqlCode -5 give the
   * message "[Sesam-DBAccess]  x (sqlcode: -5)", with the SQLSTATE and vendor code set to sqlState
   * and sqlCode.
   */
  static void setSQLError(String uid, String where, int origin, String sqlState, short sqlCode, String str)
  throws SQLException
  {
    String msg = ((origin == SesamDef.SQL_ERROR_ORIGIN_SESAM) ? srcSesam : srcServer) + " " + str + " (sqlcode: " + sqlCode + ")";
    
    throw new SQLException(msg, sqlState, sqlCode);
  }      

  /**
   * Logs only the raw text, with a null uid. It throws a BatchUpdateException that carries
   * updateCount, so the caller can see the per-entry counts recorded before the failure.
   */
  static void setBatchError(int origin, String sqlState, short sqlCode, String str, int updateCount[])
  throws SQLException
  {
    String msg = ((origin == SesamDef.SQL_ERROR_ORIGIN_SESAM) ? srcSesam : srcServer) + " " + str + " (sqlcode: " + sqlCode + ")";
    
	SesamLog.println(1, null, str);
    
    throw new BatchUpdateException(msg, sqlState, sqlCode, updateCount);
  }
  
  /**
   * Builds the same message as setSQLError but logs it and returns it as a warning instead of
   * throwing.
   */
  static SQLWarning getSQLWarning(String uid, int origin, String sqlState, short sqlCode, String str)
  {
    String msg = ((origin == SesamDef.SQL_ERROR_ORIGIN_SESAM) ? srcSesam : srcServer) + " " + str + " (sqlcode: " + sqlCode + ")";
    
    SesamLog.println(1, uid, msg);

    return new SQLWarning(msg, sqlState, sqlCode);
  }
   
  /**
   * Logs the table text for 01004 together with the column index, the sizes and both flags. It
   * returns the DataTruncation built from the same values and leaves it to the caller to chain or
   * throw it.
   */
  static DataTruncation getDataTruncation(String uid, int index, boolean parameter, boolean read, int dataSize, int transferSize)
  {
    SesamLog.println(1, uid, getString("01004") + " ( column <" + index + ">  dataSize <" + dataSize + ">  transferSize <" + transferSize + ">  param <" + parameter + ">  read <" + read + "> )");
    return new DataTruncation(index, parameter, read, dataSize, transferSize);
  }  

  /**
   * The where label appears only in the log line, not in the warning text. The vendor code is
   * always 0.
   */
  static SQLWarning warning(String uid, String where, String sqlState)
  {
    String str = getString(sqlState);
    
    SesamLog.println(1, uid, where + ": " + str);

    return new SQLWarning(str, sqlState, 0);
  }
  
  static SQLWarning warning(String uid, String where, String sqlState, String additionalMsg)
  {
    String str = getString(sqlState) + " " + additionalMsg;
    
    SesamLog.println(1, uid, where + ": " + str);

    return new SQLWarning(str, sqlState, 0);
  }
  
  /**
   * Logs, then always throws. The SQLException has the SQLSTATE but no vendor code.
   */
  static void error(String uid, String where, String sqlState)
  throws SQLException
  {
    String str = getString(sqlState);
    
    SesamLog.println(1, uid, where + ": " + str);
    
    throw new SQLException(str, sqlState);
  }      
  
  static void error(String uid, String where, String sqlState, String additionalMsg)
  throws SQLException
  {
    // The extra text goes after the table text, separated by one space.
    String str = getString(sqlState) + " " + additionalMsg;
    
    SesamLog.println(1, uid, where + ": " + str);
    
    throw new SQLException(str, sqlState);
  }
}

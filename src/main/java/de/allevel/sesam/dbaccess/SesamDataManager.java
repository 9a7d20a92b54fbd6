/*
 * Declares what a result-row data source offers: two init variants returning SesamColumn arrays,
 * fetch over those columns with a result type, and isEmpty and isLast.
 */
package de.allevel.sesam.dbaccess;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

interface  SesamDataManager
{
  SesamColumn[] init() throws SQLException;

  SesamColumn[] init(ResultSetMetaData rsmd, int resultType, boolean isLocal, String catalog) 
      throws SQLException;

  int fetch(SesamColumn[] columns, int resultType) throws SQLException;

  boolean isEmpty();

  int isLast() throws SQLException;
}

package de.allevel.sesam.dbaccess;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Builds the SesamColumn array for a result, either bare or from metadata, then fetches into it.
 */
interface  SesamDataManager
{
  SesamColumn[] init() throws SQLException;

  SesamColumn[] init(ResultSetMetaData rsmd, int segmDataLen, boolean tvchar, String encoding) 
      throws SQLException;

  int fetch(SesamColumn[] columns, int ar_size) throws SQLException;

  boolean isEmpty();

  int isLast() throws SQLException;
}

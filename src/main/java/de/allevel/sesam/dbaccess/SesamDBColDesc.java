/*
 * Holds the fixed description of one result column: count, name, type, precision, scale and
 * nullability, all set by the constructor. Only the name can change later, and only while it is
 * still null, through setInternalColumnName. Name lookups compare case-insensitively and never
 * match an unnamed column.
 */
package de.allevel.sesam.dbaccess;

class SesamDBColDesc extends SesamObject {

  int     m_columnCount;
  String  m_columnName;
  int     m_columnType;
  int     m_precision;
  int     m_scale;
  int     m_isNullable;
  
  SesamDBColDesc(int colCount, String colName, int colType, 
                 int colPrec, int colScale, int isNullable) {

    // constant column values
    m_columnCount   = colCount;
    // may be null if column has no name
    m_columnName    = colName;
    m_columnType    = colType;
    m_precision     = colPrec;
    m_scale         = colScale;
    m_isNullable    = isNullable;
    
    if (traceOn()) 
      println(16, "colCount: " + colCount + ", colName: " + (colName == null ? "null" : colName) + "," +
              " colType: " + colType + ", colPrec: " + colPrec + ", colScale: " + colScale);
  }

  String getColumnName() {
    // Hands out a new String copy of the name, so null stays null for unnamed columns.
    return m_columnName == null ? null : new String(m_columnName);
  }

  int getColumnType() {
    return m_columnType;
  }

  int getPrecision() {
    return m_precision;
  }

  int getScale() {
    return m_scale;
  }

  int getNullable() {
    return m_isNullable;
  }

  boolean isColumnName(String name) {
    boolean found = false;
    // Unnamed columns never match; a null name argument also yields false, and "ID" matches "id".
    if (m_columnName == null)
      return found;
    found = m_columnName.equalsIgnoreCase(name);
    if (traceOn() && found)
      println(16, "isColumnName <--  <" + name + ">");
    return found;
  }

  /* update name for unnamed columns (internal names) */

  void setInternalColumnName(String colName) {
    // A column that already has a name keeps it, so only unnamed columns receive internal names.
    if (m_columnName != null)
      return;
    if (traceOn())
      println(16, "setInternalColumnName -->  <" + colName + ">");
    m_columnName = colName;
  }
}

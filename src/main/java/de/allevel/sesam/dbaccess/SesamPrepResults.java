/*
 * Holds what a prepare returned: the statement id, the parameter count and the statement class and
 * code. It classifies the statement as a query only for DML class with the SELECT code, and as an
 * update otherwise.
 */
package de.allevel.sesam.dbaccess;

class SesamPrepResults {

  // instance variables 
  int m_stmtId;
  short m_paramCount;
  short m_stmtClass;
  short m_stmtCode;
  
  // constants
  final static short SQL_CLASS_DML = 2;
  final static short SQL_CLASS_DDL = 3;
  final static short SQL_CLASS_UTIL = 4;
  final static short SQL_DIAG_SELECT = 85;
 
  SesamPrepResults(int stmtId,
                   short paramCount,
                   short stmtClass,
                   short stmtCode) {
        m_stmtId = stmtId;
        m_paramCount = paramCount;
        m_stmtClass  = stmtClass;
        m_stmtCode   = stmtCode;
  }

  // 1 = query statement, 2 = update statement
  short getStmtType() {
    // For example, class 3 with code 85 still yields IS_UPDATE, because only the DML class counts
    // as a query.
    if (m_stmtClass == SQL_CLASS_DML && m_stmtCode == SQL_DIAG_SELECT) {
      return SesamDBStatement.IS_SELECT;
    } else {
      return SesamDBStatement.IS_UPDATE;
    }
  }

  boolean isDMLUpdate() {
    // True only for DML statements other than SELECT. DDL and utility classes give false even
    // though getStmtType reports them as updates.
    if (m_stmtClass == SQL_CLASS_DML && m_stmtCode != SQL_DIAG_SELECT) {
      return true;
    } else {
      return false;
    }
  }

  int getStmtId() {
    return m_stmtId;
  }
  
  short getParamCount() {
    return m_paramCount;
  }
  
  short getStmtClass() {
    return m_stmtClass;
  }

  short getStmtCode() {
    return m_stmtCode;
  }
  
}

package de.allevel.sesam.dbaccess;

/**
 * One error reported by the server; each instance is logged at level 8 as soon as it is built.
 */
class SesamDBStatus {
  short m_errClass;    //!< Error class (short)
  short m_errCode;     //!< Error code (short)
  short m_rowNumber;   //!< Error row number
  byte  m_errOrigin;   //!< Origin of error (DESJOB/DESLIB)
  String m_errState;    //!< Error state
  String m_errMsg;      //!< Message text

  SesamDBStatus(short errClass, short errCode, short rowNumber,
                   byte errOrigin, String errState, String errMsg) {
    m_errClass = errClass;
    m_errCode = errCode;
    m_rowNumber = rowNumber;
    m_errOrigin = errOrigin;
    m_errState = errState;
    m_errMsg = errMsg;
    SesamLog.println(8, null,
                     "SesamDBStatus (Class " + m_errClass + "): " +
                     m_errMsg +
                     "(SQLSTATE=" + m_errState +
                     ",SQLCODE=" + m_errCode + ",ROW=" + m_rowNumber + ")");

  }
}

/*
 * Walks a byte buffer holding a block of result rows, row by row and column by column, and turns
 * it into column values. The constructor copies the block. init reads the column type bytes of the
 * first row to build one SesamColumn per column. fetch then calls next to step to the following
 * row and hands each column's bytes to those objects. next, isLast and fetch share one return
 * code: 1 when a row is available in this block, -1 when the block is used up but m_moreData says
 * more rows exist, and 0 when the result is complete.
 */
package de.allevel.sesam.dbaccess;

import java.sql.DataTruncation;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class SesamDBDataSet extends SesamValueGetter implements SesamDataManager {

  protected String         m_uid          = "";
  /**
   * Result set that receives warnings; when it is null, warnings and truncation notices are not
   * recorded.
   */
  protected SesamResultSet m_rs           = null;

  // database status
  protected SesamDBStatus[] m_dbStat      = null;

  // data
  protected byte[] m_data                 = null;

  // data length
  protected int    m_dataLen              = 0;

  // data offset
  protected int    m_dataOff          = 0;

  // work areas
  protected int   m_alen[]               = null;

  /**
   * Byte length of the current row's column area, read from the 4 bytes after the row's first
   * byte; next adds it plus 5 to find the following row.
   */
  protected int   m_rowLen               = 0;   // initialize if next is called

  // nRows
  protected int    m_rowCount            = 0;

  // nCols
  protected int    m_colCount            = 0;

  // fetch indexes
  protected int    m_rowIndex            = 0;

  /**
   * 1-based column whose start is m_colOff; findColumn moves both together, and next resets them
   * to column 1 at rowOff + 5.
   */
  protected int    m_colIndex            = 0;

  // fetch offsets
  protected int    m_rowOff              = 0;

  protected int    m_colOff              = 0;

  // was last value null ?
  protected boolean m_wasNull            = false;

  // more data available flag
  protected boolean m_moreData           = true;

  // constructor
  SesamDBDataSet() {
    // Leaves m_data null and m_rowCount 0 while m_moreData stays true, so next and isLast return
    // -1 and init returns null.
    m_alen  = new int[1];
    m_alen[0] = 0;
    println("--> new: OK");
  }

  SesamDBDataSet(String            uid,
                 SesamResultSet    res,
                 byte[]            data,
                 SesamDBStatus[]   stat,
                 int               len,
                 int               off,
                 boolean           moreData,
                 int               rows,
                 int               cols) {

    m_uid = uid;
    if (traceOn())
      SesamLog.println(8, m_uid, "SesamDBDataSet.new --> <"+len+">"+
                                 "<"+off+">"                +
                                 "<"+moreData+">"           +
                                 "<"+rows+">"               +
                                 "<"+cols+">");

    m_rs    = res;
    m_dbStat= stat;
    // Keeps its own copy of the first len bytes, so later writes to the caller's array do not
    // change this data set; off is where the row block starts inside it.
    m_data  = new byte[len];
    System.arraycopy( data, 0, m_data, 0, len );
    m_dataLen  = len;
    m_dataOff  = off;

    m_alen  = new int[1];
    m_alen[0] = 0;

    m_moreData = moreData;

    m_rowCount = rows;
    m_colCount = cols;

    if (traceOn()) println("new <-- OK");
  }



  /**
   * Not used for this data set; always returns null.
   */
  public SesamColumn[] init(ResultSetMetaData rsmd,
                            int               resultType,
                            boolean           isLocal,
                            String            catalog) throws SQLException {
    return null;
  }

  int getRowCount() {
    return m_rowCount;
  }

  int getColCount() {
    return m_colCount;
  }

  SesamResultSet getResultSet() {
    return m_rs;
  }

  /**
   * Acts only on the first status whose row number equals the current row index, with index 0
   * (before the first next) counted as row 1. SQLSTATE 02000 is ignored, a state of class 01
   * becomes a warning on the result set, and anything else is passed to SesamMsg.setSQLError.
   */
  void checkError() throws SQLException {
    for (int i = 0; i < m_dbStat.length; i++) {
      int rowIndex = m_rowIndex;
      if (rowIndex == 0)
        rowIndex++;

      if (rowIndex == m_dbStat[i].m_rowNumber) {

        if (traceOn())
          println("checkError: "+m_dbStat[i].m_errMsg);

        String errState = m_dbStat[i].m_errState;
        if (errState.compareTo("02000") != 0) {
          // A state shorter than two characters would make substring throw here.
          if (errState.substring(0,2).compareTo("01") == 0)
            {
              if (m_rs != null)
                m_rs.setWarnings(SesamMsg.getSQLWarning(m_uid,
                                                        m_dbStat[i].m_errOrigin,
                                                        m_dbStat[i].m_errState,
                                                        m_dbStat[i].m_errCode,
                                                        m_dbStat[i].m_errMsg));
            }
          else // error condition
            SesamMsg.setSQLError (m_uid, "next",
                                  m_dbStat[i].m_errOrigin,
                                  m_dbStat[i].m_errState,
                                  m_dbStat[i].m_errCode,
                                  m_dbStat[i].m_errMsg);
        }
        return;
      }
    }
  }

  /**
   * Returns an indicator if the last row in the result set is reached.
   */
  public int isLast() throws SQLException {
    if (traceOn())
      println("isLast --> <"+m_rowIndex+"> <"+m_rowCount+"> <"+m_moreData+">");

    // Example: with 10 rows in the block and all 10 already returned, this gives -1 if m_moreData
    // is set, so another block must be requested, and 0 otherwise.
    if (m_rowIndex < m_rowCount)
      return 1;
    else
      if (m_moreData)
        return -1;
      else
        return 0;
  }

  /**
   * Try to fetch a new row.
   */
  int next() throws SQLException {
    // Row layout is one byte, a 4-byte row length at offset +1, then the columns from offset +5.
    // The first row starts 6 bytes past m_dataOff, and each later one starts at the previous row
    // offset plus its length plus 5. For example, a row at 106 with length 40 puts the next row at
    // 151.
    int rc = 1;

    if (traceOn())
      println("next --> <"+m_dataOff+"> "+
              "<"+m_rowIndex+"> <"+m_rowCount+"> <"+m_rowOff+"> <"+m_rowLen+">");

    // Cleared on every step so wasNull does not report a null seen on the previous row.
    m_wasNull = false;

    // checkError reads m_dbStat.length, so it runs only when statuses were passed in; it checks
    // the row at the current index before advancing.
    if (m_dbStat != null)
      checkError();

    // more rows available in datastream
    if (m_rowIndex < m_rowCount) {

      // first row index -> set new offset
      if (m_rowIndex == 0)
        m_rowOff = m_dataOff + 6;
      else
        m_rowOff += (m_rowLen + 5);

      if (traceOn())
        println("next: rowOff = <"+m_rowOff+">");

      // initialize row
      m_rowLen  = getIntBytes(m_data, m_rowOff+1);
      // The cursor restarts at column 1 of the new row, which findColumn relies on when walking
      // forward.
      m_colIndex= 1;
      m_colOff  = m_rowOff + 5;
      m_rowIndex++;
    }
    // no rows available in buffer
    else {
      // -1 tells the caller the block is used up but more rows can be requested; 0 means the
      // result is complete.
      if (!m_moreData)
        rc = 0;
      else
        rc = -1;
    }

    if (traceOn())
      println("next <-- <"+rc+"> <"+m_rowIndex+"> <"+m_rowOff+"> <"+m_rowLen+"> "+
              "<"+m_colIndex+"> <"+m_colOff+">");

    return rc;
  }

  /**
   * Check if result set is empty.
   */
  public boolean isEmpty() {
    // Only this block's row count is looked at, not m_moreData.
    boolean rc = (m_rowCount <= 0);
    if (traceOn())
      println("isEmpty <-- <"+rc+">");
    return rc;
  }

  /**
   * Determine if the last field value is a null value.
   */
  boolean wasNull() throws SQLException {
    return m_wasNull;
  }

  /**
   * Access if more result rows available in database.
   */
  boolean isMoreData() {
    return m_moreData;
  }

  /**
   * Moves m_colIndex and m_colOff to a 1-based column of the current row by summing the sizes of
   * the columns before it. Forward moves continue from the current column; moving back restarts at
   * the row's first column. Example: from column 1 to column 3, where column 1 is type 2 (5 bytes)
   * and column 2 is type 7 with stored length 10 (15 bytes), the new offset is rowOff + 5 + 5 +
   * 15.
   */
  private void findColumn(int columnIndex) throws SQLException {
    byte type;
    int  colAdd;
    int  colLen = 0;
    int  col;

    if (traceOn())
      println("findColumn -> <"+columnIndex+">");

    // Indexes outside 1..m_colCount are reported with SQLSTATE 07009.
    if (columnIndex < 1 || columnIndex > m_colCount)
      SesamMsg.error (m_uid, "findColumn", "07009",
                      "( "+columnIndex+" )");

    if (columnIndex != m_colIndex) {
      if (columnIndex > m_colIndex) {
        // restart with current position
        colAdd = m_colOff;
        col    = m_colIndex;
      }
      else {
        colAdd = m_rowOff + 5;
        col = 1;
      }

      for (; col<columnIndex; col++) {
        type = m_data[colAdd];
        // A negative 16-bit value at offset +1 marks a null column, which takes only 3 bytes: the
        // type byte and that value.
        if (getShortBytes(m_data, colAdd+1) < 0)
          colLen = 3;
        else {
          switch (type) {
            case 7:
            case 32:
              // Variable-length columns take 5 header bytes plus the 16-bit length stored at
              // offset +3.
              colLen = 5 + getShortBytes(m_data, colAdd + 3);
              break;
            case 2:
              colLen = 5;
              break;
            case 3:
              colLen = 7;
              break;
            case 9:   // date
              colLen = 9;
              break;
            case 8:   // time
              colLen = 11;
              break;
            case 10:  // timestamp
              colLen = 17;
              break;
            case 5:   // decimal
            case 6:   // float
              colLen = 5 + getShortBytes(m_data, colAdd + 3);
              break;
            case 11:
              colLen = 237;
              break;

            default:
              if (traceOn())
                println("findColumn: ERROR invalid data type");
              SesamMsg.error (m_uid,
                              "findColumn("+columnIndex+")",
                              "07006");
          }
        }

        if (traceOn())
          println("findColumn: <"+colAdd+"><"+colLen+">");
        colAdd += colLen;
      }
      // The position is cached so a later forward request walks only from here.
      m_colIndex = columnIndex;
      m_colOff   = colAdd;
    }

    if (traceOn())
      println("findColumn <- <"+m_colIndex+"><"+m_colOff+">");
  }

  /**
   * Reads the signed 16-bit value of the column at m_colOff, so findColumn must have positioned
   * the cursor first. A negative value marks null, records 3 in m_alen and sets m_wasNull. A
   * positive value on a type 7 column with a result set attached reports a DataTruncation warning
   * with that length and the value at offset +3.
   */
  private boolean isNull(int columnIndex) {
    short colLen = 0;

    // signed 16 bit length, negative means null value
    colLen  = (short)((m_data[m_colOff+1] & 0xff) << 8);
    colLen += ((m_data[m_colOff+2] & 0xff) << 0);

    if (traceOn())
      println("isNull <"+columnIndex+"> : <"+colLen+">");

    if (colLen < 0) {
      m_alen[0]  = 3;
      m_wasNull  = true;
    }
    else
      {
        m_wasNull = false;
        if (colLen > 0 && m_rs != null)
          {
            switch (m_data[m_colOff]) {
              case 7:
                setDataTruncation (columnIndex, colLen, getShortBytes(m_data, m_colOff+3));
                break;
            }
          }
      }
    return m_wasNull;
  }

  /**
   * Builds the warning through SesamMsg.getDataTruncation and stores it on the result set; without
   * a result set nothing is recorded.
   */
  protected void setDataTruncation(int columnIndex,
                                   int colLen,
                                   short szMax)
  {
    if (traceOn())
      println("setDataTruncation <"+columnIndex+"><"+colLen+"><"+szMax+">");

    DataTruncation dt = SesamMsg.getDataTruncation(m_uid, columnIndex, false, true, colLen, szMax);
    if (m_rs != null)
      m_rs.setWarnings(dt);
  }

  /**
   * Builds one SesamColumn per column from the type bytes of the first row in the block, whose
   * columns start at m_dataOff + 6 + 5; fetch reuses these objects for every row. Returns null for
   * an empty block. Types 2 and 3 both map to integer values, and type 11 maps to strings.
   */
  public SesamColumn[] init() throws SQLException {

    if (m_rowCount == 0)
      return null;

    SesamColumn[] col = new SesamColumn[m_colCount];
    byte          tp  = 0;

    // offset of first column
    int colOff = m_dataOff + 6 + 5;

    for (int i=0; i<m_colCount; i++) {
      tp = m_data[colOff];
      // The size is needed only to step to the next column's type byte; a null column in the first
      // row still yields its type.
      int len = getLength(colOff, tp);

      switch (tp) {
        case 7:
        case 32:
          col[i] = new SesamStringValue();
          break;
        case 2:
        case 3:
          col[i] = new SesamIntValue();
          break;
        case 5:
          col[i] = new SesamDecimalValue();
          break;
        case 6:
          col[i] = new SesamFloatValue();
          break;
        case 11:
          col[i] = new SesamStringValue();
          break;
        case 8    : col[i] = new SesamTimeValue();      break;
        case 9    : col[i] = new SesamDateValue();      break;
        case 10:
          col[i] = new SesamTimestampValue();
          break;

        default:
          if (traceOn())
            println("init: ERROR invalid data type");
          SesamMsg.error(m_uid, "init("+i+")", "07006");
      }
      colOff += len;
    }
    return col;
  }


  /**
   * fetches one line of result data
   */
  public int fetch(SesamColumn[] col, int resultType) throws SQLException {
    // next advances the row and points m_colOff at its first column; a code of 0 or -1 is returned
    // unchanged and no column is touched.
    int rc = next();

    if (rc <= 0)
      return rc;

    // A local offset walks the columns, so m_colIndex and m_colOff stay at column 1 of the row.
    int colOff = m_colOff;
    byte[] data = m_data;

    for (int i=0; i<m_colCount; i++) {
      int colLen = getLength(colOff, data[colOff]);

      // Size 3 is what getLength gives for the null marker; every fixed-size type is larger.
      if (colLen == 3)
        col[i].setNullValue();
      else
        col[i].setValue(this, data, colOff);

      colOff += colLen;
    }
    return rc;
  }


  /**
   * Calculates length of column.
   */
  private int getLength(int colOff, int type) throws SQLException {
    // Uses the same size table as findColumn for the column starting at colOff; callers pass the
    // type byte read from m_data[colOff]. Unknown types are reported with SQLSTATE 07006.
    int colLen = 0;
    if (getShortBytes(m_data, colOff+1) < 0)
      colLen = 3;
    else {
      switch (type) {
        case 7:
        case 32:
          colLen = getShortBytes(m_data, colOff+3);
          colLen += 5;
          break;
        case 2:
          colLen = 5;
          break;
        case 3:
          colLen = 7;
          break;
        case 9:   // date
          colLen = 9;
          break;
        case 8:   // time
          colLen = 11;
          break;
        case 10:  // timestamp
          colLen = 17;
          break;
        case 5:   // decimal
        case 6:   // float
          colLen = getShortBytes(m_data, colOff+3);
          colLen += 5;
          break;
        case 11:
          colLen = 237;
          break;

        default:
          if (traceOn())
            println("getLength: ERROR invalid data type");
          SesamMsg.error(m_uid, "getLength", "07006");
      }
    }
    return colLen;
  }
}

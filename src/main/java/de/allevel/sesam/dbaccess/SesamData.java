package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

/**
 * Reads and writes big-endian values in m_data at the moving position m_offset.
 */
class SesamData extends SesamExtObject {

  protected String m_uid = "";

  static final String m_iso8859_1 = "ISO8859_1";

  /** Descriptor field types */
  static final int TDESC       =  49;     /* 0x31 1 byte */
  static final int TDATA       =  48;     /* 0x30 1 byte */
  static final int TSHORT      =   2;     /* 0x02 2 bytes */
  static final int TINT        =   3;     /* 0x03 4 bytes */
  static final int TSTRING     =   7;     /* 0x07 n bytes, SHORT value len */
  static final int TBLOB       =  11;     /* 0x0B n bytes, less than 32k long */
  static final int TUSTRING    =  32;     /* 0x20 Unicode, 2 byte per char */

  /** Relatvive offset */
  static final int TLEN        =   1;     /* tag len (BYTE) */
  static final int CLEN        =   1;     /* count len (BYTE) */
  static final int SLEN        =   2;     /* short len */
  static final int LLEN        =   4;     /* long len */

  /** Offsets for RABSEN/DESJOB-Descriptor */
  static final int OFVERS      =   4;     /* ClientVers, ServerVers */
  static final int OFSTA       =   6;     /* Job-Status */
  static final int OFTASTA     =   7;     /* Transaction-Status */
  static final int OFRESTA     =   8;     /* Result-Status */
  static final int OFBLSTA     =   9;     /* BLOB-Status */
  static final int OFREBLSTA   =  10;     /* BLOB-Status of rollbackable BLOB */
  static final int OFSTO       =  12;     /* Transport length */
  static final int OFDAT       =  16;     /* Offset Data in segment  */
  static final int OFSTOBLOB   =  20;     /* Transport length of BLOBs */
  static final int OFDATBLOB   =  24;     /* Offset of BLOBs */

  /** Offsets for REINIT/DESLIB-Descriptor */
  static final int IOFVERS      =   4;    /* CLientVers, ServerVers */
  static final int IOFOPC       =   6;    /* OpCodes */
  static final int IOFINB       =   8;    /* Instances */
  static final int IOFMDI       =  14;    /* Max. Data Instances */
  static final int IOFMBI       =  15;    /* Max. Blob Instances */
  static final int IOFBLON      =  16;    /* Offset Blob-Segments List or */
                                          /* Offset Instance Segment List */

  /** Header lengths */
  static final int LHDIN        =  36;    /* Header length INVOKE & RESULT */
  static final int LHDOUT       =  36;    /* Header length SUSPEND/INVOKE & RESULT */  

  /** DBCUA client version constants */
  static final int CLIENT_VERS  = 62960;
  
  static final int MAXSLICE= 31000;

  protected byte[] m_data;
  protected int    m_offset;
  protected int    m_len;

  protected byte[] b_blob;
  protected int    b_len;

  SesamData(byte[] data) 
  {
    m_data = data;
    m_offset = 0;
    m_len = 0;
  }

  /**
   * High byte first; 0x1234 is written as 0x12, 0x34 and m_offset grows by 2. Returns the new
   * offset.
   */
  final int setShortBytes(short value) 
  {
    m_data[m_offset++] = (byte)((value >>> 8) & 0xff);
    m_data[m_offset++] = (byte)((value >>> 0) & 0xff);

    return m_offset;
  }

  final int setIntBytes(int value) 
  {
    m_data[m_offset++] = (byte)((value >>> 24) & 0xff);
    m_data[m_offset++] = (byte)((value >>> 16) & 0xff);
    m_data[m_offset++] = (byte)((value >>> 8) & 0xff);
    m_data[m_offset++] = (byte)((value >>> 0) & 0xff);

    return m_offset;
  }

  /**
   * Each byte becomes one char from 0 to 255, so bytes above 0x7F are not sign-extended. m_offset
   * moves on by len.
   */
  final String getString(int len) 
  {

    if (traceOn()) 
    {
      printBytes("getString --> ", m_data, m_offset, len);
    }

    int i = m_offset;

    StringBuffer strBuf = new StringBuffer(len);

    for (; i < m_offset + len; i++) 
    {
      strBuf.append((char)(m_data[i] & 0xff));
    }

    m_offset += len;

    if (traceOn()) 
      println("getString <-- "+(strBuf == null ? "null" : strBuf.toString()));

    return strBuf.toString();
  }

  /**
   * Keeps the low byte of each char. A char above 0xFF is reported with 22021, e.g. 'é' (0xE9)
   * gives 0xE9, but 0x20AC is an error.
   */
  final byte[] getBytes(String s) throws SQLException
  {
    byte b[] = new byte[s.length()];
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      int high = c & 0xff00;
      int low = c & 0xff;
      if(high != 0)
        SesamMsg.error(m_uid, "getBytes", "22021");
      b[i] = (byte)low;
    }
    return b;
  }

  /**
   * Java evaluates operands left to right, so the first byte read is the high byte. The short cast
   * sign-extends: 0xFF 0xFE gives -2.
   */
  final short getShortBytes()
  {
    return (short)(((m_data[m_offset++]) & 0xff) << 8  |
                   ((m_data[m_offset++]) & 0xff) << 0);
  }

  /**
   * Reads at an absolute offset and leaves m_offset just past the two bytes.
   */
  final short getShortBytes(int offset)
  {
    short h = (short)(((m_data[offset++]) & 0xff) << 8  |
                      ((m_data[offset++]) & 0xff) << 0);
    m_offset =  offset;
    return h;
  }

  /**
   * Unsigned: 0xFF 0xFE gives 65534, not -2.
   */
  final int readUShort()
  {
    return ((m_data[m_offset++]) & 0xff) << 8  |
           ((m_data[m_offset++]) & 0xff) << 0;
  }

  /**
   * Reads at an absolute offset and leaves m_offset just past the four bytes.
   */
  final int getIntBytes(int offset)
  {
    int i = ((m_data[offset++]) & 0xff) << 24 |
             ((m_data[offset++]) & 0xff) << 16 |
             ((m_data[offset++]) & 0xff) << 8  |
             ((m_data[offset++]) & 0xff) << 0;

    m_offset =  offset;
    return i;
  }

  /**
   * 0x00 0x00 0x01 0x00 gives 256; m_offset grows by 4.
   */
  final int getIntBytes()
  {
    return ((m_data[m_offset++]) & 0xff) << 24 |
           ((m_data[m_offset++]) & 0xff) << 16 |
           ((m_data[m_offset++]) & 0xff) << 8  |
           ((m_data[m_offset++]) & 0xff) << 0;
  }

  protected void conversionError(String m, String sqlState) throws SQLException
  {
    SesamMsg.error(m_uid, "SesamData." + m, sqlState);
  }

  protected void conversionError(String m, String sqlState, String detail) throws SQLException
  {
    SesamMsg.error(m_uid, "SesamData." + m, sqlState, "(" + detail + ")");
  }
}

/*
 * Decodes values from the byte buffer m_data at the cursor m_offset. Plain reads take the bytes as
 * they are. The T-prefixed reads first consume a one-byte tag and throw S2V98 when it does not
 * match, then read the value that follows it. With tracing on, each read logs the raw bytes before
 * decoding and the value after.
 */
package de.allevel.sesam.dbaccess;

import java.io.BufferedInputStream;
import java.sql.SQLException;

class SesamReader extends SesamData
{
  protected BufferedInputStream m_bin;
                                                                                               
  SesamReader(BufferedInputStream bin, byte data[])
  {
    super(data);
   
    m_bin  = bin;
  }
 
  /**
   * Reads four bytes at the absolute position start; the trace shows those same four bytes.
   */
  int readInt(int start)
  {
    if (traceOn())
      printBytes("readInt --> ", m_data, start, 4);
    
    int i = getIntBytes(start);
                                                                                                         
    if (traceOn())
      println("readInt <-- " + i);
                                                                                                         
    return i;
  }

  int readInt()
  {
    if (traceOn())
      printBytes("readInt() --> ", m_data, m_offset, 4);
                                                                                                         
    int i = getIntBytes();

    if (traceOn())
      println("readInt() <-- " + i);
                                                                                                         
    return i;
  }
                                                                            
  /**
   * The trace covers the tag plus four bytes. The int is read at the position just after the tag,
   * which checkType has already passed.
   */
  int readTInt()
  throws SQLException
  {
    if (traceOn())
      printBytes("readTInt --> ", m_data, m_offset, 4 + 1);

    checkType(TINT);

    int i = getIntBytes(m_offset);
     
    if (traceOn())
      println("readTInt <-- " + i);
    
    return i;
  }

  short readShort()
  {
    if (traceOn())
      printBytes("readShort --> ", m_data, m_offset, 2);
                                                                                                         
    short s = getShortBytes();
                                                                                                         
    if (traceOn())
      println("readShort <-- <" + s + ">"); 
                                                                                                         
    return s;
  }

  short readTShort()
  throws SQLException
  {
    if (traceOn())
      printBytes("readTShort --> ", m_data, m_offset, 2 + 1);
                                                                                                         
    checkType(TSHORT);
   
    short s = getShortBytes(m_offset);
                                                                                                         
    if (traceOn())
      println("readTShort <-- <" + s + ">"); 
     
    return s;
  }

  /**
   * The layout is the tag, then a two-byte length read through readShort, then that many bytes of
   * string data.
   */
  final String readTString()
  throws SQLException
  {
    checkType(TSTRING);
                                                                                                         
    return getString(readShort());
  }
                                                                                                         
  short readByte()
  {
    if (traceOn())
      printBytes("readByte --> ", m_data, m_offset, 1);

    // Masking with 0xFF keeps the result in 0 to 255. A byte 0xF0 gives 240, not -16.
    short b = (short)((m_data[m_offset++] & 0xFF) << 0);

    if (traceOn())
      println("readByte <-- <" + b + ">");

    return b;
  }

  short readTByte()
  throws SQLException
  {
    if (traceOn())
      printBytes("readTByte --> ", m_data, m_offset, 1);

    checkType(1);

    short b = (short)((m_data[m_offset++] & 0xFF) << 0);
                                                                                                         
    if (traceOn())
      println("readByte <-- <" + b + ">");
                                                                                                         
    return b;
  }

  final void checkType(int t)
  throws SQLException
  {
    // m_offset moves past the tag before the comparison, so the tag is consumed even on a
    // mismatch. The reported position is one past the tag, so a tag at 10 is reported as position
    // 11.
    if (m_data[m_offset++] != (byte)t)
    {
      println("checkType <--  wrong tag");
      
      SesamMsg.error(m_uid, "checkType", "S2V98", "at position " + m_offset + " (should be " + t + " )");
    }
  }
}

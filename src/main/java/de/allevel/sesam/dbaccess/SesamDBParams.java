package de.allevel.sesam.dbaccess;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Holds one encoded byte array per statement parameter. Callers pass 1-based indexes to addItem(),
 * but getItem() takes a 0-based index.
 */
class SesamDBParams extends SesamExtObject {
  //---------------------------------------------------------------------------
  // data member
  //---------------------------------------------------------------------------
  private String m_uid = "";

  // parameter vector for parameter storing
  private Vector <byte[]> m_items;

  // values for information about m_items
  private int  m_itemsSize  = 0;
  private int  m_itemsCount = 0;
  private int  m_paramsCount = 0;

  //---------------------------------------------------------------------------
  // constructor
  //---------------------------------------------------------------------------
  SesamDBParams(int paramCount) {
    m_paramsCount = paramCount;
    //
    // create a Vector with the parameter count as initial capacity and
    // increment value; all vector entries are marked empty (null)
    //
    if (paramCount == 0)
      paramCount = 1;
    m_items = new Vector<byte[]> (paramCount, paramCount);
    //
    // changes the size of this vector
    // all new entries will get the value null
    //
    m_items.setSize(paramCount);
    m_itemsSize = paramCount;
  }

  //---------------------------------------------------------------------------
  // class methods
  //---------------------------------------------------------------------------

  /**
   * Add a parameter to the parameter array.
   *
   * @param  index  index in parameter array
   * @param  item   parameter to add
   *
   * @exception  SQLException  in case of an error
   */
  void addItem(int index, byte[] item) throws SQLException {
    if (traceOn())
      println("addItem --> index "+index+", size "+m_itemsSize);
    //
    // Parameter der Form 1..n
    // but internally Format 0..n-1
    //
    verify( index );
    //
    // wenn der Eintrag NULL liefert handelt es sich hier um einen nicht
    // bekannten Eintrag -> inkrementiere m_itemsCount
    //
    if ( m_items.elementAt(index-1) == null )
      m_itemsCount++;

    try {
      //
      // index-1 ist der interne Wert fuer den Zugriff.
      //
      m_items.setElementAt(item, index-1);
    }
    catch(Exception e) {
      SesamMsg.error(m_uid, "addItem", "S2V90",
                     e.getMessage()+" at index "+index+"("+m_itemsSize+")");
    }

    if (traceOn())
      println("addItem <-- itemsCount "+m_itemsCount);
  }

  /**
   * Check if value is a valid index into parameter array.
   *
   * @param  index  index in parameter array
   *
   * @exception  SQLException  if there is no valid index
   */
  void verify(int index) throws SQLException {
    if ( index <=0 || index > m_paramsCount )
      SesamMsg.error (m_uid, "verify", "07009");
  }

  /**
   * Get number of used parameters in array.
   *
   * @return  number of used parameters
   *
   * @exception  SQLException  in case of an error
   */
  int getCount() throws SQLException {
    return m_itemsCount;
  }

  /**
   * Calculates the size of DBParams.
   *
   * @return  size of DBParams
   *
   * @exception  SQLException
   */
  int getLength() throws SQLException {
    int len = 0;

    // Unset slots are skipped, as in getBytes.
    for (int i=0; i<m_items.size(); i++)
      if (m_items.elementAt(i) != null)
        len += m_items.elementAt(i).length;

    return len;
  }

  /**
   * Clears m_items.
   *
   * @exception  SQLException  in case of an error
   */
  void clear() throws SQLException {
    //
    // create a Vector with the initial capacity and increment value = default
    // all vector entries are marked empty (null)
    //
    m_items = new Vector<byte[]> (m_itemsSize);
    //
    // changes the size of this vector
    // all new entries will get the value null
    //
    m_items.setSize(m_itemsSize);
    m_itemsCount = 0;

    if (traceOn())
      println("clear <-- size "+m_itemsSize);
  }

  /**
   * Return parameter at index.
   *
   * @param  index  index in parameter array
   *
   * @return  requested parameter
   *
   * @exception  SQLException  in case of an error
   */
  byte[] getItem(int index) throws SQLException {
    // index is 0-based here, so the messages report index+1.
    if (traceOn())
      println("getItem --> index "+index+
	      "  [itemsCount = "+m_itemsCount+", itemsSize = "+m_itemsSize+"]");

    byte[] item;

    if (m_itemsSize <= index)
      {
	SesamMsg.error (m_uid, "getItem", "07009",
			" - wrong index "+(index+1)+"("+m_itemsCount+")");
	return null;
      }

    if (m_items.elementAt(index) == null)
      {
	SesamMsg.error (m_uid, "getItem", "07001",
			" at index "+(index+1)+"("+m_itemsCount+")");
	return null;
      }
    else
      {
	// Returns a copy, so changes by the caller do not reach the stored parameter.
	item = new byte[m_items.elementAt(index).length];
	System.arraycopy(m_items.elementAt(index), 0, item, 0, item.length);

        if (traceOn())
          printBytes("getItem <-- ", item, 0, item.length);

	return item;
      }
  }

  /**
   * Calculates the parameter bytes and returns them.
   */
  byte[] getBytes() {
    int length = 0;
    int off = 0;
    byte[] bytes;

    if (traceOn())
      println("getBytes: itemsCount = "+m_itemsCount+"  itemsSize = "+m_itemsSize);

    for (int i=0; i<m_items.size(); i++) {
      if (m_items.elementAt(i) != null)
        length += m_items.elementAt(i).length;
    }

    // Unset slots are skipped. Values are joined in index order, and the buffer has two extra
    // bytes at the end that stay zero.
    bytes = new byte[length+2];

    for (int i=0; i<m_items.size(); i++) {
      if (m_items.elementAt(i) != null) {
        length = m_items.elementAt(i).length;
        System.arraycopy(m_items.elementAt(i), 0,
                         bytes, off,
                         length);
        off += length;
      }
    }

    if (traceOn())
      printByteArray ("\nByteArray", bytes, 0, bytes.length);

    return bytes;
  }

  /**
   * Create a new copy of this object
   */
  public SesamDBParams copy() {
    SesamDBParams params = new SesamDBParams(m_itemsSize);
    params.m_itemsSize  = m_itemsSize;
    params.m_itemsCount = m_itemsCount;
    params.m_paramsCount= m_paramsCount;

    // Vector.clone copies the slot list but not the byte arrays, so both objects share the same
    // parameter arrays.
    if (m_items != null)
      params.m_items = (Vector)m_items.clone();

    return params;
  }
}

/*
 * Holds one integer column value with a null flag, filled either from a byte buffer through a
 * getter or set directly, and converts it on demand to the other getter types. The short and byte
 * getters check the range and report state 22003 through conversionError when the value does not
 * fit. A null value reads as 0, false or null.
 */
package de.allevel.sesam.dbaccess;

import java.math.BigDecimal;
import java.sql.SQLException;

final  class SesamIntValue extends SesamNumericValue implements SesamColumn {
    
    private int m_value;
 
    public void setValue(SesamValueGetter getter, byte[] buffer, int offset) 
    throws SQLException {
	m_isNull = false;
	m_value = getter.getIntValue(buffer, offset);
    }

    void setValue(int value) 
	throws SQLException {
	m_isNull = false;
	m_value = value;
    }

    public void setNullValue() {
	m_isNull = true;
	// Resetting to 0 lets getInt and getLong, which skip the null check, return 0 for a null
	// column.
	m_value = 0;
    }
 
    public short getShort() throws SQLException {
	if (m_isNull) 
		return 0;
	else {
	    // A value of 40000 fails this check and is reported; the bare cast would wrap it to
	    // -25536.
	    if (m_value < -32768 || m_value > 32767){
		conversionError("getShort", "22003");}
	    return (short)m_value;
        }
    }

    public int getInt() throws SQLException { 
	return m_value; 
    }
    public long getLong() throws SQLException {
	return m_value;
    }

    public boolean getBoolean() throws SQLException {
	return m_isNull ? false : m_value != 0;
    }

    public byte getByte() throws SQLException { 
	if (m_isNull) 
	    return 0;
	else {
	    if (m_value < -128 || m_value > 127){
		conversionError("getByte", "22003");}
	    return (byte)m_value;
	}
    }

    public float getFloat() throws SQLException {
	return m_isNull ? 0 : (float)m_value;
    }

    public double getDouble() throws SQLException {
	return m_isNull ? 0 : (double)m_value;
    }
    
    public java.math.BigDecimal getBigDecimal() 
    throws SQLException {
	if (m_isNull)
	    return null;
	else
	    return new java.math.BigDecimal((double)m_value);
    } 

    public java.math.BigDecimal getBigDecimal(int scale) 
    throws SQLException {
	if (m_isNull)
	    return null;
	else
	    return setScale(getBigDecimal(), scale);
    }

    public String getString() throws SQLException {
	if (m_isNull)
	    return null;
	else 
	    return Integer.toString(m_value); 
    }
    
    public Object getObject() throws SQLException {
	if (m_isNull)
	    return null;
	else
	    return new Integer(getInt());
    }

}

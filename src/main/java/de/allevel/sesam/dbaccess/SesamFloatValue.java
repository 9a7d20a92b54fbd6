/*
 * Holds one float, double or numeric column value as the text read from the buffer, and converts
 * it on each getter call. setValue stores the text and clears the null flag. Each numeric getter
 * trims and parses the text, checks the target range and reports failures through conversionError
 * with SQLState 22003. A null value yields 0, false or null from every getter.
 */
package de.allevel.sesam.dbaccess;

import java.math.BigDecimal;
import java.sql.SQLException;

//******************************************************************************
//* Represents a numeric value for Float/Double/Numeric                        *
//******************************************************************************

class SesamFloatValue extends SesamNumericValue implements SesamColumn
{

  void setValue(String val)
  {
    m_isNull = false;
    m_value = val;
  }

  /**
   * The getter reads the text at offset in buffer; the value is not checked until a getter runs.
   */
  public void setValue(SesamValueGetter getter, byte buffer[], int offset) throws SQLException
  {
    m_isNull = false;
    m_value = getter.getStringValue(buffer, offset);
  }


  public short getShort() throws SQLException
  {
    if (m_isNull)
      return 0;
    try
    {
      // getInt does the parsing, so 70000 passes there and is then rejected by the short range
      // test.
      int value = getInt();
      if (value < Short.MIN_VALUE || value > Short.MAX_VALUE)
        conversionError("getShort", "22003");
      return (short)value;
    }
    catch (NumberFormatException nfe)
    {
      conversionError("getShort", "22003", nfe.getMessage());
    }
    return 0;
  }

  public int getInt() throws SQLException
  {
    if (m_isNull)
      return 0;

    int value = 0;
    String tmp = m_value.trim();
    try
    {
      // Plain integers succeed here; text such as 12.7 or 1.5e3 falls through to the fallback
      // below.
      value = Integer.parseInt(tmp);
    }
    catch (NumberFormatException nfe)
    {
      try
      {
	// Parsing as Double first rejects text that is not a number at all before the manual paths
	// run.
	Double dv = new Double(tmp);
        // An exponent marker after the first character selects conversion through double. The
        // range is checked before intValue truncates, so 1.5e3 gives 1500.
        int ipos = tmp.indexOf('e');
        if (ipos <= 0)
          ipos = tmp.indexOf('E');
        if(ipos > 0)
        {
          double dval = dv.doubleValue();
          if(dval < Integer.MIN_VALUE || dval > Integer.MAX_VALUE)
	    throw new NumberFormatException(tmp + " too big or too small");
          value = dv.intValue();
        }
        else
        {
          // Without an exponent, a decimal point is required. The integer part is parsed, and the
          // first fraction digit rounds half away from zero: 12.7 gives 13, 12.34 gives 12, -12.5
          // gives -13 and 12. gives 12, while .5 fails because its integer part is empty.
          ipos = tmp.indexOf('.');
    	  if (ipos < 0)
            throw new NumberFormatException(tmp + " invalid number");
	  int len = tmp.length();
          value = Integer.parseInt(tmp.substring(0, ipos));
          if(len > (ipos + 1))
          {
            int rounder = Integer.parseInt(tmp.substring(ipos+1, ipos+2));
	    if(rounder >= 5)
              if(!tmp.startsWith("-")) 
	        value++;
	      else
                value--;
          }
        }
      }
      catch (NumberFormatException nfe_2)
      {
	conversionError("getInt", "22003", nfe_2.getMessage());
      }
    }
    return value;
  }

  /**
   * Same conversion as getInt, using long parsing and Long bounds.
   */
  public long getLong() throws SQLException
  {
    if (m_isNull)
      return 0;
    long value = 0;
    String tmp = m_value.trim();
    try
    {
      value = Long.parseLong(tmp);
    }
    catch (NumberFormatException nfe)
    {
      //
      // Remember: Valid DB value may be 123.0
      //
      try
      {
	Double dv = new Double(tmp);
        int ipos = tmp.indexOf('e');
        if (ipos <= 0)
          ipos = tmp.indexOf('E');
        if(ipos > 0)
        {
          double dval = dv.doubleValue();
          if(dval < Long.MIN_VALUE || dval > Long.MAX_VALUE)
	    throw new NumberFormatException(tmp + " too big or too small");
          value = dv.longValue();
        }
        else
        {
          ipos = tmp.indexOf('.');
	  if (ipos < 0)
            throw new NumberFormatException(tmp + " invalid number");
	  int len = tmp.length();
          value = Long.parseLong(tmp.substring(0, ipos));
          if(len > (ipos + 1))
          {
            long rounder = Long.parseLong(tmp.substring(ipos+1, ipos+2));
	    if(rounder >= 5)
              if(!tmp.startsWith("-")) 
	        value++;
	      else
                value--;
          }
        }
      }
      catch (NumberFormatException nfe_2)
      {
	conversionError("getLong", "22003", nfe_2.getMessage());
      }
    }
    return value;
  }


  public boolean getBoolean() throws SQLException
  {
    if (m_isNull)
      return false;
    // Any nonzero result of getInt's rounding counts as true, so 0.4 gives false and 0.5 gives
    // true.
    return getInt() != 0;
  }


  public byte getByte() throws SQLException
  {
    if (m_isNull)
      return 0;
    int value = getInt();
    if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE)
      conversionError("getByte", "22003");
    return (byte)value;
  }


  public float getFloat() throws SQLException
  {
    if (m_isNull)
      return (float)0.0;
    float value = (float)0.0;
    try
    {
      // Parsing through Double and then narrowing turns out-of-range text into infinity, which the
      // test below catches; for example, 1e39 becomes float infinity and is rejected.
      value = new Double(m_value.trim()).floatValue();
    }
    catch (Exception e)
    {
      conversionError("getFloat", "22003", e.getMessage());
      return (float)0.0;
    }
    if (value < -Float.MAX_VALUE || value > Float.MAX_VALUE)
      conversionError("getFloat", "22003");
    return value;
  }


  public double getDouble() throws SQLException
  {
    if (m_isNull)
      return 0.0;
    double value = 0.0;
    try
    {
      // Text beyond double range, such as 1e400, parses to infinity and fails the check below.
      value = new Double(m_value.trim()).doubleValue();
    }
    catch (Exception e)
    {
      conversionError("getDouble", "22003", e.getMessage());
      return 0.0;
    }
    if (value < -Double.MAX_VALUE || value > Double.MAX_VALUE)
      conversionError("getDouble", "22003");
    return value;
  }

  public BigDecimal getBigDecimal() throws SQLException
  {
    if (m_isNull)
      return null;
    try
    {
      // BigDecimal keeps the exact digits, and the doubleValue test rejects magnitudes beyond
      // double range, such as 1E400.
      BigDecimal bd = new BigDecimal(m_value.trim());
      double value = bd.doubleValue();
      if (value < -Double.MAX_VALUE || value > Double.MAX_VALUE)
        conversionError("getBigDecimal", "22003");
      return bd;
    }
    catch (NumberFormatException nfe)
    {
      try
      {
        // Text that BigDecimal refuses but Double accepts, such as 0.1d, goes through a double, so
        // the result carries the full binary expansion of the nearest double. Infinity parses as a
        // Double, but the infinite double is refused here and ends in the inner catch.
        return new BigDecimal(new Double(m_value.trim()).doubleValue());
      }
      catch (NumberFormatException nfe_2)
      {
        conversionError("getBigDecimal", "22003", nfe_2.getMessage());
        return null;
      }
    }
  }

  public BigDecimal getBigDecimal(int scale) throws SQLException
  {
    if (m_isNull)
      return null;
    // The inherited setScale does the scaling on the full-precision value.
    return setScale(getBigDecimal(), scale);
  }


  /**
   * Returns the stored text untrimmed, unlike the numeric getters.
   */
  public String getString() throws SQLException
  {
    if (m_isNull)
      return null;
    else
      return m_value;
  }


  public Object getObject() throws SQLException
  {
    // Always returns a Double, even for numeric text, so digits beyond double precision are lost;
    // getBigDecimal keeps them.
    if (m_isNull)
      return null;
    else
      return new Double(getDouble());
  }

  // Internal error handling management


  protected void conversionError(String from, String sqlState, String detail) throws SQLException
  {
    // The detail goes in parentheses after the class and method name.
    SesamMsg.error(null, getClass().getName() + "." + from, sqlState, "(" + detail + ")");
  }

}

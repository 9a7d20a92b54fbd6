/*
 * A base type for numeric column values that keeps a null flag and a string value. setScale brings
 * a BigDecimal to a given scale by editing its string form: extra digits are cut with half-up
 * rounding away from zero, and missing digits are padded with zeros. Each date, time and timestamp
 * getter raises SQLSTATE 07006 through conversionError.
 */
package de.allevel.sesam.dbaccess;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

class SesamNumericValue extends SesamObject
{
  protected boolean m_isNull;
  protected String  m_value;

  public void setNullValue()
  {
		m_isNull = true;
		m_value  = null;
	}

  public boolean wasNull()
	{
		return m_isNull;
  }

  /**
   * cut is the number of fraction digits minus scale. For 1.235 with scale 2, str is "1.235",
   * comma is 1 and cut is 5-1-1-2=1, so the digit 5 is read, "1.23" is kept and 0.01 is added,
   * giving 1.24. For "12" with scale 2, cut is -2 and the result is 12.00. A negative scale leaves
   * a value that has a decimal point unchanged.
   */
  BigDecimal setScale(BigDecimal bd, int scale)
  {
    String str = bd.toString();

    int comma  = str.indexOf('.'),
        length = str.length(),
        cut    = (comma < 0) ? (- scale) :
                 (length - comma - 1 - scale);

    if (cut == 0)
      return bd;

    BigDecimal round;

    if (cut > 0)
    {
      if (comma < 0 || scale < 0)
        return bd;

      // The first digit dropped, which is the one right after the last digit kept.
      int digit = Integer.parseInt(str.substring(comma + scale + 1, comma + scale + 2));

      str = new String(str.substring(0, comma + scale + 1));

      round = new BigDecimal(str);

      if (digit >= 5)
      {
        // One unit in the last kept place, for example 0.01 when scale is 2.
        BigDecimal add = new BigDecimal(new BigInteger("1"), scale);

        // The sign comes from the value itself: the kept digits of -0.5 are zero.
        if (bd.signum() >= 0)
        {
          round = round.add(add);
        }
        else
        {
          round = round.subtract(add);
        }
      }

      return round;
    }
    else if (cut < 0)
    {
      // Pads with zeros, adding a decimal point first when there is none, so that exactly scale
      // fraction digits remain.
      StringBuffer sb = new StringBuffer(str);

      if (comma < 0)
        sb.append('.');

      cut = -cut;

      for (int i = 0; i < cut; i++)
        sb.append('0');

      round = new BigDecimal(sb.toString());

      return round;
    }

		return bd;
  }

  /**
   * SesamMsg.error always throws, so none of these return statements is ever reached.
   */
  public Date getDate()
  throws SQLException     // raises exception by default
  {
    conversionError("getDate", "07006");
    return null;
  }

  public Date getDate(Calendar cal)
  throws SQLException     // raises exception by default
  {
    conversionError("getDate", "07006");
    return null;
  }

  public Time getTime()
  throws SQLException     // raises exception by default
  {
    conversionError("getTime", "07006");
    return null;
  }

  public Time getTime(Calendar cal)
  throws SQLException     // raises exception by default
  {
    conversionError("getTime", "07006");
    return null;
  }

  public Timestamp getTimestamp()
  throws SQLException     // raises exception by default
  {
    conversionError("getTimestamp", "07006");
    return null;
  }

  public Timestamp getTimestamp(Calendar cal)
  throws SQLException     // raises exception by default
  {
    conversionError("getTimestamp", "07006");
    return null;
  }

  /**
   * The location reported is the runtime class name plus the getter name. No uid is passed.
   */
  protected void conversionError(String from, String sqlState)
  throws SQLException
  {
    SesamMsg.error(null, getClass().getName() + "." + from, sqlState);
  }

}

/*
 * Base for date and time column values. It keeps the null flag that subclasses set and test, and
 * answers each numeric getter by calling conversionError with SQLSTATE 07006, so a real conversion
 * exists only where a subclass overrides a getter.
 */
package de.allevel.sesam.dbaccess;

import java.math.BigDecimal;
import java.sql.SQLException;

class SesamDateTimeValue extends SesamObject{

   /**
    * Set by setNullValue and by subclass setters; subclass getters test it to return null instead
    * of converting.
    */
   protected boolean m_isNull;

   public SesamDateTimeValue(){ }

   public void setNullValue(){
      m_isNull = true;
   }

   /**
    * Tells whether the current value is SQL NULL, as last set by setNullValue or a subclass
    * setter.
    */
   public boolean wasNull(){
      return m_isNull;
   }

   // numeric conversions

   public short getShort() throws SQLException{
      conversionError("getShort", "07006");

      return 0; // dummy only
   }

   public int getInt() throws SQLException{
      conversionError("getInt", "07006");

      return 0; // dummy only
   }

   public long getLong() throws SQLException{
      conversionError("getLong", "07006");

      return 0; // dummy only
   }

   public boolean getBoolean() throws SQLException{
      conversionError("getBoolean", "07006");

      return false; // dummy only
   }

   public byte getByte() throws SQLException{
      conversionError("getByte", "07006");

      return 0; // dummy only
   }

   public float getFloat() throws SQLException{
      conversionError("getFloat", "07006");

      return 0; // dummy only
   }

   public double getDouble() throws SQLException{
      conversionError("getDouble", "07006");

      return 0; // dummy only
   }

   public BigDecimal getBigDecimal() throws SQLException{
      conversionError("getBigDecimal", "07006");

      return null; // dummy only
   }

   public BigDecimal getBigDecimal(int scale) throws SQLException{
      conversionError("getBigDecimal", "07006");

      return null; // dummy only
   }

   // conversion methods

   protected void conversionError(String methodName, String sqlstate) throws SQLException{
      // The message key joins the runtime class name and the method, e.g.
      // de.allevel.sesam.dbaccess.SesamDateValue.getTime, so the report names the subclass
      // actually called, not this base class.
      SesamMsg.error(null, getClass().getName() + "." + methodName, sqlstate);
   }

   /**
    * Same key as above, with the detail text wrapped in parentheses as an extra argument, e.g. a
    * parse message m is passed as "(m)".
    */
   protected void conversionError(String methodName, String sqlstate, String detail) throws SQLException{
      SesamMsg.error(null, getClass().getName() + "." + methodName, sqlstate,
                           "(" + detail + ")");
   }
}

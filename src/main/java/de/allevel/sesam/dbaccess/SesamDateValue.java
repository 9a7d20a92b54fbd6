/*
 * Holds one date column value as year, month and day. They are filled directly or by a
 * SesamValueGetter decoding a byte buffer, then turned into a Date, Timestamp, String or Object
 * through a Calendar. A null value gives null from each getter, and time conversions report
 * SQLSTATE 07006.
 */
package de.allevel.sesam.dbaccess;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

final class SesamDateValue extends SesamDateTimeValue implements SesamColumn {

   private int m_year;
   private int m_month;
   private int m_day;

   /**
    * The month goes straight into Calendar.set, so it must be zero-based: March is stored as 2.
    */
   void setValue(boolean isNull, int year, int month, int day) {
      m_isNull = isNull;
      m_year = year;
      m_month = month;
      m_day = day;
   }

   /**
    * Clears the null flag first, then lets vg decode the date from b starting at pos into this
    * object.
    */
   public void setValue(SesamValueGetter vg, byte[] b, int pos) throws SQLException {
      m_isNull = false;
      vg.getDateValue(this, b, pos);
   }

   public String getString() throws SQLException {

      String s = null;

      if (! m_isNull){
         // Built from the default-calendar Date, so the text has the Date.toString form
         // yyyy-mm-dd.
         s = getDate().toString();
      }

      return s;
   }

   // date conversions

   public Date getDate() throws SQLException{

      Date d = null;

      if (! m_isNull){
         d = getDate(Calendar.getInstance());
      }

      return d;
   }

   public Date getDate(Calendar cal) throws SQLException{

      Date d = null;

      if (! m_isNull){

         // The caller's Calendar is changed in place, and its time zone decides which instant
         // midnight of the stored day becomes.
         cal.set(m_year, m_month, m_day, 0, 0, 0);
         // The six-field set leaves milliseconds as they were, so they are cleared here to land
         // exactly on midnight.
         cal.set(Calendar.MILLISECOND, 0);
         d = new Date(cal.getTime().getTime());
      }

      return d;
   }

   // time conversions

   public Time getTime() throws SQLException{

      Time t = null;

      if (! m_isNull){
         conversionError("getTime", "07006");
      }
      return t; // dummy !
   }

   public Time getTime(Calendar cal) throws SQLException{

      Time t = null;

      if (! m_isNull){
         conversionError("getTime", "07006");
      }
      return t; // dummy !
   }

   // timestamp conversions

   public Timestamp getTimestamp() throws SQLException{

      Timestamp st = null;

      if (! m_isNull){
         st = getTimestamp(Calendar.getInstance());
      }
      return st;
   }

   public Timestamp getTimestamp(Calendar cal) throws SQLException{

      Timestamp st = null;

      if (! m_isNull){

         cal.set(m_year, m_month, m_day, 0, 0, 0);

         st = new Timestamp(cal.getTime().getTime());
         // Milliseconds are not reset on the calendar here, but setNanos(0) replaces the whole
         // fractional second, so the result still lands on midnight.
         st.setNanos(0);
      }

      return st;
   }

   public Object getObject() throws SQLException{
      return getDate();
   }

}

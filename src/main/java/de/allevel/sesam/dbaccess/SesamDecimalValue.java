/*
 * Holds a decimal column value as text and returns it as a BigDecimal, falling back to a double
 * parse when the text is not plain BigDecimal syntax.
 */
package de.allevel.sesam.dbaccess;

import java.math.BigDecimal;
import java.sql.SQLException;

final class SesamDecimalValue extends SesamFloatValue implements SesamColumn {

   private int m_scale;

   void init(String str, int scale) {
      m_isNull = false;
      m_value = str;
      m_scale = scale;
   }

   public BigDecimal getBigDecimal() throws SQLException{

      BigDecimal bdvalue = null;

      if (! m_isNull){

         try{
            bdvalue = new BigDecimal( m_value.trim() );
         }
         catch(NumberFormatException e1){

            try{
               // Reached for text that Double accepts but BigDecimal does not, such as "2.5d".
               // "NaN" fails here as well and is reported with SQLSTATE 22003.
               bdvalue = new BigDecimal( new Double(m_value.trim()).doubleValue() );
            }
            catch(NumberFormatException e2){
               conversionError("getBigDecimal", "22003", e2.getMessage());
            }
         }
      }
      return bdvalue;
   }

   public Object getObject() throws SQLException{
      return getBigDecimal();
   }
}

/*
 * Encodes JDBC parameter values into tagged byte layouts and checks date, time and timestamp
 * strings before they are encoded. Every encoding starts with a one-byte type tag. Most value
 * forms then add a two-byte zero pad and either a two-byte length with a payload or fixed-width
 * short fields, while a null is a tag followed by -1. The first group of setters writes into a
 * caller-supplied buffer at pos and returns the position just past its bytes, so calls can be
 * chained to build one message; the second group allocates an exactly sized array per value. Trace
 * output is produced only when traceOn() is true.
 */
package de.allevel.sesam.dbaccess;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Uses inherited members for tracing, the tag constants, getBytes, conversionError and
 * setShortBytes/setIntBytes, which return the position after the bytes they write.
 */
class SesamValueSetter
extends SesamValues {

  SesamValueSetter() {
  }
  
  /**
   * Setter methods writing into a given buffer
   */
  
  int setByte (byte val, byte[] buf, int pos) {
    // savePos keeps the start so the trace dumps exactly the bytes this call wrote; every buffer
    // setter follows this pattern, and the caller must leave room in buf from pos on.
    int savePos=pos;
    if (traceOn()) println("setByte --> "+val+" ("+pos+")");
    buf[pos++]=val;
    if (traceOn()) printBytes("setByte <-- ", buf, savePos, pos-savePos);
    return pos;
  }
  
  int writeTInt (int val, byte[] buf, int pos) {
    // The T variants put a tag byte before the raw value: here one TINT byte, then the int bytes,
    // with no pad; writeInt below writes the same int untagged.
    int savePos=pos;
    if (traceOn()) println("writeTInt --> "+val+" ("+pos+")");
    buf[pos++]=(byte)TINT;
    pos=setIntBytes(val, buf, pos);
    if (traceOn()) printBytes("writeTInt <-- ", buf, savePos, pos-savePos);
    return pos;
  }
  
  int writeInt (int val, byte[] buf, int pos) {
    int savePos=pos;
    if (traceOn()) println("writeInt --> "+val+" ("+pos+")");
    pos=setIntBytes(val, buf, pos);
    if (traceOn()) printBytes("writeInt <-- ", buf, savePos, pos-savePos);
    return pos;
  }
  
  int writeTShort (short val, byte[] buf, int pos) {
    // TSHORT tag directly followed by the short, with no pad; writeShort omits the tag.
    int savePos=pos;
    if (traceOn()) println("writeTShort --> "+val+" ("+pos+")");
    buf[pos++]=(byte)TSHORT;
    pos=setShortBytes (val, buf, pos);
    if (traceOn()) printBytes("writeTShort <-- ", buf, savePos, pos-savePos);
    return pos;
  }
  
  int writeShort (short val, byte[] buf, int pos) {
    int savePos=pos;
    if (traceOn()) println("writeShort --> "+val+" ("+pos+")");
    pos=setShortBytes (val, buf, pos);
    if (traceOn()) printBytes("writeShort <-- ", buf, savePos, pos-savePos);
    return pos;
  }

  int writeTBoolean (boolean val, byte[] buf, int pos) {
    // Sent as tag 4 plus one payload byte: 1 for true, 0 for false.
    int savePos=pos;
    if (traceOn()) println("setBoolean --> "+val+" ("+pos+")");
    buf[pos++]=(byte)4;
    buf[pos++]=(byte)(val ? 1 : 0);
    if (traceOn()) printBytes("setBoolean <-- ", buf, savePos, pos-savePos);
    return pos;
  }

  int writeTByte (byte val, byte[] buf, int pos) {
    // Tag 1 followed by the raw byte, two bytes in all.
    int savePos=pos;
    if (traceOn()) println("setCByte --> "+val+" ("+pos+")");
    buf[pos++]=(byte)1;
    buf[pos++]=val;
    if (traceOn()) printBytes("setCByte <-- ", buf, savePos, pos-savePos);
    return pos;
  }

  int writeTString (String val, byte[] buf, int pos)
  throws SQLException {
	  // Null and empty strings both come out as TSTRING with length 0 and no payload. The length
	  // counts the bytes from getBytes, not characters, and is narrowed to a short.
	  int savePos=pos;
	  if (traceOn()) println("setString --> "+val+" ("+pos+")");
	  buf[pos++]=(byte)TSTRING;
	  int len=0;
	  byte[] chars=null;
	  if (val!=null) {
	    chars=getBytes(val);
	    len=chars.length;
	  }
	  pos=setShortBytes((short)len, buf, pos);
	  if (len>0) {
	    System.arraycopy(chars, 0, buf, pos, len);
	    pos+=len;
	  }
	  if (traceOn()) printBytes("setString <-- ", buf, savePos, pos-savePos);
	  return pos;
  }

  int setStringValue (String val, byte[] buf, int pos)
  throws SQLException {
    // Unlike writeTString, this writes the USTRING tag, a zero pad, then the byte length and two
    // bytes per character; "Ab" gives the payload 00 41 00 62 with length 4. A null writes length
    // 0 and no payload.
    int savePos=pos;
    if (traceOn()) println("setString --> "+val+" ("+pos+")");
    buf[pos++]=(byte)USTRING;
    int len=0;
    byte[] chars=null;
    if (val!=null) {
      len=val.length();
      len = len*2;
      chars=new byte[len];  
      // two bytes per character, high byte first
      for (int i=0; i < val.length(); i++) {
        chars[2*i]=(byte)(val.charAt(i) >> 8);
        chars[2*i+1]=(byte)val.charAt(i);
      }
    }
    // This zero short is the pad that sits between the tag and the length in every value layout of
    // this class.
    pos=setShortBytes((short)0, buf, pos);
    pos=setShortBytes((short)len, buf, pos);
    if (len>0) {
      System.arraycopy(chars, 0, buf, pos, len);
      pos+=len;
    }
    if (traceOn()) printBytes("setStringValue <-- ", buf, savePos, pos-savePos);
    return pos;
  }

  int setIntValue (int val, byte[] buf, int pos) {
    // Layout: TINT, zero pad, int. This is the same seven-byte form that the array-returning
    // overload produces.
    int savePos=pos;
    if (traceOn()) println("setIntValue --> "+val+" ("+savePos+")");
    buf[pos++]=(byte)TINT;
    pos=setShortBytes((short)0, buf, pos);
    pos=setIntBytes(val, buf, pos);
    if (traceOn()) printBytes("setIntValue <-- ", buf, savePos, pos-savePos);
    return pos;
  }

  int setShortValue (short val, byte[] buf, int pos) {
    // Layout: TSHORT, zero pad, short, five bytes in all.
    int savePos=pos;
    if (traceOn()) println("setShortValue --> "+val+" ("+savePos+")");
    buf[pos++]=(byte)TSHORT;
    pos=setShortBytes((short)0, buf, pos);
    pos=setShortBytes(val, buf, pos);
    if (traceOn()) printBytes("setShortValue <-- ", buf, savePos, pos-savePos);
    return pos;
  }

  int setNullValue (int type, byte[] buf, int pos)
  throws SQLException {
    int savePos=pos;
    if (traceOn()) println("setNullValue --> "+type+" ("+savePos+")");
    int sesamType=0;
    // Maps the JDBC type code to a tag. The national character types share TSTRING with CHAR and
    // VARCHAR, and all floating types share tag 6.
    switch (type) {
      case Types.TIMESTAMP:
        sesamType=SesamDef.TYPE_TIMESTAMP;
        break;
      case SesamDef.TYPE_SES_NVARCHAR:
      case SesamDef.TYPE_SES_NCHAR:
        sesamType=TSTRING;
        break;
      case Types.CHAR:
      case Types.VARCHAR:
        sesamType=TSTRING;
        break;
      case Types.INTEGER:
        sesamType=TINT;
        break;
      case Types.NUMERIC:
      case Types.DECIMAL:
        sesamType=5;
        break;
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        sesamType=6;
        break;
      case Types.SMALLINT:
        sesamType=TSHORT;
        break;
      case Types.DATE:
        sesamType=SesamDef.TYPE_DATE;
        break;
      case Types.TIME:
        sesamType=SesamDef.TYPE_TIME;
        break;
      // Any JDBC type not listed, such as BIGINT, BIT or the binary types, is reported as HY004.
      default: conversionError("setNull","HY004");
    }
    buf[pos++]=(byte)sesamType;
    // -1 directly after the tag marks the null; no payload follows, so a null takes three bytes.
    pos=setShortBytes((short)-1, buf, pos);
    if (traceOn()) printBytes("setNullValue <-- ", buf, savePos, pos-savePos);
    return pos;
  } // setNullValue

  /**
   * Setter methods returning a new buffer
   */
  
  byte[] setIntValue (int val) {
    // TYPE, PAD, VALUE
    byte[] buf=new byte[1+2+4];
    // The array is sized exactly for this layout, so pos ends at buf.length.
    int pos=0;
    if (traceOn()) println("setIntValue --> "+val+" ("+pos+")");
    buf[pos++]=(byte)TINT;
    pos=setShortBytes((short)0, buf, pos);
    pos=setIntBytes(val, buf, pos);
    if (traceOn()) printBytes("setIntValue <-- ", buf, 0, buf.length);
    return buf;
  }

  byte[] setShortValue (short val) {
    // TYPE, PAD, VALUE
    byte[] buf=new byte[1+2+2];
    int pos=0;
    if (traceOn()) println("setShortValue --> <"+val+">");
    buf[pos++]=(byte)TSHORT;
    pos=setShortBytes((short)0, buf, pos);
    pos=setShortBytes(val, buf, pos);
    if (traceOn()) printBytes("setShortValue <-- ", buf, 0, buf.length);
    return buf;
  }

  byte[] setNullValue (int type) 
  throws SQLException {
	  // Three bytes hold the tag and the -1 short. The buffer overload fills them and also rejects
	  // unsupported types.
	  byte[] buf=new byte[1+2]; // TYPE, LENGTH
	  setNullValue (type, buf, 0);
    return buf;
  } // setNullValue

  byte[] setBigDecimalValue (BigDecimal val)
  throws SQLException {
    int pos=0;
    if (traceOn()) println("setBigDecimalValue --> <"+val.doubleValue()+">");
    // BigDecimal.toString can use exponent notation, e.g. 1E+3 for unscaled value 1 with scale -3,
    // and that text is sent as is.
    String dec = val.toString();
    if (dec.length() > 31) {
      // the original value has to much digits
      // we use the double value instead
      dec = String.valueOf(val.doubleValue());
    }
    byte[] chars=getBytes(dec);
    int len = chars.length;
    byte[] buf=new byte[1+2+2+len];
    // Tag 5 is the one setNullValue uses for NUMERIC and DECIMAL. The layout is tag, zero pad,
    // byte length and text, so buf holds 5 plus len bytes.
    buf[pos++]=(byte)5;
    pos=setShortBytes((short)0, buf, pos);
    pos=setShortBytes((short)len, buf, pos);
    System.arraycopy(chars, 0, buf, pos, len);
    if (traceOn()) printBytes("setBigDecimalValue <-- ", buf, 0, buf.length);
    return buf;    
  }

  byte[] setFloatValue (float val) 
  throws SQLException {
    int pos=0;
    if (traceOn()) println("setFloatValue --> <"+val+">");
      
    // fl wird als Double uebertragen
    byte[] chars=getBytes((new Double(val)).toString());
    int len = chars.length;
    byte[] buf=new byte[1+2+2+len];
    buf[pos++]=(byte)6;
    pos=setShortBytes((short)0, buf, pos);
    pos=setShortBytes((short)len, buf, pos);
    System.arraycopy(chars, 0, buf, pos, len);
    pos+=len;
    if (traceOn()) printBytes("setFloatValue <-- ", buf, 0, buf.length);
    return buf;    
  }

  byte[] setDoubleValue (double val) 
  throws SQLException {
    int pos=0;
    if (traceOn()) println("setDoubleValue --> <"+val+">");

    // Double.toString may switch to exponent form, e.g. 1.0E10 for ten billion; the receiver gets
    // that text.
    byte[] chars=getBytes((new Double(val)).toString());
    int len = chars.length;
    byte[] buf=new byte[1+2+2+len];
    buf[pos++]=(byte)6;
    pos=setShortBytes((short)0, buf, pos);
    pos=setShortBytes((short)len, buf, pos);
    System.arraycopy(chars, 0, buf, pos, len);
    pos+=len;
    if (traceOn()) printBytes("setDoubleValue <-- ", buf, 0, buf.length);
    return buf;    
  }

  byte[] setStringValue (String val) 
  throws SQLException {
    int pos=0;
    if (traceOn()) println("setStringValue --> <"+val+">");

    String tmp = val;
    int tmpBufLen = 0;
    tmpBufLen = tmp.length();	
    tmpBufLen = tmpBufLen *2;
    byte[] tmpchars=new byte[tmpBufLen];   
    int arraypos =0;
    
    // Builds the same payload as the buffer overload: masking with 0xff00 and shifting gives the
    // high byte, masking with 0x00ff gives the low byte. The euro sign U+20AC becomes 0x20 then
    // 0xAC.
    for (int i=0; i < tmp.length(); i++) {
        char target = tmp.charAt(i);
        byte char_h = 0;
        byte char_l = 0;
        int char_i  = target;
// Umwandlung in zwei Byte Stellen
        char_h = (byte)((char_i & 0xff00) >> 8);
        char_l = (byte)(char_i & 0x00ff);
// Hier wird die Zeichenkette wrtgeschrieben
        tmpchars[arraypos] = char_h;
        tmpchars[arraypos+1] =(char_l);
        arraypos = arraypos +2;
     }
   
    byte[] chars=tmpchars; 
    // Sized as tag, pad, length and 2 bytes per character; an empty string yields five bytes with
    // length 0.
    byte[] buf=new byte[1+2+2+chars.length];
    buf[pos++]=(byte)USTRING;
    pos=setShortBytes((short)0, buf, pos);
    pos=setShortBytes((short)chars.length, buf, pos);
    System.arraycopy(chars, 0, buf, pos, chars.length);
    pos+=chars.length;
    if (traceOn()) printBytes("setStringValue <-- ", buf, 0, buf.length);
    return buf;    
  }

  byte[] setBlobValue () 
  throws SQLException {
    int pos=0;
    if (traceOn()) println("setBlobValue --> <");
      
    byte[] buf=new byte[1+2+2];
    // Tag 11 with zero pad and zero length; this value carries no data bytes.
    buf[pos++]=(byte)11;
    pos=setShortBytes((short)0, buf, pos);
    pos=setShortBytes((short)0, buf, pos);
      
    if (traceOn()) printBytes("setStringValue <-- ", buf, 0, buf.length);
    return buf;    
  }

  byte[] setTimeValue (java.sql.Time val)
  throws SQLException {
    if (traceOn()) println("setTimeValue --> <"+val.toString()+">");

    // hh:mm:ss plus milliseconds
    byte[] buf=setStringValue(val.toString()+".000");
    if (traceOn()) printBytes("setTimeValue <-- ", buf, 0, buf.length);
    return buf;    
  }

  byte[] setDateValue (java.sql.Date val)
  throws SQLException {
    if (traceOn()) println("setDateValue --> "+val.toString());
    // Date.toString yields yyyy-mm-dd, the form checkDateValue accepts; it is encoded as a USTRING
    // without further formatting.
    byte[] buf=setStringValue(val.toString());
    if (traceOn()) printBytes("setDateValue <-- ", buf, 0, buf.length);
    return buf;    
  }

  byte[] setTimestampValue (java.sql.Timestamp val)
  throws SQLException {
    int pos=0;
    if (traceOn()) println("setTimestampValue --> "+val.toString()+" ("+pos+")");
    // Timestamp.toString prints up to nine fraction digits. formatTimestampValue pads or cuts the
    // text to 23 characters, which is millisecond precision.
    byte[] buf=setStringValue(formatTimestampValue(val.toString()));
    if (traceOn()) printBytes("setTimestampValue <-- ", buf, 0, buf.length);
    return buf;    
  }

  byte[] setDateValue (java.sql.Date val, Calendar cal)
  throws SQLException {
    if (traceOn()) println("setDateValueC --> "+val.toString());      
      // Nine bytes: tag, pad, then year, month and day as shorts.
      byte[] buf=new byte[1+2+2+2+2];
      int pos=0;      
      buf[pos++]=(byte)SesamDef.TYPE_DATE;
      pos=setShortBytes((short)0, buf, pos); // PADBYTE
      // setTime repositions the caller's Calendar, so that Calendar's time zone decides which day
      // is sent.
      cal.setTime(val);
      short year=(short)cal.get(Calendar.YEAR);
      // Calendar.MONTH counts from 0, so January becomes 1 here.
      short month=(short)(cal.get(Calendar.MONTH)+1);
      short day=(short)cal.get(Calendar.DAY_OF_MONTH);
      if (traceOn()) println("setDateValue: year <"+year+"> month <"+month+"> day <"+day+">");
      pos=setShortBytes(year, buf, pos);
      pos=setShortBytes(month, buf, pos);
      pos=setShortBytes(day, buf, pos);
    if (traceOn()) printBytes("setDateValueC <-- ", buf, 0, buf.length);
    return buf;    
  }

  byte[] setTimeValue (java.sql.Time val, Calendar cal)
  throws SQLException {
    if (traceOn()) println("setTimeValueC --> <"+val.toString()+">");
      // Eleven bytes: tag, pad, hours, minutes, seconds and a final short.
      byte[] buf=new byte[1+2+2+2+2+2];
      int pos=0;
      buf[pos++]=(byte)SesamDef.TYPE_TIME;
      pos=setShortBytes((short)0, buf, pos); // PADBYTE
      cal.setTime(val);
      short hours=(short)cal.get(Calendar.HOUR_OF_DAY);
      short minutes=(short)cal.get(Calendar.MINUTE);
      short seconds=(short)cal.get(Calendar.SECOND);
      pos=setShortBytes(hours, buf, pos);
      pos=setShortBytes(minutes, buf, pos);
      pos=setShortBytes(seconds, buf, pos);
      // The final field is written as zero whatever milliseconds val holds.
      pos=setShortBytes((short)0, buf, pos);
    if (traceOn()) printBytes("setTimeValueC <-- ", buf, 0, buf.length);
    return buf;    
  }

  byte[] setTimestampValue (java.sql.Timestamp val, Calendar cal)
  throws SQLException {
	  int pos=0;
    if (traceOn()) println("setTimestampValueC --> "+val.toString()+" ("+pos+")");
      // Seventeen bytes: tag, pad and seven shorts, from year down to milliseconds.
      byte[] buf=new byte[1+2+2+2+2+2+2+2+2];
      buf[pos++]=(byte)SesamDef.TYPE_TIMESTAMP;
      pos=setShortBytes((short)0, buf, pos); // PADBYTE
      cal.setTime(val);
      short year=(short)cal.get(Calendar.YEAR);
      short month=(short)(cal.get(Calendar.MONTH)+1);
      short day=(short)cal.get(Calendar.DAY_OF_MONTH);
      short hours=(short)cal.get(Calendar.HOUR_OF_DAY);
      short minutes=(short)cal.get(Calendar.MINUTE);
      short seconds=(short)cal.get(Calendar.SECOND);
      // MILLISECOND lies between 0 and 999, so it fits a short; nanos finer than a millisecond are
      // not carried.
      short millis=(short)cal.get(Calendar.MILLISECOND);
      pos=setShortBytes(year, buf, pos);
      pos=setShortBytes(month, buf, pos);
      pos=setShortBytes(day, buf, pos);
      pos=setShortBytes(hours, buf, pos);
      pos=setShortBytes(minutes, buf, pos);
      pos=setShortBytes(seconds, buf, pos);
      pos=setShortBytes(millis, buf, pos);
    if (traceOn()) printBytes("setTimestampValueC <-- ", buf, 0, buf.length);
    return buf;    
  }

  /**
   * Converters and checkers
   */

  Timestamp timeToTimestamp (java.sql.Time val)
  throws SQLException {
    // Goes through the default Calendar to millisecond time, then zeroes the nanos, so any
    // fraction of a second is dropped.
    Calendar cal=Calendar.getInstance();
    cal.setTime(val);
    Timestamp tmpTime = new Timestamp(cal.getTime().getTime());
    tmpTime.setNanos(0);
    if (traceOn()) println(16,"timeToTimestamp: <-- "
                           +tmpTime.toString());
    return tmpTime;
  }

  Timestamp dateToTimestamp (java.sql.Date val)
  throws SQLException {
    Calendar cal=Calendar.getInstance();
    cal.setTime(val);
    Timestamp tmpTime = new Timestamp(cal.getTime().getTime());
    tmpTime.setNanos(0);
    return tmpTime;
  }

  String timestampToDate (java.sql.Timestamp val)
  throws SQLException {
    // Timestamp.toString starts with yyyy-mm-dd, so the first ten characters are the date.
    String tmpStr = val.toString();
    println("timestampToDate  " + tmpStr);
    return tmpStr.substring(0,10);
  }

  String timestampToTime (java.sql.Timestamp val)
  throws SQLException {
    // From index 11, just past the blank, come hh:mm:ss and the fraction; with zero nanos the
    // result ends in ".0".
    String tmpStr = val.toString();
    println("timestampToTime  " + tmpStr);
    return tmpStr.substring(11,tmpStr.length());
  }

  String checkTimeValue (String val)
  throws SQLException{
    if (traceOn()) println("checkTimeValue --> <"+val+">");
    String errstr = "Time format must be hh:mm:ss.fff";
    short hours = 0;
    short minutes = 0;
    short seconds = 0;
    String millis = "";
    if (val == null) conversionError("checkTimeValue","22007", errstr);

    String tmpStr = val.trim();
    // Each search starts after the previous hit, so "12:30:15.250" gives pos1 2, pos2 5 and pos3
    // 8.
    int pos1 = tmpStr.indexOf(':');
    int pos2 = tmpStr.indexOf(':', pos1+1);
    int pos3 = tmpStr.indexOf('.', pos2+1);

    // Requires a colon after index 0, a second colon with text after it, and a dot; anything else
    // is 22007.
    if (((pos1 > 0) & 
        ( pos2 > 0) & 
        ( pos3 > 0) & 
        ( pos2 < tmpStr.length()-1))){
      try {
        hours = Short.parseShort(tmpStr.substring(0,pos1));
        minutes = Short.parseShort(tmpStr.substring(pos1+1,pos2));
        seconds = Short.parseShort(tmpStr.substring(pos2+1,pos3));
        millis = tmpStr.substring(pos3+1);
        // Fields out of range give 420C8 rather than 22007. Seconds up to 61 are accepted.
        if ((hours<0 || hours >23) ||
            (minutes<0 || minutes >59) ||
            (seconds<0 || seconds > 61)) {
          conversionError("checkTimeValue", "420C8");
        }
        // The fraction must be exactly three characters with a digit first. On success the trimmed
        // text is returned unchanged.
        if (millis.length() != 3) {
          conversionError("checkTimeValue", "22007", errstr);        
        }
        if (!Character.isDigit(millis.charAt(0))) {
          conversionError("checkTimeValue", "22007", errstr);
        }
      }catch (NumberFormatException nfe){
        conversionError("checkTimeValue", "22007", errstr);
      }
    } else {
      conversionError("checkTimeValue", "22007", errstr);
    }

    if (traceOn()) println("checkTimeValue <-- <"+tmpStr+">");
    return tmpStr;
  }

  String checkDateValue (String val)
  throws SQLException{
    String errstr = "Date format must be yyyy-mm-dd";
    if (val == null) {
      conversionError("checkDateValue", "22007", "null string");
    }
    String tmpStr = val.trim();

    // After trim a blank can only be inside the text, so indexOf > 0 catches any embedded blank.
    if (tmpStr.indexOf(' ') > 0){
      // Blank not permited
      conversionError("checkDateValue", "22007", errstr);
    }

    int pos1 = tmpStr.indexOf('-');
    int pos2 = tmpStr.indexOf('-', pos1+1);
    // Two hyphens are required. The day is everything after the second one, so trailing text makes
    // parseShort fail and yields 22007.
    if (pos1 < 0 || pos2 < 0){
      conversionError("timeToTimestamp", "22007", errstr);
    }

    short years = 0;
    short months = 0;
    short days   = 0;

    try{
      years = Short.parseShort( tmpStr.substring (0,pos1) ); 
      months = Short.parseShort( tmpStr.substring (pos1+1,pos2) ); 
      days = Short.parseShort( tmpStr.substring (pos2+1,tmpStr.length()) ); 
    
      // The day is checked only against 1 to 31, whatever the month.
      if ( (years < 1 || years > 9999) ||
         (months< 1 || months> 12) ||
         (days  < 1 || days  > 31) ) {
        conversionError("checkDateValue", "420C8");
      }

      if (traceOn()) println("checkDateValue <-- <"+tmpStr+">");
    }catch (NumberFormatException nfe){
      conversionError("checkDateValue", "22007", errstr);
    }
    return tmpStr;
  }
  
  String checkTimestampValue (String val)
  throws SQLException{
    String errstr = "Timestamp format must be yyyy-mm-dd hh:mm:ss.fff";
    if (val == null){
      conversionError("checkTimestampValue", "22007", errstr);
    }
    String tmpStr = val.trim();

    int pos0 = tmpStr.indexOf(' ');
    // The first blank splits date from time; a missing blank, or one at index 0, rejects the whole
    // value.
    if (pos0 > 0){
      try{
        String tstr1 = tmpStr.substring(0, pos0);
        String tstr2 = tmpStr.substring(pos0+1);
        if (tstr2 == null) {
          conversionError("checkTimestampValue", "22007", errstr);
        }
        int pos1 = tstr1.indexOf('-');
        int pos2 = tstr1.indexOf('-', pos1+1);
        if (pos1<0 || pos2<0){
          conversionError("checkTimestampValue", "22007", errstr);
        }

        int pos3 = tstr2.indexOf(':');
        int pos4 = tstr2.indexOf(':', pos3+1);
        int pos5 = tstr2.indexOf('.', pos4+1);

        // pos1 and pos2 come from tstr1, a prefix of tmpStr, so they index tmpStr directly; the
        // day ends at pos0.
        short years = Short.parseShort( tmpStr.substring (0,pos1) );
        short months = Short.parseShort (tmpStr.substring (pos1+1,pos2));
        short days   = Short.parseShort (tmpStr.substring (pos2+1,pos0));
        // time positions are relative to the time part
        short hours = Short.parseShort(tstr2.substring(0,pos3));
        short minutes = Short.parseShort(tstr2.substring(pos3+1,pos4));
        short seconds = Short.parseShort(tstr2.substring(pos4+1,pos5));
        // A missing colon or dot leaves a position at -1, so a substring call throws; like a
        // non-numeric field, this lands in the generic catch as 22007.
        String millis = tstr2.substring(pos5+1);
        if ( (years < 1 || years > 9999) ||
           (months< 1 || months> 12) ||
           (days  < 1 || days  > 31) ||
           (hours < 0 || hours >23) ||
           (minutes<0 || minutes >59) ||
           (seconds<0 || seconds > 61)) {
          conversionError("checkTimestampValue", "420C8");
        }
        if (millis.length() != 3) {
          conversionError("checkTimestampValue", "22007", errstr);
        }
        if (!Character.isDigit(millis.charAt(0))) {
          conversionError("checkTimestampValue", "22007", errstr);        
        }
        if (traceOn()) println("checkTimestampValue <-- <"+tmpStr+">");
      } catch (SQLException e) { /* 420C8 and 22007 from above */
         // Catching SQLException first passes it on unchanged; otherwise the generic catch below
         // would replace a 420C8 with 22007.
         throw e;
      } catch (Exception e) { /* Parsed Values to short */
         conversionError("checkTimestampValue", "22007", errstr);
      } 
    } else { 
      conversionError("checkTimestampValue", "22007", errstr);
    }
    return tmpStr;
  }
  
  String formatTimestampValue (String val)
  throws SQLException{
    int tmpLen;
    String tmp = val;
    if (tmp == null)
      conversionError("formatTimestampValue", "22007");
    tmpLen = tmp.length();
    // The target is 23 characters, yyyy-mm-dd hh:mm:ss.fff. Longer text is cut, so extra fraction
    // digits are dropped without rounding.
    if (tmpLen == 23)
      return tmp;
    else if (tmpLen > 23) {
      return tmp.substring(0,23);
    } else if (tmpLen < 20) {
      conversionError("formatTimestampValue", "22007");      
    } else {
      // Length 20 ends at the dot and gets "000"; 21, such as Timestamp.toString with zero nanos
      // ending ".0", gets "00"; 22 gets "0".
      switch (tmpLen){
        case 20: tmp += "000"; break;
        case 21: tmp += "00" ; break;
        case 22: tmp += "0"  ; break;
        default:
          conversionError("formatTimestampValue", "22007");
      }
    }
    return tmp;
  }

}

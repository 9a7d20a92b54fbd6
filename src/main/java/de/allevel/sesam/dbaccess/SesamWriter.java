package de.allevel.sesam.dbaccess;

import java.io.BufferedOutputStream;
import java.sql.SQLException;

class SesamWriter extends SesamData
{
    //------------------------------------------------------------------------
    protected BufferedOutputStream  m_bout; 
    //------------------------------------------------------------------------
    // constructor
    SesamWriter( BufferedOutputStream  out, byte[] data )
    {
    	super( data );
    	m_bout     = out;
    }		
    //------------------------------------------------------------------------
    // fuellt Data-Array
    
    // fuellt int mit int-Deskriptor 
    void writeTInt( int n_val )
    {
		// A descriptor byte comes first, then the content, so writeTInt uses five bytes of m_data
		// and writeInt uses four.
		m_data[m_offset++] = ( byte )TINT;
		setIntBytes( n_val );
    }
    // fuellt int ohne int-Deskriptor
    void writeInt( int n_val )
    {
		setIntBytes( n_val );
    }
    
    // fuellt short mit short-Deskriptor
    void writeTShort( short n_val )
    {
		m_data[m_offset++] = ( byte )TSHORT;
		setShortBytes( n_val );
    }
    // fuellt short ohne short-Deskriptor
    void writeShort( short n_val )
    {
      setShortBytes( n_val );
    }
    
    // fuellt boolean mit boolean-Deskriptor (4)
    void writeTBoolean( boolean b_val )
    {
	  // Two bytes are written: descriptor 4, then 1 for true or 0 for false.
	  m_data[m_offset++] = ( byte )SesamDef.TYPE_BOOLEAN;
	  m_data[m_offset++] = ( byte )( b_val ? 1 : 0 );
    }
    
    // fuellt byte mit TByte-Deskriptor (1)
    void writeTByte( byte b_val )
    {
	  m_data[m_offset++] = ( byte )1;
	  m_data[m_offset++] = b_val;
    }
    
    // fuellt String mit String-Deskriptor
    void writeTString( String s_val ) throws SQLException
    {
	  m_data[m_offset++] = ( byte )TSTRING;
	  
	  int    n_len   = 0;
	  byte[] b_val   = null;
		
	  // The layout is TSTRING, a two-byte length, then the bytes, so "AB" becomes 07 00 02 41 42.
	  // Null and "" both produce only 07 00 00.
	  if( null != s_val )  // null wird als leerer String mit Laenge 0 geschrieben
	  {
	  	b_val = getBytes( s_val );    
	    n_len = b_val.length;     
	  }
	
	  setShortBytes( ( short )n_len );  	
	  
	  if( 0 < n_len ) // nur kopieren, wenn Laenge > 0
	  {     
	    System.arraycopy( b_val, 0, m_data, m_offset, n_len );
	    m_offset += n_len;
	  }
    }
  	
    // fuellt PDU an der Stelle n_offset mit der Nutzdatenlaenge n_len (short),
    // die aktuelle Schreibposition bleibt erhalten
    void writeSLen( short n_len, int n_offset )
    {
	  // Fills in a length field that was left open until the content size is known. The write
	  // position is restored afterwards, so later writes continue after the content.
	  int n_save   = m_offset;
	  m_offset     = n_offset;
	  setShortBytes( n_len );
	  m_offset     = n_save;
    }
    
    // fuellt PDU an der Stelle n_offset mit der Nutzdatenlaenge n_len (int),
    // die aktuelle Schreibposition bleibt erhalten
    void writeILen( int n_len, int n_offset )
    {
	  // Same as writeSLen, but for a four-byte length field.
	  int n_save = m_offset;
  	  m_offset = n_offset;
	  setIntBytes( n_len );
	  m_offset = n_save;
    }
  	
}

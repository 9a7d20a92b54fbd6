package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

// SesamValues enthaelt Konstanten
class SesamValues extends SesamExtObject {
    static final boolean DEBUG = false;

	protected String    m_uid = "";

	/**
	*  Die Konvertierungen von byte-Array nach String und von String nach 
	*  byte-Array sind vom verwendeten Encoding abhaengig.
	*/
	static final String m_iso8859_1 = "ISO8859_1";

	/**
	* PDU: int  -> [PDU/TDESC][PDU/TLEN=1][PDU/LDESC][PDU/DATPDU/VALUE/LINT]
	*/
	static final int TDESC      =  49;
	/**
	 * Type descriptor bytes written ahead of a value in a PDU. SesamWriter puts TINT before four
	 * content bytes, TSHORT before two, and TSTRING before a two-byte length.
	 */
	static final int TSHORT     =   2;
	static final int TINT       =   3;
	static final int TSTRING    =   7;
	static final int USTRING    =  32;
	
	
	static final int TLEN       =   1;
	static final int CLEN       =   1;      // PDU-content length has one byte
	static final int SLEN       =   2;      // Short-content length has two bytes
	static final int LLEN       =   4;      // Integer-content length has four bytes
	/* ************************************************************************ 
	* offsets in pdu's (PCI Header) 
	* ************************************************************************ */
	static final int OFVERS     =   0+4;      // PDU/PCI/PCIHEAD/PCIPART/PCIVERS/LINT
	/**
	 * Each offset is 4 plus the position inside the header part, so OFSTA is byte 6 and OFDATBLOB
	 * is byte 24 of the PDU.
	 */
	static final int OFSTA      =   4+2;      // PDU/PCI/PCIHEAD/PCIPART/BYTE[0](BYTE)
	static final int OFTASTA    =   4+3;      // PDU/PCI/PCIHEAD/PCIPART/BYTE[1](BYTE) 
	static final int OFRESTA    =   4+4;      // PDU/PCI/PCIHEAD/PCIPART/BYTE[2](BYTE) 
	static final int OFBLSTA    =   4+5;      // PDU/PCI/PCIHEAD/PCIPART/BYTE[3](BYTE) 
	static final int OFREBLSTA  =   4+6;      // PDU/PCI/PCIHEAD/PCIPART/BYTE[4](BYTE) 
	static final int OFSTO      =   4+8;      // PDU/PCI/PCIHEAD/IDEOSTO/LINT
	static final int OFDAT      =   4+12;     // PDU/PCI/PCIHEAD/IDEODATA/LINT
	static final int OFSTOBLOB  =   4+16;     // PDU/PCI/PCIHEAD/IDEOSTOBLOB/LINT
	static final int OFDATBLOB  =   4+20;     // PDU/PCI/PCIHEAD/IDEODADABLOB/LINT
	    		
	/**
	*  Lengths and Offsets of IDEO-data, given in PCIHeaders.
	*/
	static final int IOFVERS    =  4;  //                   PDU/PCI/PCIHEAD/PCIPART/ PCIVERS   /SHORT;
	static final int IOFOPC     =  6;  //     IOFOPCVAL     PDU/PCI/PCIHEAD/          OPCODE   /LINT 
	static final int IOFINB     =  8;  //                   PDU/PCI/PCIHEAD/IDEODATA/ BUFFLEN  /LINT
	static final int IOFMDI     = 14;  //                   PDU/PCI/PCIHEAD/IDEODATA/ BUFF      /MODEID/ SHORT  
	static final int IOFMBI     = 15;  // IOFMBIVAL        PDU/PCI/PCIHEAD/IDEODATA/ BUFF      /MODEID/ BYTE
	static final int IOFBLON    = 16;  // IOFBLOBLEN:=16    measured in bytes   

	/**
	 * Both lengths come to 36 bytes.
	 */
	static final int LHDIN      = 14+2+4+16;  // logicHDIN
	static final int LHDOUT     = 14+2+4+16;  // logicHDOUT



	// aktuelle Client-Version
	static final int      CLIENT_VERS    =  0xf5f0;
	static final int      MAXSLICE       =  31000;

    //------------------------------------------------------------------------
    // setShortBytes( short s_val, byte[] b_val, int n_offset )
    // n_offset     ist die Position des ersten Bytes des zu setzenden short-Werts
    final int setShortBytes( short s_val, byte[] b_val, int n_offset )
    {
    	// Big-endian, high byte first: 0x1234 is stored as 0x12, 0x34. Returns the offset just
    	// past the value, n_offset + 2.
    	b_val[n_offset++] = ( byte )( ( s_val >>> 8 ) & 0xFF );
    	b_val[n_offset++] = ( byte )( ( s_val >>> 0 ) & 0xFF );
    	return n_offset;
    }

    //------------------------------------------------------------------------
    final int setIntBytes( int n_val, byte[] b_val, int n_offset )
    {
    	// Big-endian as well: 0x01020304 becomes 0x01, 0x02, 0x03, 0x04 and the result is n_offset
    	// + 4. The array must hold four bytes from n_offset, or an ArrayIndexOutOfBoundsException
    	// is thrown.
    	b_val[n_offset++] = ( byte )( ( n_val >>> 24 ) & 0xFF );
    	b_val[n_offset++] = ( byte )( ( n_val >>> 16 ) & 0xFF );
    	b_val[n_offset++] = ( byte )( ( n_val >>>  8 ) & 0xFF );
    	b_val[n_offset++] = ( byte )( ( n_val >>>  0 ) & 0xFF );
    
    	return n_offset;
    }
    
    //------------------------------------------------------------------------
    // getString()
    //   liest n_len Bytes ab n_offset, jedes Byte ergibt ein Zeichen.
    final String getString( byte[] b_val, int n_offset, int n_len )
    {
		if(traceOn())
			printBytes("getString --> ", b_val, n_offset, n_len); //DEBUG
	
		StringBuffer sb = new StringBuffer( n_len );
	
		for( int i = n_offset; i < n_offset + n_len; i++ )
		{
			// The mask keeps each char in 0..255. Without it, byte 0xE9 would sign-extend to char
			// 0xFFE9 instead of U+00E9.
			sb.append(( char )(b_val[i] & 0XFF) );
	    }
		if(traceOn())
			println("getString <-- "+ ((sb==null) ? "null" : sb.toString())); //DEBUG	
	    return sb.toString();
    }    
    //------------------------------------------------------------------------
    // getUString()
    //   liest je zwei Bytes (high byte zuerst) als ein Zeichen.
    final String getUString( byte[] b_val, int n_offset, int n_len )
    {
		if(traceOn())
			printBytes("getUString --> ", b_val, n_offset, n_len); //DEBUG
	
		StringBuffer sb = new StringBuffer( n_len );
	
		// n_len counts bytes, not characters. The four bytes 0x00 0x41 0x00 0x42 yield "AB".
		for( int i = n_offset; i < n_offset + n_len; i+=2 )
		{
			sb.append(( char )( ((b_val[i] & 0XFF)   << 8) + 
			                    ((b_val[i+1] & 0XFF) << 0) ));
	    }
		if(traceOn())
			println("getUString <-- "+ ((sb==null) ? "null" : sb.toString())); //DEBUG	
	    return sb.toString();
    }  

    //------------------------------------------------------------------------
    // Konvertiert Strings nach byte-Arrays, ein Byte je Zeichen;
    // Zeichen ueber 0X00FF werden als Fehler gemeldet
    final byte[] getBytes( String s_val ) throws SQLException
    {
    	// One byte per char and no terminator. An empty string gives an empty array, and a null
    	// string throws a NullPointerException here.
    	byte[] b_val = new byte[s_val.length()]; // without trailing '\0'

    	for( int i = 0; i < s_val.length(); i++ )
    	{
    		char         c_val           = s_val.charAt( i );
    		final int    n_mask0xff00    = ( c_val & 0XFF00 );   
    		final int    n_mask0x00ff    = ( c_val & 0X00FF ); 
    		
			// Only chars up to 0x00FF fit in one byte, and anything above is reported through
			// SesamMsg with code "22021". Only the low byte is stored, so U+00E9 becomes 0xE9.
			if( n_mask0xff00 != 0X00000000  )
			// note: corresponds to max. 0X00FF , so really only one byte
    		{
			SesamMsg.error( m_uid, "getBytes", "22021");    
			}
    		b_val[i] = ( byte )n_mask0x00ff ; 
    	} 
        return b_val;
    }
    
    //------------------------------------------------------------------------
    final short getShortBytes( byte[] b_val, int n_offset )
    {
    	// The masks stop sign extension of each byte, and the cast back to short restores the
    	// sign, so 0xFF 0xFE reads as -2.
    	return (short)( ((b_val[n_offset] & 0XFF)   << 8) + 
    	                ((b_val[n_offset+1] & 0XFF) << 0) );
    } 
    
    //------------------------------------------------------------------------
    final int getIntBytes( byte[] b_val, int n_offset )
    {
    	// The four shifted bytes never overlap, so the additions act like OR. The bytes 0xFF 0xFF
    	// 0xFF 0xFE read as -2.
    	return ( ((b_val[n_offset] & 0XFF)   << 24) + 
    	         ((b_val[n_offset+1] & 0XFF) << 16) +
    	         ((b_val[n_offset+2] & 0XFF) << 8 ) +
    	         ((b_val[n_offset+3] & 0XFF) << 0 ) );
    }
    
    //------------------------------------------------------------------------
    protected void conversionError( String s_action, String s_msg ) throws SQLException
    {
		SesamMsg.error( m_uid, s_action, s_msg);
    }
    
    //------------------------------------------------------------------------
    protected void conversionError( String s_action, String s_msg, String s_add ) 
       throws SQLException
    {
	   SesamMsg.error( m_uid, s_action, s_msg, "("+s_add+")");
	}

}

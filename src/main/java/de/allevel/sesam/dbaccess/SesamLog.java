package de.allevel.sesam.dbaccess;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Static class for tracing database transactions in sesam drivers.
 */
public class SesamLog {

    /**
     * Error messages.
     * Trace level for critical errors.
     */
    public static final int ERROR     = 0x00000001;

    /**
     * Statements.
     * All statements are logged.
     */
    public static final int STMT      = 0x00000002;

    /**
     * Standard information.
     * e.g. used for e.g. information of commands from jdbcConnection
     */
    public static final int INFO      = 0x00000004;

    /**
     * Standard information.
     * all informations, except server informations.
     */
    public static final int STD       = 0x00000007;

    /**
     * Server informations.
     */
    public static final int SERVER    = 0x00000008;

    /**
     * Debug information per layer.
     */
    public static final int DEBUG     = 0x00000010;

    /**
     * All informations
     */
    public static final int ALL       = 0x0000001F;


    /**
     * Special prefix.
     * Prefix contains only thread (occurence) and component, without time.
     */
    public static final int NO_TIME           = 0x00000010;
    /**
     * No prefix in front of a message
     */
    public static final int NO_PREFIX         = 0x00000001;

    /**
     * Default prefix.
     * Prefix contains thread (occurence) and time.
     */
    public static final int TIME_AND_PREFIX    = 0x00000000 ;

    // Some constants, to print out binary data
    private static final char SPACE         = ' ';
    /**
     * A dump line holds 10 blocks of 2 bytes, which is 20 bytes. Each block is 4 hex characters.
     */
    private static final int BLOCKS_PER_LINE  = 10;
    private static final int BYTES_PER_BLOCK  = 2;
    private static final int HEXBYTES_PER_BLOCK  = 2 * BYTES_PER_BLOCK;

    /**
     * Levels work as bit masks, tested with m_level & level. ALL (0x1F) matches every defined
     * level. With m_level ERROR (1), an INFO (4) message gives 1 & 4 = 0 and is dropped.
     */
    private static int m_level = ALL;      // Default level: all messages
    private static int m_style = TIME_AND_PREFIX;  // default style: extended output.
    /**
     * Once set, the properties file is not read again, so a missing file costs only one lookup.
     */
    private static boolean m_prop_tested = false; // Default: properties are not tested at the beginning.

    SesamLog() {
    }

    /**
     * Set a new tracelevel.
     * @param level new tracelevel of driver
     */
    public static void setLevel(int level) {
	m_level = level;
	println(ALL,"driver", "SesamLog.setlevel: " + level);
    }

    /**
     * Set a new tracestyle.
     * @param style new tracestyle of driver
     */
    public static void setStyle(int style) {
	m_style = style;
    }

    /**
     * Test if driver writes tracemessages.
     * Driver maintains traceinformation only then, if a logWriter of the DriverManager is defined.
     * @return <code>true</code> if tracing is on
     */
    static boolean traceOn() {
	// A DriverManager writer or stream always enables tracing. The properties file is consulted
	// only when both are null.
	if (   DriverManager.getLogWriter() != null
	    || DriverManager.getLogStream() != null )
	    return true;

	//
	//   LogWriter/Stream are null: maybe the SESAM properties
	//   will activate the trace
	//
	if (m_prop_tested)
	    return false;  // there are no SESAM properties

	Properties prop = new Properties();
	// The path is relative, so the file is looked up in the process working directory.
	try (FileInputStream in = new FileInputStream("sesamjdbc.properties")) {
	    prop.load(in);
	}
	catch (FileNotFoundException e) {
	    // A missing or unreadable file counts as tested, so later calls skip the file.
	    m_prop_tested = true;
	    return (   DriverManager.getLogWriter() != null
		       || DriverManager.getLogStream() != null );
	}
	catch (IOException e) {
	    m_prop_tested = true;
	    return (   DriverManager.getLogWriter() != null
		       || DriverManager.getLogStream() != null );
	}

	//
	// we have a sesamjdbc.properties file
	//

	m_prop_tested = true;
	// The comparison is exact and case-sensitive. Any other value, e.g. "FALSE" or "no", turns
	// tracing on.
	String trace_on = prop.getProperty("Traceon","false");
	if (trace_on.equals("false")) {
	    DriverManager.setLogWriter(null);
	    return (   DriverManager.getLogWriter() != null
		       || DriverManager.getLogStream() != null );
	}

	//
	//  Trace ist on: set tracelevel and Style, and activate the
	//  writing in an file with logWriter
	//

	// Default: all messages
	m_level = ALL;
	// An unrecognised level name leaves m_level at ALL.
	String trace_level = prop.getProperty("Tracelevel","ALL");
	if (trace_level.equals("ERROR"))
	    m_level = ERROR;
	if (trace_level.equals("STMT"))
	    m_level = STMT;
	if (trace_level.equals("INFO"))
	    m_level = INFO;
	if (trace_level.equals("STD"))
	    m_level = STD;
	if (trace_level.equals("SERVER"))
	    m_level = SERVER;
	if (trace_level.equals("DEBUG"))
	    m_level = DEBUG;

	// Prefix: TIME_AND_PREFIX
	m_style = TIME_AND_PREFIX;
	// The key read is "Tracesytle", spelled as here. Unknown values keep TIME_AND_PREFIX.
	String trace_style = prop.getProperty("Tracesytle","TIME_AND_PREFIX");
	if (trace_style.equals("NO_TIME"))
	    m_style = NO_TIME;
	if (trace_style.equals("NO_PREFIX"))
	    m_style = NO_PREFIX;

	// Tracefiles: sesamjdbctrace.txt
	String trace_file = prop.getProperty("Tracefile","sesamjdbctrace.txt");
	try{
	    // FileOutputStream opened this way overwrites an existing trace file.
	    FileOutputStream outStream = new FileOutputStream(trace_file);
	    DriverManager.setLogWriter(new PrintWriter (outStream));}
	catch (IOException e) {
	    // If the file cannot be opened, tracing stays off unless a log stream is set.
	    DriverManager.setLogWriter(null);
	}

	return (   DriverManager.getLogWriter() != null
		       || DriverManager.getLogStream() != null );
    }

    /**
     * Generic method to write Tracemessage according to style.
     */
    static synchronized void println(int level, String comp, String msg) {
	if (! traceOn())
	    return;
	// A message is printed only if its level shares a bit with m_level.
	if ((m_level & level) == 0)
	    return;

	// Any style value other than NO_PREFIX or NO_TIME gets the time prefix. That prefix omits the
	// component.
	switch (m_style) {
	case NO_PREFIX:
	    println(msg);
	    break;
	case NO_TIME:
	    String thisComp = comp;
 	    // A null or empty component is shown as " --- " so the columns stay separated.
 	    if (comp != null && (comp.length() != 0) )
	    	thisComp = comp;
	    else
	    	thisComp = " --- ";
	    println (getThread() + " | " + thisComp + " | " + getLevel(level) + " | " + msg);
	    break;
	default: // TIME_AND_PREFIX
	    println (getThread() + " | " + getTime() + " | " + getLevel(level) + " | " + msg);
	    break;
	}
    }

    ////////////////////////////////////////////////////////////
    //   basic print function
    ////////////////////////////////////////////////////////////

    /*
     * Wrapper method: writes tracemessage via the DriverManager.
     */
    private static synchronized void println(String msg) {
		// Output goes wherever DriverManager's log writer points.
		DriverManager.println(msg);
    }



    private static String  getThread() {
		return Thread.currentThread().getName();
    }

    private static String  getTime() {

    	String date;
    	// The date is printed as yyyy-MM-dd, and the time uses the default locale's time format.
    	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	date = dateFormat.format(new Date());
    	DateFormat timeformat = DateFormat.getTimeInstance();
    	return ( date + " " + timeformat.format(new Date()) );
    }

    private static String getLevel(int level) {
    	// This right-aligns the level to width 3, e.g. 4 becomes "  4" and 16 becomes " 16". Wider
    	// numbers get no padding.
    	int pad = 3 - String.valueOf(level).length();
    	StringBuffer leveltxt = new StringBuffer();
    	for (int i = 0; i < pad; i++)
    		leveltxt.append(' ');
    	leveltxt.append(level);
    	return (leveltxt.toString() );
    }

    /**
     * Lookup table for converting byte to hex values.
     */
    private final static String hexChars[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};



    ////////////////////////////////////////////////////////////
    //   binary print
    ////////////////////////////////////////////////////////////

    /**
     * Pretty binary print, with prefix.
     */
    static void printBytes(int level, String comp, byte[] bytes) {
        printBytes(level, comp, null, bytes);
    }

    /**
     * Pretty binary print, with prefix.
     */
    static synchronized void printBytes(int level, String comp, String msg, byte[] bytes) {
        if (! traceOn())
            return;
        if ((m_level & level) == 0)
            return;

        String hex = getHexBytes(bytes, bytes.length);
        println(level, comp, msg + "  " + hex);
    }

    /**
     * Pretty binary print, with prefix.
     */
    static synchronized void printBytes(int level, String comp, String msg, byte[] bytes, int start, int len) {
        String hex = getHexBytes(bytes, start, len);
        println(level, comp, msg + "  " + hex);
    }

    /**
     * Pretty binary print, with prefix.
     * Print the given string <code>str</code> as a hex string.
     *
     * A message is printed, followed by the hex values for each character of the given string.
     *
     * Example:
     *      for str = 'Hi' ==>
     *      "0048 0069"
     */
    private static void printHexString(int level, String comp, String msg, String str) {

        String hex = getHexString(str);

        StringBuffer txt = new StringBuffer();
        if ( msg != null )
            println(level, comp, msg);
        for ( int j = 0; j < hex.length(); j += HEXBYTES_PER_BLOCK ) {
            txt.append(  hex.substring(j, j + HEXBYTES_PER_BLOCK) + " " );
        }
        println(level, comp, txt.toString());
    }

    /**
     * Pretty print bytes according to table dumps for blobs.
     */
    // no check for parameter
    static synchronized void printByteArray(int level, String comp, String msg, byte[] bytes) {
        printByteArray(level, comp, msg, bytes, 0, bytes.length);
    }

    // no check for parameter
    static synchronized void printByteArray(int level, String comp, String msg, byte[] bytes, int offset, int len) {
        if (! traceOn())
            return;
        if ((m_level & level) == 0)
            return;

        String hex = getHexBytes(bytes, offset, len);
        // The text column decodes the bytes with the platform default charset, so tlen can differ
        // from len.
        String txt = new String (bytes, offset, len);
        final String zeros = "00000000";
        int i;

        StringBuffer line = new StringBuffer();

        if ( msg != null )
            println(level, comp,  msg + " <" + offset + "," + len + ">");
        else
            println(level, comp,  "==== ByteArray ====  (" + bytes.length + " bytes)" );

        int tlen      = txt.length();
        int hexlen    = hex.length();

        int blocks    = 0;
        int tstart    = 0;
        int tend      = BLOCKS_PER_LINE  * BYTES_PER_BLOCK;
        int linelen   = 0;


        // The last 6 characters of zeros + offset + space give a 5-digit offset, e.g. "00000 ".
        // Offsets count from the start of the dumped range.
        String prefix  = zeros  +  0  +  SPACE;
        line.append(  "      " + prefix.substring( prefix.length() - 6 ) );


        // Each step consumes one block of 4 hex characters, which is 2 bytes.
        for  (  i = 0  ;  i < hexlen  ;  i += HEXBYTES_PER_BLOCK  ) {

            // case: end of hex => get the last string => print it => go & finish
            if (hexlen < i + HEXBYTES_PER_BLOCK) {
                line.append( hex.substring(i,hexlen) );
                linelen += hexlen - i;
                break;
            }

            // After 10 blocks, the 20 matching text characters are appended and the line is
            // printed.
            if (blocks >= BLOCKS_PER_LINE) { // New line
                line.append( "  |" );

                if   (tlen < tend) {
                    line.append(  getReadableString(txt.substring(tstart,tlen)) );
                }
                else {
                    line.append(  getReadableString(txt.substring(tstart,tend)) );
                    line.append( "|" );
                    tstart = tend;
                    tend += BLOCKS_PER_LINE  * BYTES_PER_BLOCK ;
                }
                println( level, comp, line.toString());

                linelen = 0;
                blocks = 0;
                line = new StringBuffer();
                // i counts hex characters at 2 per byte, so i / 2 is the byte offset, e.g. i = 40
                // gives "00020 ".
                prefix  = zeros  +  ( i / BYTES_PER_BLOCK )  +  SPACE;
                line.append(  "      " + prefix.substring( prefix.length() - 6 ) );
            }

            line.append( hex.substring(i, (i+HEXBYTES_PER_BLOCK))  + SPACE );
            linelen += HEXBYTES_PER_BLOCK + 1;
            blocks++;
        } // for

        // The line (and the whole buffer) is not finished
        if ( tlen > tstart ) {
            // A full line's hex part is 10 blocks × 5 characters = 50. Padding to 50 and the text
            // to 20 lines up the closing "|" with full lines.
            int fill = 50 - linelen;
            for ( int k=0; k<fill; k++) {
                line.append( " ");
            }
            line.append( "  |" );

            line.append(  getReadableString(txt.substring(tstart,tlen)) );
            int fill2 = 20 - (tlen - tstart);
            for ( int k=0; k<fill2; k++) {
                line.append( " ");
            }

            println(level, comp, line.toString() + "|" );
        }
        // A blank line ends each dump.
        println(level, comp, "");
    }

    private static String getReadableString(String str) {
        StringBuffer line = new StringBuffer();

        for (int i=0 ; i<str.length() ; i++) {
            // Only characters 32..127 are shown. Others become spaces so control characters cannot
            // break the trace line.
            if (     (str.charAt(i) >= 32) && (str.charAt(i) <= 127)) {
                line.append( "" + str.charAt(i) );
            }
            else {
                line.append( " "  );
            }
        }
        return line.toString();
    }

    /**
     * Convert byte->hex-chars for the first len bytes of a byte[]
     */
    private static String getHexBytes(byte[] bytes, int len) {
        return getHexBytes(bytes, 0, len);
    }

    /**
     * Convert byte->hex-chars for len bytes of a byte[], beginning at start
     */
    private static String getHexBytes(byte[] bytes, int start, int len) {
        // A bad range yields an error text instead of an exception, so a trace call does not fail
        // the caller.
        if (start <= bytes.length && start+len <= bytes.length)  {
            StringBuffer hex_chars = new StringBuffer(len * 2);
            int i = start;
            int j = 0;

            while (i < start+len) {
                // The byte is sign-extended, but the masks keep only its low 8 bits. For example,
                // byte -1 prints as "FF".
                int b = bytes[i];
                int hi_nib = (b & 0xF0) >>> 4;  // hi nibble
                int lo_nib = (b & 0x0F);        // lo nibble
                // j always points at the end of the buffer, so insert here acts as an append.
                hex_chars.insert(j,   hexChars[hi_nib]);
                hex_chars.insert(j+1, hexChars[lo_nib]);
                i++;
                j += 2;
            }
            return new String(hex_chars);
        }
        else {
            return "ERROR: Wrong call of getHexBytes";
        }
    }

    /**
     * Convert char-> 4 hex chars for every char of a String
     */
    private static String getHexString(String s) {
        // Each char produces 4 hex characters.
        StringBuffer hex_chars = new StringBuffer(s.length() * 2 * BYTES_PER_BLOCK);
        int i = 0;
        int j = 0;

        while (i < s.length()) {
            int ch =  s.charAt(i);
            // The 16-bit char is split high byte first, e.g. 'H' (0x48) gives "0048".
            int hi_byte = (ch & 0xFF00) >>>  8;       // hi byte
            int lo_byte = (ch & 0x00FF);              // lo byte
            int nib0    = (hi_byte & 0xF0  ) >>>  4;  // hi nibble of hi byte
            int nib1    = (hi_byte & 0x0F  );         // lo nibble of hi byte
            int nib2    = (lo_byte & 0xF0  ) >>>  4;  // hi nibble of lo byte
            int nib3    = (lo_byte & 0x0F  );         // lo nibble of lo byte

            hex_chars.insert(j,   hexChars[nib0]);
            hex_chars.insert(j+1, hexChars[nib1]);
            hex_chars.insert(j+2, hexChars[nib2]);
            hex_chars.insert(j+3, hexChars[nib3]);
            i++;
            j += HEXBYTES_PER_BLOCK;
        }
        return new String(hex_chars);
    }
}

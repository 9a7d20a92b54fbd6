/*
 * Serves database metadata rows to result-set cursors in two ways: catalog, table-type and
 * type-info results are built in memory from fixed per-column arrays, while column,
 * column-privilege and best-row-identifier results are rebuilt from raw server rows held in a byte
 * buffer. init chooses a string or integer holder for each result column and, for local results,
 * fills m_obj and m_rowCount through createLocal. fetch then sends each row request to a path
 * chosen by mode. Server rows are read through findColumn, which walks the row's variable-length
 * column records and caches its position. A row whose column has an element-number range is
 * reported once per element, using the shared m_bVectorColumn, m_iVectorIndex and m_iLastIndex
 * state across fetch calls.
 */
package de.allevel.sesam.dbaccess;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

class SesamMetaDataSet extends SesamDBDataSet implements SesamDataManager {
    /**
     * Local result data as one array per result column, each indexed by row, so an entry is read
     * as ((T[])m_obj[column])[row]; null when the mode has no local rows.
     */
    Object[] m_obj;

    /**
     * While true, the next fetchColumns or fetchColumnPrivileges call reads no new row and only
     * reports the next element name for the row it already holds.
     */
    boolean m_bVectorColumn = false;
    String  m_strVectorName;
    /**
     * Next element number to report, and the last one (inclusive); getFirstIndex and getNextIndex
     * reset both to 0 once the range is used up.
     */
    int     m_iVectorIndex;
    int     m_iLastIndex;

    SesamMetaDataSet()
    {
	super();
    }

    SesamMetaDataSet( String strUid,
		      SesamResultSet rs,
		      byte[] data,
		      SesamDBStatus[] status,
		      int len,
		      int off,
		      boolean moreData,
		      int rows,
		      int cols)
    {
	super(strUid, rs, data, status, len, off, moreData, rows, cols);
    }

    public SesamColumn[] init( ResultSetMetaData md,
			       int mode,
			       boolean isLocal,
			       String catalog)
	throws SQLException
    {
	// A server-side result with no rows gives no column holders, so the caller receives null
	// instead of an array.
	if ( ! isLocal && m_rowCount == 0)
	    return null;

	int cols = md.getColumnCount();
	SesamColumn[] columns = new SesamColumn[cols];
	for (int i=0; i < columns.length; i++) {
	    // Only the character types (including the two national variants) and SMALLINT/INTEGER have
	    // holders; every local and server metadata column must be of one of these, which is why
	    // later code casts to SesamStringValue or SesamIntValue without checks.
	    switch ( md.getColumnType( i+1 /* index of database start from 1 */) ) {
	    case Types.CHAR:
	    case Types.VARCHAR:
	    case SesamDef.TYPE_SES_NCHAR:    /* NATIONAL CHAR */
	    case SesamDef.TYPE_SES_NVARCHAR: /* NATIONAL CHAR VARYING */
		columns[i] = new SesamStringValue();
		break;
	    case Types.SMALLINT:
	    case Types.INTEGER:
		columns[i] = new SesamIntValue();
		break;
	    default:
		if (traceOn())
		    println("init: ERROR invalid data type");
		SesamMsg.error(m_uid, "SesamDBDataSet.init" + "("+ i + ")", "07006");
		break;
	    }
	}

	// createLocal runs after the holders are built and sets m_rowCount, so the row-count check
	// above sees the count from the constructor, not the local one.
	if (isLocal)
	    createLocal(catalog, cols, mode);

	return columns;
    }

    private void createLocal(String catalog, int cols, int mode)
	throws SQLException
    {
		// The arrays below are parallel: entry k of each describes the same SQL type, and all
		// twelve must stay the same length and order because SQL_TYPES.length becomes the row
		// count.
		String[] SQL_TYPES = {"CHARACTER",
								"NUMERIC",
								"DECIMAL",
								"INTEGER",
								"SMALLINT",
								"FLOAT",
								"REAL",
								"DOUBLE PRECISION", 
								"CHARACTER VARYING",
								"DATE",
								"TIME(3)",
							 	"TIMESTAMP(3)"};

		// The codes line up position by position with the names in SQL_TYPES and match the
		// java.sql.Types constants for those types.
		short[] SQL_TYPE_CODES = {1, 2, 3, 4, 5, 6, 7, 8, 12, 91, 92, 93};
	
		int[] CHARACTER_MAX_PRECISION = { 256, 31, 31, 10, 5, 21, 21, 53, 32000, 10, 12, 23	};
		String[] LITERAL_PREFIX = { "'", "", "", "", "", "", "", "", "'", "DATE'", "TIME'", "TIMESTAMP'"	};
		String[] LITERAL_SUFFIX	= { "'", "", "", "", "", "", "", "", "'", "'", "'", "'"	};
		String[] CREATE_PARAMS = { "length", "precision,scale", "precision,scale", 
		                           "", "", "precision", 
		                           "", "", "max length", "", "", "" };
		
		// In the short and int arrays, -1 is the marker that fetchLocal turns into SQL NULL; in
		// the String arrays, null or an empty string does the same, so an empty LITERAL_PREFIX
		// entry is reported as NULL.
		short[] SQL_CASESENSITIVE = {1,0,0,0,0,0,0,0,1,0,0,0};
		short[] SQL_SEARCHABLE = {3,2,2,2,2,2,2,2,3,2,2,2};

	
		short[] UNSIGNED_ATTRIBUTE = {-1,0,0,0,0,0,0,0,-1,-1,-1,-1};
		short[] MINIMUM_SCALE = {-1,0,0,0,0,-1,-1,-1,-1,-1,3,3};
		short[] MAXIMUM_SCALE = {-1,31,31,0,0,-1,-1,-1,-1,-1,3,3};
		
		String[] LOCAL_TYPE_NAME = {"CHARACTER",
				"NUMERIC",
				"DECIMAL",
				"INTEGER",
				"SMALLINT",
				"FLOAT",
				"REAL",
				"DOUBLE PRECISION",
				"CHARACTER VARYING",
				"DATE",
				"TIME",
				"TIMESTAMP"};


		int[] NUM_PREC_RADIX = {-1,10,10,10,10,2,2,2,-1,-1,-1,-1};
		int[] NULLABLE = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
		int[] FALSE_FLAGS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		int[] NULL_VALUES = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};

		// Order here is the result column order, and each array's element type must match the kind
		// at the same position in fetchLocal's META_DATA_COLUMNS (String[] for 1, int[] for 4,
		// short[] for 5), otherwise the cast there fails. FALSE_FLAGS and NULL_VALUES each fill
		// two result columns.
		Object[] objs = new Object[] {SQL_TYPES, SQL_TYPE_CODES,
				CHARACTER_MAX_PRECISION,
				LITERAL_PREFIX,
				LITERAL_SUFFIX,
				CREATE_PARAMS,
				NULLABLE,
				SQL_CASESENSITIVE,
				SQL_SEARCHABLE,
				UNSIGNED_ATTRIBUTE,
				FALSE_FLAGS,
				FALSE_FLAGS,
				LOCAL_TYPE_NAME,
				MINIMUM_SCALE,
				MAXIMUM_SCALE,
				NULL_VALUES,
				NULL_VALUES,
				NUM_PREC_RADIX };

		String[] TABLE_TYPES = {"TABLE", "VIEW"};
		Object[] tableTypes = new Object[] {TABLE_TYPES};
		String[] str = {catalog};
		Object[] defCatalogName = new Object[] {str};
		// Mode 4 gives one row holding the catalog name, mode 5 gives two rows (TABLE, VIEW) and
		// mode 14 gives the 12 type rows.
		switch (mode) {
		case SesamResultTypes.RT_CATALOGS:
			m_obj = defCatalogName;
			m_rowCount = str.length;
			break;
		case SesamResultTypes.RT_TABLE_TYPES:
			m_obj = tableTypes;
			m_rowCount = TABLE_TYPES.length;
			break;
		case SesamResultTypes.RT_TYPE_INFO:
			m_obj = objs;
			m_rowCount = SQL_TYPES.length;
			break;
		default:
			m_obj = null;
			m_rowCount = 0;
		}
	
		// findColumn checks column numbers against m_colCount, so it is set to the metadata's
		// column count whatever the mode.
		m_colCount = cols;

    }

    int nextLocal()
	throws SQLException
    {
	if (traceOn())
	    println("next --> <" + m_rowIndex + "> <" + m_rowCount + ">");

	// A fresh row starts with no NULL read yet.
	m_wasNull = false;

	// m_rowIndex counts rows already handed out. With m_rowCount 2 the calls go 0→1 (returns 1),
	// 1→2 (returns 1), then return 0.
	if (m_rowIndex < m_rowCount) {
	    m_rowIndex = m_rowIndex + 1;
	    return 1;
	}
	return 0;
    }

    private int fetchLocal( SesamColumn[] columns,
			    int mode)
	throws SQLException
    {
    	/* column kinds: 1 = character, 4 = integer, 5 = smallint */
    	int[] META_DATA_COLUMNS = {	1, 5, 4, 1,
    			1, 1, 4, 5, 5,
    			5, 4, 4, 1, 5,
    			5, 4, 4, 4	};

	int rc = nextLocal();
	if (rc <= 0)
	    return rc;

	// nextLocal left m_rowIndex one past the row just made current, so one is taken off to get the
	// zero-based array slot.
	int index = m_rowIndex - 1;
	Object[] obj = m_obj;
	int[] columnKinds = null;

    // For any other mode, columnKinds stays null. fetch routes only modes 4, 5, 14 and 15 here.
    switch (mode) {
       case SesamResultTypes.RT_TYPE_INFO:
         columnKinds = META_DATA_COLUMNS;
         break;
       case SesamResultTypes.RT_CATALOGS:
         columnKinds = new int[]{1};
         break;
       case SesamResultTypes.RT_TABLE_TYPES:
         columnKinds = new int[]{1};
         break;
       case SesamResultTypes.RT_UDT:
           int[] INTERNAL_METADATA_COLUMNS =	{ 1, 1, 1,
           			1, 4, 1};
           columnKinds = INTERNAL_METADATA_COLUMNS;
         break;
     }
	
	// Each holder gets the value at m_obj[i][index]. For the type-info row at index 1 (NUMERIC),
	// LITERAL_PREFIX "" becomes NULL, MINIMUM_SCALE 0 stays 0 and NUM_PREC_RADIX 10 stays 10. Only
	// -1 and empty or null strings become NULL.
	for (int i=0; i < columns.length; i++) {
		switch ( columnKinds[i] ) {
		case 1:
			String strValue = ((String[])obj[i])[index];
			if (strValue == null || strValue.length()==0)
				columns[i].setNullValue();
			else 
				((SesamStringValue)columns[i]).setValue(strValue);
			break;
		case 4:
			int intValue = ((int[])obj[i])[index];
			if (intValue == - 1)
				columns[i].setNullValue();
			else
				((SesamIntValue)columns[i]).setValue(intValue);
			break;
		case 5:
			short shortValue = ((short[])obj[i])[index];
			if (shortValue == - 1)
				columns[i].setNullValue();
			else
				((SesamIntValue)columns[i]).setValue(shortValue);
			break;
		default:
			if (traceOn())
				println("fetchLocal: ERROR invalid data type");
			SesamMsg.error(m_uid, "fetchLocal" + " ("+ i + ")", "07006");
			break;
		}
	}

	return rc;
    }

    private final int NCOL_FIRST_OCC = 1;
    private final int NCOL_LAST_OCC  = 2;
    
    public int fetch( SesamColumn[] columns,
			    int mode)
	throws SQLException
    {
	// Column and privilege results are shaped from server rows here, the four local modes come
	// from the in-memory arrays, and any other mode uses the inherited fetch.
	switch (mode) {
	case SesamResultTypes.RT_COLUMNS:
    return fetchColumns(columns, mode);
    case SesamResultTypes.RT_CATALOGS:
    case SesamResultTypes.RT_TABLE_TYPES:
    case SesamResultTypes.RT_TYPE_INFO:
    case SesamResultTypes.RT_UDT:
      return fetchLocal(columns, mode);
	case SesamResultTypes.RT_COLUMN_PRIVILEGES:
    return fetchColumnPrivileges(columns, mode);
	case SesamResultTypes.RT_BEST_ROW_IDENTIFIER:
    return fetchBestRowIdentifier(columns, mode);
	default:
	    return super.fetch(columns, mode);
	}
    }

    private int fetchBestRowIdentifier(SesamColumn[] columns,
    	      int mode) throws SQLException {
    	if (isEmpty())
    	    return 0;
    	
    	// Only on the first call: setConstraint scans all rows to count those sharing one
    	// constraint name, then rewinds so next() starts again at the first row.
    	if (m_rowIndex == 0) 
    		m_rowCount = setConstraint(3);
    	int rc = next();
    	if (rc <= 0)
    	    return rc;
    	    

    	String  typeName = null;
    	short dataType = 0;
    	
        // Result columns are filled from server columns 1, 2 and 6 and from derived values; column
        // 3 reuses the type name read for column 2, so case 2 must run first.
        for (int i=0; i < columns.length; i++) {
            switch (i) {
            case 0: 
            	  ((SesamIntValue)columns[i]).setValue(getShort(1));
                  break;
            case 1:
    	        setStringValue(columns[i], getString(2));
                break;
            case 2:
                  typeName = getString(6);
            	  dataType = getDataTypeAsShort(typeName);
                  ((SesamIntValue)columns[i]).setValue(dataType);
            	  break;
            case 3:
                setStringValue(columns[i], typeName);
        	    break;
            case 4: 
                // This layout carries the sizes in columns 7 and 8, which getBestRowColumnSize reads.
                ((SesamIntValue)columns[i]).setValue( getBestRowColumnSize(dataType) );
            	break;
            case 5:
            	columns[i].setNullValue();
            	break;
            case 6:
            	// NUMERIC, DECIMAL, INTEGER and SMALLINT take their decimal digits from server
            	// column 9, TIME and TIMESTAMP from column 10; character, floating and DATE types
            	// give NULL. DT_UNKNOWN matches no case, so this holder is not written for that
            	// row.
            	switch (dataType) {
                case DT_NUMERIC:
                case DT_DECIMAL:
                case DT_INTEGER:
                case DT_SMALLINT:
                    ((SesamIntValue)columns[i]).setValue( getShort(9) );
                    break;
                case DT_TIME:
                case DT_TIMESTAMP:
                    ((SesamIntValue)columns[i]).setValue( getShort(10) );
                    break;
                case DT_CHARACTER:
                case DT_CHARACTER_VARYING:
                case DT_SES_NCHAR:
                case DT_SES_NVARCHAR:
                case DT_FLOAT:
                case DT_REAL:
                case DT_DOUBLE_PRECISION:
        	        columns[i].setNullValue();
                    break;
                case DT_DATE:
        	        columns[i].setNullValue();
                    break;
            	}
            	break;
            case 7: 
                ((SesamIntValue)columns[i]).setValue(1);
            	break;
          }
        }
        return rc;
    }

    /**
     * Counts the leading rows whose given column equals the constraint name remembered on the
     * result set, or, if none is remembered, the first row's value. For values A, A, B it returns
     * 2; on B the remembered name is cleared and m_moreData set to false. A remembered name that
     * differs from the first row gives 0.
     */
    private int setConstraint(int column) throws SQLException { 
    	int rows = 0;
    	SesamResultSet rs = getResultSet();
    	String constraint = rs.getConstraintName();
        while (next() > 0) {
        	if (constraint == null) {
        		constraint = getString(column);
            	rs.setConstraintName(constraint);
        	}
        	else if ((constraint.compareTo(getString(column)) != 0)) {
        		rs.setConstraintName(null);
        		m_moreData = false;
        		break;
        	}
        	rows++;
        }
        // next() has moved the cursor through the scanned rows, so the index is set back to 0 for
        // the caller's own next() to start at the first row again.
        m_rowIndex = 0;
    	return rows;
    }

    /**
     * Character types and NUMERIC/DECIMAL read their size from the server row; the other known
     * types use fixed widths (DATE 10, TIME 12, TIMESTAMP 23, REAL 7, FLOAT and DOUBLE PRECISION
     * 15, SMALLINT 5, INTEGER 10), and an unknown type gives -1.
     */
    private int getBestRowColumnSize(int dataType)
    throws SQLException {
		short size = -1;
		switch (dataType) {
		case DT_CHARACTER:
		case DT_CHARACTER_VARYING:
		case DT_SES_NCHAR:
		case DT_SES_NVARCHAR:
		    size = getShort(7);
		    break;
		case DT_DATE:
		  size = 10;
		  break;
		case DT_TIME:
		  size = 12;
		  break;
		case DT_TIMESTAMP:
		  size = 23;
		  break;
		case DT_FLOAT:
        size = 15;
        break;
		case DT_REAL:
        size = 7;
        break;
		case DT_DOUBLE_PRECISION:
        size = 15;
        break;
		case DT_NUMERIC:
		case DT_DECIMAL:
		    size = getShort(8);
		    break;
		case DT_SMALLINT:
            size = 5 ;
            break;
		case DT_INTEGER:
            size = 10 ;
            break;
		default:
		    size = -1;
		    break;
		}
		return size;
    }

    private int fetchColumnPrivileges(SesamColumn[] columns,
    	      int mode) throws SQLException {
    	int rc = 0;
        // While an element range is still open, the holders from the previous call are reused:
        // only column 3 gets the next element name and 1 is returned without reading a row, so the
        // other values repeat for each element.
        if (!m_bVectorColumn)
        	rc = next();
        else { 
        	String strIndex = getNextIndex();
            setStringValue(columns[3], strIndex);
            return 1;
        }

    	if (rc <= 0)
    	    return rc;
        
        // Must run on the newly read row; when it finds a range it sets the vector state that case
        // 3 below and the next calls depend on.
        boolean isVector = isMultipleColumn(NCOL_FIRST_OCC, NCOL_LAST_OCC);

        for (int i=0; i < columns.length; i++) {
            switch (i) {
            case 0: 
            case 1:
    	    case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            	// Result columns 0–2 and 4–7 come from server columns i+3 (3, 4, 5, 7, 8, 9 and
            	// 10); server column 6 is skipped here because case 3 uses it for the column name.
            	String temp = getString(i+3);
            	if (temp == null)
            		columns[i].setNullValue();
            	else
            		((SesamStringValue) columns[i]).setValue(temp);
            	break;
            case 3:
            	temp = getString(6);
            	if (isVector)
                temp = getFirstIndex(temp);
            	setStringValue(columns[i], temp);
        	    break;
            default:
                SesamMsg.error( m_uid, 
        		"fetchMetaData", 
        		"07009", 
        		"( "+ i + " )");
    	}
        }
        return 1;
    }

    private final short DT_UNKNOWN    = 0;
    private final short DT_CHARACTER  = 1;
    private final short DT_NUMERIC    = 2;
    private final short DT_DECIMAL    = 3;
    private final short DT_INTEGER    = 4;
    private final short DT_SMALLINT   = 5;
    private final short DT_FLOAT      = 6;
    private final short DT_REAL       = 7;
    private final short DT_DOUBLE_PRECISION = 8;
    private final short DT_CHARACTER_VARYING  = 12;
    private final short DT_DATE       = 91;
    private final short DT_TIME       = 92;
    private final short DT_TIMESTAMP  = 93;
    private final short DT_SES_NCHAR    = -31;
    private final short DT_SES_NVARCHAR = -42;

    /**
     * Builds one column-description row, returning 0 or less when the server rows are used up and
     * 1 otherwise, including for each extra element of a ranged row.
     */
    private int fetchColumns(SesamColumn[] columns,
    	     int mode) throws SQLException {
    	int rc = 0;
        short dataType = -1;
        String isNullable = null;
        // Same continuation path as fetchColumnPrivileges: column 3 gets the next element name and
        // all other columns are left as they were.
        if (!m_bVectorColumn) { 
            rc = next();
            if (rc <= 0) return rc;
        }
        else { 
        	String strIndex = getNextIndex();
            setStringValue(columns[3], strIndex);
        	return 1;    
        }

        boolean isVector = isMultipleColumn(NCOL_FIRST_OCC, NCOL_LAST_OCC);

        // Cases must run in ascending order. Case 4 sets dataType for cases 6, 8, 9 and 15, and
        // case 10 sets isNullable for case 17. If the array is shorter, dataType stays -1.
        for (int i=0; i < columns.length; i++) {
            switch (i) {
            case 0: 
            case 1:
            case 2:
                setStringValue(columns[i], getString(i+3));
                break;
            case 3:
            	String temp = getString(6);
            	if (isVector)
            		temp = getFirstIndex(temp);
                setStringValue( columns[i], temp);
            	break;
            case 4:
               dataType = getDataTypeAsShort(getString(7));
               ((SesamIntValue)columns[i]).setValue(dataType);
               break;
            case 5:
               setStringValue(columns[i], getString(7));
               break;
            case 6:
               ((SesamIntValue)columns[i]).setValue(getColumnSize(dataType));
              break;
            case 7: 
            	columns[i].setNullValue();
            	break;
            case 8:
            	int digits = getDecimalDigits(dataType);
                if (digits == -2)
                	columns[i].setNullValue();
                else
                	((SesamIntValue)columns[i]).setValue(digits);
            	break;
            case 9:
                int nRadix = getRadix(dataType);
                if (nRadix == -2)
                	columns[i].setNullValue();
                else
                	((SesamIntValue)columns[i]).setValue(nRadix);
            	break;
            case 10:
              // Only the exact text "NO" gives 0; any other text gives 1, and the same raw string
              // is reported again in case 17.
              isNullable = getString(15);
        	  if (isNullable.compareTo("NO") == 0)
                 ((SesamIntValue)columns[i]).setValue(0);
        	   else
        		 ((SesamIntValue)columns[i]).setValue(1);
        	   break;
            case 11:
            case 13:
            case 14:
            	columns[i].setNullValue();
             break;
           case 12:
                setStringValue(columns[i], getString(8));
       	        break;
       	    case 15:
               // Only the four character types report server column 10 here; all others give NULL.
               if (dataType == DT_CHARACTER || 
                   dataType == DT_SES_NCHAR || dataType == DT_SES_NVARCHAR || 
                   dataType == DT_CHARACTER_VARYING)
                   ((SesamIntValue)columns[i]).setValue(getShort(10));
	           else 
                   columns[i].setNullValue();         	
                break;
           case 16:
                ((SesamIntValue)columns[i]).setValue(getShort(16));
        	  break;
           case 17:
        	  setStringValue(columns[i], isNullable);
         	  break;
        	default:
        	    SesamMsg.error( m_uid, 
        		"fetch1", 
        		"07009", 
        		"( "+ i + " )");
        	}
        }
        return 1;
    }
    
    /**
     * Starts reporting a ranged column. With a name "  AMOUNT " and range 1 to 3 it returns
     * "AMOUNT(1)" and leaves index 2 with m_bVectorColumn true. The trimmed name is kept for
     * getNextIndex.
     */
    String getFirstIndex(String temp) {
    	
        m_strVectorName = temp.trim();
        String res = m_strVectorName + "(" + Integer.toString(m_iVectorIndex) + ")";
        m_iVectorIndex++;
        
        if (m_iVectorIndex > m_iLastIndex){
        	m_bVectorColumn = false;
        	m_iVectorIndex = 0;
            m_iLastIndex = 0;
        }
        else
            m_bVectorColumn = true;
    	return res;
    }
    
    /**
     * Continues the range from getFirstIndex. With range 1 to 3 the calls after the first return
     * "AMOUNT(2)" then "AMOUNT(3)"; after the last one the index passes 3, so the flag and both
     * indexes are reset and the next fetch reads a new row.
     */
    String  getNextIndex() {
    	        
        String res = m_strVectorName + "("  + Integer.toString(m_iVectorIndex) + ")";
        m_iVectorIndex++;
    
        if (m_iVectorIndex > m_iLastIndex){
        	m_bVectorColumn = false;
        	m_iVectorIndex = 0;
            m_iLastIndex = 0;
        }
    	return res;
    }
   
    /**
     * Reads the first and last element numbers from server columns 1 and 2 and returns true only
     * when both are non-NULL and last exceeds first; equal numbers, as in 1 and 1, give false and
     * the plain name is reported. wasNull is checked after each read because getShort returns 0
     * for NULL.
     */
    private boolean  isMultipleColumn(int startIndex, int endIndex) throws SQLException {
    	boolean retVal = false;
    	short start = getShort(startIndex);
        if (!wasNull()) {
            short end = getShort(endIndex);
            if (wasNull()) 
            	m_bVectorColumn = false;
            else  {
            	if (end - start > 0) {
            		// Start and end become the first and last element numbers that
            		// fetchColumns and fetchColumnPrivileges will report.
            		m_iVectorIndex = start;
            		m_iLastIndex = end;	
                    retVal = true;
            	}
            	else 
            		retVal = false;
            }    
        	
        }
 
        return retVal;
   }

    /**
     * A null value becomes SQL NULL in the holder; otherwise the holder must be a
     * SesamStringValue.
     */
    private void setStringValue(SesamColumn column, String val) {
    	if (val == null)
    		column.setNullValue();
    	else
    		((SesamStringValue)column).setValue(val);
    }

    private void setIntValue(SesamColumn column, int val) throws SQLException  {
   		((SesamIntValue)column).setValue(val);
    }

    /**
     * Picks a branch by the first character and then needs an exact, case-sensitive match; any
     * other text, such as "VARCHAR" or "char", gives DT_UNKNOWN. An empty string makes charAt
     * throw StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    private short getDataTypeAsShort( String typeAsStr) {
    	short retValue = DT_UNKNOWN;
    	switch (typeAsStr.charAt(0)) {
    	case 'C': if (typeAsStr.compareTo("CHARACTER") == 0)
    		          retValue = DT_CHARACTER;
    	          else if (typeAsStr.compareTo("CHARACTER VARYING") == 0)
    	        	  retValue = DT_CHARACTER_VARYING;
    		      break;
    	case 'I': if (typeAsStr.compareTo("INTEGER") == 0)
    		          retValue = DT_INTEGER;
    		      break;
    	case 'S': if (typeAsStr.compareTo("SMALLINT") == 0)
    	              retValue = DT_SMALLINT;
    		      break;
    	case 'F': if (typeAsStr.compareTo("FLOAT") == 0)
    		          retValue = DT_FLOAT;
	                  break;
    	case 'R': if (typeAsStr.compareTo("REAL") == 0)
		          retValue = DT_REAL;
                  break;
    	case 'D': if (typeAsStr.compareTo("DECIMAL") == 0)
    		          retValue = DT_DECIMAL;
                  else if (typeAsStr.compareTo("DATE") == 0)
                 	  retValue = DT_DATE;
                  else if (typeAsStr.compareTo("DOUBLE PRECISION") == 0)
                 	  retValue = DT_DOUBLE_PRECISION;
		          break;                 
        case 'N': if (typeAsStr.compareTo("NATIONAL CHAR VARYING") == 0)
		          retValue = DT_SES_NVARCHAR;
		          else if (typeAsStr.compareTo("NATIONAL CHAR") == 0)
		          retValue = DT_SES_NCHAR;
		          else if (typeAsStr.compareTo("NUMERIC") == 0)
                  retValue = DT_NUMERIC;
		          break;        
        case 'T':if (typeAsStr.compareTo("TIME") == 0)
		          retValue = DT_TIME;
		         else if (typeAsStr.compareTo("TIMESTAMP") == 0)
                  retValue = DT_TIMESTAMP;
		          break;       
    	}
 	    return retValue;
    }

    /**
     * Returns -2 where the radix is to be NULL and -1 for DT_UNKNOWN; fetchColumns turns only -2
     * into NULL, so an unknown type reports -1. SMALLINT and INTEGER use a fixed 10, while
     * floating and exact numeric types read server column 12.
     */
    private int getRadix(short dataType) 
    throws SQLException {
        short nRetVal = -1;

        switch (dataType) {
        case DT_CHARACTER:
        case DT_CHARACTER_VARYING:
        case DT_SES_NCHAR:
        case DT_SES_NVARCHAR:
        case DT_DATE:
        case DT_TIME:
        case DT_TIMESTAMP:
        	   nRetVal = -2;
               break;
        case DT_FLOAT:
        case DT_REAL:
        case DT_DOUBLE_PRECISION:
            nRetVal = getShort(12);
	       break;
        case DT_SMALLINT:
        case DT_INTEGER:
        	nRetVal = 10;
            break;
	   	case DT_NUMERIC:
	   	case DT_DECIMAL:
            nRetVal = getShort(12);
        	break;
        }
        return nRetVal;
    }

    /**
     * Uses the same -2/-1 convention as getRadix. TIME and TIMESTAMP read server column 14, the
     * integer and exact numeric types column 13.
     */
    private int getDecimalDigits(short dataType) 
    throws SQLException {
        short nRetVal = -1;

        switch (dataType) {
        case DT_CHARACTER:
        case DT_CHARACTER_VARYING:
        case DT_SES_NCHAR:
        case DT_SES_NVARCHAR:
        case DT_DATE:
        case DT_FLOAT: 
        case DT_REAL: 
        case DT_DOUBLE_PRECISION:
        	   nRetVal = -2;
               break;
        case DT_TIME:
            nRetVal = getShort(14);
            break;
        case DT_TIMESTAMP:
        	nRetVal = getShort(14);
            break;
        case DT_SMALLINT:
        case DT_INTEGER:
        	nRetVal = getShort(13);
            break;
	   	case DT_NUMERIC:
	   	case DT_DECIMAL:
        	nRetVal = getShort(13);
        	break;
        }
        return nRetVal;
    }
    
    
    /**
     * Reads the sizes from result columns 9 and 11 of the columns layout, for fetchColumns.
     */
    private int getColumnSize(short dataType) 
    	    throws SQLException {
    		short size = -1;
    		switch (dataType) {
    		case DT_CHARACTER:
    		case DT_CHARACTER_VARYING:
    		case DT_SES_NCHAR:
    		case DT_SES_NVARCHAR:
    		    size = getShort(9);
    		    break;
    		case DT_DATE:
    		  size = 10;
    		  break;
    		case DT_TIME:
    		  size = 12;
    		  break;
    		case DT_TIMESTAMP:
    		  size = 23;
    		  break;
    		case DT_FLOAT:
	        size = 15;
	        break;
    		case DT_REAL:
	        size = 7;
	        break;
    		case DT_DOUBLE_PRECISION:
	        size = 15;
	        break;
    		case DT_NUMERIC:
    		case DT_DECIMAL:
    		    size = getShort(11);
    		    break;
    		case DT_SMALLINT:
                size = 5 ;
                break;
    		case DT_INTEGER:
                size = 10 ;
                break;
    		default:
    		    size = -1;
    		    break;
    		}
    		return size;
        }
    
    /**
     * Moves to the column first, since isNull and the value decoding both read at m_colOff; a NULL
     * column yields null.
     */
    private String getString(int column)
    	    throws SQLException {
    	findColumn(column);
    	if (isNull(column))
    	    return null;
        return getStringValue(m_data, m_colOff, m_alen);
        }
    
    /**
     * A NULL column yields 0, which cannot be told apart from a stored 0 except through wasNull().
     */
    private short getShort(int column)
    	    throws SQLException {
    	findColumn(column);
    	if (isNull(column)) 
    	    return 0;
    	return getShortValue(m_data, m_colOff, m_alen);
    	}

    private int getInt(int column)
    	    throws SQLException {
    	findColumn(column);
    	if (isNull(column)) 
    	    return 0;
    	return getIntValue(m_data, m_colOff, m_alen);
    	}

    /**
     * Numbers are 1-based. A forward move continues from the cached column, while a backward move
     * restarts at column 1, five bytes after m_rowOff. Going from column 3 to 6 steps over the
     * records of columns 3, 4 and 5.
     */
    private void findColumn(int i)
    	    throws SQLException {
        if (traceOn())
        	    println("findColumn -> <" + i + ">");
            
        if ( i < 1 || i > m_colCount)
    	    SesamMsg.error(m_uid, 
            		   "findColumn",
            		   "07009",
            		   "( " + i + " )");
    	    
    	    // The cached m_colIndex and m_colOff are taken as given, so they have to describe a
    	    // column of the row in m_data when this is called.
    	    if (i != m_colIndex) {
    	    	int colLen = 0;
    	    	int colIndex, colOff;
    	    	if (i > m_colIndex) {
    	    	    colOff = m_colOff;
    	    	    colIndex = m_colIndex;
    	    	}
    	    	else {
    	    	    colOff = m_rowOff + 5;
    	    	    colIndex = 1;
    	    	}
    	    	    
    	    	    for (int j = colIndex; j < i; j++) {
    	    		// Each column record starts with a type byte and a two-byte length. A negative
    	    		// length means NULL and the record is 3 bytes long; otherwise its size follows
    	    		// from the type, e.g. type 2 takes 5 bytes, and types 5–7 take 5 plus the
    	    		// length stored at offset 3.
    	    		byte type = m_data[colOff];
    	    		/* a negative length marks a NULL column without data bytes */
    	    		if (getShortBytes(m_data, colOff+1) < 0) {
    	    		    colLen = 3;
    	    		}
    	    		else {
    	    		switch (type) {
    	    		case 2: 
    	    		    colLen = 5;
    	    		    break;
    	    		case 3:
    	    		    colLen = 7;
    	    		    break;
    	    		case 5:
    	    		case 6:
    	    		case 7:
    	    		    colLen = 5 + getShortBytes(m_data, colOff+3);
    	    		    break;
    	    		case 8:
    	    		    colLen = 11;
    	    		    break;
    	    		case 9:
    	    		    colLen = 9;
    	    		    break;
    	    		case 10:
    	    		    colLen = 17;
    	    		    break;
    	    		default:
    	    		    if (traceOn())
    	    		        println("findColumn: ERROR invalid data type");
    	    		    SesamMsg.error(m_uid, 
    					   "findColumn"
    					   + "("+ i + ")", 
    					   "07006"
    					   + "( at position " + colOff + " )");
    	    		    break;
    	    		}
    	    		}
    	    	    if (traceOn()) {
    			println("findColumn: <" + colOff + "><" + colLen + ">");
    	    	    }
    	    	    colOff += colLen;
    	    	    }
    	    m_colIndex = i;
    	    m_colOff = colOff;
    	    }


    	    if (traceOn())
    		println("findColumn <- <" + m_colIndex + "><"
    			+ m_colOff + ">");
    	    return;
    	}

    private boolean isNull(int column)
    {
	byte[] data = m_data;
	int off = m_colOff + 1;
	// The length is read big-endian from the two bytes after the type byte, and a negative value
	// is the NULL marker.
	short colLen = (short)(((data[off] & 0xff) << 8) + ((data[off + 1] & 0xff) << 0));
	if (traceOn())
	    println("isNull <" + column + "> : <" + colLen + ">");

	if (colLen < 0)
	    m_wasNull = true;
	else {
	    m_wasNull = false;
	    // For a type-7 column with a positive length, the length and the second length at offset 3
	    // are passed to setDataTruncation, but only when the data set belongs to a result set.
	    if (colLen > 0)
		if (m_rs != null &&
		    		  	m_data[m_colOff] == 7)
			    	setDataTruncation(column, colLen, getShortBytes(m_data, m_colOff + 3));
	}
	return m_wasNull;
    }
}

/*
 * Decodes reply packets from the database server for the driver's statement, fetch, describe,
 * batch and blob calls. Each reply is read in two steps: first the fixed header, whose first int
 * is the total length, then the rest into the inherited buffer m_data. After that, a status word
 * and header offsets select the error table or data area, and the inherited typed readers walk
 * m_offset through it. Error entries become SQLException chains that are thrown or SQLWarning
 * chains handed to the caller's status object. Blob replies use the separate buffer b_data with
 * its own int reader, and describe replies keep naming state in fields between successive calls.
 */
package de.allevel.sesam.dbaccess;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

/** Class for decoding the received packets.
 */

class SesamResponder extends SesamReader {
	
	/**
	 * Largest reply readData accepts; read() instead swaps in a bigger buffer when a reply's
	 * header length exceeds this.
	 */
	private static final int
		BUFSIZE = 128000;
	
	/**
	 * Position just past the last int that getBIntBytes decoded from b_data.
	 */
	private int b_offset = 0;
	private int b_dataLen = 0;
	/**
	 * Received blob size from the blob reply header; readBlobData subtracts the 44 header bytes
	 * from it.
	 */
	protected int b_blobLen = 0;
	/**
	 * Full blob size as given by the blob reply header.
	 */
	protected int t_b_blobLen = 0;
	/**
	 * Receive buffer for blob replies, kept apart from m_data; readGetBlob replaces it with a
	 * fresh 32000-byte array.
	 */
	protected byte[] b_data = null;
	private SesamDBStatement m_dbstmt = null;
	private SesamDBAccess m_dbaccess = null;
	/**
	 * Larger buffer created by read() for an oversized reply; it also becomes m_data so the typed
	 * readers see the whole reply.
	 */
	byte[]				m_results;
	/**
	 * True when the last readStatus(SesamStatus) saw the masked status SQL_SUCCESS_WITH_BLOB;
	 * cleared at the start of every such call.
	 */
	boolean			m_blob_requested;

	/* describe state kept across the packets of one reply (readDescribeResults) */
	private boolean   invalidName = false;
	/**
	 * One flag per column whose name flag was nonzero; allocated with colCount entries the first
	 * time such a column appears.
	 */
	private boolean[] invalidIndex = null;
	private int       fillupCols = 0;
	private int       fillupStoreIdx = 0;
	/**
	 * Last index of the vector whose components are being named; with valIndex it bounds the
	 * component run.
	 */
	private int       fillupEndIdx = 0;
	/**
	 * Base name shared by the components of the current vector column, such as "V" for "V(3..5)".
	 */
	private String    fillupPrefix = null;
	/**
	 * Index to give the next vector component.
	 */
	private int       valIndex = 0;
	/**
	 * 1 while vector components are still being named, 0 otherwise.
	 */
	private int       columns = 0;
	
	/**
	 * Hands the input stream and initial receive buffer to SesamReader.
	 */
	SesamResponder(BufferedInputStream bin, byte[] data)
	{
		super(bin, data);
	}


	/** Lower level read method. Reads data according to given call.
	 *
	 * This method reads all data according to a data request call from
	 * the stream. It may increase the input buffer for large data.
	 */
	
	int read()
		throws SQLException
	{
		int len = 0;
		if (traceOn())
			println(8, "read --> ");
		
		try	{
			// The header is read first so that readLength can take the total reply length from
			// offset 0 before the body is requested.
			len = getData(m_data, 0, LHDIN);	/* read header */
			int total = readLength();
			// Example: a header giving 200000 bytes exceeds 128000, so a 200000-byte array
			// receives the header bytes already read and replaces m_data.
			if (total > BUFSIZE) /* create longer buffer */ {
				m_results = new byte[total];
				System.arraycopy(m_data, 0, m_results, 0, len);
				m_data = m_results;
			}
			
			// A stream read may deliver fewer bytes than asked, so each pass requests only the
			// remainder until len reaches total.
			while (total > len) {
				len += getData(m_data, len, total - len);
			}
			
		} catch (SQLException e) {
			// Database and protocol errors pass through unchanged instead of being reported again
			// as S2V00.
			throw e;
		} catch (IOException e) {
			println(8,"read <--  IOException " + e.getMessage());
			SesamMsg.error(m_uid, "read", "S2V00",e.getMessage());
		} catch (Exception e) {
			println(8, "read <--  Unknown Exception " + e.getMessage());
			SesamMsg.error(m_uid, "read", "S2V00", "( Exception: " + e.getMessage() + ")");
			e.printStackTrace(System.out);
		}
		if (traceOn())
			println(8, "read <--  <" + len + ">");
		// Returns the bytes received; unlike readData, this does not update m_len.
		return len;
	}

	
	private int getData(byte[] b, int offset, int len)
		throws SQLException, IOException
	{
		// One stream read, which may return fewer than len bytes; a negative count means the
		// stream ended and is reported as 08S01.
		int count = m_bin.read(b, offset, len);
		
		if (count < 0) {
			SesamMsg.error(m_uid, "getData", "08S01", "- Socket read failed");
		}
		if (traceOn()) {
			if (count > 0) {
				printByteArray("read <-- ", b, offset, count);
			} else {
				println("read <-- off="+offset+", len="+count);
			}
		}
		return count;
	}
	
	
	int readData()
		throws SQLException
	{
		// Same two-step read as read(), but an oversized reply is reported as S2V98 rather than
		// growing the buffer.
		int len = 0, total = 0;
		
		try {
			len = getData(m_data, 0, LHDIN);
			total = readLength();
			if (total > BUFSIZE)
				SesamMsg.error(m_uid, "", "S2V98", " data packet too long");
			while (total > len) {
				if (traceOn())
					println(8, "readData: next packet "
						+ len + ", " + (total - len) + ", " + total);
				len += getData(m_data, len, total - len);
			}
			// m_len is what readStatus() and printBuffer rely on for the current reply's size.
			m_len = len;      /* save current response length */
			
		} catch (IOException e) {
			println(8,"readData <--  IOException " + e.getMessage());
			SesamMsg.error(m_uid, "readData", "S2V00",e.getMessage());
		}
		
		return m_len;
	}
	
	
	/** Indicator for DATA or following DATA packets.
	 */
	
	boolean isDataFollowing(int status)
	{
		// readFetch keeps reading packets while this bit is set in the status word.
		return (status & SesamDef.SQL_MORE_DATA) != 0;
	}
	
	
	/** Reads the data length given by packet header.
	 */
	
	int readLength()
		throws SQLException
	{
		// The first header int is the whole reply length including the header, so any value below
		// the header size LHDIN is a protocol error (S2V99).
		int total = readInt(0);
		
		if (total < LHDIN)
			SesamMsg.error(m_uid, "", "S2V99");
		
		if (traceOn()) {
			println("readLength <-- " + total);
		}
		return total;
	}
	
	
	int readStatus(SesamStatus status)
		throws SQLException
	{
		m_blob_requested = false;
		// Loads the complete reply into m_data before any field is decoded.
		readData();							// read all reply data
		int errcode = readStatus();
		if ((errcode & SesamDef.SQL_STATUS_MASK) == SesamDef.SQL_SUCCESS_WITH_BLOB) // check for binary data
			m_blob_requested = true;
		// Any nonzero masked status except the blob signal means an error table follows;
		// readDBError throws for errors and returns only warnings.
		if (((errcode & SesamDef.SQL_STATUS_MASK) != 0)
			&& ((errcode & SesamDef.SQL_STATUS_MASK) != SesamDef.SQL_SUCCESS_WITH_BLOB)) {
			SQLWarning warning = readDBError(errcode); // throws any sql-exceptions
			if (warning != null  &&  status != null)
				status.setWarnings(warning); // add warnings to existing chain
		}
		
		// Returns the unmasked word so callers can still test the data and transaction bits.
		return errcode;
	}
	
	
	int readStatusBlob()
		throws SQLException {
		
		if (traceOn()) {
			println("readStatusBlob --> len <" + m_len + ">");
		}
		
		if (m_len < LHDIN) {
			
			if (traceOn()) {
				println("readStatusBlob --> ERROR: wrong protocol header ("
					+ m_len + ")");
			}
			SesamMsg.error(m_uid, "getStatus", "S2V99");
		}
		
		// Same header check as readStatus(), but the status is taken from offset OFBLSTA of
		// m_data.
		int status = readInt(OFBLSTA);
		
		if (traceOn()) {
			println("readStatusBlob <-- " + status);
		}
		return status;
	}
	
	
	int readStatus()
		throws SQLException
	{
		
		if (traceOn()) {
			println("readStatus() --> len <" + m_len + ">");
		}
		
		// An m_len below the header size means no complete header was received for this reply.
		if (m_len < LHDIN) {
			
			if (traceOn()) {
				println("readStatus() --> ERROR: wrong protocol header ("
					+ m_len + ")");
			}
			SesamMsg.error(m_uid, "readStatus()", "S2V99");
		}
		
		int status = readInt(OFSTA);
		
		if (traceOn()) {
			println("readStatus() <-- " + status);
		}
		return status;
	}
	
	
	SQLWarning readDBError(int errorStatus)
		throws SQLException
	{
		if (traceOn())
			println("readDBError --> <" + errorStatus	+ "><" + m_len + ">");
		
		int errcount = 0;
		SQLWarning firstWarning = null;
		SQLException firstException = null;
		
		// Moves m_offset to the error table so the typed reads below walk its entries.
		getStatusOffset();
		
		/* check for empty table */
		short dataCount = readTShort();
		
		SQLException exception = null;
		
		// An empty table yields neither an exception nor a warning, only null.
		if (dataCount <= 0) {
			if (traceOn())
				println("readDBError --> no error information available, throw exception !!!");
			return null;
		}
		
		// Only the SQL_SUCCESS_WITH_INFO status produces warnings; every other status turns the
		// entries into exceptions.
		boolean warningBit = (errorStatus & SesamDef.SQL_STATUS_MASK) == SesamDef.SQL_SUCCESS_WITH_INFO; /* divide errorStatus */
		// A nonzero transaction number selects SesamTAException so the number travels with the
		// error.
		int taNo = errorStatus & SesamDef.SQL_TRANS_MASK;
		
		// Each entry holds a TDESC tag, a length short, subsystem code, message number, origin
		// byte, SQL state and message text, read in exactly this order.
		for (int i = 0; i < dataCount; i++) {		
			/* expect 0x31 */
			checkType(TDESC);
			readShort();				/* read first colum length 2 */
			short subsysCode = readTShort();	/* read errcode 0003 */
			short msgNumber = readTShort();	/* read area dbtool errno */
			short origin = readTByte();		/* read origin sesam ODBC */
			String sqlState = readTString();/* read SQL state */
			String errorMsg = readTString();/* read errmessge */
			
			String sqlError = SesamMsg.getSQLError(m_uid, origin, sqlState, subsysCode, errorMsg);
			
			if (warningBit) { /* SQLWarning only */
				// The first entry starts the chain and later entries are appended to it with
				// setNextException.
				if (firstWarning == null)
					firstWarning = errcount == 0 ? new SQLWarning(sqlError, sqlState) : null;
				else
					firstWarning.setNextException(new SQLWarning(sqlError, sqlState));
			}
			
			else /* set exception chain */ {
				exception = null;
				
				if (taNo != 0)
					exception = new SesamTAException(sqlError, sqlState, taNo);
				else
					exception = new SQLException(sqlError, sqlState);
				
				if (firstException == null)
					firstException = errcount == 0 ? exception : null;
				else
					firstException.setNextException(exception);
			}
			errcount = errcount + 1;
		}
		
		/* throw exception list */
		if (firstException != null) {
			// Thrown only after every entry is read, so the caller gets the full chain.
			throw firstException;
		}
		return firstWarning;
	}
	
	
	/**
	 * Reads the same error table layout as readDBError, except that the second short is a row
	 * number; it returns one SesamDBStatus per entry tagged with errorClass, and an empty array
	 * for a count of zero.
	 */
	private SesamDBStatus[]
		getDBStatus(int errorClass)
		throws SQLException
	{
		if (traceOn())
			println("getDBStatus --> " + m_len);
		
		getStatusOffset();
		
		/* check for empty table */
		short sqlCount = readTShort();
		
		if (sqlCount <= 0 && traceOn())
			println("getDBStatus --> no error information available, throw exception !!!");
		
		SesamDBStatus[] errorStatusArray = new SesamDBStatus[sqlCount];
		
		for (int i = 0; i < sqlCount; i++) {

			/* expect 0x31 */
			checkType(TDESC);
			readShort();				/* read first colum length 2 */
			short subSysErrCode = readTShort(); /* errcode 0003 */
			short rowNumber = readTShort(); /* row number */
			short origin = readTByte(); /* sql origin */
			String sqlState = readTString(); /* SQL state */
			String sqlMsg = readTString(); /* sql errmessge */
			
			errorStatusArray[i] = new SesamDBStatus(
								(short) errorClass, 
								subSysErrCode,rowNumber,
								(byte) origin, sqlState,sqlMsg);
		}
		return errorStatusArray;
	}
	
	private SesamDBStatus[] getDBStatus(int errClass, int[] updateCount)
		throws SQLException
	{
		SesamDBStatus[] status = getDBStatus(errClass);
		if (traceOn())
			println("getDBStatus --> errorClass <" + errClass + ">");
		if (errClass == SesamDef.CLASS_ERROR  &&  status != null) {
			// Example: with three entries, index 2 supplies origin, state, code and message to
			// setBatchError along with the update counts.
			int z = status.length -1;	// set errorStatus for last error only
			SesamMsg.setBatchError(status[z].m_errOrigin, status[z].m_errState, 
				 status[z].m_errCode, status[z].m_errMsg, updateCount);
		 }
		return status; 
	}

	
	/** Decodes database connect reply.
	 *
	 * Returns SesamDBInfo structure.
	 */
	
	 
	SesamDBInfo readConnect()
		throws SQLException
	{
		// Decodes an already loaded connect reply. Errors throw from readDBError, so only warnings
		// reach the info object. The data area holds six strings, three ints and a trailing
		// string, read in that order.
		if (traceOn())
			printBuffer("readConnect");
		
		/* read return status */
		int returnStatus = readStatus();
		SQLWarning warning = null;
		if (returnStatus != 0) {
			warning = readDBError(returnStatus);
		}
		
		m_offset = getDataOffset();
		
		/* Field 0 read information string*/
		String connectId = readTString();/* string */
		String catalogName = readTString();/* string */
		String schemaName = readTString();/* string */
		String userName = readTString();/* string */
		String dbName = readTString();/* string */
		String dbVersion = readTString();/* string */
		
		int adminPort = readTInt(); /* integer */
		int maxConnections = readTInt(); /* integer */
		int packageSize = readTInt(); /* integer */
		
		String serverVersion = readTString();/* string */
		
		/* DBINFO_Struct */
		SesamDBInfo info =
			new SesamDBInfo(connectId, catalogName, schemaName, userName,
				dbName, dbVersion, adminPort, maxConnections, packageSize,
				serverVersion);
		
		if (warning != null) {
			info.setWarnings(warning);
		}
		
		if (traceOn())
			println("readConnect <-- OK");
		return info;
	}
	
	
	int readDeclare(SesamStatus statement)
		throws SQLException
	{
		if (traceOn())
			printBuffer("readDeclare");
		
		/* read return status */
		readStatus(statement);
		
		// The result is the first int of the data area.
		return getIntResult();
	}
	
	
	int readExecute(SesamStatus statement)
		throws SQLException
	{
		if (traceOn())
			printBuffer("readExecute");
		
		/* read return status */
		readStatus(statement);

		return getIntResult();
	}
	
	
	/**
	 * Loads the prepare reply, then reads a statement id int followed by parameter count,
	 * statement class and statement code shorts.
	 */
	SesamPrepResults readPrepare(SesamStatus statement)
		throws SQLException
	{
		if (traceOn())
			printBuffer("readPrepare");
		
		/* read return status */
		readStatus(statement);
		
		m_offset = getDataOffset();
		
		/* read statement */
		int stmtId = readTInt();
		short paramCount = readTShort();
		short stmtClass = readTShort();
		short stmtCode = readTShort();
		
		return new SesamPrepResults(stmtId, paramCount,
			stmtClass, stmtCode);
	}
	
	
	/**
	 * Collects one data set per reply packet until a status word lacks the more-data bit. Example:
	 * first packet has the bit and second does not; the array grows from 1 to 11 at offset 1, then
	 * is trimmed to 2.
	 */
	SesamDataManager[] readFetch(SesamResultSet rs, int type)
		throws SQLException
	{
		SesamDataManager[] fetchReply = createDataArray(type, 1);
		SesamDataManager dataReply;
		int status;
		byte[] buf = new byte[BUFSIZE];
		int offset, len;
		boolean moreData;
		
		if (traceOn())
			println("readFetch --> ");
		
		// read() is used here rather than readData so that a large row packet can grow the buffer.
		len = read();
		status = readStatus();
		
		dataReply = readFetchData(type, rs, status, len);
		fetchReply[0] = dataReply;
		
		offset = 1;
		moreData = isDataFollowing(status);
		while (moreData)
		{
			if (traceOn())
				println("fetch: read following packet.");
			
			// Grows by ten slots, copying the filled ones, whenever the next packet would not fit.
			if (offset >= fetchReply.length) /* new length */ {
				SesamDataManager[] newReply = createDataArray(type, fetchReply.length + 10);
				for (int i = 0; i < offset; i++)
					newReply[i] = fetchReply[i];
				fetchReply = newReply;
			}
			
			len = read();
			status = readStatus();
			
			dataReply = readFetchData(type, rs, status, len);
			
			fetchReply[offset] = dataReply;
			moreData = isDataFollowing(status);
			offset++;
		}
		
		// A single-packet reply already has an array of length 1, so only multi-packet results are
		// trimmed.
		if ((offset != 1) && (offset < fetchReply.length)) // do new length
		{
			SesamDataManager[] newReply = createDataArray(type, offset);
			for(int i=0; i < offset; i++)
				newReply[i] = fetchReply[i];
			fetchReply = newReply;
		}
		
		if (traceOn())
			println("performFetch <-- " + offset);
		
		return fetchReply;
	}
	
	/**
	 * RT_DEFAULT builds row data sets and every other type builds metadata sets; the array's
	 * element type must match what createDataSet returns.
	 */
	private SesamDataManager[]
		createDataArray(int type, int len)
	{
		if (type != SesamResultTypes.RT_DEFAULT)
			return new SesamMetaDataSet[len];
		return new SesamDBDataSet[len];
	}
	
	private SesamDataManager
		createDataSet(int type, SesamResultSet rs, byte[] b,
			SesamDBStatus[] status, int dataLen, int offset,
			boolean moreData, int rowCount, int colCount)
	{
		// The data set gets m_data, the buffer holding the current reply, together with the data
		// offset and counts.
		if (type != SesamResultTypes.RT_DEFAULT)
			return new SesamMetaDataSet(m_uid, rs, m_data, status,
				dataLen, offset, moreData, rowCount, colCount);
		return new SesamDBDataSet(m_uid, rs, m_data, status, dataLen,
			offset, moreData, rowCount, colCount);
	}
	
	/** Reads a data reply from SESAM database.
	 *
	 * Returns SesamDBDataSet object.
	 */
	
	SesamDataManager
		readFetchData(int type, SesamResultSet rs, int statusWord, int dataLen)
		throws SQLException
	{
		if (traceOn())
			printBuffer("readFetchData");
		
		SesamDBStatus[] aRetErrStatus = null;
		boolean moreData = false;
		short rowCount = 0;
		short colCount = 0;
		
		// A data offset of zero means the reply has no data area, so row and column counts stay 0.
		int offset = getDataOffset();
		moreData = (statusWord & SesamDef.SQL_DATA_MASK) != 0;
		
		m_offset = offset;
		if (offset > 0) {
			/* row and column count */
			
			try {
				rowCount = readTShort();
				colCount = readTShort();
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				// Running past the buffer here means the reply was shorter than its fields,
				// reported as HY090.
				memoryError("readFetchData", aioobe.getMessage());
			}
		}
		
		/* error information expected ? */
		int errStatus = statusWord & SesamDef.SQL_STATUS_MASK;
		
		if (errStatus != 0) {
			// The error class is the top byte of the masked status.
			aRetErrStatus = getDBStatus(getErrClass(errStatus));
		}
		
		SesamDataManager dataSet =
			createDataSet(type, rs, m_data, aRetErrStatus, dataLen, offset,
				moreData, rowCount, colCount);
		
		if (traceOn()) {
			println("readFetchData <--  rowCount <" + rowCount	
				+ "> colCount <" + colCount + ">");
		}
		
		return dataSet;
	}
	
	
	/** Reads description reply from database.
	 *
	 * Returns SesamDBColDesc array
	 */

	SesamDBColDesc[]
		readDescribeResults(SesamDBColDesc[] columnDesc, int[] columnCount)
		throws SQLException
	{
		int realCount = 0;
		int firstCol = 0;
		
		if (traceOn())
			printBuffer("readDescribeResults");
		
		m_offset = getDataOffset();
		
		short colCount = readTShort();
		short descCount = readTShort();
		
		String colName = null;
		
		// A null array begins a new reply, so the naming state from an earlier reply is cleared.
		if (columnDesc == null)
		{
			firstCol = 0;
			columnDesc = new SesamDBColDesc[colCount];
			realCount = descCount;
			invalidName = false;
			invalidIndex = null;
			fillupCols = 0;
			fillupStoreIdx = 0;
			fillupEndIdx = 0;
			fillupPrefix = null;
		} else /* add elements to columnDesc from offset <firstCol> */
		{
			firstCol = columnCount[0];
			realCount = firstCol + descCount;
		}
		
		try {
			
			for (int z = firstCol; z < realCount; z++) {
				
				if (traceOn())
					println("decDescribeCols : desc <" + z + ">");
				
				/* expect 0x31 */
				checkType(TDESC);
				readShort();	/* read first colum length 2 */
				short datatype = readTShort();/* read format type */
				
				// National character types are reported as the plain JDBC CHAR and VARCHAR types.
				if (datatype == SesamDef.TYPE_SES_NCHAR)
					datatype = Types.CHAR;
				
				if (datatype == SesamDef.TYPE_SES_NVARCHAR)
					datatype = Types.VARCHAR;
				
				short precision = readTShort(); /* read precision */
				short scale = readTShort(); /* read scale */
				short nullable = readTShort(); /* read nullable */ 
				
				/* read 2-values for vector info */
				short vectorlen = readTShort();

				// A nonzero flag marks a column without a usable name; its name string is still in
				// the packet and is read only to keep the position.
				if (readTShort() != 0) { /* column without valid name */
					colName = null;
					invalidName = true;
					if (invalidIndex == null) {
						invalidIndex = new boolean[colCount];
						for (int k = 0; k < colCount; k++)
							invalidIndex[k] = false;
					}
					invalidIndex[z] = true;
					
					readTString();/* skip column name */
					
					if (traceOn())
						println("readDescribeResults : column <" + z
							+ "> with invalid name");
				}
				
				else {
					colName = readTString();/* read column name */
					
					// A vector column name such as "V(3..5)" with vectorlen 3 gives prefix "V",
					// first index 3 and end index 5.
					if (vectorlen > 1) {
						columns = 1;
						fillupPrefix = getVectorName(colName);
						valIndex = getFirstIndex(colName);
						fillupEndIdx = valIndex + vectorlen - 1;
					}
					
					/* name the next vector component */
					if (columns == 1) {
						colName = getComponentName(fillupPrefix, valIndex);
						valIndex++;
						if (valIndex > fillupEndIdx)
							columns = 0;
					}
				}
				
				columnDesc[z] = new SesamDBColDesc(colCount, colName, datatype,	precision, 
													scale, nullable);
			}
			
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			memoryError("decDescribeCols", aioobe.getMessage());
		}
		
		// The invalid-name pass runs only once every column has been described.
		if (realCount == colCount)   /* one single final fetch */
		{
			/* invalidName to internal position */
			if (invalidName == true) {
				/*-------------------------
				Attention application which use only the conumn name could not
				work any more, but the standard allows such invalid column names
				for expressions without a derived name. Only dynamic actions and
				attributes will work
				---------------------------*/
				
				int d = 0;
				// Tries Expr10000, then Expr10001 and so on until no column answers isColumnName
				// for the candidate, and assigns it as the internal name.
				int expr = 10000;
				
				for (int z = 0; z < colCount; z++) {
					if (invalidIndex[z]) /* special name invenstion */ {
						if (traceOn())
							println("readDescribeResults : column <" + z
								+ "> with invalid name");
						
						while (true) {
							boolean ok = true;
							String filler = new String("Expr" + expr);
							
							for (d = 0; d < colCount; d++) {
								if (columnDesc[d].isColumnName(filler)) {
									ok = false;
									break;
								}
							}
							
							if (ok)
								break;
							expr++;
						}
						
						columnDesc[z].setInternalColumnName(new String("Expr"
							+ expr));
					}
				}
			}
		}
		
		// The running count goes back through the array so the next call continues from there.
		columnCount[0] = realCount; /* final return for column counts */
		
		if (traceOn())
			println("readDescribeResults <-- colCount <" + colCount + ">"
				+ " descCount <" + descCount + ">" + " realCount <"
				+ columnCount[0] + ">" + " firstCol <" + firstCol + ">"
				+ " lastCol <" + realCount + ">");
		
		return columnDesc;
	}
	
	
	/**
	 * Reports whether any of the first ex columns answers isColumnName for filler.
	 */
	private boolean isUsedColumnIndex(SesamDBColDesc[] columnDesc,
		String filler, int ex)
	{
		for (int i = 0; i < ex; i++)
			if (columnDesc[i].isColumnName(filler))
				return true;
		return false;
	}
	
	/**
	 * Example: "V" and 4 give "V(4)".
	 */
	private String getComponentName(String name, int index)
	{
		return new String(name + "(" + index + ")");
	}
	
	private String getVectorName(String name)
		throws SQLException
	{
		// Returns the text before the last '('; a missing '(' or one at position 0 is reported as
		// S2V10.
		int pos = name.lastIndexOf('(');
		if (pos < 1) {
			SesamMsg.error(m_uid, "getVectorName", "S2V10");
			return null;
		}
		String m = name.substring(0, pos);
		if (traceOn())
			println("getVectorName <-- <" + m + ">");
		return m;
	}
	
	private int getFirstIndex(String name)
		throws SQLException
	{
		// Parses the number between the last '(' and the last ".."; "V(3..5)" gives 3, and
		// non-numeric text is reported as S2V11.
		int pos = name.lastIndexOf('(');
		if (pos < 1) {
			SesamMsg.error(m_uid, "getFirstIndex", "S2V10");
			return -1;
		}
		int end = name.lastIndexOf("..");
		if (end < 1) {
			SesamMsg.error(m_uid, "getFirstIndex", "S2V10");
			return -1;
		}
		
		int dim = 0;
		try {
			dim = Integer.parseInt(name.substring(pos+1, end));
		} catch (NumberFormatException nfe)	{
			SesamMsg.error(m_uid, "getFirstIndex", "S2V11");
		}
		
		if (traceOn())
			println("getFirstIndex <-- <" + dim + ">");
		return dim;
	}
	
	private boolean moreResultData(int status)
		throws SQLException
	{
		return (status & 0x00000200) != 0;
	}
	
	
	private int getStatusOffset()
		throws SQLException
	{
		// The header int at byte 12 holds the offset of the error table; it is stored in m_offset
		// for the reads that follow.
		m_offset = readInt(12);
		
		if (m_offset == 0 && traceOn())
			println("getStatusOffset --> wrong status offset, throw exception !!!");
		
		if (traceOn())
			println("getStatusOffset <-- <" + m_offset + ">");
		
		return m_offset;
	}
	
	private int getDataOffset()
		throws SQLException
	{
		// Offset of the data area from the header field OFDAT; callers treat zero as "no data
		// area".
		int offset = readInt(OFDAT);
		
		if (traceOn())
			println("getDataOffset <-- <" + offset + ">");
		
		return offset;
	}
	
	
	private int getIntResult()
		throws SQLException
	{
		if (traceOn())
			printBuffer("getIntResult");
		
		m_offset = getDataOffset();
		
		int res = 0;
		try {
			// Running past the buffer is reported as HY090 through memoryError.
			res = readTInt();
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			memoryError("getIntResult", aioobe.getMessage());
		}
		if (traceOn())
			println("getIntResult <-- <" + res + ">");
		return res;
	}
	
	
	private void memoryError(String txt, String msg)
		throws SQLException
	{
		println(txt + ": ERROR " + msg);
		// Reports HY090 with the method name appended to the "memoryError" label.
		SesamMsg.error(m_uid, new String("memoryError" + txt), "HY090");
	}
	
	
	
	int[] readExecDirect(SesamStatus statement, boolean getALL)
		throws SQLException
	{
		if (traceOn())
			println("readExecDirect");
		
		// A reply with no bytes received is rejected as S2V99 before any field is read.
		int len = read();
		if (len <= 0) {
			SesamMsg.error(m_uid, "readExecDirect", "S2V99", " wrong length");
			return null;
		}
		
		int errorStatus = readStatus() & SesamDef.SQL_STATUS_MASK; /* divide errorStatus */
		
		m_offset = getDataOffset();
		
		// Update counts are read from the data area, so a reply without one is rejected.
		if (m_offset == 0) {
			SesamMsg.error(m_uid, "readExecDirect", "S2V99");
			return null;
		}
		int[] updateCount = null;
		try	{
			// getALL picks the long entry form carrying flag and subsystem code; otherwise each
			// entry holds only the count.
			if (getALL)
				updateCount = readUpdateCounts();
			else
				updateCount = readUpdateCounts2();
			if (errorStatus != 0) {
				int errClass = getErrClass(errorStatus);
				// Also passes the error table to setBatchError when the class is CLASS_ERROR.
				getDBStatus(errClass, updateCount);
			}
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			memoryError("readExecDirect", aioobe.getMessage());
		} catch (SQLException se) {
			throw se;
		}
		
		if (traceOn())
			println("readExecDirect <-- execCount <"
				+ (updateCount == null ? 0 : updateCount.length) + ">");
		
		return updateCount;
	}
	
	private int getErrClass(int errorStatus)
	{
		// The unsigned shift keeps the top byte without sign extension; a word whose top byte is
		// 0x02 gives class 2.
		return errorStatus >>> 24;
	}
	
	
	int[] readUpdateCounts()
		throws SQLException
	{
		// A count of zero or less returns null instead of an empty array.
		short execCount = readTShort();
		if (traceOn())
			println("getUpdateCounts <-- <" + execCount + ">");
		
		if (execCount > 0 ) {
			int updateCount[] = new int[execCount]; /* must be fixed size for executeBatch */
			
			for (int count = 0; count < execCount; count++) {
				checkType(TDESC);
				readUShort();	 /* read first colum length 2 */
				short flag = readTShort(); /* smallInt */
				short subSysErrCode = readTShort(); /* errcode 0003 */
				updateCount[count] = readTInt();
				
				if (traceOn())
					println("getUpdateCounts <-- <" + (count + 1) + "><"
						+ updateCount[count] + ">");
			}
			
			return updateCount;
		} else
			return null;
	}
	
	/* new variant for short form  */
	
	int[] readUpdateCounts2()
		throws SQLException
	{
		short execCount = readTShort();
		
		int updateCount[] = null;
		
		if (execCount > 0) {
			updateCount = new int[execCount]; /* must be fixed size for executeBatch */
			
			for (int count = 0; count < execCount; count++) {
				checkType(TDESC);
				readUShort();	 /* read first colum length 2 */
				updateCount[count] = readTInt();
				
				if (traceOn())
					println("getUpdateCounts <-- <" + (count + 1) + "><"
						+ updateCount[count] + ">");
			}
		}
		return updateCount;
	}
	
	
	/**
	 * Batch replies use the short update-count form.
	 */
	int[] readExecParamBatch(SesamStatus statement)
		throws SQLException
	{
		if (traceOn())
			printBuffer("readExecParamBatch");
		
		int[] updateCount = readExecDirect(statement, false);
		
		if (traceOn())
			println("readExecParamBatch <-- execCount <"
				+ (updateCount == null ? 0 : updateCount.length) + ">");
		
		return updateCount;
	}
	
	
	void printBuffer(String methode)
	{
		// Dumps the first m_len bytes of m_data, so it shows the reply last loaded by readData.
		printByteArray(methode + " --> ", m_data, 0, m_len);
	}
	
	/**
	 * Resets the blob buffer to a fresh 32000-byte array and position 0, then decodes the reply
	 * with operation code 11.
	 */
	void readGetBlob(byte[] retValue, int putOffset, int putCount)
		throws SQLException	{
		
		int offset=0;	
		b_offset = 0;	     	 
		b_data = null;
		b_data = new byte[32000];
				
		byte[]	part_buffer = null; // zwischenpuffer fuer blob-parts
		
		if (traceOn()) {
			println("SesamResponder.readGetBlob --> ");
		}
		readBlobData(11, part_buffer, offset, putCount);
       
		if (traceOn()) {
			println("SesamResponder.readGetBlob <<- ");
		}
	}
	
	/**
	 * Decodes a set-blob reply like readExecute: status check, then the first int of the data
	 * area.
	 */
	int	readSetBlob(SesamStatus statement)
		throws SQLException	{
		if (traceOn()) {
			println("SesamResponder.readSetBlob --> ");
		}
		
		readStatus(statement);
		
		return getIntResult();
	}
	
	void readBlobData(int blobOp, byte[] part_buffer, int b_offset, int givenLength)
		throws SQLException	{
		
		int blobPos = 0;
		int len;
		int status;
		int statusWord;
		
		status = readStatusBlob();
		
		if (traceOn())
			printBuffer("SesamResponder.readBlobData ->>");
		
		try	{
			
			int total;
			
			// The blob header is 44 bytes; total length is then taken from byte 0 of b_data.
			len = getData(b_data, 0, 36+8);	/* read header */

			total = readBLength();
						
			// Both sizes are indirect: the header ints at OFDAT and at 20 hold offsets where the
			// full and received sizes sit.
			t_b_blobLen = readBInt(readBInt(OFDAT)); // get fullsize
			b_blobLen  = readBInt(readBInt(20)); // get got size

			blobPos = 0; // and read all data
			
			while (total > len) {
				int len2 = getData(b_data, blobPos, 
									total - len);
				// The status is checked after each chunk, and a nonzero value throws what
				// readDBError produces.
				statusWord = readStatusBlob();
				if ( statusWord != 0 ) {
					throw readDBError(statusWord);
				} else {
					len = len + len2;
					blobPos = blobPos + len2;
				}
			}

			// Removes the 44 header bytes; a header size of 1044 leaves 1000.
			b_blobLen = b_blobLen - 36 - 8;
						
		} catch (SQLException e) {
			throw e;
		} catch (IOException e) {
			println(8,"readBlob <--  IOException " + e.getMessage());
			SesamMsg.error(m_uid, "readBlob", "S2V00",e.getMessage());
		} catch (Exception e) {
			println(8, "readBlob <--  Unknown Exception " + e.getMessage());
			SesamMsg.error(m_uid, "readBlob", "S2V00", "( Exception: " + e.getMessage() + ")");
			e.printStackTrace(System.out);
		}
		if (traceOn()) {
			println("SesamResponder.readBlobData <-- ");
		}
	}
	

	private int getBlobOffset()
		throws SQLException
	{
		// Reads the int at OFDATBLOB of b_data.
		int offset = readBInt(OFDATBLOB);
		
		if (traceOn())
			println("SesamResponder.getBlobOffset <-- <" + offset + ">");
		
		return offset;
	}

/**
 *	Reads the total length of the blob reply from byte 0.
 */
	int readBLength() throws SQLException {
					/* lange aller antwortpakete */
		int totalLength = readBInt(0);
		
		// Same rule as readLength: a blob reply shorter than the header size is reported as S2V99.
		if (totalLength < LHDIN)
			SesamMsg.error(m_uid, "", "S2V99");
		
		if (traceOn()) {
			println("readBlobLength <-- " + totalLength);
		}
		
		return totalLength;
	}

	
	int readBInt(int offset) 
	{ 
		if (traceOn()) {
			println("readBInt --> "+b_data+offset);
		}
		
		// Unlike the inherited readers, this decodes from b_data.
		int val = getBIntBytes(offset);
		
		if (traceOn())
			println("readBInt <-- " + val);
		
		return val;
	}
	

	final int getBIntBytes(int i) 
	{
		
		// Big-endian: most significant byte first, each masked with 0xff to stop sign extension;
		// bytes 00 00 01 2C give 300.
		int a = ((b_data[i++] & 0xff) << 24) + 
			((b_data[i++] & 0xff) << 16) + 
			((b_data[i++] & 0xff) << 8) + 
			((b_data[i++] & 0xff) << 0);
		
		// Leaves b_offset just past the four bytes consumed.
		b_offset = i;
		
		return a;
	}
	

	public int read_blob_len()
	{	
		// Without a blob buffer the length is 0; otherwise the inherited b_len is returned.
		if ( b_data == null ) return 0;
		
		return b_len;
	}


}

/*
 * Implements a prepared JDBC statement over a Sesam statement object: the constructor prepares the
 * SQL once, and the typed setters convert each argument through a SesamValueSetter into the shared
 * SesamDBParams list, which the execute methods hand to m_dbstmt. Queries pass through
 * initExecute, an optional timeout thread, a metadata lookup and result-set creation, and cleanup
 * always runs afterwards. Blob parameters are kept outside that list in ten numbered slots
 * (BlobIndex, BlobLength and Blob_Buf_0 to Blob_Buf_9), and the list only receives a placeholder.
 * doExecUpdate sends the slot bytes in slices when the server asks for them. Each setter that
 * binds a value first frees any blob slot held by the same parameter index, and batches queue
 * m_params.copy() results in m_batches for a single execParamBatch call.
 */
package de.allevel.sesam.dbaccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

public class SesamPreparedStatement extends SesamStatement implements PreparedStatement
{

    /**
     * Unicode streams are not accepted; the call only reports a restricted data type for the
     * parameter through restrictedDataType.
     */
    public synchronized void setUnicodeStream(int parameterIndex, InputStream x, int length)
        throws SQLException
    {
        restrictedDataType("setUnicodeStream", parameterIndex);
    }

    public synchronized void setRef(int i, Ref x)
        throws SQLException
    {
        restrictedDataType("setRef", i);
    }

    /**
     * Binds a SQL NULL typed by sqlType through m_dbconv. Any blob slot held by this index is
     * released first, so the NULL replaces an earlier blob and doExecUpdate no longer finds its
     * bytes to send.
     */
    public synchronized void setNull(int parameterIndex, int sqlType)
        throws SQLException
    {
        if(traceOn())
            println(4, (new StringBuffer()).append("setNull --> <").append(parameterIndex).append("><").append(sqlType).append(">").toString());
        discardBlobValue(parameterIndex);
        m_params.addItem(parameterIndex, m_dbconv.setNullValue(sqlType));
    }

    /**
     * Result metadata exists only for SELECT statements, and it is built once and cached in
     * m_rsmd. getMetaData(RT_DEFAULT) runs first. If no query has produced m_rs yet, the column
     * descriptions come straight from the prepared statement; otherwise the open result set
     * supplies them. Later calls return the cached object without doing either step again.
     */
    public synchronized ResultSetMetaData getMetaData()
        throws SQLException
    {
        checkStmtState();
        if(traceOn())
            println(4, "getMetaData ->.");
        checkStmtType(STMT_SELECT);
        if(null == m_rsmd)
        {
            getMetaData(SesamResultTypes.RT_DEFAULT);
            if(null == m_rs)
                m_rsmd = new SesamResultSetMetaData(m_uid, m_dbstmt.getDBColDesc());
            else
                m_rsmd = m_rs.getMetaData();
        }
        return m_rsmd;
    }

    /**
     * A non-null date also needs a non-null Calendar here: checkValidRef reports a null one before
     * any conversion. A null date binds a DATE-typed NULL and skips that check entirely.
     */
    public synchronized void setDate(int parameterIndex, Date x, Calendar cal)
        throws SQLException
    {
        if(traceOn())
        {
            String _val = x == null ? "null" : x.toString();
            println(4, (new StringBuffer()).append("setDateC --> <").append(parameterIndex).append("><").append(_val).append(">").toString());
        }
        discardBlobValue(parameterIndex);
        if(null == x)
        {
            m_params.addItem(parameterIndex, m_dbconv.setNullValue(Types.DATE));
        } else
        {
            checkValidRef(cal);
            m_params.addItem(parameterIndex, m_dbconv.setDateValue(x, cal));
        }
    }

    /**
     * A null time binds a TIME-typed NULL. Otherwise the time and the Calendar both go to
     * m_dbconv.setTimeValue, and the item it returns replaces whatever was stored at this index.
     */
    public synchronized void setTime(int parameterIndex, Time x, Calendar cal)
        throws SQLException
    {
        if(traceOn())
        {
            String _val = x == null ? "null" : x.toString();
            println(4, (new StringBuffer()).append("setTime --> <").append(parameterIndex).append("><").append(_val).append(">").toString());
        }
        discardBlobValue(parameterIndex);
        if(null == x)
        {
            m_params.addItem(parameterIndex, m_dbconv.setNullValue(Types.TIME));
        } else
        {
            m_params.addItem(parameterIndex, m_dbconv.setTimeValue(x, cal));
        }
    }

    /**
     * Same pattern as setTime with a Calendar: a null value binds a TIMESTAMP-typed NULL, and any
     * other value is converted together with cal by m_dbconv.setTimestampValue.
     */
    public synchronized void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
        throws SQLException
    {
        if(traceOn())
        {
            String _val = x == null ? "null" : x.toString();
            println(4, (new StringBuffer()).append("setTimestamp --> <").append(parameterIndex).append("><").append(_val).append(">").toString());
        }
        discardBlobValue(parameterIndex);
        if(null == x)
        {
            m_params.addItem(parameterIndex, m_dbconv.setNullValue(Types.TIMESTAMP));
        } else
        {
            m_params.addItem(parameterIndex, m_dbconv.setTimestampValue(x, cal));
        }
    }

    /**
     * Named-type nulls are not supported. The typeName form only reports a restricted data type,
     * unlike the two-argument setNull, which does bind a value.
     */
    public synchronized void setNull(int parameterIndex, int sqlType, String typeName)
        throws SQLException
    {
        restrictedDataType("setNull", parameterIndex);
    }

    /**
     * Shared body of both executeQuery forms. initExecute resets the per-run state, the query
     * opens with or without the timeout thread, and then metadata and the result set are built for
     * the requested result kind. cleanup sits in finally, so it also runs when the open, the
     * metadata lookup or the result-set creation throws.
     */
    private void doExecuteQuery(int operation)
        throws SQLException
    {
        try
        {
            initExecute();
            // A positive m_timeOut selects the watched path. Zero or a negative value opens the
            // statement with no timer at all.
            if(m_timeOut > 0)
                doExecQueryTimeout();
            else
                doExecQuery();
            // getMetaData and createResultSet receive the same operation value, so the metadata
            // and the result set follow one result kind.
            getMetaData(operation);
            createResultSet(operation, false);
            return;
        }
        finally
        {
        	cleanup();
        }
    }

    /**
     * Runs the query while a SesamTimeoutThread, created for this statement with m_timeOut,
     * watches it. m_timerEnabled is set after the thread starts and before the open. The thread is
     * deactivated in finally, after the open either returns or throws, and only a normal return
     * reaches the closing trace.
     */
    private void doExecQueryTimeout()
        throws SQLException
    {
        if(traceOn())
            println(6, "doExecWithTimeout ->");
        SesamTimeoutThread stmo = null;
        try
        {
            stmo = new SesamTimeoutThread(this, m_timeOut);
            stmo.start();
            m_timerEnabled = true;
            doExecQuery();
        }
        finally
        {
            stmo.deactivate();
        }
        
        if(traceOn())
            println(6, "doExecWithTimeout <- OK");
            return;
    }

    private void doExecQuery()
        throws SQLException
    {
        // The query timeout (seconds) is enforced by SesamTimeoutThread; open takes a lock wait in ms.
        m_dbstmt.open(m_params, 0);
    }

    /**
     * Executes the prepared DML with the current parameters. When the server then asks for blob
     * values, each occupied blob slot is sent in slot order through SesamSetBlobStatement calls.
     * The returned count is the m_updCount of the last blob call made, or the result of execute
     * itself when no blob is requested. cleanup runs in finally on every path.
     */
    private int doExecUpdate()
        throws SQLException
    {
        int result = 0;
        try
        {
            initExecute();
            result = m_dbstmt.execute(this, m_params);
            // Blob bytes are not part of m_params. They leave the client only here, on the
            // server's request after execute, and only from slots whose BlobIndex is positive.
            if(m_dbstmt.blobValueRequested())
            {
                byte blobBuffer[] = null;
                if(traceOn())
                    println(4, "Blob_Value_Requested");
                // NumberOfBlobsToTransfer starts as the count of occupied slots and drops by one
                // after each blob is fully sent, so the fifth constructor argument is true while
                // another blob still follows. For example, with slots 0 and 3 occupied the count
                // is 2: slot 0 goes out with true, and slot 3, with the count now 1, goes out with
                // false.
                NumberOfBlobsToTransfer = 0;
                for(int i = 0; i < MaxBlobNumber; i++)
                    if(BlobIndex[i] > 0)
                        NumberOfBlobsToTransfer++;

                try
                {
                    // Walks the slots 0 to MaxBlobNumber - 1 in order; free slots (BlobIndex 0)
                    // are skipped.
                    int i = 0;
                    do
                    {
                        if(i >= MaxBlobNumber) {
                        	break;
                        }
                        if(BlobIndex[i] > 0)
                        {
                            // A blob of exactly MaxSlice bytes or fewer takes the one-piece branch
                            // below. Only longer blobs are sliced.
                            if(BlobLength[i] > MaxSlice)
                            {
                                // large blobs are sent in slices of MaxSlice bytes
                                int remaining_length = BlobLength[i];
                                int start = 0;
                                SesamSetBlobStatement tmpstmt = null;
                                // One MaxSlice-sized buffer is allocated per sliced blob and
                                // reused for all of its slices, each copy overwriting it from
                                // offset 0.
                                blobBuffer = new byte[MaxSlice];
                                // The switch picks the slot's own buffer by slot number. The first
                                // slice is its first MaxSlice bytes, since start is still 0.
                                switch(i)
                                {
                                case 0:
									System.arraycopy(Blob_Buf_0, start, blobBuffer, 0, MaxSlice);
									break;
								case 1:
									System.arraycopy(Blob_Buf_1, start, blobBuffer, 0, MaxSlice);
									break;
								case 2:
									System.arraycopy(Blob_Buf_2, start, blobBuffer, 0, MaxSlice);
									break;
								case 3:
									System.arraycopy(Blob_Buf_3, start, blobBuffer, 0, MaxSlice);
									break;
								case 4:
									System.arraycopy(Blob_Buf_4, start, blobBuffer, 0, MaxSlice);
									break;
								case 5:
									System.arraycopy(Blob_Buf_5, start, blobBuffer, 0, MaxSlice);
									break;
								case 6:
									System.arraycopy(Blob_Buf_6, start, blobBuffer, 0, MaxSlice);
									break;
								case 7:
									System.arraycopy(Blob_Buf_7, start, blobBuffer, 0, MaxSlice);
									break;
								case 8:
									System.arraycopy(Blob_Buf_8, start, blobBuffer, 0, MaxSlice);
									break;
								case 9:
									System.arraycopy(Blob_Buf_9, start, blobBuffer, 0, MaxSlice);
									break;
								default:
									break;
								}
                                // The first slice is sent with the fourth argument false. Every
                                // later slice of the same blob, built below, is sent with true.
                                if(NumberOfBlobsToTransfer > 1)
                                    tmpstmt = new SesamSetBlobStatement(m_dbaccess, this, BlobIndex[i], false, true, blobBuffer, BlobLength[i], MaxSlice);
                                else
                                    tmpstmt = new SesamSetBlobStatement(m_dbaccess, this, BlobIndex[i], false, false, blobBuffer, BlobLength[i], MaxSlice);
                                // Each slice is passed to m_dbaccess.invokeStatement together with
                                // m_dbstmt, and its m_updCount replaces result.
                                m_dbaccess.invokeStatement(m_dbstmt, tmpstmt, true, 0L);
                                result = tmpstmt.m_updCount;
                                remaining_length -= MaxSlice;
                                start += MaxSlice;
                                tmpstmt = null;
                                // A single statement object with the fourth argument true is built
                                // once and reused for every full middle slice. It is given the
                                // same blobBuffer array, which the loop refills before each
                                // invoke.
                                if(NumberOfBlobsToTransfer > 1)
                                    tmpstmt = new SesamSetBlobStatement(m_dbaccess, this, BlobIndex[i], true, true, blobBuffer, BlobLength[i], MaxSlice);
                                else
                                    tmpstmt = new SesamSetBlobStatement(m_dbaccess, this, BlobIndex[i], true, false, blobBuffer, BlobLength[i], MaxSlice);
                                // Full slices continue while at least MaxSlice bytes remain.
                                // Worked example with MaxSlice 1000 and a 2500-byte blob: the
                                // first slice sends bytes 0 to 999, this loop sends 1000 to 1999
                                // and stops with 500 left, and the tail branch sends the last 500
                                // bytes from offset 2000. A 2000-byte blob leaves remaining_length
                                // at 0, so it makes no tail call.
                                do
                                {
                                    if(remaining_length < MaxSlice)
                                        break;
                                    switch(i)
                                    {
                                    case 0:
                                        System.arraycopy(Blob_Buf_0, start, blobBuffer, 0, MaxSlice);
                                        break;
								case 1:
									System.arraycopy(Blob_Buf_1, start, blobBuffer, 0, MaxSlice);
									break;
								case 2:
									System.arraycopy(Blob_Buf_2, start, blobBuffer, 0, MaxSlice);
									break;
								case 3:
									System.arraycopy(Blob_Buf_3, start, blobBuffer, 0, MaxSlice);
									break;
								case 4:
									System.arraycopy(Blob_Buf_4, start, blobBuffer, 0, MaxSlice);
									break;
								case 5:
									System.arraycopy(Blob_Buf_5, start, blobBuffer, 0, MaxSlice);
									break;
								case 6:
									System.arraycopy(Blob_Buf_6, start, blobBuffer, 0, MaxSlice);
									break;
								case 7:
									System.arraycopy(Blob_Buf_7, start, blobBuffer, 0, MaxSlice);
									break;
								case 8:
									System.arraycopy(Blob_Buf_8, start, blobBuffer, 0, MaxSlice);
									break;
								case 9:
									System.arraycopy(Blob_Buf_9, start, blobBuffer, 0, MaxSlice);
									break;
								}
                                    m_dbaccess.invokeStatement(m_dbstmt, tmpstmt, true, 0L);
                                    result = tmpstmt.m_updCount;
                                    remaining_length -= MaxSlice;
                                    start += MaxSlice;
                                } while(true);
                                // The tail statement is built with remaining_length as its length,
                                // while blobBuffer stays MaxSlice long; only its first
                                // remaining_length bytes are refreshed from the slot.
                                if(remaining_length > 0)
                                {
                                    tmpstmt = null;
                                    if(NumberOfBlobsToTransfer > 1)
                                        tmpstmt = new SesamSetBlobStatement(m_dbaccess, this, BlobIndex[i], true, true, blobBuffer, BlobLength[i], remaining_length);
                                    else
                                        tmpstmt = new SesamSetBlobStatement(m_dbaccess, this, BlobIndex[i], true, false, blobBuffer, BlobLength[i], remaining_length);
                                    switch(i)
                                    {
                                    case 0:
                                        System.arraycopy(Blob_Buf_0, start, blobBuffer, 0, remaining_length);
                                        break;
								case 1:
									System.arraycopy(Blob_Buf_1, start, blobBuffer, 0, remaining_length);
									break;
								case 2:
									System.arraycopy(Blob_Buf_2, start, blobBuffer, 0, remaining_length);
									break;
								case 3:
									System.arraycopy(Blob_Buf_3, start, blobBuffer, 0, remaining_length);
									break;
								case 4:
									System.arraycopy(Blob_Buf_4, start, blobBuffer, 0, remaining_length);
									break;
								case 5:
									System.arraycopy(Blob_Buf_5, start, blobBuffer, 0, remaining_length);
									break;
								case 6:
									System.arraycopy(Blob_Buf_6, start, blobBuffer, 0, remaining_length);
									break;
								case 7:
									System.arraycopy(Blob_Buf_7, start, blobBuffer, 0, remaining_length);
									break;
								case 8:
									System.arraycopy(Blob_Buf_8, start, blobBuffer, 0, remaining_length);
									break;
								case 9:
									System.arraycopy(Blob_Buf_9, start, blobBuffer, 0, remaining_length);
									break;
								}
                                    m_dbaccess.invokeStatement(m_dbstmt, tmpstmt, true, 0L);
                                    result = tmpstmt.m_updCount;
                                }
                                // This blob has been sent completely, so the count of blobs still
                                // to follow drops by one before the next slot is checked.
                                NumberOfBlobsToTransfer--;
                            } else
                            {
                                SesamSetBlobStatement tmpstmt = null;
                                // Short blobs are copied into an exact-size buffer and sent in one
                                // call, with the fourth argument false and both length arguments
                                // equal to BlobLength.
                                blobBuffer = new byte[BlobLength[i]];
                                switch(i)
                                {
                                case 0:
                                    System.arraycopy(Blob_Buf_0, 0, blobBuffer, 0, BlobLength[i]);
                                    break;
								case 1:
									System.arraycopy(Blob_Buf_1, 0, blobBuffer, 0, BlobLength[i]);
									break;
								case 2:
									System.arraycopy(Blob_Buf_2, 0, blobBuffer, 0, BlobLength[i]);
									break;
								case 3:
									System.arraycopy(Blob_Buf_3, 0, blobBuffer, 0, BlobLength[i]);
									break;
								case 4:
									System.arraycopy(Blob_Buf_4, 0, blobBuffer, 0, BlobLength[i]);
									break;
								case 5:
									System.arraycopy(Blob_Buf_5, 0, blobBuffer, 0, BlobLength[i]);
									break;
								case 6:
									System.arraycopy(Blob_Buf_6, 0, blobBuffer, 0, BlobLength[i]);
									break;
								case 7:
									System.arraycopy(Blob_Buf_7, 0, blobBuffer, 0, BlobLength[i]);
									break;
								case 8:
									System.arraycopy(Blob_Buf_8, 0, blobBuffer, 0, BlobLength[i]);
									break;
								case 9:
									System.arraycopy(Blob_Buf_9, 0, blobBuffer, 0, BlobLength[i]);
									break;
								}
                                if(NumberOfBlobsToTransfer > 1)
                                    tmpstmt = new SesamSetBlobStatement(m_dbaccess, this, BlobIndex[i], false, true, blobBuffer, BlobLength[i], BlobLength[i]);
                                else
                                    tmpstmt = new SesamSetBlobStatement(m_dbaccess, this, BlobIndex[i], false, false, blobBuffer, BlobLength[i], BlobLength[i]);
                                m_dbaccess.invokeStatement(m_dbstmt, tmpstmt, true, 0L);
                                result = tmpstmt.m_updCount;
                                NumberOfBlobsToTransfer--;
                                if(traceOn())
                                    println(4, "setBlob (one piece)<-- <ok>");
                            }
                        }
                        i++;
                    } while(true);
                }
                catch(SQLException e)
                {
                    // A failure in any blob call ends the walk over the remaining slots. It is
                    // reported through SesamMsg.error under S2V00 with the failure's message.
                    SesamMsg.error(m_uid, "setBlob", "S2V00", e.getMessage());
                }
            }
            if(traceOn())
                println(4, (new StringBuffer()).append("executeUpdate <- <").append(result).append(">").toString());
        }
        finally
        {
        	cleanup();
        }
        
        return result;
     }

    /**
     * Sends every queued parameter row in a single m_dbstmt.execParamBatch call, passing the
     * parameter count, the number of rows, m_batchSize and the rows themselves. The trace output
     * expects one result per queued row and flags any other length.
     */
    private int[] doExecBatch()
        throws SQLException
    {
        int results[];
        try
        {
            initExecute();
            // m_pcount is refreshed from the current parameter list right before the batch call
            // uses it.
            m_pcount = m_params.getCount();
            results = m_dbstmt.execParamBatch(m_pcount, m_batches.size(), m_batchSize, m_batches);
            if(traceOn())
            {
                if(null != results)
                {
                    if(results.length != m_batches.size())
                        println(4, (new StringBuffer()).append("executeBatch <-- invalid number of results!!! <").append(m_batches.size()).append("> != <").append(results.length).append(">").toString());
                    int brn = 0;
                    for(; brn < results.length; brn++)
                        println(4, (new StringBuffer()).append("executeBatch <-- <").append(brn + 1).append("><").append(results[brn]).append(">").toString());

                }
            }
        }
        finally
        {
            // The batch is reset once it has run, whatever its outcome.
            m_batches.clear();
        	cleanup();
        }
        return results;
    }

    /**
     * Length in bytes of the stream last read by setBlobValue.
     */
    protected int lenx;
    /**
     * Collects the stream bytes in setBlobValue before they are copied into the chosen slot
     * buffer.
     */
    protected byte blob_buf[];
    private String m_blobrefval;
    /**
     * For each blob slot, the parameter index bound to it. A value of 0 marks a free slot, which
     * is why setBlobValue rejects indices of 0 or below.
     */
    protected int BlobIndex[];
    /**
     * For each slot, the number of valid bytes in its buffer. discardBlobValue sets it to -1 when
     * it frees the slot.
     */
    protected int BlobLength[];
    /**
     * One buffer per slot number, 0 to 9. Every access picks one by a switch on the slot number,
     * so these ten fields, the arrays of length 10 and MaxBlobNumber must stay in step.
     */
    protected byte Blob_Buf_0[];
    protected byte Blob_Buf_1[];
    protected byte Blob_Buf_2[];
    protected byte Blob_Buf_3[];
    protected byte Blob_Buf_4[];
    protected byte Blob_Buf_5[];
    protected byte Blob_Buf_6[];
    protected byte Blob_Buf_7[];
    protected byte Blob_Buf_8[];
    protected byte Blob_Buf_9[];
    /**
     * Set and counted down only during the blob transfer in doExecUpdate.
     */
    protected int NumberOfBlobsToTransfer;
    /**
     * Slot chosen by the latest blob setter; it stays -1 when the search finds no free slot.
     */
    protected int ActBlob;
    /**
     * Largest number of bytes sent in one SesamSetBlobStatement call, taken from
     * SesamDef.MAXSLICE.
     */
    protected int MaxSlice;
    /**
     * Number of blob slots, and the bound of every loop over them.
     */
    protected int MaxBlobNumber;
    /**
     * Parameter values in their converted form. They are filled by addItem and handed to open,
     * execute and, through copy, addBatch.
     */
    SesamDBParams m_params;
    /**
     * Converts each Java value, or a typed NULL, into the item stored in m_params.
     */
    SesamValueSetter m_dbconv;
    private SesamClient m_client;
    /**
     * Pseudo type codes that getObjectType returns for Boolean and InputStream values. They share
     * switch statements with java.sql.Types constants, so they must differ from every Types value
     * used in those switches. OTYPE_BOOLEAN is also accepted as a target type in setObject.
     */
    private static final int OTYPE_BOOLEAN = 99;
    private static final int OTYPE_INPUTSTREAM = 100;

    /**
     * Prepares sql at once on m_dbstmt, honouring m_processEscape, and takes the statement type
     * from the prepared statement, so later calls can insist on SELECT or UPDATE. The parameter
     * list is sized from the prepared statement's parameter count, and all ten blob slots start
     * free.
     */
    SesamPreparedStatement(SesamConnection con, String uid, int defaultFetchSize, String sql)
        throws SQLException
    {
        super(con, uid, defaultFetchSize);
        m_blobrefval = null;
        lenx = 0;
        blob_buf = null;
        BlobIndex = new int[10];
        BlobLength = new int[10];
        Blob_Buf_0 = null;
        Blob_Buf_1 = null;
        Blob_Buf_2 = null;
        Blob_Buf_3 = null;
        Blob_Buf_4 = null;
        Blob_Buf_5 = null;
        Blob_Buf_6 = null;
        Blob_Buf_7 = null;
        Blob_Buf_8 = null;
        Blob_Buf_9 = null;
        NumberOfBlobsToTransfer = 0;
        ActBlob = -1;
        MaxSlice = SesamDef.MAXSLICE;
        MaxBlobNumber = 10;
        if(traceOn())
            SesamLog.println(4, m_uid, (new StringBuffer()).append("SesamPreparedStatement.new --> <").append(m_processEscape).append("> sql: \n").append(sql).toString());
        m_dbstmt.prepare(m_processEscape, sql);
        setStmtType(m_dbstmt.getType());
        if(traceOn())
            SesamLog.println(4, m_uid, (new StringBuffer()).append("SesamPreparedStatement.new <-- <").append(m_stmtType).append(">").toString());
        m_dbconv = new SesamValueSetter();
        m_params = new SesamDBParams(m_dbstmt.getParamCount());
        for(int i = 0; i < MaxBlobNumber; i++)
            BlobIndex[i] = 0;

        if(null == m_dbconv || null == m_params)
            SesamMsg.error(m_uid, "new", "S2V90", " - not able to create prepared statement");
    }

    /**
     * m_execute is false here and true in execute(); getUpdateCount reports the count.
     */
    public synchronized int executeUpdate()
        throws SQLException
    {
        checkStmtState();
        if(traceOn())
            println(4, "executeUpdate ->.");
        // Only update statements may run here; checkStmtType refuses a prepared query.
        checkStmtType(STMT_UPDATE);
        m_execute = false;
        return m_updCount = doExecUpdate();
    }

	 /**
	  * Runs the prepared SELECT with the default result kind and returns the result set that
	  * doExecuteQuery leaves in m_rs.
	  */
	 public synchronized ResultSet executeQuery()
        throws SQLException
    {
        checkStmtState();
        if(traceOn())
            println(4, (new StringBuffer()).append("executeQuery -><").append(m_stmtType).append(">").toString());
        checkStmtType(STMT_SELECT);
        doExecuteQuery(SesamResultTypes.RT_DEFAULT);
        if(traceOn())
            println(4, "executeQuery <- OK");
        return m_rs;
    }

    /**
     * Runs the prepared query like executeQuery(), but as a metadata result of the given kind
     * (SesamResultTypes): the column layout and the row mapping come from that kind.
     */
    synchronized ResultSet executeQuery(int operation)
        throws SQLException
    {
        checkStmtState();
        if(traceOn())
            println(4, "executeQuery -><" + operation + ">");
        checkStmtType(STMT_SELECT);
        doExecuteQuery(operation);
        return m_rs;
    }

    /**
     * Resets per-execution state before each run. For a SELECT, the previous result set is closed
     * by the statement and dropped. For other statements, the update count goes back to -1 until
     * the new run sets it. m_moreResults is cleared last, so execute() has to set it again after
     * the query when a result set exists.
     */
    void initExecute()
        throws SQLException
    {
        clearWarnings();
        // A late cancel of the previous execution is dropped before this one is recorded.
        m_cancelled = false;
        // Recording the thread lets cancel (and the timeout thread) reach this execution.
        m_thread = Thread.currentThread();
        if(m_stmtType == STMT_SELECT)
        {
            if(null != m_rs)
            {
                m_rs.closeByStmt();
                m_rs = null;
            }
        } else
        {
            m_updCount = -1;
        }
        m_moreResults = false;
    }

    /**
     * A prepared statement runs only its prepared SQL. Each form that takes SQL text reports error
     * 22023, and the null, 0 or false after it is reached only if that report returns.
     */
    public synchronized ResultSet executeQuery(String sql)
        throws SQLException
    {
        SesamMsg.error(m_uid, "executeQuery", "22023", " (executeQuery)");
        return null;
    }

    public synchronized int executeUpdate(String sql)
        throws SQLException
    {
        SesamMsg.error(m_uid, "executeUpdate", "22023", " (executeUpdate)");
        return 0;
    }

    public synchronized boolean execute(String sql)
        throws SQLException
    {
        SesamMsg.error(m_uid, "execute", "22023", " (execute)");
        return false;
    }

    /**
     * Bytes are widened and bound as a short value.
     */
    public synchronized void setByte(int parameterIndex, byte x)
        throws SQLException
    {
        if(traceOn())
            println(4, (new StringBuffer()).append("setByte --> <").append(parameterIndex).append("><").append(x).append(">").toString());
        discardBlobValue(parameterIndex);
        m_params.addItem(parameterIndex, m_dbconv.setShortValue(x));
    }

    /**
     * Booleans are bound as the short 1 or 0, the same form setObject uses for Boolean values.
     */
    public synchronized void setBoolean(int parameterIndex, boolean x)
        throws SQLException
    {
        if(traceOn())
            println(4, (new StringBuffer()).append("setBoolean --> <").append(parameterIndex).append("><").append(x).append(">").toString());
        int v = x ? 1 : 0;
        discardBlobValue(parameterIndex);
        m_params.addItem(parameterIndex, m_dbconv.setShortValue((short)v));
    }

    public synchronized void setShort(int parameterIndex, short x)
        throws SQLException
    {
        if(traceOn())
            println(4, (new StringBuffer()).append("setShort --> <").append(parameterIndex).append("><").append(x).append(">").toString());
        discardBlobValue(parameterIndex);
        m_params.addItem(parameterIndex, m_dbconv.setShortValue(x));
    }

    public synchronized void setInt(int parameterIndex, int x)
        throws SQLException
    {
        if(traceOn())
            println(4, (new StringBuffer()).append("setInt --> <").append(parameterIndex).append("><").append(x).append(">").toString());
        discardBlobValue(parameterIndex);
        m_params.addItem(parameterIndex, m_dbconv.setIntValue(x));
    }

    /**
     * Longs are bound as their decimal text through setStringValue, so 42L is stored as "42".
     */
    public synchronized void setLong(int parameterIndex, long x)
        throws SQLException
    {
        if(traceOn())
            println(4, (new StringBuffer()).append("setLong --> <").append(parameterIndex).append("><").append(x).append(">").toString());
        discardBlobValue(parameterIndex);
        m_params.addItem(parameterIndex, m_dbconv.setStringValue(new Long(x).toString()));
    }

	/**
	 * Stream and reader setters that take an int length are refused with a restricted data type
	 * report. A binary stream is accepted only through setObject with Types.BLOB.
	 */
	public synchronized void setAsciiStream(int i, InputStream x, int length)
        throws SQLException
    {
        restrictedDataType("setAsciiStream", i);
    }

    public synchronized void setBinaryStream(int i, InputStream x, int length)
        throws SQLException
    {
        restrictedDataType("setBinaryStream", i);
    }

    /**
     * Converts a setObject argument of source kind objtype into an INTEGER binding. Wider values
     * are checked against the int range before narrowing. For example, a Long of 3000000000 fails
     * checkValue, while the string "12.7" is parsed as a double and bound as 12, because intValue
     * truncates toward zero.
     */
    private void setIntValue(int parameterIndex, int objtype, Object x)
        throws SQLException
    {
        switch(objtype)
        {
        case OTYPE_BOOLEAN:
            setInt(parameterIndex, ((Boolean)x).booleanValue() ? 1 : 0);
            break;

        case Types.BIGINT:
            long v = ((Long)x).longValue();
            // The hex bounds are Integer.MIN_VALUE and Integer.MAX_VALUE written as longs.
            checkValue("setObject", parameterIndex, v < 0xffffffff80000000L || v > 0x7fffffffL);
            setInt(parameterIndex, (int)v);
            break;

        case Types.INTEGER:
            setInt(parameterIndex, ((Integer)x).intValue());
            break;

        case Types.SMALLINT:
            setInt(parameterIndex, ((Short)x).shortValue());
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
            double v1 = ((BigDecimal)x).doubleValue();
            checkValue("setObject", parameterIndex, v1 < -2147483648D || v1 > 2147483647D);
            setInt(parameterIndex, ((BigDecimal)x).intValue());
            break;

        case Types.CHAR:
        case Types.VARCHAR:
            double v3 = (new Double((String)x)).doubleValue();
            checkValue("setObject", parameterIndex, v3 < -2147483648D || v3 > 2147483647D);
            setInt(parameterIndex, (new Double(v3)).intValue());
            break;

        case Types.REAL:
            float vf = ((Float)x).floatValue();
            // The float bounds are the int limits rounded to float precision.
            checkValue("setObject", parameterIndex, vf < -2.1474836E+009F || vf > 2.1474836E+009F);
            setInt(parameterIndex, ((Float)x).intValue());
            break;

        case Types.FLOAT:
        case Types.DOUBLE:
            {
            double vd = ((Double)x).doubleValue();
            checkValue("setObject", parameterIndex, vd < -2147483648D || vd > 2147483647D);
            setInt(parameterIndex, ((Double)x).intValue());
            break;
            }

        default:
            restrictedDataType("setObject", parameterIndex);
            break;
        }
    }

    /**
     * Same pattern for SMALLINT targets and for the OTYPE_BOOLEAN target. Each source is checked
     * against -32768 to 32767 before narrowing, so an Integer of 40000 is reported with 22003
     * instead of wrapping around.
     */
    private void setShortValue(int parameterIndex, int objtype, Object x)
        throws SQLException
    {
        switch(objtype)
        {
        case OTYPE_BOOLEAN:
            setShort(parameterIndex, ((Boolean)x).booleanValue() ? (short)1 : 0);
            break;

        case Types.SMALLINT:
            setShort(parameterIndex, ((Short)x).shortValue());
            break;

        case Types.BIGINT:
            long v = ((Long)x).longValue();
            checkValue("setObject", parameterIndex, v < -32768L || v > 32767L);
            setShort(parameterIndex, (short)(int)v);
            break;

        case Types.INTEGER:
            int i = ((Integer)x).intValue();
            // 0xffff8000 as an int literal is -32768.
            checkValue("setObject", parameterIndex, i < 0xffff8000 || i > 32767);
            setShort(parameterIndex, (short)i);
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
            double v2 = ((BigDecimal)x).doubleValue();
            checkValue("setObject", parameterIndex, v2 < -32768D || v2 > 32767D);
            setShort(parameterIndex, ((BigDecimal)x).shortValue());
            break;

        case Types.CHAR:
        case Types.VARCHAR:
            double v3 = (new Double((String)x)).doubleValue();
            checkValue("setObject", parameterIndex, v3 < -32768D || v3 > 32767D);
            setShort(parameterIndex, (new Double(v3)).shortValue());
            break;

        case Types.REAL:
            float vf = ((Float)x).floatValue();
            checkValue("setObject", parameterIndex, vf < -32768F || vf > 32767F);
            setShort(parameterIndex, ((Float)x).shortValue());
            break;

        case Types.FLOAT:
        case Types.DOUBLE:
            {
            double vd = ((Double)x).doubleValue();
            checkValue("setObject", parameterIndex, vd < -32768D || vd > 32767D);
            setShort(parameterIndex, ((Double)x).shortValue());
            break;
            }

        default:
            restrictedDataType("setObject", parameterIndex);
            break;
        }
    }

    /**
     * Every numeric source, a Boolean as 1.0 or 0.0, and numeric text are widened to double and
     * bound through setDouble, which also reports NaN and infinities. Text that does not parse
     * throws NumberFormatException, and setObject turns that into a 22023 report.
     */
    private void setDoubleValue(int parameterIndex, int objtype, Object x, int scale)
        throws SQLException
    {
        switch(objtype)
        {
        case Types.BIGINT:
            setDouble(parameterIndex, ((Long)x).longValue());
            break;

        case OTYPE_BOOLEAN:
            setDouble(parameterIndex, ((Boolean)x).booleanValue() ? 1.0D : 0.0D);
            break;

        case Types.SMALLINT:
            setDouble(parameterIndex, ((Short)x).shortValue());
            break;

        case Types.INTEGER:
            setDouble(parameterIndex, ((Integer)x).intValue());
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
            BigDecimal v = (BigDecimal)x;
            v.setScale(scale, 1);
            setDouble(parameterIndex, v.doubleValue());
            break;

        case Types.CHAR:
        case Types.VARCHAR:
            setDouble(parameterIndex, (new Double((String)x)).doubleValue());
            break;

        case Types.REAL:
            setDouble(parameterIndex, ((Float)x).floatValue());
            break;

        case Types.FLOAT:
        case Types.DOUBLE:
            setDouble(parameterIndex, ((Double)x).doubleValue());
            break;

        default:
            restrictedDataType("setObject", parameterIndex);
            break;
        }
    }

    /**
     * Binds any supported source as text for CHAR or VARCHAR targets, using the value's own
     * toString. A Boolean becomes "1" or "0". Dates, times and timestamps arrive in the JDBC
     * escape forms yyyy-mm-dd, hh:mm:ss and yyyy-mm-dd hh:mm:ss.fffffffff.
     */
    private void setStringValue(int parameterIndex, int objtype, Object x, int scale)
        throws SQLException
    {
        switch(objtype)
        {
        case Types.BIGINT:
            setString(parameterIndex, ((Long)x).toString());
            break;

        case OTYPE_BOOLEAN:
            setString(parameterIndex, ((Boolean)x).booleanValue() ? "1" : "0");
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
            BigDecimal v = (BigDecimal)x;
            v.setScale(scale, 1);
            setString(parameterIndex, v.toString());
            break;

        case Types.SMALLINT:
            setString(parameterIndex, ((Short)x).toString());
            break;

        case Types.INTEGER:
            setString(parameterIndex, ((Integer)x).toString());
            break;

        case Types.CHAR:
        case Types.VARCHAR:
            setString(parameterIndex, (String)x);
            break;

        case Types.REAL:
            setString(parameterIndex, ((Float)x).toString());
            break;

        case Types.FLOAT:
        case Types.DOUBLE:
            setString(parameterIndex, ((Double)x).toString());
            break;

        case Types.DATE:
            setString(parameterIndex, ((Date)x).toString());
            break;

        case Types.TIME:
            setString(parameterIndex, ((Time)x).toString());
            break;

        case Types.TIMESTAMP:
            setString(parameterIndex, ((Timestamp)x).toString());
            break;

        default:
            restrictedDataType("setObject", parameterIndex);
            break;
        }
    }

    /**
     * Builds a BigDecimal from the source and cuts it to scale places with rounding mode 1,
     * BigDecimal.ROUND_DOWN, before calling setBigDecimal. Integer, floating and text sources pass
     * through double first, so their binary value is what gets truncated: setObject(1, 1.25d,
     * Types.DECIMAL, 1) yields 1.2. A BigDecimal reaching here from the three-argument setObject
     * carries its own scale, so nothing is cut.
     */
    private void setBigDecimalValue(int parameterIndex, int objtype, Object x, int scale)
        throws SQLException
    {
        BigDecimal res = null;
        switch(objtype)
        {
        case Types.BIGINT:
            res = new BigDecimal(((Long)x).doubleValue());
            break;

        case OTYPE_BOOLEAN:
            res = new BigDecimal(((Boolean)x).booleanValue() ? "1" : "0");
            break;

        case Types.SMALLINT:
            res = new BigDecimal((double)((Short)x).shortValue());
            break;

        case Types.INTEGER:
            res = new BigDecimal((double)((Integer)x).intValue());
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
            res = (BigDecimal)x;
            break;

        case Types.CHAR:
        case Types.VARCHAR:
            res = new BigDecimal((new Double((String)x)).doubleValue());
            break;

        case Types.REAL:
            res = new BigDecimal(((Float)x).floatValue());
            break;

        case Types.FLOAT:
        case Types.DOUBLE:
            res = new BigDecimal(((Double)x).doubleValue());
            break;

        default:
            restrictedDataType("setObject", parameterIndex);
            break;
        }
        res = res.setScale(scale, 1);
        setBigDecimal(parameterIndex, res);
    }

    /**
     * TIME targets take a Time directly. A Timestamp or text is turned into time text by m_dbconv
     * and bound as a string.
     */
    private void setTimeValue(int parameterIndex, int objtype, Object x)
        throws SQLException
    {
        switch(objtype)
        {
        case Types.TIME:
            setTime(parameterIndex, (Time)x);
            break;

        case Types.TIMESTAMP:
            setString(parameterIndex, m_dbconv.timestampToTime((Timestamp)x));
            break;

        case Types.CHAR:
        case Types.VARCHAR:
            setString(parameterIndex, m_dbconv.checkTimeValue((String)x));
            break;

        default:
            restrictedDataType("setObject", parameterIndex);
            break;
        }
    }

    /**
     * DATE targets take a Date directly. A Timestamp or text is turned into date text by m_dbconv
     * and bound as a string.
     */
    private void setDateValue(int parameterIndex, int objtype, Object x)
        throws SQLException
    {
        switch(objtype)
        {
        case Types.TIMESTAMP:
            setString(parameterIndex, m_dbconv.timestampToDate((Timestamp)x));
            break;

        case Types.DATE:
            setDate(parameterIndex, (Date)x);
            break;

        case Types.CHAR:
        case Types.VARCHAR:
            setString(parameterIndex, m_dbconv.checkDateValue((String)x));
            break;

        default:
            restrictedDataType("setObject", parameterIndex);
            break;
        }
    }

    /**
     * Date and Time sources are widened to a Timestamp by m_dbconv and bound through setTimestamp.
     * Text passes through checkTimestampValue and is bound as a string.
     */
    private void setTimestampValue(int parameterIndex, int objtype, Object x)
        throws SQLException
    {
        switch(objtype)
        {
        case Types.DATE:
            setTimestamp(parameterIndex, m_dbconv.dateToTimestamp((Date)x));
            break;

        case Types.TIME:
            setTimestamp(parameterIndex, m_dbconv.timeToTimestamp((Time)x));
            break;

        case Types.TIMESTAMP:
            setTimestamp(parameterIndex, (Timestamp)x);
            break;

        case Types.CHAR:
        case Types.VARCHAR:
            setString(parameterIndex, m_dbconv.checkTimestampValue((String)x));
            break;

        default:
            restrictedDataType("setObject", parameterIndex);
            break;
        }
    }

    /**
     * BIGINT targets are bound as decimal text, like setLong. Text and floating sources are
     * checked against roughly plus or minus 9.22e18 and then truncated to a whole number: "1.9E3"
     * parses to 1900.0 and binds "1900". INTEGER, SMALLINT and Boolean sources are bound through
     * setInt or setShort instead.
     */
    private void setBigIntValue(int parameterIndex, int objtype, Object x, int scale)
        throws SQLException
    {
        switch(objtype)
        {
        case Types.BIGINT:
            setString(parameterIndex, ((Long)x).toString());
            break;

        case Types.CHAR:
        case Types.VARCHAR:
            double v3 = (new Double((String)x)).doubleValue();
            checkValue("setObject", parameterIndex, v3 < -9.223372036854776E18D || v3 > 9.223372036854776E18D);
            setString(parameterIndex, (new StringBuffer()).append((new Double(v3)).longValue()).append("").toString());
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
            // Truncated to a whole number like the other inputs, and range-checked the same way.
            x = ((BigDecimal)x).setScale(0, 1);
            double v1 = ((BigDecimal)x).doubleValue();
            checkValue("setObject", parameterIndex, v1 < -9.223372036854776E18D || v1 > 9.223372036854776E18D);
            setString(parameterIndex, ((BigDecimal)x).toString());
            break;

        case Types.INTEGER:
            setInt(parameterIndex, ((Integer)x).intValue());
            break;

        case Types.SMALLINT:
            setShort(parameterIndex, ((Short)x).shortValue());
            break;

        case Types.FLOAT:
        case Types.DOUBLE:
            double v = ((Double)x).doubleValue();
            checkValue("setObject", parameterIndex, v < -9.223372036854776E18D || v > 9.223372036854776E18D);
            setString(parameterIndex, (new StringBuffer()).append(((Double)x).longValue()).append("").toString());
            break;

        case Types.REAL:
            float vf = ((Float)x).floatValue();
            checkValue("setObject", parameterIndex, vf < -9.223372E18F || vf > 9.223372E18F);
            setString(parameterIndex, (new StringBuffer()).append(((Float)x).longValue()).append("").toString());
            break;

        case OTYPE_BOOLEAN:
            setInt(parameterIndex, ((Boolean)x).booleanValue() ? 1 : 0);
            break;

        default:
            restrictedDataType("setObject", parameterIndex);
            break;
        }
    }

    /**
     * Reads an InputStream to its end in memory and stores the bytes in the first free blob slot
     * for parameterIndex. m_params receives only m_dbconv.setBlobValue(), which takes no data; the
     * bytes wait in the slot until doExecUpdate sends them.
     */
    private void setBlobValue(int parameterIndex, int objtype, Object x)
        throws SQLException
    {
        // Each read asks for up to 100000 bytes.
        int max_buffer_len = 0x186a0;
        int start = 0;
        int o_len = 0;
        int ip_len = 0;
        switch(objtype)
        {
        case OTYPE_INPUTSTREAM:
            if(parameterIndex <= 0)
                SesamMsg.error(m_uid, "setBlob", "07009");
            // Any slot already held by this parameter is released before the search, so binding
            // the same parameter again reuses a slot instead of taking a second one.
            ActBlob = -1;
            discardBlobValue(parameterIndex);
            int i = 0;
            // The first free slot wins. With all ten taken, ActBlob stays -1 and HY001 is
            // reported.
            do
            {
                if(i >= MaxBlobNumber)
                    break;
                if(BlobIndex[i] == 0)
                {
                    ActBlob = i;
                    break;
                }
                i++;
            } while(true);
            if(ActBlob == -1)
                SesamMsg.error(m_uid, "setBlob", "HY001");
            if(null == x)
            {
                SesamMsg.error(m_uid, "setBlob", "HY004");
                return;
            }
            InputStream fIs = (InputStream)x;
            byte buffer[] = new byte[max_buffer_len];
            try
            {
                ip_len = fIs.read(buffer, start, max_buffer_len);
            }
            catch(IOException ie)
            {
                SesamMsg.error(m_uid, "getBlob", "S2V00", ie.getMessage());
                return;
            }
            // An empty stream, whose first read returns -1, is reported as HY004 and binds
            // nothing.
            if(ip_len == -1)
            {
                SesamMsg.error(m_uid, "setBlob", "HY004");
                return;
            }
            o_len = ip_len;
            blob_buf = new byte[o_len];
            System.arraycopy(buffer, 0, blob_buf, 0, o_len);
            // read the stream up to its end, appending each chunk to blob_buf
            while(ip_len != -1)
            {
                try
                {
                    ip_len = fIs.read(buffer, start, max_buffer_len);
                }
                catch(IOException ie)
                {
                    SesamMsg.error(m_uid, "getBlob", "S2V00", ie.getMessage());
                    return;
                }
                if(ip_len != -1)
                {
                    // copyBuffer returns a new array holding the bytes so far followed by this
                    // chunk; for example, 100000 plus 2500 gives 102500 bytes.
                    blob_buf = copyBuffer(blob_buf, o_len, buffer, ip_len);
                    o_len += ip_len;
                }
            }
            break;

        default:
            restrictedDataType("setObject", parameterIndex);
            break;
        }
        // The slot gets its own copy of the collected bytes, and BlobLength records their count.
        lenx = o_len;
        BlobIndex[ActBlob] = parameterIndex;
        BlobLength[ActBlob] = o_len;
        switch(ActBlob)
        {
        case 0:
            Blob_Buf_0 = new byte[o_len];
            System.arraycopy(blob_buf, 0, Blob_Buf_0, 0, o_len);
            break;

        case 1:
            Blob_Buf_1 = new byte[o_len];
            System.arraycopy(blob_buf, 0, Blob_Buf_1, 0, o_len);
            break;

        case 2:
            Blob_Buf_2 = new byte[o_len];
            System.arraycopy(blob_buf, 0, Blob_Buf_2, 0, o_len);
            break;

        case 3:
            Blob_Buf_3 = new byte[o_len];
            System.arraycopy(blob_buf, 0, Blob_Buf_3, 0, o_len);
            break;

        case 4:
            Blob_Buf_4 = new byte[o_len];
            System.arraycopy(blob_buf, 0, Blob_Buf_4, 0, o_len);
            break;

        case 5:
            Blob_Buf_5 = new byte[o_len];
            System.arraycopy(blob_buf, 0, Blob_Buf_5, 0, o_len);
            break;

        case 6:
            Blob_Buf_6 = new byte[o_len];
            System.arraycopy(blob_buf, 0, Blob_Buf_6, 0, o_len);
            break;

        case 7:
            Blob_Buf_7 = new byte[o_len];
            System.arraycopy(blob_buf, 0, Blob_Buf_7, 0, o_len);
            break;

        case 8:
            Blob_Buf_8 = new byte[o_len];
            System.arraycopy(blob_buf, 0, Blob_Buf_8, 0, o_len);
            break;

        case 9:
            Blob_Buf_9 = new byte[o_len];
            System.arraycopy(blob_buf, 0, Blob_Buf_9, 0, o_len);
            break;

        default:
            break;
        }
        
        m_params.addItem(parameterIndex, m_dbconv.setBlobValue());
    }

    /**
     * Reports 22003 when err is true, naming the call as PreparedStatement.method(index) and the
     * parameter in the message.
     */
    private void checkValue(String methodName, int parameterIndex, boolean err)
        throws SQLException
    {
        if(err)
            SesamMsg.error(m_uid, (new StringBuffer()).append("PreparedStatement.").append(methodName).append("(").append(parameterIndex).append(")").toString(), "22003", (new StringBuffer()).append("(parameter ").append(parameterIndex).append(")").toString());
    }

    /**
     * Reports 07006 for the named setter and parameter. Every refused setter and every unsupported
     * conversion in setObject ends here.
     */
    private void restrictedDataType(String methodName, int parameterIndex)
        throws SQLException
    {
        SesamMsg.error(m_uid, (new StringBuffer()).append("PreparedStatement.").append(methodName).append("(").append(parameterIndex).append(")").toString(), "07006", (new StringBuffer()).append("(parameter ").append(parameterIndex).append(")").toString());
    }

    /**
     * Only update statements can be batched. Each call appends m_params.copy(), and later setter
     * calls on m_params then build the next row. The Vector is created on first use. An exception
     * or an OutOfMemoryError while copying is reported as HY000 or HY001, without the statement
     * uid.
     */
    public synchronized void addBatch()
        throws SQLException
    {
        if(traceOn())
            println(4, "addBatch");
        checkStmtState();
        checkStmtType(STMT_UPDATE);
        try
        {
            if(null == m_batches)
            {
                m_batches = new Vector();
                
            }
            m_batches.add(m_params.copy());
        }
        catch(Exception exc) {
        	SesamMsg.error(null, "addBatch", "HY000", exc.toString());
        }
        catch(OutOfMemoryError err)
        {
            SesamMsg.error(null, "addBatch", "HY001", err.toString());
        }
    }

    /**
     * checkValidBatches runs before anything executes, and initExecute resets warnings and the
     * update count. doExecBatch then sends the queue and empties it in finally, whatever the
     * outcome.
     */
    public synchronized int[] executeBatch()
        throws SQLException
    {
        if(traceOn())
            println(4, "executeBatch");
        checkStmtState();
        checkStmtType(STMT_UPDATE);
        checkValidBatches();
        initExecute();
        return doExecBatch();
    }

    /**
     * Empties the parameter list, so the next execution or batch row is built from fresh setter
     * calls.
     */
    public synchronized void clearParameters()
        throws SQLException
    {
        m_params.clear();
        if(traceOn())
            println(4, "clearParameters.");
    }

    /**
     * Dispatches on the prepared statement type. A SELECT goes through executeQuery and reports
     * true when a result set came back. Any other statement runs doExecUpdate, stores the count in
     * m_updCount and reports false. m_moreResults is set here after executeQuery, because
     * initExecute cleared it during that run.
     */
    public synchronized boolean execute()
        throws SQLException
    {
        boolean result = false;
        if(traceOn())
            println(4, "execute -->.");
        m_execute = true;
        if(m_stmtType == STMT_SELECT)
        {
            m_rs = (SesamResultSet)executeQuery();
            if(null != m_rs)
            {
                m_moreResults = true;
                result = true;
            }
        } else
        {
            m_updCount = doExecUpdate();
            result = false;
        }
        if(traceOn())
            println(4, (new StringBuffer()).append("execute <-- ").append(result).toString());
        return result;
    }

    /**
     * URLs are not supported; the call only reports IM001.
     */
    public void setURL(int parameterIndex, URL x)
        throws SQLException
    {
        if(traceOn())
            println(4, "setUrl -->.");
        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
    }

    /**
     * Parameter metadata is not available. After the IM001 report, null is returned only if that
     * report returns.
     */
    public ParameterMetaData getParameterMetaData()
        throws SQLException
    {
        ParameterMetaData data = null;
        if(traceOn())
            println(4, "getParameterMetaData -->.");
        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return data;
    }

	public synchronized void setCharacterStream(int i, Reader reader, int length)
        throws SQLException
    {
        restrictedDataType("setCharacterStream", i);
    }

    public synchronized void setArray(int i, Array x)
        throws SQLException
    {
        restrictedDataType("setArray", i);
    }

    /**
     * Chooses the scale for the four-argument overload. A BigDecimal bound as NUMERIC or DECIMAL
     * keeps its own scale, so 12.34 keeps 2 and is stored unchanged; every other combination uses
     * 0. BLOB targets skip that overload and go straight to setBlobValue.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType)
        throws SQLException
    {
        // A null value goes to the four-argument overload, which binds a typed null.
        if(null == x)
        {
            setObject(parameterIndex, x, targetSqlType, 0);
            return;
        }
        // The source kind is found before the switch, so a value of an unsupported class is
        // reported even when the target is BLOB.
        int objtype = getObjectType(x, parameterIndex);
        discardBlobValue(parameterIndex);
        switch(targetSqlType)
        {
        case Types.NUMERIC:
        case Types.DECIMAL:
            int scale = 0;
            if(x instanceof BigDecimal)
                scale = ((BigDecimal)x).scale();
            setObject(parameterIndex, x, targetSqlType, scale);
            break;

        case Types.BLOB:
            setBlobValue(parameterIndex, objtype, x);
            break;

        default:
            setObject(parameterIndex, x, targetSqlType, 0);
            break;
        }
    }

    /**
     * Derives the target type from the value's own class, so a Long binds as BIGINT text and a
     * Boolean as the short 0 or 1. A null has no class and binds as a VARCHAR-typed NULL. An
     * InputStream passed here has no BLOB target and ends in restrictedDataType.
     */
    public void setObject(int parameterIndex, Object x)
        throws SQLException
    {
        int itype = Types.VARCHAR;
        discardBlobValue(parameterIndex);
        if(null != x)
            itype = getObjectType(x, parameterIndex);
        setObject(parameterIndex, x, itype);
    }

    /**
     * Central conversion switch. targetSqlType picks the helper, and the value's own kind picks
     * the conversion inside it. A null value binds a NULL of targetSqlType through setNull.
     */
    public synchronized void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
        throws SQLException
    {
        if(traceOn())
            println(4, (new StringBuffer()).append("setObject --> <").append(parameterIndex).append("><").append(targetSqlType).append(">").toString());
        discardBlobValue(parameterIndex);
        if(null == x)
        {
            setNull(parameterIndex, targetSqlType);
        } else
        {
            try
            {
                int objtype = getObjectType(x, parameterIndex);
                switch(targetSqlType)
                {
                case Types.BIGINT:
                    setBigIntValue(parameterIndex, objtype, x, scale);
                    break;

                case Types.NUMERIC:
                case Types.DECIMAL:
                    setBigDecimalValue(parameterIndex, objtype, x, scale);
                    break;

                case Types.DATE:
                    setDateValue(parameterIndex, objtype, x);
                    break;

                case Types.TIME:
                    setTimeValue(parameterIndex, objtype, x);
                    break;

                case Types.TIMESTAMP:
                    setTimestampValue(parameterIndex, objtype, x);
                    break;

                case Types.CHAR:
                case Types.VARCHAR:
                    setStringValue(parameterIndex, objtype, x, scale);
                    break;

                case Types.BLOB:
                    setBlobValue(parameterIndex, objtype, x);
                    break;

                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                    setDoubleValue(parameterIndex, objtype, x, scale);
                    break;

                case Types.INTEGER:
                    setIntValue(parameterIndex, objtype, x);
                    break;

                case Types.SMALLINT:
                // A Boolean target is stored the same way as SMALLINT.
                case OTYPE_BOOLEAN:
                    setShortValue(parameterIndex, objtype, x);
                    break;

                default:
                    restrictedDataType("setObject", parameterIndex);
                    break;
                }
            }
            catch(SQLException e) {
            	// SQLExceptions from the helpers pass through unchanged. Any other exception, such
            	// as the NumberFormatException thrown when text does not parse as a number,
            	// becomes a 22023 report that carries the parameter index and the exception
            	// message.
            	throw e;
            }
            catch(Exception e)
            {
                SesamMsg.error(m_uid, "setObject", "22023", (new StringBuffer()).append("(parameter ").append(parameterIndex).append(", ").append(e.getMessage()).append(")").toString());
            }
           
        }
    }

    /**
     * Maps a value to the type code its class corresponds to. java.sql.Date, Time and Timestamp
     * are sibling subclasses of java.util.Date, so none of their checks shadows another. Any other
     * class, such as byte[] or Character, is reported as a restricted data type, and the 0 is
     * returned only if that report returns.
     */
    private int getObjectType(Object x, int parameterIndex)
        throws SQLException
    {
        if(x instanceof String)
            return Types.VARCHAR;
        if(x instanceof Integer)
            return Types.INTEGER;
        if(x instanceof Short)
            return Types.SMALLINT;
        if(x instanceof Float)
            return Types.REAL;
        if(x instanceof Double)
            return Types.DOUBLE;
        if(x instanceof BigDecimal)
            return Types.NUMERIC;
        if(x instanceof Long)
            return Types.BIGINT;
        if(x instanceof Date)
            return Types.DATE;
        if(x instanceof Time)
            return Types.TIME;
        if(x instanceof Timestamp)
            return Types.TIMESTAMP;
        if(x instanceof Boolean)
            return OTYPE_BOOLEAN;
        if(x instanceof InputStream)
            return OTYPE_INPUTSTREAM;
        restrictedDataType("setObject", parameterIndex);
        return 0;
    }

    /**
     * NaN and infinite values are reported with 22023 before anything is bound or any blob slot is
     * released.
     */
    public synchronized void setFloat(int parameterIndex, float x)
        throws SQLException
    {
        if(traceOn())
            println(4, (new StringBuffer()).append("setFloat --> <").append(parameterIndex).append("><").append(x).append(">").toString());
        if(Float.isNaN(x) || Float.isInfinite(x))
            SesamMsg.error(m_uid, "setFloatValue", "22023", (new StringBuffer()).append(" of type float (parameter ").append(parameterIndex).append(")").toString());
        discardBlobValue(parameterIndex);
        m_params.addItem(parameterIndex, m_dbconv.setFloatValue(x));
    }

    /**
     * Same checks as setFloat: NaN and infinities are reported before the value reaches m_dbconv.
     */
    public synchronized void setDouble(int parameterIndex, double x)
        throws SQLException
    {
        if(traceOn())
            println(4, (new StringBuffer()).append("setDouble --> <").append(parameterIndex).append("><").append(x).append(">").toString());
        if(Double.isNaN(x) || Double.isInfinite(x))
            SesamMsg.error(m_uid, "setDoubleValue", "22023", (new StringBuffer()).append(" of type double (parameter ").append(parameterIndex).append(")").toString());
        discardBlobValue(parameterIndex);
        m_params.addItem(parameterIndex, m_dbconv.setDoubleValue(x));
    }

    /**
     * A null binds a NUMERIC-typed NULL; otherwise the value goes to m_dbconv.setBigDecimalValue
     * as given.
     */
    public synchronized void setBigDecimal(int parameterIndex, BigDecimal x)
        throws SQLException
    {
        if(traceOn())
        {
            String _val = x == null ? "null" : x.toString();
            println(4, (new StringBuffer()).append("setBigDecimal --> <").append(parameterIndex).append("><").append(_val).append(">").toString());
        }
        discardBlobValue(parameterIndex);
        if(null == x)
        {
            m_params.addItem(parameterIndex, m_dbconv.setNullValue(Types.NUMERIC));
        } else
        {
            m_params.addItem(parameterIndex, m_dbconv.setBigDecimalValue(x));
        }
    }

    /**
     * A null binds a VARCHAR-typed NULL; otherwise the text goes to m_dbconv.setStringValue.
     */
    public synchronized void setString(int parameterIndex, String x)
        throws SQLException
    {
        if(traceOn())
        {
            String _val = x == null ? "null" : x;
            println(4, (new StringBuffer()).append("setString --> <").append(parameterIndex).append("><").append(_val).append(">").toString());
        }
        discardBlobValue(parameterIndex);
        if(null == x)
        {
            m_params.addItem(parameterIndex, m_dbconv.setNullValue(Types.VARCHAR));
        } else
        {
            m_params.addItem(parameterIndex, m_dbconv.setStringValue(x));
        }
    }

    /**
     * Raw byte arrays are refused; binary data is accepted only through setBlob with a Blob or
     * setObject with Types.BLOB.
     */
    public synchronized void setBytes(int parameterIndex, byte x[])
        throws SQLException
    {
        restrictedDataType("setBytes", parameterIndex);
    }

    /**
     * The date is converted without a Calendar. A null binds a DATE-typed NULL.
     */
    public synchronized void setDate(int parameterIndex, Date x)
        throws SQLException
    {
        if(traceOn())
        {
            String _val = x == null ? "null" : x.toString();
            println(4, (new StringBuffer()).append("setDate --> <").append(parameterIndex).append("><").append(_val).append(">").toString());
        }
        discardBlobValue(parameterIndex);
        if(null == x)
        {
            m_params.addItem(parameterIndex, m_dbconv.setNullValue(Types.DATE));
        } else
        {
            m_params.addItem(parameterIndex, m_dbconv.setDateValue(x));
        }
    }

    public synchronized void setTime(int parameterIndex, Time x)
        throws SQLException
    {
        if(traceOn())
        {
            String _val = x == null ? "null" : x.toString();
            println(4, (new StringBuffer()).append("setTime --> <").append(parameterIndex).append("><").append(_val).append(">").toString());
        }
        discardBlobValue(parameterIndex);
        if(null == x)
        {
            m_params.addItem(parameterIndex, m_dbconv.setNullValue(Types.TIME));
        } else
        {
            m_params.addItem(parameterIndex, m_dbconv.setTimeValue(x));
        }
    }

    public synchronized void setTimestamp(int parameterIndex, Timestamp x)
        throws SQLException
    {
        if(traceOn())
        {
            String _val = x == null ? "null" : x.toString();
            println(4, (new StringBuffer()).append("setTimestamp --> <").append(parameterIndex).append("><").append(_val).append(">").toString());
        }
        discardBlobValue(parameterIndex);
        if(null == x)
        {
            m_params.addItem(parameterIndex, m_dbconv.setNullValue(Types.TIMESTAMP));
        } else
        {
            m_params.addItem(parameterIndex, m_dbconv.setTimestampValue(x));
        }
    }

    /**
     * The argument is cast to SesamBlob, so any other Blob implementation throws
     * ClassCastException. Its first blob_obj_len bytes of blob_obj are copied into the first free
     * slot, and m_params gets the same dataless blob placeholder that setBlobValue adds.
     */
    public synchronized void setBlob(int i, Blob x)
        throws SQLException
    {
        SesamBlob blob = (SesamBlob)x;
        ActBlob = -1;
        discardBlobValue(i);
        int j = 0;
        do
        {
            if(j >= MaxBlobNumber)
                break;
            if(BlobIndex[j] == 0)
            {
                ActBlob = j;
                break;
            }
            j++;
        } while(true);
        if(ActBlob == -1)
            SesamMsg.error(m_uid, "setBlob", "HY001");
        BlobIndex[ActBlob] = i;
        BlobLength[ActBlob] = blob.blob_obj_len;
        switch(ActBlob)
        {
        case 0:
            Blob_Buf_0 = new byte[BlobLength[ActBlob]];
            System.arraycopy(blob.blob_obj, 0, Blob_Buf_0, 0, BlobLength[ActBlob]);
            break;

        case 1:
            Blob_Buf_1 = new byte[BlobLength[ActBlob]];
            System.arraycopy(blob.blob_obj, 0, Blob_Buf_1, 0, BlobLength[ActBlob]);
            break;

        case 2:
            Blob_Buf_2 = new byte[BlobLength[ActBlob]];
            System.arraycopy(blob.blob_obj, 0, Blob_Buf_2, 0, BlobLength[ActBlob]);
            break;

        case 3:
            Blob_Buf_3 = new byte[BlobLength[ActBlob]];
            System.arraycopy(blob.blob_obj, 0, Blob_Buf_3, 0, BlobLength[ActBlob]);
            break;

        case 4:
            Blob_Buf_4 = new byte[BlobLength[ActBlob]];
            System.arraycopy(blob.blob_obj, 0, Blob_Buf_4, 0, BlobLength[ActBlob]);
            break;

        case 5:
            Blob_Buf_5 = new byte[BlobLength[ActBlob]];
            System.arraycopy(blob.blob_obj, 0, Blob_Buf_5, 0, BlobLength[ActBlob]);
            break;

        case 6:
            Blob_Buf_6 = new byte[BlobLength[ActBlob]];
            System.arraycopy(blob.blob_obj, 0, Blob_Buf_6, 0, BlobLength[ActBlob]);
            break;

        case 7:
            Blob_Buf_7 = new byte[BlobLength[ActBlob]];
            System.arraycopy(blob.blob_obj, 0, Blob_Buf_7, 0, BlobLength[ActBlob]);
            break;

        case 8:
            Blob_Buf_8 = new byte[BlobLength[ActBlob]];
            System.arraycopy(blob.blob_obj, 0, Blob_Buf_8, 0, BlobLength[ActBlob]);
            break;

        case 9:
            Blob_Buf_9 = new byte[BlobLength[ActBlob]];
            System.arraycopy(blob.blob_obj, 0, Blob_Buf_9, 0, BlobLength[ActBlob]);
            break;

        default:
            break;
        }
        m_params.addItem(i, m_dbconv.setBlobValue());
    }

	public synchronized void setClob(int i, Clob x)
        throws SQLException
    {
        restrictedDataType("setClob", i);
    }

    /**
     * Reports HY009 for a null reference; setDate uses it for the Calendar.
     */
    private void checkValidRef(Object ref)
        throws SQLException
    {
        if(null == ref)
            SesamMsg.error(m_uid, "checkValidRef", "HY009");
    }

    /**
     * Returns a new array of firstlen + secondlen bytes: the first firstlen bytes of firstbuf
     * followed by the first secondlen bytes of secondbuf. Neither input array is changed.
     */
    private byte[] copyBuffer(byte firstbuf[], int firstlen, byte secondbuf[], int secondlen)
    {
        byte thirdbuf[] = new byte[firstlen + secondlen];
        System.arraycopy(firstbuf, 0, thirdbuf, 0, firstlen);
        System.arraycopy(secondbuf, 0, thirdbuf, firstlen, secondlen);
        return thirdbuf;
    }

    /**
     * Releases the first slot bound to parameterIndex: its buffer is dropped, its length set to -1
     * and its index reset to 0, so the slot counts as free again. Searching for one slot is
     * enough, because both blob setters call this before taking a slot, so one index never holds
     * two. A positive index with no slot leaves everything unchanged.
     */
    private void discardBlobValue(int parameterIndex)
    {
        int i = 0;
        do
        {
            if(i >= MaxBlobNumber)
                break;
            if(BlobIndex[i] == parameterIndex)
            {
                switch(i)
                {
                case 0:
                    Blob_Buf_0 = null;
                    break;
                case 1:
                    Blob_Buf_1 = null;
                    break;
                case 2:
                    Blob_Buf_2 = null;
                    break;
                case 3:
                    Blob_Buf_3 = null;
                    break;
                case 4:
                    Blob_Buf_4 = null;
                    break;
                case 5:
                    Blob_Buf_5 = null;
                    break;
                case 6:
                    Blob_Buf_6 = null;
                    break;
                case 7:
                    Blob_Buf_7 = null;
                    break;
                case 8:
                    Blob_Buf_8 = null;
                    break;
                case 9:
                    Blob_Buf_9 = null;
                    break;

                default:
                    break;
                }
                BlobLength[i] = -1;
                BlobIndex[i] = 0;
                break;
            }
            i++;
        } while(true);
    }

    /**
     * The JDBC 4 setters for row ids, national character data, clobs, SQLXML and the long-length
     * or length-free stream forms are all refused through restrictedDataType.
     */
    public synchronized void setRowId(int i, RowId x)
        throws SQLException
    {
        restrictedDataType("setRowId", i);
    }

    public synchronized void setNString(int i, String value)
        throws SQLException
    {
        restrictedDataType("setNString", i);
    }

    public synchronized void setNCharacterStream(int i, Reader value, long length)
        throws SQLException
    {
        restrictedDataType("setNCharacterStream", i);
    }

    public synchronized void setNClob(int i, NClob value)
        throws SQLException
    {
        restrictedDataType("setNClob", i);
    }

    public synchronized void setClob(int i, Reader reader, long length)
        throws SQLException
    {
        restrictedDataType("setClob", i);
    }

    /**
     * The InputStream forms of setBlob are refused as well; a stream blob is accepted only through
     * setObject with Types.BLOB, where setBlobValue reads it to its end.
     */
    public synchronized void setBlob(int i, InputStream inputStream, long length)
        throws SQLException
    {
        restrictedDataType("setBlob", i);
    }

    public synchronized void setNClob(int i, Reader reader, long length)
        throws SQLException
    {
        restrictedDataType("setNClob", i);
    }

    public synchronized void setSQLXML(int i, SQLXML xmlObject)
        throws SQLException
    {
        restrictedDataType("setSQLXML", i);
    }

    public synchronized void setAsciiStream(int i, InputStream x, long length)
        throws SQLException
    {
        restrictedDataType("setAsciiStream", i);
    }

    public synchronized void setBinaryStream(int i, InputStream x, long length)
        throws SQLException
    {
        restrictedDataType("setBinaryStream", i);
    }

    public synchronized void setCharacterStream(int i, Reader reader, long length)
        throws SQLException
    {
        restrictedDataType("setCharacterStream", i);
    }

    public synchronized void setAsciiStream(int i, InputStream x)
        throws SQLException
    {
        restrictedDataType("setAsciiStream", i);
    }

    public synchronized void setBinaryStream(int i, InputStream x)
        throws SQLException
    {
        restrictedDataType("setBinaryStream", i);
    }

    public synchronized void setCharacterStream(int i, Reader reader)
        throws SQLException
    {
        restrictedDataType("setCharacterStream", i);
    }

    public synchronized void setNCharacterStream(int i, Reader value)
        throws SQLException
    {
        restrictedDataType("setNCharacterStream", i);
    }

    public synchronized void setClob(int i, Reader reader)
        throws SQLException
    {
        restrictedDataType("setClob", i);
    }

    public synchronized void setBlob(int i, InputStream inputStream)
        throws SQLException
    {
        restrictedDataType("setBlob", i);
    }

    public synchronized void setNClob(int i, Reader reader)
        throws SQLException
    {
        restrictedDataType("setNClob", i);
    }
}

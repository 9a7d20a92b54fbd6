/*
 * Encodes client requests into the byte buffer m_data inherited from SesamWriter and writes them
 * to the output stream. Most request methods follow the same sequence: init moves the write
 * position past a reserved header area, tagged body fields are appended, writeHeader fills the
 * header at the front with the total length and opcode, and sendRequest writes m_len bytes.
 * writeConnect only builds its message and returns the length, so the caller has to send it.
 * Parameter and batch requests compute their total length first, write the header, then rewind
 * m_offset to write the body, sending the buffer in several writes when it fills. Buffer overruns
 * are reported with SQLState HY090 and stream failures with 08S01.
 */
package de.allevel.sesam.dbaccess;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Every request rebuilds m_data from its start, so one request must be completely sent before the
 * next write method is called.
 */
class SesamRequester extends SesamWriter
{
    public static final String SHORT_DRIVER_CLIENT_VERSION = "50";
    /**
     * Written into the last header field and then incremented, so successive headers from this
     * instance carry 0, 1, 2 and so on; each batch message counts separately.
     */
    protected int m_msg_count = 0;

    SesamRequester(BufferedOutputStream bout, byte[] data)
    {
        super(bout, data);
    }

    /**
     * Writes exactly m_len bytes from the start of m_data, so m_len must be set first. writeHeader
     * sets it for single-buffer requests, and the streaming paths set it to m_offset before each
     * partial send. No flush is done here, so bytes can stay in the BufferedOutputStream until it
     * fills or is flushed elsewhere.
     */
    void sendRequest() throws SQLException
    {
        try {
            if (traceOn()) {
                printByteArray("sendRequest --> ", m_data, 0, m_len);
            }
            m_bout.write(m_data, 0, m_len);
        } catch (IOException e) {
            // An IOException becomes SQLState 08S01, and its message is kept in the error text.
            handleIOError("sendRequest", e.getMessage());
        }
    }

    /**
     * The body order is user, the string from getPid, dbid, logon, scmac, scmver, the buffer size,
     * connect_idx, the client application constant and appl_name. The returned length is valid
     * only while m_data still holds this message.
     */
    int writeConnect(String dbid,
                     String logon,
                     String user,
                     String pwd,
                     String appl_name,
                     int scmac,
                     int scmver,
                     int connect_idx)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeConnect --> <" + ((user == null) ? "null" : user));
	}
	init();
        // This fixed value is what gets sent; it is not taken from m_data.length.
        final int buffer_size = 4096;
        try {
            writeTString(user);
            writeTString(getPid(user, pwd));
            writeTString(dbid);
	    writeTString(logon);
	    writeTShort((short)scmac);
            writeTShort((short)scmver);
            writeTInt(buffer_size);
            writeTByte((byte)connect_idx);
	    writeTString(SesamDef.SQL_CLIENT_APP);
	    writeTString(appl_name);
	    // The connect message is never passed to sendRequest here; m_len and the return value let
	    // the caller send it.
	    m_len = writeHeader(SesamDef.SQL_OPC_CONNECT, (short)0, false,
				false, false, LHDOUT);
	} catch (ArrayIndexOutOfBoundsException e) {
	    // A write past the end of m_data throws ArrayIndexOutOfBoundsException, which becomes
	    // SQLState HY090.
	    memoryError("writeConnect", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeConnect <-- <" + m_len + ">");
	}
	return m_len;
    }

    /**
     * Each short from SesamSupport.init is split into two bytes, high byte first. ISO-8859-1
     * decoding then maps every byte to the char with the same code, so n shorts give a 2n-char
     * string. For example, 0x1234 becomes the chars U+0012 and U+0034.
     */
    String getPid(String user, String pwd)
    {
	SesamSupport sesamSupport = new SesamSupport();
	short[] values = sesamSupport.init(user,
	    pwd, 18, 31, "8859_1");
	if (values != null) {
	    int i = values.length;
	    byte[] code = new byte[i * 2];
	    for (int j = 0; j < i; j++) {
	        // The unsigned shift and the byte cast keep only bits 15 to 8, whatever the sign of
	        // the short.
	        code[j * 2]     = (byte) (values[j] >>> 8);
	        code[j * 2 + 1] = (byte) (values[j] & 0xff);
	    }
	    String ret = null;
	    try {
	        ret = new String(code, "8859_1");
	    }
	    catch (UnsupportedEncodingException e)
	    {
	        // no pid available, null is returned
	    }
	    // Stays null only if the charset lookup fails.
	    return ret;
	} else {
	    // There is no pid when SesamSupport.init returns null.
	    return null;
        }
    }

    /**
     * The body is the single proc_dis byte.
     */
    void writeDisconnect(byte proc_dis)
	 throws SQLException
    {
        if (traceOn()) {
	    println(8,
		    "writeDisconnect --> " + " <" + proc_dis + ">");
	}
	init();
       	try {
	    writeTByte(proc_dis);
	    writeHeader(SesamDef.SQL_OPC_DISCONNECT, (short)0, false, false,
			false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeDisconnect", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeDisconnect <-- " + " <" + m_len + ">");
	}
    }

    /**
     * There are no body fields, so the message length is just the reserved header area.
     */
    void writeSuspend()
	 throws SQLException
    {
        if (traceOn()) {
	    println(8,
		    "writeSuspend --> ");
	}
	init();
       	try {
	    writeHeader(SesamDef.SQL_OPC_SUSPEND, (short)0, false, false,
			false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeSuspend", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeSuspend <-- " + " <" + m_len + ">");
	}
    }

    /**
     * Sent with the admin opcode: a kind byte followed by the connect_id string.
     */
    void writeCancel(byte kind, String connect_id)
	 throws SQLException
    {
        if (traceOn()) {
	    println(8,
		    "writeCancel --> " + " <" + kind + ">" +
		    " <" + connect_id + ">");
	}
	init();
       	try {
	    writeTByte(kind);
	    writeTString(connect_id);
	    writeHeader(SesamDef.SQL_OPC_ADMIN, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeCancel", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeCancel <-- " + " <" + m_len + ">");
	}
    }



    /**
     * Two tagged shorts, readonly first and then trans_level.
     */
    void writeSetTrans(short readonly, short trans_level)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeSetTrans --> " + " <" + readonly + ">" +
		    " <" + trans_level + ">");
	}
	init();
	try {
	    writeTShort(readonly);
	    writeTShort(trans_level);
	    writeHeader(SesamDef.SQL_OPC_SETTRANS, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeSetTrans", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeSetTrans <-- " + " <" + m_len + ">");
	}
    }

    /**
     * The body is one tagged short carrying new_state.
     */
    void writeTransact(short new_state)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeTransact --> " + " <" + new_state + ">");
	}
	init();
	try {
	    writeTShort(new_state);
	    writeHeader(SesamDef.SQL_OPC_TRANSACT, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeTransact", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeTransact <-- " + " <" + m_len + ">");
	}
    }

    /**
     * Two tagged booleans, then the cursor name.
     */
    void writeDeclare(boolean readOnly,
		      boolean update,
		      String cursor_name)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeDeclare --> " + " <" + readOnly + ">" +
		    " <" + update + ">" + " <" + cursor_name + ">");
	}
	init();
	try {
	    writeTBoolean(readOnly);
	    writeTBoolean(update);
	    writeTString(cursor_name);
	    writeHeader(SesamDef.SQL_OPC_DECLARE, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    // Printed whether or not tracing is on, before the HY090 error is raised.
	    println("writeDeclare: buffer too small (" +
                     cursor_name.length() + "," +
                     m_data.length + ") " + e.getMessage());
	    memoryError("writeDeclare", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeDeclare <-- " + " <" + m_len + ">");
	}
    }

    void writeOpen(int cursor_id,
		   SesamDBParams params)
	 throws SQLException
    {
	// A null params object counts as zero parameters.
	int param_count = (params == null) ? 0 : params.getCount();
	if (traceOn()) {
	    println(8,
		    "writeOpen --> " + " <" + cursor_id + ">" +
		    " <" + param_count + ">");
	}
	init();
	try {
	    writeTInt(cursor_id);
	    writeTShort((short)param_count);
	    if (param_count > 0) {
		// setParamData writes the header and sends the whole message itself, so this branch needs
		// no further send.
		setParamData(SesamDef.SQL_OPC_OPEN, param_count, params);
	    } else {
		writeHeader(SesamDef.SQL_OPC_OPEN, (short)0, false, false,
			    false, LHDOUT);
		sendRequest();
	    }
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeOpen", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeOpen <-- " + " <" + m_len + ">");
	}
    }

    /**
     * scrollable and use_prefetch come before the SQL text, in that order.
     */
    void writeDeclareOpen(boolean scrollable,
                          boolean use_prefetch,
                          String sql)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeDeclareOpen --> " + " <" + scrollable + ">" +
		    " <" + use_prefetch + ">" + " <" + sql + ">");
	}
	init();
	try {
	    writeTBoolean(scrollable);
	    writeTBoolean(use_prefetch);
	    writeTString(sql);
	    writeHeader(SesamDef.SQL_OPC_DECLAREOPEN, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeDeclareOpen", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeDeclareOpen <-- " + " <" + m_len + ">");
	}
    }

    /**
     * Field order is isn, k_fetch, offset, max_field_size, then rows; the receiver reads them by
     * position.
     */
    void writeFetch(int isn,
		    short k_fetch,
		    int offset,
		    short max_field_size,
		    short rows)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeFetch --> " + " <" + isn + ">" +
		    " <" + k_fetch + ">" +
		    " <" + offset + ">" +
		    " <" + max_field_size + ">" +
		    " <" + rows + ">");
	}
	init();
	try {
	    writeTInt(isn);
	    writeTShort(k_fetch);
	    writeTInt(offset);
	    writeTShort(max_field_size);
	    writeTShort(rows);
	    writeHeader(SesamDef.SQL_OPC_FETCH, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeFetch", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeFetch <-- " + " <" + m_len + ">");
	}
    }

    /**
     * isn followed by the from and to column bounds.
     */
    void writeDescribeCols(int isn, short from, short to)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeDescribeColc --> " + " <" + isn + ">" +
		    " <" + from + ">" +
		    " <" + to + ">");
	}
	init();
	try {
	    writeTInt(isn);
	    writeTShort(from);
	    writeTShort(to);
	    writeHeader(SesamDef.SQL_OPC_COLDESCS, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeGetColDesc", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeDescribeCols <-- " + " <" + m_len + ">");
	}
    }

    /**
     * The body is the isn alone; only the opcode differs from writeDrop.
     */
    void writeClose(int isn)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeClose --> " + " <" + isn + ">");
	}
	init();
	try {
	    writeTInt(isn);
	    writeHeader(SesamDef.SQL_OPC_CLOSE, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeClose", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeClose <-- " + " <" + m_len + ">");
	}
    }

    /**
     * Same layout as writeClose, sent with the drop opcode.
     */
    void writeDrop(int isn)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeDrop --> " + " <" + isn + ">");
	}
	init();
	try {
	    writeTInt(isn);
	    writeHeader(SesamDef.SQL_OPC_DROP, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeDrop", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeDrop <-- " + " <" + m_len + ">");
	}
    }

    /**
     * The two fixed flags, true and then false, always precede use_prefetch and cannot be changed
     * by the caller.
     */
    void writePrepare(int dbcur,
		      String stmt,
		      boolean use_prefetch)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writePrepare --> " + " <" + dbcur + ">"+
		    " <" + use_prefetch + ">" + " <" + stmt + ">");
	}
	init();
	try {
	    writeTInt(dbcur);
	    writeTString(stmt);
	    writeTBoolean(true);
	    writeTBoolean(false);
	    writeTBoolean(use_prefetch);
	    writeHeader(SesamDef.SQL_OPC_PREPARE, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writePrepare", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writePrepare <-- " + " <" + m_len + ">");
	}
    }

    /**
     * The statement goes out with the execute-immediate opcode, after the cursor number.
     */
    void writeExecUpdate(int dbcur,
                         String stmt)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeExecUpdate --> " + " <" + dbcur + ">"+
		    " <" + stmt + ">");
	}
	init();
	try {
	    writeTInt(dbcur);
	    writeTString(stmt);
	    writeHeader(SesamDef.SQL_OPC_EXECIMMEDIATE, (short)0, false,
			false, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeExecUpdate", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeExecUpdate <-- " + " <" + m_len + ">");
	}
    }

    void writeExecute(int dbcur, SesamDBParams params)
	 throws SQLException
    {
	int param_count = (params == null) ? 0 : params.getCount();
	if (traceOn()) {
	    println(8,
		    "writeExecute --> " + " <" + dbcur + ">" +
		    " <" + param_count + ">");
	}
	init();
	try {
	    writeTInt(dbcur);
	    writeTShort((short) param_count);
	    if (param_count > 0) {
		// setParamData returns the full message length, which it has already sent.
		m_len = setParamData(SesamDef.SQL_OPC_EXECUTE, param_count, params);
	    }
	    else
	    {
		m_len = m_offset;
		writeHeader(SesamDef.SQL_OPC_EXECUTE, (short)0, false,
			    false, false, LHDOUT);
		sendRequest();
	    }
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeExecute", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeExecute <-- " + " <" + m_len + ">");
	}
    }

    /**
     * Same layout as writeExecute, sent with the EXECSETBLOB opcode.
     */
    void writeExecSetBlob(int dbcur, SesamDBParams params)
	 throws SQLException
    {
	int param_count = (params == null) ? 0 : params.getCount();
	if (traceOn()) {
	    println(8,
		    "writeExecute --> " + " <" + dbcur + ">" +
		    " <" + param_count + ">");
	}
	init();
	try {
	    writeTInt(dbcur);
	    writeTShort((short) param_count);
	    if (param_count > 0) {
		m_len = setParamData(SesamDef.SQL_OPC_EXECSETBLOB, param_count, params);
	    }
	    else
	    {
		m_len = m_offset;
		writeHeader(SesamDef.SQL_OPC_EXECSETBLOB, (short)0, false,
			    false, false, LHDOUT);
		sendRequest();
	    }
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeExecSetBlob", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeExecSetBlob <-- " + " <" + m_len + ">");
	}
    }

    void writeGetBlob(int dbcur, String blob_ref,
                           boolean more)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeExecGetBlob --> " + " <" + blob_ref + ">");
	}
	init();
	try {
	    writeTInt(dbcur);
	    writeTString(blob_ref);
	    // more is carried in the header's more byte. Besides writeSetBlob, this is the only
	    // request that sets it.
	    writeHeader(SesamDef.SQL_OPC_EXECGETBLOB, (short)0, false,
			more, false, LHDOUT);
	    sendRequest();
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeGetBlob", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeExecGetBlob <-- " + " <" + m_len + ">");
	}
    }

    /**
     * A chunk longer than 31000 bytes is neither written nor sent, and no error is raised. The two
     * length ints are written with writeInt rather than the tagged writeT variants. blob_index
     * goes into the header's cursor field.
     */
    void writeSetBlob(byte[]data, int send_len,
		      int total_len,  boolean more, boolean more_blob_to_follow,
		      short blob_index)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeExecSetBlob --> ");
	}
	init();
	try {
	    if (send_len <= MAXSLICE) { //max buffer size - min space for header
		writeInt(total_len);
		writeInt(send_len);
                // The copy always starts at index 0 of data, so the caller must place each chunk
                // at the start of its array.
                System.arraycopy(data, 0, m_data, m_offset, send_len);
		m_offset += send_len;
		// more goes into the header's more byte and more_blob_to_follow into its last byte.
		writeHeader(SesamDef.SQL_OPC_EXECSETBLOB, blob_index, false,
			    more, more_blob_to_follow, LHDOUT);
		sendRequest();
	    }
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeSetBlob", e.getMessage());
	}
	if (traceOn()) {
	    println(8,
		    "writeExecSetBlob <-- ");
	}
    }

    /**
     * Body fields start at LHDOUT so writeHeader can later fill the bytes before it without moving
     * the body.
     */
    private void init()
    {
	m_offset = LHDOUT;
	m_len = 0;
    }

    private int writeHeader(short msg_id,
			     short cursor,
			     boolean keep,
			     boolean more,
			     boolean last,
			     int len)
	 throws SQLException
    {
	if (traceOn()) {
	    println("writeHeader --> "
	               + " <" + msg_id + ">" + " <" + keep + ">");
	}
	// On entry m_offset marks the end of the message, either where the body ended or where a
	// caller placed it, so it becomes the length field.
	int length = m_offset;
	// The header is written from the start of m_data over the reserved area.
	m_offset = 0;
	try {
           writeInt(length);
           m_data[m_offset++] = (byte) 0xF5;
           m_data[m_offset++] = (byte) 0xF0;
	   writeShort(msg_id);
	   // Every call here passes LHDOUT as this value.
	   writeInt(len);
	   writeShort(cursor);
	   m_data[m_offset++] = (byte)(keep ? 1 : 0);
	   m_data[m_offset++] = (byte)(more ? 1 : 0);
	   m_data[m_offset++] = (byte)(last ? 1 : 0);
	   m_data[m_offset++] = 0;   // dummy
	   m_data[m_offset++] = 0;   // dummy
	   m_data[m_offset++] = 0;   // dummy
	   writeInt(0x0);
	   writeInt(0x0);
	   writeInt(0x0);
	   writeInt(m_msg_count++);          // Zaehler
	} catch (ArrayIndexOutOfBoundsException e) {
	    memoryError("writeHeader", e.getMessage());
	}
	// m_offset now points just past the header, not at the end of the body, so any caller that
	// writes more body must restore m_offset itself.
	m_len = length;

	if (traceOn()) {
	    println("<-- writeHeader <" +
		    length + ">" + "<" + m_offset + ">");
	}
	return length;
    }

    /**
     * Computes the full length before any parameter byte is written, so a single header can cover
     * a body that may be sent in pieces. The header is written using the computed length, then
     * m_offset is rewound to where the fixed fields ended.
     */
    private int setParamData(short msg_id, int param_cnt, SesamDBParams params)
	 throws SQLException
    {
	if (traceOn()) {
	    println("setParamData --> "
		    + " <" + param_cnt + ">");
	}
	m_len = 0;
	int tmp_offset = m_offset;
	int len = getParamLength(param_cnt, params);
	// The extra 1 and 4 are the marker byte and the int length that writeParamData writes. For
	// example, fixed fields ending at 50 and items of 10 and 6 bytes give len 16 and total_len 50
	// + 1 + 4 + 16 = 71.
	int total_len = tmp_offset + 1 + 4 + len;
        m_offset = total_len;
	m_len = writeHeader(msg_id, (short)0, false, false, false, LHDOUT);
        // Restores the write position to the end of the fixed fields, which writeHeader moved.
        m_offset = tmp_offset;
	writeParamData(len, total_len, param_cnt, params);
	if (traceOn()) {
	    println("setParamData <-- "
		    + " <" + total_len + ">");
	}
	return total_len;
    }

    /**
     * The block is marker 48, the summed length, then each item's bytes in order. total_len is the
     * full message length precomputed by setParamData.
     */
    private void writeParamData(int len, int total_len, int param_cnt, SesamDBParams params)
	 throws SQLException
    {
	byte [] buf = null;

	m_data[m_offset++] = TDATA;
	writeInt(len);

	// This branch sends with the m_len that writeHeader set to total_len, so the whole message
	// goes out in one write.
	if (total_len < m_data.length)
	{
	    copyParamBlock(param_cnt, params);
	    sendRequest();
	}
	else	// the parameters do not fit into the buffer
	{
	    for (int i = 0; i < param_cnt; i++)
	    {
		buf = params.getItem(i);

		// When the next item would reach the end of the buffer, the bytes gathered so far are sent
		// first.
		if ((m_offset + buf.length) >= m_data.length)
		{
		    m_len = m_offset;
		    sendRequest();
		    // Later chunks start at index 0 with no header of their own; only the first header
		    // carries the total length. An item longer than m_data itself still overruns in
		    // copyParamData.
		    m_offset = 0;
		}
		copyParamData(buf);
	    }
	    // Sends whatever remains after the last item.
	    m_len = m_offset;
	    sendRequest();
	}
    }

    /**
     * Sums the byte lengths of the first param_cnt items, giving 0 when param_cnt is 0.
     */
    private int getParamLength(int param_cnt, SesamDBParams params)
	 throws SQLException
    {
	int max_len = 0;
	 for (int i = 0; i < param_cnt; i++)
	 {
	     max_len += params.getItem(i).length;
	 }
	 return max_len;
    }

    /**
     * Items are copied in index order with no separators between them.
     */
    private void copyParamBlock(int param_cnt, SesamDBParams params)
	 throws SQLException
    {
	 for (int i = 0; i < param_cnt; i++)
	 {
	     copyParamData(params.getItem(i));
	 }
    }

    /**
     * Advances m_offset by the length of the copied item.
     */
    private void copyParamData(byte[] val)
    {
        System.arraycopy(val, 0, m_data, m_offset, val.length);
        m_offset += val.length;
    }

    /**
     * Reports SQLState HY090 with the failing method's name.
     */
    private void memoryError(String etext, String detail)
         throws SQLException
    {
         SesamMsg.error(m_uid, "memoryError",
                         "HY090", " (" + etext + ")");
    }

    /**
     * Reports SQLState 08S01 with the I/O message and the method name.
     */
    private void handleIOError(String etext, String detail)
         throws SQLException
    {
         SesamMsg.error(m_uid, "handleIOError", "08S01",
                        "- " + detail + " (" + etext + ")" );
    }

    /**
     * Sends statement_count SQL strings in messages of at most max_count statements each.
     * isn_array supplies the isn for each statement at the same index. max_count must be positive;
     * otherwise actual_cnt stays 0 and the loop never advances. When statement_count is 0, nothing
     * is sent.
     */
    void writeExecDirect(int statement_count,
                         int isn_array[],
                         int max_count,
                         Vector stmts_vect)
      throws SQLException
    {
        if (traceOn()) {
            println(8,
                    "writeExecDirect --> " + " <" + statement_count + ">"
                    + " <" + max_count + ">");
        }
        int[] len_array = new int[statement_count];
        int actual_cnt;
        for (int stmt_cnt = 0; stmt_cnt < statement_count; stmt_cnt += actual_cnt) {
            init();

            boolean more;
            // For example, 250 statements with max_count 100 go out in groups of 100, 100 and 50,
            // with more set to true, true and false.
            if ((statement_count - stmt_cnt) <= max_count) {
                actual_cnt = statement_count - stmt_cnt;
                more = false;
            }
            else {
                actual_cnt = max_count;
                more = true;
            }
            // Each message starts with its statement count and three false flags.
            writeTShort((short)actual_cnt);
	    writeTBoolean(false);
	    writeTBoolean(false);
	    writeTBoolean(false);

            int act_msg_data_pos = m_offset;
	    if (traceOn()) {
	    	println(8,
                    "writeExecDirect --> start <" + act_msg_data_pos + ">");
	    }

            int sig_len = 0;
            for (int i = stmt_cnt; i < stmt_cnt + actual_cnt; i++) {
                // The estimate is the char count plus 8. For example, "SELECT 1" gives 16 and adds
                // 19 to sig_len once the 3 framing bytes are included.
                len_array[i] = ((String)stmts_vect.elementAt(i)).length();
                len_array[i] += 8;
	    	if (traceOn()) {
                    println("writeExecDirect --> stmt length <" + len_array[i] + ">");
		}
                sig_len += 3 + len_array[i];  // marker byte + 2-byte length
	    }
            // Places m_offset at the estimated end so writeHeader records that length, then
            // rewinds it to the start of the statements.
            m_offset = sig_len + act_msg_data_pos;
	    if (traceOn()) {
                println("writeExecDirect --> total length <" + m_offset + ">");
	    }
            // The more flag is passed in the header's keep position, not its more position.
            m_len = writeHeader(SesamDef.SQL_OPC_EXECDIRECT, (short)0,
                                more, false, false,
                                LHDOUT);
            m_offset = act_msg_data_pos;

            for (int i = stmt_cnt; i < stmt_cnt + actual_cnt; i++) {
	    	if (traceOn()) {
                    println("writeExecDirect --><" + i + "><" +
                           (String)stmts_vect.elementAt(i) + ">");
		}
                writeBatchData(len_array[i], isn_array[i],
                               (String)stmts_vect.elementAt(i));
            }
            // Sends the tail that writeBatchData has not already flushed.
            if (m_offset > 0) {
                m_len = m_offset;
                sendRequest();
            }
        }
	if (traceOn()) {
            println(8,
                    "writeExecDirect <--.");
	}
    }

    /**
     * Appends one statement framed as a TDESC byte, a 2-byte length, the tagged isn and the tagged
     * string. If the estimate does not fit, the buffer is flushed first and the statement is
     * written from index 0.
     */
    private void writeBatchData(int s_len,
                                int isn,
                                String stmt)
          throws SQLException
    {
	if (traceOn()) {
            println("writeBatchData --> "
		                + " <" + s_len + ">" + " <" + isn + ">");
	}

        // flush the buffer if the statement does not fit any more
        int at_len = m_offset;
        // Seven bytes are reserved beyond the statement estimate for the fit check.
        int tot_len = at_len + (2 + 3 + 2) + s_len;

        if (tot_len > m_data.length) {
            m_len = m_offset;
            sendRequest();
	    if (traceOn()) {
            	println("writeBatchData -- > sendRequest.");
	    }
            m_offset = 0;
        }
        m_data[m_offset++] = TDESC;
        at_len = m_offset;
        // Skips the 2-byte length slot, which is filled once the body size is known.
        m_offset += 2;

        writeTInt(isn);
        writeTString(stmt);

        // Counts only the tagged isn and statement bytes, without the marker or the slot itself.
        int p_len = m_offset - at_len - 2;
        // Back-fills the reserved slot at at_len with that count.
        writeSLen((short) p_len, at_len);
	if (traceOn()) {
            println("writeBatchData <--.");
	}
    }

    /**
     * Sends rows of parameter data for one isn, at most max_cnt rows per message. Each element of
     * vec is a SesamDBParams with col_cnt items. Stepping row_idx by max_cnt works because the
     * final, shorter group ends the loop.
     */
    void writeExecParamBatch(int isn, int col_cnt, int row_cnt, int max_cnt,
                             Vector vec)
	 throws SQLException
    {
	if (traceOn()) {
	    println(8,
		    "writeExecParamBatch --> " + " <" + isn + ">" +
		    " <" + row_cnt + ">" + " <" + col_cnt + ">" +
		    " <" + max_cnt + ">");
	}
        int[] len_array = new int[row_cnt];
        for (int row_idx = 0; row_idx < row_cnt; row_idx += max_cnt) {
            init();

            int actual_cnt;
            boolean more;
            if ((row_cnt - row_idx) <= max_cnt) {
                actual_cnt = row_cnt - row_idx;
                more = false;
            }
            else {
                actual_cnt = max_cnt;
                more = true;
            }
            writeTInt(isn);
	    writeTShort((short) col_cnt);
            writeTShort((short) actual_cnt);

            int msg_data_pos = m_offset;

            int sig_len = 0;
            for (int i = row_idx; i < row_idx + actual_cnt; i++) {
                len_array[i] = getParamLength(col_cnt, (SesamDBParams)vec.elementAt(i));
                // The 5 is the TDATA marker plus the 4-byte row length that writeBatchParamData
                // writes.
                sig_len += 5 + len_array[i];
            }
            int total_len = sig_len + msg_data_pos;
            m_offset = total_len;
            // As in writeExecDirect, the more flag occupies the header's keep byte.
            m_len = writeHeader(SesamDef.SQL_OPC_EXECPARAMBATCH, (short)0,
                                more, false, false,
                                LHDOUT);
            m_offset = msg_data_pos;
            for (int i = row_idx; i < row_idx + actual_cnt; i++) {
                writeBatchParamData(len_array[i], total_len, col_cnt, (SesamDBParams)vec.elementAt(i));
            }
            // Sends what is left after the rows; writeBatchParamData itself sends only when the
            // buffer fills.
            if (m_offset > 0) {
                m_len = m_offset;
                sendRequest();
            }
        }

	if (traceOn()) {
	    println(8,
		    "writeExecParamBatch <--.");
	}
    }

    /**
     * Writes one row as a TDATA marker, the row's byte length and its items. It never sends the
     * final piece itself; the caller does that.
     */
    private void writeBatchParamData(int max_len, int total_len, int par_cnt,
                                     SesamDBParams params)
	 throws SQLException
    {
        byte [] buf = null;

        m_data[m_offset++] = TDATA;
        writeInt(max_len);
        // From here on, max_len holds the buffer size instead of the row length.
        max_len = m_data.length;
        // When the whole message fits, the row is copied without any flush checks.
        if (total_len < max_len)
        {
            copyParamBlock(par_cnt, params);
        }
        else
        {
            for (int i = 0; i < par_cnt; i++)
            {
                buf = params.getItem(i);
                // Five bytes stay free for the next row's marker and length.
                if ((m_offset + buf.length + 5) >= max_len)
                {
                    m_len = m_offset;
                    sendRequest();
                    // Writing continues from index 0 with no header, as in writeParamData.
                    m_offset = 0;
                }
                copyParamData(buf);
            }
        }
    }



}

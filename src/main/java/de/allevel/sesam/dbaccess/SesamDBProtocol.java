/*
 * Runs a database client protocol over one socket connection. The constructor gives a requester
 * for outgoing messages and a responder for replies their own 128000-byte buffers. Each perform
 * method writes one request through the requester, then reads the matching reply through the
 * responder as a status, an id, column descriptions, rows or counts. performConnect must run
 * before the other exchanges. A failed connect, or any disconnect, sets the client, requester and
 * responder fields to null, so later exchanges on the same instance fail with a
 * NullPointerException. Cancel does not use the shared connection: it opens a short-lived admin
 * connection of its own.
 */
package de.allevel.sesam.dbaccess;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

class SesamDBProtocol extends SesamObject
{
    /**
     * Shared by every exchange and set to null once the connection is closed or the connect fails;
     * getClient then returns null.
     */
    SesamClient    m_client;
    SesamRequester m_req;
    SesamResponder m_res;
    private String m_uid;

    /**
     * Both buffers belong to this instance and are reused for every request and reply; the
     * synchronized methods keep two of those exchanges from running on them at once.
     */
    private byte[] m_bin  = new byte[128000];
    private byte[] m_bout = new byte[128000];

    /**
     * Builds the client for the user id, host and port and attaches the requester to its output
     * stream and the responder to its input stream; no connect request is written here.
     */
    SesamDBProtocol(String pUid, String pHost, int pPort)
        throws IOException
    {
        m_client = new SesamClient(pUid, pHost, pPort);
        m_req = new SesamRequester(m_client.getOutputStream(), m_bout);
        m_res = new SesamResponder(m_client.getInputStream(), m_bin);
    }

    /**
     * The connect request is written into the outbound buffer first; m_client.connect then gets
     * both requester and responder plus the timeout, and the reply is parsed into SesamDBInfo
     * before the server version is checked.
     */
    synchronized SesamDBInfo performConnect(String pCatalog,
                                            String pSchema,
                                            String pUser,
                                            String pPassword,
                                            String pClientVersion,
                                            boolean pReadonly,
                                            int pIsolationLevel,
                                            int pConnTimeout)
        throws SQLException
    {
        if (traceOn())
        {
            // The schema is shown only as "*****" or "null"; the password is not traced.
            println(8, "performConnect: <" + (pUser==null? "null": pUser) +
                    ">" + "<" + (pCatalog==null? "null": pCatalog ) + ">" + "<" + (pSchema==null? "null": "*****")+ ">"
                    + "<" + pReadonly + ">" + "<" + pIsolationLevel + ">" + "<"+ pClientVersion + ">" + "<" + pConnTimeout + ">");
        }
        // Read-only is sent as an int flag, so true becomes 1 and false becomes 0; the last
        // writeConnect argument is always 1.
        int    lNewOnly   = (pReadonly) ? 1 : 0;
        SesamDBInfo lDBInfo = null;
        
        m_req.writeConnect(pCatalog, pSchema, pUser, pPassword, pClientVersion, lNewOnly, pIsolationLevel, 1);

        try
        {
            m_client.connect(m_req, m_res, pConnTimeout);
            lDBInfo    = m_res.readConnect();
            // The version check runs inside the try, so an SQLException from it takes the same
            // cleanup path as a failed handshake.
            checkServerVersion(lDBInfo);
        }
        catch (SQLException e)
        {
          // The socket is closed and all three fields are cleared before the exception is
          // rethrown, so this instance cannot carry further exchanges.
          closeClient();
          m_client = null;
          m_req = null;
          m_res = null;
          throw e;
        }
        catch (IOException e)
        {
            // An IOException is turned into message S2V00 with the I/O message text, after the
            // same cleanup as above.
            closeClient();
            m_client = null;
            m_req = null;
            m_res = null;
            SesamMsg.error(m_uid, "", "S2V00", e.getMessage());
        }
        if (traceOn())
        {
            println(8, "performConnect <- <OK>");
        }
        // lDBInfo is still null here only if the IOException branch ran.
        return lDBInfo;
    }

    /**
     * Sends the disconnect mode, reads a data packet and then a status, and only after that closes
     * the client's side of the connection.
     */
    synchronized void performDisconnect(byte pDisconnectMode)
        throws SQLException
    {
        if (traceOn())
        {
            println(8, "performDisconnect -->.");
        }
        try
        {
            m_req.writeDisconnect(pDisconnectMode);
            m_res.readData();
            m_res.readStatus();
            m_client.disconnect();
        }
        catch (SQLException e)
        {
            // The socket is closed even when the exchange failed. A disconnect error is reported
            // with code S2V00 and the server message is kept in the text.
            closeClient();
            SesamMsg.error(m_uid, "", "S2V00", "Disconnect Error  " + e.getMessage());
        }
        finally
        {
            // Cleared in finally, so the fields are null after a successful disconnect as well as
            // after a failed one.
            m_client   = null;
            m_req      = null;
            m_res      = null;
        }
        if (traceOn())
        {
            println(8, "performDisconnect <--.");
        }
    }

    /**
     * Closes the client socket after a failed exchange. A failure while closing is swallowed, so
     * the caller reports its own error.
     */
    private void closeClient()
    {
        try
        {
            if (m_client != null)
                m_client.close();
        } catch (SQLException e)
        {
        }
    }

    /**
     * Sends a suspend request and reads a data packet and a status; unlike disconnect, it leaves
     * the connection fields in place.
     */
    synchronized void performSuspend()
        throws SQLException
    {
        int lDBError = 0;

        if (traceOn())
        {
            println(8, "performSuspend -->.");
        }

        try
        {
            m_req.writeSuspend();
            m_res.readData();
            lDBError = m_res.readStatus();
            // the upper byte of the status signals a database error
            if ((lDBError & SesamDef.SQL_STATUS_MASK) != 0)
            {
              // Gets the whole status word, so the error details can be read from the packet that
              // follows.
              m_res.readDBError(lDBError);
            }
        }
        catch (SQLException e)
        {
            // Any SQLException from the exchange, including one raised by readDBError, is reported
            // as S2V00 with the prefix "Suspend Error".
            SesamMsg.error(m_uid, "", "S2V00", "Suspend Error  " + e.getMessage());
        }

        if (traceOn())
        {
            println(8, "performSuspend <--.");
        }
    }

    // gibt immer true zurück, ausser wenn socket nicht erzeugt werden konnte
    boolean performCancel(SesamDBStatement pStatement, String pConnectId, String pHost, int pAdminPort, SesamStatus pError)
        throws SQLException
    {
        SesamClient    lClient = null;
        SesamRequester lRequester = null;
        SesamResponder lResponder = null;
        
        if (traceOn())
        {
            println(8, "performCancel --><" + pStatement.hashCode() + ">");
        }

        try
        {
            lClient = new SesamClient("admin", pHost, pAdminPort);
            lRequester = new SesamRequester(lClient.getOutputStream(), new byte[2000]);
            lResponder = new SesamResponder(lClient.getInputStream(), new byte[2000]);

            // Only the connect id is sent; pStatement is used in this method only for its hashCode
            // in the trace.
            lRequester.writeCancel(SesamDef.SQL_ADM_CANCEL_STMT, pConnectId);
            lResponder.readStatus(pError);
        }
        catch (IOException e)
        {
            // An IOException from opening or using the admin connection is reported as S2V00 with
            // this method's name; the finally block still closes the client if it was created.
            SesamMsg.error(m_uid, "performCancel", "S2V00", e.getMessage());
        }
        finally
        {
            // The cancel socket is closed whether or not the exchange succeeded.
            if (lClient != null)
                lClient.close();
        }
        if (traceOn())
        {
            println(8, "performCancel <-- <OK>");
        }
        return true;
    }

    /**
     * A single request and reply with no reading of its own; the server status goes into pError.
     */
    void performSetTransOptions(short pReadonly, short pTransLevel, SesamStatus pError)
        throws SQLException
    {
        if (traceOn())
        {
            println(8, "performSetTransOptions --> <" + pReadonly + ">" + "<" + pTransLevel + ">");
        }
        m_req.writeSetTrans(pReadonly, pTransLevel);
        m_res.readStatus(pError);
        if (traceOn())
        {
            println(8, "performSetTransOptions <-- <OK>");
        }
    }

    /**
     * pCmd is passed to writeTransact unchanged, and the reply status goes into pError.
     */
    void performTransact(short pCmd, SesamStatus pError)
        throws SQLException
    {
        if (traceOn())
        {
            println(8, "performTransact --> <" + pCmd + ">");
        }
        m_req.writeTransact(pCmd);
        m_res.readStatus(pError);
        if (traceOn())
        {
            println(8, "performTransact <-- <OK>");
        }
    }

    /**
     * Returns the statement id read from the reply by readDeclare; pScroll appears only in the
     * trace, and writeDeclare always gets false as its first argument.
     */
    synchronized int performDeclare(boolean pScroll,
                                    boolean pReadonly,
                                    String  pName,
                                    SesamStatus pError)
        throws SQLException
    {
        if (traceOn())
        {
            println(8, "performDeclare --> <" + pScroll + ">" + "<" + pReadonly + ">\n" + "<" + pName + ">");
        }

        m_req.writeDeclare(false, pReadonly, pName);
        int lID = m_res.readDeclare (pError);
        if (traceOn())
        {
            println(8, "performDeclare <-- <OK>");
        }
        return lID;
    }

    /**
     * Sends the declared statement id pId with its parameters and reads back one status into
     * pError.
     */
    synchronized void performOpen (int pId, SesamDBParams pParams, SesamStatus pError)
        throws SQLException
    {
        if (traceOn())
        {
            println(8, "performOpen -->  <" + pId + ">");
        }

        m_req.writeOpen (pId, pParams);
        m_res.readStatus(pError);
        if (traceOn())
        {
            println(8, "performOpen <-- <OK>");
        }
    }

    /**
     * Declares and opens in a single request and reads the reply with the same readDeclare used by
     * performDeclare; pScrollable appears only in the trace, and false is sent in its place.
     */
    synchronized int performDeclareOpen (boolean pScrollable,
                                         boolean pUsePrefetch,
                                         String  pSql,
                                         SesamStatus pError)
        throws SQLException
    {
        if(traceOn()) 
        {
            println(8, "performDeclareOpen --> <" + pScrollable + ">" + "<" +
                                                 pUsePrefetch + ">" + "<" +
                                                 pSql + ">");
        }

        m_req.writeDeclareOpen (false, pUsePrefetch, pSql);

        int lID = m_res.readDeclare (pError);
        if (traceOn())
        {
            println(8, "performDeclareOpen <-- <OK>");
        }
        return lID;
    }

    synchronized SesamDBColDesc[] performDescribeCols(SesamStatement pStatement,
                                                      SesamDBStatement pDBStatement)
        throws SQLException
    {
        if (traceOn())
        {
            println(8, "performDescribeCols --> <" + pDBStatement.getId() + ">");
        }

        // Asks for columns 1 through Short.MAX_VALUE (32767), the widest range a short allows, so
        // all columns are covered.
        m_req.writeDescribeCols (pDBStatement.getId(), (short)1, Short.MAX_VALUE);
        SesamDBColDesc[] lDescCols = getMetaResults(pStatement);
        if (traceOn())
        {
            println(8, "performDescribeCols <-- <OK>");
        }

        return lDescCols;
    }

    /**
     * Reads the first reply packet and its status flags, then the column descriptions; as long as
     * isDataFollowing reports more for the latest flags, it reads the next packet and passes the
     * array built so far back to readDescribeResults. A three-packet reply goes through the loop
     * twice. The method is not synchronized, so it depends on its caller holding the lock.
     */
    SesamDBColDesc[] getMetaResults(SesamStatement pStatement)
        throws SQLException
    {
        m_res.read();
        int lFlags = m_res.readStatus();
        // Kept in a one-element array so readDescribeResults can update the running count across
        // packets; it starts at 0, with the description array null on the first call.
        int[] lDescColCount = new int[1];
        lDescColCount[0] = 0;
        SesamDBColDesc[] lDescCols = m_res.readDescribeResults(null, lDescColCount);

        while(m_res.isDataFollowing(lFlags))
        {
            if (traceOn())
            {
                println(8, "describeCols: <next packet>");
            }

            m_res.read();
            lFlags = m_res.readStatus();
            lDescCols = m_res.readDescribeResults(lDescCols, lDescColCount);
        }
        return lDescCols;
    }

    synchronized SesamDataManager[] performFetch(SesamResultSet pResultSet,
                                                 int            pStmtId,
                                                 short          pMaxFieldSize,
                                                 short          pRows,
                                                 int            pType)
        throws SQLException
    {
        if (traceOn())
        {
            println(8, "performFetch --> <" + pMaxFieldSize + ">" + "<" + pRows + ">");
        }
        // Every fetch moves to the next position with offset 0 and asks for at most pRows rows,
        // with each field capped at pMaxFieldSize.
        m_req.writeFetch (pStmtId,
                          SesamDef.SQL_POS_NEXT,
                          0,
                          pMaxFieldSize,
                          pRows);

        // pType goes to readFetch, which builds the data managers for pResultSet.
        SesamDataManager[] lMgr = m_res.readFetch(pResultSet, pType);
        if (traceOn())
        {
            println(8, "performFetch <--.");
        }

        return lMgr;
    }

    synchronized void performClose(int pStmtId, SesamStatus pError)
    throws SQLException
    {
        if (traceOn())
        {
            println(8, "performClose -->.");
        }

        // Closes the statement pStmtId; the reply carries only a status, which goes into pError.
        m_req.writeClose (pStmtId);
        m_res.readStatus(pError);
        if (traceOn())
        {
            println(8, "performClose <--.");
        }
    }

    synchronized void performDrop(int pStmtId, SesamStatus pError)
        throws SQLException
    {
        if (traceOn())
        {
            println(8, "performDrop -->.");
        }

        // Same exchange pattern as performClose, but the request built is a drop for pStmtId.
        m_req.writeDrop (pStmtId);
        m_res.readStatus(pError);

        if (traceOn())
        {
            println(8, "performDrop <--.");
        }
    }

    synchronized SesamPrepResults performPrepare(int pCursorId ,
                                                 String  pSql,
                                                 boolean pUsePrefetch,
                                                 SesamStatus pError)
        throws SQLException
    {
        SesamPrepResults lPrepResults;

        if (traceOn())
        {
            println(8, "performPrepare --> <" + pCursorId + ">" + "<" + pUsePrefetch + ">\n" + pSql);
        }

        // pCursorId, the SQL text and the prefetch flag go out in one request, and readPrepare
        // parses the reply into SesamPrepResults.
        m_req.writePrepare(pCursorId, pSql, pUsePrefetch);
        lPrepResults = m_res.readPrepare(pError);
        if (traceOn())
        {
            println(8, "performPrepare <--.");
        }

        return lPrepResults;
    }

    synchronized int performExecute(int pStmtId,
                                    SesamDBParams pParams,
                                    SesamStatus pError)
    throws SQLException
    {
        int lRC = 0;

        if (traceOn())
        {
            println(8, "performExecute --> <" + pStmtId + ">");
        }
        m_req.writeExecute (pStmtId, pParams);
        // The int returned is whatever readExecute parses from the reply; performExecUpdate reads
        // its reply the same way.
        lRC = m_res.readExecute(pError);
        if (traceOn())
        {
            println(8, "performExecute <--.");
        }
        return lRC;
    }

    synchronized int performExecUpdate(int pCursorId,
                                       String pSql,
                                       SesamStatus pError)
        throws SQLException
    {
        int lRC = 0;

        if (traceOn())
        {
            println(8, "performExecUpdate --> <" + pCursorId + ">\n" + pSql);
        }

        // Sends the SQL text directly with the cursor id, so no earlier prepare is needed before
        // the count is read back.
        m_req.writeExecUpdate (pCursorId, pSql);
        lRC = m_res.readExecute(pError);
        if (traceOn())
        {
            println(8, "performExecUpdate <-- " + lRC);
        }
        return lRC;
    }

    synchronized int[] performExecDirect(int pStmtCount,
                                         int[]      pStmtIds,
                                         int        pBatchSize,
                                         Vector     pBatches,
                                         SesamStatus pError)
        throws SQLException
    {
        // Always true, so readExecDirect always reads the reply in bulk mode.
        boolean lBulkMode = true;
        int[]   lRC = null;

        if (traceOn())
        {
            println(8, "performExecDirect --> <" + pStmtCount + ">");
        }

        // pStmtCount, pStmtIds, pBatchSize and the pBatches vector go out in one request, and the
        // reply is read back as an int array.
        m_req.writeExecDirect (pStmtCount, pStmtIds, pBatchSize, pBatches);
        lRC = m_res.readExecDirect(pError, lBulkMode);
        if (traceOn())
        {
            println(8, "performExecDirect <--.");
        }
        return lRC;
    }

    synchronized int[] performExecParamBatch(int pStmtId,
                                             int pParamCount,
                                             int pRowCount,
                                             int pBatchSize,
                                             Vector pBatches,
                                             SesamStatus pError)
        throws SQLException
    {
        int[] lRC = null;

        if (traceOn())
        {
            println(8, "performExecParamBatch --> <" + pStmtId + ">" +
                                                      "<" + pParamCount + ">" +
                                                      "<" + pRowCount + ">");
        }

        // All pRowCount rows of pParamCount parameters for pStmtId go out in one request, and the
        // reply comes back as an int array.
        m_req.writeExecParamBatch (pStmtId, pParamCount, pRowCount, pBatchSize, pBatches);
        lRC = m_res.readExecParamBatch(pError);

        if (traceOn())
        {
            println(8, "performExecParamBatch <--.");
        }
        return lRC;
    }

    protected synchronized SesamClient getClient(){
        return m_client;
    }

    /**
     * Reads the next status straight from the shared responder without taking the lock.
     */
    protected int readStatus()
        throws SQLException
    {
        return m_res.readStatus();
    }

    // exception, wenn alte server version

    private void checkServerVersion(SesamDBInfo lDBInfo)
        throws SQLException
    {
        // String.compareTo compares character by character, so "4.1C" sorts before "5.0A" and is
        // rejected with S2V12, while "5.0A" and "5.1A" pass.
        if (lDBInfo.getServerVersion().compareTo("5.0A") < 0)
            SesamMsg.error(null, "checkServerVersion", "S2V12");
    }
}

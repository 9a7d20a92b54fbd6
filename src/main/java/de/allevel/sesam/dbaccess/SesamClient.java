package de.allevel.sesam.dbaccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;

/**
 * Connects this driver with the SESAM Database Server application.
 * This class selects the relevant network access protocol in respect
 * of the transferred request.
 */
class SesamClient extends SesamExtObject
{
    /**
     * Identifier for the currently opended socket
     */
    private Socket m_socket;
    /**
     * Id of the last occured error
     */
    private int    m_lastError;
    /**
     * If true a connection is opened.
     */
    private boolean m_connected;

    /**
     * Buffer Outputstream for the network connection.
     */
    private BufferedOutputStream m_bufOut;
    /**
     * Buffer Inputstream for the network connection.
     */
    private BufferedInputStream m_bufIn;
    /**
     * String which identifies the jdbc driver and connection
     */
    private String m_uid;

    /**
     * Connects this driver with the SESAM Database Server application
     * @param hostName
     * @param portNr
     * @throws IOException
     */
    SesamClient(String uid, String hostName, int portNr)
        throws IOException
    {
        // Both socket streams use 4096-byte buffers.
        final int maxSockBufLen = 4096;

        println("Client <" +hostName +"><"+portNr +">");
        try
        {
            m_uid = uid;
            // The host name is resolved and the socket connects inside this constructor.
            m_socket = new java.net.Socket (InetAddress.getByName(hostName),portNr);
            if (traceOn())
            {
                println(" new Socket <"+m_socket.toString() +">");
                try
                {
                    // The timeout is read only for the trace output. An SQLException is ignored so
                    // that tracing cannot make the connect fail.
                    getTimeOut();
                }
                catch (SQLException ex)
                {
                }
            }
            m_bufOut = new SesamBufferedOutputStream(uid, m_socket.getOutputStream(), maxSockBufLen);
            m_bufIn  = new SesamBufferedInputStream(uid, m_socket.getInputStream(), maxSockBufLen);
        }
        catch (BindException e)
        {
            // Each known network failure is rethrown as the same exception type with a hint
            // appended, so callers can still tell them apart. These catches must stay ahead of the
            // general Exception catch.
            String s = e.getMessage () +" - local port is in use";
            printlnError("openSocket: " + s);
            throw new BindException (s);
        }
        catch (UnknownHostException unhex)
        {
            String s = unhex.getMessage() +" - is hostname correct ?";
            printlnError("(openSocket) " + s);
            throw new UnknownHostException(s);
        }
        catch (ConnectException conex)
        {
            String s = conex.getMessage()+ " - is server down ?";
            printlnError("(openSocket) " + s);
            throw new ConnectException(s);
        }
        catch (NoRouteToHostException norex)
        {
            String s = norex.getMessage()+ " - connect timed out or remote host is unreachable";
            printlnError ("(openSocket) " + s);
            throw new NoRouteToHostException(s);
        }
        catch (Exception ex)
        {
            // Any other exception becomes a plain IOException carrying the same message.
            printlnError ("(openSocket) " + ex.getMessage()+ " (Exception)");
            throw new IOException (ex.getMessage());
        }
    }

    /**
     * This methode sends a request via the connection
     * to the SESAM database and reads the response.
     *
     * @param  requester
     * @param  responder
     * @param  sTimeOut timeout in seconds; 0 means no timeout is set
     * @return the result of reading the response
     * @throws IOException If read or send, or connection access doesn`t work.
     */
    public synchronized int connect( SesamRequester requester
                                   , SesamResponder responder
                                   , int sTimeOut
                                   ) throws IOException, SQLException
    {
        // The method is synchronized so that only one request/response exchange runs on this
        // socket at a time.
        int ret = 0;

        if ( traceOn ()) println("connect");

        try
        {
            /* Set time out */
            if ( sTimeOut > 0)
            {
                // Seconds are converted to milliseconds, so 30 becomes 30000. Values above 2147483
                // overflow int.
                setTimeOut(sTimeOut * 1000);
            }
            // An SQLException from sending or reading closes the socket before it is rethrown. An
            // IOException passes through and leaves the socket open.
            requester.sendRequest();
            ret = responder.readData();
        }
        catch ( SQLException bex)
        {
            /* Close connection */
            close();
            /* Throw on further */
            throw bex ;
        }
        finally
        {
            // 0 restores reads without a timeout. This is skipped when close has already dropped
            // the socket.
            if (( m_socket != null) && (sTimeOut > 0))
            {
                setTimeOut(0);
            }
        }

        if ( traceOn ()) println("connect <-- " + " <" + ret + ">");

        return ret;
    }

   /**
    * Closes the currently active connection.
    * @throws SQLException
    */
    public synchronized void disconnect() throws SQLException
    {
        try
        {
            // The streams are dropped together with the socket, so getInputStream and
            // getOutputStream return null afterwards. A socket that close already dropped is skipped.
            if (m_socket != null)
                m_socket.close();
        }
        catch (IOException ex)
        {
            close();
        }
        finally
        {
            m_socket = null;
            m_bufIn  = null;
            m_bufOut = null;
        }
    }

    /**
     *	Resets the network connection - no implementation - no need to do this.
     *
     * @throws IOException
     */
    public void reset () throws IOException
    {
    }

    /**
     * Returns the stream instance associated with this connection
     */
    public BufferedInputStream getInputStream()
    {
        return m_bufIn;
    }

    /**
     * Returns the stream instance associated with this connection
     */
    public BufferedOutputStream getOutputStream()
    {
        return m_bufOut;
    }

    /**
     * Sets the timeout for a socket
     */
    public void setTimeOut(int msTimeOut) throws SQLException
    {
        if ( traceOn () ) println("setTimeout --> <" +msTimeOut + ">");

        try
        {
            // The value is in milliseconds, and 0 means reads block without limit.
            m_socket.setSoTimeout(msTimeOut);
        }
        catch ( SocketException sex)
        {
            String errStr = "S1000" + sex.getMessage();
            throw new SQLException( errStr,"S1000", 0);
        }
    }

    /**
     * Gets the current timeout value for a socket
     */
    public int getTimeOut() throws SQLException
    {
        int sTimeOut = 0;

        try
        {
            sTimeOut = m_socket.getSoTimeout();
            if ( traceOn() )
            {
                println("getTimeout <-- <" + sTimeOut + ">");
            }
        }
        catch (SocketException sex)
        {
            String errStr = "S1000 "+ sex.getMessage();
            throw new SQLException(errStr,"S1000", 0);
        }
        return sTimeOut;
    }

    /**
     * Close a connected Socket
     */
    public void close() throws SQLException
    {
        try
        {
            // A second call finds no socket and does nothing.
            if ( m_socket != null )
            {
                m_socket.close();
                m_socket = null;
            }
        }
        catch (IOException ex)
        {
            String errStr = "S1000 "+ex.getMessage ();
            throw new SQLException( errStr, "S1000", 0);
        }
    }

    /**
     * Prints out a error line
     * @param errStr
     */
    private void printlnError (String errStr)
    {
        println("ERROR " + errStr);
    }
}

package de.allevel.sesam.dbaccess;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * This class implements the derived obligations, for a statement which is send to
 * the SESAM server. Needs a SESAM conform request to send and the context for the
 * response of the SESAM server.
 * The Request which is send to the server varies between different SQL call types.
 * It has to be implemented by the inheriting class. It returns true if the
 * statement was sent, else false.
 */
abstract class SesamAbstractStatement implements SesamStatus
{
    protected int               m_stmtId;						// Id of the statement on SESAM server
    protected boolean           m_cancelled ;	//indicates if the statement should be cancelled
    protected SesamDBAccess     m_dbaccess; 	//Access to the db
    protected SesamStatus       m_stmt;			//Statement object which itended to be send
    protected SesamRequester    m_req;			//Writes the requests to the server
    protected SesamResponder    m_res;			//Reads the responses of the server
    protected Object            m_results;		//References to stored results
    protected SQLWarning        m_sqlw;			//References to warning ,delivered by the read binary block

    /**
     * This method determines the request type, send it to the server, and
     * wait for and read the response.
     */
    abstract boolean doCall () throws SQLException;

    /**
     * initializer for the requester and responder
     */
    public void init ( SesamRequester req, SesamResponder res )
    {
        // Both must be set before doCall runs, because doCall sends through m_req and reads
        // through m_res.
        m_req = req ;
        m_res = res ;
    }

    /**
     * Sets a new warning object.
     * If the warning object does already exist the new one will be
     * added as next exception to the warning object.
     */
    public void setWarnings(SQLWarning sqlw)
    {
        // The first warning stays the head of the chain. Later ones are appended through
        // setNextException, so none are lost. A null argument while no warning exists leaves the
        // field null.
        if (m_sqlw != null)
        {
            m_sqlw.setNextException(sqlw); /* add as next warning */
        }
        else
        {
            m_sqlw = sqlw ;
        }
    }

    /**
     * Cancel the actual statement
     */
    public void setCancelled()
    {
        // This only sets a flag that is read through isCancelled. Nothing here clears it again.
        m_cancelled = true ;
    }

    public boolean isCancelled()
    {
        return m_cancelled ;
    }
}

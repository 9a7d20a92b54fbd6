package de.allevel.sesam.dbaccess;

/**
 * mutex
 */
abstract class SesamBaseMutex extends SesamExtObject
{
    boolean m_bSignaled;
    boolean m_bAuto;

    /**
     * With bManualReset false the mutex is auto-reset: a successful getLock consumes the signal,
     * so only one waiter gets through per signal.
     */
    public SesamBaseMutex (boolean bManualReset, boolean bInitialState)
    {
        m_bSignaled = bInitialState;
        m_bAuto = ! bManualReset;
    }
    
    protected synchronized int getLock (long lTimeout)
    {
        long startTime;
        
        int nResult = SesamBlockable.SUCCESS;
        if (m_bSignaled)
        {
            if (m_bAuto)
            {
                // reset to nonsignaled if auto-reset
                reset ();
            }
        }
        else
        {
            try
            {
                // wait returns the same way on notify, on timeout and spuriously, so the signal is
                // checked after each wake-up, and an unsignaled wake-up waits for the rest of the
                // time.
                startTime = System.currentTimeMillis ();
                long duration = 0;
                while (!m_bSignaled && duration < lTimeout)
                {
                    wait (lTimeout - duration);
                    duration = System.currentTimeMillis () - startTime;
                }
                
                // check timeout
                if (!m_bSignaled)
                {
                    nResult = SesamBlockable.TIMEOUT;
                }
                else
                {
                    if (m_bAuto)
                    {
                        // reset to nonsignaled if auto-reset
                        reset ();
                    }
                }
            }
            catch (InterruptedException e)
            {
                // synchronization error
                nResult = SesamBlockable.INTERRUPT; // interrupted
            }
        }
        return (nResult);
    }

    protected synchronized void signal ()
    {
        m_bSignaled = true;
        
        // Auto-reset wakes a single waiter, since the first one to run resets the signal anyway.
        // Manual reset wakes all waiters, because the signal stays set.
        if (m_bAuto)
        {
            notify ();
        }
        else
        {
            notifyAll ();
        }
    }
    
    protected synchronized void reset ()
    {
        m_bSignaled = false;
    }
}

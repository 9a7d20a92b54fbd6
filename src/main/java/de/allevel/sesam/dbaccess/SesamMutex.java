/*
 * A reentrant lock built on SesamBaseMutex. m_count and m_thread record how many times the owning
 * thread holds the lock. The base lock is taken only for a fresh acquisition, and freeLock signals
 * it when the count returns to zero.
 */
package de.allevel.sesam.dbaccess;

class SesamMutex extends SesamBaseMutex implements SesamBlockable
{
  /**
   * The number of unmatched getLock calls by m_thread. It is 0 when the lock is free.
   */
  private int    m_count;
  private Thread m_thread;

  public SesamMutex(boolean binary)
  {
    super(false, !binary);
  }

  public synchronized int getLock()
  {
    return getLock(INFINITE);  
  }
  
  public synchronized int getLock(long milli)
  {
    int rc;

    if (m_count == 0)
    {
      m_count++;
      m_thread = Thread.currentThread();
      
      // The first acquirer records itself as owner before it waits on the base lock.
      rc = super.getLock(milli);
    }
    else if (m_thread == Thread.currentThread())
    {
      // A nested acquisition by the owner succeeds at once and only counts.
      m_count++;
      rc = SUCCESS;
    }
    else
    {
      // A different thread competes for the base lock. Ownership passes to it only when the base
      // lock returns SUCCESS.
      if ((rc = super.getLock(milli)) == SUCCESS)
      {     
        m_count = 1;
        m_thread = Thread.currentThread();
      }
    }
    
    return rc;
  }    
                                                                                                         
  public synchronized int freeLock()
  {
    int rc = SUCCESS; 
       
    // Each call undoes one getLock; the last one clears the owner and signals. Returns NOTOWNED
    // when no thread owns the lock.
    if (m_thread != null)
    {      
      // A call from a thread that is not the owner leaves the count unchanged and still returns
      // SUCCESS.
      if (m_thread == Thread.currentThread() && --m_count == 0)
      {
        m_thread = null;
        super.signal();
      }
    }
    else
    {
      rc = NOTOWNED;
    }
    
    return rc;
  }
}

package de.allevel.sesam.dbaccess;

import java.util.Enumeration;

// ---------------------------------------------------------------
/**
 * Transaction handler that notifies its observers in separate threads.
 *
 * Threadsafe class.
 *
 **/
// ---------------------------------------------------------------

class SesamMTHandler extends SesamTAHandler {


    /**
     * Switches TA-State.
     */
    synchronized void  setState(int state) {
        m_state = state;
        // Only TA_BEFORE_COMPLETE notifies observers. Other states just store the value.
        if (m_state == TA_BEFORE_COMPLETE) {
            // Wake up all registered observers, each in its own thread.
            Enumeration en = m_observers.elements();
            while (en.hasMoreElements()) {
                SesamTAObject observer = (SesamTAObject)en.nextElement();
                // One thread per observer lets setState return without waiting for observers.
                // Their completion order is not fixed, and the threads are not joined.
                Thread thr = new Thread(new SesamTANotifier(observer));
                thr.start();
            }
        }
    }

}

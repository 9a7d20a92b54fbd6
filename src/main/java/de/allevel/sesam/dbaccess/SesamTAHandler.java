/*
 * Holds a state code, starting at TA_AFTER_COMPLETE, and a list of SesamTAObject observers; every
 * method synchronizes on the handler.
 */
package de.allevel.sesam.dbaccess;

import java.util.Enumeration;
import java.util.Vector;

class SesamTAHandler {

	final static int TA_AFTER_COMPLETE = 0;
	final static int TA_BEFORE_COMPLETE = 1;
	final static int TA_PREPARED = 2;

	protected int m_state;
	protected Vector m_observers;

	SesamTAHandler() {
		m_state = TA_AFTER_COMPLETE;
		m_observers = new Vector();
	}

	synchronized void add(SesamTAObject anObserver) {
		m_observers.addElement(anObserver);
	}

	synchronized void remove(SesamTAObject anObserver) {
		m_observers.removeElement(anObserver);
	}

	synchronized int getState() {
		return m_state;
	}

	synchronized int getCount() {
		return m_observers.size();
	}

	synchronized void setState(int state) {
		m_state = state;
		// Only a switch to TA_BEFORE_COMPLETE notifies, calling closeNotification on each observer
		// in turn on the caller's thread while the lock is held.
		if (state == TA_BEFORE_COMPLETE) {
			Enumeration e;
			for (e = m_observers.elements(); e.hasMoreElements();) {
				SesamTAObject observer = (SesamTAObject) e.nextElement();
				observer.closeNotification();
			}
		}
	}

}

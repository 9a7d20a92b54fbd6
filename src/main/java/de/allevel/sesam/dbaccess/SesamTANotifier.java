/*
 * Wraps one observer so its closeNotification can run as a Runnable.
 */
package de.allevel.sesam.dbaccess;

class SesamTANotifier implements Runnable {

	private SesamTAObject m_observer;

	SesamTANotifier(SesamTAObject observer) {
		m_observer = observer;
	}

	public void run() {
		m_observer.closeNotification();
	}
}

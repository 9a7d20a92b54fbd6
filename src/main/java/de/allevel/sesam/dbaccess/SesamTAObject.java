/*
 * Callback that SesamTAHandler calls on each observer when its state becomes TA_BEFORE_COMPLETE.
 */
package de.allevel.sesam.dbaccess;

interface SesamTAObject {

	void closeNotification();
}

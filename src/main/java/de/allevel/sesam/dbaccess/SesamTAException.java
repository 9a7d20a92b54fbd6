/*
 * A SQLException subtype whose constructors pass the message, SQLState and vendor code straight to
 * SQLException, so callers can catch it separately.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

class SesamTAException extends SQLException {

	public SesamTAException() {
	}

	public SesamTAException(String message) {
		super(message);
	}

	public SesamTAException(String message, String sqlstate) {
		super(message, sqlstate);
	}

	public SesamTAException(String message, String sqlstate, int rcode) {
		super(message, sqlstate, rcode);
	}
}

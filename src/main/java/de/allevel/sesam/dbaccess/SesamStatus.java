/*
 * Receives a SQLWarning through its single method, setWarnings.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLWarning;

interface SesamStatus {

    public void setWarnings(SQLWarning sqlwarning);
}

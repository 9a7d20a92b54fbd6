package de.allevel.sesam.dbaccess;

interface SesamBlockable
{
    /**
     * Used as a timeout value meaning no limit.
     */
    public static final long INFINITE   = Long.MAX_VALUE;
    /**
     * getLock returns one of these result codes.
     */
    public static final int  SUCCESS    = 0;  // signaled
    public static final int  INTERRUPT  = 1;  // interrupted
    public static final int  TIMEOUT    = 2;  // timeout
    public static final int  NOTOWNED   = 3;  // call not allowed (e.g. unlock)

    int getLock (long millis);
    int getLock ();
}

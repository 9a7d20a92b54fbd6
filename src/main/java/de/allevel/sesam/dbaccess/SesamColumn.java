package de.allevel.sesam.dbaccess;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Defines an interface that has to be implemented by your concrete
 * database driver to hold the results of a result set column.
 * This interface defines a rich API (although its methods match to
 * methods from {@link java.sql.ResultSet} one by one), so that database drivers
 * can choose a suitable implementation. The result set can either
 * manage the contents of a column by itself or pick an interface
 * implementation provided by the auxiliary container.
 */
interface SesamColumn
{

    /**
     * Marks the column as holding SQL NULL. Per the contract below, wasNull then reports true for
     * this column.
     */
    void setNullValue();

    /**
     * @return true, if the column contains a NULL value; false otherwise.
     */
    boolean wasNull() ;

    /**
     * Sets the value of the column.
     *
     * @param getter the getter that reads the value from the buffer
     * @param buffer the row data
     * @param offset the byte offset of the column in the buffer
     * @throws SQLException
     */
    public void setValue( SesamValueGetter getter, byte[] buffer, int offset )
                        throws SQLException;

    /**
     * Gets the value of the column as a short.
     *
     * @return the value
     * @throws SQLException
     */
    public short getShort () throws SQLException;
    /**
     * Gets the value of the column as an int.
     *
     * @return the value
     * @throws SQLException
     */
    public int getInt() throws SQLException;
    /**
     * Gets the value of the column as a long.
     *
     * @return the value
     * @throws SQLException
     */
    public long getLong() throws SQLException;
    /**
     * Gets the value of the column as a boolean.
     *
     * @return the value
     * @throws SQLException
     */
    public boolean getBoolean() throws SQLException;
    /**
     * Gets the value of the column as a byte.
     *
     * @return the value
     * @throws SQLException
     */
    public byte getByte() throws SQLException;
    /**
     * Gets the value of the column as a float.
     *
     * @return the value
     * @throws SQLException
     */
    public float getFloat() throws SQLException;
    /**
     * Gets the value of the column as a double.
     *
     * @return the value
     * @throws SQLException
     */
    public double getDouble() throws SQLException;
    /**
     * Gets the value of the column as a BigDecimal.
     *
     * @return the value
     * @throws SQLException
     */
    public BigDecimal getBigDecimal() throws SQLException;
    /**
     * Gets the value of the column as a BigDecimal with the specified
     * scale.
     *
     * @param scale the scale of the returned value
     * @return the value
     * @throws SQLException
     */
    public BigDecimal getBigDecimal(int scale) throws SQLException;
    /**
     * Gets the value of the column as a String.
     *
     * @return the value
     * @throws SQLException
     */
    public String getString() throws SQLException;
    /**
     * Gets the value of the column as a Date.
     *
     * @return the value
     * @throws SQLException
     */
    public Date getDate() throws SQLException;
    /**
     * Gets the value of the column as a Time.
     *
     * @return the value
     * @throws SQLException
     */
    public Time getTime() throws SQLException;
    /**
     * Gets the value of the column as a Timestamp.
     *
     * @return the value
     * @throws SQLException
     */
    public Timestamp getTimestamp() throws SQLException;

    /**
     * Gets the value of the column as a Date and sets the time
     * in the given calendar to 00:00:00.00.
     *
     * @param cal the calendar to be used for date creation.
     * @return the value
     * @throws SQLException
     */
    public Date getDate(Calendar cal) throws SQLException;
    /**
     * Gets the value of the column as a Time.
     *
     * @param cal the calendar to be used for time creation.
     * @return the value
     * @throws SQLException
     */
    public Time getTime(Calendar cal) throws SQLException;

    /**
     * Gets the value of the column as a Timestamp.
     *
     * @param cal the calendar to be used for timestamp creation.
     * @return the value
     * @throws SQLException
     */
    public Timestamp getTimestamp(Calendar cal) throws SQLException;
    /**
     * Gets the value of the column as an object. The result of this
     * method depends on the type of the column.
     * @return the value
     * @see java.sql.Types
     * @throws SQLException
     */
    public Object getObject() throws SQLException;

}

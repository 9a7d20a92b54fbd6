/*
 * Answers JDBC ResultSetMetaData queries from an array of SesamDBColDesc column descriptors handed
 * in at construction. Most per-column methods go through checkValidColumn, which runs checkClosed
 * and then tests the 1-based index, and many then read the descriptor through getColumn.
 * Type-based answers map the descriptor's type code, which is either a java.sql.Types value or one
 * of Sesam's national character codes, to SesamDef sizes and SQL type names. Schema, table and
 * catalog names, writability and several flags are constants. close nulls the array, after which
 * methods that call checkClosed report HY010 through SesamMsg.error.
 */
package de.allevel.sesam.dbaccess;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
* This class provides the <b>ResultSetMetaData</b> object that
* returns information about the columns in a <b>ResultSet</b> object
*/
public
class SesamResultSetMetaData extends SesamObject
        implements ResultSetMetaData {

    /**
     * Column descriptors in result order, so column n is at index n-1; close sets this to null,
     * which is the state checkClosed looks for.
     */
    private SesamDBColDesc[] m_dbCols = null;
    /**
     * Passed as the first argument to every SesamMsg.error call in this class.
     */
    private String m_uid = null;

    /**
     * A null dbCols makes the object act as closed from the start, because checkClosed tests for
     * null.
     */
    SesamResultSetMetaData(String uid, SesamDBColDesc[] dbCols) {
        m_uid = uid;
        // Stored by reference; its length is the count getColumnCount returns and the upper bound
        // checkValidColumn tests against.
        m_dbCols = dbCols;
        if (traceOn())
            println(4, "new.");
    }


//******************************************************************************************
// 1. SRV API.
//******************************************************************************************

    /**
    * Returns the number of columns in the <b>ResultSet</b> object that created
    * this <b>ResultSetMetaData</b> object.
    */
    public int getColumnCount() throws SQLException {
        // Without this check a closed object would dereference a null array on the next line;
        // checkClosed reports HY010 instead.
        checkClosed();
        int r = getDBColDesc().length;
        if (traceOn())
            println(4,
                    "getColumnCount <- <" + r + ">");
        return r;
    }


    /**
     * Constant answer: no column is reported as auto-increment, but the index is still validated
     * so a bad column reports 07009 rather than quietly getting false.
     */
    public boolean isAutoIncrement(int column)
            throws SQLException {
        boolean r = false;
        checkValidColumn(column);
        if (traceOn())
            println(4,
                    "isAutoIncrement <- <" + r + ">");
        return r;
    }

    /**
     * True only for CHAR, VARCHAR and the two national character codes, as decided by isCharType;
     * getColumn validates the index first.
     */
    public boolean isCaseSensitive(int column) throws SQLException {
        boolean r = isCharType(getColumn(column).getColumnType());
        if (traceOn())
            println(4,
                    "isCaseSensitive <- <" + column + "><" + r + ">");
        return r;
    }

    /**
     * Every valid column is reported as searchable.
     */
    public boolean isSearchable(int column) throws SQLException {
        boolean r = true;
        checkValidColumn(column);
        if (traceOn())
            println(4,
                    "isSearchable <- <" + r + ">");
        return r;
    }

    /**
     * No column is reported as a currency value.
     */
    public boolean isCurrency(int column) throws SQLException {
        boolean r = false;
        checkValidColumn(column);
        if (traceOn())
            println(4,
                    "isCurrency <- <" + r + ">");
        return r;
    }

    /**
     * The descriptor's nullable value is passed through unchanged, with no mapping in this class.
     */
    public int isNullable(int column) throws SQLException {
        int r = getColumn(column).getNullable();
        if (traceOn())
            println(4,
                    "isNullable <- <" + column + "><" + r + ">");
        return r;
    }

    /**
     * True for every type isNumericType lists, DECIMAL and NUMERIC included; character and date
     * types give false.
     */
    public boolean isSigned(int column) throws SQLException {
        boolean r = isNumericType(getColumn(column).getColumnType());
        if (traceOn())
            println(4,
                    "isSigned <- <" + column + "><" + r + ">");
        return r;
    }

    /**
     * Character types report their declared length, DECIMAL and NUMERIC add two to the precision
     * (precision 7 gives 9), and the remaining listed types use fixed SesamDef sizes, with FLOAT
     * sharing DOUBLE's size.
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        int r = -1;
        switch (getColumn(column).getColumnType()) {
            case Types.CHAR:
            case Types.VARCHAR:
            // The national character codes are Sesam's own, not java.sql.Types constants. They are
            // listed here, in getPrecision, getColumnTypeName and isCharType. Keep all four lists
            // in step.
            case SesamDef.TYPE_SES_NCHAR: // national char
            case SesamDef.TYPE_SES_NVARCHAR: // national char varying
                r = getColumn(column).getPrecision();
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
                r = getColumn(column).getPrecision() + 2;
                break;
            case Types.SMALLINT:
                r = SesamDef.SQL_DISPLAY_SIZE_SMALLINT;
                break;
            case Types.INTEGER:
                r = SesamDef.SQL_DISPLAY_SIZE_INTEGER;
                break;
            case Types.REAL:
                r = SesamDef.SQL_DISPLAY_SIZE_REAL;
                break;
            case Types.DOUBLE:
            case Types.FLOAT:
                r = SesamDef.SQL_DISPLAY_SIZE_DOUBLE;
                break;
            case Types.DATE:
                r = SesamDef.SQL_DISPLAY_SIZE_DATE;
                break;
            case Types.TIME:
                r = SesamDef.SQL_DISPLAY_SIZE_TIME;
                break;
            case Types.TIMESTAMP:
                r = SesamDef.SQL_DISPLAY_SIZE_TIMESTAMP;
                break;
            // Any other type code, BLOB included, reaches this branch and reports 07006.
            default:
                SesamMsg.error(m_uid, "getColumnDisplaySize", "07006");
        }
        if (traceOn())
            println(4,
                    "getColumnDisplaySize <- <" + column + "><" + r + ">");
        return r;
    }

    /**
     * Returns the same value as getColumnName, since the label is read from the descriptor's
     * column name.
     */
    public String getColumnLabel(int column) throws SQLException {
        String r = getColumn(column).getColumnName();
        if (traceOn())
            println(4,
                    "getColumnLabel <- <" + column + "><" + (r == null ? "null" : r) + ">");
        return r;
    }

    public String getColumnName(int column) throws SQLException {
        String r = getColumn(column).getColumnName();
        if (traceOn())
            println(4,
                    "getColumnName <- <" + column + "><" + (r == null ? "null" : r) + ">");
        return r;
    }

    /**
     * Schema, table and catalog names are all returned as the empty string once the index has been
     * validated.
     */
    public String getSchemaName(int column) throws SQLException {
        String r = new String("");
        checkValidColumn(column);
        if (traceOn())
            println(4,
                    "getSchemaName <- <" + r + ">");
        return r;
    }

    /**
     * Integer, real, double and date types take fixed SesamDef precisions, while character,
     * DECIMAL and NUMERIC columns pass the descriptor's own precision through.
     */
    public int getPrecision(int column) throws SQLException {
        int r = -1;
        switch (getColumn(column).getColumnType()) {
            case Types.SMALLINT:
                r = SesamDef.SQL_PRECISION_SMALLINT;
                break;
            case Types.INTEGER:
                r = SesamDef.SQL_PRECISION_INTEGER;
                break;
            case Types.DOUBLE:
                r = SesamDef.SQL_PRECISION_DOUBLE;
                break;
            case Types.FLOAT:
                // FLOAT is reported at REAL's precision when the descriptor's precision is at most
                // SQL_PRECISION_REAL, and at DOUBLE's otherwise; a descriptor precision exactly
                // equal to SQL_PRECISION_REAL therefore yields SQL_PRECISION_REAL.
                r = (getColumn(column).getPrecision() <= SesamDef.SQL_PRECISION_REAL)
                    ? SesamDef.SQL_PRECISION_REAL : SesamDef.SQL_PRECISION_DOUBLE;
                break;
            case Types.REAL:
                r = SesamDef.SQL_PRECISION_REAL;
                break;
            case Types.CHAR:
            case Types.VARCHAR:
            case SesamDef.TYPE_SES_NCHAR: // national char
            case SesamDef.TYPE_SES_NVARCHAR: // national char varying
            case Types.DECIMAL:
            case Types.NUMERIC:
                r = getColumn(column).getPrecision();
                break;
            case Types.DATE:
                r = SesamDef.SQL_PRECISION_DATE;
                break;
            case Types.TIME:
                r = SesamDef.SQL_PRECISION_TIME;
                break;
            case Types.TIMESTAMP:
                r = SesamDef.SQL_PRECISION_TIMESTAMP;
                break;
            default:
                SesamMsg.error(m_uid, "getPrecision", "07006");
        }
        if (traceOn())
            println(4,
                    "getPrecision <- <" + column + "><" + r + ">");
        return r;
    }

    /**
     * TIME and TIMESTAMP report a fixed scale of 3 whatever the descriptor holds; every other
     * type, including codes the other switches reject, takes the descriptor's scale.
     */
    public int getScale(int column) throws SQLException {
        int r = 0;
        switch (getColumn(column).getColumnType()) {
            case Types.TIME:
            case Types.TIMESTAMP:
                r = 3;
                break;
            default:
                r = getColumn(column).getScale();
        }
        if (traceOn())
            println(4,
                    "getScale <- <" + column + "><" + r + ">");
        return r;
    }

    public String getTableName(int column) throws SQLException {
        String r = new String("");
        checkValidColumn(column);
        if (traceOn())
            println(4,
                    "getTableName <- <" + r + ">");
        return r;
    }

    public String getCatalogName(int column) throws SQLException {
        String r = new String("");
        checkValidColumn(column);
        if (traceOn())
            println(4,
                    "getCatalogName <- <" + r + ">");
        return r;


    }

    /**
     * The raw descriptor code, which for national character columns is a Sesam code rather than a
     * java.sql.Types value.
     */
    public int getColumnType(int column) throws SQLException {
        int r = getColumn(column).getColumnType();
        if (traceOn())
            println(4,
                    "getColumnType <- <" + column + "><" + r + ">");
        return r;
    }

    /**
     * Only the closed state is checked here, not the column index, before IM001 is reported.
     */
    public String getColumnClassName(int column) throws SQLException {
        checkClosed();
        // Not implemented 
        SesamMsg.error(m_uid, "getColumnClassName", "IM001");
        return null;
    }

    /**
     * Unlike getPrecision and getColumnDisplaySize, this switch also names BLOB; unlisted codes
     * report 07006 and leave r null.
     */
    public String getColumnTypeName(int column) throws SQLException {
        String r = null;
        switch (getColumn(column).getColumnType()) {
            case Types.SMALLINT:
                r = new String("SMALLINT");
                break;
            case Types.INTEGER:
                r = new String("INTEGER");
                break;
            case Types.DOUBLE:
                r = new String("DOUBLE PRECISION");
                break;
            case Types.FLOAT:
                r = new String("FLOAT");
                break;
            case Types.REAL:
                r = new String("REAL");
                break;
            case Types.CHAR:
                r = new String("CHARACTER");
                break;
            case Types.VARCHAR:
                r = new String("CHARACTER VARYING");
                break;
            case SesamDef.TYPE_SES_NCHAR: // national char
                r = new String("NATIONAL CHAR");
                break;
            case SesamDef.TYPE_SES_NVARCHAR: // national char varying
                r = new String("NATIONAL CHAR VARYING");
                break;
            case Types.DECIMAL:
                r = new String("DECIMAL");
                break;
            case Types.NUMERIC:
                r = new String("NUMERIC");
                break;
            case Types.DATE:
                r = new String("DATE");
                break;
            case Types.TIME:
                r = new String("TIME");
                break;
            case Types.TIMESTAMP:
                r = new String("TIMESTAMP");
                break;
            case Types.BLOB:
                r = new String("BLOB");
                break;
            default:
                SesamMsg.error(m_uid, "getColumnTypeName", "07006");
        }
        if (traceOn())
            println(4,
                    "getColumnTypeName <- <" + column + "><" + (r == null ? "null" : r) + ">");
        return r;
    }

//************************************
// Meta.
//************************************

    public boolean isReadOnly(int column) throws SQLException {
        // Every valid column is reported as not read-only and, by isWritable, as writable, yet not
        // definitely writable.
        boolean r = false;
        checkValidColumn(column);
        if (traceOn())
            println(4,
                    "isReadOnly <- <" + column + "><" + r);
        return r;
    }

    public boolean isWritable(int column) throws SQLException {
        boolean r = true;
        checkValidColumn(column);
        if (traceOn())
            println(4,
                    "isWritable <- <" + r + ">");
        return r;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        boolean r = false;
        checkValidColumn(column);
        if (traceOn())
            println(4,
                    "isDefinitelyWritable <- <" + r + ">");
        return r;
    }

//******************************************************************************************
// 1. SRV API, internal.
//******************************************************************************************

    void close() throws SQLException {
        // Dropping the array is the entire close; each later checkClosed sees null and reports
        // HY010.
        m_dbCols = null;
        if (traceOn())
            println(4, "close");
    }

//******************************************************************************************
// 2. SRV functions.
//******************************************************************************************

    private boolean isMetaAvailable() throws SQLException {
        checkClosed();
        return true;
    }

    private void checkClosed() throws SQLException {
        // getDBColDesc returns the field directly, so this is a plain null test on the descriptor
        // array.
        if (getDBColDesc() == null)
            SesamMsg.error(m_uid, "checkClosed", "HY010");
    }

    private void checkValidColumn(int column)
            throws SQLException {
        checkClosed();
        // Handle illegal columns first
        if ((column <= 0) || (column > getDBColDesc().length))
            SesamMsg.error(m_uid, "checkValidColumn", "07009",
                    "( column " + column + ")");
    }

    /**
     * Indexes are 1-based: with three columns, column 3 maps to array index 2, while 0 and 4 fail
     * checkValidColumn.
     */
    private SesamDBColDesc getColumn(int column)
            throws SQLException {
        checkValidColumn(column);
        return getDBColDesc()[column - 1];
    }

    /**
     * Lists the types that isSigned treats as signed numerics.
     */
    private boolean isNumericType(int type) throws SQLException {
        boolean r = false;
        switch (type) {
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.SMALLINT:
            case Types.INTEGER:
                r = true;
                break;
            default:
        }
        return r;
    }

    /**
     * Lists the four character types that isCaseSensitive reports as case sensitive.
     */
    private boolean isCharType(int type) throws SQLException {
        boolean r = false;
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case SesamDef.TYPE_SES_NCHAR: // national char
            case SesamDef.TYPE_SES_NVARCHAR: // national char varying
                r = true;
                break;
            default:
        }
        return r;
    }

    private boolean isDateType(int type) throws SQLException {
        boolean r = false;
        switch (type) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                r = true;
                break;
            default:
        }
        return r;
    }

    private SesamDBColDesc[] getDBColDesc() {
        return m_dbCols;
    }

    /**
     * Reports IM001 and returns null; no type can be unwrapped.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        T t = null;
        if (traceOn())
            println(4, "unwrap -->.");
        SesamMsg.error(m_uid, "featureNotSupported", "IM001");
        return t;
    }

    /**
     * Answers false for any interface, without a closed check.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }
}

/*
 * Implements JDBC DatabaseMetaData for one connection. Fixed capability answers are constants
 * passed through the ret helpers, which trace them. Result-set methods either let a statement of
 * the connection build a fixed set (local) or build SQL over INFORMATION_SCHEMA that query
 * prepares, binds and runs. The SQL builders fill a StringBuilder and a parallel argument list
 * through cond, so each appended '?' gets one value, in text order. Connection-backed calls go
 * through open first, which checks that close has not cleared m_conn.
 */
package de.allevel.sesam.dbaccess;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the <b>DatabaseMetaData</b> object of a connection.
 * <p>
 * Catalogs, table types, type info and UDTs are answered locally (SesamMetaDataSet). Tables,
 * columns, schemas, privileges, keys, best row identifier and index info are read from the
 * standard INFORMATION_SCHEMA views; each SELECT list has the column order and types that
 * SesamMetaDataColDesc and SesamMetaDataSet expect for its result kind (SesamResultTypes). Names
 * and patterns are passed as parameters; a null argument leaves its condition out.
 */
public class SesamDatabaseMetaData extends SesamObject implements DatabaseMetaData
{
	/**
	 * Passed to SesamMsg.error with each reported error; close keeps it, so errors raised after
	 * close still carry it.
	 */
	private String          m_uid = null;
	/**
	 * Set to null by close; open tests this field to detect a closed metadata object before any
	 * connection call.
	 */
	private SesamConnection m_conn = null;
	/**
	 * Source of the user name, product name, product version and connection limit; always read
	 * through open, which returns it.
	 */
	private SesamDBInfo     m_dbinfo = null;
	/**
	 * Unlike m_conn and m_dbinfo, close does not clear this, and getURL does not call open, so the
	 * URL can still be read afterwards.
	 */
	private String          m_url = null;

	/**
	 * The leading space is needed because it is concatenated straight after "FROM" or ",": "FROM"
	 * + IS + "TABLES" gives "FROM INFORMATION_SCHEMA.TABLES".
	 */
	private static final String IS = " INFORMATION_SCHEMA.";
	/**
	 * Two null SMALLINT columns placed first in the getColumns and getColumnPrivileges select
	 * lists, so the table catalog lands in column 3; the trailing ", " lets the next column follow
	 * directly.
	 */
	private static final String NO_VECTOR = "CAST(NULL AS SMALLINT), CAST(NULL AS SMALLINT), ";
	// Type name as SesamMetaDataSet.getDataTypeAsShort reads it, mapped as the server maps the types.
	private static final String TYPE_NAME = "CASE WHEN c.DATA_TYPE = 'BIGINT' THEN 'DECIMAL'"
		+ " WHEN c.DECLARED_DATA_TYPE IN ('DECIMAL', 'FLOAT') THEN c.DECLARED_DATA_TYPE"
		+ " WHEN c.DATA_TYPE IN ('TINYINT', 'BOOLEAN') THEN 'SMALLINT'"
		+ " WHEN c.DATA_TYPE = 'CHARACTER LARGE OBJECT' THEN 'CHARACTER VARYING'"
		+ " WHEN c.DATA_TYPE IN ('BINARY', 'BINARY VARYING', 'BINARY LARGE OBJECT') THEN 'BLOB'"
		+ " ELSE c.DATA_TYPE END";
	/**
	 * BIGINT is reported with precision 19 because TYPE_NAME presents it as DECIMAL; other types
	 * keep NUMERIC_PRECISION, capped by sm. Needs the COLUMNS view aliased as c in the query.
	 */
	private static final String NUM_PREC = sm("CASE WHEN c.DATA_TYPE = 'BIGINT' THEN 19 ELSE c.NUMERIC_PRECISION END");

	/**
	 * Only stores the references; no server call happens here, and the trace line goes out at
	 * level 4.
	 */
	SesamDatabaseMetaData(String uid, SesamConnection conn, SesamDBInfo dbinfo, String url)
	{
		m_uid = uid;
		m_conn = conn;
		m_dbinfo = dbinfo;
		m_url = url;
		if (traceOn()) println(4, "new.");
	}

	/**
	 * Runs after the server connection is gone, so it only drops the references.
	 */
	void close() throws SQLException
	{
		// Clearing m_conn is what makes every later open call report 08003.
		m_conn = null;
		m_dbinfo = null;
		if (traceOn()) println(4, "close");
	}

//******************************************************************************************
// Result sets.
//******************************************************************************************

	public ResultSet getCatalogs() throws SQLException { return local("getCatalogs", SesamResultTypes.RT_CATALOGS); }
	/**
	 * These four sets come from the driver: local sends no SQL, only the result kind. getUDTs
	 * ignores all four of its filter arguments.
	 */
	public ResultSet getTableTypes() throws SQLException { return local("getTableTypes", SesamResultTypes.RT_TABLE_TYPES); }
	public ResultSet getTypeInfo() throws SQLException { return local("getTypeInfo", SesamResultTypes.RT_TYPE_INFO); }
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { return local("getUDTs", SesamResultTypes.RT_UDT); }

	public ResultSet getSchemas() throws SQLException
	{
		// No filter, so the args list is empty and nothing is bound; one row per schema, sorted by
		// name.
		return query("getSchemas", new StringBuilder("SELECT SCHEMA_NAME FROM" + IS + "SCHEMATA ORDER BY 1"), new ArrayList<String>(), SesamResultTypes.RT_SCHEMAS);
	}

	/**
	 * The schema and table name patterns go through LIKE with a backslash escape; the catalog is
	 * an exact match.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
	{
		// Any TABLE_TYPE other than 'VIEW' is reported as 'TABLE'. The same expression is reused
		// in the WHERE clause, so a types filter of {"TABLE"} also matches rows whose stored type
		// is something else, such as 'BASE TABLE'.
		String type = "CASE WHEN TABLE_TYPE = 'VIEW' THEN 'VIEW' ELSE 'TABLE' END";
		// Five columns, the last a null VARCHAR(80). "WHERE 1 = 1" lets every later condition
		// start with " AND " without checking whether it is the first.
		StringBuilder sql = new StringBuilder("SELECT TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, CAST(" + type + " AS VARCHAR(18)), CAST(NULL AS VARCHAR(80)) FROM" + IS + "TABLES WHERE 1 = 1");
		List<String> args = new ArrayList<String>();
		// Any of these three arguments may be null, and a null drops its condition entirely.
		cond(sql, args, "TABLE_CATALOG", catalog, false);
		cond(sql, args, "TABLE_SCHEMA", schemaPattern, true);
		cond(sql, args, "TABLE_NAME", tableNamePattern, true);
		// A null or empty types array means no type filter. Each element adds one placeholder and
		// one argument, e.g. {"TABLE", "VIEW"} gives "IN (?, ?)". These placeholders come after
		// the cond ones in the text, matching the order in args.
		if (types != null && types.length > 0) {
			sql.append(" AND ").append(type).append(" IN (");
			for (int i = 0; i < types.length; i++) {
				sql.append(i == 0 ? "?" : ", ?");
				args.add(types[i]);
			}
			sql.append(")");
		}
		// Column numbers refer to the select list: the mapped type first, then catalog, schema and
		// name.
		sql.append(" ORDER BY 4, 1, 2, 3");
		return query("getTables", sql, args, SesamResultTypes.RT_TABLES);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		// Columns 1-2 come from NO_VECTOR; then catalog, schema, table and column name (3-6),
		// mapped type name (7), default (8), character length, octet length, precision, radix,
		// scale and datetime precision (9-14), IS_NULLABLE (15) and ordinal position (16). Every
		// count is passed through sm so it fits a SMALLINT.
		StringBuilder sql = new StringBuilder("SELECT " + NO_VECTOR + "c.TABLE_CATALOG, c.TABLE_SCHEMA, c.TABLE_NAME, c.COLUMN_NAME, "
			+ TYPE_NAME + ", c.COLUMN_DEFAULT, " + sm("c.CHARACTER_MAXIMUM_LENGTH") + ", " + sm("c.CHARACTER_OCTET_LENGTH") + ", " + NUM_PREC + ", "
			+ sm("CASE WHEN c.DATA_TYPE = 'BIGINT' THEN 10 ELSE c.NUMERIC_PRECISION_RADIX END") + ", " + sm("c.NUMERIC_SCALE") + ", "
			+ sm("c.DATETIME_PRECISION") + ", c.IS_NULLABLE, " + sm("c.ORDINAL_POSITION") + " FROM" + IS + "COLUMNS c WHERE 1 = 1");
		List<String> args = new ArrayList<String>();
		cond(sql, args, "c.TABLE_CATALOG", catalog, false);
		cond(sql, args, "c.TABLE_SCHEMA", schemaPattern, true);
		cond(sql, args, "c.TABLE_NAME", tableNamePattern, true);
		cond(sql, args, "c.COLUMN_NAME", columnNamePattern, true);
		// Sorts by catalog, schema, table and ordinal position (column 16), so the columns of each
		// table come out in declared order.
		sql.append(" ORDER BY 3, 4, 5, 16");
		return query("getColumns", sql, args, SesamResultTypes.RT_COLUMNS);
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
	{
		// Columns 1-2 are the NO_VECTOR nulls; catalog through IS_GRANTABLE fill columns 3-10, so
		// column 6 is COLUMN_NAME and column 9 is PRIVILEGE_TYPE.
		StringBuilder sql = new StringBuilder("SELECT " + NO_VECTOR + "TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, GRANTOR, GRANTEE, PRIVILEGE_TYPE, IS_GRANTABLE FROM" + IS + "COLUMN_PRIVILEGES WHERE 1 = 1");
		List<String> args = new ArrayList<String>();
		cond(sql, args, "TABLE_CATALOG", catalog, false);
		// The schema and table must match exactly; only the column name is treated as a LIKE
		// pattern.
		cond(sql, args, "TABLE_SCHEMA", schema, false);
		cond(sql, args, "TABLE_NAME", table, false);
		cond(sql, args, "COLUMN_NAME", columnNamePattern, true);
		// Orders by column name, then privilege type.
		sql.append(" ORDER BY 6, 9");
		return query("getColumnPrivileges", sql, args, SesamResultTypes.RT_COLUMN_PRIVILEGES);
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		// No leading null columns here, unlike the column privileges query, so catalog is column 1
		// and PRIVILEGE_TYPE is column 6.
		StringBuilder sql = new StringBuilder("SELECT TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE_TYPE, IS_GRANTABLE FROM" + IS + "TABLE_PRIVILEGES WHERE 1 = 1");
		List<String> args = new ArrayList<String>();
		cond(sql, args, "TABLE_CATALOG", catalog, false);
		cond(sql, args, "TABLE_SCHEMA", schemaPattern, true);
		cond(sql, args, "TABLE_NAME", tableNamePattern, true);
		// Orders by catalog, schema, table and privilege type.
		sql.append(" ORDER BY 1, 2, 3, 6");
		return query("getTablePrivileges", sql, args, SesamResultTypes.RT_TABLE_PRIVILEGES);
	}

	/**
	 * The columns of the primary key, else of a UNIQUE constraint (only with nullable); the
	 * metadata set keeps the rows of the first constraint. Columns 7 and 8 carry the character
	 * length and the numeric precision (COLUMN_SIZE), column 9 the scale.
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
	{
		// Column 1 echoes the scope argument through a placeholder. The three-way join ties each
		// key column of a constraint to its COLUMNS row, so the type and size columns describe
		// that key column.
		StringBuilder sql = new StringBuilder("SELECT CAST(? AS SMALLINT), k.COLUMN_NAME, k.CONSTRAINT_NAME, c.TABLE_SCHEMA, c.TABLE_NAME, "
			+ TYPE_NAME + ", " + sm("c.CHARACTER_MAXIMUM_LENGTH") + ", " + NUM_PREC + ", " + sm("c.NUMERIC_SCALE") + ", "
			+ sm("c.DATETIME_PRECISION") + ", " + NUM_PREC + " FROM" + IS + "TABLE_CONSTRAINTS t," + IS + "KEY_COLUMN_USAGE k," + IS + "COLUMNS c"
			+ " WHERE t.CONSTRAINT_TYPE IN ('PRIMARY KEY'" + (nullable ? ", 'UNIQUE')" : ")") + " AND " + eq3("k.CONSTRAINT_", "t.CONSTRAINT_")
			+ " AND " + eq3("c.TABLE_", "k.TABLE_") + " AND c.COLUMN_NAME = k.COLUMN_NAME");
		List<String> args = new ArrayList<String>();
		// The scope must be added before any cond call: its '?' is the first in the SQL text. E.g.
		// scope 2 binds "2", which the SQL casts to SMALLINT.
		args.add(String.valueOf(scope));
		cond(sql, args, "t.TABLE_CATALOG", catalog, false);
		cond(sql, args, "t.TABLE_SCHEMA", schema, false);
		cond(sql, args, "t.TABLE_NAME", table, false);
		// Primary key rows sort first, then by constraint name (column 3), then by position within
		// the key. If a table has both a primary key and a UNIQUE constraint, the primary key's
		// columns therefore lead.
		sql.append(" ORDER BY CASE WHEN t.CONSTRAINT_TYPE = 'PRIMARY KEY' THEN 0 ELSE 1 END, 3, k.ORDINAL_POSITION");
		return query("getBestRowIdentifier", sql, args, SesamResultTypes.RT_BEST_ROW_IDENTIFIER);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		// Joins each primary key constraint to its key columns on constraint catalog, schema and
		// name. KEY_SEQ (column 5) is the column's position in the key, cast to SMALLINT.
		StringBuilder sql = new StringBuilder("SELECT k.TABLE_CATALOG, k.TABLE_SCHEMA, k.TABLE_NAME, k.COLUMN_NAME, CAST(k.ORDINAL_POSITION AS SMALLINT), k.CONSTRAINT_NAME"
			+ " FROM" + IS + "TABLE_CONSTRAINTS t," + IS + "KEY_COLUMN_USAGE k WHERE t.CONSTRAINT_TYPE = 'PRIMARY KEY' AND " + eq3("k.CONSTRAINT_", "t.CONSTRAINT_"));
		List<String> args = new ArrayList<String>();
		cond(sql, args, "t.TABLE_CATALOG", catalog, false);
		cond(sql, args, "t.TABLE_SCHEMA", schema, false);
		cond(sql, args, "t.TABLE_NAME", table, false);
		// Orders by catalog, schema, table and column name (columns 1-4).
		sql.append(" ORDER BY 1, 2, 3, 4");
		return query("getPrimaryKeys", sql, args, SesamResultTypes.RT_PRIMARY_KEYS);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		// Restricts only the foreign (referencing) side to the given table; the null parent
		// arguments leave the referenced table open.
		return keys("getImportedKeys", null, null, null, catalog, schema, table, SesamResultTypes.RT_IMPORTED_KEYS);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		// The reverse of getImportedKeys: only the parent (referenced) side is restricted.
		return keys("getExportedKeys", catalog, schema, table, null, null, null, SesamResultTypes.RT_EXPORTED_KEYS);
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
			String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
	{
		// Both sides are restricted; a null among the six arguments drops only its own condition.
		return keys("getCrossReference", parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable, SesamResultTypes.RT_CROSS_REFERENCE);
	}

	/**
	 * Derived from the PRIMARY KEY and UNIQUE constraints (there is no standard index view), so
	 * every row is unique and the arguments unique and approximate change nothing.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		// Non-unique is the constant 0. The constraint catalog and name stand in for the index
		// qualifier and name, and the type is tableIndexOther. The ordinal position and column
		// name come from KEY_COLUMN_USAGE; sort order, cardinality, pages and filter are typed
		// nulls.
		StringBuilder sql = new StringBuilder("SELECT t.TABLE_CATALOG, t.TABLE_SCHEMA, t.TABLE_NAME, CAST(0 AS SMALLINT), t.CONSTRAINT_CATALOG, t.CONSTRAINT_NAME, CAST("
			+ tableIndexOther + " AS SMALLINT), CAST(k.ORDINAL_POSITION AS SMALLINT), k.COLUMN_NAME, CAST(NULL AS VARCHAR(1)), CAST(NULL AS INTEGER), CAST(NULL AS INTEGER), CAST(NULL AS VARCHAR(80))"
			+ " FROM" + IS + "TABLE_CONSTRAINTS t," + IS + "KEY_COLUMN_USAGE k WHERE t.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE') AND " + eq3("k.CONSTRAINT_", "t.CONSTRAINT_"));
		List<String> args = new ArrayList<String>();
		cond(sql, args, "t.TABLE_CATALOG", catalog, false);
		cond(sql, args, "t.TABLE_SCHEMA", schema, false);
		cond(sql, args, "t.TABLE_NAME", table, false);
		// Column 4 and column 7 are constant, so in effect rows sort by constraint name (6), then
		// by key position (8).
		sql.append(" ORDER BY 4, 7, 6, 8");
		return query("getIndexInfo", sql, args, SesamResultTypes.RT_INDEX_INFO);
	}

	/**
	 * Each of these reports IM001 through notSupported without calling open, so they behave the
	 * same before and after close. Only the no-argument getSchemas runs a query.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { return notSupported("getProcedures"); }
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { return notSupported("getProcedureColumns"); }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { return notSupported("getVersionColumns"); }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { return notSupported("getSuperTypes"); }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return notSupported("getSuperTables"); }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { return notSupported("getAttributes"); }
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { return notSupported("getSchemas"); }
	public ResultSet getClientInfoProperties() throws SQLException { return notSupported("getClientInfoProperties"); }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { return notSupported("getFunctions"); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { return notSupported("getFunctionColumns"); }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { return notSupported("getPseudoColumns"); }

//******************************************************************************************
// Connection, server and driver.
//******************************************************************************************

	public Connection getConnection() throws SQLException { return m_conn; }
	/**
	 * Needs no open, so it answers even after close.
	 */
	public String getURL() throws SQLException { return ret("getURL", m_url); }
	/**
	 * Taken from the database info, not from the connection object.
	 */
	public String getUserName() throws SQLException { return ret("getUserName", open("getUserName").getUserName()); }
	/**
	 * Unlike its neighbours, this answer is not traced through ret; the value comes from the
	 * connection itself.
	 */
	public boolean isReadOnly() throws SQLException { open("isReadOnly"); return m_conn.isReadOnly(); }
	public String getDatabaseProductName() throws SQLException { return ret("getDatabaseProductName", open("getDatabaseProductName").getDBName()); }
	public String getDatabaseProductVersion() throws SQLException { return ret("getDatabaseProductVersion", open("getDatabaseProductVersion").getDBVersion()); }
	/**
	 * Both version numbers are parsed from the product version string by version; part 0 is the
	 * major number, part 1 the minor.
	 */
	public int getDatabaseMajorVersion() throws SQLException { return ret("getDatabaseMajorVersion", version("getDatabaseMajorVersion", 0)); }
	public int getDatabaseMinorVersion() throws SQLException { return ret("getDatabaseMinorVersion", version("getDatabaseMinorVersion", 1)); }
	/**
	 * The driver name reported is the driver's package name.
	 */
	public String getDriverName() throws SQLException { return ret("getDriverName", "de.allevel.sesam.dbaccess"); }
	public String getDriverVersion() throws SQLException { return ret("getDriverVersion", SesamDriver.DRIVER_CLIENT_VERSION); }
	public int getDriverMajorVersion() { return SesamDriver.DRIVER_MAJOR_VERSION; }
	public int getDriverMinorVersion() { return SesamDriver.DRIVER_MINOR_VERSION; }
	/**
	 * Reports JDBC 3.0 as a constant, independent of the driver version fields.
	 */
	public int getJDBCMajorVersion() throws SQLException { return ret("getJDBCMajorVersion", 3); }
	public int getJDBCMinorVersion() throws SQLException { return ret("getJDBCMinorVersion", 0); }
	/**
	 * sqlStateXOpen is the constant inherited from DatabaseMetaData.
	 */
	public int getSQLStateType() throws SQLException { return ret("getSQLStateType", sqlStateXOpen); }
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	/**
	 * The limit comes from the database info, read through open.
	 */
	public int getMaxConnections() throws SQLException { return ret("getMaxConnections", open("getMaxConnections").getMaxConnections()); }

	/**
	 * Reports IM001 through notSupported; null is returned only if that call returns normally.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { notSupported("unwrap"); return null; }
	/**
	 * false for every interface, which matches unwrap never yielding an object.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return false; }

//******************************************************************************************
// Transactions and result sets.
//******************************************************************************************

	public int getDefaultTransactionIsolation() throws SQLException { return ret("getDefaultTransactionIsolation", Connection.TRANSACTION_REPEATABLE_READ); }
	public boolean supportsTransactions() throws SQLException { return ret("supportsTransactions", true); }
	/**
	 * true for the four standard isolation levels; TRANSACTION_NONE and any other value give
	 * false.
	 */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException
	{
		return ret("supportsTransactionIsolationLevel", level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_READ_COMMITTED
			|| level == Connection.TRANSACTION_REPEATABLE_READ || level == Connection.TRANSACTION_SERIALIZABLE);
	}
	public boolean supportsMultipleTransactions() throws SQLException { return ret("supportsMultipleTransactions", true); }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return ret("supportsDataDefinitionAndDataManipulationTransactions", true); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return ret("supportsDataManipulationTransactionsOnly", false); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return ret("dataDefinitionCausesTransactionCommit", false); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return ret("dataDefinitionIgnoredInTransactions", false); }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return ret("supportsOpenCursorsAcrossCommit", false); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return ret("supportsOpenCursorsAcrossRollback", false); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return ret("supportsOpenStatementsAcrossCommit", true); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return ret("supportsOpenStatementsAcrossRollback", true); }
	public boolean supportsSavepoints() throws SQLException { return ret("supportsSavepoints", false); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return ret("autoCommitFailureClosesAllResultSets", false); }

	/**
	 * Only TYPE_FORWARD_ONLY is accepted; scroll-insensitive and scroll-sensitive both give false.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { return ret("supportsResultSetType", type == ResultSet.TYPE_FORWARD_ONLY); }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
	{
		// Only the single pair of forward-only with read-only concurrency is accepted.
		return ret("supportsResultSetConcurrency", type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY);
	}
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return ret("supportsResultSetHoldability", false); }
	/**
	 * Reports IM001 instead of giving a holdability; 0 is returned only if notSupported returns.
	 */
	public int getResultSetHoldability() throws SQLException { notSupported("getResultSetHoldability"); return 0; }
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return ret("ownUpdatesAreVisible", false); }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return ret("ownDeletesAreVisible", false); }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return ret("ownInsertsAreVisible", false); }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return ret("othersUpdatesAreVisible", false); }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return ret("othersDeletesAreVisible", false); }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return ret("othersInsertsAreVisible", false); }
	public boolean updatesAreDetected(int type) throws SQLException { return ret("updatesAreDetected", false); }
	public boolean deletesAreDetected(int type) throws SQLException { return ret("deletesAreDetected", false); }
	public boolean insertsAreDetected(int type) throws SQLException { return ret("insertsAreDetected", false); }
	public boolean supportsBatchUpdates() throws SQLException { return ret("supportsBatchUpdates", true); }
	public boolean supportsMultipleResultSets() throws SQLException { return ret("supportsMultipleResultSets", false); }
	public boolean supportsMultipleOpenResults() throws SQLException { return ret("supportsMultipleOpenResults", false); }
	public boolean supportsGetGeneratedKeys() throws SQLException { return ret("supportsGetGeneratedKeys", false); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return ret("generatedKeyAlwaysReturned", false); }
	public boolean supportsPositionedDelete() throws SQLException { return ret("supportsPositionedDelete", false); }
	public boolean supportsPositionedUpdate() throws SQLException { return ret("supportsPositionedUpdate", false); }
	public boolean supportsSelectForUpdate() throws SQLException { return ret("supportsSelectForUpdate", false); }
	public boolean supportsStatementPooling() throws SQLException { return ret("supportsStatementPooling", false); }
	public boolean locatorsUpdateCopy() throws SQLException { return ret("locatorsUpdateCopy", false); }

//******************************************************************************************
// Procedures, catalogs and schemas.
//******************************************************************************************

	public boolean allProceduresAreCallable() throws SQLException { return ret("allProceduresAreCallable", false); }
	public boolean supportsStoredProcedures() throws SQLException { return ret("supportsStoredProcedures", false); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return ret("supportsStoredFunctionsUsingCallSyntax", false); }
	public boolean supportsNamedParameters() throws SQLException { return ret("supportsNamedParameters", false); }
	public String getProcedureTerm() throws SQLException { return ret("getProcedureTerm", "procedure"); }
	public String getSchemaTerm() throws SQLException { return ret("getSchemaTerm", "schema"); }
	public String getCatalogTerm() throws SQLException { return ret("getCatalogTerm", "catalog"); }
	/**
	 * With isCatalogAtStart true, a qualified name reads catalog.schema.table.
	 */
	public String getCatalogSeparator() throws SQLException { return ret("getCatalogSeparator", "."); }
	public boolean isCatalogAtStart() throws SQLException { return ret("isCatalogAtStart", true); }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return ret("supportsSchemasInDataManipulation", true); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return ret("supportsSchemasInProcedureCalls", false); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return ret("supportsSchemasInTableDefinitions", true); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return ret("supportsSchemasInIndexDefinitions", true); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return ret("supportsSchemasInPrivilegeDefinitions", true); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return ret("supportsCatalogsInDataManipulation", false); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return ret("supportsCatalogsInProcedureCalls", false); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return ret("supportsCatalogsInTableDefinitions", false); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return ret("supportsCatalogsInIndexDefinitions", false); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return ret("supportsCatalogsInPrivilegeDefinitions", false); }
	public boolean allTablesAreSelectable() throws SQLException { return ret("allTablesAreSelectable", false); }

//******************************************************************************************
// SQL language.
//******************************************************************************************

	public String getIdentifierQuoteString() throws SQLException { return ret("getIdentifierQuoteString", "\""); }
	/**
	 * Empty string: no extra keywords beyond the SQL standard's are reported.
	 */
	public String getSQLKeywords() throws SQLException { return ret("getSQLKeywords", ""); }
	public String getNumericFunctions() throws SQLException { return ret("getNumericFunctions", ""); }
	/**
	 * Each function list is comma-separated with no spaces, as JDBC escape function names.
	 */
	public String getStringFunctions() throws SQLException { return ret("getStringFunctions", "CONCAT,LCASE,LENGTH,LOCATE,LTRIM,RTRIM,SUBSTRING"); }
	public String getSystemFunctions() throws SQLException { return ret("getSystemFunctions", "DATABASE,USER"); }
	public String getTimeDateFunctions() throws SQLException { return ret("getTimeDateFunctions", "CURDATE,CURTIME,NOW"); }
	/**
	 * The backslash matches the ESCAPE clause cond puts on every LIKE. A caller passing "MY\_TAB"
	 * as a pattern therefore matches the literal name MY_TAB, not MYXTAB.
	 */
	public String getSearchStringEscape() throws SQLException { return ret("getSearchStringEscape", "\\"); }
	public String getExtraNameCharacters() throws SQLException { return ret("getExtraNameCharacters", ""); }
	public boolean supportsConvert() throws SQLException { return ret("supportsConvert", true); }
	/**
	 * The answer depends only on toType; fromType is not consulted. E.g. (INTEGER, VARCHAR) gives
	 * true, (VARCHAR, BLOB) gives false.
	 */
	public boolean supportsConvert(int fromType, int toType) throws SQLException
	{
		switch (toType) {
		case Types.CHAR: case Types.VARCHAR: case Types.DECIMAL: case Types.DOUBLE: case Types.DATE: case Types.FLOAT:
		case Types.INTEGER: case Types.NUMERIC: case Types.REAL: case Types.SMALLINT: case Types.TIME: case Types.TIMESTAMP:
			return ret("supportsConvert", true);
		}
		return ret("supportsConvert", false);
	}
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return ret("supportsMixedCaseIdentifiers", false); }
	/**
	 * Unquoted identifiers are reported as stored upper case, while quoted ones keep their case
	 * (supportsMixedCaseQuotedIdentifiers below).
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException { return ret("storesUpperCaseIdentifiers", true); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return ret("storesLowerCaseIdentifiers", false); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return ret("storesMixedCaseIdentifiers", false); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return ret("supportsMixedCaseQuotedIdentifiers", true); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return ret("storesUpperCaseQuotedIdentifiers", false); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return ret("storesLowerCaseQuotedIdentifiers", false); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return ret("storesMixedCaseQuotedIdentifiers", false); }
	public boolean nullsAreSortedHigh() throws SQLException { return ret("nullsAreSortedHigh", false); }
	/**
	 * Nulls are reported as sorting low: first in ascending order, last in descending order.
	 */
	public boolean nullsAreSortedLow() throws SQLException { return ret("nullsAreSortedLow", true); }
	public boolean nullsAreSortedAtStart() throws SQLException { return ret("nullsAreSortedAtStart", false); }
	public boolean nullsAreSortedAtEnd() throws SQLException { return ret("nullsAreSortedAtEnd", false); }
	public boolean nullPlusNonNullIsNull() throws SQLException { return ret("nullPlusNonNullIsNull", true); }
	public boolean usesLocalFiles() throws SQLException { return ret("usesLocalFiles", false); }
	public boolean usesLocalFilePerTable() throws SQLException { return ret("usesLocalFilePerTable", false); }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return ret("supportsAlterTableWithAddColumn", false); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return ret("supportsAlterTableWithDropColumn", false); }
	public boolean supportsColumnAliasing() throws SQLException { return ret("supportsColumnAliasing", true); }
	public boolean supportsTableCorrelationNames() throws SQLException { return ret("supportsTableCorrelationNames", true); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return ret("supportsDifferentTableCorrelationNames", false); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return ret("supportsExpressionsInOrderBy", false); }
	public boolean supportsOrderByUnrelated() throws SQLException { return ret("supportsOrderByUnrelated", false); }
	public boolean supportsGroupBy() throws SQLException { return ret("supportsGroupBy", true); }
	public boolean supportsGroupByUnrelated() throws SQLException { return ret("supportsGroupByUnrelated", false); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return ret("supportsGroupByBeyondSelect", true); }
	public boolean supportsLikeEscapeClause() throws SQLException { return ret("supportsLikeEscapeClause", true); }
	public boolean supportsNonNullableColumns() throws SQLException { return ret("supportsNonNullableColumns", true); }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return ret("supportsMinimumSQLGrammar", true); }
	public boolean supportsCoreSQLGrammar() throws SQLException { return ret("supportsCoreSQLGrammar", false); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return ret("supportsExtendedSQLGrammar", false); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return ret("supportsANSI92EntryLevelSQL", true); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return ret("supportsANSI92IntermediateSQL", false); }
	public boolean supportsANSI92FullSQL() throws SQLException { return ret("supportsANSI92FullSQL", false); }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return ret("supportsIntegrityEnhancementFacility", true); }
	public boolean supportsOuterJoins() throws SQLException { return ret("supportsOuterJoins", true); }
	public boolean supportsFullOuterJoins() throws SQLException { return ret("supportsFullOuterJoins", false); }
	public boolean supportsLimitedOuterJoins() throws SQLException { return ret("supportsLimitedOuterJoins", true); }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return ret("supportsSubqueriesInComparisons", true); }
	public boolean supportsSubqueriesInExists() throws SQLException { return ret("supportsSubqueriesInExists", true); }
	public boolean supportsSubqueriesInIns() throws SQLException { return ret("supportsSubqueriesInIns", true); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return ret("supportsSubqueriesInQuantifieds", true); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return ret("supportsCorrelatedSubqueries", true); }
	public boolean supportsUnion() throws SQLException { return ret("supportsUnion", true); }
	public boolean supportsUnionAll() throws SQLException { return ret("supportsUnionAll", true); }

//******************************************************************************************
// Limits (0 = no known limit).
//******************************************************************************************

	public int getMaxStatementLength() throws SQLException { return ret("getMaxStatementLength", SesamDef.MAX_STATEMENT_LENGTH); }
	/**
	 * Both this limit and the statement length limit come from SesamDef rather than from literals.
	 */
	public int getMaxColumnsInTable() throws SQLException { return ret("getMaxColumnsInTable", SesamDef.MAX_COLS); }
	public int getMaxCursorNameLength() throws SQLException { return ret("getMaxCursorNameLength", 128); }
	/**
	 * Catalog and user names are limited to 18 characters, schema, table and column names to 31.
	 */
	public int getMaxCatalogNameLength() throws SQLException { return ret("getMaxCatalogNameLength", 18); }
	public int getMaxSchemaNameLength() throws SQLException { return ret("getMaxSchemaNameLength", 31); }
	public int getMaxTableNameLength() throws SQLException { return ret("getMaxTableNameLength", 31); }
	public int getMaxColumnNameLength() throws SQLException { return ret("getMaxColumnNameLength", 31); }
	public int getMaxUserNameLength() throws SQLException { return ret("getMaxUserNameLength", 18); }
	public int getMaxBinaryLiteralLength() throws SQLException { return ret("getMaxBinaryLiteralLength", 0); }
	public int getMaxCharLiteralLength() throws SQLException { return ret("getMaxCharLiteralLength", 0); }
	public int getMaxColumnsInGroupBy() throws SQLException { return ret("getMaxColumnsInGroupBy", 0); }
	public int getMaxColumnsInIndex() throws SQLException { return ret("getMaxColumnsInIndex", 0); }
	public int getMaxColumnsInOrderBy() throws SQLException { return ret("getMaxColumnsInOrderBy", 0); }
	public int getMaxColumnsInSelect() throws SQLException { return ret("getMaxColumnsInSelect", 0); }
	public int getMaxIndexLength() throws SQLException { return ret("getMaxIndexLength", 0); }
	public int getMaxProcedureNameLength() throws SQLException { return ret("getMaxProcedureNameLength", 0); }
	public int getMaxRowSize() throws SQLException { return ret("getMaxRowSize", 0); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return ret("doesMaxRowSizeIncludeBlobs", false); }
	public int getMaxStatements() throws SQLException { return ret("getMaxStatements", 0); }
	public int getMaxTablesInSelect() throws SQLException { return ret("getMaxTablesInSelect", 0); }

//******************************************************************************************
// Internal.
//******************************************************************************************

	/**
	 * A result built by the driver alone (no SQL is sent).
	 */
	private ResultSet local(String func, int op) throws SQLException
	{
		// open comes before checkConnState so that a closed metadata object reports 08003 before
		// m_conn is dereferenced.
		open(func);
		m_conn.checkConnState(func);
		if (traceOn()) println(4, func + " -->.");
		// Each call creates a new statement. The null SQL and the result kind op ask it for a
		// fixed metadata set, and the returned ResultSet belongs to that statement.
		return ((SesamStatement) m_conn.createStatement()).executeQuery(null, op);
	}

	/**
	 * Prepares the catalog SQL on a statement of its own, binds the arguments and runs it as a
	 * metadata result of kind op.
	 */
	private ResultSet query(String func, StringBuilder sql, List<String> args, int op) throws SQLException
	{
		open(func);
		m_conn.checkConnState(func);
		if (traceOn()) println(4, func + " --> " + sql + " " + args);
		// A new prepared statement per call, so concurrent metadata results do not share a
		// statement.
		SesamPreparedStatement ps = (SesamPreparedStatement) m_conn.prepareStatement(sql.toString());
		try {
			// Parameters are bound 1-based in list order and always as strings. A value such as
			// the scope "2" relies on a CAST in the SQL to get its type.
			for (int i = 0; i < args.size(); i++)
				ps.setString(i + 1, args.get(i));
			// On success the statement is left open, since the returned result set still reads
			// from it.
			return ps.executeQuery(op);
		}
		catch (SQLException e) {
			// On failure the statement is closed here because the caller never receives it. A
			// second error from close is swallowed so the original exception is the one rethrown.
			try { ps.close(); } catch (SQLException e2) { ; }
			throw e;
		}
	}

	/**
	 * Foreign key columns with their referenced (primary or unique key) columns, restricted to the
	 * given parent and foreign tables.
	 */
	private ResultSet keys(String func, String pCatalog, String pSchema, String pTable, String fCatalog, String fSchema, String fTable, int op)
		throws SQLException
	{
		// The parent side (p) fills columns 1-4 and the foreign side (f) columns 5-8. KEY_SEQ (9)
		// is the foreign column's position; the update and delete rules are 10-11, the constraint
		// names 12-13 and deferrability 14. Each foreign key column is paired with the referenced
		// column holding the same position, so a two-column key gives two rows. Deferrability is
		// not-deferrable when IS_DEFERRABLE is 'NO', otherwise initially deferred or initially
		// immediate per INITIALLY_DEFERRED.
		StringBuilder sql = new StringBuilder("SELECT p.TABLE_CATALOG, p.TABLE_SCHEMA, p.TABLE_NAME, p.COLUMN_NAME, f.TABLE_CATALOG, f.TABLE_SCHEMA, f.TABLE_NAME, f.COLUMN_NAME, "
			+ "CAST(f.ORDINAL_POSITION AS SMALLINT), " + rule("r.UPDATE_RULE") + ", " + rule("r.DELETE_RULE") + ", r.CONSTRAINT_NAME, r.UNIQUE_CONSTRAINT_NAME, CAST(CASE WHEN t.IS_DEFERRABLE = 'NO' THEN "
			+ importedKeyNotDeferrable + " WHEN t.INITIALLY_DEFERRED = 'YES' THEN " + importedKeyInitiallyDeferred + " ELSE " + importedKeyInitiallyImmediate + " END AS SMALLINT)"
			+ " FROM" + IS + "REFERENTIAL_CONSTRAINTS r," + IS + "TABLE_CONSTRAINTS t," + IS + "KEY_COLUMN_USAGE f," + IS + "KEY_COLUMN_USAGE p"
			+ " WHERE " + eq3("t.CONSTRAINT_", "r.CONSTRAINT_") + " AND " + eq3("f.CONSTRAINT_", "r.CONSTRAINT_") + " AND " + eq3("p.CONSTRAINT_", "r.UNIQUE_CONSTRAINT_")
			+ " AND p.ORDINAL_POSITION = f.POSITION_IN_UNIQUE_CONSTRAINT");
		List<String> args = new ArrayList<String>();
		cond(sql, args, "p.TABLE_CATALOG", pCatalog, false);
		cond(sql, args, "p.TABLE_SCHEMA", pSchema, false);
		cond(sql, args, "p.TABLE_NAME", pTable, false);
		cond(sql, args, "f.TABLE_CATALOG", fCatalog, false);
		cond(sql, args, "f.TABLE_SCHEMA", fSchema, false);
		cond(sql, args, "f.TABLE_NAME", fTable, false);
		// Imported keys sort by parent table, then KEY_SEQ. Exported keys and the cross reference
		// both take the other branch and sort by foreign table.
		sql.append(op == SesamResultTypes.RT_IMPORTED_KEYS ? " ORDER BY 1, 2, 3, 9" : " ORDER BY 5, 6, 7, 9");
		return query(func, sql, args, op);
	}

	/**
	 * Appends "AND col = ?" (or "LIKE ?" for a pattern) and keeps the value for binding; a null
	 * value leaves the condition out.
	 */
	private static void cond(StringBuilder sql, List<String> args, String col, String val, boolean pattern)
	{
		// Only null skips the condition; an empty string is still appended and bound, so it
		// matches only empty names.
		if (val == null)
			return;
		// E.g. cond(sql, args, "TABLE_NAME", "EMP%", true) appends " AND TABLE_NAME LIKE ? ESCAPE
		// '\'" and adds "EMP%". The Java literal '\\' puts a single backslash into the SQL.
		sql.append(" AND ").append(col).append(pattern ? " LIKE ? ESCAPE '\\'" : " = ?");
		args.add(val);
	}

	/** Joins two INFORMATION_SCHEMA rows on catalog, schema and name, e.g. "k.CONSTRAINT_". */
	private static String eq3(String l, String r)
	{
		// E.g. eq3("p.CONSTRAINT_", "r.UNIQUE_CONSTRAINT_") yields p.CONSTRAINT_CATALOG =
		// r.UNIQUE_CONSTRAINT_CATALOG AND the same for SCHEMA and NAME. Both prefixes must end
		// just before the suffix.
		return l + "CATALOG = " + r + "CATALOG AND " + l + "SCHEMA = " + r + "SCHEMA AND " + l + "NAME = " + r + "NAME";
	}

	/** A count as SMALLINT, cut to 32767 (the metadata set reads these as shorts). */
	private static String sm(String expr)
	{
		// The expression is written into the output twice, so it must be a plain expression. E.g.
		// 65535 becomes 32767. A null stays null: NULL > 32767 is not true, so the ELSE branch
		// returns the null.
		return "CAST(CASE WHEN " + expr + " > 32767 THEN 32767 ELSE " + expr + " END AS SMALLINT)";
	}

	/** The JDBC code of a referential action. */
	private static String rule(String col)
	{
		// The importedKey constants are inlined into the SQL as numbers. 'CASCADE', 'RESTRICT',
		// 'SET NULL' and 'SET DEFAULT' map to their codes; any other value, including 'NO ACTION'
		// or null, gives importedKeyNoAction.
		return "CAST(CASE " + col + " WHEN 'CASCADE' THEN " + importedKeyCascade + " WHEN 'RESTRICT' THEN " + importedKeyRestrict + " WHEN 'SET NULL' THEN "
			+ importedKeySetNull + " WHEN 'SET DEFAULT' THEN " + importedKeySetDefault + " ELSE " + importedKeyNoAction + " END AS SMALLINT)";
	}

	/** Part (0 major, 1 minor) of the server's version string, 0 if it has no such number. */
	private int version(String func, int part) throws SQLException
	{
		// Strips leading non-digits, then splits on runs of non-digits. E.g. "V7.2.1 build"
		// becomes "7.2.1 build", then ["7", "2", "1"]: major 7, minor 2. A null version becomes
		// "null", then "", then [""], so the result is 0.
		String[] p = String.valueOf(open(func).getDBVersion()).replaceFirst("^\\D+", "").split("\\D+");
		// Only parts of 1 to 9 digits are parsed, which always fit an int, so parseInt never
		// overflows here. A missing part gives 0, e.g. minor of "7".
		return (p.length > part && p[part].length() > 0 && p[part].length() < 10) ? Integer.parseInt(p[part]) : 0;
	}

	/** After close() the connection is gone: 08003, as the connection reports it. */
	private SesamDBInfo open(String func) throws SQLException
	{
		// Returns m_dbinfo so callers can chain open(func).getX(). It does not itself call
		// checkConnState.
		if (m_conn == null)
			SesamMsg.error(m_uid, func, "08003");
		return m_dbinfo;
	}

	private ResultSet notSupported(String func) throws SQLException
	{
		// Traces the request before reporting IM001, under the name featureNotSupported rather
		// than func.
		if (traceOn()) println(4, func + " -->.");
		SesamMsg.error(m_uid, "featureNotSupported", "IM001");
		return null;
	}

	/**
	 * One overload per result type, so each constant answer is traced at level 4 and returned
	 * unchanged.
	 */
	private boolean ret(String func, boolean r) { if (traceOn()) println(4, func + " <- <" + r + ">"); return r; }
	private int ret(String func, int r) { if (traceOn()) println(4, func + " <- <" + r + ">"); return r; }
	private String ret(String func, String r) { if (traceOn()) println(4, func + " <- <" + r + ">"); return r; }
}

/*
 * Calls DatabaseMetaData methods on a catalog that createTables builds once, with keyed tables, a
 * view, foreign keys and a user with grants. Most tests share the static connection con and its
 * metadata object md, which were opened with prefetch 3, so any answer of more than three rows
 * comes in several packages. scalarAnswers and metaDataOfClosedConnection open their own
 * connections, so that setting read-only or closing does not affect the shared one. Each result
 * set is compared as a list of strings built by rows.
 */
package de.allevel.sesam.dbaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DatabaseMetaData jobs against the stand-in server, through Connection.getMetaData() only. */
class DatabaseMetaDataTest {
  /**
   * Catalog name given to StandIn.url; it also appears as TABLE_CAT in the expected strings, so
   * changing it means editing those too.
   */
  private static final String CAT = "DMD";
  private static Connection con;
  private static DatabaseMetaData md;

  @BeforeAll
  static void createTables() throws Exception {
    Properties p = new Properties();
    p.setProperty("user", "scott");
    p.setProperty("password", "tiger");
    p.setProperty("prefetch", "3"); // result rows come in packages of 3
    con = DriverManager.getConnection(StandIn.url(CAT), p);
    try (Statement st = con.createStatement()) {
      // item has one column of each mapped type plus the named constraints item_pk and item_code,
      // which the column, key, index and privilege tests expect by name.
      st.executeUpdate("CREATE TABLE item (id INTEGER NOT NULL, code CHAR(4) NOT NULL, name VARCHAR(40) DEFAULT 'none',"
          + " qty SMALLINT DEFAULT 0, big BIGINT, price NUMERIC(9,2), rate DECIMAL(7,3), r REAL, f FLOAT, dp DOUBLE PRECISION,"
          + " d DATE, tm TIME, ts TIMESTAMP, CONSTRAINT item_pk PRIMARY KEY (id), CONSTRAINT item_code UNIQUE (code))");
      st.executeUpdate("CREATE VIEW item_view AS SELECT id, name FROM item");
      st.executeUpdate("CREATE TABLE item_part (part INTEGER NOT NULL, item INTEGER, CONSTRAINT part_pk PRIMARY KEY (part),"
          + " CONSTRAINT part_item FOREIGN KEY (item) REFERENCES item (id) ON DELETE CASCADE)");
      // The primary key lists k4..k1, and its four columns fill more than one package of 3 rows.
      st.executeUpdate("CREATE TABLE items (k4 INTEGER NOT NULL, k3 CHAR(2) NOT NULL, k2 DECIMAL(8,3) NOT NULL, k1 SMALLINT NOT NULL,"
          + " u INTEGER, PRIMARY KEY (k4, k3, k2, k1), CONSTRAINT items_u UNIQUE (u))");
      // loose has no primary key, and both of its unique constraints cover nullable columns;
      // loose_1 is declared first.
      st.executeUpdate("CREATE TABLE loose (a INTEGER, b CHAR(3), c INTEGER, CONSTRAINT loose_1 UNIQUE (b, c), CONSTRAINT loose_2 UNIQUE (a))");
      st.executeUpdate("CREATE TABLE pair (a INTEGER NOT NULL, b INTEGER NOT NULL, CONSTRAINT pair_ab UNIQUE (a, b))");
      // The foreign key names x before y, which is the reverse of the table's column order, so
      // pairing must follow the constraint positions.
      st.executeUpdate("CREATE TABLE pair_ref (id INTEGER PRIMARY KEY, y INTEGER, x INTEGER, CONSTRAINT pair_fk FOREIGN KEY (x, y)"
          + " REFERENCES pair (a, b) ON UPDATE SET NULL ON DELETE SET DEFAULT)");
      // The grants to clerk are the only rows the privilege tests expect.
      st.executeUpdate("CREATE USER clerk PASSWORD 'c'");
      st.executeUpdate("GRANT SELECT, UPDATE ON item TO clerk");
    }
    md = con.getMetaData();
  }

  @AfterAll
  static void close() throws SQLException {
    con.close();
  }

  /** Each row's values of the given columns, joined with '|'; closes the result set. */
  private static List<String> rows(ResultSet rs, String... cols) throws SQLException {
    List<String> out = new ArrayList<>();
    try (rs) {
      while (rs.next()) {
        StringJoiner j = new StringJoiner("|");
        for (String c : cols) j.add(String.valueOf(rs.getString(c)));
        out.add(j.toString());
      }
    }
    return out;
  }

  /**
   * Column lists for getTables, the four key methods and getBestRowIdentifier.
   */
  private static final String[] TAB = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS"};
  private static final String[] KEYS = {"PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT",
      "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY"};
  private static final String[] BEST = {"SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
      "DECIMAL_DIGITS", "PSEUDO_COLUMN"};

  @Test
  void scalarAnswers() throws Exception {
    // A separate connection is needed because setReadOnly(true) below would otherwise leave the
    // shared connection read-only.
    try (Connection c = DriverManager.getConnection(StandIn.url(CAT), "scott", "tiger")) {
      DatabaseMetaData m = c.getMetaData();
      assertEquals("H2 stand-in", m.getDatabaseProductName());
      assertEquals(org.h2.engine.Constants.FULL_VERSION, m.getDatabaseProductVersion());
      assertEquals("scott", m.getUserName());
      assertEquals("de.allevel.sesam.dbaccess", m.getDriverName());
      assertEquals("5.0A00", m.getDriverVersion());
      assertEquals(5, m.getDriverMajorVersion());
      assertEquals(0, m.getDriverMinorVersion());
      assertEquals(StandIn.url(CAT), m.getURL());
      assertFalse(m.isReadOnly());
      c.setReadOnly(true);
      // isReadOnly follows the connection's current state rather than a value fixed when
      // getMetaData was called.
      assertTrue(m.isReadOnly());
      assertEquals(Connection.TRANSACTION_REPEATABLE_READ, m.getDefaultTransactionIsolation());
      // 1, 2, 4 and 8 are Connection's READ_UNCOMMITTED, READ_COMMITTED, REPEATABLE_READ and
      // SERIALIZABLE constants.
      for (int level : new int[] {1, 2, 4, 8}) assertTrue(m.supportsTransactionIsolationLevel(level));
      assertFalse(m.supportsTransactionIsolationLevel(Connection.TRANSACTION_NONE));
      assertEquals("CONCAT,LCASE,LENGTH,LOCATE,LTRIM,RTRIM,SUBSTRING", m.getStringFunctions());
      assertEquals("CURDATE,CURTIME,NOW", m.getTimeDateFunctions());
      assertEquals("DATABASE,USER", m.getSystemFunctions());
      assertEquals("", m.getNumericFunctions());
      assertEquals("\"", m.getIdentifierQuoteString());
      assertEquals(32000, m.getMaxStatementLength());
    }
  }

  @Test
  void tablesSchemasCatalogsTableTypes() throws Exception {
    // Rows are ordered by type and then by name, so the view ITEM_VIEW comes after the three
    // tables; REMARKS is null.
    assertEquals(List.of("DMD|PUBLIC|ITEM|TABLE|null", "DMD|PUBLIC|ITEMS|TABLE|null", "DMD|PUBLIC|ITEM_PART|TABLE|null",
        "DMD|PUBLIC|ITEM_VIEW|VIEW|null"), rows(md.getTables(CAT, "PUB%", "ITEM%", null), TAB));
    // "_" matches any one character unless escaped with getSearchStringEscape()
    String esc = md.getSearchStringEscape();
    // With the escape, the underscore matches only itself, so ITEMS, whose fifth character is S,
    // drops out.
    assertEquals(List.of("ITEM_PART", "ITEM_VIEW"), rows(md.getTables(null, null, "ITEM" + esc + "_%", null), "TABLE_NAME"));
    assertEquals(List.of("ITEM", "ITEMS", "ITEM_PART"), rows(md.getTables(null, null, "ITEM%", new String[] {"TABLE"}), "TABLE_NAME"));
    assertEquals(List.of("ITEM_VIEW"), rows(md.getTables(null, null, "ITEM%", new String[] {"VIEW"}), "TABLE_NAME"));
    // An unknown catalog gives an empty result, not an error.
    assertEquals(List.of(), rows(md.getTables("OTHER", null, "ITEM", null), "TABLE_NAME"));
    // Null patterns and types select everything, including INFORMATION_SCHEMA views.
    List<String> all = rows(md.getTables(null, null, null, null), TAB);
    assertTrue(all.contains("DMD|PUBLIC|PAIR|TABLE|null"), all::toString);
    assertTrue(all.contains("DMD|INFORMATION_SCHEMA|TABLES|VIEW|null"), all::toString);
    assertEquals(List.of("INFORMATION_SCHEMA", "PUBLIC"), rows(md.getSchemas(), "TABLE_SCHEM"));
    assertEquals(List.of(CAT), rows(md.getCatalogs(), "TABLE_CAT"));
    assertEquals(List.of("TABLE", "VIEW"), rows(md.getTableTypes(), "TABLE_TYPE"));
  }

  /** 13 columns in packages of 3 rows. */
  @Test
  void columns() throws Exception {
    // The 13 rows arrive in five packages of up to 3. BIGINT is reported as DECIMAL(19,0), and
    // CHAR_OCTET_LENGTH is set only for the character columns.
    assertEquals(List.of(
        "DMD|PUBLIC|ITEM|ID|4|INTEGER|10|0|10|0|null|null|1|NO",
        "DMD|PUBLIC|ITEM|CODE|1|CHARACTER|4|null|null|0|null|4|2|NO",
        "DMD|PUBLIC|ITEM|NAME|12|CHARACTER VARYING|40|null|null|1|'none'|40|3|YES",
        "DMD|PUBLIC|ITEM|QTY|5|SMALLINT|5|0|10|1|0|null|4|YES",
        "DMD|PUBLIC|ITEM|BIG|3|DECIMAL|19|0|10|1|null|null|5|YES",
        "DMD|PUBLIC|ITEM|PRICE|2|NUMERIC|9|2|10|1|null|null|6|YES",
        "DMD|PUBLIC|ITEM|RATE|3|DECIMAL|7|3|10|1|null|null|7|YES",
        "DMD|PUBLIC|ITEM|R|7|REAL|7|null|2|1|null|null|8|YES",
        "DMD|PUBLIC|ITEM|F|6|FLOAT|15|null|2|1|null|null|9|YES",
        "DMD|PUBLIC|ITEM|DP|8|DOUBLE PRECISION|15|null|2|1|null|null|10|YES",
        "DMD|PUBLIC|ITEM|D|91|DATE|10|null|null|1|null|null|11|YES",
        "DMD|PUBLIC|ITEM|TM|92|TIME|12|3|null|1|null|null|12|YES",
        "DMD|PUBLIC|ITEM|TS|93|TIMESTAMP|23|3|null|1|null|null|13|YES"),
        rows(md.getColumns(CAT, "PUBLIC", "ITEM", null), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
            "TYPE_NAME", "COLUMN_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "COLUMN_DEF", "CHAR_OCTET_LENGTH",
            "ORDINAL_POSITION", "IS_NULLABLE"));
    // K_ matches only two-character names that start with K; rows come in column order K4..K1, not
    // sorted by name, and ITEM has no such column.
    assertEquals(List.of("ITEMS|K4", "ITEMS|K3", "ITEMS|K2", "ITEMS|K1"), rows(md.getColumns(null, null, "ITEM%", "K_"), "TABLE_NAME", "COLUMN_NAME"));
  }

  @Test
  void keysAndIndexes() throws Exception {
    assertEquals(List.of("DMD|PUBLIC|ITEM|ID|1|ITEM_PK"), rows(md.getPrimaryKeys(CAT, "PUBLIC", "ITEM"),
        "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"));
    // The single foreign key is seen from both ends: its update rule shows as restrict where the
    // DDL named none, and its delete rule as cascade.
    List<String> fk = List.of("DMD|PUBLIC|ITEM|ID|DMD|PUBLIC|ITEM_PART|ITEM|1|" + DatabaseMetaData.importedKeyRestrict + "|"
        + DatabaseMetaData.importedKeyCascade + "|PART_ITEM|ITEM_PK|" + DatabaseMetaData.importedKeyNotDeferrable);
    assertEquals(fk, rows(md.getImportedKeys(null, null, "ITEM_PART"), KEYS));
    assertEquals(fk, rows(md.getExportedKeys(null, null, "ITEM"), KEYS));
    assertEquals(fk, rows(md.getCrossReference(CAT, "PUBLIC", "ITEM", CAT, "PUBLIC", "ITEM_PART"), KEYS));
    // With the parent and child tables swapped there is no matching key, so the result is empty.
    assertEquals(List.of(), rows(md.getCrossReference(null, null, "ITEM_PART", null, null, "ITEM"), KEYS));
    // unique=true limits the rows to unique indexes, here one per constraint; TYPE 3 is
    // tableIndexOther, and the rows are sorted by index name, so ITEM_CODE comes first.
    assertEquals(List.of("DMD|PUBLIC|ITEM|0|ITEM_CODE|3|1|CODE|null", "DMD|PUBLIC|ITEM|0|ITEM_PK|3|1|ID|null"),
        rows(md.getIndexInfo(null, null, "ITEM", false, true), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE",
            "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "CARDINALITY"));
    // SCOPE repeats the bestRowSession argument (2); PSEUDO_COLUMN 1 is bestRowNotPseudo.
    assertEquals(List.of("2|ID|4|INTEGER|10|null|0|1"), rows(md.getBestRowIdentifier(null, null, "ITEM", DatabaseMetaData.bestRowSession, true), BEST));
  }

  @Test
  void privilegesTypeInfoUdts() throws Exception {
    // IT_M matches four-character names only, so ITEMS is excluded and only ITEM's two grants
    // appear.
    assertEquals(List.of("DMD|PUBLIC|ITEM|CLERK|SELECT|NO", "DMD|PUBLIC|ITEM|CLERK|UPDATE|NO"),
        rows(md.getTablePrivileges(null, "PUBLIC", "IT_M"), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"));
    // Table-level grants appear for each matching column; C% matches only CODE.
    assertEquals(List.of("DMD|PUBLIC|ITEM|CODE|CLERK|SELECT|NO", "DMD|PUBLIC|ITEM|CODE|CLERK|UPDATE|NO"),
        rows(md.getColumnPrivileges(CAT, "PUBLIC", "ITEM", "C%"), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"));
    // Rows are ordered by DATA_TYPE; there is no row for BIGINT or BOOLEAN.
    assertEquals(List.of("CHARACTER|1|256|'|length|null", "NUMERIC|2|31|null|precision,scale|10", "DECIMAL|3|31|null|precision,scale|10",
        "INTEGER|4|10|null|null|10", "SMALLINT|5|5|null|null|10", "FLOAT|6|21|null|precision|2", "REAL|7|21|null|null|2",
        "DOUBLE PRECISION|8|53|null|null|2", "CHARACTER VARYING|12|32000|'|max length|null", "DATE|91|10|DATE'|null|null",
        "TIME(3)|92|12|TIME'|null|null", "TIMESTAMP(3)|93|23|TIMESTAMP'|null|null"),
        rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "CREATE_PARAMS", "NUM_PREC_RADIX"));
    // The result has a column layout but no rows.
    try (ResultSet rs = md.getUDTs(null, null, null, null)) {
      assertEquals(6, rs.getMetaData().getColumnCount());
      assertFalse(rs.next());
    }
  }

  @Test
  void unsupportedMethodReportsIM001() {
    // IM001 is what an unsupported metadata method reports.
    assertEquals("IM001", assertThrows(SQLException.class, () -> md.getProcedures(null, null, null)).getSQLState());
  }

  /** Only the first constraint's rows: the primary key across packages, else (nullable) the first unique one. */
  @Test
  void bestRowIdentifierKeepsFirstConstraint() throws Exception {
    // Scope 0 is bestRowTemporary. The four primary key rows span two packages of 3 and keep the
    // key order, and item u's unique key adds nothing.
    assertEquals(List.of("0|K4|4|INTEGER|10|null|0|1", "0|K3|1|CHARACTER|2|null|null|1", "0|K2|3|DECIMAL|8|null|3|1",
        "0|K1|5|SMALLINT|5|null|0|1"), rows(md.getBestRowIdentifier(null, null, "ITEMS", DatabaseMetaData.bestRowTemporary, true), BEST));
    // Without a primary key, loose_1's columns B (CHAR(3), type 1) and C are returned, while
    // loose_2 is not.
    assertEquals(List.of("B|1|3|null", "C|4|10|0"), rows(md.getBestRowIdentifier(null, null, "LOOSE", 0, true),
        "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE", "DECIMAL_DIGITS"));
    // With nullable=false the result is empty, because every unique column of loose allows nulls.
    assertEquals(List.of(), rows(md.getBestRowIdentifier(null, null, "LOOSE", 0, false), BEST));
  }

  /** A two-column key pairs the columns by position in the referenced unique constraint; rules map to JDBC codes. */
  @Test
  void compoundForeignKeyOnUniqueConstraint() throws Exception {
    // SET NULL and SET DEFAULT map to their importedKey codes; 7 is importedKeyNotDeferrable.
    String rules = "|" + DatabaseMetaData.importedKeySetNull + "|" + DatabaseMetaData.importedKeySetDefault + "|PAIR_FK|PAIR_AB|7";
    // X, first in the FOREIGN KEY list, pairs with A and Y pairs with B, whatever the table's
    // column order.
    assertEquals(List.of("DMD|PUBLIC|PAIR|A|DMD|PUBLIC|PAIR_REF|X|1" + rules, "DMD|PUBLIC|PAIR|B|DMD|PUBLIC|PAIR_REF|Y|2" + rules),
        rows(md.getImportedKeys(null, null, "PAIR_REF"), KEYS));
  }

  /** Closing the connection does not fail on its metadata object, which then reports 08003. */
  @Test
  void metaDataOfClosedConnection() throws Exception {
    // A separate connection to the same catalog, so closing it leaves the shared con open.
    Connection c = StandIn.connect(CAT);
    DatabaseMetaData m = c.getMetaData();
    c.close();
    // 08003 is the standard SQLState for a connection that does not exist.
    assertEquals("08003", assertThrows(SQLException.class, () -> m.getTables(null, null, "ITEM", null)).getSQLState());
    assertEquals("08003", assertThrows(SQLException.class, m::getUserName).getSQLState());
  }
}

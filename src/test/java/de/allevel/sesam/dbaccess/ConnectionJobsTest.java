/*
 * Exercises the driver's connection-level behaviour end to end through plain JDBC calls. It covers
 * driver lookup and URL checks, autocommit with commit and rollback, isolation level and
 * read-only, catalog and schema switching, JDBC escape translation, warning chains and close. Each
 * test uses its own database name, so the tests share no tables. Small helpers run one query or
 * update on a short-lived statement and assert the SQLSTATE of an expected SQLException.
 */
package de.allevel.sesam.dbaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;
import java.util.ServiceLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The connection jobs of the driver end to end against the stand-in, public JDBC calls only. */
class ConnectionJobsTest {

  /**
   * Fails unless call throws an SQLException whose SQLSTATE equals sqlState; no exception or
   * another exception type also fails.
   */
  private static void state(String sqlState, Executable call) {
    assertEquals(sqlState, assertThrows(SQLException.class, call).getSQLState());
  }

  /**
   * Opens a statement for just this query and closes it again; isolationAndReadOnly avoids this
   * overload for the reason given there.
   */
  private static String one(Connection c, String sql) throws SQLException {
    try (Statement st = c.createStatement()) {
      return one(st, sql);
    }
  }

  /**
   * Returns the first column of the first row as a string, fails if the query has no rows, and
   * ignores further rows.
   */
  private static String one(Statement st, String sql) throws SQLException {
    try (ResultSet rs = st.executeQuery(sql)) {
      assertTrue(rs.next());
      return rs.getString(1);
    }
  }

  private static void update(Connection c, String sql) throws SQLException {
    try (Statement st = c.createStatement()) {
      st.executeUpdate(sql);
    }
  }

  /**
   * Builds Properties from alternating keys and values; an odd count fails, for example props("a",
   * "1", "b") reads kv[3] and throws ArrayIndexOutOfBoundsException.
   */
  private static Properties props(String... kv) {
    Properties p = new Properties();
    for (int i = 0; i < kv.length; i += 2) {
      p.setProperty(kv[i], kv[i + 1]);
    }
    return p;
  }

  /** Job 1: register, find through META-INF/services, accept URLs, property info, connect. */
  @Test
  void driverRegistersAcceptsAndConnects() throws Exception {
    String url = StandIn.url("CJ_DRV");
    // Looks the driver class up among the java.sql.Driver providers that ServiceLoader reads from
    // META-INF/services, comparing types without creating instances.
    assertTrue(ServiceLoader.load(Driver.class).stream().anyMatch(p -> p.type() == SesamDriver.class));
    Driver d = DriverManager.getDriver(url);
    assertTrue(d instanceof SesamDriver);
    // Only the jdbc:sesam form is accepted, and null is refused. connect returns null for an
    // unaccepted URL, as JDBC requires, so DriverManager can try other drivers.
    assertTrue(d.acceptsURL("jdbc:sesam://h:1/db"));
    assertFalse(d.acceptsURL("jdbc:other://h:1/db"));
    assertFalse(d.acceptsURL("xxxx:sesam://h:1/db"));
    assertFalse(d.acceptsURL(null));
    assertNull(d.connect("jdbc:other://h:1/db", new Properties()));

    // The entries come back in the order user, password, prefetch, with the password value masked.
    DriverPropertyInfo[] info = d.getPropertyInfo(url, props("user", "scott", "password", "tiger", "prefetch", "7"));
    assertEquals("user", info[0].name);
    assertEquals("scott", info[0].value);
    assertEquals("*****", info[1].value);
    assertEquals("7", info[2].value);

    // With valid options the connection has no warnings, and the user and the URL's database name
    // appear in metadata and catalog.
    try (Connection c = DriverManager.getConnection(url,
        props("user", "scott", "password", "tiger", "prefetch", "5", "loglevel", "31"))) {
      assertEquals("scott", c.getMetaData().getUserName());
      assertEquals("CJ_DRV", c.getCatalog());
      assertNull(c.getWarnings());
      assertEquals("1", one(c, "SELECT 1"));
    }
    // prefetch 0 still yields a connection, but with 01S02, the SQLSTATE for an option value the
    // driver changed.
    try (Connection c = DriverManager.getConnection(url, props("user", "u", "password", "p", "prefetch", "0"))) {
      assertEquals("01S02", c.getWarnings().getSQLState());
      assertEquals("1", one(c, "SELECT 1"));
    }

    // A URL without // before the host and one with a non-numeric port are both refused with
    // HY090.
    state("HY090", () -> DriverManager.getConnection("jdbc:sesam:127.0.0.1", "u", "p"));
    state("HY090", () -> DriverManager.getConnection("jdbc:sesam://127.0.0.1:abc/CJ_DRV", "u", "p"));
    // Port 0 lets the operating system pick a free port. Closing the socket at once leaves a port
    // with nothing listening, so the connect fails with 08001.
    int free;
    try (ServerSocket s = new ServerSocket(0)) {
      free = s.getLocalPort();
    }
    state("08001", () -> DriverManager.getConnection("jdbc:sesam://127.0.0.1:" + free + "/CJ_DRV", "u", "p"));
  }

  /** Job 4: autocommit by default; commit shows rows to a second connection, rollback takes them back. */
  @Test
  void commitAndRollback() throws Exception {
    try (Connection a = StandIn.connect("CJ_TX"); Connection b = StandIn.connect("CJ_TX")) {
      // Connections start in autocommit mode, where a commit is no error but leaves a 01000
      // warning.
      assertTrue(a.getAutoCommit());
      update(a, "CREATE TABLE tx (i INTEGER)");
      a.commit();
      assertEquals("01000", a.getWarnings().getSQLState());

      a.setAutoCommit(false);
      assertFalse(a.getAutoCommit());
      update(a, "INSERT INTO tx VALUES (1)");
      // b is a separate session and does not see a's uncommitted insert: 0 before the commit, 1
      // after.
      assertEquals("0", one(b, "SELECT COUNT(*) FROM tx"));
      a.commit();
      assertEquals("1", one(b, "SELECT COUNT(*) FROM tx"));

      update(a, "INSERT INTO tx VALUES (2)");
      assertEquals("2", one(a, "SELECT COUNT(*) FROM tx"));
      a.rollback();
      // The rollback removes only row 2, the insert since the last commit, so both sessions count
      // 1.
      assertEquals("1", one(a, "SELECT COUNT(*) FROM tx"));
      assertEquals("1", one(b, "SELECT COUNT(*) FROM tx"));

      update(a, "INSERT INTO tx VALUES (3)");
      a.setAutoCommit(true); // commits the open transaction
      assertEquals("2", one(b, "SELECT COUNT(*) FROM tx"));
    }
  }

  /** Job 5: isolation level and read-only reach the server with the next statement (msg 3). */
  @Test
  void isolationAndReadOnly() throws Exception {
    String iso = "SELECT ISOLATION_LEVEL FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID()";
    // One statement for all: closing a used statement sends a drop, which leaves the transaction
    // marked open (HY011) even in autocommit mode until the next statement commits.
    try (Connection c = StandIn.connect("CJ_ISO"); Statement st = c.createStatement()) {
      // The default level is REPEATABLE_READ. The iso query reads the level the server session
      // really uses, which a change only reaches with the next statement.
      assertEquals(Connection.TRANSACTION_REPEATABLE_READ, c.getTransactionIsolation());
      assertEquals("REPEATABLE READ", one(st, iso));

      // On a read-write connection READ_UNCOMMITTED is raised to READ_COMMITTED, the getter
      // reports the raised level, and 01S02 is added as a warning.
      c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
      assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
      assertEquals("01S02", c.getWarnings().getSQLState());
      assertEquals("READ COMMITTED", one(st, iso));

      c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
      assertEquals("SERIALIZABLE", one(st, iso));

      st.executeUpdate("CREATE TABLE iso (i INTEGER)");
      c.setReadOnly(true);
      assertTrue(c.isReadOnly());
      // In read-only mode READ_UNCOMMITTED is kept as requested.
      c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
      assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, c.getTransactionIsolation());
      assertEquals("READ UNCOMMITTED", one(st, iso));
      // Writes fail with 25006 while the connection is read-only.
      state("25006", () -> st.executeUpdate("INSERT INTO iso VALUES (0)"));
      assertEquals("0", one(st, "SELECT COUNT(*) FROM iso")); // and closes the transaction the drop opened
      c.clearWarnings();
      c.setReadOnly(false); // read-write does not allow READ UNCOMMITTED: the level goes up too
      assertFalse(c.isReadOnly());
      assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
      assertEquals("01S02", c.getWarnings().getSQLState());
      assertEquals(1, st.executeUpdate("INSERT INTO iso VALUES (2)"));
      assertEquals("READ COMMITTED", one(st, iso));
      // LISTAGG yields "2", showing that the insert of 0 was refused and only the later insert
      // landed.
      assertEquals("2", one(st, "SELECT LISTAGG(i) FROM iso"));

      // 3 is none of the TRANSACTION_ constants (1, 2, 4, 8), so it is rejected with 22023.
      state("22023", () -> c.setTransactionIsolation(3));

      c.setAutoCommit(false);
      st.executeUpdate("INSERT INTO iso VALUES (1)");
      // With autocommit off and an uncommitted insert, the level cannot change (HY011). The
      // rollback then ends that transaction before close.
      state("HY011", () -> c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED));
      c.rollback();
    }
  }

  /** Job 6: setCatalog with and without schema, getCatalog/getSchema, and the URL's /db.schema. */
  @Test
  void catalogAndSchema() throws Exception {
    // A database part written as name.schema in the URL sets both catalog and schema, and the
    // server's CURRENT_SCHEMA agrees.
    try (Connection c = DriverManager.getConnection(StandIn.url("CJ_CAT1.S1"), "u", "p")) {
      assertEquals("CJ_CAT1", c.getCatalog());
      assertEquals("S1", c.getSchema());
      assertEquals("S1", one(c, "SELECT CURRENT_SCHEMA"));
      update(c, "CREATE TABLE t6 (i INTEGER)");
      update(c, "INSERT INTO t6 VALUES (1)");

      // Each catalog holds its own t6, so the same CREATE TABLE succeeds again after switching,
      // and the values 1 and 2 tell the tables apart.
      c.setCatalog("CJ_CAT2");
      assertEquals("CJ_CAT2", c.getCatalog());
      update(c, "CREATE TABLE t6 (i INTEGER)");
      update(c, "INSERT INTO t6 VALUES (2)");

      c.setCatalog("CJ_CAT1.S1");
      assertEquals("CJ_CAT1", c.getCatalog());
      assertEquals("S1", c.getSchema());
      assertEquals("1", one(c, "SELECT i FROM t6"));

      // Naming PUBLIC explicitly finds the t6 created after the switch to plain CJ_CAT2, so that
      // switch used PUBLIC as well.
      c.setCatalog("CJ_CAT2.PUBLIC");
      assertEquals("PUBLIC", c.getSchema());
      assertEquals("2", one(c, "SELECT i FROM t6"));

      // An empty name and a name ending in a dot with no schema are both rejected with 22023.
      state("22023", () -> c.setCatalog(""));
      state("22023", () -> c.setCatalog("CJ_CAT1."));
    }
    // A fresh connection to CJ_CAT2 sees value 2, so the autocommitted insert was stored in that
    // database.
    try (Connection c = DriverManager.getConnection(StandIn.url("CJ_CAT2"), "u", "p")) {
      assertEquals("2", one(c, "SELECT i FROM t6"));
    }
  }

  /** Job 7: nativeSQL and the escapes in executed SQL. */
  @Test
  void escapes() throws Exception {
    try (Connection c = StandIn.connect("CJ_ESC"); Statement st = c.createStatement()) {
      // Date, time and timestamp escapes become SQL literals with fractional seconds filled to
      // three digits, so 06.7 becomes 06.700 and 04:05:06 becomes 04:05:06.000.
      assertEquals("SELECT DATE '2001-02-03', TIME '04:05:06.000', TIMESTAMP '2001-02-03 04:05:06.700'",
          c.nativeSQL("SELECT {d '2001-02-03'}, {t '04:05:06'}, {ts '2001-02-03 04:05:06.7'}"));
      // The expected strings are compared character for character, including the spaces left where
      // braces and fn keywords were removed. Nested escapes are translated too: length becomes
      // CHAR_LENGTH and substring takes the FROM ... FOR form.
      assertEquals("SELECT  SUBSTRING('abcdef' FROM   CHAR_LENGTH('xy') FOR  2)",
          c.nativeSQL("SELECT {fn substring('abcdef', {fn length('xy')}, 2)}"));
      // concat is rewritten as the || operator.
      assertEquals("SELECT  COALESCE(NULL, 'a')|| 'b'", c.nativeSQL("SELECT {fn concat(COALESCE(NULL, 'a'), 'b')}"));
      // A plain TIME column type gains precision 3 even outside any escape.
      assertEquals("CREATE TABLE kt (starttime TIME(3), PRIMARY KEY (starttime))",
          c.nativeSQL("CREATE TABLE kt (starttime TIME, PRIMARY KEY (starttime))"));
      // An escape missing its closing brace gives 42000, from nativeSQL and when executed alike.
      state("42000", () -> c.nativeSQL("SELECT {d '2001-02-03"));
      state("42000", () -> st.executeQuery("SELECT {fn length('x')"));

      try (ResultSet rs = st.executeQuery("SELECT {d '2001-02-03'}, {t '04:05:06'}, {ts '2001-02-03 04:05:06.7'},"
          + " {fn concat('a', 'b')}, {fn convert('12', INTEGER)}, {fn lcase('AB')}, {fn length('abc')},"
          + " {fn locate('c', 'abcd')}, {fn ltrim('  x')}, {fn rtrim('x  ')},"
          + " {fn substring('abcdef', {fn length('xy')}, 2)}, {fn locate({fn lcase('C')}, 'abcd')},"
          + " {fn concat({fn lcase('A')}, 'b')}, {fn database()}, {fn user()},"
          + " {fn curdate()}, {fn curtime()}, {fn now()}")) {
        assertTrue(rs.next());
        assertEquals("2001-02-03", rs.getDate(1).toString());
        assertEquals("04:05:06", rs.getTime(2).toString());
        assertEquals("2001-02-03 04:05:06.7", rs.getTimestamp(3).toString());
        // Expected values for columns 4 to 14 in order. For example, column 11 is
        // substring('abcdef', 2, 2), since length('xy') is 2, giving "bc", and column 14 is the
        // database name.
        String[] want = {"ab", "12", "ab", "3", "3", "x", "x", "bc", "3", "ab", "CJ_ESC"};
        for (int i = 0; i < want.length; i++) {
          assertEquals(want[i], rs.getString(i + 4), "column " + (i + 4));
        }
        // Columns 15 to 18 (user, curdate, curtime, now) depend on session and clock, so only a
        // non-null value is checked.
        for (int i = 15; i <= 18; i++) {
          assertNotNull(rs.getString(i), "column " + i);
        }
      }

      st.executeUpdate("CREATE TABLE esc_a (i INTEGER, s VARCHAR(10))");
      st.executeUpdate("CREATE TABLE esc_b (i INTEGER)");
      st.executeUpdate("INSERT INTO esc_a VALUES (1, 'a_1'), (2, 'ab1')");
      st.executeUpdate("INSERT INTO esc_b VALUES (1)");
      // Row 2 of esc_a has no partner in esc_b, so the outer join gives SQL NULL there, which
      // getInt reads as 0 with wasNull true.
      try (ResultSet rs = st.executeQuery("SELECT a.i, b.i FROM {oj esc_a a LEFT OUTER JOIN esc_b b ON a.i = b.i}"
          + " ORDER BY a.i")) {
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(2));
        assertTrue(rs.next());
        assertEquals(0, rs.getInt(2));
        assertTrue(rs.wasNull());
        assertFalse(rs.next());
      }
      // The Java literal is a\_% with \ declared as escape, so the underscore matches only itself:
      // 'a_1' matches, 'ab1' does not.
      try (ResultSet rs = st.executeQuery("SELECT i FROM esc_a WHERE s LIKE 'a\\_%' {escape '\\'}")) {
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertFalse(rs.next());
      }
    }
  }

  /** Job 8: warnings chain up on the connection, clearWarnings clears them; statements too. */
  @Test
  void warningsAndClear() throws Exception {
    // prefetch 50000 makes the driver add a connect warning whose message contains 32000.
    Properties p = props("user", "u", "password", "p", "prefetch", "50000");
    try (Connection c = DriverManager.getConnection(StandIn.url("CJ_WARN"), p); Statement st = c.createStatement()) {
      // A rollback in autocommit mode adds 01000 just as commit does. The chain below is oldest
      // first: connect warning, rollback, then the isolation raise.
      c.rollback();
      c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
      SQLWarning w = c.getWarnings();
      assertEquals("01S02", w.getSQLState());
      assertTrue(w.getMessage().contains("32000"), w.getMessage());
      assertEquals("01000", w.getNextWarning().getSQLState());
      assertEquals("01S02", w.getNextWarning().getNextWarning().getSQLState());
      assertNull(w.getNextWarning().getNextWarning().getNextWarning());
      c.clearWarnings();
      assertNull(c.getWarnings());
      // Switching the catalog adds no warning.
      c.setCatalog("CJ_WARN");
      assertNull(c.getWarnings());

      // H2 reports no SQLWarning for any statement, so the stand-in never sends class 01.
      st.executeUpdate("CREATE TABLE w (i INTEGER)");
      assertEquals("0", one(c, "SELECT COUNT(*) FROM w"));
      assertNull(st.getWarnings());
      st.clearWarnings();
      assertNull(st.getWarnings());
    }
  }

  /** Job 9: close disconnects; isClosed; use after close gives 08003; statements close quietly. */
  @Test
  void closeConnection() throws Exception {
    // fresh never ran, used ran an update, and query holds an open result set; all three must
    // close without error after the connection is gone.
    Connection c = StandIn.connect("CJ_CLOSE");
    Statement fresh = c.createStatement();
    Statement used = c.createStatement();
    used.executeUpdate("CREATE TABLE cl (i INTEGER)");
    Statement query = c.createStatement();
    query.executeQuery("SELECT i FROM cl");
    assertFalse(c.isClosed());

    // A second close is a no-op.
    c.close();
    assertTrue(c.isClosed());
    c.close();
    fresh.close();
    used.close();
    query.close();
    // Every call on the closed connection, getWarnings included, fails with 08003.
    state("08003", c::createStatement);
    state("08003", () -> c.setAutoCommit(false));
    state("08003", c::commit);
    state("08003", c::getWarnings);
  }
}

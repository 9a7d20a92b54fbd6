/*
 * Tests prepared statements, each in its own catalog: positioned update and delete through a named
 * cursor, every setter form with what the server stores, batches of parameter rows, and requests
 * larger than the send buffer. connect sets the prefetch property so each test gets the row
 * package size it needs. rows renders a query as text so the stored values can be compared in one
 * assertion.
 */
package de.allevel.sesam.dbaccess;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

/** Issue 7, jobs 7-9: positioned update/delete, PreparedStatement setters and prepared batches. */
class PreparedStatementTest {

  /**
   * Columns are joined with ',' and each row ends with ';'; a null column appends as "null", and
   * an empty result gives "".
   */
  private static String rows(Connection con, String sql) throws SQLException {
    StringBuilder sb = new StringBuilder();
    try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      int n = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        for (int i = 1; i <= n; i++) sb.append(i > 1 ? "," : "").append(rs.getString(i));
        sb.append(';');
      }
    }
    return sb.toString();
  }

  private static Connection connect(String catalog, String prefetch) throws SQLException {
    Properties p = new Properties();
    p.setProperty("prefetch", prefetch);
    return StandIn.connect(catalog, p);
  }

  /** Job 7: setCursorName, then UPDATE/DELETE ... WHERE CURRENT OF act on the cursor's row. */
  @Test
  void positionedUpdateAndDelete() throws Exception {
    // Prefetch 1 means each package carries one row.
    try (Connection con = connect("PREP7", "1")) {
      try (Statement st = con.createStatement()) {
        st.executeUpdate("CREATE TABLE t7 (id INTEGER PRIMARY KEY, v VARCHAR(10))");
        st.executeUpdate("INSERT INTO t7 VALUES (1, 'a'), (2, 'b'), (3, 'c')");
      }
      // The positioned changes run while the cursor is open and are committed together before the
      // final check.
      con.setAutoCommit(false);
      try (Statement cur = con.createStatement(); Statement upd = con.createStatement()) {
        cur.setCursorName("C7");
        ResultSet rs = cur.executeQuery("SELECT id, v FROM t7 ORDER BY id");
        assertTrue(rs.next());
        assertEquals(1, upd.executeUpdate("UPDATE t7 SET v = 'x' WHERE CURRENT OF C7"));
        assertTrue(rs.next());
        // The cursor name matches whatever its case; this deletes row 2, where the cursor now
        // stands.
        assertEquals(1, upd.executeUpdate("DELETE FROM t7 WHERE CURRENT OF c7"));
        assertTrue(rs.next());
        // A prepared statement with a parameter can also target the cursor row; this sets row 3 to
        // 'z'.
        try (PreparedStatement ps = con.prepareStatement("UPDATE t7 SET v = ? WHERE CURRENT OF C7")) {
          ps.setString(1, "z");
          assertEquals(1, ps.executeUpdate());
        }
        rs.close();
      }
      con.commit();
      assertEquals("1,x;3,z;", rows(con, "SELECT id, v FROM t7 ORDER BY id"));
    }
  }

  /** Job 8: every supported setter, the three executes, clearParameters, 07001 and 07009. */
  @Test
  void settersAndExecutes() throws Exception {
    try (Connection con = StandIn.connect("PREP8")) {
      try (Statement st = con.createStatement()) {
        st.executeUpdate("CREATE TABLE t8 (id INTEGER PRIMARY KEY, sm SMALLINT, i INTEGER, l BIGINT, f REAL,"
            + " d DOUBLE, n DECIMAL(10,2), v VARCHAR(40), b BOOLEAN, t SMALLINT, dt DATE, tm TIME, ts TIMESTAMP)");
      }
      // Ends with "id = ", so appending a number selects that row.
      String cols = "SELECT id, sm, i, l, f, d, n, v, b, t, dt, tm, ts FROM t8 WHERE id = ";
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO t8 VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
        ps.setInt(1, 1);
        ps.setShort(2, (short) -7);
        ps.setInt(3, 123456);
        ps.setLong(4, 9000000000L);
        ps.setFloat(5, 1.5f);
        ps.setDouble(6, 2.25);
        ps.setBigDecimal(7, new BigDecimal("12.34"));
        // The non-ASCII characters check the string's encoding in both directions.
        ps.setString(8, "Grüße €");
        ps.setBoolean(9, true);
        ps.setByte(10, (byte) -3);
        ps.setDate(11, Date.valueOf("2021-03-04"));
        ps.setTime(12, Time.valueOf("05:06:07"));
        ps.setTimestamp(13, Timestamp.valueOf("2021-03-04 05:06:07.089"));
        assertEquals(1, ps.executeUpdate());

        // Calendar forms: the fields are those of the calendar's zone, not of the default zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+14:00"));
        ps.setInt(1, 2);
        int[] types = {Types.SMALLINT, Types.INTEGER, Types.NUMERIC, Types.REAL, Types.DOUBLE, Types.DECIMAL,
            Types.VARCHAR, Types.SMALLINT, Types.SMALLINT}; // setNull maps no BIGINT or BOOLEAN (HY004)
        // Index k sets parameter k+2, that is, parameters 2..10; the BIGINT column l gets NUMERIC
        // and the BOOLEAN column b gets SMALLINT.
        for (int k = 0; k < types.length; k++) ps.setNull(k + 2, types[k]);
        // 10:00 UTC on 2021-03-03 is 00:00 on 2021-03-04 at GMT+14, so row 2 stores the same date
        // as row 1.
        ps.setDate(11, new Date(Instant.parse("2021-03-03T10:00:00Z").toEpochMilli()), cal);
        // 15:06:07 UTC plus 14 hours gives 05:06:07, and the same shift turns the timestamp below
        // into 2021-03-04 05:06:07.089.
        ps.setTime(12, new Time(Instant.parse("1970-01-01T15:06:07Z").toEpochMilli()), cal);
        ps.setTimestamp(13, Timestamp.from(Instant.parse("2021-03-03T15:06:07.089Z")), cal);
        assertFalse(ps.execute());
        assertEquals(1, ps.getUpdateCount());

        // setObject in its forms, with conversions and nulls
        ps.setObject(1, 3);
        ps.setObject(2, (short) 8);
        ps.setObject(3, 42L, Types.INTEGER);
        // 12.75 sent as BIGINT is stored as 12, truncated rather than rounded.
        ps.setObject(4, new BigDecimal("12.75"), Types.BIGINT);
        ps.setObject(5, "2.5", Types.REAL);
        ps.setObject(6, 2.25, Types.DOUBLE);
        // A scale of 2 turns 1.23456 into 1.23.
        ps.setObject(7, 1.23456, Types.DECIMAL, 2);
        ps.setObject(8, null, Types.VARCHAR);
        ps.setObject(9, Boolean.TRUE);
        ps.setObject(10, null);
        // The DATE conversion drops the time of day, and TIMESTAMP below adds midnight to the
        // date, giving 00:00:00.0.
        ps.setObject(11, Timestamp.valueOf("2021-03-04 23:59:00"), Types.DATE);
        ps.setObject(12, "05:06:07.000", Types.TIME);
        ps.setObject(13, Date.valueOf("2021-03-04"), Types.TIMESTAMP);
        assertEquals(1, ps.executeUpdate());

        ps.clearParameters(); // a gap before the last set parameter is what the driver reports
        ps.setInt(2, 4);
        // Only parameter 2 is set, so parameter 1 is missing before it.
        assertEquals("07001", assertThrows(SQLException.class, ps::executeUpdate).getSQLState());
        // There are 13 markers, so index 14 fails at once in the setter, with 07009.
        assertEquals("07009", assertThrows(SQLException.class, () -> ps.setInt(14, 1)).getSQLState());
        ps.clearParameters(); // the values after the last set one are not sent, and the server lacks them
        ps.setInt(1, 22);
        assertThrows(SQLException.class, ps::executeUpdate);
      }
      assertEquals("1,-7,123456,9000000000,1.5,2.25,12.34,Grüße €,1,-3,2021-03-04,05:06:07,2021-03-04 05:06:07.089;",
          rows(con, cols + 1));
      assertEquals("2,null,null,null,null,null,null,null,null,null,2021-03-04,05:06:07,2021-03-04 05:06:07.089;",
          rows(con, cols + 2));
      assertEquals("3,8,42,12,2.5,2.25,1.23,null,1,null,2021-03-04,05:06:07,2021-03-04 00:00:00.0;",
          rows(con, cols + 3));
      // The failed insert of id 22 stored nothing.
      assertEquals("", rows(con, cols + 22));
      // i = 42 matches row 3 and the string matches row 1.
      try (PreparedStatement q = con.prepareStatement("SELECT id FROM t8 WHERE i = ? OR v = ? ORDER BY id")) {
        q.setInt(1, 42);
        q.setString(2, "Grüße €");
        try (ResultSet rs = q.executeQuery()) {
          assertTrue(rs.next());
          assertEquals(1, rs.getInt(1));
          assertTrue(rs.next());
          assertEquals(3, rs.getInt(1));
          assertFalse(rs.next());
        }
        // Only parameter 1 is rebound; parameter 2 keeps its string, and row 3's null v no longer
        // matches, so only row 1 is returned.
        q.setInt(1, 123456);
        assertTrue(q.execute());
        try (ResultSet rs = q.getResultSet()) {
          assertTrue(rs.next());
          assertEquals(1, rs.getInt(1));
          assertFalse(rs.next());
        }
      }
    }
  }

  /** Job 9: addBatch of several parameter rows, executeBatch with its counts (rows in several messages). */
  @Test
  void preparedBatch() throws Exception {
    // Prefetch 2, while the batches below send five and two rows.
    try (Connection con = connect("PREP9", "2")) {
      try (Statement st = con.createStatement()) {
        st.executeUpdate("CREATE TABLE t9 (id INTEGER PRIMARY KEY, v VARCHAR(10))");
      }
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO t9 VALUES (?, ?)")) {
        for (int i = 1; i <= 5; i++) {
          ps.setInt(1, i);
          ps.setString(2, "v" + i);
          ps.addBatch();
        }
        assertArrayEquals(new int[] {1, 1, 1, 1, 1}, ps.executeBatch());
        // After executeBatch the batch is empty, and executing it again reports HY009.
        assertEquals("HY009", assertThrows(SQLException.class, ps::executeBatch).getSQLState());
      }
      try (PreparedStatement ps = con.prepareStatement("UPDATE t9 SET v = ? WHERE id <= ?")) {
        ps.setString(1, "x");
        ps.setInt(2, 3);
        ps.addBatch();
        ps.setString(1, "y");
        ps.setInt(2, 0);
        ps.addBatch();
        // Counts follow batch order: ids 1..3 match id <= 3, and no row matches id <= 0.
        assertArrayEquals(new int[] {3, 0}, ps.executeBatch());
      }
      assertEquals("1,x;2,x;3,x;4,v4;5,v5;", rows(con, "SELECT id, v FROM t9 ORDER BY id"));
    }
  }

  /** Jobs 5 (statement batch), 8 and 9: requests larger than the 128000-byte send buffer go out in pieces. */
  @Test
  void requestsLargerThanTheBuffer() throws Exception {
    // Prefetch 500 lets the check queries below get by with small packages.
    try (Connection con = connect("PREPBIG", "500"); Statement st = con.createStatement()) {
      st.executeUpdate("CREATE TABLE bb (id INTEGER PRIMARY KEY, v VARCHAR(2000))");
      st.executeUpdate("CREATE TABLE bp (a VARCHAR(30000), b VARCHAR(30000), c VARCHAR(30000))");
      // At about 430 characters per INSERT, 500 statements add up to roughly 215000 bytes, more
      // than one buffer holds.
      for (int i = 0; i < 500; i++) st.addBatch("INSERT INTO bb VALUES (" + i + ", '" + "s".repeat(400) + "')");
      assertEquals(500, st.executeBatch().length);
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO bb VALUES (?, ?)")) {
        // 100 rows of 1500 characters each make about 150000 bytes of parameter values.
        for (int i = 500; i < 600; i++) {
          ps.setInt(1, i);
          ps.setString(2, "p".repeat(1500));
          ps.addBatch();
        }
        assertEquals(100, ps.executeBatch().length);
      }
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO bp VALUES (?, ?, ?)")) {
        ps.setString(1, "a".repeat(30000));
        ps.setString(2, "b".repeat(30000));
        ps.setString(3, "c".repeat(30000));
        assertEquals(1, ps.executeUpdate());
      }
      // Expected: minimum length 400, 500 rows of 's', maximum length 1500 and 100 rows of 'p',
      // which proves no piece was lost or cut.
      assertEquals("400,500,1500,100;", rows(con, "SELECT MIN(LENGTH(v)), SUM(CASE WHEN v = REPEAT('s', 400) THEN 1 END),"
          + " MAX(LENGTH(v)), SUM(CASE WHEN v = REPEAT('p', 1500) AND id >= 500 THEN 1 END) FROM bb"));
      assertEquals("1;", rows(con, "SELECT COUNT(*) FROM bp WHERE a = REPEAT('a', 30000) AND b = REPEAT('b', 30000)"
          + " AND c = REPEAT('c', 30000)"));
    }
  }
}

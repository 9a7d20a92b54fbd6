/*
 * Reads values back through ResultSet and ResultSetMetaData, each test in its own catalog. One
 * table holds a row with a value of each type and a row that is null except for v; column
 * descriptions come from both an executed query and an unexecuted prepared statement; and a 25-row
 * table is read under fetch size, max rows and max field size limits. checkMeta holds the
 * expectations both description sources must meet.
 */
package de.allevel.sesam.dbaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

/** Issue 7, items 1-3: reading rows, result-set metadata, fetch packages and limits. */
class ResultSetTest {

  /** Item 1: every mapped column type through the getters by index and name, NULLs, wrong columns. */
  @Test
  void readsEveryColumnType() throws Exception {
    try (Connection con = StandIn.connect("RSTYPES"); Statement st = con.createStatement()) {
      st.executeUpdate("CREATE TABLE t (s SMALLINT, i INTEGER, d DECIMAL(10,2), n NUMERIC(8,3), f FLOAT,"
          + " r REAL, dp DOUBLE PRECISION, c CHAR(5), v VARCHAR(20), dt DATE, tm TIME, ts TIMESTAMP)");
      st.executeUpdate("INSERT INTO t VALUES (-7, 123456, 12.50, -3.125, 1.5, 2.25, -0.125, 'ab',"
          + " 'Gr\u00fc\u00dfe', DATE '2001-02-03', TIME '04:05:06', TIMESTAMP '2001-02-03 04:05:06.789')");
      // Only v is set, so row 2's other columns are NULL, and NULLS LAST puts it second.
      st.executeUpdate("INSERT INTO t (v) VALUES ('x' || CHAR(937) || CHAR(8364))");
      try (ResultSet rs = st.executeQuery("SELECT * FROM t ORDER BY s NULLS LAST")) {
        assertTrue(rs.next());
        assertEquals(-7, rs.getShort(1));
        assertEquals(-7, rs.getInt("S"));
        assertEquals(123456, rs.getInt(2));
        assertEquals(123456L, rs.getLong("i"));
        assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(3));
        assertEquals(new BigDecimal("-3.125"), rs.getBigDecimal("n"));
        assertEquals(1.5, rs.getDouble(5));
        assertEquals(2.25f, rs.getFloat("r"));
        assertEquals(-0.125, rs.getDouble("dp"));
        // CHAR(5) pads 'ab' with three spaces.
        assertEquals("ab   ", rs.getString(8));
        assertEquals("Gr\u00fc\u00dfe", rs.getString("v"));
        assertFalse(rs.wasNull());
        assertEquals(Date.valueOf("2001-02-03"), rs.getDate(10));
        assertEquals(Time.valueOf("04:05:06"), rs.getTime("tm"));
        assertEquals(Timestamp.valueOf("2001-02-03 04:05:06.789"), rs.getTimestamp(12));
        // Cross-type reads: a DATE read as a timestamp gives midnight, and a TIMESTAMP gives its
        // date or its time.
        assertEquals(Timestamp.valueOf("2001-02-03 00:00:00"), rs.getTimestamp("dt"));
        assertEquals(Date.valueOf("2001-02-03"), rs.getDate("ts"));
        assertEquals(Time.valueOf("04:05:06"), rs.getTime("ts"));
        assertEquals(12, rs.findColumn("ts"));
        // There are 12 columns, so both 13 and 0 lie outside the range and report 07009; unknown
        // names only have to throw.
        assertEquals("07009", assertThrows(SQLException.class, () -> rs.getString(13)).getSQLState());
        assertEquals("07009", assertThrows(SQLException.class, () -> rs.getInt(0)).getSQLState());
        assertThrows(SQLException.class, () -> rs.getString("nosuch"));
        assertThrows(SQLException.class, () -> rs.findColumn("nosuch"));

        assertTrue(rs.next());
        assertEquals("x\u03a9\u20ac", rs.getString(9));
        assertFalse(rs.wasNull());
        // Numeric getters return 0 for NULL and object getters return null; wasNull reports it
        // after each.
        assertEquals(0, rs.getInt(1));
        assertTrue(rs.wasNull());
        assertNull(rs.getBigDecimal("d"));
        assertTrue(rs.wasNull());
        assertEquals(0.0, rs.getDouble(7));
        assertTrue(rs.wasNull());
        assertNull(rs.getString(8));
        assertNull(rs.getDate(10));
        assertNull(rs.getTime(11));
        assertNull(rs.getTimestamp("ts"));
        assertTrue(rs.wasNull());
        assertFalse(rs.next());
      }
      try (ResultSet rs = st.executeQuery("SELECT CAST(-0.5 AS DECIMAL(3,1)), TIME '04:05:06' FROM DUAL")) {
        assertTrue(rs.next());
        // Scale 0 turns -0.5 into -1.
        assertEquals(new BigDecimal("-1"), rs.getBigDecimal(1, 0)); // rounds away from zero, keeping the sign
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+14:00"));
        // Both getters read the TIME in the calendar's zone, so they agree on the epoch
        // milliseconds.
        assertEquals(rs.getTime(2, cal).getTime(), rs.getTimestamp(2, cal).getTime()); // in the calendar's zone
      }
    }
  }

  /** Item 2: metadata of an executed query and of a prepared statement before it runs. */
  @Test
  void describesColumns() throws Exception {
    try (Connection con = StandIn.connect("RSMETA"); Statement st = con.createStatement()) {
      st.executeUpdate("CREATE TABLE m (id INTEGER NOT NULL, name VARCHAR(40), amount DECIMAL(9,2))");
      try (ResultSet rs = st.executeQuery("SELECT id, name, amount FROM m")) {
        // The table is empty, so the metadata comes before any row is read.
        checkMeta(rs.getMetaData());
        assertFalse(rs.next());
      }
      try (PreparedStatement ps = con.prepareStatement("SELECT id, name, amount FROM m WHERE id > ?")) {
        // The prepared statement is described without parameters or execution.
        checkMeta(ps.getMetaData());
      }
    }
  }

  private static void checkMeta(ResultSetMetaData md) throws SQLException {
    assertEquals(3, md.getColumnCount());
    assertEquals("ID", md.getColumnName(1));
    assertEquals("NAME", md.getColumnName(2));
    assertEquals("AMOUNT", md.getColumnLabel(3));
    assertEquals(Types.INTEGER, md.getColumnType(1));
    assertEquals(Types.VARCHAR, md.getColumnType(2));
    assertEquals(Types.DECIMAL, md.getColumnType(3));
    // INTEGER reports precision 10, and VARCHAR and DECIMAL report their declared sizes.
    assertEquals(10, md.getPrecision(1));
    assertEquals(40, md.getPrecision(2));
    assertEquals(9, md.getPrecision(3));
    assertEquals(2, md.getScale(3));
    assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
    assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
  }

  /** Item 3: more rows than the fetch size, cursor position, fetch size, max rows, max field size. */
  @Test
  void fetchesInPackagesWithinLimits() throws Exception {
    try (Connection con = StandIn.connect("RSFETCH"); Statement st = con.createStatement()) {
      st.executeUpdate("CREATE TABLE f (id INTEGER, txt VARCHAR(20))");
      st.executeUpdate("INSERT INTO f SELECT x, 'row' || x FROM SYSTEM_RANGE(1, 25)");
      // 25 rows at fetch size 4 make seven packages; row 24 ends the sixth package, yet isLast
      // must stay false there, and it turns true only at row 25.
      st.setFetchSize(4);
      assertEquals(4, st.getFetchSize());
      try (ResultSet rs = st.executeQuery("SELECT id, txt FROM f ORDER BY id")) {
        for (int i = 1; i <= 25; i++) {
          assertTrue(rs.next(), "row " + i);
          assertEquals(i, rs.getInt(1));
          assertEquals(i, rs.getRow());
          assertEquals(i == 1, rs.isFirst());
          assertEquals(i == 25, rs.isLast(), "isLast at row " + i);
        }
        assertFalse(rs.next());
      }
      // Max rows 6 ends the result after six rows, with isLast true on the sixth; field size 2
      // cuts every "rowN" to "ro".
      st.setMaxRows(6);
      st.setMaxFieldSize(2);
      try (ResultSet rs = st.executeQuery("SELECT id, txt FROM f ORDER BY id")) {
        int n = 0;
        while (rs.next()) {
          assertEquals("ro", rs.getString(2));
          n++;
          assertEquals(n == 6, rs.isLast());
        }
        assertEquals(6, n);
      }
      // With max rows at 6, a fetch size of 7 is rejected, as is a negative max rows, both with
      // HY024.
      assertEquals("HY024", assertThrows(SQLException.class, () -> st.setFetchSize(7)).getSQLState());
      assertEquals("HY024", assertThrows(SQLException.class, () -> st.setMaxRows(-1)).getSQLState());
    }
  }
}

package de.allevel.sesam.dbaccess;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** Issue 7, items 4-5: updates, execute with its results, close, and the statement batch. */
class StatementTest {

  /** Item 4: DDL and DML counts, execute with getResultSet/getUpdateCount/getMoreResults, close. */
  @Test
  void executesAndCloses() throws Exception {
    try (Connection con = StandIn.connect("STMTEXEC")) {
      Statement st = con.createStatement();
      // CREATE is DDL and changes no rows, so its count is 0.
      assertEquals(0, st.executeUpdate("CREATE TABLE e (id INTEGER, v VARCHAR(10))"));
      assertEquals(3, st.executeUpdate("INSERT INTO e VALUES (1, 'a'), (2, 'b'), (3, 'c')"));
      // Only ids 2 and 3 satisfy id > 1, so the count is 2, and getUpdateCount then repeats it.
      assertEquals(2, st.executeUpdate("UPDATE e SET v = 'z' WHERE id > 1"));
      assertEquals(2, st.getUpdateCount());
      try (PreparedStatement ps = con.prepareStatement("UPDATE e SET v = 'y' WHERE id = 1")) {
        assertEquals(1, ps.executeUpdate());
        assertEquals(1, ps.getUpdateCount());
      }

      // A DELETE gives false from execute, meaning its result is a count and not a result set;
      // after getMoreResults there are no results left, which getUpdateCount reports as -1.
      assertFalse(st.execute("DELETE FROM e WHERE id = 3"));
      assertEquals(1, st.getUpdateCount());
      assertNull(st.getResultSet());
      assertFalse(st.getMoreResults());
      assertEquals(-1, st.getUpdateCount());

      assertTrue(st.execute("SELECT id, v FROM e ORDER BY id"));
      assertEquals(-1, st.getUpdateCount());
      ResultSet rs = st.getResultSet();
      assertTrue(rs.next());
      // Row 1 holds 'y' from the prepared update, not the 'z' written to rows 2 and 3.
      assertEquals("y", rs.getString(2));
      // getMoreResults closes the current result set, so calling next on it afterwards must fail
      // with HY010.
      assertFalse(st.getMoreResults());
      assertTrue(rs.isClosed());
      assertEquals("HY010", assertThrows(SQLException.class, rs::next).getSQLState());
      assertEquals(-1, st.getUpdateCount());

      rs = st.executeQuery("SELECT id FROM e ORDER BY id");
      assertTrue(rs.next());
      // The second close must have no effect.
      rs.close();
      rs.close();
      assertTrue(rs.isClosed());
      ResultSet open = st.executeQuery("SELECT id FROM e ORDER BY id");
      assertTrue(open.next());
      // Closing the statement also closes the result set it still has open; a query on the closed
      // statement is refused with HY010.
      st.close();
      st.close();
      assertTrue(st.isClosed());
      assertTrue(open.isClosed());
      assertEquals("HY010", assertThrows(SQLException.class, () -> st.executeQuery("SELECT 1")).getSQLState());

      try (Statement again = con.createStatement(); ResultSet r2 = again.executeQuery("SELECT COUNT(*) FROM e")) {
        assertTrue(r2.next());
        // Three rows were inserted and id 3 was deleted, leaving 2.
        assertEquals(2, r2.getInt(1));
      }
    }
  }

  /** Item 5: batch counts, clearBatch, the reset after executeBatch, BatchUpdateException with the counts, empty batch HY009. */
  @Test
  void executesBatches() throws Exception {
    try (Connection con = StandIn.connect("STMTBATCH"); Statement st = con.createStatement()) {
      st.executeUpdate("CREATE TABLE b (id INTEGER PRIMARY KEY)");
      // A batch that is empty, or was emptied by clearBatch, fails with HY009.
      assertEquals("HY009", assertThrows(SQLException.class, st::executeBatch).getSQLState());
      st.addBatch("INSERT INTO b VALUES (99)");
      st.clearBatch();
      assertEquals("HY009", assertThrows(SQLException.class, st::executeBatch).getSQLState());

      st.addBatch("INSERT INTO b VALUES (1)");
      st.addBatch("INSERT INTO b VALUES (2), (3)");
      st.addBatch("UPDATE b SET id = id + 10 WHERE id > 1");
      // The counts are one row, two rows, and then 2 for the UPDATE, which turns ids 2 and 3 into
      // 12 and 13.
      assertArrayEquals(new int[] {1, 2, 2}, st.executeBatch());

      // The table now holds 1, 12 and 13. Only these three entries form the new batch, because
      // executeBatch emptied the old one. Inserting 1 again breaks the primary key (23505), so the
      // counts stop at that entry's predecessor.
      st.addBatch("INSERT INTO b VALUES (4)");
      st.addBatch("INSERT INTO b VALUES (1)");
      st.addBatch("INSERT INTO b VALUES (5)");
      BatchUpdateException e = assertThrows(BatchUpdateException.class, st::executeBatch);
      assertEquals("23505", e.getSQLState());
      assertArrayEquals(new int[] {1}, e.getUpdateCounts());
      try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM b")) {
        assertTrue(rs.next());
        // The four rows are 1, 12, 13 and 4; the insert of 5, queued after the failing entry, was
        // not applied.
        assertEquals(4, rs.getInt(1));
      }
    }
  }
}

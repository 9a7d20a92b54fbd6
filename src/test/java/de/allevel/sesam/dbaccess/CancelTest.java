/*
 * Checks three ways to stop a long cross-join query on one connection: a one-second query timeout
 * on a Statement, the same on a PreparedStatement (both SQLSTATE HYT00), and cancel from another
 * thread (HY008). After each, the connection must still answer a simple query. A last case
 * interrupts a thread whose statement waits while another statement of the same connection runs,
 * and expects HY008 from it.
 */
package de.allevel.sesam.dbaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Issue 7, job 6: query timeout and cancel against the stand-in. */
class CancelTest {
  /** Runs for minutes on H2 unless cancelled. */
  private static final String LONG = "SELECT COUNT(*) FROM SYSTEM_RANGE(1, 100000) a, SYSTEM_RANGE(1, 100000) b";

  /**
   * Runs a trivial query and checks its value, proving the connection still works after the
   * previous statement was stopped.
   */
  private static void usable(Connection con) throws SQLException {
    try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT 7 FROM DUAL")) {
      assertTrue(rs.next());
      assertEquals(7, rs.getInt(1));
    }
  }

  /**
   * The separate-thread timeout lets JUnit fail the test after 60 seconds if a timeout or cancel
   * never takes effect.
   */
  @Test
  @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void timeoutAndCancel() throws Exception {
    try (Connection con = StandIn.connect("CANCEL7")) {
      try (Statement st = con.createStatement()) {
        st.setQueryTimeout(1);
        assertEquals("HYT00", assertThrows(SQLException.class, () -> st.executeQuery(LONG)).getSQLState());
      }
      usable(con);
      try (PreparedStatement ps = con.prepareStatement(LONG)) {
        ps.setQueryTimeout(1);
        assertEquals("HYT00", assertThrows(SQLException.class, ps::executeQuery).getSQLState());
      }
      usable(con);
      try (Statement st = con.createStatement()) {
        // Cancels from a pool thread after one second, by which time the long query is running on
        // this thread.
        CompletableFuture<Void> later = CompletableFuture.runAsync(() -> {
          try {
            Thread.sleep(1000);
            st.cancel();
          } catch (Exception e) {
            // Wrapping the checked exception makes later.get() fail with it, so a failing cancel
            // fails the test.
            throw new IllegalStateException(e);
          }
        });
        assertEquals("HY008", assertThrows(SQLException.class, () -> st.executeQuery(LONG)).getSQLState());
        Thread.interrupted(); // cancelStatement interrupts the executing thread and leaves the flag set
        // Waits for the canceller and rethrows anything it failed with.
        later.get();
      }
      usable(con);
      // A statement waiting for the connection while another one runs reports the interrupt of
      // its thread, instead of returning as if it had run.
      try (Statement st = con.createStatement(); Statement other = con.createStatement()) {
        // Runs the long query on st in a pool thread, and clearing the interrupt flag afterwards
        // keeps a flag left by the cancel from reaching later tasks on that pool thread.
        CompletableFuture<Void> running = CompletableFuture.runAsync(() -> {
          assertThrows(SQLException.class, () -> st.executeQuery(LONG));
          Thread.interrupted();
        });
        // The pause gives st time to start running, so other has to wait for the connection.
        Thread.sleep(1000);
        try {
          Thread.currentThread().interrupt();
          assertEquals("HY008", assertThrows(SQLException.class, () -> other.executeUpdate("CREATE TABLE c31 (i INTEGER)")).getSQLState());
        } finally {
          // Clears the self-interrupt first, because running.get() throws InterruptedException on
          // a thread whose flag is set.
          Thread.interrupted();
          st.cancel();
          running.get();
        }
      }
      usable(con);
    }
  }
}

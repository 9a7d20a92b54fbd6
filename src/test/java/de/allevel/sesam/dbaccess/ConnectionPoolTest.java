/*
 * Checks the two data source classes against the server reached through StandIn. It covers a
 * SesamDataSource built from bean setters, a SesamDataSource wrapping a
 * SesamConnectionPoolDataSource as a bounded pool, and one PooledConnection with an event
 * listener. After a logical close, the next request returns the same Connection object in
 * autocommit mode. A physical close leaves the handed-out connection closed.
 */
package de.allevel.sesam.dbaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import org.junit.jupiter.api.Test;

/** Connections from SesamDataSource and SesamConnectionPoolDataSource against the stand-in. */
class ConnectionPoolTest {

  /**
   * Port of the running server, read on each call.
   */
  private static int port() {
    return StandIn.server().port();
  }

  private static String one(Connection c, String sql) throws SQLException {
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      assertTrue(rs.next());
      return rs.getString(1);
    }
  }

  /** Job 2: bean properties, getConnection() and (user, password), and the data source's own pool. */
  @Test
  void dataSourceConnections() throws Exception {
    SesamDataSource ds = new SesamDataSource();
    ds.setServerName("127.0.0.1");
    ds.setPortNumber(port());
    ds.setDatabaseName("CP_DS");
    ds.setUser("dsuser");
    ds.setPassword("pw");
    try {
      // Reset to 0 in finally, so the 7 does not outlast this block even when an assertion fails.
      ds.setLoginTimeout(7);
      assertEquals(7, ds.getLoginTimeout());
      try (Connection c = ds.getConnection()) {
        assertEquals("dsuser", c.getMetaData().getUserName());
        // The metadata URL is assembled from server name, port and database name.
        assertEquals("jdbc:sesam://127.0.0.1:" + port() + "/CP_DS", c.getMetaData().getURL());
        assertEquals("CP_DS", c.getCatalog());
        assertEquals("PUBLIC", c.getSchema());
        assertTrue(c.getAutoCommit());
      }
    } finally {
      ds.setLoginTimeout(0);
    }
    // A schema set on the data source applies to later connections, and the credentials passed to
    // getConnection replace the user set before.
    ds.setDatabaseSchema("S2");
    try (Connection c = ds.getConnection("other", "pw2")) {
      assertEquals("other", c.getMetaData().getUserName());
      assertEquals("S2", c.getSchema());
      assertEquals("S2", one(c, "SELECT CURRENT_SCHEMA"));
    }

    // Initial size 1 and maximum 2 allow at most two connections in use at once.
    SesamConnectionPoolDataSource cpds = new SesamConnectionPoolDataSource("127.0.0.1", port(), "CP_DS", "pooler", "pw");
    cpds.setInitialPoolSize(1);
    cpds.setMaxPoolSize(2);
    SesamDataSource pool = new SesamDataSource(cpds);
    Connection a = pool.getConnection();
    assertEquals("pooler", a.getMetaData().getUserName());
    // a goes back to the pool with autocommit off. Afterwards this handle reports closed and
    // refuses use with 08003.
    a.setAutoCommit(false);
    a.close();
    assertTrue(a.isClosed());
    assertEquals("08003", assertThrows(SQLException.class, a::createStatement).getSQLState());

    // The next request returns the same object even with other credentials, reopened and in
    // autocommit mode, carrying a 01000 warning. A second request opens a new connection without
    // warnings.
    Connection b = pool.getConnection("someone", "else");
    assertSame(a, b); // the same physical connection, back in autocommit mode
    assertFalse(b.isClosed());
    assertTrue(b.getAutoCommit());
    assertEquals("01000", b.getWarnings().getSQLState());
    Connection c = pool.getConnection();
    assertNotSame(b, c);
    assertNull(c.getWarnings());
    assertEquals("1", one(c, "SELECT 1"));
    // With two in use, a third request fails at once. closeAllConnections also fails while any is
    // in use and succeeds once both are back.
    assertThrows(SQLException.class, pool::getConnection); // limit reached, no waiting
    assertThrows(SQLException.class, pool::closeAllConnections); // busy connections
    b.close();
    c.close();
    pool.closeAllConnections();
  }

  /** Job 3: pooled connection, its logical close (rollback, suspend, event) and physical close. */
  @Test
  void pooledConnectionLifecycle() throws Exception {
    SesamConnectionPoolDataSource cpds =
        new SesamConnectionPoolDataSource("127.0.0.1", port(), "CP_PC", "puser", "pw", "role", "descr");
    PooledConnection pc = cpds.getPooledConnection();
    List<String> events = new ArrayList<>();
    // The listener records whether each event came from pc, so the list shows exactly which and
    // how many events fired.
    pc.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent e) {
        events.add(e.getSource() == pc ? "closed" : "closed by other");
      }

      public void connectionErrorOccurred(ConnectionEvent e) {
        events.add("error " + e.getSQLException());
      }
    });
    Connection c = pc.getConnection();
    assertEquals("puser", c.getMetaData().getUserName());
    assertEquals("PUBLIC", c.getSchema());
    try (Statement st = c.createStatement()) {
      st.executeUpdate("CREATE TABLE pc (i INTEGER)");
    }
    c.setAutoCommit(false);
    Statement st = c.createStatement();
    st.executeUpdate("INSERT INTO pc VALUES (1)");
    // Closing the logical connection while an insert is uncommitted fires one closed event.
    c.close();
    assertEquals(List.of("closed"), events);

    Connection again = pc.getConnection();
    assertSame(c, again);
    again.setAutoCommit(true);
    assertEquals("0", one(again, "SELECT COUNT(*) FROM pc")); // the open insert was rolled back
    // A separate DriverManager connection also counts 0, so the insert never reached the database.
    try (Connection other = DriverManager.getConnection(StandIn.url("CP_PC"), "u", "p")) {
      assertEquals("0", one(other, "SELECT COUNT(*) FROM pc"));
    }

    // The physical close leaves the handed-out connection closed with 08003. Closing st afterwards
    // raises no error and fires no further event.
    pc.close();
    assertTrue(again.isClosed());
    assertEquals("08003", assertThrows(SQLException.class, again::createStatement).getSQLState());
    st.close();
    assertEquals(List.of("closed"), events);
  }
}

/*
 * Makes one round trip through DriverManager: it creates a table, inserts two rows by reusing one
 * prepared statement with new parameters, and reads them back ordered by id, with getters by index
 * and by label mixed.
 */
package de.allevel.sesam.dbaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** First end-to-end test: the driver against the stand-in server, public JDBC calls only. */
class FirstTest {

  @Test
  void createInsertSelect() throws Exception {
    try (Connection con = DriverManager.getConnection(StandIn.url("first"), "scott", "tiger")) {
      try (Statement st = con.createStatement()) {
        st.executeUpdate("CREATE TABLE person (id INTEGER PRIMARY KEY, name VARCHAR(40))");
      }
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO person (id, name) VALUES (?, ?)")) {
        ps.setInt(1, 1);
        ps.setString(2, "Alice");
        // Each executeUpdate reports one row; the second pass simply overwrites both parameters.
        assertEquals(1, ps.executeUpdate());
        ps.setInt(1, 2);
        ps.setString(2, "Bob");
        assertEquals(1, ps.executeUpdate());
      }
      try (Statement st = con.createStatement();
           ResultSet rs = st.executeQuery("SELECT id, name FROM person ORDER BY id")) {
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals("Alice", rs.getString("name"));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt("id"));
        assertEquals("Bob", rs.getString(2));
        // The final false confirms that exactly two rows were stored.
        assertFalse(rs.next());
      }
    }
  }
}

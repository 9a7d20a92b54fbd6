package de.allevel.sesam.dbaccess;

import de.allevel.sesam.standin.StandInServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Test helper: starts the stand-in for the database server (stubs/, H2 in memory, not the real
 * server) once inside the test JVM, on a free port and a free admin port.
 */
public final class StandIn {
  private static StandInServer server;

  private StandIn() {}

  /** The running stand-in; started on first use. */
  public static synchronized StandInServer server() {
    if (server == null) {
      try {
        Class.forName("de.allevel.sesam.dbaccess.SesamDriver");
        server = StandInServer.start("127.0.0.1", 0, 0);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
    return server;
  }

  /** {@code jdbc:sesam://127.0.0.1:<port>/<catalog>}; each catalog is its own H2 database. */
  public static String url(String catalog) {
    return "jdbc:sesam://127.0.0.1:" + server().port() + "/" + catalog;
  }

  /** A connection through DriverManager (any user and password are accepted). */
  public static Connection connect(String catalog) throws SQLException {
    return DriverManager.getConnection(url(catalog), "test", "test");
  }

  /** A connection through DriverManager with the given properties (user and password default to "test"). */
  public static Connection connect(String catalog, Properties props) throws SQLException {
    Properties p = new Properties();
    p.setProperty("user", "test");
    p.setProperty("password", "test");
    p.putAll(props);
    return DriverManager.getConnection(url(catalog), p);
  }
}

/*
 * Checks both ways the driver's trace is switched on. First, a child JVM runs the PROBE source in
 * a temporary directory that holds a sesamjdbc.properties file, and the test reads back the trace
 * file that run writes. Then, in this JVM, a StringWriter set as DriverManager's log writer
 * collects the output of connections opened with different loglevel properties. The finally block
 * sets the level back and removes the writer, so later tests see neither.
 */
package de.allevel.sesam.dbaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10: the driver's trace through sesamjdbc.properties, DriverManager.setLogWriter and loglevel. */
class ConnectionTraceTest {

  /**
   * Java source run by the child as a single-file program: it connects to the URL passed as its
   * first argument and creates one table, so its trace has both a connection entry and a
   * createStatement entry.
   */
  private static final String PROBE = String.join("\n",
      "import java.sql.*;",
      "public class Probe {",
      "  public static void main(String[] a) throws Exception {",
      "    try (Connection c = DriverManager.getConnection(a[0], \"u\", \"p\"); Statement s = c.createStatement()) {",
      "      s.executeUpdate(\"CREATE TABLE probe (i INTEGER)\");",
      "    }",
      "  }",
      "}");

  /**
   * Passes loglevel as a connection property next to a fixed user and password, always to the
   * CT_TRACE catalog.
   */
  private static Connection connect(String loglevel) throws Exception {
    Properties p = new Properties();
    p.setProperty("user", "u");
    p.setProperty("password", "p");
    p.setProperty("loglevel", loglevel);
    return DriverManager.getConnection(StandIn.url("CT_TRACE"), p);
  }

  @Test
  void traceFromPropertiesLogWriterAndLoglevel(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("sesamjdbc.properties"), "Traceon=true\nTracelevel=INFO\nTracefile=t.log\n");
    Files.writeString(dir.resolve("Probe.java"), PROBE);
    // The child's classpath is the location SesamDriver was loaded from, so the child JVM can find
    // the driver without any other setup.
    String classes = new File(SesamDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // The working directory is dir, so the child reads sesamjdbc.properties from there and writes
    // t.log there as well; its stdout and stderr both go to out.txt.
    Process p = new ProcessBuilder(java, "-cp", classes, "Probe.java", StandIn.url("CT_TRACE"))
        .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    // On a nonzero exit, the message shows the child's output.
    assertEquals(0, p.exitValue(), Files.readString(dir.resolve("out.txt")));
    String trace = Files.readString(dir.resolve("t.log"));
    assertTrue(trace.contains("new --> <" + StandIn.url("CT_TRACE") + ">"), trace);
    assertTrue(trace.contains("createStatement <--"), trace);
    assertFalse(trace.contains("connect:  OK"), trace); // level 16, not in INFO

    StringWriter out = new StringWriter();
    DriverManager.setLogWriter(new PrintWriter(out));
    try {
      try (Connection c = connect("16")) {
        c.createStatement().close();
      }
      String debug = out.toString();
      assertTrue(debug.contains("connect:  OK"), debug);
      assertFalse(debug.contains("createStatement <--"), debug);
      // Emptying the buffer lets the level-4 run be judged only on its own output.
      out.getBuffer().setLength(0);
      try (Connection c = connect("4")) {
        c.createStatement().close();
      }
      String info = out.toString();
      assertTrue(info.contains("createStatement <--"), info);
      assertFalse(info.contains("connect:  OK"), info);
    } finally {
      connect("31").close(); // the default level, all messages
      DriverManager.setLogWriter(null);
    }
  }
}

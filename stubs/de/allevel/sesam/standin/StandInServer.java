/*
 * StandInServer: a STAND-IN for the database server, NOT the real server.
 *
 * It exists so that the JDBC driver in src/main (de.allevel.sesam.dbaccess) can be run and tested
 * without the real database server, which cannot be had. It accepts the driver's TCP
 * connections, answers every request the driver sends the way the driver reads the replies
 * (the driver's wire protocol), and hands every SQL statement on to H2 in memory: one H2 database
 * per catalog (jdbc:h2:mem:<CATALOG>;DB_CLOSE_DELAY=-1), autocommit off, commit/rollback only on
 * the driver's transact message. The sign-in is a plain stand-in too: any user and password are
 * accepted. Cancel requests (msg 64) are taken on the admin port announced in the connect reply.
 *
 * Start: java ... de.allevel.sesam.standin.StandInServer [port [adminPort [bindAddress]]]
 *        defaults 2112, port+1, 127.0.0.1; 0 picks a free port.
 */
package de.allevel.sesam.standin;

import de.allevel.sesam.standin.Wire.Msg;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for the database server (not the real one): accept loops and main. */
public final class StandInServer implements Closeable {
  public static final int DEFAULT_PORT = 2112;

  private final ServerSocket main;
  private final ServerSocket admin;
  private final Map<String, Session> sessions = new ConcurrentHashMap<>();
  private final AtomicInteger ids = new AtomicInteger();
  private final boolean verbose = Boolean.getBoolean("standin.verbose");
  private volatile boolean closed;

  private StandInServer(String host, int port, int adminPort) throws IOException {
    InetAddress addr = InetAddress.getByName(host);
    main = new ServerSocket();
    main.setReuseAddress(true);
    main.bind(new InetSocketAddress(addr, port));
    admin = new ServerSocket();
    admin.setReuseAddress(true);
    try {
      admin.bind(new InetSocketAddress(addr, adminPort));
    } catch (IOException e) {
      main.close();
      throw e;
    }
  }

  /** Starts the stand-in on host:port with its admin (cancel) port; a port of 0 takes a free one. */
  public static StandInServer start(String host, int port, int adminPort) throws IOException {
    StandInServer s = new StandInServer(host, port, adminPort);
    s.thread("standin-accept", s::acceptMain);
    s.thread("standin-admin", s::acceptAdmin);
    return s;
  }

  public int port() { return main.getLocalPort(); }

  public int adminPort() { return admin.getLocalPort(); }

  @Override
  public void close() throws IOException {
    closed = true;
    admin.close();
    main.close();
  }

  private Thread thread(String name, Runnable r) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    t.start();
    return t;
  }

  private void acceptMain() {
    while (!closed) {
      try {
        Socket s = main.accept();
        s.setTcpNoDelay(true);
        Session session = new Session(this, s, String.valueOf(ids.incrementAndGet()));
        sessions.put(session.id, session);
        thread("standin-session-" + session.id, session);
      } catch (IOException e) {
        if (!closed) log("accept: " + e);
      }
    }
  }

  /** Admin port: one msg 64 (cancel) per socket, a plain status reply, then close (§3.19). */
  private void acceptAdmin() {
    while (!closed) {
      try {
        Socket s = admin.accept();
        thread("standin-cancel", () -> cancel(s));
      } catch (IOException e) {
        if (!closed) log("admin accept: " + e);
      }
    }
  }

  private void cancel(Socket s) {
    try (s) {
      byte[] raw = Wire.readMessage(s.getInputStream());
      if (raw == null) return;
      Msg m = new Msg(raw);
      if (m.id == 64) {
        m.tbyte();
        Session target = sessions.get(m.tstring());
        if (target != null) target.cancel();
      }
      OutputStream out = s.getOutputStream();
      out.write(Wire.packet(0, null, null));
      out.flush();
    } catch (IOException | RuntimeException e) {
      log("cancel: " + e);
    }
  }

  void ended(Session s) { sessions.remove(s.id); }

  void log(String text) {
    if (verbose) System.err.println("[stand-in] " + text);
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    int adminPort = args.length > 1 ? Integer.parseInt(args[1]) : (port == 0 ? 0 : port + 1);
    String host = args.length > 2 ? args[2] : "127.0.0.1";
    StandInServer s = start(host, port, adminPort);
    System.out.println("Sesam stand-in server (H2 in memory, not the real database server) listening on "
        + host + ":" + s.port() + ", admin port " + s.adminPort());
    Thread.currentThread().join(); // runs until the process is stopped
  }
}

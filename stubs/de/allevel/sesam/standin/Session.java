/*
 * Serves one socket. It reads each message, dispatches on its id in handle and writes the reply if
 * there is one, turning SQL errors into error packets. This goes on until the stream ends or
 * message 2 arrives, and then it rolls back and closes everything. Each catalog gets its own
 * in-memory H2 connection, and statements live in a map under increasing ids. Batch counts carry
 * over keep-flagged messages 27 and 28 until their reply, and a message 25 with blob parameters
 * waits in pendingBlob for its message 33 slices. The password is read and ignored.
 */
package de.allevel.sesam.standin;

import de.allevel.sesam.standin.Wire.Buf;
import de.allevel.sesam.standin.Wire.Err;
import de.allevel.sesam.standin.Wire.Msg;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One client connection of the stand-in server (not the real database server): reads the
 * driver's requests, runs the SQL on H2 in memory and answers as PROTOCOL.md prescribes.
 */
final class Session implements Runnable {
  static final String DEFAULT_CATALOG = "SESAM";
  static final int ST_WARN = 0x01000000, ST_BLOB = 0x02000000, ST_BATCH_ERR = 0x02000000, ST_ERR = 0x03000000, MORE_ROWS = 0x200;
  private static final int MAX_PACKET = 32767;
  private static final Object BLOB_SLOT = new Object();
  private static final org.h2.Driver H2 = new org.h2.Driver();
  private static final Pattern SET_CATALOG = Pattern.compile("(?is)\\s*SET\\s+(CATALOG|SCHEMA)\\s+'((?:[^']|'')*)'\\s*;?\\s*");
  private static final Pattern TARGET = Pattern.compile("(?is)\\s*(?:UPDATE|DELETE\\s+FROM|DELETE)\\s+((?:\"[^\"]*\"|[\\w$]+)(?:\\s*\\.\\s*(?:\"[^\"]*\"|[\\w$]+))*)");

  // column kinds: how a value goes out in a fetch row (§6.3)
  private static final int K_STR = 0, K_INT = 1, K_SHORT = 2, K_BOOL = 3, K_DEC = 4, K_DBL = 5, K_DATE = 6, K_TIME = 7,
      K_TS = 8, K_BLOB = 9;

  /** A described result column. */
  record Col(String name, int code, int len, int scale, int nullable, int kind, String schema, String table, String column) {}

  /** A server statement; with a cursor when rs != null. */
  static final class Stmt {
    final int id;
    final Connection con;
    final String sql;
    final PreparedStatement ps;
    final boolean query;
    final int dbcur;
    final boolean keepRow; // prefetch off: remember the current row for positioned updates
    ResultSet rs;
    Col[] cols;
    boolean eof;
    byte[] pendingRow;
    Object[] pendingVals;
    Object[] curVals;

    Stmt(int id, Connection con, String sql, PreparedStatement ps, boolean query, int dbcur, boolean keepRow) {
      this.id = id; this.con = con; this.sql = sql; this.ps = ps; this.query = query; this.dbcur = dbcur; this.keepRow = keepRow;
    }
  }

  /** A msg-25 execution waiting for its blob slices (msg 33). */
  private static final class PendingBlob {
    Stmt stmt;
    List<Object> params;
    Map<Integer, ByteArrayOutputStream> data = new HashMap<>();
  }

  final String id;
  private final StandInServer server;
  private final Socket sock;
  private final Map<String, Connection> conns = new HashMap<>();
  private Connection cur;
  private final Map<Integer, Stmt> stmts = new HashMap<>();
  private int nextStmt = 1;
  private int isolation = Connection.TRANSACTION_REPEATABLE_READ;
  private boolean readOnly;
  private volatile Statement running;
  private final List<Err> warnings = new ArrayList<>();
  private List<Integer> batchCounts;
  private SQLException batchError;
  private PendingBlob pendingBlob;
  private final Map<String, byte[]> blobs = new HashMap<>();
  private final Map<String, Integer> blobPos = new HashMap<>();
  private int blobSeq;

  Session(StandInServer server, Socket sock, String id) {
    this.server = server; this.sock = sock; this.id = id;
  }

  /** Cancels the H2 statement this session is running (msg 64 on the admin port). */
  void cancel() {
    Statement s = running;
    if (s != null) {
      try { s.cancel(); } catch (SQLException e) { server.log("cancel: " + e); }
    }
  }

  @Override
  public void run() {
    try (Socket s = sock) {
      InputStream in = s.getInputStream();
      OutputStream out = s.getOutputStream();
      byte[] raw;
      while ((raw = Wire.readMessage(in)) != null) {
        Msg m = new Msg(raw);
        server.log("session " + id + ": msg " + m.id + (m.keep ? " (keep)" : ""));
        byte[] reply;
        try {
          reply = handle(m);
        } catch (SQLException e) {
          reply = error(e);
        } catch (RuntimeException e) {
          server.log("msg " + m.id + ": " + e);
          reply = Wire.packet(ST_ERR, null, List.of(new Err(0, 1, "S1000", "stand-in: " + e)));
        }
        if (reply != null) {
          out.write(reply); // one write() per reply
          out.flush();
        }
        if (m.id == 2) break;
      }
    } catch (IOException e) {
      server.log("session " + id + ": " + e.getMessage());
    } finally {
      closeAll();
      server.ended(this);
    }
  }

  private byte[] handle(Msg m) throws SQLException {
    if (m.id != 33) pendingBlob = null;
    if (m.id != 27 && m.id != 28) { batchCounts = null; batchError = null; }
    warnings.clear();
    switch (m.id) {
      case 1: return connect(m);
      case 2: m.tbyte(); closeAll(); return ok(null);
      case 3: {
        readOnly = m.tshort() != 0;
        isolation = m.tshort();
        for (Connection c : conns.values()) applyTrans(c);
        return ok(null);
      }
      case 4: {
        int cmd = m.tshort();
        for (Connection c : conns.values()) { if (cmd == 0) c.commit(); else c.rollback(); }
        return ok(null);
      }
      case 5: {
        for (Stmt s : new ArrayList<>(stmts.values())) drop(s);
        for (Connection c : conns.values()) c.rollback();
        return ok(null);
      }
      case 16: case 18: {
        m.tbool();
        boolean prefetch = m.tbool();
        String sql = m.tstring();
        Stmt s = newStmt(sql, 0, !prefetch);
        if (m.id == 18) open(s, List.of());
        return ok(new Buf().tint(s.id));
      }
      case 17: {
        Stmt s = stmt(m.tint());
        List<Object> params = params(m, m.tshort());
        open(s, params);
        return ok(null);
      }
      case 20: return describe(m.tint());
      case 21: {
        int sid = m.tint(); m.tshort(); m.tint();
        int maxField = m.tshort(), rows = m.tshort();
        return fetch(sid, maxField, rows);
      }
      case 22: {
        Stmt s = stmts.get(m.tint());
        if (s != null) closeCursor(s);
        return ok(null);
      }
      case 23: {
        Stmt s = stmts.get(m.tint());
        if (s != null) drop(s);
        return ok(null);
      }
      case 24: {
        int dbcur = m.tint();
        String sql = m.tstring();
        m.tbool(); m.tbool();
        boolean prefetch = m.tbool();
        Stmt s = newStmt(sql, dbcur, !prefetch);
        int pc = s.ps.getParameterMetaData().getParameterCount();
        int cls = s.query ? 2 : isDdl(sql) ? 3 : 2;
        return ok(new Buf().tint(s.id).tshort(pc).tshort(cls).tshort(s.query ? 85 : 0));
      }
      case 25: {
        Stmt s = stmt(m.tint());
        List<Object> params = params(m, m.tshort());
        if (params.contains(BLOB_SLOT)) {
          pendingBlob = new PendingBlob();
          pendingBlob.stmt = s;
          pendingBlob.params = params;
          return Wire.packet(ST_BLOB, new Buf().tint(0), null);
        }
        return ok(new Buf().tint(execute(s, params)));
      }
      case 26: {
        int dbcur = m.tint();
        String sql = m.tstring();
        return ok(new Buf().tint(execImmediate(dbcur, sql)));
      }
      case 27: return execDirect(m);
      case 28: return paramBatch(m);
      case 32: return getBlob(m);
      case 33: return setBlob(m);
      default:
        return Wire.packet(ST_ERR, null, List.of(new Err(0, 1, "HYC00", "stand-in: message " + m.id + " not supported")));
    }
  }

  // ---------------------------------------------------------------- connect, catalog, schema

  private byte[] connect(Msg m) throws SQLException {
    String user = m.tstring();
    m.tstring(); // scrambled password: any sign-in is accepted
    String cat = m.tstring();
    String schema = m.tstring();
    m.tshort(); // "scmac" (constant 1)
    isolation = m.tshort();
    String catalog = cat.isEmpty() ? DEFAULT_CATALOG : cat;
    useCatalog(catalog);
    if (!schema.isEmpty()) useSchema(schema);
    Buf d = new Buf().tstring(id).tstring(catalog).tstring("PUBLIC").tstring(user)
        .tstring("H2 stand-in").tstring(org.h2.engine.Constants.FULL_VERSION)
        .tint(server.adminPort()).tint(1000).tint(128000).tstring("5.0A00");
    return ok(d);
  }

  private void useCatalog(String catalog) throws SQLException {
    String key = catalog.toUpperCase();
    if (!key.matches("[A-Z0-9_$]{1,128}")) throw new SQLException("stand-in: invalid catalog name " + catalog, "3D000");
    Connection c = conns.get(key);
    if (c == null) {
      // H2's driver directly, not DriverManager: it would also ask the (synchronized) Sesam
      // driver, which a client in the same JVM holds while it waits for this reply.
      java.util.Properties info = new java.util.Properties();
      info.setProperty("user", "sa");
      info.setProperty("password", "");
      c = H2.connect("jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1", info);
      c.setAutoCommit(false);
      applyTrans(c);
      conns.put(key, c);
    }
    cur = c;
  }

  private void useSchema(String schema) throws SQLException {
    String name = schema;
    try (PreparedStatement p = cur.prepareStatement("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME IN (?, ?) ORDER BY SCHEMA_NAME <> ?")) {
      p.setString(1, schema); p.setString(2, schema.toUpperCase()); p.setString(3, schema);
      try (ResultSet r = p.executeQuery()) {
        if (r.next()) name = r.getString(1);
        else {
          name = schema.toUpperCase();
          try (Statement st = cur.createStatement()) { st.execute("CREATE SCHEMA IF NOT EXISTS " + quote(name)); }
        }
      }
    }
    cur.setSchema(name);
  }

  private void applyTrans(Connection c) throws SQLException {
    c.setReadOnly(readOnly);
    int lvl = isolation;
    if (lvl == 1 || lvl == 2 || lvl == 4 || lvl == 8) c.setTransactionIsolation(lvl);
  }

  // ---------------------------------------------------------------- statements and cursors

  private Stmt stmt(int sid) throws SQLException {
    Stmt s = stmts.get(sid);
    if (s == null) throw new SQLException("stand-in: unknown statement id " + sid, "26000");
    return s;
  }

  private Stmt newStmt(String sql, int dbcur, boolean keepRow) throws SQLException {
    PreparedStatement ps = cur.prepareStatement(sql);
    boolean query;
    try {
      query = dbcur == 0 && ps.getMetaData() != null;
    } catch (SQLException e) {
      query = false;
    }
    Stmt s = new Stmt(nextStmt++, cur, sql, ps, query, dbcur, keepRow);
    stmts.put(s.id, s);
    return s;
  }

  private void open(Stmt s, List<Object> params) throws SQLException {
    closeCursor(s);
    bind(s.ps, params, 0);
    running = s.ps;
    try {
      s.rs = s.ps.executeQuery();
    } finally {
      running = null;
    }
    s.cols = describe(s.rs.getMetaData());
    note(s.ps);
  }

  private void closeCursor(Stmt s) {
    if (s.rs != null) { try { s.rs.close(); } catch (SQLException ignored) { } }
    s.rs = null; s.eof = false; s.pendingRow = null; s.pendingVals = null; s.curVals = null;
  }

  private void drop(Stmt s) {
    closeCursor(s);
    try { s.ps.close(); } catch (SQLException ignored) { }
    stmts.remove(s.id);
    String prefix = "BLOB." + s.id + ".";
    blobs.keySet().removeIf(k -> k.startsWith(prefix));
    blobPos.keySet().removeIf(k -> k.startsWith(prefix));
  }

  /** Msg 25 (and a completed blob upload): runs a prepared non-query, positioned when dbcur != 0. */
  private int execute(Stmt s, List<Object> params) throws SQLException {
    checkWrite(s.ps);
    if (s.dbcur != 0) return positioned(s.con, s.dbcur, s.sql, params);
    bind(s.ps, params, 0);
    running = s.ps;
    try {
      boolean rs = s.ps.execute();
      note(s.ps);
      return rs ? 0 : Math.max(0, s.ps.getUpdateCount());
    } finally {
      running = null;
    }
  }

  /** Msg 26 and each statement of msg 27. */
  private int execImmediate(int dbcur, String sql) throws SQLException {
    Matcher mc = SET_CATALOG.matcher(sql);
    if (mc.matches()) {
      String arg = mc.group(2).replace("''", "'");
      if (mc.group(1).equalsIgnoreCase("CATALOG")) useCatalog(arg);
      else {
        int dot = arg.indexOf('.');
        if (dot >= 0) { useCatalog(arg.substring(0, dot)); arg = arg.substring(dot + 1); }
        if (!arg.isEmpty()) useSchema(arg);
      }
      return 0;
    }
    if (readOnly) try (PreparedStatement p = cur.prepareStatement(sql)) { checkWrite(p); }
    if (dbcur != 0) return positioned(cur, dbcur, sql, List.of());
    try (Statement st = cur.createStatement()) {
      running = st;
      boolean rs = st.execute(sql);
      note(st);
      return rs ? 0 : Math.max(0, st.getUpdateCount());
    } finally {
      running = null;
    }
  }

  /** H2 takes read-only as a hint; a server refuses what changes data or schema (25006). */
  private void checkWrite(PreparedStatement ps) throws SQLException {
    if (readOnly && ps.getMetaData() == null) throw new SQLException("stand-in: the transaction is read-only", "25006");
  }

  /**
   * Positioned UPDATE/DELETE (§3.12): the client cut off "WHERE CURRENT OF"; this adds a WHERE
   * that matches the row the cursor dbcur returned last (its primary key when the cursor has it,
   * else all its plain columns of the target table).
   */
  private int positioned(Connection con, int dbcur, String sql, List<Object> params) throws SQLException {
    Stmt c = stmts.get(dbcur);
    if (c == null || c.curVals == null || c.cols == null) throw new SQLException("stand-in: cursor " + dbcur + " has no current row", "24000");
    String target = null;
    Matcher mt = TARGET.matcher(sql);
    if (mt.lookingAt()) {
      String[] parts = mt.group(1).split("\\s*\\.\\s*");
      String t = parts[parts.length - 1];
      target = t.startsWith("\"") ? t.substring(1, t.length() - 1) : t.toUpperCase();
    }
    List<Integer> use = new ArrayList<>();
    for (int i = 0; i < c.cols.length; i++) {
      Col col = c.cols[i];
      if (col.table() == null || col.table().isEmpty() || col.column() == null || col.kind() == K_BLOB) continue;
      if (target == null || col.table().equalsIgnoreCase(target)) use.add(i);
    }
    if (use.isEmpty()) throw new SQLException("stand-in: cursor " + dbcur + " is not on table " + target, "34000");
    Col first = c.cols[use.get(0)];
    Set<String> pk = new HashSet<>();
    try (ResultSet r = c.con.getMetaData().getPrimaryKeys(null, first.schema(), first.table())) {
      while (r.next()) pk.add(r.getString("COLUMN_NAME"));
    }
    List<Integer> keyCols = new ArrayList<>();
    for (int i : use) if (pk.contains(c.cols[i].column())) keyCols.add(i);
    if (!pk.isEmpty() && keyCols.size() == pk.size()) use = keyCols;
    StringBuilder where = new StringBuilder(" WHERE ");
    List<Object> all = new ArrayList<>(params);
    for (int k = 0; k < use.size(); k++) {
      int i = use.get(k);
      if (k > 0) where.append(" AND ");
      where.append(quote(c.cols[i].column()));
      if (c.curVals[i] == null) where.append(" IS NULL");
      else { where.append(" = ?"); all.add(c.curVals[i]); }
    }
    try (PreparedStatement ps = con.prepareStatement(sql + where)) {
      bind(ps, all, 0);
      running = ps;
      int n = ps.executeUpdate();
      note(ps);
      return n;
    } finally {
      running = null;
    }
  }

  // ---------------------------------------------------------------- batches (msgs 27, 28)

  private byte[] execDirect(Msg m) throws SQLException {
    if (batchCounts == null) batchCounts = new ArrayList<>();
    int n = m.tshort();
    m.tbool(); m.tbool(); m.tbool();
    for (int i = 0; i < n; i++) {
      m.tag(0x31); m.u2();
      int dbcur = m.tint();
      String sql = m.tstring();
      if (batchError != null) continue;
      try {
        batchCounts.add(execImmediate(dbcur, sql));
      } catch (SQLException e) {
        batchError = e;
      }
    }
    return m.keep ? null : batchReply(true);
  }

  private byte[] paramBatch(Msg m) throws SQLException {
    if (batchCounts == null) batchCounts = new ArrayList<>();
    Stmt s = stmts.get(m.tint());
    int pc = m.tshort();
    int rows = m.tshort();
    for (int r = 0; r < rows; r++) {
      List<Object> params = params(m, pc);
      if (batchError != null) continue;
      try {
        if (s == null) throw new SQLException("stand-in: unknown statement id", "26000");
        batchCounts.add(execute(s, params));
      } catch (SQLException e) {
        batchError = e;
      }
    }
    return m.keep ? null : batchReply(false);
  }

  /** §8: counts of all keep-parts, class 02 with a status table when a statement failed. */
  private byte[] batchReply(boolean longForm) {
    Buf d = new Buf().tshort(batchCounts.size());
    for (int c : batchCounts) {
      if (longForm) d.u1(0x31).u2(11).tshort(0).tshort(0).tint(c);
      else d.u1(0x31).u2(5).tint(c);
    }
    SQLException e = batchError;
    batchCounts = null; batchError = null;
    if (e == null) return Wire.packet(0, d, null);
    return Wire.packet(ST_BATCH_ERR, d, List.of(err(e)));
  }

  // ---------------------------------------------------------------- parameters (§5)

  private List<Object> params(Msg m, int count) {
    List<Object> list = new ArrayList<>();
    if (count <= 0 || m.atEnd()) return list;
    m.tag(0x30);
    int end = m.pos + m.i32();
    while (m.pos < end) {
      int t = m.u1();
      short ind = m.s16();
      if (ind < 0) { list.add(null); continue; }
      switch (t) {
        case 2: list.add((int) m.s16()); break;
        case 3: list.add(m.i32()); break;
        case 5: list.add(new BigDecimal(new String(m.raw(m.u2()), StandardCharsets.ISO_8859_1).trim())); break;
        case 6: list.add(Double.parseDouble(new String(m.raw(m.u2()), StandardCharsets.ISO_8859_1).trim())); break;
        case 7: list.add(new String(m.raw(m.u2()), StandardCharsets.ISO_8859_1)); break;
        case 0x20: list.add(new String(m.raw(m.u2()), StandardCharsets.UTF_16BE)); break;
        case 9: list.add(LocalDate.of(m.s16(), m.s16(), m.s16())); break;
        case 8: { LocalTime t8 = LocalTime.of(m.s16(), m.s16(), m.s16()); m.s16(); list.add(t8); break; }
        case 10: list.add(LocalDateTime.of(m.s16(), m.s16(), m.s16(), m.s16(), m.s16(), m.s16(), m.s16() * 1_000_000)); break;
        case 11: m.raw(m.u2()); list.add(BLOB_SLOT); break;
        default: throw new Wire.ProtocolError("parameter type " + t);
      }
    }
    return list;
  }

  private static void bind(PreparedStatement ps, List<Object> params, int off) throws SQLException {
    ps.clearParameters(); // an unset parameter is an error, not the previous execution's value
    for (int i = 0; i < params.size(); i++) {
      Object v = params.get(i);
      if (v == null || v == BLOB_SLOT) ps.setNull(off + i + 1, Types.NULL);
      else if (v instanceof byte[] b) ps.setBytes(off + i + 1, b);
      else ps.setObject(off + i + 1, v);
    }
  }

  // ---------------------------------------------------------------- blobs (msgs 32, 33)

  /** Msg 33: one slice of a blob parameter; the statement runs after the last byte of the last blob. */
  private byte[] setBlob(Msg m) throws SQLException {
    PendingBlob p = pendingBlob;
    if (p == null) throw new SQLException("stand-in: no statement waits for blob data", "HY010");
    int index = m.cursor;
    int total = m.i32();
    int len = m.i32();
    ByteArrayOutputStream bo = p.data.computeIfAbsent(index, k -> new ByteArrayOutputStream());
    bo.write(m.b, m.pos, len);
    if (bo.size() < total || m.last) {
      pendingBlob = p;
      return Wire.packet(ST_BLOB, new Buf().tint(0), null);
    }
    List<Object> params = new ArrayList<>(p.params);
    for (int i = 0; i < params.size(); i++) {
      if (params.get(i) == BLOB_SLOT) {
        ByteArrayOutputStream b = p.data.get(i + 1);
        params.set(i, b == null ? new byte[0] : b.toByteArray());
      }
    }
    return ok(new Buf().tint(execute(p.stmt, params)));
  }

  /** Msg 32: the next chunk (≤ 32000 bytes) of a blob named by a reference from a fetch row (§9.2). */
  private byte[] getBlob(Msg m) {
    m.tint();
    String ref = m.tstring();
    byte[] b = blobs.get(ref);
    if (b == null) b = new byte[0];
    int from = m.more ? blobPos.getOrDefault(ref, 0) : 0;
    int n = Math.max(0, Math.min(32000, b.length - from));
    blobPos.put(ref, from + n);
    Buf p = new Buf().zeros(36);
    p.i32(b.length).i32(44 + n).bytes(b, from, n);
    p.put32(0, p.size());
    p.a[4] = (byte) 0xF5; p.a[5] = (byte) 0xF0;
    p.put32(16, 36);
    p.put32(20, 40);
    return java.util.Arrays.copyOf(p.a, p.n);
  }

  // ---------------------------------------------------------------- describe (§7)

  private byte[] describe(int sid) {
    Col[] cols = new Col[0];
    Stmt s = stmts.get(sid);
    try {
      if (s != null && s.cols != null) cols = s.cols;
      else if (s != null && s.query) { ResultSetMetaData md = s.ps.getMetaData(); if (md != null) cols = describe(md); }
    } catch (SQLException e) {
      server.log("describe: " + e);
    }
    Buf d = new Buf().tshort(cols.length).tshort(cols.length);
    for (Col c : cols) {
      byte[] name = Wire.iso(c.name(), 32000);
      d.u1(0x31).u2(21 + name.length).tshort(c.code()).tshort(c.len()).tshort(c.scale()).tshort(c.nullable())
          .tshort(1).tshort(0).u1(7).u2(name.length).bytes(name);
    }
    return Wire.packet(0, d, null);
  }

  private static Col[] describe(ResultSetMetaData md) throws SQLException {
    Col[] cols = new Col[md.getColumnCount()];
    for (int i = 1; i <= cols.length; i++) {
      int p = clamp(md.getPrecision(i)), s = clamp(md.getScale(i));
      int code, len = p, scale = 0, kind;
      switch (md.getColumnType(i)) {
        case Types.CHAR: case Types.NCHAR: code = 1; kind = K_STR; break;
        case Types.INTEGER: code = 4; len = 10; kind = K_INT; break;
        case Types.SMALLINT: case Types.TINYINT: code = 5; len = 5; kind = K_SHORT; break;
        case Types.BOOLEAN: case Types.BIT: code = 5; len = 5; kind = K_BOOL; break;
        case Types.BIGINT: code = 3; len = 19; kind = K_DEC; break;
        case Types.NUMERIC: code = 2; scale = s; kind = K_DEC; break;
        case Types.DECIMAL: code = 3; scale = s; kind = K_DEC; break;
        case Types.REAL: code = 7; len = 21; kind = K_DBL; break;
        case Types.FLOAT: code = 6; kind = K_DBL; break;
        case Types.DOUBLE: code = 8; len = 53; kind = K_DBL; break;
        case Types.DATE: code = 91; len = 10; kind = K_DATE; break;
        case Types.TIME: case Types.TIME_WITH_TIMEZONE: code = 92; len = 12; scale = 3; kind = K_TIME; break;
        case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: code = 93; len = 23; scale = 3; kind = K_TS; break;
        case Types.BLOB: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: code = 2004; kind = K_BLOB; break;
        default: code = 12; kind = K_STR; if (len <= 0) len = 255; break;
      }
      int nullable = md.isNullable(i);
      String table = md.getTableName(i);
      cols[i - 1] = new Col(md.getColumnLabel(i), code, len, scale, nullable < 0 || nullable > 2 ? 2 : nullable, kind,
          md.getSchemaName(i), table, table == null || table.isEmpty() ? null : md.getColumnName(i));
    }
    return cols;
  }

  private static int clamp(int v) { return Math.max(0, Math.min(32767, v)); }

  // ---------------------------------------------------------------- fetch (§6)

  private byte[] fetch(int sid, int maxField, int wanted) {
    Stmt s = stmts.get(sid);
    if (s == null || s.cols == null || (s.rs == null && s.pendingRow == null))
      return Wire.packet(ST_ERR, new Buf().tshort(0).tshort(0), List.of(new Err(0, 1, "24000", "stand-in: cursor " + sid + " is not open")));
    Buf d = new Buf().tshort(0).tshort(s.cols.length);
    int rows = 0;
    try {
      while (rows < Math.max(1, wanted)) {
        byte[] row;
        Object[] vals;
        if (s.pendingRow != null) {
          row = s.pendingRow; vals = s.pendingVals;
          s.pendingRow = null; s.pendingVals = null;
        } else {
          if (s.eof) break;
          running = s.ps;
          boolean has;
          try { has = s.rs.next(); } finally { running = null; }
          if (!has) { s.eof = true; break; }
          vals = s.keepRow ? new Object[s.cols.length] : null;
          row = encodeRow(s, maxField, vals);
        }
        if (rows > 0 && 36 + d.size() + row.length + 3 > MAX_PACKET) {
          s.pendingRow = row; s.pendingVals = vals;
          break;
        }
        d.bytes(row);
        rows++;
        if (vals != null) s.curVals = vals;
      }
    } catch (SQLException e) {
      Err x = err(e);
      return Wire.packet(ST_ERR, new Buf().tshort(0).tshort(s.cols.length), List.of(new Err(x.code(), 1, x.state(), x.msg())));
    }
    d.put16(1, rows);
    boolean more = !s.eof || s.pendingRow != null;
    return Wire.packet(more ? MORE_ROWS : 0, d, null);
  }

  private byte[] encodeRow(Stmt s, int maxField, Object[] vals) throws SQLException {
    ResultSet rs = s.rs;
    Buf r = new Buf().u1(0x31).i32(0);
    for (int i = 0; i < s.cols.length; i++) {
      int c = i + 1;
      Col col = s.cols[i];
      Object keep = null;
      switch (col.kind()) {
        case K_INT: { int v = rs.getInt(c); if (rs.wasNull()) nul(r, 3); else { r.u1(3).u2(0).i32(v); keep = v; } break; }
        case K_SHORT: { int v = rs.getInt(c); if (rs.wasNull()) nul(r, 2); else { r.u1(2).u2(0).u2(v); keep = v; } break; }
        case K_BOOL: { boolean v = rs.getBoolean(c); if (rs.wasNull()) nul(r, 2); else { r.u1(2).u2(0).u2(v ? 1 : 0); keep = v; } break; }
        case K_DEC: { BigDecimal v = rs.getBigDecimal(c); if (v == null) nul(r, 5); else { ascii(r, 5, v.toPlainString()); keep = v; } break; }
        case K_DBL: { double v = rs.getDouble(c); if (rs.wasNull()) nul(r, 6); else { ascii(r, 6, Double.toString(v)); keep = v; } break; }
        case K_DATE: {
          LocalDate v = rs.getObject(c, LocalDate.class);
          if (v == null) nul(r, 9); else { r.u1(9).u2(0).u2(v.getYear()).u2(v.getMonthValue()).u2(v.getDayOfMonth()); keep = v; }
          break;
        }
        case K_TIME: {
          java.sql.Time t = rs.getTime(c);
          if (t == null) nul(r, 8);
          else { LocalTime v = t.toLocalTime(); r.u1(8).u2(0).u2(v.getHour()).u2(v.getMinute()).u2(v.getSecond()).u2(0); keep = rs.getObject(c); }
          break;
        }
        case K_TS: {
          java.sql.Timestamp t = rs.getTimestamp(c);
          if (t == null) nul(r, 10);
          else {
            LocalDateTime v = t.toLocalDateTime();
            r.u1(10).u2(0).u2(v.getYear()).u2(v.getMonthValue()).u2(v.getDayOfMonth()).u2(v.getHour()).u2(v.getMinute())
                .u2(v.getSecond()).u2(v.getNano() / 1_000_000);
            keep = rs.getObject(c);
          }
          break;
        }
        case K_BLOB: {
          byte[] v = rs.getBytes(c);
          if (v == null) nul(r, 11);
          else {
            String ref = "BLOB." + s.id + "." + (++blobSeq);
            blobs.put(ref, v);
            byte[] rb = Wire.iso(ref, 232);
            r.u1(11).u2(0).u2(rb.length).bytes(rb).zeros(232 - rb.length);
          }
          break;
        }
        default: {
          String v = rs.getString(c);
          if (v == null) { nul(r, 7); break; }
          keep = v;
          if (maxField > 0 && v.length() > maxField) v = v.substring(0, maxField);
          if (Wire.isLatin1(v)) { byte[] b = Wire.iso(v, 32000); r.u1(7).u2(0).u2(b.length).bytes(b); }
          else {
            if (v.length() > 16000) v = v.substring(0, 16000);
            byte[] b = v.getBytes(StandardCharsets.UTF_16BE);
            r.u1(0x20).u2(0).u2(b.length).bytes(b);
          }
        }
      }
      if (vals != null) vals[i] = keep;
    }
    r.put32(1, r.size() - 5);
    return java.util.Arrays.copyOf(r.a, r.n);
  }

  private static void nul(Buf r, int type) { r.u1(type).u2(0xFFFF); }

  private static void ascii(Buf r, int type, String s) {
    byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
    r.u1(type).u2(0).u2(b.length).bytes(b);
  }

  // ---------------------------------------------------------------- replies, errors, helpers

  /** Success reply; class 01 with the collected H2 warnings. */
  private byte[] ok(Buf data) {
    if (warnings.isEmpty()) return Wire.packet(0, data, null);
    return Wire.packet(ST_WARN, data, new ArrayList<>(warnings));
  }

  private void note(Statement st) {
    try {
      for (SQLWarning w = st.getWarnings(); w != null; w = w.getNextWarning()) warnings.add(err(w));
    } catch (SQLException ignored) {
    }
  }

  private byte[] error(SQLException e) {
    List<Err> list = new ArrayList<>();
    for (SQLException x = e; x != null && list.size() < 10; x = x.getNextException()) list.add(err(x));
    return Wire.packet(ST_ERR, null, list);
  }

  private static Err err(SQLException e) {
    int code = e.getErrorCode();
    return new Err(code > 0 && code <= 32767 ? code : 0, 1, e.getSQLState() == null ? "HY000" : e.getSQLState(),
        e.getMessage() == null ? e.toString() : e.getMessage());
  }

  private static boolean isDdl(String sql) {
    String t = sql.stripLeading().toUpperCase();
    return t.startsWith("CREATE") || t.startsWith("DROP") || t.startsWith("ALTER") || t.startsWith("GRANT")
        || t.startsWith("REVOKE") || t.startsWith("COMMENT");
  }

  private static String quote(String ident) { return '"' + ident.replace("\"", "\"\"") + '"'; }

  private void closeAll() {
    for (Stmt s : new ArrayList<>(stmts.values())) drop(s);
    for (Connection c : conns.values()) {
      try { c.rollback(); c.close(); } catch (SQLException ignored) { }
    }
    conns.clear();
    blobs.clear();
    blobPos.clear();
  }
}

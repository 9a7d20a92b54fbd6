package de.allevel.sesam.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Byte layout of the driver's wire protocol for the stand-in server (not the real server):
 * reading requests (36-byte header, tagged fields) and building replies (36-byte header,
 * data section, status table). All numbers are big-endian.
 */
final class Wire {
  private Wire() {}

  /** Thrown when a request does not have the layout the protocol prescribes. */
  static final class ProtocolError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    ProtocolError(String m) { super(m); }
  }

  /** One error or warning entry of a status table (§1.7). */
  record Err(int code, int row, String state, String msg) {}

  /** Reads one whole request message; null at end of stream. */
  static byte[] readMessage(InputStream in) throws IOException {
    byte[] head = new byte[4];
    if (!readFully(in, head, 0, 4, true)) return null;
    int total = ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
    if (total < 36 || total > 16_000_000) throw new ProtocolError("bad message length " + total);
    byte[] b = new byte[total];
    System.arraycopy(head, 0, b, 0, 4);
    readFully(in, b, 4, total - 4, false);
    return b;
  }

  private static boolean readFully(InputStream in, byte[] b, int off, int len, boolean eofOk) throws IOException {
    int done = 0;
    while (done < len) {
      int n = in.read(b, off + done, len - done);
      if (n < 0) {
        if (eofOk && done == 0) return false;
        throw new IOException("connection closed inside a message");
      }
      done += n;
    }
    return true;
  }

  /** A request: header fields plus a cursor over the tagged body (starts at offset 36). */
  static final class Msg {
    final byte[] b;
    int pos = 36;
    final int id, cursor;
    final boolean keep, more, last;

    Msg(byte[] b) {
      this.b = b;
      id = u2at(6);
      cursor = u2at(12);
      keep = b[14] != 0;
      more = b[15] != 0;
      last = b[16] != 0;
    }

    int u2at(int at) { return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff); }
    int u1() { need(1); return b[pos++] & 0xff; }
    int u2() { need(2); int v = u2at(pos); pos += 2; return v; }
    short s16() { return (short) u2(); }
    int i32() {
      need(4);
      int v = ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
      pos += 4;
      return v;
    }
    byte[] raw(int n) { need(n); byte[] r = new byte[n]; System.arraycopy(b, pos, r, 0, n); pos += n; return r; }
    void tag(int t) { int got = u1(); if (got != t) throw new ProtocolError("tag " + got + " at " + (pos - 1) + ", expected " + t); }
    int tbyte() { tag(1); return u1(); }
    short tshort() { tag(2); return s16(); }
    int tint() { tag(3); return i32(); }
    boolean tbool() { tag(4); return u1() != 0; }
    /** Lengths are read unsigned: the client writes them through a (short) cast. */
    String tstring() { tag(7); int n = u2(); need(n); String s = new String(b, pos, n, StandardCharsets.ISO_8859_1); pos += n; return s; }
    boolean atEnd() { return pos >= b.length; }
    private void need(int n) { if (pos + n > b.length) throw new ProtocolError("message too short (msg " + id + ")"); }
  }

  /** A growable big-endian byte buffer with the tagged writers of the protocol. */
  static final class Buf {
    byte[] a = new byte[256];
    int n;

    private void room(int k) { if (n + k > a.length) a = java.util.Arrays.copyOf(a, Math.max(a.length * 2, n + k)); }
    Buf u1(int v) { room(1); a[n++] = (byte) v; return this; }
    Buf u2(int v) { room(2); a[n++] = (byte) (v >>> 8); a[n++] = (byte) v; return this; }
    Buf i32(int v) { room(4); a[n++] = (byte) (v >>> 24); a[n++] = (byte) (v >>> 16); a[n++] = (byte) (v >>> 8); a[n++] = (byte) v; return this; }
    Buf bytes(byte[] b, int off, int len) { room(len); System.arraycopy(b, off, a, n, len); n += len; return this; }
    Buf bytes(byte[] b) { return bytes(b, 0, b.length); }
    Buf zeros(int k) { room(k); n += k; return this; }
    Buf tbyte(int v) { return u1(1).u1(v); }
    Buf tshort(int v) { return u1(2).u2(v); }
    Buf tint(int v) { return u1(3).i32(v); }
    Buf tstring(String s) { byte[] b = iso(s, 32767); return u1(7).u2(b.length).bytes(b); }
    void put32(int at, int v) { a[at] = (byte) (v >>> 24); a[at + 1] = (byte) (v >>> 16); a[at + 2] = (byte) (v >>> 8); a[at + 3] = (byte) v; }
    void put16(int at, int v) { a[at] = (byte) (v >>> 8); a[at + 1] = (byte) v; }
    int size() { return n; }
  }

  /** ISO-8859-1 bytes, chars above U+00FF become '?', cut to max bytes. */
  static byte[] iso(String s, int max) {
    if (s == null) return new byte[0];
    int len = Math.min(s.length(), max);
    byte[] b = new byte[len];
    for (int i = 0; i < len; i++) { char c = s.charAt(i); b[i] = (byte) (c > 0xff ? '?' : c); }
    return b;
  }

  static boolean isLatin1(String s) {
    for (int i = 0; i < s.length(); i++) if (s.charAt(i) > 0xff) return false;
    return true;
  }

  /**
   * One reply packet (§1.6, §1.8): header, data section at 36 (when data != null), then the
   * status table. status = class<<24 | ta<<16 | result<<8; bytes 9..11 stay 0.
   */
  static byte[] packet(int status, Buf data, List<Err> errs) {
    Buf p = new Buf();
    p.zeros(36);
    int dataOff = 0;
    if (data != null) { dataOff = 36; p.bytes(data.a, 0, data.n); }
    int statusOff = p.size();
    int count = errs == null ? 0 : errs.size();
    p.tshort(count);
    for (int i = 0; i < count; i++) {
      Err e = errs.get(i);
      Buf en = new Buf();
      en.tshort(e.code()).tshort(e.row()).tbyte(2).tstring(e.state() == null || e.state().length() < 2 ? "HY000" : e.state())
        .tstring(e.msg() == null ? "" : e.msg());
      p.u1(0x31).u2(en.size()).bytes(en.a, 0, en.n);
    }
    p.put32(0, p.size());
    p.a[4] = (byte) 0xF5;
    p.a[5] = (byte) 0xF0;
    p.put32(6, status & 0xFFFFFF00);
    p.put32(12, statusOff);
    p.put32(16, dataOff);
    return java.util.Arrays.copyOf(p.a, p.n);
  }
}

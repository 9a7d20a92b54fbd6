/*
 * Writes two rows of BLOB columns from byte streams through setObject with Types.BLOB. It then
 * reads each row back and compares the length, a whole-range getBytes, a partial getBytes and the
 * binary stream against the source arrays. The Blob objects read from row 1 are bound with setBlob
 * into a third row, in swapped order. So the test relies on them staying readable after their
 * ResultSet and statement have closed.
 */
package de.allevel.sesam.dbaccess;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** Issue 7, job 10: blobs written in slices and with setBlob, read back through Blob. */
class BlobTest {

  /**
   * Makes n bytes that depend on position and seed, and the i / 251 term shifts the value by one
   * every 251 bytes so the content does not simply repeat every 256 bytes. For seed 1, index 251
   * gives 251 * 31 + 1 + 1 = 7783, stored as 7783 mod 256 = 103.
   */
  private static byte[] bytes(int n, int seed) {
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + seed + i / 251);
    return b;
  }

  /** Reads both blobs of a row and checks them through length, getBytes and getBinaryStream. */
  private static Blob[] check(Connection con, int id, byte[] a, byte[] b) throws Exception {
    try (PreparedStatement ps = con.prepareStatement("SELECT b1, b2 FROM tb WHERE id = ?")) {
      ps.setInt(1, id);
      try (ResultSet rs = ps.executeQuery()) {
        assertTrue(rs.next());
        // The second column is fetched by label rather than by index, so both ways of reaching a
        // Blob are checked.
        Blob[] blobs = {rs.getBlob(1), rs.getBlob("B2")};
        byte[][] want = {a, b};
        for (int k = 0; k < 2; k++) {
          assertEquals(want[k].length, blobs[k].length());
          assertArrayEquals(want[k], blobs[k].getBytes(1, want[k].length));
          // Blob positions are 1-based, so getBytes(2, 3) returns positions 2 to 4, which are
          // array indexes 1 to 3. Every array passed in therefore needs at least 4 bytes.
          assertArrayEquals(Arrays.copyOfRange(want[k], 1, 4), blobs[k].getBytes(2, 3));
          try (InputStream in = blobs[k].getBinaryStream()) {
            assertArrayEquals(want[k], in.readAllBytes());
          }
        }
        // The caller keeps these Blobs after the ResultSet and statement here are closed.
        return blobs;
      }
    }
  }

  @Test
  void writeAndReadBlobs() throws Exception {
    byte[] big = bytes(70000, 1);   // slices of 31000, 31000 and a tail of 8000
    byte[] even = bytes(62000, 2);  // two full slices, no tail
    byte[] small = bytes(5000, 3);  // one piece
    try (Connection con = StandIn.connect("BLOB10")) {
      try (Statement st = con.createStatement()) {
        st.executeUpdate("CREATE TABLE tb (id INTEGER PRIMARY KEY, b1 BLOB, b2 BLOB)");
      }
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO tb VALUES (?, ?, ?)")) {
        ps.setInt(1, 1);
        ps.setObject(2, new ByteArrayInputStream(big), Types.BLOB);
        ps.setObject(3, new ByteArrayInputStream(small), Types.BLOB);
        assertEquals(1, ps.executeUpdate());
        ps.setInt(1, 2);
        ps.setObject(2, new ByteArrayInputStream(small), Types.BLOB);
        ps.setObject(3, new ByteArrayInputStream(even), Types.BLOB);
        assertEquals(1, ps.executeUpdate());
      }
      Blob[] read = check(con, 1, big, small);
      check(con, 2, small, even);
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO tb VALUES (?, ?, ?)")) {
        ps.setInt(1, 3);
        // Row 3 gets the second blob of row 1 (small) in column b1 and the first (big) in b2, so
        // it is checked as (small, big).
        ps.setBlob(2, read[1]);
        ps.setBlob(3, read[0]);
        assertEquals(1, ps.executeUpdate());
      }
      check(con, 3, small, big);
    }
  }
}

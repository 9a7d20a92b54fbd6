import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Example: loads the Sesam driver, connects to a running server (or the stand-in server of
 * stubs/), creates a table, inserts two rows with a PreparedStatement and prints them.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    Class.forName("de.allevel.sesam.dbaccess.SesamDriver");
    String url = args.length > 0 ? args[0] : "jdbc:sesam://localhost:2112/demo";
    try (Connection con = DriverManager.getConnection(url, "demo", "demo")) {
      try (Statement st = con.createStatement()) {
        st.executeUpdate("CREATE TABLE example_person (id INTEGER PRIMARY KEY, name VARCHAR(40))");
      }
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO example_person (id, name) VALUES (?, ?)")) {
        ps.setInt(1, 1);
        ps.setString(2, "Alice");
        ps.executeUpdate();
        ps.setInt(1, 2);
        ps.setString(2, "Bob");
        ps.executeUpdate();
      }
      try (Statement st = con.createStatement()) {
        try (ResultSet rs = st.executeQuery("SELECT id, name FROM example_person ORDER BY id")) {
          while (rs.next()) {
            System.out.println(rs.getInt("id") + " " + rs.getString("name"));
          }
        }
        st.executeUpdate("DROP TABLE example_person");
      }
    }
  }
}

/*
 * Implements the JDBC Driver entry point for the sesam subprotocol. Loading the class runs a
 * static block that registers one instance with DriverManager. connect checks the URL with
 * acceptsURL, applies an optional loglevel property and hands the URL and properties to a new
 * SesamConnection. getPropertyInfo reports the user, password and prefetch properties with the
 * password masked, and trace output goes through println to SesamLog at level 4.
 */
package de.allevel.sesam.dbaccess;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/*
 * Description: DataBase Access Level JDBC native module.
 *              The real shared library
 */


public class SesamDriver implements Driver
{
  public static final int DRIVER_MAJOR_VERSION = 5;
  public static final byte DRIVER_MAJOR_VERSION_BYTE = (byte)0xF5;
  public static final int DRIVER_MINOR_VERSION = 0;
  public static final byte DRIVER_MINOR_VERSION_BYTE = (byte)0xF0;
  /**
   * Evaluates to 5.0A00; SERVER_MIN_VERSION below gives 5.0A and DRIVER_CLIENT_VERSION_1 gives 50.
   */
  public static final String DRIVER_CLIENT_VERSION = String.valueOf(DRIVER_MAJOR_VERSION) + "." + String.valueOf(DRIVER_MINOR_VERSION) + "A" + "00";
  public static final String DRIVER_SUBPROTOCOL = "sesam";
  public static final String  SERVER_MIN_VERSION = String.valueOf(DRIVER_MAJOR_VERSION) + "." + String.valueOf(DRIVER_MINOR_VERSION) + "A";
  /**
   * The & 0xFF masks undo sign extension of the negative bytes, so 0xF5 and 0xF0 combine to
   * 0xF5F0, which is 62960, rather than to a negative int.
   */
  public static final int DRIVER_CLIENT_VERS_INT =
      ((DRIVER_MAJOR_VERSION_BYTE & 0xFF) << 8) |
      (DRIVER_MINOR_VERSION_BYTE & 0xFF);

  public static final String DRIVER_JAVA_MIN_VERSION ="1.4"; // Java - Version
  public static final String DRIVER_CLIENT_VERSION_1 = String.valueOf(DRIVER_MAJOR_VERSION) + String.valueOf(DRIVER_MINOR_VERSION);
  
  public SesamDriver() throws SQLException
  {
  }

// Register Driver !  Must be static, so the Java virtual machine initializes when Driver class is loaded. 

  static
  {
   // A failure here is only logged and its stack trace printed, so the class still loads but
   // DriverManager holds no instance.
   try
      {
	DriverManager.registerDriver(new SesamDriver());
        println("SesamDriver registered");
      } catch(Exception e)
      {
	println("ERROR: not possible to create an instance of SesamDriver!!!");
        e.printStackTrace();
      }
  }


// connect: url, info

   public synchronized Connection connect(String url, Properties info) throws SQLException
   {
     if(url == null)
      {
	SesamMsg.error(null, "SesamDriver", "HY090");
      }
      
     if(info == null)
      {
	println("connect: " + url);
	SesamMsg.error(null, "SesamDriver", "28000");
      }
     // Returning null for a URL of another subprotocol follows the Driver contract, which lets
     // DriverManager try the next registered driver.
     if(!(acceptsURL(url)))
     {
	return null;
     }
     // loglevel is trimmed and parsed. A level above 0 goes to SesamLog, 0 or below leaves logging
     // as it was, and a non-numeric value only prints a message; in every case connecting goes on.
     String log = info.getProperty("loglevel");
     if (log != null)
     {
	try
	{
	  int level = Integer.parseInt(log.trim());
	  if (level > 0)
	  {
	    SesamLog.setLevel(level);
	    println("connect: loglevel <" + level + ">");
	  }
	  else
	  {
	    System.out.println("connect: logging not set <" + level + ">");
	  }
	}
	catch (NumberFormatException nfe)
	{
	  System.out.println("connect: invalid logging level");
	}
     } 
     return new SesamConnection(url, info);
   }



// acceptsURL: url

    public boolean acceptsURL(String url) throws SQLException
    {
	boolean result = true;
        if(url == null)
        {
	return false;
	}
	
	// jdbc:sesam has 10 characters, so a URL shorter than 11 cannot hold that prefix plus at least
	// one more character.
	if(url.length() < 11)
        {
	result = false;
	}
	else
	{
	  // Characters 5 to 9 must spell sesam. For jdbc:sesam:x, substring(5,10) is sesam and the URL
	  // is accepted; for jdbc:odbc:xyz it is odbc: and the URL is rejected.
	  if(!(url.startsWith("jdbc:") && url.substring(5,10).equals(DRIVER_SUBPROTOCOL)))
	    {
	    result = false;
			}
	}
	
	 println("acceptsURL: " + result);
  return result;
   }



// getPropertyInfo: url, info

	public synchronized DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
	
	  if(url == null)
	{
	  SesamMsg.error(null, "getPropertyInfo", "HY009");
	  }
	
	   println("getPropertyInfo: -> <" + url + ">");
	   
	   // The same three entries are always returned, whatever info holds; values from info only
	   // replace the defaults, and prefetch defaults to 10.
	   DriverPropertyInfo[] info_msgs = new DriverPropertyInfo[3];
	      info_msgs[0] = new DriverPropertyInfo("user", null);
	      info_msgs[1] = new DriverPropertyInfo("password", null);
	      info_msgs[2] = new DriverPropertyInfo("prefetch", "10");
	      
          info_msgs[0].required = true;
          info_msgs[1].required = true;
          info_msgs[2].required = false;
			
	      info_msgs[0].description = "User name";
	      info_msgs[1].description = "User password";
	      info_msgs[2].description = "Prefetch size";
               
		 if(info != null)
		   {
		   String user = info.getProperty("user");
		     if(user != null)
		     {
		     info_msgs[0].value = user;
			 }
		   String password = info.getProperty("password");
		     if(password != null)
		     {
		   // the password itself is masked with one '*' per character
		   info_msgs[1].value = "";
			for(int i=0; i<password.length(); i++)
				 {
				 info_msgs[1].value = info_msgs[1].value + "*";
				}
			 }
			String prefetch = info.getProperty("prefetch");
		     if(prefetch != null)
		     {
		      info_msgs[2].value = prefetch;
			 }
			 
		    }
		    
		    // The table is traced only when tracing is on, so the loop is skipped otherwise.
		    if (SesamLog.traceOn())
		    {
		      println("getPropertyInfo: <- Name\t\tValue\t\tRequired");
          for (int i = 0; i < info_msgs.length; i++) 
          {
            println("getPropertyInfo: <-  " + info_msgs[i].name + "\t\t" + info_msgs[i].value + "\t\t" + info_msgs[i].required);
          }
		    }
			
	return info_msgs;
	};
	
	
// getMajorVersion:

	public int getMajorVersion()
	{
	  println("getMajorVersion: " + DRIVER_MAJOR_VERSION);
	  return DRIVER_MAJOR_VERSION;
	};



// getMinorVersion:

	public int getMinorVersion()
	{
	   println("getMinorVersion: " + DRIVER_MINOR_VERSION);
	  return DRIVER_MINOR_VERSION;
	};


// jdbcCompliant: 

	public boolean jdbcCompliant()
	{
	  return true;
	};


// getParentLogger: not supported, the driver logs through its own trace

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
	  println("getParentLogger: IM001");
	  throw new SQLFeatureNotSupportedException(SesamMsg.getString("IM001"), "IM001");
	};
	
	

  /**
   * Probes for DriverManager.getLogWriter; if the running Java lacks that method, the
   * NoSuchMethodError becomes an SQLException with message S2V13.
   */
  private static void checkVersion() throws SQLException
  {
	  try
	  {
	    DriverManager.getLogWriter();
	  }
	  catch (NoSuchMethodError err)
	  {
	    throw new SQLException(SesamMsg.getString("S2V13"));
	  }
  }

  private static void println(String msg)
  {
    // Messages go at level 4 under the driver category, prefixed with SesamDriver., so callers
    // pass only the method name and text.
    SesamLog.println(4, "driver", "SesamDriver." + msg);
  }


};

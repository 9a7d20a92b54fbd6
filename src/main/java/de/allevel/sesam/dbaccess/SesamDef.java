/*
 * Holds the numeric and string constants shared across the driver's data access layer: operation
 * codes, record offsets, completion and status bits, transaction and isolation settings, type
 * codes, type names, precisions, display sizes, wire lengths and size limits. The class has only
 * static final fields and no methods, so every value is a compile-time constant that other classes
 * read directly. Several groups fit together through their bit positions, which the status masks
 * further down select.
 */
package de.allevel.sesam.dbaccess;

class SesamDef {
	/**
	 * Character-set selector codes, one for each ISO 8859 variant named.
	 */
	public static final int CS_8859_1  = 1;
	public static final int CS_8859_15 = 2;

//***************************************************************************
//* Operation codes                                                         *
//***************************************************************************


//*****************************  connect ops   ******************************
  public static final short  SQL_OPC_CONNECT 	 = 0x0001;
  /**
   * Together with SQL_OPC_CONNECT above, the connect operations take 0x0001 to 0x0005. Statement
   * operations start at 0x0010, blob operations at 0x0020 and the admin operation at 0x0040, so
   * the group of a code can be told from its upper bits.
   */
  public static final short  SQL_OPC_DISCONNECT	 = 0x0002;
  public static final short  SQL_OPC_SETTRANS	 = 0x0003;
  public static final short  SQL_OPC_TRANSACT	 = 0x0004;
  public static final short  SQL_OPC_SUSPEND	 = 0x0005;

//*****************************  statement ops   ****************************
  public static final short SQL_OPC_DECLARE 	 = 0x0010;
  public static final short SQL_OPC_OPEN    	 = 0x0011;
  public static final short SQL_OPC_DECLAREOPEN  = 0x0012;
  public static final short SQL_OPC_PARAMDESCS   = 0x0013;
  public static final short SQL_OPC_COLDESCS 	 = 0x0014;
  public static final short SQL_OPC_FETCH   	 = 0x0015;
  public static final short SQL_OPC_CLOSE   	 = 0x0016;
  public static final short SQL_OPC_DROP    	 = 0x0017;
  public static final short SQL_OPC_PREPARE 	 = 0x0018;
  public static final short SQL_OPC_EXECUTE 	 = 0x0019;
  public static final short SQL_OPC_EXECIMMEDIATE = 0x001A;
  public static final short SQL_OPC_EXECDIRECT 	  = 0x001B;
  public static final short SQL_OPC_EXECPARAMBATCH = 0x001C;

//*****************************  blob ops   **********************************
  public static final short SQL_OPC_EXECGETBLOB    = 0x0020;
  public static final short SQL_OPC_EXECSETBLOB    = 0x0021;
 
//*********************************  admin ops  *****************************
  public static final short SQL_OPC_ADMIN   	   = 0x0040;

//****************************  PCB status  *********************************

  public static final int SQL_PCONN_AVAILABLE = 0x01;
  public static final int SQL_PCONN_BUSY = 0x02;

//****************************  OFFSETS  ************************************

//*** Fixed portion of SQL_XXXXX data records ***

  public static final short SQL_OFF_MDATA    = 0; // Memory management data
  /**
   * The fixed header starts with 3 bytes at offset 0. From offset 3, each further field sits 2
   * bytes after the one before it: 3, 5 and 7 here, and 9 and 11 below.
   */
  public static final short SQL_OFF_STATUS   = 3; // SQL status info 
  public static final short SQL_OFF_TASTATUS = 5;
  public static final short SQL_OFF_RESSTATUS = 7;

//*** Offsets in status data ***
  public static final short SQL_OFF_STATOFF = 9;
  public static final short SQL_OFF_DATAOFF = 11;


//*****************************  completion codes   ***********************
  public static final int SQL_SUCCESS		 	= 0x00000000;
  /**
   * Completion codes live only in the top byte, which SQL_STATUS_MASK selects. For example,
   * 0x03000000 masked with 0xFF000000 stays 0x03000000 and is SQL_ERROR, while any transaction or
   * data bits below it are cleared.
   */
  public static final int SQL_SUCCESS_WITH_INFO 	= 0x01000000;
  public static final int SQL_SUCCESS_WITH_BLOB 	= 0x02000000;
  public static final int SQL_ERROR			= 0x03000000;

  /**
   * The OSB codes reuse the SQL success values, but OSB_ERROR is 0x02000000, the same number as
   * SQL_SUCCESS_WITH_BLOB. A masked status must therefore be compared against the constant of the
   * matching family.
   */
  public static final int OSB_SUCCESS			= SQL_SUCCESS;
  public static final int OSB_SUCCESS_WITH_INFO 	= SQL_SUCCESS_WITH_INFO;
  public static final int OSB_ERROR			= 0x02000000;

//****************************  error classes   **************************
  public static final int CLASS_WARNING 		= 1;
  public static final int CLASS_ERROR 			= 2;

  /**
   * ACCESS_RETRIEVAL and ACCESS_UPDATE hold the same numbers as SQL_READ_ONLY and SQL_READ_WRITE
   * below.
   */
  public static final int ACCESS_RETRIEVAL = 1;
  public static final int ACCESS_UPDATE    = 0;

  /**
   * Isolation levels are the single bits 1, 2, 4 and 8. These are the numbers java.sql.Connection
   * uses for its TRANSACTION_ constants, and also match the SQL_ isolation constants below, so a
   * level passes between them without mapping.
   */
  public static final int  TRANSACTION_READ_UNCOMMITTED = 1;
  public static final int  TRANSACTION_READ_COMMITTED   = 2;
  public static final int  TRANSACTION_REPEATABLE_READ  = 4;
  public static final int  TRANSACTION_SERIALIZABLE 	= 8;
  
  /**
   * At -1, this lies outside the isolation bit values above and cannot be mistaken for any level.
   */
  public static final int  TA_OPTION_CHANGED    = -1;


  //*****************************  last_status codes  **********************   
  public static final int SQL_TRANS_OK		   	= 0x00000000;
  /**
   * Transaction outcomes occupy the second-highest byte, selected by SQL_TRANS_MASK 0x00FF0000;
   * SQL_TRANS_OK means that byte is zero.
   */
  public static final int SQL_TRANS_COMMIT 	  	= 0x00010000;
  public static final int SQL_TRANS_ROLLBACK 	= 0x00020000;
 
  /**
   * Continuation uses bit 0x100 in the byte selected by SQL_DATA_MASK, and the end constants are
   * the zero case. SQL_MORE_DATA and SQL_MORE_BLOB share that bit, so the bit alone does not tell
   * data from blob continuation; SQL_MORE_BLOB_ON_REQ uses the next bit, 0x200.
   */
  public static final byte SQL_END_OF_RESULT     = 0x00;
  public static final int SQL_MORE_DATA         = 0x00000100;
  
  public static final byte SQL_END_OF_BLOB    = 0x00;
  public static final int SQL_MORE_BLOB      = 0x00000100;

  public static final int SQL_MORE_BLOB_ON_REQ  = 0x00000200;

 
//********************************  status masks  ***************************
  public static final int SQL_STATUS_MASK  = 0xFF000000;
  public static final int SQL_TRANS_MASK   = 0x00FF0000;
  public static final int SQL_DATA_MASK    = 0x0000FF00;
 
  
//******************************  Error origin   ****************************

  public static final int SQL_ERROR_ORIGIN_SESAM    = 1;
  public static final int SQL_ERROR_ORIGIN_SERVER   = 2;
  public static final int SQL_ERROR_ORIGIN_DRIVER   = 3;

  
//*****************************  ADMIN PARAMETER   ***********************
 public static final byte SQL_ADM_CANCEL_STMT = 0x01;


  public static final String SQL_CLIENT_APP = "JDBC"; // application

  /**
   * The two close options are the distinct bits 0x01 and 0x02.
   */
  public static final byte SQL_CLOSE_ALL = 0x01;
  public static final byte SQL_CLOSE_RESET = 0x02;
  
  
//******************************  Access modes   ****************************

  public static final int SQL_READ_WRITE    = 0;
  public static final int SQL_READ_ONLY     = 1;

//******************************  Isolation levels   *************************

  public static final int SQL_READ_UNCOMMITTED      = 1;
  public static final int SQL_READ_COMMITTED        = 2;
  public static final int SQL_REPEATABLE_READ       = 4;
  public static final int SQL_SERIALIZABLE          = 8;


//*****************************  transaction parameters  *****************
  public static final int SQL_TRANSACT_COMMIT   = 0;
  public static final int SQL_TRANSACT_ROLLBACK = 1;


//********************************  SQL type codes   ************************

  public static final short TYPE_SES_NCHAR     = (short)-31;
  public static final short TYPE_SES_NVARCHAR  = (short)-42;

//**********************  native SQL type names   ***********************

  public static final String SQL_TYPENAME_CHAR      = "CHARACTER";
  /**
   * Type names use spelled-out SQL forms, for example CHARACTER VARYING and DOUBLE PRECISION, and
   * compare as exact strings.
   */
  public static final String SQL_TYPENAME_VARCHAR   = "CHARACTER VARYING";
  public static final String SQL_TYPENAME_NUMERIC   = "NUMERIC";
  public static final String SQL_TYPENAME_DECIMAL   = "DECIMAL";
  public static final String SQL_TYPENAME_INTEGER   = "INTEGER";
  public static final String SQL_TYPENAME_SMALLINT  = "SMALLINT";
  public static final String SQL_TYPENAME_REAL      = "REAL";
  public static final String SQL_TYPENAME_FLOAT     = "FLOAT";
  public static final String SQL_TYPENAME_DOUBLE    = "DOUBLE PRECISION";
  public static final String SQL_TYPENAME_DATE      = "DATE";
  public static final String SQL_TYPENAME_TIME      = "TIME";
  public static final String SQL_TYPENAME_TIMESTAMP = "TIMESTAMP";
  public static final String SQL_TYPENAME_BLOB      = "BLOB";
  public static final String SQL_TYPENAME_NCHAR     = "NATIONAL CHAR";
  public static final String SQL_TYPENAME_NVARCHAR  = "NATIONAL CHAR VARYING";

//************************  predefined precision  (max digits) **********************

  public static final int SQL_PRECISION_INTEGER = 10;
  public static final int SQL_PRECISION_SMALLINT = 5;
  public static final int SQL_PRECISION_REAL  = 21;
  public static final int SQL_PRECISION_DOUBLE = 53;
  public static final int SQL_PRECISION_DATE = 10;
  public static final int SQL_PRECISION_TIME = 12;
  public static final int SQL_PRECISION_TIMESTAMP = 23;

//**************************  display sizes   ************************************

  public static final int SQL_DISPLAY_SIZE_INTEGER   = 11;  // including sign
  /**
   * Each numeric display size is the matching precision plus one for the sign: INTEGER's 10 digits
   * give 11 and SMALLINT's 5 give 6. The DATE and TIMESTAMP display sizes equal their precisions
   * of 10 and 23, while TIME shows 8 against a precision of 12.
   */
  public static final int SQL_DISPLAY_SIZE_SMALLINT  = 6;
  public static final int SQL_DISPLAY_SIZE_REAL      = 13;
  public static final int SQL_DISPLAY_SIZE_FLOAT     = 22;
  public static final int SQL_DISPLAY_SIZE_DOUBLE    = 22;
  public static final int SQL_DISPLAY_SIZE_DATE      = 10;
  public static final int SQL_DISPLAY_SIZE_TIME      = 8;
  public static final int SQL_DISPLAY_SIZE_TIMESTAMP = 23;

//*************************  meta data results / parameters   *************************
 public static final short SQL_NO_NULLS        = 0;
 /**
  * Nullability codes 0, 1 and 2 equal the java.sql.DatabaseMetaData values columnNoNulls,
  * columnNullable and columnNullableUnknown.
  */
 public static final short SQL_NULLABLE        = 1;
 public static final short SQL_NULLABLE_UNKNOWN = 2;

 public static final short SQL_NAME_VALID   = 1;
 public static final short SQL_NAME_OTHER   = 1;
 /**
  * This is the position code SesamFetchStatement passes to writeFetch on every fetch.
  */
 public static final short SQL_POS_NEXT     = 1;


//*******************   basic data type area *****************************

  public static final int TYPE_CHAR        = 1; // fixed size
  /**
   * With TYPE_CHAR above, the basic type codes run 1 to 11 without gaps; TYPE_USTRING, TYPE_DATA
   * and TYPE_DESC sit apart at 32, 48 and 49.
   */
  public static final int TYPE_SHORT       = 2;
  public static final int TYPE_INT         = 3;
  public static final int TYPE_BOOLEAN     = 4;
  public static final int TYPE_NUMERIC     = 5;
  public static final int TYPE_FLOAT       = 6;
  public static final int TYPE_STRING      = 7;
  public static final int TYPE_TIME        = 8;
  public static final int TYPE_DATE        = 9;
  public static final int TYPE_TIMESTAMP   = 10;
  public static final int TYPE_BLOB        = 11;
  public static final int TYPE_USTRING     = 32;

  public static final int TYPE_DATA        = 48;
  public static final int TYPE_DESC        = 49;

//*******************   general lengths *****************************

  public static final int LT_CHAR = 1;
  /**
   * LT_ values are plain lengths. Each LP_ value is its LT_ length plus 1 (LP_INT 5 = 4 + 1), and
   * each LV_ value is its LT_ length plus 3 (LV_TIMESTAMP 17 = 14 + 3, LV_NULL 3 = 0 + 3).
   * Changing a base length therefore means changing the derived ones by hand.
   */
  public static final int LT_INT = 4;
  public static final int LT_SHORT = 2;
  public static final int LT_BOOLEAN = 1;
  public static final int LT_TIME = 8;
  public static final int LT_DATE = 6;
  public static final int LT_TIMESTAMP = 14;
  public static final int LT_IND = 2;

  public static final int LP_INT = 5;
  public static final int LP_SHORT = 3;

  public static final int LV_INT = 7;
  public static final int LV_SHORT = 5;
  public static final int LV_TIME = 11;
  public static final int LV_DATE = 9;
  public static final int LV_TIMESTAMP = 17;
  public static final int LV_BLOB = 5;
  public static final int LV_STR = 5;
  public static final int LV_NULL = 3;
  public static final int LV_BLOBREFVAL = 237;

//*******************   general lengths (variable) *****************************

  public static final int LBV_ADMIN = 6;
  public static final int LRV_ADMIN = 5;

//*******************   date time offsets  *****************************

  public static final int OFF_DATE_MONTH = 2;
  /**
   * With the month offset at 2 and the day offset at 4 inside the LT_DATE length of 6, each date
   * field takes two bytes, the first starting at 0.
   */
  public static final int OFF_DATE_DAY   = 4;


//***********************************************************************************************
//**************************************** limitations ******************************************
//***********************************************************************************************

  public static final int MAX_STATEMENT_LENGTH 		= 32000;
  /**
   * MAX_COLS is 32767, which is Short.MAX_VALUE, so a column number fits the short values requests
   * carry, as in the short casts in SesamDescribeStatement.
   */
  public static final int MAX_COLS             		= 32767;
  
  public static final int MAXSLICE = 31000; // transfer slice size in bytes
  
}

package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

/**
 * This class handles the separation for requesting data between the
 * database and the Application Programm.
 * With this class is it possible to split the complete result into
 * portions, wrap it up and hand it over to the
 * ResultSet Object.
 * The ResultSet object work on it.
 */
class SesamCacheManager extends SesamExtObject
{
    private SesamDBStatement      m_dbstmt      = null;
    private SesamDBAccess         m_dbaccess    = null;
    /**
     * The packages of rows returned by the last fetch. m_dbset is kept as m_dbdata[m_setId], the
     * package currently being read.
     */
    private SesamDataManager[]          m_dbdata ;
    private SesamDataManager            m_dbset      = null;

    private int      m_setId        = 0 ;
    private int      m_fetchSize    = 0 ;
    /**
     * 0 means the row count is unlimited.
     */
    private int      m_maxRows      = 0;
    private int	     m_maxFieldSize = 0 ;
    private int			m_resultType;

    private boolean  m_next        = false ;

    SesamCacheManager( SesamDBAccess dbaccess, SesamDBStatement dbstmt, int fetchSize )
    {
        m_dbaccess = dbaccess ;
        m_dbstmt = dbstmt ;
        m_fetchSize = fetchSize ;
        // Nothing is cached yet. The first fetch loads the first package from the server.
        init(SesamResultTypes.RT_DEFAULT);
    }

    /**
     * Init datathis method must be called before working with this class.
     * It initializes the ResultSet and the internal variables.
     */
    void init(int resultType)
    {
        // Dropping the packages forces the next access to fetch from the server again.
        m_dbdata = null       ;
        m_dbset = null        ;
        m_setId = 0	          ;
        m_next = false        ;
        m_resultType = resultType;
    }

    /**
     * Init data
     * this method must be called before working with this class.
     * it initializes the data set from the given meta data and the internal variables.
     * @return the columns of the meta data set
     * @throws SQLException
     */
    SesamColumn[] init( SesamResultSetMetaData rsMetaData ) throws SQLException
    {
        SesamColumn[] cols;

        // A metadata result consists of a single package, built locally from the metadata instead
        // of being fetched.
        m_dbdata = new SesamMetaDataSet[1] ;
        m_setId = 0  ;
        m_dbset  = new SesamMetaDataSet ();
        cols = m_dbset.init(rsMetaData, m_resultType, true, m_dbaccess.getCatalog());
        m_dbdata[m_setId] = m_dbset ;

        m_next = false ; // Cursor user decides, if it works
        return cols;
    }

    /**
     * Init datathis method must be called before working with this class.
     * initializes columns for all data records of the result set
     *
     * @throws SQLException
     *
     *
     */
    SesamColumn[] initCols(SesamResultSet res) throws SQLException
    {
        // The first package must be loaded before its columns can be built from it.
        loadData(res);
        return m_dbset.init();
    }

    /**
     * Sets the number of rows that should be fetched from the
     * database when more rows are needed for this
     * <code>ResultSet</code> object.
     *     
     *	@param fetchSize number of rows to fetch
     *
     * @throws SQLException <b>HY024</b> - Invalid attribute value
     */
    void setFetchSize( int fetchSize ) throws SQLException
    {
        /* Check value */
        if ((fetchSize < 0) || ((fetchSize > m_maxRows) && (m_maxRows > 0)))
        {
            // A negative size, or one above a set row limit, is reported with HY024. For example,
            // with maxRows 100, fetchSize 200 is refused.
            SesamMsg.error( null, "setFetchSize", "HY024"
                          , "(setFetchSize)" );
        }
        // A new value is only taken when it is between 1 and 32000 and the current size is above
        // 1. Otherwise the old size stays, so a manager built with fetch size 0 or 1 keeps that
        // size.
        if (fetchSize > 0)
        {
            if(fetchSize <= 32000)
            {
                if(m_fetchSize > 1)
                {
                    m_fetchSize = fetchSize ;
                }
            }
        }
    }

    int getFetchSize()
    {
        return m_fetchSize ;
    }

    /**
     * Retrieves the maximum number of rows that can be returned by
     * this <code>ResultSet</code> object.  If the limit is exceeded, the excess
     * rows are discarded silently.
     *
     * @return the current maximum row limit; zero means unlimited
     * @throws SQLException
     */
    int getMaxRows() throws SQLException
    {
        return m_maxRows ;
    }

    /**
     * Sets the maximum number of rows that can be returned by
     * this <code>ResultSet</code> object.  If the limit is exceeded, the excess
     * rows are discarded silently.
     *
     * @param max maximum limit of rows; zero means unlimited
     */
    void setMaxRows( int max )
    {
        m_maxRows = max ;
    }

    /**
     * The maximum column size limits the number of bytes that can be
     * returned for any column value. This limit applies
     * only for the following types:
     * <code>BINARY</code,
     * <code>VARBINARY</code,
     * <code>LONGVARBINARY</code,
     * <code>CHAR</code,
     * <code>VARCHAR</code>, and
     * <code>LONGVARCHAR</code>.
     * If the limit is exceeded, the excess data from the character
     * types is treated as if it were a SQL warning.  The excess data
     * from the datatypes is treated as if it were an error.
     *
     * @return the current max column size limit; zero means unlimited
     */
    int getMaxFieldSize()
    {
        return m_maxFieldSize;
    }

    /**
     * Sets the maximum column size.
     *
     * @param maxFieldSize new limit, between 0 and 32000
     * @throws SQLException <b>HY024</b> - Invalid attribute value
     *  				<b>HY011</b> - fetching has already started
     */
    void setMaxFieldSize( int maxFieldSize ) throws SQLException
    {
        // The limit is kept to 0..32000 so it still fits the short passed with each fetch. Once
        // next has run, it can no longer be changed (HY011).
        if ((maxFieldSize < 0) || (maxFieldSize > 32000))
        {
            SesamMsg.error( null, "setMaxFieldSize", "HY024"
                          , "( 0 <= max <= 32000 )" );
        }
        if (isNext())
        {
            SesamMsg.error( null, "setMaxFieldSize", "HY011"
                          , "(setMaxFieldSize)" );
        }
        m_maxFieldSize = maxFieldSize ;
    }

    /**
     * Returns true if next() has been called since the last init.
     */
    final boolean isNext()
    {
        return m_next;
    }


    /**
     * Move to the next record of the cache. Might cause a connection
     * to be reactivated.
     *
     * If no more results are available, false is returned and future
     * attempts to access columns will result in an SQL Exception.
     *
     *
     * @return boolean true if there is a next record
     * @throws SQLException
     */
    boolean next( SesamResultSet res, SesamColumn[] cols ) throws SQLException
    {
        int ret ;

        // This marks fetching as started, so setMaxFieldSize refuses further changes from now on.
        initFirst();
        // getData returns a value above 0 for a row, 0 when no rows remain, and a value below 0
        // when the current package is used up. The initial -1 covers the case where no package
        // exists yet.
        ret = -1 ; // Fehlerzustand
        if (m_dbset != null)
        {
            ret = getData(cols);
        }

        if (ret > 0)
        {
            return true ;
        }
        else if (ret == 0)
        {
            return false ;
        }
        else
        {							// fetch sintermediate state, read in the next block
            // After switching to the next package only one more fetch is tried. If that package
            // yields no row, false is returned.
            getNextPackage(res);

            if (getData(cols) > 0)
            {
                return true ;
            }
            return false ;
        }
    }

    boolean isLast (SesamResultSet results) throws SQLException
    {
        boolean retBool;
        int     ret;
        if (traceOn ())
        {
            println (16, "isLast");
        }
        // When further cached packages follow the current one, the current row cannot be the last.
        if (m_setId >= m_dbdata.length - 1)
        {
            ret = getDataSet ().isLast ();
            if ( ret > 0)
            {
                retBool = false;
            }
            else
            {
                if ( ret == 0)
                {
                    retBool = true;
                }
                else
                {
                    SesamDataManager[] saveData;
                    SesamDataManager[] newData;
                    int                setId;

                    // loadData overwrites m_dbdata. The old array is kept and the new packages are
                    // appended after it, so index setId+1 holds the first new package.
                    saveData = m_dbdata;
                    setId    = m_setId;
                    loadData(results);

                    if ( m_dbdata == null)
                    {
                        m_dbdata = saveData;
                        retBool = true;
                    }
                    else
                    {
                        newData  = m_dbdata;
                        m_dbdata = saveData;
                        addData (newData);
                        // loadData moved the position to the new packages; the current row is still
                        // in the package at setId.
                        m_setId = setId;
                        m_dbset = m_dbdata[setId];

                        // The row is last when the first newly loaded package has no further row.
                        if (m_dbdata[setId+1].isLast() == 0)
                        {
                            retBool = true;
                        }
                        else
                        {
                            retBool = false;
                        }
                    }
                }
            }
        }
        else
        {
            retBool = false;
        }

        return retBool;
    }

    boolean isEmpty (SesamResultSet results) throws SQLException
    {
        boolean retVal;
        if (traceOn ())
        {
            println (16, "isEmpty ->.");
        }
        // The first package is loaded lazily when nothing has been fetched yet.
        if (m_dbset == null)
        {
            loadData (results);
        }
        retVal = m_dbset.isEmpty ();
        if (traceOn ())
        {
            println (16, "isEmpty <- <" + retVal + ">");
        }
        return retVal;
    }

    private int getData(SesamColumn[] cols) throws SQLException
    {
        return m_dbset.fetch(cols,m_resultType);
    }

    private void initFirst() throws SQLException
    {
        m_next = true ;
    }

    private SesamDataManager getDataSet() throws SQLException
    {
        if(m_dbset == null)
        {
            // HY109 is reported when there is no package. null is returned only if SesamMsg.error
            // returns.
            SesamMsg.error( null, "getDataSet", "HY109" );
        }
        else
        {
            return m_dbset ;
        }
        return null ;
    }

    private void getNextPackage(SesamResultSet res) throws SQLException
    {
        // Cached packages are used before another fetch goes to the server.
        if((m_dbdata != null)&&(m_setId < (m_dbdata.length - 1)))
        {
            m_setId++ ;
            m_dbset = m_dbdata[m_setId] ;
        }
        else
        {
            loadData(res) ;
        }
        if(m_dbset == null)
        {
            SesamMsg.error( null, "getNextPackage", "HY000"
                          , "(load package)" );
        }
    }

    /**
     * just loads the next data package for the result set.
     */
    private void loadData(SesamResultSet res) throws SQLException
    {
        SesamFetchStatement stmt ;

        /* Create new fetch statement and call it */
        stmt = new SesamFetchStatement( m_dbaccess
                                      , res
                                      , m_dbstmt.getId()
                                      , (short)getMaxFieldSize()
                                      , getFetchSize()
                                      ,  m_resultType
                                      );
        m_dbaccess.invokeStatement( m_dbstmt, stmt, false, 0L );
        /* Get Results */
        m_dbdata = (SesamDataManager[])stmt.m_results ;
        m_setId = 0 ;
        m_dbset = m_dbdata[m_setId] ;
    }

    /**
     * Appends the given data packages to the cached ones.
     */
    private void addData( SesamDataManager[] newData ) throws SQLException
    {
        int i;
        int j;
        int newLen;
        int oldLen = m_dbdata.length;
        SesamDataManager[] allData;

        newLen = newData.length;
        // The combined array holds any SesamDataManager, query and metadata packages alike. For
        // example, 2 cached and 3 new packages give 5, with the new ones at indexes 2 to 4.
        allData = new SesamDataManager[oldLen + newLen];
        for (i = 0; i < oldLen; i++)
        {
            allData[i] = m_dbdata[i];
        }
        for ( i = 0, j = oldLen; j < oldLen + newLen; i++, j++)
        {
            allData[j] = newData[i];
        }
        m_dbdata = allData;
    }

}

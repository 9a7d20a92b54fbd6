/*
 * Integer codes for kinds of result, numbered 0 through 15 with no gaps: RT_DEFAULT, then fifteen
 * named after catalog queries such as tables, columns, keys and type info.
 */
package de.allevel.sesam.dbaccess;

class SesamResultTypes {

    static final int RT_DEFAULT = 0;
    static final int RT_TABLES = 1;
    static final int RT_COLUMNS = 2;
    static final int RT_SCHEMAS = 3;
    static final int RT_CATALOGS = 4;
    static final int RT_TABLE_TYPES = 5;
    static final int RT_COLUMN_PRIVILEGES = 6;
    static final int RT_TABLE_PRIVILEGES = 7;
    static final int RT_BEST_ROW_IDENTIFIER = 8;
    static final int RT_PRIMARY_KEYS = 9;
    static final int RT_CROSS_REFERENCE = 10;
    static final int RT_EXPORTED_KEYS = 11;
    static final int RT_IMPORTED_KEYS = 12;
    static final int RT_INDEX_INFO = 13;
    static final int RT_TYPE_INFO = 14;
    static final int RT_UDT = 15;

}

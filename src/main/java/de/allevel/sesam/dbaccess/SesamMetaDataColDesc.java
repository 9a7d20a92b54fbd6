/*
 * Maps a result-kind code to a newly built array of SesamDBColDesc entries, one per column, that
 * describes the fixed column layout of a database-metadata result set such as tables, columns,
 * keys, privileges, indexes or type info. The single static method switches on the code, builds
 * the matching array with SQL type codes from java.sql.Types, and returns it; any unmatched code
 * yields null. Nothing is kept between calls, and the class and method are package-private, so
 * only code in de.allevel.sesam.dbaccess can reach them.
 */
package de.allevel.sesam.dbaccess;

import java.sql.Types;

/**
 * Holds no fields and is never instantiated here; it only groups the static lookup below.
 */
class SesamMetaDataColDesc {

    /**
     * Builds the layout anew on every call, array and entries alike, so a caller may replace
     * entries in the returned array without affecting later results. In every layout here the
     * first constructor argument equals that layout's entry count (5 for tables, 18 for columns, 1
     * for each single-column kind), and the fifth argument is 0 in every entry, so adding or
     * dropping a column means updating the first argument on every entry of that case.
     */
    static SesamDBColDesc[] getDBColDesc(int kind) {

        // Starts as null and, with no default branch, stays null for any kind without a case, so
        // callers must check it before indexing.
        SesamDBColDesc[] ret = null;

        switch (kind) {
        // Names and order of these five entries match the JDBC getTables result columns, so
        // reordering them here breaks that correspondence.
        case SesamResultTypes.RT_TABLES:
            ret = new SesamDBColDesc[] {
                    new SesamDBColDesc(5, "TABLE_CAT", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(5, "TABLE_SCHEM", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(5, "TABLE_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(5, "TABLE_TYPE", Types.VARCHAR, 18, 0, 0),
                    new SesamDBColDesc(5, "REMARKS", Types.CHAR, 80, 0, 1)
            };
            break;
        // SMALLINT entries carry 5 and INTEGER entries carry 10 as the fourth argument, the digit
        // counts of 32767 and 2147483647; the same pairing holds in every layout below.
        // IS_NULLABLE gets 3, the length of YES.
        case SesamResultTypes.RT_COLUMNS:
            ret = new SesamDBColDesc[] {
                    new SesamDBColDesc(18, "TABLE_CAT", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(18, "TABLE_SCHEM", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(18, "TABLE_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(18, "COLUMN_NAME", Types.CHAR, 38, 0, 0),
                    new SesamDBColDesc(18, "DATA_TYPE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(18, "TYPE_NAME", Types.VARCHAR, 24, 0, 0),
                    new SesamDBColDesc(18, "COLUMN_SIZE", Types.INTEGER, 10, 0, 0),
                    new SesamDBColDesc(18, "BUFFER_LENGTH", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(18, "DECIMAL_DIGITS", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(18, "NUM_PREC_RADIX", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(18, "NULLABLE", Types.INTEGER, 10, 0, 0),
                    new SesamDBColDesc(18, "REMARKS", Types.CHAR, 80, 0, 1),
                    new SesamDBColDesc(18, "COLUMN_DEF", Types.VARCHAR, 256, 0, 1),
                    new SesamDBColDesc(18, "SQL_DATA_TYPE", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(18, "SQL_DATETIME_SUB", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(18, "CHAR_OCTET_LENGTH", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(18, "ORDINAL_POSITION", Types.INTEGER, 10, 0, 0),
                    new SesamDBColDesc(18, "IS_NULLABLE", Types.VARCHAR, 3, 0, 0)
            };
            break;
        // The schema, catalog and table-type kinds each produce a one-entry array, which is why
        // their first argument is 1.
        case SesamResultTypes.RT_SCHEMAS:
            ret = new SesamDBColDesc[] {
                    new SesamDBColDesc(1, "TABLE_SCHEM", Types.CHAR, 31, 0, 0)
            };
            break;
        case SesamResultTypes.RT_CATALOGS:
            ret = new SesamDBColDesc[] {
                    new SesamDBColDesc(1, "TABLE_CAT", Types.CHAR, 18, 0, 0)
            };
            break;
        case SesamResultTypes.RT_TABLE_TYPES:
            ret = new SesamDBColDesc[] {
                    new SesamDBColDesc(1, "TABLE_TYPE", Types.VARCHAR, 18, 0, 0)
            };
            break;
        // Same columns as the table-privileges layout plus COLUMN_NAME after TABLE_NAME, giving 8
        // entries instead of 7.
        case SesamResultTypes.RT_COLUMN_PRIVILEGES:
            ret = new SesamDBColDesc[] {
                    new SesamDBColDesc(8, "TABLE_CAT", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(8, "TABLE_SCHEM", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(8, "TABLE_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(8, "COLUMN_NAME", Types.CHAR, 38, 0, 0),
                    new SesamDBColDesc(8, "GRANTOR", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(8, "GRANTEE", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(8, "PRIVILEGE", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(8, "IS_GRANTABLE", Types.VARCHAR, 3, 0, 0)
            };
            break;
        case SesamResultTypes.RT_TABLE_PRIVILEGES:
            ret = new SesamDBColDesc[] {
                    new SesamDBColDesc(7, "TABLE_CAT", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(7, "TABLE_SCHEM", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(7, "TABLE_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(7, "GRANTOR", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(7, "GRANTEE", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(7, "PRIVILEGE", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(7, "IS_GRANTABLE", Types.VARCHAR, 3, 0, 0)
            };
            break;
        // Unlike the other layouts this one starts with SCOPE and names no table; COLUMN_NAME is
        // 31 wide here, against 38 in the columns and column-privileges layouts.
        case SesamResultTypes.RT_BEST_ROW_IDENTIFIER:
            ret =  new SesamDBColDesc[] {
                    new SesamDBColDesc(8, "SCOPE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(8, "COLUMN_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(8, "DATA_TYPE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(8, "TYPE_NAME", Types.VARCHAR, 24, 0, 0),
                    new SesamDBColDesc(8, "COLUMN_SIZE", Types.INTEGER, 10, 0, 0),
                    new SesamDBColDesc(8, "BUFFER_LENGTH", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(8, "DECIMAL_DIGITS", Types.SMALLINT, 5, 0, 1),
                    new SesamDBColDesc(8, "PSEUDO_COLUMN", Types.SMALLINT, 5, 0, 1)
            };
            break;
        // The trailing comma after the last entry is legal Java and adds no element, so the array
        // still has 6 entries to match the first argument; the same holds for the trailing commas
        // in the layouts below.
        case SesamResultTypes.RT_PRIMARY_KEYS:
            ret =  new SesamDBColDesc[] {
                    new SesamDBColDesc(6, "TABLE_CAT", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(6, "TABLE_SCHEM", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(6, "TABLE_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(6, "COLUMN_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(6, "KEY_SEQ", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(6, "PK_NAME", Types.CHAR, 31, 0, 0),
            };
            break;
        // The three key-reference kinds deliberately fall through to one shared layout. Changing
        // it changes all three result sets at once. To give one of them its own columns, it needs
        // its own case first.
        case SesamResultTypes.RT_CROSS_REFERENCE:
        case SesamResultTypes.RT_EXPORTED_KEYS:
        case SesamResultTypes.RT_IMPORTED_KEYS:
            // Fourteen entries: the primary-key side first, then the foreign-key side, then
            // sequence, update and delete rules, key names and deferrability.
            ret =  new SesamDBColDesc[] {
                    new SesamDBColDesc(14, "PKTABLE_CAT", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(14, "PKTABLE_SCHEM", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(14, "PKTABLE_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(14, "PKCOLUMN_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(14, "FKTABLE_CAT", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(14, "FKTABLE_SCHEM", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(14, "FKTABLE_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(14, "FKCOLUMN_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(14, "KEY_SEQ", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(14, "UPDATE_RULE", Types.SMALLINT, 5, 0, 1),
                    new SesamDBColDesc(14, "DELETE_RULE", Types.SMALLINT, 5, 0, 1),
                    new SesamDBColDesc(14, "FK_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(14, "PK_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(14, "DEFERRABILITY", Types.SMALLINT, 5, 0, 0),
            };
            break;
        // Thirteen entries; ASC_OR_DESC is the only entry in any layout with width 1.
        case SesamResultTypes.RT_INDEX_INFO:
            ret =  new SesamDBColDesc[] {
                    new SesamDBColDesc(13, "TABLE_CAT", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(13, "TABLE_SCHEM", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(13, "TABLE_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(13, "NON_UNIQUE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(13, "INDEX_QUALIFIER", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(13, "INDEX_NAME", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(13, "TYPE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(13, "ORDINAL_POSITION", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(13, "COLUMN_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(13, "ASC_OR_DESC", Types.CHAR, 1, 0, 1),
                    new SesamDBColDesc(13, "CARDINALITY", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(13, "PAGES", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(13, "FILTER_CONDITION", Types.CHAR, 80, 0, 1),
            };
            break;
        // TYPE_NAME is CHAR here but VARCHAR in the columns and best-row layouts, and it leads
        // this layout because no catalog, schema or table columns precede it.
        case SesamResultTypes.RT_TYPE_INFO:
            ret =  new SesamDBColDesc[] {
                    new SesamDBColDesc(18, "TYPE_NAME", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(18, "DATA_TYPE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(18, "PRECISION", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(18, "LITERAL_PREFIX", Types.CHAR, 18, 0, 1),
                    new SesamDBColDesc(18, "LITERAL_SUFFIX", Types.CHAR, 18, 0, 1),
                    new SesamDBColDesc(18, "CREATE_PARAMS", Types.CHAR, 18, 0, 1),
                    new SesamDBColDesc(18, "NULLABLE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(18, "CASE_SENSITIVE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(18, "SEARCHABLE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(18, "UNSIGNED_ATTRIBUTE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(18, "FIXED_PREC_SCALE", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(18, "AUTO_INCREMENT", Types.SMALLINT, 5, 0, 0),
                    new SesamDBColDesc(18, "LOCAL_TYPE_NAME", Types.CHAR, 31, 0, 1),
                    new SesamDBColDesc(18, "MINIMUM_SCALE", Types.SMALLINT, 5, 0, 1),
                    new SesamDBColDesc(18, "MAXIMUM_SCALE", Types.SMALLINT, 5, 0, 1),
                    new SesamDBColDesc(18, "SQL_DATA_TYPE", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(18, "SQL_DATETIME_SUB", Types.INTEGER, 10, 0, 1),
                    new SesamDBColDesc(18, "NUM_PREC_RADIX", Types.INTEGER, 10, 0, 1),
            };
            break;
        // Six entries; as in the layouts above, only REMARKS may be null.
        case SesamResultTypes.RT_UDT:
            // TYPE_NAME and CLASS_NAME are the widest CHAR entries at 128, and DATA_TYPE is
            // INTEGER with width 10 here rather than the SMALLINT with width 5 used elsewhere.
            ret =  new SesamDBColDesc[] {
                    new SesamDBColDesc(6, "TYPE_CAT", Types.CHAR, 18, 0, 0),
                    new SesamDBColDesc(6, "TYPE_SCHEM", Types.CHAR, 31, 0, 0),
                    new SesamDBColDesc(6, "TYPE_NAME", Types.CHAR, 128, 0, 0),
                    new SesamDBColDesc(6, "CLASS_NAME", Types.CHAR, 128, 0, 0),
                    new SesamDBColDesc(6, "DATA_TYPE", Types.INTEGER, 10, 0, 0),
                    new SesamDBColDesc(6, "REMARKS", Types.CHAR, 80, 0, 1)
            };
            break;
        }
        // Returns the array just built, or null when no case matched.
        return ret;
    }

}

/*
 * Decodes single typed values out of a byte array in which each value starts at pos with a
 * one-byte type tag, then two bytes that are skipped, then the payload. The payload is read with
 * the inherited getShortBytes, getIntBytes and getString/getUString helpers. Each getter switches
 * on the tag, converts where the target type allows it, and otherwise passes a code to
 * conversionError. The len1 overloads also write into len1[0] how many bytes the value occupied,
 * so a caller can step to the next value. The time, date and timestamp getters fill a value object
 * supplied by the caller instead of returning one.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;

class SesamValueGetter extends SesamValues {
    static final boolean DEBUG = false;
    private String m_uid = "";
    private static final String m_iso8859_1 = "ISO8859_1";

    private String getString(byte[] msg, int pos) {
        if (traceOn()) {
            println("getString --> <" + pos + ">");
        }
        // The payload is a two-byte length prefix followed by the data, so the length is read at
        // pos and decoding starts two bytes later.
        int len = getShortBytes(msg, pos);
        pos += 2;
        String value = getString(msg, pos, len);
        if (traceOn()) {
            println("getString <-- " + (value == null ? "null" : value));
        }
        return value;
    }

    /**
     * Uses the same two-byte length prefix as getString, but the text is decoded through the
     * three-argument getUString.
     */
    private String getUString(byte[] msg, int pos) {
        if (traceOn()) {
            println("getUString --> <" + pos + ">");
        }
        int len = getShortBytes(msg, pos);
        pos += 2;
        String value = getUString(msg, pos, len);
        if (traceOn()) {
            println("getUString <-- " + (value == null ? "null" : value));
        }
        return value;
    }

    /**
     * Uses the same framing and decoding steps as getString(byte[], int).
     */
    private String readString(byte[] msg, int pos) {
        if (traceOn()) {
            println("readString --> <" + pos + ">");
        }
        int len = getShortBytes(msg, pos);
        pos += 2;
        String value = getString(msg, pos, len);
        if (traceOn()) {
            println("readString <-- " + (value == null ? "null" : value));
        }
        return value;
    }

    private void getTime(SesamTimeValue pst, byte[] msg, int pos) {
        if (traceOn()) {
            printBytes("getTime --> ", msg, pos, 8);
        }

        // Reads three consecutive two-byte fields at pos, pos+2 and pos+4 as hour, minute and
        // second.
        int h = getShortBytes(msg, pos);
        int m = getShortBytes(msg, pos + 2);
        int s = getShortBytes(msg, pos + 4);
        pst.setValue(h, m, s);
        if (traceOn()) {
            println("getTime <--.");
        }
    }

    private void getDate(SesamDateValue pd, byte[] msg, int pos) {
        int y = getShortBytes(msg, pos);
        // The stored month is one less than the wire value (wire 3 becomes 2), the same shift
        // getTimestamp applies.
        int m = getShortBytes(msg, pos + 2) - 1;
        int d = getShortBytes(msg, pos + 4);
        pd.setValue(false, y, m, d);
    }

    /**
     * len1 is an out-parameter; len1[0] is set only on successful branches, so on a conversion
     * error it keeps whatever the caller put there.
     */
    int getIntValue(byte[] msg, int pos, int[] len1) throws SQLException {
        int val = 0;

        if (traceOn()) {
            println("getIntValue --> <" + pos + ">");
        }

        byte typ = msg[pos];
        pos++;
        // The two bytes after the tag are stepped over without being read, so pos now points at
        // the payload; every getter below uses the same offset.
        int value_len_ = 2;
        pos += value_len_;
        switch (typ) {
        case 2: // SHORT_K
            val = getShortBytes(msg, pos);
            // 3 + 2 = 5 bytes: the tag, the two skipped bytes and a two-byte short.
            len1[0] = 3 + value_len_;
            break;

        case 3: // LONG_K
            val = getIntBytes(msg, pos);
            // 5 + 2 = 7 bytes: the tag, the two skipped bytes and a four-byte int.
            len1[0] = 5 + value_len_;
            break;

        case 8: // TIME_K
        case 9: // DATE_K
        case 10: // TIMESTAMP_K
            // Temporal tags are reported with 07006, while unsupported non-temporal tags get HY004
            // below.
            conversionError("getIntValue", "07006");
            break;

        case 5: // FSTR_K
        case 6: // SSTR_K
        case 7: { // LSTR_K
            // The consumed length is the tag, the two skipped bytes, the two-byte prefix and
            // str.length(), so the string "42" gives 3 + 2 + 2 = 7.
            String str = getString(msg, pos);
            try {
                val = stringToInt(str);
                len1[0] = 3 + value_len_ + str.length();
            } catch (NumberFormatException e) {
                conversionError("getIntValue", "22003", e.getMessage());
                conversionError("getIntValue", "07006");
            }
            break;
        }

        case 32: { // USTR_K
            String str = getUString(msg, pos);
            try {
                val = stringToInt(str);
                len1[0] = 3 + value_len_ + str.length();
            } catch (NumberFormatException e) {
                conversionError("getIntValue", "22003", e.getMessage());
            }
            break;
        }

        case 4: // FLOAT_K
        case 11: // LIST_K
        case 12: // LINK_K
        case 16: // BYTE_K
        case 17: // CHAR_K
        case 19: // BOOL_K
        default:
            conversionError("getIntValue", "HY004");
            break;
        }

        if (traceOn()) {
            println("getIntValue <-- <" + len1[0] + ", " + val + ">");
        }

        return val;
    }

    /**
     * Unlike the len1 overload, this one accepts only SHORT_K and LONG_K; string tags are not
     * parsed here and are reported as HY004.
     */
    int getIntValue(byte[] msg, int pos) throws SQLException {
        int val = 0;

        if (traceOn()) {
            println("getIntValue --> <" + pos + ">");
        }

        byte typ = msg[pos];
        pos++;
        int value_len_ = 2;
        pos += value_len_;
        switch (typ) {
        case 2: // SHORT_K
            val = getShortBytes(msg, pos);
            break;

        case 3: // LONG_K
            val = getIntBytes(msg, pos);
            break;

        case 5: // FSTR_K
        case 6: // SSTR_K
        case 7: // LSTR_K
        case 8: // TIME_K
        case 9: // DATE_K
        case 10: // TIMESTAMP_K
        case 32: // USTR_K
        case 4: // FLOAT_K
        case 11: // LIST_K
        case 12: // LINK_K
        case 16: // BYTE_K
        case 17: // CHAR_K
        case 19: // BOOL_K
        default:
            conversionError("getIntValue", "HY004");
            break;
        }

        if (traceOn()) {
            println("getIntValue <-- <" + val + ">");
        }

        return val;
    }

    /**
     * Has the same layout and len1 accounting as getIntValue, but LONG_K and parsed string values
     * are range-checked against the short bounds first, so for example 40000 is reported with
     * 22003.
     */
    short getShortValue(byte[] msg, int pos, int[] len1) throws SQLException {
        short val = 0;

        if (traceOn()) {
            println("getShortValue --> <" + pos + ">");
        }

        byte typ = msg[pos];
        pos++;
        int value_len_ = 2;
        pos += value_len_;
        switch (typ) {
        case 2: { // SHORT_K
            val = getShortBytes(msg, pos);
            len1[0] = 3 + value_len_;
            break;
        }

        case 3: { // LONG_K
            int long_val = getIntBytes(msg, pos);
            if ((long_val < -32768) || (long_val > 32767)) {
                conversionError("getShortValue", "22003");
            }
            // The cast keeps only the low 16 bits, which is why the range check comes before it.
            val = (short) long_val;
            len1[0] = 5 + value_len_;
            break;
        }

        case 5: // FSTR_K
        case 6: // SSTR_K
        case 7: // LSTR_K
        {
            try {
                String str = getString(msg, pos);
                int long_val = stringToInt(str);
                if ((long_val < -32768) || (long_val > 32767)) {
                    conversionError("getShortValue", "22003");
                }
                val = (short) long_val;
                len1[0] = 3 + value_len_ + str.length();
            } catch (NumberFormatException e) {
                conversionError("getShortValue", "22003", e.getMessage());
            }
            break;
        }

        case 32: // USTR_K
        {
            try {
                String str = getUString(msg, pos);
                int long_val = stringToInt(str);
                if ((long_val < -32768) || (long_val > 32767)) {
                    conversionError("getShortValue", "22003");
                }
                val = (short) long_val;
                len1[0] = 3 + value_len_ + str.length();
            } catch (NumberFormatException e) {
                conversionError("getShortValue", "22003", e.getMessage());
            }
            break;
        }

        case 8: // TIME_K
        case 9: // DATE_K
        case 10: // TIMESTAMP_K
        {
            conversionError("getShortValue", "07006");
            break;
        }

        case 4: // FLOAT_K
        case 11: // LIST_K
        case 12: // LINK_K
        case 16: // BYTE_K
        case 17: // CHAR_K
        case 19: // BOOL_K
        default:
            conversionError("getShortValue", "HY004");
            break;
        }

        if (traceOn()) {
            println("getShortValue <-- <" + len1[0] + ", " + val + ">");
        }

        return val;
    }

    /**
     * Accepts only the string types and the blob reference (type 11, laid out like a string); the
     * overload with len1 also renders SHORT_K and LONG_K as decimal text.
     */
    String getStringValue(byte[] msg, int pos) throws SQLException {
        String val = null;

        if (traceOn()) {
            println("getStringValue --> <" + pos + "><" + msg[pos] + ">");
        }

        byte typ = msg[pos];
        pos++;
        int value_len_ = 2;
        pos += value_len_;

        switch (typ) {
        case 5: // FSTR_K
        case 6: // SSTR_K
        case 7: // LSTR_K
        case 11: // blob reference
            val = getString(msg, pos);
            break;

        case 32: // USTR_K
            val = getUString(msg, pos);
            break;

        case 2: // SHORT_K
        case 3: // LONG_K
        case 8: // TIME_K
        case 9: // DATE_K
        case 10: // TIMESTAMP_K
        case 4: // FLOAT_K
        case 12: // LINK_K
        case 16: // BYTE_K
        case 17: // CHAR_K
        case 19: // BOOL_K
        default:
            conversionError("getStringValue", "HY004");
            break;
        }

        if (traceOn()) {
            println("getStringValue <-- <" + val + ">");
        }

        return val;
    }

    /**
     * Besides strings, this overload renders SHORT_K and LONG_K as decimal text, for example a
     * LONG_K of 123 becomes "123" with len1[0] = 7. Type 11 is not accepted here.
     */
    String getStringValue(byte[] msg, int pos, int[] len1) throws SQLException {
        String val = null;

        if (traceOn()) {
            println("getStringValue --> <" + pos + "><" + msg[pos] + ">");
        }

        byte typ = msg[pos];
        pos++;
        int value_len_ = 2;
        pos += value_len_;

        switch (typ) {
        case 2: { // SHORT_K
            val = Short.toString(getShortBytes(msg, pos));
            len1[0] = 3 + value_len_;
            break;
        }

        case 3: { // LONG_K
            val = Integer.toString(getIntBytes(msg, pos));
            len1[0] = 5 + value_len_;
            break;
        }

        case 5: // FSTR_K
        case 6: // SSTR_K
        case 7: { // LSTR_K
            val = getString(msg, pos);
            // Same accounting as the numeric getters: a 5-character string yields 3 + 2 + 5 = 10.
            len1[0] = 3 + value_len_ + val.length();
            break;
        }

        case 32: { // USTR_K
            val = getUString(msg, pos);
            len1[0] = 3 + value_len_ + val.length();
            break;
        }

        case 8: // TIME_K
        case 9: // DATE_K
        case 10: // TIMESTAMP_K
        case 4: // FLOAT_K
        case 11: // LIST_K
        case 12: // LINK_K
        case 16: // BYTE_K
        case 17: // CHAR_K
        case 19: // BOOL_K
        default:
            // The whole message is dumped here without checking traceOn, before the code is
            // reported.
            printByteArray("getStringValue", msg, 0, msg.length);
            conversionError("getStringValue", "HY004");
            break;
        }
        return val;
    }

    /**
     * Only TIME_K fills pst; for any other tag pst is left untouched and HY004 is reported.
     */
    void getTimeValue(SesamTimeValue pst, byte[] msg, int pos)
            throws SQLException {
        if (traceOn()) {
            println("getTimeValue --> offset <" + pos + ">");
        }

        byte typ = msg[pos];
        pos++;
        int value_len_ = 2;
        pos += value_len_;
        switch (typ) {
        case 8: // TIME_K
        {
            getTime(pst, msg, pos);
            break;
        }

        case 9: // DATE_K
        case 10: // TIMESTAMP_K
        case 5: // FSTR_K
        case 6: // SSTR_K
        case 7: // LSTR_K
        case 2: // SHORT_K
        case 3: // LONG_K
        case 4: // FLOAT_K
        case 11: // LIST_K
        case 12: // LINK_K
        case 16: // BYTE_K
        case 17: // CHAR_K
        case 19: // BOOL_K
        default:
            conversionError("getTimeValue", "HY004");
            break;
        }
        if (traceOn()) {
            println("getTimeValue <--.");
        }
    }

    /**
     * Only DATE_K fills pdate; for any other tag pdate is left untouched and HY004 is reported.
     */
    void getDateValue(SesamDateValue pdate, byte[] msg, int pos)
            throws SQLException {
        if (traceOn()) {
            println("getDateValue --> offset <" + pos + ">");
        }

        byte typ = msg[pos];
        pos++;
        int value_len_ = 2;
        pos += value_len_;
        switch (typ) {
        case 9: // DATE_K
        {
            getDate(pdate, msg, pos);
            break;
        }

        case 8: // TIME_K
        case 10: // TIMESTAMP_K
        case 5: // FSTR_K
        case 6: // SSTR_K
        case 7: // LSTR_K
        case 2: // SHORT_K
        case 3: // LONG_K
        case 4: // FLOAT_K
        case 11: // LIST_K
        case 12: // LINK_K
        case 16: // BYTE_K
        case 17: // CHAR_K
        case 19: // BOOL_K
        default:
            conversionError("getDateValue", "HY004");
        }
        if (traceOn()) {
            println("getDateValue <--.");
        }
    }

    /**
     * Only TIMESTAMP_K fills pts; for any other tag pts is left untouched and HY004 is reported.
     */
    void getTimestampValue(SesamTimestampValue pts, byte[] msg, int pos)
            throws SQLException {
        if (traceOn()) {
            println("getTimestampValue --> offset <" + pos + ">");
        }

        byte typ = msg[pos];
        pos++;
        int value_len_ = 2;
        pos += value_len_;
        switch (typ) {
        case 10: // TIMESTAMP_K
        {
            getTimestamp(pts, msg, pos);
            break;
        }

        case 8: // TIME_K
        case 9: // DATE_K
        case 5: // FSTR_K
        case 6: // SSTR_K
        case 7: // LSTR_K
        case 2: // SHORT_K
        case 3: // LONG_K
        case 4: // FLOAT_K
        case 11: // LIST_K
        case 12: // LINK_K
        case 16: // BYTE_K
        case 17: // CHAR_K
        case 19: // BOOL_K
        default:
            conversionError("getTimestampValue", "HY004");
        }
        if (traceOn()) {
            println("getTimestampValue <--.");
        }
    }

    /**
     * The payload is seven two-byte fields over 14 bytes: year, month, day, hour, minute, second
     * and a millisecond count.
     */
    private void getTimestamp(SesamTimestampValue ts, byte[] msg, int pos) {
        if (traceOn()) {
            printBytes("getTimestamp --> : ", msg, pos, 14);
        }
        int year = getShortBytes(msg, pos);
        int month = getShortBytes(msg, pos + 2) - 1;
        int day = getShortBytes(msg, pos + 4);
        int hour = getShortBytes(msg, pos + 6);
        int minute = getShortBytes(msg, pos + 8);
        int second = getShortBytes(msg, pos + 10);
        // Milliseconds are scaled to nanoseconds, so 250 becomes 250,000,000.
        int nanos = getShortBytes(msg, pos + 12) * 1000000;
        ts.setValue(year, month, day, hour, minute, second, nanos);
        if (traceOn()) {
            println("getTimestamp: <--.");
        }
    }


    /**
     * Tries a plain integer parse first. Text with an exponent is converted through double and
     * truncated. Other decimal text is rounded on its first fractional digit. Every parse failure
     * is routed to conversionError with 22003.
     */
    private int stringToInt(String str) throws SQLException {
        // Trimming lets padded text such as " 42 " parse in the first attempt.
        str = str.trim();
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
        }

        // 
        // Integer.parseInt fails if the string contains an exponent,
        // so we try it with double and convert the double value.
        // 
        try {
            // Double.valueOf validates the whole string first, so text that is not a number fails
            // here before any digit is inspected.
            Double dbl = Double.valueOf(str);
            // An exponent must follow at least one character. The result is range-checked against
            // int bounds and then truncated toward zero, so "1.5e3" gives 1500 and "2.9e0" gives
            // 2.
            if (str.indexOf('e') > 0 || str.indexOf('E') > 0) {
                double val = dbl.doubleValue();
                if (val < -2.147483648E9 ||
                    val > 2.147483647E9) {
                    throw new NumberFormatException(str +
                        " too big or too small");
                }
                return dbl.intValue();
            }
            //
            // Otherwise we do the rounding ourself
            //
            int dot_pos = str.indexOf('.');
            // Without an exponent or a dot, reaching here means Double accepted text that Integer
            // did not, for example "3000000000", which is too large for int and is reported as
            // invalid.
            if (dot_pos < 0) {
                // No dot in str
                throw new NumberFormatException(str + " invalid number");
            }
            String int_str = str.substring(0, dot_pos);
            int len = str.length();
            int result = Integer.parseInt(int_str);
            // Only the first fractional digit decides rounding, half away from zero: "12.7" gives
            // 13, "-2.5" gives -3 and "12.45" gives 12. A trailing dot as in "3." skips rounding.
            if ((len > dot_pos + 1) &&
                (Integer.parseInt(str.substring(dot_pos + 1, dot_pos + 2))
                    >= 5)) {
                // The sign is taken from int_str because "-0.6" parses its integer part to 0; the
                // leading "-" makes it round to -1 instead of 1.
                if (result > 0 || (result == 0 && !int_str.startsWith("-"))) {
                    ++result;
                } else {
                    --result;
                }
            }
            return result;
        } catch (NumberFormatException nfe) {
            // Every NumberFormatException from the steps above ends here, including ".5", whose
            // empty integer part fails Integer.parseInt.
            conversionError("stringToInt", "22003", nfe.getMessage());
        }
        return 0;
    }
}

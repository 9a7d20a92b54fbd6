/*
 * Rewrites a JDBC-style SQL string into the form SESAM accepts, one character at a time, with a
 * finite-state machine in parse. Quote tracking runs first; then tab, CR and braces are handled in
 * every state, and all other characters go to the current state. STATE_0 copies plain text,
 * STATE_1 reads the keyword after '{', STATE_2 checks and copies one date, time, timestamp or
 * escape literal, STATE_4 reads an fn name and STATE_3 rewrites function arguments or copies
 * outer-join text. Open outer joins and functions sit on a stack of EscapeClause entries, from
 * which an enclosing function's argument counter is restored when an inner clause closes. For
 * statements, containsIllegalStatement runs first and sets the two instance flags that parse
 * reads; output is built in the reused m_strBuf.
 */
package de.allevel.sesam.dbaccess;

import java.sql.SQLException;
import java.util.Stack;

/**

 Diese Klasse konvertiert in einen SQL-String escape-Sequenzen u. -Keywords
 fuer die SESAM-Datenbank

 */ // Definition der Klasse SesamSql
class SesamSql
{
  // Status-Konstanten fuer Endlicher Automat
  private final int STATE_0 = 0;  // Innerhalb des normalen Strings
  /**
   * Entered on every '{' that is processed with escape processing on. The next non-blank character
   * picks the clause type; a tab here becomes a blank in the tab case before the state switch is
   * reached.
   */
  private final int STATE_1 = 1;  // Innerhalb der Escape-Klausel ( nach {)
  /**
   * Consumes exactly one quoted literal; inner is set to 1 once it has been read, and '}' is only
   * accepted in this state when inner is 1.
   */
  private final int STATE_2 = 2;  // Innerhalb von date , time, timestamp oder escape
  /**
   * Also the state restored from the stack top when a nested clause closes inside a function or an
   * outer join.
   */
  private final int STATE_3 = 3;  // Innerhalb der restlichen Escape-Klausel
  /**
   * Expects blanks, one function name and then '('; the name sets functionId, so a second name
   * before '(' is reported because functionId is no longer FUNC_NONE.
   */
  private final int STATE_4 = 4;  // Direkt nach fn innerhalb der restlichen Escape-Klausel

  // Konstanten fuer Typen von Escape-Klauseln
  private final int ESC_NONE = 0;
  /**
   * Only ESC_OUTER_JOIN and ESC_FUNCTION ever become stack entries; date, time, timestamp and
   * escape clauses live only in the local escapeClause while in STATE_2, so closing them pops
   * nothing.
   */
  private final int ESC_DATE = 1;
  private final int ESC_TIME = 2;
  private final int ESC_TIMESTAMP = 3;
  private final int ESC_LIKE = 4;
  private final int ESC_OUTER_JOIN = 5;
  private final int ESC_FUNCTION = 6;

  // Konstanten fuer Funktionstypen
  private final int FUNC_NONE = 0;
  /**
   * Set in STATE_4 when a function name is recognised; in STATE_3 the value decides how a
   * top-level ',' is rewritten and whether the function's own ')' is copied or dropped.
   */
  private final int FUNC_CONCAT = 1;
  private final int FUNC_CONVERT = 2;
  private final int FUNC_CURDATE = 3;
  private final int FUNC_CURTIME = 4;
  private final int FUNC_LCASE = 5;
  private final int FUNC_LENGTH = 6;
  private final int FUNC_LOCATE = 7;
  private final int FUNC_LTRIM = 8;
  private final int FUNC_RTRIM = 9;
  private final int FUNC_SUBSTRING = 10;
  private final int FUNC_NOW = 11;
  private final int FUNC_DATABASE = 12;
  private final int FUNC_USER = 13;

  // Konstanten der SQL-Keywords
  private final String STR_DATE = "DATE";
  /**
   * DATE, TIME and TIMESTAMP are written for the d, t and ts clause prefixes and are also matched
   * as type names: without regard to case in STATE_0, case-sensitively as convert targets.
   */
  private final String STR_TIME = "TIME";
  private final String STR_TIMESTAMP = "TIMESTAMP";
  /**
   * Replace bare TIME/TIMESTAMP column types after create table and as convert targets. The
   * replacement's length minus 3 is the bare keyword's length (7-3=4, 12-3=9), which the STATE_0
   * scan uses as its start offset.
   */
  private final String STR_TIME3 = "TIME(3)";
  private final String STR_TIMESTAMP3 = "TIMESTAMP(3)";
  /**
   * Written for the escape clause; the quoted escape character after it is copied verbatim by the
   * ESC_LIKE branch of STATE_2.
   */
  private final String STR_LIKE = "ESCAPE";
  /**
   * Replaces each top-level comma of concat; concat's own parentheses are dropped, so {fn
   * concat(a, b)} becomes a|| b.
   */
  private final String STR_CONCAT = "||";
  private final String STR_CONVERT = "CAST";
  private final String STR_CURDATE = "CURRENT_DATE";
  /**
   * Both carry three fraction digits, like the .000 appended to time and timestamp literals
   * without a fraction.
   */
  private final String STR_CURTIME = "CURRENT_TIME(3)";
  private final String STR_NOW = "CURRENT_TIMESTAMP(3)";
  private final String STR_LCASE = "LOWER";
  private final String STR_LENGTH = "CHAR_LENGTH";
  private final String STR_LOCATE = "POSITION";
  /**
   * The LTRIM and RTRIM replacements already contain the opening parenthesis, which is why '('
   * after ltrim or rtrim is not copied while the closing ')' is: {fn rtrim(x)} becomes
   * TRIM(TRAILING FROM x).
   */
  private final String STR_LTRIM = "TRIM(LEADING FROM ";
  private final String STR_RTRIM = "TRIM(TRAILING FROM ";
  private final String STR_SUBSTRING = "SUBSTRING";
  private final String STR_USER = "USER";
  private final String STR_INTEGER = "INTEGER";
  private final String STR_SMALLINT = "SMALLINT";
  private final String STR_DECIMAL = "DECIMAL";
  private final String STR_NUMERIC = "NUMERIC";
  /**
   * Target for convert to NUMERIC; CHAR and VARCHAR targets likewise get fixed lengths, 256 and
   * 32000, from the two VARCHAR constants below.
   */
  private final String STR_NUMERIC31= "NUMERIC(31,9)";
  private final String STR_REAL = "REAL";
  private final String STR_DOUBLE = "DOUBLE";
  private final String STR_PRECISION = "PRECISION";
  private final String STR_FLOAT = "FLOAT";
  private final String STR_VARCHAR = "VARCHAR";
  private final String STR_CHAR = "CHAR";
  private final String STR_VARCHAR256 = "VARCHAR(256)";
  private final String STR_VARCHAR32000 = "VARCHAR(32000)";
  /**
   * Appended, with a blank before it, after a drop table statement whose table name is followed
   * only by whitespace, as decided by containsIllegalStatement.
   */
  private final String STR_RESTRICT = "RESTRICT";

  // Groesse des Stringbuffers
  private final int STRINGBUFFER_LENGTH = 4096;

  // StringBuffer fuer Aufbau neuer Strings
  private StringBuffer m_strBuf = new StringBuffer(STRINGBUFFER_LENGTH);

  // Bei DROP TABLE wird hinter den Tabellennamen noch RESTRICT angehaengt
  private boolean m_bAppendRestrict     = false;

  // Bei CREATE TABLE werden TIME und TIMESTAMP mit 3 Nachkommastellen erzeugt
  private boolean m_bAppendTimeDecimals = false;

  // Innere Hilfklasse fuer Stack-Elemente
  class EscapeClause {
    // Instanz-Variablen
    int m_iEscapeClauseType;
    /**
     * One of the FUNC_* values; FUNC_NONE for outer-join entries, which use the one-argument
     * constructor.
     */
    int m_iFunctionType;
    /**
     * Argument counter of the function: 1 when its '(' is read, raised by each top-level comma of
     * concat, convert, locate and substring, and written back here before a nested clause starts
     * so it can be restored when that clause ends. Outer-join entries keep -1.
     */
    int m_iNumOfProcessedParam;
    // Plain parentheses open inside the function's arguments when a nested clause starts.
    int m_iParenDepth;

    // Konstruktor um die Elemente fuer eine Escape-Klausel ohne Funktion anzulegen
    EscapeClause(int escapeClauseType)
    {
      m_iEscapeClauseType = escapeClauseType;
      m_iFunctionType = FUNC_NONE;
      // -1 marks an entry with no argument counter; parse only reads the counter and depth back
      // for ESC_FUNCTION entries.
      m_iNumOfProcessedParam = -1;
    }

    // Konstruktor um die Elemente fuer eine Escape-Klausel mit Funktion anzulegen
    EscapeClause(int escapeClauseType, int functionType, int numOfProcessedParam)
    {
      m_iEscapeClauseType = escapeClauseType;
      m_iFunctionType = functionType;
      // Only used when '(' follows a function name, with numOfProcessedParam 1; m_iParenDepth
      // keeps Java's default 0, matching the reset of parenDepth in parse.
      m_iNumOfProcessedParam = numOfProcessedParam;
    }

    // Gibt den Escape-Klausel-Typ ueber das Element zurueck
    int getEscapeClauseType()
    {
      return m_iEscapeClauseType;
    }

    // Gibt den Funktionstyp ueber das Element zurueck
    int getFunctionType()
    {
      return m_iFunctionType;
    }

    // Gibt die Anzahl der verarbeiteten Parameter fuer eine Escape-Funktion zurueck
    int getNumOfProcessedParam()
    {
      return m_iNumOfProcessedParam;
    }

    // Setzt die Anzahl der verarbeiteten Parameter fuer eine Escape-Funktion
    void setNumOfProcessedParam(int numOfProcessedParam)
    {
      // Called on the stack top just before a nested '{' inside a function, so the entry carries
      // the counter across the nested clause.
      m_iNumOfProcessedParam = numOfProcessedParam;
    }
  }


  // Parse-Methode, um den uebergebenen SQL-String in einen String zu konvertieren,
  // der von SESAM verarbeitet werden kann

  public String parse (String rawSql, String database, boolean bEscapeProcessing, boolean isStatement ) throws SQLException
  {
    // The two flags belong to the instance and are set as a side effect of
    // containsIllegalStatement, so they are cleared first; otherwise a previous drop table or
    // create table would still add RESTRICT or TIME(3) here. When isStatement is false they keep
    // old values, but parse never reads them then: STATE_0 copies text before checking
    // m_bAppendTimeDecimals, and RESTRICT is only appended for statements.
    if ( isStatement ) {
      m_bAppendRestrict = false;
      m_bAppendTimeDecimals = false;

      // commit, rollback, set catalog, set schema, set transaction and set session authorization
      // are reported with code HY000; the same scan also sets the flags used below.
      if ( containsIllegalStatement( rawSql ) ){
        SesamMsg.error("dummy","SesamSql","HY000",": Invalid statement");
      }
    }
    // Laenge des Strings
    int len = rawSql.length();

    // Aktuelles Zeichen
    char ch;

    // Flag zur Unterdrueckung der Behandlung von Sequenzen innerhalb von Anfuehrungszeichen
    int quoteFlag = 0;

    // Akutelles Anfuehrungszeichen '"' oder '\''
    char currentQuote = 0;

    // Zaehler-Hilfsvariable fuer innere Schleifen, ausserdem Kennzeichen fuer
    // abgeschlossenes Literal bzw. geschlossene Funktionsklammer
    int inner = 0;

    // Statusbezeichner-Variable fuer Endlichen Automat
    int state = STATE_0;

    // Escape-Klausel-Bezeichner-Vaiable
    int escapeClause = ESC_NONE;

    // Funktionsbezeichner-Variable
    int functionId = FUNC_NONE;

    // Anzahl der verarbeiteten Parameter der aktuellen Funktion
    int currentPos = -1;

    // Plain parentheses open inside the arguments of the current function, e.g. of UPPER(
    int parenDepth = 0;

    // Stack fuer escape-Sequenzen
    Stack clauseStack = new Stack();

    // Stack-Objekt fuer Stack-Elemente, die vom Stack entfernt werden
    EscapeClause escapeClauseObj = null;

    // Spezialfall, dass der Eingabestring zu lang ist
    if ((len+500) > STRINGBUFFER_LENGTH) m_strBuf = new StringBuffer(len+500);
    // The buffer is shared by all calls on this instance. It is replaced when the input plus 500
    // characters of room exceeds 4096, e.g. a 3700-character string gets a buffer of capacity
    // 4200, which then stays for later calls; two parse calls running at once on one instance
    // would write into the same buffer.
    m_strBuf.setLength(0);

    // i is also advanced inside cases that consume a whole keyword or literal; each such case
    // leaves i on the last consumed character, so the loop's i++ moves to the next unread one.
    for ( int i=0 ; i < len ; i++) {
      ch=rawSql.charAt(i);

      // Die Sonderbehandlung der Anfuehrungszeichen kommt vor der Behandlung von escape-Sequenzen,
      // da innerhalb von Strings normalerweise keine escape-Sequenzen enthalten sind.

      // Datum-/Uhrzeit-/Timestamp-Literal und bei Like(Escape) kommt immer ein String!
      if ( (ch=='\'' || ch=='"') && !(state==STATE_2 || state==STATE_1 || state==STATE_4 )) {
        // Outside STATE_1, STATE_2 and STATE_4 every quote is handled here. Inside a string only
        // the same quote character ends it, so in 'it"s' the double quote stays text; a doubled
        // quote as in 'a''b' closes and reopens the string, leaving quoteFlag set. Quotes in
        // STATE_2 reach the literal parser instead, which reads the whole literal itself.
        if (quoteFlag == 0) {
          currentQuote=ch; quoteFlag=1;
        } else {
          if ( currentQuote == ch) quoteFlag = 0;
        }
        // The quote is copied in every case, also when it ends a string.
        m_strBuf.append(ch);
        continue;
      }

      // Tab, CR, '{' and '}' are handled the same way in every state; every other character goes
      // through the state switch in the default branch.
      switch ( ch ) {

      case '\t' :  // Tabulator ausserhalb von Strings durch Leerzeichen ersetzen
        // Inside strings the tab is kept. Outside it becomes a blank in every state, so a tab
        // after a clause keyword in STATE_1, STATE_2 or STATE_4 is written as a blank here and
        // never reaches those states' whitespace cases.
        if (quoteFlag == 0) m_strBuf.append(' ');
        else m_strBuf.append(ch);
        break;

      case '\r' :  // CR vor LF ausserhalb von Strings durch Leerzeichen ersetzen
        // Only a CR directly followed by LF is replaced; the LF then falls to the default branch
        // and is copied by the state handler, so CR LF becomes blank plus LF. A lone CR is copied
        // unchanged.
        if ((quoteFlag == 0) && ((i+1) < len) && (rawSql.charAt(i+1) == '\n')) m_strBuf.append(' ');
        else m_strBuf.append(ch);
        break;

      case '{'  :  // escape-sequenz
        // quoteFlag is 1 inside a string literal, where braces are plain text.
        if (quoteFlag!=1) {

          // With escape processing off, both braces are copied and the state never leaves STATE_0,
          // so the text between them is handled as plain text.
          if ( bEscapeProcessing ) {
            // A clause may only start in plain text or inside an outer-join or function body; a
            // '{' right after another '{', inside a literal clause or between fn and '(' is
            // reported with code 42000.
            if ( (!(state == STATE_0 || state == STATE_3 )) ) {
              SesamMsg.error("dummy","SesamSql","42000");
              break;
            }
          } else { // wenn escape nicht bearbeitet werden soll, 
                   // alles uebertragen
            m_strBuf.append(ch);
            break;
          }

          // After length's closing parenthesis (inner is 1) a nested clause is reported, as in {fn
          // length(x) {fn now()}}.
          if ( ((state == STATE_3) && (functionId == FUNC_LENGTH) && (inner == 1 )) ){
            // Funktionsklammer bereits geschlossen
            SesamMsg.error("dummy","SesamSql","42000");
          }

          // For an enclosing function, the current argument count is written into its stack
          // entry. It can then be restored when the nested clause closes.
          if ( ((state == STATE_3) && (functionId != FUNC_NONE) )) {
            // Aktuelles Element vom Stack entfernen
            escapeClauseObj = (EscapeClause) clauseStack.pop();
            // Anzahl der verarbeiteten Parameter sichern
            escapeClauseObj.setNumOfProcessedParam(currentPos);
            // The depth is saved too, so when a clause nested inside a plain call such as UPPER(
            // within the function ends, the depth comes back and UPPER's closing ')' is still
            // copied rather than taken as the function's own.
            escapeClauseObj.m_iParenDepth = parenDepth;
            // und wieder drauf pushen
            clauseStack.push(escapeClauseObj);
          }

          state = STATE_1;
          // Clearing inner lets the literal check of STATE_2 and the missing-')' check of STATE_3
          // start fresh for the new clause.
          inner = 0;
        } else m_strBuf.append(ch);
        break;
      case '}'  :  // Endzeichen der escape-Sequenz
        // As with '{', a '}' inside a string, or with escape processing off, is copied unchanged.
        if (quoteFlag!=1) {

          if ( bEscapeProcessing ) {

          // The state decides what closing means: literal clauses pop nothing because they were
          // never pushed, while outer joins and functions pop their own entry.
          switch ( state ) {
          case STATE_1:  // in escape-Sequenz
          case STATE_4:  // Direkt nach fn innerhalb der restlichen Escape-Klausel
          case STATE_0:
            // A '}' with no open clause, right after '{', or between fn and '(' is reported with
            // code 42000.
            SesamMsg.error("dummy","SesamSql","42000");
            break;
          case STATE_2: // in date, time, timestamp oder like/escape
            // inner is 1 only after STATE_2 has read the quoted literal, so a date clause without
            // its literal is reported.
            if (inner != 1) {
              SesamMsg.error("dummy","SesamSql","42000");
              break;
            } else {
              // Wenn Stack leer, dann zurueck auf STATE_0, ansonsten Zustand des aeusseren Elements wiederherstellen
              if (clauseStack.empty()) {
                state = STATE_0;
                escapeClause = ESC_NONE;
                functionId = FUNC_NONE;
              } else {
                // The enclosing function's counter and depth come back from the stack top without
                // popping it, and inner is cleared because that function's ')' is still to come.
                // In {fn concat({d 'YYYY-MM-DD'}, x)} currentPos is 1 again here, so the following
                // comma still becomes ||.
                escapeClauseObj = (EscapeClause) clauseStack.peek();
                state=STATE_3; escapeClause = escapeClauseObj.getEscapeClauseType();
                if ( escapeClause == ESC_FUNCTION) {
                  inner = 0;
                  functionId = escapeClauseObj.getFunctionType();
                  currentPos = escapeClauseObj.getNumOfProcessedParam();
                  parenDepth = escapeClauseObj.m_iParenDepth;
                }
              }
            }
            break;
          case STATE_3: //in restlicher Escape-Klausel
            // inner is still 0 when the function's top-level ')' was never read, as in {fn
            // lcase(x}.
            if ((escapeClause == ESC_FUNCTION) && (inner == 0)) {
              // ')' fehlt
              SesamMsg.error("dummy","SesamSql","42000");
            }

            // escape-sequenz abgeschlossen, oberstes Element entfernen
            if (clauseStack.empty()) {
              // Stack ist leer, das ist ein Programmfehler.
              SesamMsg.error("dummy","SesamSql","S2V90",": escape clause stack empty");
            }
            // Element vom Stack nehmen und verwerfen, da bereits Wert in strBuf vorhanden
            clauseStack.pop();

            // Wenn Stack leer, dann zurueck auf STATE_0, ansonsten Zustand des aeusseren Elements wiederherstellen
            if (clauseStack.empty()) {
              state = STATE_0;
              escapeClause = ESC_NONE;
              functionId = FUNC_NONE;
            } else {
              // Same restoration as after a literal clause, so {fn lcase({fn rtrim(x)})} continues
              // in lcase after the inner '}' and gives LOWER(TRIM(TRAILING FROM x)).
              escapeClauseObj = (EscapeClause) clauseStack.peek();
              state=STATE_3; escapeClause = escapeClauseObj.getEscapeClauseType();
              if ( escapeClause == ESC_FUNCTION) {
                inner = 0;
                functionId = escapeClauseObj.getFunctionType();
                currentPos = escapeClauseObj.getNumOfProcessedParam();
                parenDepth = escapeClauseObj.m_iParenDepth;
              }
            }
            break;
          default:
            m_strBuf.append(ch);
          } // switch(state)
          } else { // bEscapeProcessing
            m_strBuf.append(ch);
          }
        } else m_strBuf.append(ch);
        break;

      default :  // restlicher String und Keywords
        // Every character that is not tab, CR, a brace or a quote handled above is interpreted
        // here by state.
        switch (state) {
        case STATE_0:  // in normalem String
          // Only statement text is rewritten in plain-text state; other input is copied character
          // by character.
          if ( ! isStatement) {
            m_strBuf.append(ch);
            continue;
          }
          if ( ! m_bAppendTimeDecimals ) {
            m_strBuf.append(ch);
            continue;
          }
          // This is reached only for statements where containsIllegalStatement found "create
          // table". TIMESTAMP is tried before TIME because TIME is a prefix of it. The match
          // ignores case, but the replacement is always written in upper case. Only a word start
          // outside quotes counts, so a name ending in "time" is left alone.
          if ( ((rawSql.charAt(i)=='T') || (rawSql.charAt(i)=='t')) && quoteFlag == 0
               && (i == 0 || !Character.isJavaIdentifierPart(rawSql.charAt(i-1))) ) { 
            // strHoch3 stays null when no type name starts here; in that case the current
            // character has already been copied by one of the else branches.
            String strHoch3 = null;
            // TIMESTAMP needs 9 characters from i; with fewer left only TIME (4 characters) can
            // still match.
            if (((i+9) <= len)) {
              if (rawSql.regionMatches(true,i,STR_TIMESTAMP,0,STR_TIMESTAMP.length() ) ) {
                strHoch3 = STR_TIMESTAMP3; 
              } else if (rawSql.regionMatches(true,i,STR_TIME,0,STR_TIME.length() ) ) {
                strHoch3 = STR_TIME3; 
              } else {
                m_strBuf.append(ch);
              }
            } 
            else if ((i+4 <= len) ) {
              if ( rawSql.regionMatches(true,i,STR_TIME,0,STR_TIME.length() ) ) {
                strHoch3 = STR_TIME3; 
              } else {
                m_strBuf.append(ch);
              }
            } else {
              m_strBuf.append(ch);
            }

            // The type is only widened when the keyword is followed by optional blanks or tabs and
            // then ',' or ')', i.e. it ends a column definition; for "a TIME NOT NULL" or
            // "TIMEZONE" the scan stops at the first other character and only the current
            // character is copied. The scan starts right after the bare keyword.
            if ( strHoch3 != null ) {
              // Ist danach jetzt ',' oder ')' mit optionalen Blanks/TABs
              for ( inner = i+strHoch3.length()-3 ; inner < rawSql.length() ; inner++ ) {
                if ( (rawSql.charAt(inner) == ' ')  || (rawSql.charAt(inner) == '\t') ) {
                  // Each blank or tab is added to the replacement, so the output keeps one blank
                  // per skipped character and the step below skips them too; tabs come out as
                  // blanks.
                  strHoch3 = strHoch3 + ' ';
                } else if ((rawSql.charAt(inner) == ',')  || (rawSql.charAt(inner) == ')') ) {
                  m_strBuf.append(strHoch3);
                  // Moves i to the last character before the ',' or ')': the replacement is 3
                  // longer than the keyword and the loop's i++ adds one more, hence minus 4. For
                  // "TIMESTAMP ," at i, strHoch3 is "TIMESTAMP(3) " (13), i becomes i+9, the
                  // blank, and the next pass reads the comma.
                  i = i + strHoch3.length() - 4;  
                  break;
                } else {
                  m_strBuf.append(ch);
                  break;
                }
              } // end for

              // The input ended with only blanks after the keyword, so nothing was replaced and
              // just the current character is written; the rest of the keyword is copied by later
              // passes.
              if (inner == rawSql.length()) m_strBuf.append(ch);
            }
          } else {
            m_strBuf.append(ch);
          }
          break;

        // The first non-blank character after '{' selects the clause: d, t, ts and escape write
        // their keyword and go to STATE_2, oj pushes an outer-join entry, fn goes to STATE_4. Only
        // lower-case forms are recognised.
        case STATE_1:  // innerhalb von escape-Sequenz
          switch (ch) {
          case ' '  :  // Leerzeichen nach escape-Sequenz
          case '\n' :  // Leerzeichen nach escape-Sequenz
            m_strBuf.append(ch);
            break;

          case 'd'  :  // date
            if ((i+1 <= len)) {
              ch = rawSql.charAt(i+1);
            // The letter must be followed by whitespace, so {date ...} or {dx ...} are reported
            // with code 22025; nothing is skipped because d is a single character.
            if ((ch != ' ') && (ch != '\t') && (ch != '\r') && (ch != '\n')) {
              SesamMsg.error("dummy","SesamSql","22025");
              break;
            }
            // Bekanntes Keyword "date" gefunden
            m_strBuf.append(STR_DATE);
            // Setzen des passenden Status-Wertes
            escapeClause = ESC_DATE;
            state = STATE_2;
            }
            else {
              SesamMsg.error("dummy","SesamSql","42000");
              break;
            }
            break;

         case 'o'  :  // outer join
            if ((i+2 <= len)) {
              ch = rawSql.charAt(i+1);
              if (ch != 'j') {
                SesamMsg.error("dummy","SesamSql","22025");
                break;
              }
              ch = rawSql.charAt(i+2);
              if ((ch != ' ') && (ch != '\t') && (ch != '\r') && (ch != '\n')) {
                SesamMsg.error("dummy","SesamSql","22025");
                break;
              }
              // Bekanntes Keyword "outer join"
              escapeClause = ESC_OUTER_JOIN;
              // An outer join gets a stack entry because its body may hold escape clauses and the
              // closing '}' in STATE_3 pops one. No text is written for oj; everything after it up
              // to '}' is copied as is.
              state = STATE_3;
              // Typ, Objekt mit neuen Inhalt erzeugen und auf den Stack Pushen
              escapeClauseObj = new EscapeClause(ESC_OUTER_JOIN);
              clauseStack.push(escapeClauseObj);
              // Ueberspringen des Zeichens "j" aus "oj"
              i++;
            }
            else {
              SesamMsg.error("dummy","SesamSql","42000");
              break;
            }
            break;

          case 'e'  :  // escape
            if ((i+6 <= len)) {
              // escape must be spelled in full and in lower case; i then moves 5 places to its
              // final e.
              if ((rawSql.charAt(i+1) == 's') && (rawSql.charAt(i+2) == 'c') && (rawSql.charAt(i+3) == 'a') && (rawSql.charAt(i+4) == 'p') && (rawSql.charAt(i+5) == 'e') ) {
                ch = rawSql.charAt(i+6);
                if ((ch != ' ') && (ch != '\t') && (ch != '\r') && (ch != '\n')) {
                  SesamMsg.error("dummy","SesamSql","22025");
                  break;
                }
                // Bekanntes Keyword "escape" gefunden
                m_strBuf.append(STR_LIKE);
                // Setzen des passenden Status-Wertes
                escapeClause = ESC_LIKE;
                // The escape character itself is a quoted literal handled by the ESC_LIKE branch
                // of STATE_2.
                state = STATE_2;
                // Ueberspringen der restlichen 5 Zeichen von "escape"
                i=i+5;
              } else {
                SesamMsg.error("dummy","SesamSql","22025");
                break;
              }
            } else {
              SesamMsg.error("dummy","SesamSql","42000");
              break;
            }
            break;

         case 'f'  :
            if ((i+2 <= len)) {
              ch = rawSql.charAt(i+1);
              if (ch == 'n') {
                ch = rawSql.charAt(i+2);
                if ((ch != ' ') && (ch != '\t') && (ch != '\r') && (ch != '\n')) {
                  SesamMsg.error("dummy","SesamSql","22025");
                  break;
                }
                // Bekanntes Keyword "fn" gefunden
                escapeClause = ESC_FUNCTION;
                // Resetting functionId and currentPos lets the name check in STATE_4 start from
                // FUNC_NONE; an enclosing function's values were already saved in its stack entry
                // at the '{'.
                functionId = FUNC_NONE;
                currentPos = -1;
                state = STATE_4;
                // Ueberspringen des Zeichens "n"
                i++;
              }
              else {
                SesamMsg.error("dummy","SesamSql","22025");
                break;
              }
            }
            else {
              SesamMsg.error("dummy","SesamSql","42000");
              break;
            }
            break;
          case 't':  // time, timestamp
            if ((i+1) <= len) {
              ch = rawSql.charAt(i+1);
              // ts and t differ only in the second character: ts writes TIMESTAMP and skips the s,
              // while plain t needs whitespace right after it.
              if (ch == 's') {
                // Weitere Ueberpruefung oder Timestamp oder Fehler
                if ((i+2) <= len) {
                  ch = rawSql.charAt(i+2);
                  if ((ch != ' ') && (ch != '\t') && (ch != '\r') && (ch != '\n')) {
                    SesamMsg.error("dummy","SesamSql","22025");
                    break;
                  }
                  // Bekanntes Keyword "timestamp" gefunden
                  m_strBuf.append(STR_TIMESTAMP);
                  // Typ der escape-Sequenz speichern
                  escapeClause = ESC_TIMESTAMP;
                  // Setzen des passenden Status-Wertes
                  state = STATE_2;
                  // Ueberspringen des Zeichens "s"
                  i++;
                }
                else {
                  SesamMsg.error("dummy","SesamSql","42000");
                  break;
                }
              } else {
                if ((ch != ' ') && (ch != '\t') && (ch != '\r') && (ch != '\n')) {
                  SesamMsg.error("dummy","SesamSql","22025");
                  break;
                }
                // Bekanntes Keyword "time" gefunden
                m_strBuf.append(STR_TIME);
                // Typ der escape-Sequenz speichern
                escapeClause = ESC_TIME;
                // Setzen des passenden Status-Wertes
                state = STATE_2;
              }
            } else {
              SesamMsg.error("dummy","SesamSql","42000");
              break;
            }
            break;
          default:
            // d, o, e, f and t are the only recognised clause starts.
            SesamMsg.error("dummy","SesamSql","22025");
          }  // switch (ch) innerhalb von STATE_1
          break;

         case STATE_2:  // innerhalb von date, time, timestamp oder like
           // In a literal clause only blanks, LF and one quoted literal may come before '}'.
           switch (ch) {
           case ' '  :
           case '\n' :
             m_strBuf.append(ch);
             break;
           case '\'' :
             // ' wurde gefunden, es folgt der String
             if (inner == 1) {
               // Literal wurde bereits abgearbeitet, daher Fehler
               SesamMsg.error("dummy","SesamSql","42000");
             }

             // Each branch reads the fixed-width literal by absolute offsets from the opening
             // quote at i, copies it and leaves i on the closing quote. Digits are only checked to
             // be 0-9, not for valid ranges.
             switch (escapeClause) {
             case ESC_DATE:
               // Offsets: quote at i, year i+1..i+4, '-' at i+5, month i+6..i+7, '-' at i+8, day
               // i+9..i+10, closing quote at i+11, which must therefore be a valid index.
               if ((i+11) < len) {
                 // Format: 'NNNN-NN-NN' 11 Zeichen

                 // Keine Informationen fuer Laenge der ersten Zahl, Wert auf 4 gesetzt
                 m_strBuf.append(ch);
                 for (inner=1;inner < 5 ; inner++) {
                   ch=rawSql.charAt(i+inner);
                   if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                   else {
                     SesamMsg.error("dummy","SesamSql","42000");
                   }
                 }

                 ch=rawSql.charAt(i+inner);

                 if (ch == '-') m_strBuf.append(ch);
                 else {
                   SesamMsg.error("dummy","SesamSql","42000");
                 }

                 for (inner=6;inner < 8 ; inner++) {
                   ch=rawSql.charAt(i+inner);
                   if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                   else {
                     SesamMsg.error("dummy","SesamSql","42000");
                   }
                 }

                 ch=rawSql.charAt(i+inner);
                 if (ch == '-') m_strBuf.append(ch);
                 else {
                   SesamMsg.error("dummy","SesamSql","42000");
                 }

                 for (inner=9;inner < 11 ; inner++) {
                   ch=rawSql.charAt(i+inner);
                   if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                   else {
                     SesamMsg.error("dummy","SesamSql","42000");
                   }
                 }

                 // After the day loop inner is 11, the offset of the closing quote; adding it to i
                 // below leaves i on that quote.
                 ch=rawSql.charAt(i+inner);
                 if (ch == '\'') m_strBuf.append(ch);
                 else {
                   SesamMsg.error("dummy","SesamSql","42000");
                 }

                 // Setzen der zeiger-Position auf dem korrekten Wert
                 i += inner;
               } // end if date
               else {
                 // Syntax-Fehler im Statement
                 SesamMsg.error("dummy","SesamSql","42000");
               } // end else if-date
               break;
             case ESC_TIME:
               // Offsets: quote at i, hours i+1..i+2, ':' at i+3, minutes i+4..i+5, ':' at i+6,
               // seconds i+7..i+8, closing quote at i+9.
               if ((i+9) < len) {
                 // Format: 'HH:MM:SS' 9 Zeichen

                 m_strBuf.append(ch);
                 for (inner=1;inner < 3 ; inner++) {
                   ch=rawSql.charAt(i+inner);
                   if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                   else {
                     SesamMsg.error("dummy","SesamSql","42000");
                   }
                 }

                 ch=rawSql.charAt(i+inner);
                 if (ch == ':') m_strBuf.append(ch);
                 else {
                   SesamMsg.error("dummy","SesamSql","42000");
                 }

                 for (inner=4;inner < 6 ; inner++) {
                   ch=rawSql.charAt(i+inner);
                   if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                   else {
                     SesamMsg.error("dummy","SesamSql","42000");
                   }
                 }

                 ch=rawSql.charAt(i+inner);
                 if (ch == ':') m_strBuf.append(ch);
                 else {
                   SesamMsg.error("dummy","SesamSql","42000");
                 }

                for (inner=7;inner < 9 ; inner++) {
                  ch=rawSql.charAt(i+inner);
                  if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                  else {
                    SesamMsg.error("dummy","SesamSql","42000");
                  }
                 }

                 ch=rawSql.charAt(i+inner);
                 // {t '12:30:45'} becomes TIME '12:30:45.000'; the blank after t was copied by
                 // STATE_2's blank case.
                 if (ch == '\'') {
                   // Fuer 3 Nachkommastellen der Sekunden wird .000 angehaengt
                   m_strBuf.append(".000");
                   m_strBuf.append(ch);
                 }
                 else {
                   SesamMsg.error("dummy","SesamSql","42000");
                }

                // Setzen der zeiger-Position auf dem korrekten Wert
                i+=inner;
               }
               else {
                 // Syntax-Fehler im Statement
                 SesamMsg.error("dummy","SesamSql","42000");
               }
               break;
             case ESC_TIMESTAMP:
               // Offsets: the date part as for ESC_DATE up to i+10, a blank at i+11, hours
               // i+12..i+13, ':' at i+14, minutes i+15..i+16, ':' at i+17, seconds i+18..i+19;
               // i+20 holds the closing quote or a '.' that starts the fraction.
               if ((i+20) < len) {
                 // Die maximale Uhrzeit bei Timestamp ist 'HH:MM:SS.999'

                 m_strBuf.append(ch);
                 // Format bei timestamp wie folgt:
                 // 'NNNN-NN-NN HH:MM:SS'

                 for (inner=1;inner < 5 ; inner++) {
                   ch=rawSql.charAt(i+inner);
                   if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                   else {
                     SesamMsg.error("dummy","SesamSql","42000");
                   }
                 }

                 ch=rawSql.charAt(i+inner);
                 if (ch == '-') m_strBuf.append(ch);
                 else {
                   SesamMsg.error("dummy","SesamSql","42000");
                 }

                 for (inner=6;inner < 8 ; inner++) {
                   ch=rawSql.charAt(i+inner);
                   if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                   else {
                     SesamMsg.error("dummy","SesamSql","42000");
                   }
                 }

                 ch=rawSql.charAt(i+inner);
                 if (ch == '-') m_strBuf.append(ch);
                 else {
                   SesamMsg.error("dummy","SesamSql","42000");
                 }

                 for (inner=9;inner < 11 ; inner++) {
                   ch=rawSql.charAt(i+inner);
                   if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                   else {
                     SesamMsg.error("dummy","SesamSql","42000");
                   }
                }

                ch=rawSql.charAt(i+inner);
                if (ch == ' ') m_strBuf.append(ch);
                else {
                  SesamMsg.error("dummy","SesamSql","42000");
                }

                for (inner=12;inner < 14 ; inner++) {
                  ch=rawSql.charAt(i+inner);
                  if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                  else {
                    SesamMsg.error("dummy","SesamSql","42000");
                  }
                 }

                ch=rawSql.charAt(i+inner);
                if (ch == ':') m_strBuf.append(ch);
                else {
                  SesamMsg.error("dummy","SesamSql","42000");
                }

                for (inner=15;inner < 17 ; inner++) {
                  ch=rawSql.charAt(i+inner);
                  if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                  else {
                    SesamMsg.error("dummy","SesamSql","42000");
                  }
                 }

                ch=rawSql.charAt(i+inner);
                if (ch == ':') m_strBuf.append(ch);
                else {
                  SesamMsg.error("dummy","SesamSql","42000");
                }

                for (inner=18;inner < 20 ; inner++) {
                  ch=rawSql.charAt(i+inner);
                  if ((ch >= '0') && (ch <= '9')) m_strBuf.append(ch);
                  else {
                    SesamMsg.error("dummy","SesamSql","42000");
                  }
                }

                ch=rawSql.charAt(i+inner);

                // Without a fraction the seconds get .000, as for time literals, and i ends on the
                // closing quote at i+20.
                if (ch == '\'') {
                  // Fuer 3 Nachkommastellen der Sekunden wird .000 angehaengt
                  m_strBuf.append(".000");
                  m_strBuf.append(ch);
                  i += inner;
                  break;
                } else if (ch == '.') {
                  // With a fraction, i moves past the '.' to the first fraction digit; the loop
                  // below copies at most 3 digits, pads to exactly 3 with zeros at the closing
                  // quote and drops further digits: '.5' becomes .500, '.123456' becomes .123.
                  m_strBuf.append(ch);
                  i += inner+1;
                  // Nachkommastellen auf genau 3 Stellen bringen
                  for (inner=0;(i+inner)<len ; inner++) {
                    ch=rawSql.charAt(i+inner);
                    if (ch == '\'') {
                      // inner counts the fraction digits read so far; i += inner leaves i on the
                      // closing quote.
                      if (inner == 0) m_strBuf.append("000");
                      else if (inner == 1) m_strBuf.append("00");
                      else if (inner == 2) m_strBuf.append('0');
                      m_strBuf.append(ch); i += inner; break;
                    } else if ((ch >= '0') && (ch <= '9')) {
                      if (inner < 3) m_strBuf.append(ch);
                    } else {
                      SesamMsg.error("dummy","SesamSql","42000");
                    }
                  } // end for
                  // ch is the quote only if the loop reached one; running off the end of the input
                  // is reported.
                  if (ch != '\'') {
                    SesamMsg.error("dummy","SesamSql","42000");
                  }
                  break;
                } else {
                  SesamMsg.error("dummy","SesamSql","42000");
                }
              } else {
                // Kein timestamp, daher Syntax-Fehler im Statement
                SesamMsg.error("dummy","SesamSql","42000");
              }
              break;
           case ESC_LIKE:
              // The escape literal is copied verbatim up to and including the next single quote,
              // whatever it holds; i first moves past the opening quote and ends on the closing
              // one.
              if ((i+1) <= len) {
                // Gesamter String bis zum Zeichen ' wird bearbeitet.
                m_strBuf.append(ch);
                i++;
                for (inner=0;(i+inner)<len ; inner++) {
                  ch=rawSql.charAt(i+inner);
                  m_strBuf.append(ch);
                  if (ch == '\'') { i += inner; break; }
                }
                // ch is not a quote when the input ended before the literal was closed.
                if (ch != '\'') {
                  SesamMsg.error("dummy","SesamSql","42000");
                  break;
                }
              } else {
                SesamMsg.error("dummy","SesamSql","42000");
                break;
              }
              break;
           default: // Kein gueltiger Typ der Escape-Klausel gesetzt
              SesamMsg.error("dummy","SesamSql","22025");
            }
            // Literal abgearbeitet, bis zum '}' ist kein weiteres erlaubt
            inner = 1;
            break;   // case '\''
          // Any character other than blank, LF or a quote, e.g. the x in {d x}, is reported with
          // code 42000.
          default :
            SesamMsg.error("dummy","SesamSql","42000");
          }  // switch (ch) innerhalb von STATE_2
          break;   // case STATE_2

        case STATE_3:
          // Outer-join bodies are copied as is; function bodies are rewritten character by
          // character.
          switch(escapeClause) {
          case ESC_OUTER_JOIN:
            m_strBuf.append(ch);
            break;
          case ESC_FUNCTION:
            // The quote handling at the top of the loop is active in STATE_3, so commas and
            // parentheses inside string arguments are never separators: {fn concat('a,b', c)}
            // keeps 'a,b' intact.
            if (quoteFlag == 1) {
              // innerhalb eines Strings unveraendert uebernehmen
              m_strBuf.append(ch);
            } else {
              switch (ch) {
              case '(' :
                // A nested call such as UPPER( keeps its parentheses and commas.
                parenDepth++;
                m_strBuf.append(ch);
                break;
              case ',' :
                // Commas inside a nested plain call belong to that call and are copied; only
                // depth-0 commas separate the function's own arguments.
                if (parenDepth > 0) {
                  m_strBuf.append(ch);
                  break;
                }
                // The separator depends on the function and on how many arguments came before:
                // concat, convert and locate accept one separator, substring two, and one-argument
                // or argument-less functions reject a comma.
                switch ( functionId ) {
                case FUNC_CONCAT :
                  // {fn concat(a, b)}: '(' is dropped, a copied, this comma becomes || with
                  // currentPos 2, blank and b are copied and ')' is dropped, giving a|| b. A third
                  // argument arrives here with currentPos 2 and is reported.
                  if ( currentPos == 1 ) {
                    m_strBuf.append(STR_CONCAT);
                    currentPos++;
                  } else {
                    SesamMsg.error("dummy","SesamSql","42000");
                  }
                  break;

                case FUNC_CONVERT :
                  if ( currentPos == 1 ) {
                    // {fn convert(x, INTEGER)} becomes CAST(x AS  INTEGER); currentPos 2 also
                    // switches on the type-name mapping in the default branch below.
                    m_strBuf.append(" AS ");
                    currentPos++;
                  } else {
                    SesamMsg.error("dummy","SesamSql","42000");
                  }
                  break;

                case FUNC_LOCATE :
                  if ( currentPos == 1 ) {
                    // { fn locate ( 'Ban', 'Banane' ) } becomes POSITION ( 'Ban' IN  'Banane' )
                    // apart from surrounding blanks.
                    m_strBuf.append(" IN ");
                    currentPos++;
                  } else {
                    SesamMsg.error("dummy","SesamSql","42000");
                  }
                  break;

                case FUNC_SUBSTRING :
                  if ( currentPos == 1 ){
                    // {fn substring(s, 2, 3)} becomes SUBSTRING(s FROM  2 FOR  3); a fourth
                    // argument is reported.
                    m_strBuf.append(" FROM ");
                    currentPos++;
                  } else if ( currentPos == 2 ){
                    m_strBuf.append(" FOR ");
                    currentPos++;
                  } else {
                    // Zu viele Argumente
                    SesamMsg.error("dummy","SesamSql","42000");
                  }
                  break;

                case FUNC_CURDATE :
                case FUNC_CURTIME :
                case FUNC_LCASE :
                case FUNC_LENGTH :
                case FUNC_LTRIM :
                case FUNC_RTRIM :
                case FUNC_NOW :
                case FUNC_DATABASE :
                case FUNC_USER :
                  SesamMsg.error("dummy","SesamSql","42000");
                  break;

                default:
                  m_strBuf.append(ch);
                }
                break;
              case ')' :
                // A ')' that closes a nested plain call lowers the depth and is copied; it does
                // not end the function.
                if (parenDepth > 0) {
                  parenDepth--;
                  m_strBuf.append(ch);
                  break;
                }
                // At depth 0 the ')' ends the function's own argument list. It is dropped where
                // '(' was dropped (concat and the argument-less functions) and copied where '('
                // was copied or is part of the replacement, as in TRIM(LEADING FROM ...). inner
                // then becomes 1, which '}' requires.
                switch ( functionId ) {
                // For the argument-less functions the keyword written in STATE_4 stands for the
                // whole call, e.g. {fn now()} becomes CURRENT_TIMESTAMP(3).
                case FUNC_CONCAT:
                case FUNC_CURDATE:
                case FUNC_CURTIME:
                case FUNC_NOW:
                case FUNC_DATABASE:
                case FUNC_USER:
                  // Klammer wurde nicht uebernommen
                  break;

                case FUNC_CONVERT :
                case FUNC_LCASE :
                case FUNC_LENGTH :
                case FUNC_LTRIM :
                case FUNC_RTRIM :
                case FUNC_SUBSTRING :
                case FUNC_LOCATE :
                case FUNC_NONE :
                  // Ende des oberen Keywords
                  m_strBuf.append(ch);
                  break;
                default :
                  m_strBuf.append(ch);
                }
                // Funktionsklammer geschlossen
                inner = 1;
                break;
              default :
                // Only convert rewrites ordinary characters, and only in its second argument,
                // where the type name is mapped to a SESAM type. Matching is case-sensitive on
                // upper-case names, so {fn convert(x, varchar)} keeps varchar as written.
                if ( functionId == FUNC_CONVERT ) {
                  // Hier muss bei CONVERT eine Umwandlung der Datentypen getaetigt werden.
                  if ( currentPos == 2 ){
                    switch (ch) {
                    case 'C':
                      // CHAR => VARCHAR(256)
                      if (rawSql.regionMatches(i,STR_CHAR,0,STR_CHAR.length())) {
                        m_strBuf.append(STR_VARCHAR256);
                        i = i+STR_CHAR.length()-1;
                      } else m_strBuf.append(ch); break;
                    case 'D':
                      // DECIMAL => DECIMAL
                      if (rawSql.regionMatches(i,STR_DECIMAL,0,STR_DECIMAL.length())) {
                        m_strBuf.append(STR_DECIMAL);
                        i = i+STR_DECIMAL.length()-1;
                      }
                      // DOUBLE => DOUBLE PRECISION
                      else if (rawSql.regionMatches(i,STR_DOUBLE,0,STR_DOUBLE.length())) {
                        m_strBuf.append("DOUBLE PRECISION");
                        i = i+STR_DOUBLE.length()-1;
                      }
                      // DATE => DATE
                      else if (rawSql.regionMatches(i,STR_DATE,0,STR_DATE.length())) {
                        m_strBuf.append(STR_DATE);
                        i = i+STR_DATE.length()-1;
                      } else m_strBuf.append(ch); break;
                    case 'F':
                      // FLOAT => FLOAT
                      if (rawSql.regionMatches(i,STR_FLOAT,0,STR_FLOAT.length())) {
                        m_strBuf.append(STR_FLOAT);
                        i = i+STR_FLOAT.length()-1;
                      } else m_strBuf.append(ch); break;

                    case 'I':
                      // INTEGER => INTEGER
                      if (rawSql.regionMatches(i,STR_INTEGER,0,STR_INTEGER.length())) {
                        m_strBuf.append(STR_INTEGER);
                        i = i+STR_INTEGER.length()-1;
                      } else m_strBuf.append(ch); break;
                    case 'N':
                      // NUMERIC => NUMERIC(31,9)
                      if (rawSql.regionMatches(i,STR_NUMERIC,0,STR_NUMERIC.length())) {
                        // NUMERIC becomes NUMERIC(31,9); as in every mapping, i moves to the
                        // name's last letter.
                        m_strBuf.append(STR_NUMERIC31);
                        i = i+STR_NUMERIC.length()-1;
                      } else m_strBuf.append(ch); break;
                    case 'R':
                      // REAL => REAL
                      if (rawSql.regionMatches(i,STR_REAL,0,STR_REAL.length())) {
                        m_strBuf.append(STR_REAL);
                        i = i+STR_REAL.length()-1;
                      } else m_strBuf.append(ch); break;
                    case 'S':
                      // SMALLINT => SMALLINT
                      if (rawSql.regionMatches(i,STR_SMALLINT,0,STR_SMALLINT.length()) ) {
                        m_strBuf.append(STR_SMALLINT);
                        i = i+STR_SMALLINT.length()-1;
                      } else m_strBuf.append(ch); break;
                    case 'T': // TIME    -> TIME(3)
                      // TIMESTAMP -> TIMESTAMP(3)
                      if (rawSql.regionMatches(i,STR_TIMESTAMP,0,STR_TIMESTAMP.length())) {
                        m_strBuf.append(STR_TIMESTAMP3);
                        i = i+STR_TIMESTAMP.length()-1;
                      } else if (rawSql.regionMatches(i,STR_TIME,0,STR_TIME.length())) {
                        m_strBuf.append(STR_TIME3);
                        i = i+STR_TIME.length()-1;
                      } else {
                        m_strBuf.append(ch);
                      }
                      break;
                    case 'V':
                      // VARCHAR => VARCHAR(32000)
                      if (rawSql.regionMatches(i,STR_VARCHAR,0,STR_VARCHAR.length())) {
                        // VARCHAR becomes VARCHAR(32000); a word that only starts with V is copied
                        // letter by letter.
                        m_strBuf.append(STR_VARCHAR32000);
                        i = i+STR_VARCHAR.length()-1;
                      } else m_strBuf.append(ch); break;
                    default :
                      m_strBuf.append(ch);
                    }
                  } else m_strBuf.append(ch);
                } else m_strBuf.append(ch);
              } // switch (ch)
            } // else quoteFlag
            break;
          default:
            SesamMsg.error("dummy","SesamSql","22025");
          }  // switch escape clause (in STATE_3)
          break;

        case STATE_4:
          // Between fn and '(' only blanks, LF, one function name and the '(' are accepted. Names
          // are matched letter by letter without regard to case, must be followed by whitespace or
          // '(' and write their replacement at once, leaving i on their last letter.
          switch (ch) {
          case ' '  :  // Leerzeichen nach fn
          case '\n' :  // Leerzeichen nach fn
            m_strBuf.append(ch);
            break;

          case '(' :
            // erzeuge temporaeres Objekt, mit Typ ESC_FUNCTION, FuctionId und
            // Status der schon verarbeiteten Parameter
            if ( functionId == FUNC_NONE ){
              // fn nicht erkannt
              SesamMsg.error("dummy","SesamSql","42000");
            }
            // From here the body is parsed in STATE_3 with an argument counter of 1 and depth 0,
            // kept in a new stack entry that the closing '}' pops.
            state = STATE_3;
            currentPos = 1;  // Setze -> bereits 1 Parameter verarbeitet
            parenDepth = 0;
            // The entry is pushed whether or not '(' is written, so each open function has exactly
            // one entry.
            escapeClauseObj = new EscapeClause(ESC_FUNCTION, functionId, currentPos);
            clauseStack.push(escapeClauseObj);

            // '(' is dropped when the keyword needs no argument list, already contains it
            // (TRIM(...)), or when the arguments are joined with || (concat); it is copied for
            // CHAR_LENGTH, POSITION, LOWER, SUBSTRING and CAST.
            switch ( functionId ){
            case FUNC_CURDATE:
            case FUNC_CURTIME:
            case FUNC_NOW:
            case FUNC_DATABASE:
            case FUNC_USER:
            case FUNC_CONCAT:
            case FUNC_LTRIM:
            case FUNC_RTRIM:
              // Klammer wird nicht uebernommen
              break;
            case FUNC_LENGTH:
            case FUNC_LOCATE:  // z.B. { fn locate ( 'Ban', 'Banane' ) }
            case FUNC_LCASE:
            case FUNC_SUBSTRING:
            case FUNC_CONVERT:
            default:
              m_strBuf.append(ch); }
            break;
          case 'd':  // database
          case 'D':
            // A name read while functionId is already set, i.e. a second name before '(', is
            // reported; every name case below opens with the same check.
            if ( functionId != FUNC_NONE ){
              // fn nicht erkannt
              SesamMsg.error("dummy","SesamSql","42000");
            }
            if ((i+8) <= len) {
              // database -> Name der Datenbank als String
              if ((rawSql.charAt(i+1) == 'a') || (rawSql.charAt(i+1) == 'A')) {
                if (((rawSql.charAt(i+2) == 't') || (rawSql.charAt(i+2) == 'T')) &&
                    ((rawSql.charAt(i+3) == 'a') || (rawSql.charAt(i+3) == 'A')) &&
                    ((rawSql.charAt(i+4) == 'b') || (rawSql.charAt(i+4) == 'B')) &&
                    ((rawSql.charAt(i+5) == 'a') || (rawSql.charAt(i+5) == 'A')) &&
                    ((rawSql.charAt(i+6) == 's') || (rawSql.charAt(i+6) == 'S')) &&
                    ((rawSql.charAt(i+7) == 'e') || (rawSql.charAt(i+7) == 'E')) ) {
                    if ( (rawSql.charAt(i+8) == ' ')  || (rawSql.charAt(i+8) == '\t') || (rawSql.charAt(i+8) == '\r') || (rawSql.charAt(i+8) == '\n') || (rawSql.charAt(i+8) == '(')) {
                      functionId = FUNC_DATABASE;
                      // The call is replaced by the database argument of parse in single quotes,
                      // e.g. with database db1, {fn database()} becomes 'db1'; both parentheses
                      // are dropped later.
                      m_strBuf.append("\'"+database+"\'");
                      i=i+7;
                    } else SesamMsg.error("dummy","SesamSql","42000");
                 } else SesamMsg.error("dummy","SesamSql","42000");
              } else SesamMsg.error("dummy","SesamSql","42000");
            } else SesamMsg.error("dummy","SesamSql","42000");
            break;
          case 'N':  // now -> CURRENT_TIMESTAMP(3)
          case 'n':
            if ( functionId != FUNC_NONE ){
              // fn nicht erkannt
              SesamMsg.error("dummy","SesamSql","42000");
            }
            if ((i+3 <= len)) {
              if (((rawSql.charAt(i+1) == 'o') || (rawSql.charAt(i+1) == 'O')) &&
                  ((rawSql.charAt(i+2) == 'w') || (rawSql.charAt(i+2) == 'W'))) {
                if ( (rawSql.charAt(i+3) == ' ')  ||
                     (rawSql.charAt(i+3) == '\t') ||
                     (rawSql.charAt(i+3) == '\r') ||
                     (rawSql.charAt(i+3) == '\n') ||
                     (rawSql.charAt(i+3) == '(')) {
                  functionId = FUNC_NOW;
                  m_strBuf.append(STR_NOW);
                  i=i+2;
                } else SesamMsg.error("dummy","SesamSql","42000");
              } else SesamMsg.error("dummy","SesamSql","42000");
            } else SesamMsg.error("dummy","SesamSql","42000");
            break;
          case 'c':  // curdate, curtime, concat, convert
          case 'C':
            if ( functionId != FUNC_NONE ){
              SesamMsg.error("dummy","SesamSql","42000");
            }
            // The pairs starting cur and con are told apart at the fourth letter: curdate or
            // curtime, concat or convert.
            if ((i+7 <= len)) {
              switch (rawSql.charAt(i+1)) {
              case 'u' :
              case 'U' :
                // curdate( ) oder curtime( )
                if ((rawSql.charAt(i+2) == 'r') || (rawSql.charAt(i+2) == 'R')) {
                  if (((rawSql.charAt(i+3) == 'd') || (rawSql.charAt(i+3) == 'D'))  &&
                      ((rawSql.charAt(i+4) == 'a') || (rawSql.charAt(i+4) == 'A'))  &&
                      ((rawSql.charAt(i+5) == 't') || (rawSql.charAt(i+5) == 'T'))  &&
                      ((rawSql.charAt(i+6) == 'e') || (rawSql.charAt(i+6) == 'E'))) {
                    // curdate gefunden
                    if ( (rawSql.charAt(i+7) == ' ')  || (rawSql.charAt(i+7) == '\t') || (rawSql.charAt(i+7) == '\r') || (rawSql.charAt(i+7) == '\n') || (rawSql.charAt(i+7) == '(')) {
                      functionId = FUNC_CURDATE;
                      m_strBuf.append(STR_CURDATE);
                      i=i+6;
                    } else SesamMsg.error("dummy","SesamSql","42000");
                  } else if (((rawSql.charAt(i+3) == 't') || (rawSql.charAt(i+3) == 'T'))  &&
                             ((rawSql.charAt(i+4) == 'i') || (rawSql.charAt(i+4) == 'I'))  &&
                             ((rawSql.charAt(i+5) == 'm') || (rawSql.charAt(i+5) == 'M'))  &&
                             ((rawSql.charAt(i+6) == 'e') || (rawSql.charAt (i+6) == 'E'))) {
                    // curtime gefunden
                    if ( (rawSql.charAt(i+7) == ' ')  ||
                         (rawSql.charAt(i+7) == '\t') ||
                         (rawSql.charAt(i+7) == '\r') ||
                         (rawSql.charAt(i+7) == '\n') ||
                         (rawSql.charAt(i+7) == '(')) {
                      functionId = FUNC_CURTIME;
                      m_strBuf.append(STR_CURTIME);
                      i=i+6;
                    } else {
                      SesamMsg.error("dummy","SesamSql","42000");
                    }
                  } else { SesamMsg.error("dummy","SesamSql","42000"); }
                } else { SesamMsg.error("dummy","SesamSql","42000"); }
                break;
              case 'o' :
              case 'O' :
                // concat oder convert
                if ((rawSql.charAt(i+2) == 'n') || (rawSql.charAt(i+2) == 'N')) {
                  if ((rawSql.charAt(i+3) == 'c') || (rawSql.charAt(i+3) == 'C')) {
                    // concat
                    if (((rawSql.charAt(i+4) == 'a') || (rawSql.charAt(i+4) == 'A'))  &&
                        ((rawSql.charAt(i+5) == 't') || (rawSql.charAt(i+5) == 'T'))) {
                      if ((rawSql.charAt(i+6) == ' ')  || (rawSql.charAt(i+6) == '\t') || (rawSql.charAt(i+6) == '\r') || (rawSql.charAt(i+6) == '\n') || (rawSql.charAt(i+6) == '(') ) {
                        // Parameter werden spaeter mit || verbunden
                        functionId = FUNC_CONCAT;
                        i=i+5;
                      } else SesamMsg.error("dummy","SesamSql","42000");
                    } else SesamMsg.error("dummy","SesamSql","42000");
                  } else if ((rawSql.charAt(i+3) == 'v') || (rawSql.charAt(i+3) == 'V')){
                    // convert
                    if (((rawSql.charAt(i+4) == 'e') || (rawSql.charAt(i+4) == 'E'))  &&
                        ((rawSql.charAt(i+5) == 'r') || (rawSql.charAt(i+5) == 'R'))  &&
                        ((rawSql.charAt(i+6) == 't') || (rawSql.charAt(i+6) == 'T'))) {
                      if ( (rawSql.charAt(i+7) == ' ')  ||
                           (rawSql.charAt(i+7) == '\t') ||
                           (rawSql.charAt(i+7) == '\r') ||
                           (rawSql.charAt(i+7) == '\n') ||
                           (rawSql.charAt(i+7) == '(')) {
                        functionId = FUNC_CONVERT;
                        // CAST is followed by the copied '(' and the arguments, with the top-level
                        // comma turned into AS.
                        m_strBuf.append(STR_CONVERT);
                        i=i+6;
                      } else SesamMsg.error("dummy","SesamSql","42000");
                    } else SesamMsg.error("dummy","SesamSql","42000");
                  } else SesamMsg.error("dummy","SesamSql","42000");
                } else SesamMsg.error("dummy","SesamSql","42000");
                break;
              default :
                SesamMsg.error("dummy","SesamSql","42000");
              }  // switch (ch) curdate, curtime, concat, convert
            } else SesamMsg.error("dummy","SesamSql","42000");
            break;
          case 'l' :  // lcase / length / locate / ltrim
          case 'L' :
            if ( functionId != FUNC_NONE ){
              // fn nicht erkannt
              SesamMsg.error("dummy","SesamSql","42000");
            }
            // lcase and ltrim have 5 letters, locate and length 6; the second letter decides which
            // one is checked.
            if ((i+6 <= len)) {
              switch (rawSql.charAt(i+1)) {
              case 'c' :
              case 'C' :  // lcase
                if (((rawSql.charAt(i+2) == 'a') || (rawSql.charAt(i+2) == 'A'))  &&
                    ((rawSql.charAt(i+3) == 's') || (rawSql.charAt(i+3) == 'S'))  &&
                    ((rawSql.charAt(i+4) == 'e') || (rawSql.charAt(i+4) == 'E'))) {
                  if ( (rawSql.charAt(i+5) == ' ')  || (rawSql.charAt(i+5) == '\t') || (rawSql.charAt(i+5) == '\r') || (rawSql.charAt(i+5) == '\n') || (rawSql.charAt(i+5) == '(') ) {
                    functionId = FUNC_LCASE;
                    m_strBuf.append(STR_LCASE);
                    i=i+4;
                  } else SesamMsg.error("dummy","SesamSql","42000");
                } else SesamMsg.error("dummy","SesamSql","42000");
                break;
              case 't' :
              case 'T' :  // ltrim
                if (((rawSql.charAt(i+2) == 'r') || (rawSql.charAt(i+2) == 'R'))  &&
                    ((rawSql.charAt(i+3) == 'i') || (rawSql.charAt(i+3) == 'I'))  &&
                    ((rawSql.charAt(i+4) == 'm') || (rawSql.charAt(i+4) == 'M'))) {
                  // ltrim gefunden
                  if ( (rawSql.charAt(i+5) == ' ')  ||
                       (rawSql.charAt(i+5) == '\t') ||
                       (rawSql.charAt(i+5) == '\r') ||
                       (rawSql.charAt(i+5) == '\n') ||
                       (rawSql.charAt(i+5) == '(')) {
                    functionId = FUNC_LTRIM;
                    m_strBuf.append(STR_LTRIM);
                    i=i+4;
                  } else SesamMsg.error("dummy","SesamSql","42000");
                } else SesamMsg.error("dummy","SesamSql","42000");
                break;
              case 'o' :
              case 'O' :
                // locate
                if (((rawSql.charAt(i+2) == 'c') || (rawSql.charAt(i+2) == 'C'))  &&
                    ((rawSql.charAt(i+3) == 'a') || (rawSql.charAt(i+3) == 'A'))  &&
                    ((rawSql.charAt(i+4) == 't') || (rawSql.charAt(i+4) == 'T'))  &&
                    ((rawSql.charAt(i+5) == 'e') || (rawSql.charAt(i+5) == 'E'))) {
                  // locate gefunden
                  if ( (rawSql.charAt(i+6) == ' ')  ||
                       (rawSql.charAt(i+6) == '\t') ||
                       (rawSql.charAt(i+6) == '\r') ||
                       (rawSql.charAt(i+6) == '\n') ||
                       (rawSql.charAt(i+6) == '(')) {
                    functionId = FUNC_LOCATE;
                    m_strBuf.append(STR_LOCATE);
                    i=i+5;
                  } else SesamMsg.error("dummy","SesamSql","42000");
                } else SesamMsg.error("dummy","SesamSql","42000");
                break;
              case 'e' :
              case 'E' :
                // length
                if (((rawSql.charAt(i+2) == 'n') || (rawSql.charAt(i+2) == 'N'))  &&
                    ((rawSql.charAt(i+3) == 'g') || (rawSql.charAt(i+3) == 'G'))  &&
                    ((rawSql.charAt(i+4) == 't') || (rawSql.charAt(i+4) == 'T'))  &&
                    ((rawSql.charAt(i+5) == 'h') || (rawSql.charAt(i+5) == 'H'))) {
                  if ( (rawSql.charAt(i+6) == ' ')  ||
                       (rawSql.charAt(i+6) == '\t') ||
                       (rawSql.charAt(i+6) == '\r') ||
                       (rawSql.charAt(i+6) == '\n') ||
                       (rawSql.charAt(i+6) == '(')) {
                  functionId = FUNC_LENGTH;
                  m_strBuf.append(STR_LENGTH);
                  i=i+5;
                  } else SesamMsg.error("dummy","SesamSql","42000");
                } else SesamMsg.error("dummy","SesamSql","42000");
                break;
              default :
                SesamMsg.error("dummy","SesamSql","42000");
              }
            }
            else SesamMsg.error("dummy","SesamSql","42000");
            break;
          case 'r'  :  // rtrim
          case 'R'  :  // rtrim
            if ( functionId != FUNC_NONE ){
              // fn nicht erkannt
              SesamMsg.error("dummy","SesamSql","42000");
            }
            if ((i+5 <= len)) {
              if (((rawSql.charAt(i+1) == 't') || (rawSql.charAt(i+1) == 'T'))  &&
                  ((rawSql.charAt(i+2) == 'r') || (rawSql.charAt(i+2) == 'R'))  &&
                  ((rawSql.charAt(i+3) == 'i') || (rawSql.charAt(i+3) == 'I'))  &&
                  ((rawSql.charAt(i+4) == 'm') || (rawSql.charAt(i+4) == 'M'))) {
                // rtrim ( gefunden
                if ( (rawSql.charAt(i+5) == ' ')  ||
                     (rawSql.charAt(i+5) == '\t') ||
                     (rawSql.charAt(i+5) == '\r') ||
                     (rawSql.charAt(i+5) == '\n') ||
                     (rawSql.charAt(i+5) == '(')
                   ) {
                  functionId = FUNC_RTRIM;
                  m_strBuf.append(STR_RTRIM);
                  i=i+4;
                } else SesamMsg.error("dummy","SesamSql","42000");
              } else SesamMsg.error("dummy","SesamSql","42000");
            } else SesamMsg.error("dummy","SesamSql","42000");
                        break;

          case 's'   :  // substring
          case 'S'  :   // substring
            if ( functionId != FUNC_NONE ){
              SesamMsg.error("dummy","SesamSql","42000");
            }
            if ((i+9 <= len)) {
              if (  ((rawSql.charAt(i+1) == 'u') || (rawSql.charAt(i+1) == 'U'))  &&
                    ((rawSql.charAt(i+2) == 'b') || (rawSql.charAt(i+2) == 'B'))  &&
                    ((rawSql.charAt(i+3) == 's') || (rawSql.charAt(i+3) == 'S'))  &&
                    ((rawSql.charAt(i+4) == 't') || (rawSql.charAt(i+4) == 'T'))  &&
                    ((rawSql.charAt(i+5) == 'r') || (rawSql.charAt(i+5) == 'R'))  &&
                    ((rawSql.charAt(i+6) == 'i') || (rawSql.charAt(i+6) == 'I'))  &&
                    ((rawSql.charAt(i+7) == 'n') || (rawSql.charAt(i+7) == 'N'))  &&
                    ((rawSql.charAt(i+8) == 'g') || (rawSql.charAt(i+8) == 'G'))
                ) {
                // substring ( gefunden
                if ( (rawSql.charAt(i+9) == ' ')  ||
                     (rawSql.charAt(i+9) == '\t') ||
                     (rawSql.charAt(i+9) == '\r') ||
                     (rawSql.charAt(i+9) == '\n') ||
                     (rawSql.charAt(i+9) == '(')) {
                  functionId = FUNC_SUBSTRING;
                  // SUBSTRING keeps the '(' and gets FROM and FOR in place of its two commas.
                  m_strBuf.append(STR_SUBSTRING);
                  i=i+8;
                } else SesamMsg.error("dummy","SesamSql","42000");
              } else SesamMsg.error("dummy","SesamSql","42000");
            } else SesamMsg.error("dummy","SesamSql","42000");
            break;


          case 'U'  :  // user
          case 'u'  :
            if ( functionId != FUNC_NONE ){
              SesamMsg.error("dummy","SesamSql","42000");
            }
            if ((i+4 <= len)) {
            if (  ((rawSql.charAt(i+1) == 's') || (rawSql.charAt(i+1) == 'S'))  &&
                  ((rawSql.charAt(i+2) == 'e') || (rawSql.charAt(i+2) == 'E'))  &&
                  ((rawSql.charAt(i+3) == 'r') || (rawSql.charAt(i+3) == 'R')) ){
              if (  (rawSql.charAt(i+4) == ' ')  ||
                    (rawSql.charAt(i+4) == '\t') ||
                    (rawSql.charAt(i+4) == '\r') ||
                    (rawSql.charAt(i+4) == '\n') ||
                    (rawSql.charAt(i+4) == '(') )
              {    /* user gefunden */
                functionId = FUNC_USER;
                // USER takes no arguments; both parentheses after user are dropped.
                m_strBuf.append(STR_USER);
                i=i+3;
              } else
                  SesamMsg.error("dummy","SesamSql","42000");
            } else
                SesamMsg.error("dummy","SesamSql","42000");
            } else
                SesamMsg.error("dummy","SesamSql","42000");
            break;

          default:
            // Any other character, such as a letter that starts no known function name, is
            // reported with code 42000.
            SesamMsg.error("dummy","SesamSql","42000");
          } // end state=STATE_4 switch
          break;
        default :
          m_strBuf.append(ch);
        } // end switch for state
        break;  // case default
      }  // switch
    } // for
    // An empty stack alone is not enough, because literal clauses and fn before '(' never push: a
    // date clause without its '}' leaves STATE_2 with an empty stack.
    if ( !(clauseStack.empty() && state==STATE_0)) {
      // Escape-Klauseln nicht vollstaendig abgeschlossen oder nicht zurueck auf STATE_0,
      // z.B. { Apfel } oder { oj
      SesamMsg.error("dummy","SesamSql","42000");

    }
    if ( isStatement ) {
      // RESTRICT goes after the whole statement, so drop table t becomes drop table t RESTRICT.
      if( m_bAppendRestrict ){
        m_strBuf.append(' ');
        m_strBuf.append(STR_RESTRICT);
      }
    }
    // The returned String is a copy of the buffer's content, so reusing m_strBuf in the next call
    // does not change it.
    return ( m_strBuf.toString() );
  }


  // Prueft, ob das Statement ein nicht erlaubtes Statement ist (commit, rollback, set catalog,
  // set schema, set transaction, set session authorization). Nebenbei werden die Flags fuer
  // RESTRICT bei drop table und fuer TIME-Nachkommastellen bei create table gesetzt.
  private boolean containsIllegalStatement( String rawSql )
  {
    int len = rawSql.length();
    // Index of the keyword expected next: 1 reads commit, create, drop, rollback or set, 2 the
    // word after it, 3 the word after create call or set session, and 4 the table name after drop
    // table.
    int pos = 1;
    char ch;
    // The first word is remembered so later positions know which combinations count; isComment is
    // set by -- and cleared at the next LF.
    boolean isSet        = false;
    boolean isCreate     = false;
    boolean isDrop       = false;
    boolean isComment    = false;

    // Keywords are compared letter by letter without regard to case and end at whitespace, or at
    // the end of the string for a final word. Each accepted word moves i onto its terminating
    // whitespace, and the loop's i++ steps past it.
    for ( int i = 0; i < len; i++ ) {
      ch = rawSql.charAt( i );
      // Leerzeichen werden uebersprungen
      if ( ( ch == ' ' ) || ( ch == '\t' ) || ( ch == '\n' ) || ( ch == '\r' ) ) {
        // Zeilenende beendet den Kommentar
        if ( ( isComment == true ) && ( ch == '\n' ) ) isComment = false;
      } else {
        // Zeilenendekommentar
        if ( ( ch == '-' ) && ( ( i + 1 ) < len ) && ( rawSql.charAt( i + 1 ) == '-' ) ){
          // A -- between words starts a comment that hides everything up to the next LF, so "-- x"
          // followed by a newline and commit is still found as commit.
          isComment = true;
          // Den zweiten - jetzt ueberspringen
          i++;
        } else if ( isComment == false ) {
          // Erwartetes Schluesselwort pruefen
          switch ( pos ) {
            case 1:
              switch ( ch ) {
                case 'c':
                case 'C':
                  // commit oder create
                  if ( ( i + 6 ) > len ) return false;
                  if ( ( rawSql.charAt( i + 1 ) == 'o' ) || ( rawSql.charAt( i + 1 ) == 'O' ) ) {
                    // commit
                    if ( ( ( rawSql.charAt( i + 2 ) != 'm' ) && ( rawSql.charAt( i + 2 ) != 'M' ) ) ||
                         ( ( rawSql.charAt( i + 3 ) != 'm' ) && ( rawSql.charAt( i + 3 ) != 'M' ) ) ||
                         ( ( rawSql.charAt( i + 4 ) != 'i' ) && ( rawSql.charAt( i + 4 ) != 'I' ) ) ||
                         ( ( rawSql.charAt( i + 5 ) != 't' ) && ( rawSql.charAt( i + 5 ) != 'T' ) ) ) return false;
                    // commit must end the string or be followed by whitespace, so committed
                    // returns false; a match returns true at once, whatever follows.
                    if ( ( ( i + 6 ) != len ) && ( rawSql.charAt( i + 6 ) != ' ' ) && ( rawSql.charAt( i + 6 ) != '\t' ) && ( rawSql.charAt( i + 6 ) != '\n' ) && ( rawSql.charAt( i + 6 ) != '\r' ) ) return false;
                    return true;
                  } else if ( ( rawSql.charAt( i + 1 ) == 'r' ) || ( rawSql.charAt( i + 1 ) == 'R' ) ) {
                    // create
                    if ( ( ( rawSql.charAt( i + 2 ) != 'e' ) && ( rawSql.charAt( i + 2 ) != 'E' ) ) ||
                         ( ( rawSql.charAt( i + 3 ) != 'a' ) && ( rawSql.charAt( i + 3 ) != 'A' ) ) ||
                         ( ( rawSql.charAt( i + 4 ) != 't' ) && ( rawSql.charAt( i + 4 ) != 'T' ) ) ||
                         ( ( rawSql.charAt( i + 5 ) != 'e' ) && ( rawSql.charAt( i + 5 ) != 'E' ) ) ) return false;

                    if ( ( ( i + 6 ) != len ) && ( rawSql.charAt( i + 6 ) != ' ' ) && ( rawSql.charAt( i + 6 ) != '\t' ) && ( rawSql.charAt( i + 6 ) != '\n' ) && ( rawSql.charAt( i + 6 ) != '\r' ) ) return false;
                    isCreate = true;
                    pos++;
                    // i lands on the whitespace after create; the loop's i++ moves past it.
                    i = i + 6;
                  } else {
                    return false;
                  }
                  break;
                  
                case 'd':
                case 'D':
                  // drop
                  if ( ( i + 4 )  > len ) return false;
                  if ( ( ( rawSql.charAt( i + 1 ) != 'r' ) && ( rawSql.charAt( i + 1 ) != 'R' ) ) ||
                       ( ( rawSql.charAt( i + 2 ) != 'o' ) && ( rawSql.charAt( i + 2 ) != 'O' ) ) ||
                       ( ( rawSql.charAt( i + 3 ) != 'p' ) && ( rawSql.charAt( i + 3 ) != 'P' ) ) ) return false;
                  // drop at the very end of the string returns false; it needs a following
                  // whitespace and a further word.
                  if ( ( i + 4 ) == len ) return false;
                  if ( ( rawSql.charAt( i + 4 ) != ' ' ) && ( rawSql.charAt( i + 4 ) != '\t' ) && ( rawSql.charAt( i + 4 ) != '\n' ) && ( rawSql.charAt( i + 4 ) != '\r' ) ) return false;
                  isDrop = true;
                  pos++;
                  i = i + 4;
                  break;

                case 'r':
                case 'R':
                  // rollback
                  if ( ( i + 8 ) > len ) return false;
                  if ( ( ( rawSql.charAt( i + 1 ) != 'o' ) && ( rawSql.charAt( i + 1 ) != 'O' ) ) ||
                       ( ( rawSql.charAt( i + 2 ) != 'l' ) && ( rawSql.charAt( i + 2 ) != 'L' ) ) ||
                       ( ( rawSql.charAt( i + 3 ) != 'l' ) && ( rawSql.charAt( i + 3 ) != 'L' ) ) ||
                       ( ( rawSql.charAt( i + 4 ) != 'b' ) && ( rawSql.charAt( i + 4 ) != 'B' ) ) ||
                       ( ( rawSql.charAt( i + 5 ) != 'a' ) && ( rawSql.charAt( i + 5 ) != 'A' ) ) ||
                       ( ( rawSql.charAt( i + 6 ) != 'c' ) && ( rawSql.charAt( i + 6 ) != 'C' ) ) ||
                       ( ( rawSql.charAt( i + 7 ) != 'k' ) && ( rawSql.charAt( i + 7 ) != 'K' ) ) ) return false;
 
                  // rollback, like commit, is rejected at once as soon as the word stands alone.
                  if ( ( ( i + 8 ) != len                 ) &&
                       ( rawSql.charAt( i + 8 ) != ' '  ) &&
                       ( rawSql.charAt( i + 8 ) != '\t' ) &&
                       ( rawSql.charAt( i + 8 ) != '\n' ) &&
                       ( rawSql.charAt( i + 8 ) != '\r' ) ) {
                    return false;
                  }
                  return true;

                case 's':
                case 'S':
                  // set
                  if ( ( i + 3 ) >= len ) return false;
                  if ( ( ( rawSql.charAt( i + 1 ) != 'e' ) && ( rawSql.charAt( i + 1 ) != 'E' ) ) ||
                       ( ( rawSql.charAt( i + 2 ) != 't' ) && ( rawSql.charAt( i + 2 ) != 'T' ) ) ) return false;
                  if ( ( rawSql.charAt( i + 3 ) != ' ' ) &&
                       ( rawSql.charAt( i + 3 ) != '\t' ) &&
                       ( rawSql.charAt( i + 3 ) != '\n' ) &&
                       ( rawSql.charAt( i + 3 ) != '\r' ) ) return false;
                  isSet = true;
                  pos++;
                  i = i + 3;
                  break;
                default:
                    return false;
              }
              break;

            case 2:
              // set catalog, set schema and set transaction return true at once; set session and
              // create call move on to position 3; drop table moves on to the table name; create
              // table switches on TIME(3) widening for parse.
              switch ( ch ) {
                case 'c':
                case 'C':
                  // call oder catalog
                  if ( ( i + 7 ) > len ) return false;
                  if ( ( rawSql.charAt( i + 1 ) != 'a' ) && ( rawSql.charAt( i + 1 ) != 'A' ) ) return false;
                  if ( ( rawSql.charAt( i + 2 ) == 'l' ) || ( rawSql.charAt( i + 2 ) == 'L' ) ) {
                    // call
                    if ( ( rawSql.charAt( i + 3 ) != 'l' ) && ( rawSql.charAt( i + 3 ) != 'L' ) ) return false;
                    if ( ( rawSql.charAt( i + 4 ) != ' ' ) && ( rawSql.charAt( i + 4 ) != '\t' ) && ( rawSql.charAt( i + 4 ) != '\n' ) && ( rawSql.charAt( i + 4 ) != '\r' ) ) return false;
                    // call is only accepted after create; after any other first word the method
                    // returns false.
                    if ( isCreate == true ) {
                      pos = 3;
                      i = i + 4;
                    } else {
                      return false;
                    }
                  } else if ( ( rawSql.charAt( i + 2 ) == 't' ) || ( rawSql.charAt( i + 2 ) == 'T' ) ) {
                    // catalog
                    if ( ( ( rawSql.charAt( i + 3 ) != 'a' ) && ( rawSql.charAt( i + 3 ) != 'A' ) ) ||
                         ( ( rawSql.charAt( i + 4 ) != 'l' ) && ( rawSql.charAt( i + 4 ) != 'L' ) ) ||
                         ( ( rawSql.charAt( i + 5 ) != 'o' ) && ( rawSql.charAt( i + 5 ) != 'O' ) ) ||
                         ( ( rawSql.charAt( i + 6 ) != 'g' ) && ( rawSql.charAt( i + 6 ) != 'G' ) ) ) return false;
                    if ( ( ( i + 7 ) != len ) && ( rawSql.charAt( i + 7 ) != ' ' ) && ( rawSql.charAt( i + 7 ) != '\t' ) && ( rawSql.charAt( i + 7 ) != '\n' ) && ( rawSql.charAt( i + 7 ) != '\r' ) ) return false;
                    if ( isSet ) return true;
                    return false;
                  } else {
                    return false;
                  }
                  break;

                case 'S':
                case 's':
                  // schema oder session
                  if ( ( i + 6 ) > len ) return false;
                  if ( ( rawSql.charAt( i + 1 ) == 'c' ) || ( rawSql.charAt( i + 1 ) == 'C' ) ) {
                    // schema
                    if ( ( ( rawSql.charAt( i + 2 ) != 'h' ) && ( rawSql.charAt( i + 2 ) != 'H' ) ) ||
                         ( ( rawSql.charAt( i + 3 ) != 'e' ) && ( rawSql.charAt( i + 3 ) != 'E' ) ) ||
                         ( ( rawSql.charAt( i + 4 ) != 'm' ) && ( rawSql.charAt( i + 4 ) != 'M' ) ) ||
                         ( ( rawSql.charAt( i + 5 ) != 'a' ) && ( rawSql.charAt( i + 5 ) != 'A' ) ) ) return false;
                    if ( ( ( i + 6 ) != len ) && ( rawSql.charAt( i + 6 ) != ' ' ) && ( rawSql.charAt( i + 6 ) != '\t' ) && ( rawSql.charAt( i + 6 ) != '\n' ) && ( rawSql.charAt( i + 6 ) != '\r' ) ) return false;
                    if ( isSet ) return true;
                    return false;
                  } else if ( ( rawSql.charAt( i + 1 ) == 'e' ) || ( rawSql.charAt( i + 1 ) == 'E' ) ) {
                    // session
                    if ( ( i + 7 ) > len ) return false;
                    if ( ( ( rawSql.charAt( i + 2 ) != 's' ) && ( rawSql.charAt( i + 2 ) != 'S' ) ) ||
                         ( ( rawSql.charAt( i + 3 ) != 's' ) && ( rawSql.charAt( i + 3 ) != 'S' ) ) ||
                         ( ( rawSql.charAt( i + 4 ) != 'i' ) && ( rawSql.charAt( i + 4 ) != 'I' ) ) ||
                         ( ( rawSql.charAt( i + 5 ) != 'o' ) && ( rawSql.charAt( i + 5 ) != 'O' ) ) ||
                         ( ( rawSql.charAt( i + 6 ) != 'n' ) && ( rawSql.charAt( i + 6 ) != 'N' ) ) ) return false;
                    if ( ( i + 7 ) == len ) return false;
                    if ( ( rawSql.charAt( i + 7 ) != ' ' ) && ( rawSql.charAt( i + 7 ) != '\t' ) && ( rawSql.charAt( i + 7 ) != '\n' ) && ( rawSql.charAt( i + 7 ) != '\r' ) ) return false;
                    if ( isSet == true ) {
                      pos = 3;
                      i = i + 7;
                    } else {
                      return false;
                    }
                  } else {
                    return false;
                  }
                  break;

                case 'T':
                case 't':
                  // table oder transaction
                  if ( ( i + 5 ) >= len ) return false;
                  if ( ( rawSql.charAt( i + 1 ) == 'a' ) || ( rawSql.charAt( i + 1 ) == 'A' ) ) {
                    // table
                    if ( ( ( rawSql.charAt( i + 2 ) != 'b' ) && ( rawSql.charAt( i + 2 ) != 'B' ) ) ||
                         ( ( rawSql.charAt( i + 3 ) != 'l' ) && ( rawSql.charAt( i + 3 ) != 'L' ) ) ||
                         ( ( rawSql.charAt( i + 4 ) != 'e' ) && ( rawSql.charAt( i + 4 ) != 'E' ) ) ) return false;
                    if ( ( rawSql.charAt( i + 5 ) != ' ' ) && ( rawSql.charAt( i + 5 ) != '\t' ) && ( rawSql.charAt( i + 5 ) != '\n' ) && ( rawSql.charAt( i + 5 ) != '\r' ) ) return false;
                    // After drop, the table name is read next at position 4; i is set to the
                    // whitespace after table.
                    if ( isDrop == true ) {
                      pos = 4;
                      i = i + 5;
                    } else if ( isCreate == true ) {
                      // Only the flag is set: pos stays 2 and i still points at the t of table, so
                      // the next pass sees the a, which matches no second word and ends the scan
                      // with false. The statement is allowed and parse widens its TIME and
                      // TIMESTAMP columns.
                      m_bAppendTimeDecimals = true;
                    } else {
                      return false;
                    }
                  } else if ( ( rawSql.charAt( i + 1 ) == 'r' ) || ( rawSql.charAt( i + 1 ) == 'R' ) ) {
                    // transaction
                    if ( ( i + 11 ) > len ) return false;
                    if ( ( ( rawSql.charAt( i + 2 ) != 'a' ) && ( rawSql.charAt( i + 2 ) != 'A' ) ) ||
                         ( ( rawSql.charAt( i + 3 ) != 'n' ) && ( rawSql.charAt( i + 3 ) != 'N' ) ) ||
                         ( ( rawSql.charAt( i + 4 ) != 's' ) && ( rawSql.charAt( i + 4 ) != 'S' ) ) ||
                         ( ( rawSql.charAt( i + 5 ) != 'a' ) && ( rawSql.charAt( i + 5 ) != 'A' ) ) ||
                         ( ( rawSql.charAt( i + 6 ) != 'c' ) && ( rawSql.charAt( i + 6 ) != 'C' ) ) ||
                         ( ( rawSql.charAt( i + 7 ) != 't' ) && ( rawSql.charAt( i + 7 ) != 'T' ) ) ||
                         ( ( rawSql.charAt( i + 8 ) != 'i' ) && ( rawSql.charAt( i + 8 ) != 'I' ) ) ||
                         ( ( rawSql.charAt( i + 9 ) != 'o' ) && ( rawSql.charAt( i + 9 ) != 'O' ) ) ||
                         ( ( rawSql.charAt( i + 10 ) != 'n' ) && ( rawSql.charAt( i + 10 ) != 'N' ) ) ) return false;
                    if ( ( ( i + 11 ) != len ) && ( rawSql.charAt( i + 11 ) != ' ' ) && ( rawSql.charAt( i + 11 ) != '\t' ) && ( rawSql.charAt( i + 11 ) != '\n' ) && ( rawSql.charAt( i + 11 ) != '\r' ) ) return false;
                    if ( isSet ) return true;
                    return false;
                  } else {
                    return false;
                  }
                  break;
                default:
                  return false;
              }
              break;
            case 3:
              // create call dml steps back to position 2, so the next word is read as a second
              // word again; set session authorization returns true.
              switch ( ch ) {
                case 'd':
                case 'D':
                  // dml
                  if ( ( i + 3 ) > len ) return false;
                  if ( ( ( rawSql.charAt( i + 1 ) != 'm' ) && ( rawSql.charAt( i + 1 ) != 'M' ) ) ||
                       ( ( rawSql.charAt( i + 2 ) != 'l' ) && ( rawSql.charAt( i + 2 ) != 'L' ) ) ) return false;
                  if ( ( rawSql.charAt( i + 3 ) != ' ' ) && ( rawSql.charAt( i + 3 ) != '\t' ) && ( rawSql.charAt( i + 3 ) != '\n' ) && ( rawSql.charAt( i + 3 ) != '\r' ) ) return false;
                  if ( isCreate == true ) {
                    pos--;
                    i = i + 3;
                  } else {
                    return false;
                  }
                  break;
                case 'a':
                case 'A':
                  // authorization
                  if ( ( i + 13 ) > len ) return false;
                  if ( ( ( rawSql.charAt( i + 1 ) != 'u' ) && ( rawSql.charAt( i + 1 ) != 'U' ) ) ||
                       ( ( rawSql.charAt( i + 2 ) != 't' ) && ( rawSql.charAt( i + 2 ) != 'T' ) ) ||
                       ( ( rawSql.charAt( i + 3 ) != 'h' ) && ( rawSql.charAt( i + 3 ) != 'H' ) ) ||
                       ( ( rawSql.charAt( i + 4 ) != 'o' ) && ( rawSql.charAt( i + 4 ) != 'O' ) ) ||
                       ( ( rawSql.charAt( i + 5 ) != 'r' ) && ( rawSql.charAt( i + 5 ) != 'R' ) ) ||
                       ( ( rawSql.charAt( i + 6 ) != 'i' ) && ( rawSql.charAt( i + 6 ) != 'I' ) ) ||
                       ( ( rawSql.charAt( i + 7 ) != 'z' ) && ( rawSql.charAt( i + 7 ) != 'Z' ) ) ||
                       ( ( rawSql.charAt( i + 8 ) != 'a' ) && ( rawSql.charAt( i + 8 ) != 'A' ) ) ||
                       ( ( rawSql.charAt( i + 9 ) != 't' ) && ( rawSql.charAt( i + 9 ) != 'T' ) ) ||
                       ( ( rawSql.charAt( i + 10 ) != 'i' ) && ( rawSql.charAt( i + 10 ) != 'I' ) ) ||
                       ( ( rawSql.charAt( i + 11 ) != 'o' ) && ( rawSql.charAt( i + 11 ) != 'O' ) ) ||
                       ( ( rawSql.charAt( i + 12 ) != 'n' ) && ( rawSql.charAt( i + 12 ) != 'N' ) ) ) return false;
                  if ( ( ( i + 13 ) != len ) && ( rawSql.charAt( i + 13 ) != ' ' ) && ( rawSql.charAt( i + 13 ) != '\t' ) && ( rawSql.charAt( i + 13 ) != '\n' ) && ( rawSql.charAt( i + 13 ) != '\r' ) ) return false;
                  if ( isSet ) return true;
                  return false;
                default:
                  return false;
              }
              break;

              // A quoted name runs to its matching quote, with a doubled quote taken as part of
              // the name; an unquoted name runs to the first whitespace. Only whitespace may
              // follow, else the method returns false without setting the flag. For drop table
              // "a""b" the whole name is read and m_bAppendRestrict is set.
              case 4:
              // Tabellenname nach drop table, ggf. in Anfuehrungszeichen;
              // danach darf nur noch Leerraum folgen
              {
                char stoppzeichen = 0;
                boolean erstesIst = false, letztesGefunden = false;
                if ( ( ch == '"' ) || ( ch == '\'' ) ){
                  stoppzeichen = ch;
                  erstesIst    = true;
                  // The opening quote is skipped so it is not taken for the closing one.
                  i++;
                }

                while ( i < len ) {
                  ch = rawSql.charAt( i );

                  if ( letztesGefunden == false ) {
                    if ( erstesIst == false ) {
                      // Name ohne Anfuehrungszeichen endet beim ersten Leerraum
                      if ( ( ch == ' ' ) || ( ch == '\t' ) || ( ch == '\r' ) || ( ch == '\n' ) ) {
                        letztesGefunden = true;
                      }
                    } else {
                      if ( ch == stoppzeichen ) {
                        if ( ( i + 1 ) < len ) {
                          // A doubled quote is stepped over as a pair, so "a""b" ends only at its
                          // last quote.
                          if ( rawSql.charAt( i + 1 ) == ch ) {
                            // verdoppeltes Anfuehrungszeichen ist maskiert und kein Ende
                            i++;
                          } else {
                            letztesGefunden = true;
                          }
                        } else {
                          letztesGefunden = true;
                        }
                      }
                    }
                    i++;
                  } else {
                    // Any non-blank character after the name, as in drop table t cascade, returns
                    // false, so RESTRICT is not added.
                    if ( ( ch != ' ' ) && ( ch != '\t' ) && ( ch != '\r' ) && ( ch != '\n' ) ) return false;
                    i++;
                  }
                 }

                // Tabellenname konsumiert
                m_bAppendRestrict = true;
              }
              // After the name has been read, case 4 runs on into this branch, so the statement is
              // allowed with the flag set.
              default:
                return false;
          }
        }
      } // end if ch==' '...
    }
    // An empty or all-blank string, one that is only a comment, or one that stops after an
    // accepted first word, such as create followed only by blanks, ends here with false.
    return false;
  }
}

package hk.calvonor.csis.biosphere.datasetreader;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/** Segments each row of an input biodatabase into tokens. This tokenizer requires specification of the following fields:
 *    <ul>
 *     <li>The characters used to delimit tokens,
 *     <li>the characters considered to be quotes, and
 *     <li>the characters used to escape the quotes and the delimiters.
 *    </ul>
 */
public class DataRowTokenizer implements Enumeration {

   //-------------------------------------------------------------------------------
   // Constant static fields
   //-------------------------------------------------------------------------------
   
   private static final int READ_STATE = 1;
   /**
    * These are the states of the automaton: plain reading, inside a quote, just after a closing
    * quote, and three states that take the next character literally after an escape.
    */
   private static final int QUOTE_STATE = 2;
   private static final int QUOTE_END_STATE = 3;
   private static final int READ_ESCAPE_STATE = 4;
   private static final int QUOTE_ESCAPE_STATE = 5;
   private static final int QUOTE_END_ESCAPE_STATE = 6;
      
   //-------------------------------------------------------------------------------
   // Non-static variables
   //-------------------------------------------------------------------------------

   private Vector tokens = null;
   /**
    * Index of the next token nextToken() returns. Only resetPointer() moves it back.
    */
   private int tokenPtr = 0;
        
   //-------------------------------------------------------------------------------
   // Constructors
   //-------------------------------------------------------------------------------
   
   /** Creates a tokenizer for the specified biodatabase file row. 
    *  @param text the biodatabase file row to segment into tokens.
    *  @param delimiters the string of characters used to delimit tokens.
    *  @param quoteChars the string of characters used as quotes.
    *  @param escapeChars the string of characters used to escape the quotes.
    *  @param trimTokens indicates wether to remove flank white spaces from tokens.
    */
   public DataRowTokenizer(String text, String delimiters, String quoteChars, String escapeChars, boolean trimTokens) {
      StringTokenizer delimTokenizer = null;
      String token = null;
      int state = 0;
      StringBuffer tokenBuffer = null;
      String openQuote = null;
      
      // Null arguments act as empty strings, and an empty or null text yields zero tokens.
      if (text == null) {
         text = "";
      }
      if (delimiters == null) {
         delimiters = "";
      }
      if (quoteChars == null) {
         quoteChars = "";
      }
      if (escapeChars == null) {
         escapeChars = "";
      }
      
      // Create StringTokenizer for delimiters, quotes, and escape characters.
      delimTokenizer = new StringTokenizer(
         text, (new StringBuffer()).append("").append(delimiters).append(quoteChars).append(escapeChars).toString(), true
      );
      tokens = new Vector(10);
      
      // Read tokens, following a finite-state automaton.
      state = READ_STATE;
      tokenBuffer = new StringBuffer("");
      openQuote = null;
      while (true) {
         // At end of input the buffer is flushed, including an unterminated quoted token, and a
         // trailing escape is dropped. An empty final token is kept only if earlier tokens exist,
         // so "a," gives two tokens but "" gives none.
         if (!delimTokenizer.hasMoreTokens()) {
            token = cleanToken(tokenBuffer.toString(),trimTokens);
            if ((tokens.size() != 0) || (token.length() != 0)) {
               tokens.add(token);
            }
            return;
         }
         // With returnDelims true, every delimiter, quote and escape character arrives as a
         // one-character token and other text as a run, so indexOf(token) tests single characters.
         // A character listed as both delimiter and quote acts as a delimiter outside quotes,
         // because delimiters are tested first.
         token = delimTokenizer.nextToken();
         switch (state) {
            // Read next token character until eof.
            case READ_STATE:
               if (delimiters.indexOf(token) != -1) {
                  // Consecutive delimiters produce empty tokens, so a,,b gives a, an empty token
                  // and b.
                  tokens.add(cleanToken(tokenBuffer.toString(),trimTokens));
                  tokenBuffer = new StringBuffer("");
               } else if (quoteChars.indexOf(token) != -1) {
                  // A quote opens a quoted section only at the start of a token, ignoring leading
                  // blanks when trimming. Elsewhere it is literal, so ab"c stays one token ab"c.
                  if ((!trimTokens && tokenBuffer.length() != 0) || (trimTokens && tokenBuffer.toString().trim().length() != 0)) {
                     tokenBuffer.append(token);
                  }  else {
                     state = QUOTE_STATE;
                     // Only the same quote character closes the section, so inside 'x"y' the
                     // double quote is kept.
                     openQuote = token;
                  }
               } else if (escapeChars.indexOf(token) != -1) {
                  state = READ_ESCAPE_STATE;
               } else {
                  tokenBuffer.append(token);
               }
               break;
            
            // Read next quoted token character until eof or close quote.
            case QUOTE_STATE:
               if (openQuote.indexOf(token) != -1) {
                  state = QUOTE_END_STATE;
               } else if (escapeChars.indexOf(token) != -1) {
                  state = QUOTE_ESCAPE_STATE;
               } else {
                  tokenBuffer.append(token);
               }
               break;
            
            // Check whether current quoted token is terminated with an escape character or a delimiter.
            case QUOTE_END_STATE:
               // Text after the closing quote joins the same token, so "ab"cd yields abcd.
               if (delimiters.indexOf(token) != -1) {
                  tokens.add(cleanToken(tokenBuffer.toString(),trimTokens));
                  tokenBuffer = new StringBuffer("");
                  state = READ_STATE;
                  openQuote = null;
               } else if (openQuote.indexOf(token) != -1) {
                  // Further quotes after the closing quote are ignored.
               } else if (escapeChars.indexOf(token) != -1) {
                  state = QUOTE_END_ESCAPE_STATE;
               } else {
                  tokenBuffer.append(token);
               }
               break;
            
            case QUOTE_ESCAPE_STATE:
               tokenBuffer.append(token); // Delimiters and quote symbols are read as part of the current quoted token.
               state = QUOTE_STATE;
               break;
            
            case QUOTE_END_ESCAPE_STATE:
               tokenBuffer.append(token); // Delimiters and quote symbols are read as part of the current quoted token.
               state = QUOTE_END_STATE;
               break;
            
            // Read the escaped character outside quotes.
            case READ_ESCAPE_STATE:
               // Delimiters and quote symbols are read as part of the current token.
               tokenBuffer.append(token);
               state = READ_STATE;
               break;
            default:
         }
      }
   }
   
   //-------------------------------------------------------------------------------
   // Public methods
   //-------------------------------------------------------------------------------
   
   /** Returns the current token count. Note that the last row of the input provides a token count equal to
    *  the number of token delimiters plus 1.
    */
   public int countTokens() {
      return tokens.size();
   }
   
   /** Retrieves the element at the specified index. */
   public Object getElement(int index) throws NoSuchElementException {
      if ((index < 0) || (index >= tokens.size())) {
         throw new NoSuchElementException("No such element.");
      }
      return tokens.elementAt(index);
   }
   
   /** Retrieves the token at the specified index. */
   public String getToken(int index) throws NoSuchElementException {
      return (String)getElement(index);
   }
   
   /** Indicates if there are more tokens that can be dispensed by calling method <code>nextToken()</code> repeatedly. */
   public boolean hasMoreElements() {
      return (tokenPtr < tokens.size());
   }

   /** Indicates if there are more tokens that can be dispensed by calling method <code>nextToken()</code> repeatedly. */
   public boolean hasMoreTokens() {
      return hasMoreElements();
   }
      
   /** Dispenses the next token in the list. */
   public Object nextElement() throws NoSuchElementException {
      if (!hasMoreElements()) {
         throw new NoSuchElementException("No more elements.");
      }      
      // Hands out the current token and moves the pointer. Tokens are never removed.
      return tokens.elementAt(tokenPtr++);
   }

   /** Dispenses the next token in the list. */
   public String nextToken() throws NoSuchElementException {
      return (String)nextElement();
   }
      
   /** Resets the token pointer. Subsequent calls to <code>nextToken()</code> will return tokens starting from the beginning. */
   public void resetPointer() {
      tokenPtr = 0;
   }

   //-------------------------------------------------------------------------------
   // Private method
   //-------------------------------------------------------------------------------
   
   // Removes leading and trailing white spaces if trim is true.
   private String cleanToken(String token, boolean trimTokens) {
      // Quoted tokens are trimmed too when trimTokens is set.
      return (trimTokens)? token.trim() : token;
   }
}

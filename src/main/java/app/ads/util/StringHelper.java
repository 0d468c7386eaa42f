/*
 * Static string utilities: Base64 conversion without padding or line wrapping, splitting on a
 * separator with trimming and blank-token removal, joining with a separator, counting occurrences
 * in a map, collecting distinct sorted words, and a blocking fetch of a URL's text. The helpers
 * are independent, except that splitByComma and joinWithComma delegate to splitBy and join.
 */
package app.ads.util;

import android.util.Base64;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class StringHelper
{
  static public int maxWidth=1920; // Max W         

  /**
   * The decoded bytes become a String using the platform default charset, just as encodeBase64
   * takes its bytes with the default charset.
   */
  static public String decodeBase64(String s)
  {
    // Trying to convert the base64 to human readable characters
    return new String(Base64.decode(s, Base64.NO_PADDING | Base64.NO_WRAP));
  }

  static public String encodeBase64(String s)
  {
    return new String(Base64.encode(s.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
  }

  static public Vector<String> splitByComma (String s)
  {
    return splitBy(s, ",");
  }

  /**
   * sep is used as a regular expression by String.split, and only "|" is escaped. For example,
   * splitBy(" a , ,b ", ",") gives [a, b], because tokens that are blank after trimming are
   * dropped.
   */
  static public Vector<String> splitBy (String s, String sep)
  {
	    // "|" is a regex metacharacter, so escape it
	    if ("|".equals(sep)) sep = "\\" + sep;
	    Vector<String> tokens = new Vector<String>();
	    String[] input = s.split (sep);
	    for (int i=0;i<input.length;i++)
	    {
	      String t = input[i].trim();
	      if (t.length() > 0)
	        tokens.add(t.trim());
	    }
	    return tokens;
  }
    /**
     * Reads the body line by line and ends every line with "\n", so non-empty output always ends
     * with a newline. Any exception is returned as text starting with "ERROR: " rather than
     * thrown, so callers must check for that prefix. Because the method is synchronized, only one
     * fetch runs at a time.
     */
    static synchronized public String fetchUrl(String fetchUrl)
    {
      StringBuilder sb = new StringBuilder();
      try
      {
        java.net.URL url = new java.net.URL(fetchUrl);
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
          url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        java.io.InputStream is = connection.getInputStream();

        java.io.BufferedReader reader = new java.io.BufferedReader(
          new java.io.InputStreamReader(is));

        String line=null;
        while ( (line=reader.readLine()) != null)
        {
          sb.append(line);
          sb.append("\n");
        }
        reader.close();
      }
      catch (Exception e)
      {
        e.fillInStackTrace();
        return "ERROR: " + e;
      }
      return sb.toString();
    }
    /**
     * A missing key starts at 1 and a present key goes up by one, so adding "a" twice leaves a=2.
     */
    static public void incrementCount (Map<String,Integer> map, String s)
    {
        if (map.containsKey(s))
          map.put(s, map.get(s).intValue()+1);
        else
          map.put(s, Integer.valueOf(1));
    }
    static public String joinWithComma (Vector<String> input)
    {
        return join(input, ",");
    }
    /**
     * Splits on single spaces and skips the empty strings that runs of spaces produce. The TreeSet
     * removes duplicates and sorts, so "b a  b" gives [a, b].
     */
    static public Set<String> toSortedWords(String s)
    {
    	TreeSet<String> r = new TreeSet<String>();
    	String[] words = s.split(" ");
    	for (String w : words)
    		if (w.length() > 0)
    			r.add(w);
    	return r;
    }
    /**
     * The separator goes only between elements, so an empty vector gives "" and a single element
     * is returned unchanged.
     */
    static public String join (Vector<String> input,  String sep)
    {
      StringBuilder b = new StringBuilder();
      for (int i=0; i < input.size(); i++)
      {
        if (i > 0)
          b.append(sep);
        b.append(input.get(i));
      }
      return b.toString();
    }


}

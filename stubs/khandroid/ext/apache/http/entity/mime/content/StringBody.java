// Replacement for khandroid's repackaged httpmime StringBody (not served); hands on to Apache httpmime 4.5.
package khandroid.ext.apache.http.entity.mime.content;

import java.io.UnsupportedEncodingException;

/**
 * A text/plain part in US-ASCII, the charset this constructor has always used.
 */
public class StringBody extends org.apache.http.entity.mime.content.StringBody {

    @SuppressWarnings("deprecation")
    public StringBody(String text) throws UnsupportedEncodingException {
        super(text);
    }
}

// Replacement for khandroid's repackaged httpmime InputStreamBody (not served); hands on to Apache httpmime 4.5.
package khandroid.ext.apache.http.entity.mime.content;

import java.io.InputStream;

/**
 * A file part read from a stream (application/octet-stream), written out once.
 */
public class InputStreamBody extends org.apache.http.entity.mime.content.InputStreamBody {

    public InputStreamBody(InputStream in, String filename) {
        super(in, filename);
    }
}

// Replacement for khandroid's repackaged httpmime HttpMultipartMode (not served); hands on to Apache httpmime 4.5.
package khandroid.ext.apache.http.entity.mime;

public enum HttpMultipartMode {
    BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

    final org.apache.http.entity.mime.HttpMultipartMode mMode;

    HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
        mMode = mode;
    }
}

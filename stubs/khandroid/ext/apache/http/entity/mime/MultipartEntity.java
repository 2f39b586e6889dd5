// Replacement for khandroid's repackaged httpmime MultipartEntity (not served); hands on to Apache httpmime 4.5.
package khandroid.ext.apache.http.entity.mime;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A multipart/form-data body. The boundary is chosen once, so the content type and the body
 * written out always agree.
 */
public class MultipartEntity {

    private final MultipartEntityBuilder mBuilder;

    public MultipartEntity(HttpMultipartMode mode) {
        mBuilder = MultipartEntityBuilder.create()
                .setMode(mode.mMode)
                .setBoundary(UUID.randomUUID().toString().replace("-", ""));
    }

    public void addPart(String name, ContentBody contentBody) {
        mBuilder.addPart(name, contentBody);
    }

    public Header getContentType() {
        return build().getContentType();
    }

    public void writeTo(OutputStream outstream) throws IOException {
        build().writeTo(outstream);
    }

    private HttpEntity build() {
        return mBuilder.build();
    }
}

/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;

import java.io.File;

public class MultipartEntityBuilder {
    private final org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder builder =
            org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder.create();

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
        builder.setMode(mode.mode);
        return this;
    }

    public MultipartEntityBuilder addTextBody(String name, String text) {
        builder.addTextBody(name, text);
        return this;
    }

    public MultipartEntityBuilder addBinaryBody(String name, File file, ContentType contentType, String fileName) {
        builder.addBinaryBody(name, file, contentType.type, fileName);
        return this;
    }

    public HttpEntity build() {
        return new HttpEntity(builder.build());
    }
}

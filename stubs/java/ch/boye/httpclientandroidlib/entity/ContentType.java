/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib.entity;

public class ContentType {
    public static final ContentType MULTIPART_FORM_DATA = new ContentType(org.apache.hc.core5.http.ContentType.MULTIPART_FORM_DATA);

    /** The HttpClient 5 content type that this one stands for. */
    public final org.apache.hc.core5.http.ContentType type;

    private ContentType(org.apache.hc.core5.http.ContentType type) {
        this.type = type;
    }
}

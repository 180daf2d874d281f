/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib.entity.mime;

public enum HttpMultipartMode {
    BROWSER_COMPATIBLE(org.apache.hc.client5.http.entity.mime.HttpMultipartMode.LEGACY);

    /** The HttpClient 5 mode that this one stands for. */
    public final org.apache.hc.client5.http.entity.mime.HttpMultipartMode mode;

    HttpMultipartMode(org.apache.hc.client5.http.entity.mime.HttpMultipartMode mode) {
        this.mode = mode;
    }
}

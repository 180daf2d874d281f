/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib;

public class HttpEntity {
    /** The HttpClient 5 entity that this one stands for. */
    public final org.apache.hc.core5.http.HttpEntity entity;

    public HttpEntity(org.apache.hc.core5.http.HttpEntity entity) {
        this.entity = entity;
    }
}

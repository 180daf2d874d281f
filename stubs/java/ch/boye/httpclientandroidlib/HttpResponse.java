/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib;

public class HttpResponse {
    private final HttpEntity entity;

    public HttpResponse(HttpEntity entity) {
        this.entity = entity;
    }

    public HttpEntity getEntity() {
        return entity;
    }
}

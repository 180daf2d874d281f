/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet extends HttpRequestBase {
    public HttpGet(String uri) {
        super(new org.apache.hc.client5.http.classic.methods.HttpGet(uri));
    }
}

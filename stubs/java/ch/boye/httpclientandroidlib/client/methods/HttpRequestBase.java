/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;

public abstract class HttpRequestBase {
    /** The HttpClient 5 request that this one stands for. */
    public final HttpUriRequestBase request;

    protected HttpRequestBase(HttpUriRequestBase request) {
        this.request = request;
    }

    public void addHeader(Header header) {
        request.addHeader(header.getName(), header.getValue());
    }

    public void setEntity(HttpEntity entity) {
        request.setEntity(entity.entity);
    }

    public void releaseConnection() {
        request.reset();
    }
}

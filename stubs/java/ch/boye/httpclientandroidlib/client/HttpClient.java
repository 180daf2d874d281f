/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;

import java.io.IOException;

public class HttpClient {
    private final CloseableHttpClient client;

    public HttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    /** Sends the request and reads the whole body, whatever the status. */
    public HttpResponse execute(HttpRequestBase request) throws IOException {
        return client.execute(request.request, response -> {
            byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            return new HttpResponse(new HttpEntity(new ByteArrayEntity(body, ContentType.APPLICATION_OCTET_STREAM)));
        });
    }
}

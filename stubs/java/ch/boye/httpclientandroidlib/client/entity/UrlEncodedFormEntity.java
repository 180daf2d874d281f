/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib.client.entity;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UrlEncodedFormEntity extends HttpEntity {
    public UrlEncodedFormEntity(List<? extends NameValuePair> parameters) {
        super(new org.apache.hc.client5.http.entity.UrlEncodedFormEntity(convert(parameters), StandardCharsets.UTF_8));
    }

    private static List<org.apache.hc.core5.http.NameValuePair> convert(List<? extends NameValuePair> parameters) {
        List<org.apache.hc.core5.http.NameValuePair> result = new ArrayList<>();
        for (NameValuePair p : parameters) {
            result.add(new BasicNameValuePair(p.getName(), p.getValue()));
        }
        return result;
    }
}

/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib.impl.auth;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BasicScheme {
    /** The preemptive basic Authorization header for these credentials. */
    public Header authenticate(UsernamePasswordCredentials credentials, HttpRequestBase request) {
        String pair = credentials.userName + ":" + credentials.password;
        return new Header("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
    }
}

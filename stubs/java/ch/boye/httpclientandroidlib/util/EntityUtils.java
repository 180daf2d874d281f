/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib.util;

import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.IOException;

public class EntityUtils {
    public static byte[] toByteArray(HttpEntity entity) throws IOException {
        return org.apache.hc.core5.http.io.entity.EntityUtils.toByteArray(entity.entity);
    }
}

/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib;

public interface NameValuePair {
    String getName();

    String getValue();
}

/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

/** A request header: a name and its value. */
public class Header extends BasicNameValuePair {
    public Header(String name, String value) {
        super(name, value);
    }
}

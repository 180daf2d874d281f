/*
 * Stand-in for the ch.boye.httpclientandroidlib HTTP client (not served by any registry here):
 * a thin replacement that hands each call on to Apache HttpClient 5 (org.apache.hc.*).
 */
package ch.boye.httpclientandroidlib.auth;

public class UsernamePasswordCredentials {
    public final String userName;
    public final String password;

    public UsernamePasswordCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}

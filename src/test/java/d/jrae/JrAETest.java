/*
 * Checks that JrAE.hexDigestAsFingerprint writes the known SHA-512 digest of "abc" as 64
 * lower-case two-digit hex pairs joined by colons.
 */
package d.jrae;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JrAETest {

    /** The form of the certificate entries IabActivity compares with: lower-case pairs, ':'. */
    @Test
    public void fingerprintIsColonJoinedLowerCaseHex() throws Exception {
        assertEquals("dd:af:35:a1:93:61:7a:ba:cc:41:73:49:ae:20:41:31:12:e6:fa:4e:89:a9:7e:a2:0a:9e:ee:e6:4b:55:d3:9a"
                + ":21:92:99:2a:27:4f:c1:a8:36:ba:3c:23:a3:fe:eb:bd:45:4d:44:23:64:3c:e8:0e:2a:9a:c9:4f:a5:4c:a4:9f",
            JrAE.hexDigestAsFingerprint("SHA-512", "abc".getBytes("UTF-8")));
    }
}

/*
 * Parses a fixed https address into an HttpURL and logs it at debug level, printing the stack
 * trace if the address fails to parse.
 */
package com.seldafen.platform3000.client;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertTest{
    public static void main(String[] argv) {
        Log log = LogFactory.getLog(CertTest.class);
        try {
            // Output appears only when debug logging is on for this class.
            log.debug(new StringBuilder("URL: ").append(new HttpURL("https://www.wp.pl/")).toString());
        } catch (URIException e1) {
            e1.printStackTrace();
        }
    }

}

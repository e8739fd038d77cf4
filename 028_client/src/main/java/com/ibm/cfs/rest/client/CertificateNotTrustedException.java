/*
 * Checked REST client error raised for a URL. Its message is built from a localized template in
 * the default locale and includes that URL.
 */
package com.ibm.cfs.rest.client;

import com.ibm.cfs.rest.client.internal.Messages;

import java.net.URL;
import java.util.Locale;

public class CertificateNotTrustedException extends RESTClientException {
    private static final long serialVersionUID = 1L;

    public CertificateNotTrustedException(URL url) {
        super(Messages.getInstance().getDetailedMessage(Locale.getDefault(), "exception.certificate.not.trusted", new Object[] { url }));
    }
}

/*
 * Wraps a certificate, using its full toString text as the id, and carries a trusted flag set by
 * callers.
 */
package com.ibm.cfs.api.resources;

import java.security.cert.Certificate;

public class SecurityCertificateResource extends Resource<Certificate>
{

    /**
     * False until setTrusted is called.
     */
    private boolean trusted;
    
    public SecurityCertificateResource(Certificate certificate)
    {
        super(certificate);
    }

    @Override
    public String getId()
    {
        return super.getBaseObject().toString();
    }

    public boolean isTrusted()
    {
        return trusted;
    }

    public void setTrusted(boolean trusted)
    {
        this.trusted = trusted;
    }
}

/*
 * Exception identified by a message code that is resolved through LocalizedMessages, with optional
 * replacement values and an optional cause. SAMService.updateLicense declares it, and the license
 * key service maps it to an "sce" update failure. The two short constructors pass no replacements
 * on to the full ones.
 */
package com.ibm.cfs.license.sam;

import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class InvalidateLicenseException extends LocalizableException{

    private static final long serialVersionUID = 1L;

    public InvalidateLicenseException(Throwable t, LocalizedMessages localizedMessages, String msgCode) {
        // The cast passes null as the whole varargs array rather than an array holding one null
        // element.
        this(t, localizedMessages, msgCode, (Object[]) null);
    }

    public InvalidateLicenseException(Throwable t, LocalizedMessages localizedMessages, String msgCode, Object... replacements) {
        super(t, localizedMessages, msgCode, replacements);
    }

    public InvalidateLicenseException(LocalizedMessages localizedMessages, String msgCode) {
        // As above, null stands for no replacements at all.
        this(localizedMessages, msgCode, (Object[]) null);  
    }

    public InvalidateLicenseException(LocalizedMessages localizedMessages, String msgCode, Object... replacements) {
        super(localizedMessages, msgCode, replacements);
    }
}

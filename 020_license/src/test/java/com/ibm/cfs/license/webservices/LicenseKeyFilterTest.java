/*
 * Wires the license key service over an empty temporary home, registers it through ServiceProxy,
 * and checks that LicenseKeyFilter refuses the request and leaves its message in the RestContext.
 */
package com.ibm.cfs.license.webservices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.license.key.AppSpecificLayerImpl;
import com.ibm.cfs.license.key.LicenseKeyServiceImpl;
import com.ibm.cfs.license.sam.impl.SAMServiceImpl;
import com.ibm.cfs.rest.apis.RestContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

/**
 * With no license key installed, the filter refuses every request with its message.
 */
public class LicenseKeyFilterTest {

    @Test
    public void refusesWithoutKey() throws Exception {
        File home = Files.createTempDirectory("skc").toFile();
        System.setProperty("skc.home", home.getPath() + File.separator);

        SAMServiceImpl sam = new SAMServiceImpl();
        // The SAM service gets its app-specific layer before the key service is given that SAM
        // service.
        sam.setAppSpecificLayer(new AppSpecificLayerImpl());
        LicenseKeyServiceImpl licenseKeyService = new LicenseKeyServiceImpl();
        licenseKeyService.setSamService(sam);
        new ServiceProxy().setLicenseKeyService(licenseKeyService);

        RestContext context = new RestContext();
        // English is set so the message matches the English text checked below.
        context.setLocale(Locale.ENGLISH);
        // There is no error before filtering, so any error found afterwards comes from the filter.
        assertNull(context.getError());
        assertFalse(new LicenseKeyFilter().filter(context));
        assertTrue(context.getError(), context.getError().contains("No valid license key"));
    }
}

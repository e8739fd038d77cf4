/*
 * Parses cloud product XML assembled in memory and checks which documents the parser accepts and
 * which it refuses. Both tests go through one helper that wraps a pricing fragment and a collector
 * fragment in the same product element, so only those two parts vary from case to case.
 */
package com.ibm.cfs.services.billing.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ibm.cfs.core.resources.billing.CloudProduct;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;

import org.junit.Test;

public class CloudProductParserTest {

    /**
     * Id, cloud type, object type, name and description are fixed. The two fragments are spliced
     * in as given, and the text goes to the parser as UTF-8 bytes.
     */
    private static CloudProduct parse(String pricing, String collector) throws Exception {
        String xml = "<cloudProduct id=\"vm.cpu\" cloudType=\"VMware\" objectType=\"Deployment\">"
                + "<name>CPU</name><description>One CPU</description>" + pricing + collector + "</cloudProduct>";
        return new CloudProductParser().parseProduct(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void parsesPricingCollectorAndFilters() throws Exception {
        CloudProduct product = parse("<pricing currency=\"USD\" price=\"0.05\" interval=\"3600\"/>", "<collector property=\"CPU\"/>");
        assertEquals("vm.cpu", product.getId());
        assertEquals("VMware", product.getCloudType());
        assertEquals("CPU", product.getName());
        assertEquals(new BigDecimal("0.05"), product.getPrice());
        assertEquals(Integer.valueOf(3600), product.getPriceInterval());
        assertEquals("USD", product.getCurrency().getCurrencyCode());
        assertNotNull(product.getCollector());
    }

    @Test
    public void rejectsNegativePriceBadIntervalAndNamelessCollector() {
        // Each row breaks one rule: a negative price, an interval of 1.5 that is not a whole
        // number, a negative interval, and a collector element with no property attribute.
        String[][] bad = {
            { "<pricing currency=\"USD\" price=\"-1\" interval=\"3600\"/>", "<collector property=\"CPU\"/>" },
            { "<pricing currency=\"USD\" price=\"1\" interval=\"1.5\"/>", "<collector property=\"CPU\"/>" },
            { "<pricing currency=\"USD\" price=\"1\" interval=\"-5\"/>", "<collector property=\"CPU\"/>" },
            { "<pricing currency=\"USD\" price=\"1\" interval=\"60\"/>", "<collector/>" } };
        for (String[] b : bad) {
            try {
                parse(b[0], b[1]);
                // fail throws an AssertionError, which is not an Exception, so an accepted row
                // escapes the catch below and fails the test.
                fail("accepted " + b[0] + b[1]);
            } catch (Exception expected) {
                // rejected as the parser's rules require
            }
        }
    }
}

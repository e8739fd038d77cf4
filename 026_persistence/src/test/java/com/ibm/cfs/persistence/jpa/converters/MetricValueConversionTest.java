/*
 * Converts a MetricValue to its entity and back to check how missing measurements are stored: a
 * NaN value is stored as -1.0 and read back as NaN, while an ordinary value such as 2.5 and a null
 * value come back as they went in.
 */
package com.ibm.cfs.persistence.jpa.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.MetricValueToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToMetricValueConverter;
import com.ibm.cfs.persistence.jpa.resources.MetricValueEntity;

import org.junit.Test;

/**
 * A missing measurement (NaN) is stored as -1 and read back as NaN; other values pass unchanged.
 */
public class MetricValueConversionTest {

    /**
     * Each round trip also checks that the identifier "vm1" survives both converters, so every
     * test covers it.
     */
    private MetricValue roundTrip(Double value) {
        MetricValueEntity entity = new MetricValueToEntityConverter().convert(new MetricValue("cpu", "vm1", value));
        MetricValue back = new EntityToMetricValueConverter().convert(entity);
        assertEquals("vm1", back.getIdentifierValue());
        return back;
    }

    @Test
    public void missingMeasurementIsStoredAsMinusOne() {
        // The stored form is checked directly, because the round trip alone would also pass if NaN
        // were simply kept as NaN.
        MetricValueEntity entity = new MetricValueToEntityConverter().convert(new MetricValue("cpu", "vm1", Double.NaN));
        assertEquals(Double.valueOf(-1.0), entity.getResourceValue());
        assertTrue(roundTrip(Double.NaN).getResourceValue().isNaN());
    }

    @Test
    public void otherValuesAndNullPassUnchanged() {
        assertEquals(Double.valueOf(2.5), roundTrip(2.5).getResourceValue());
        assertNull(roundTrip(null).getResourceValue());
    }
}

package com.ibm.cfs.services.billing.collectors;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.Collector;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.util.List;

/**
 * Implementation of default metrics collector.
 * 
 * <p>Accept a property (name) when initializing with constructor.
 * 
 * Return charge against product for resource metric record only if
 * its the metric record it accepts, otherwise prohibit by raising
 * exceptions.
 * 
 * Collect metrics usage of the specific property from the metric record
 * and encode the charge accordingly on product, up-to 2 decimal digits 
 * of precision.
 * 
 */
public class MetricsCollector implements Collector<Billable> {
	
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * Usage with more decimal places than this is rounded half up to this many.
	 */
	private static final int VALUE_SCALE = 2;
    
    private String property;

    /**
     * @param property The property name to extract usage measurment from metric record.
     * 
     * @see com.ibm.cfs.core.resources.MetricValue#getMetricName()
     */
    public MetricsCollector(String property) {
    	this.property = property;
    }
    
    /**
     * Collect on <tt>resource</tt> for its usage on <tt>product</tt>. <tt>resource</tt>
     * is assumed of the type MetricInfo.
     * 
     * @param product The product.
     * @param resource The resource metric record.
     * @throws IllegalArgumentException If resource record is not MetricInfo typed.
     */
    @Override
    public Charge collect(CloudProduct product, Billable resource) {
        String resourceType = resource.getResourceType();

        // Prohibit by throwing exceptions, cannot collect from resource 
        // which is not MetricInfo.
        if (!(new MetricInfo().getResourceType().equals(resourceType))) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.metricscollector.not.applies"));
        }
        
        MetricInfo metric = (MetricInfo) resource;
        return collectOnMetrics(product, metric);
    }

    
    /**
     * Collect on metric <tt>metric</tt> for its usage on <tt>product</tt>.
     * 
     * @param product The product.
     * @param metric The resource metric record.
     * @return The charge. 
     */
    public Charge collectOnMetrics(CloudProduct product, MetricInfo metric) {
    	// The charge starts at zero, so a metric with no value named by property yields a zero
    	// charge.
    	Charge charge = new Charge(product, BigDecimal.ZERO);

    	// Usage collection from MetricValue record
        List<MetricValue> values = metric.getMetricValues();
        for (MetricValue value : values) {
            // Names match ignoring case, and every matching value adds to the same charge.
            if (value.getMetricName().equalsIgnoreCase(this.property)) {
                Double usageValue = value.getResourceValue();
                // Double.equals treats NaN as equal to NaN, unlike ==. A NaN stops collection and
                // returns what was charged so far, skipping later values.
                if (usageValue.equals(Double.NaN)) {
                    String msg = MESSAGES.getDetailedMessage("log.warning.metricycollector.not.find.collection.data", new Object[]{metric.getId(), this.property});
                    Log.getInstance().warning(msg);
                    return charge;
                }
                
                // Decide usage by rounding the usage half up to 2 decimal digits
                BigDecimal usage = new BigDecimal(usageValue.doubleValue());
                // new BigDecimal(double) keeps the exact binary value. So 0.1 has a long scale and
                // becomes 0.10, and 1.005 is stored just below 1.005 and becomes 1.00. Values
                // already at scale 2 or less, such as 3 or 2.5, are left unchanged.
                if (usage.scale() > VALUE_SCALE) {
                	usage = usage.setScale(VALUE_SCALE, BigDecimal.ROUND_HALF_UP);
                }
                
                // record charge
                charge.buyMoreUnits(usage);
                String msg = String.format("Charged for %s units of \"%s\" for metering record[%s]%n", usage, product.getName(), metric.getId());
                Log.getInstance().finer(msg);
            }
        }
       
        // returns the charge.
        return charge;
    }

}

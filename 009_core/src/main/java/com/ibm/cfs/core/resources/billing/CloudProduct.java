/*
 * Describes a priced product with an id, cloud type, filter values, currency, price per interval
 * and a collector that produces charges for billable objects. Setters replace nulls with defaults:
 * zero price, the default-locale currency, and the marker none for cloud type and filter values,
 * while an unset cloud type starts as all. toString converts the price to an hourly rate, and
 * equality goes by id, cloud type and filters.
 */
package com.ibm.cfs.core.resources.billing;

import com.ibm.cfs.core.resources.Identifiable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CloudProduct implements MoneyRelated, Identifiable {
	
	private static final String COMPATIBLE_WITH_ALL = "all";
	private static final String COMPATIBLE_WITH_NONE = "none";
	
	private String id;
	private String name;
	/**
	 * Starts as all, but setCloudType(null) stores none, so an explicit null differs from never
	 * setting it.
	 */
	private String cloudType = COMPATIBLE_WITH_ALL;
	private Map<String, String> filterMap = new HashMap<String, String>();
	private String description;
	private Currency currency;
	private BigDecimal price = BigDecimal.ZERO;
	/**
	 * Read by toString as seconds per priced unit; zero gives an hourly rate of zero.
	 */
	private Integer interval = 0;
	
	private Collector<Billable> collector;
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public String getCloudType() {
		return cloudType;
	}

	public String getDescription() {
		return description;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public String getFormattedPrice() {
		NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setCurrency(getCurrency());
        // Three fraction digits, fewer than the 15 used for charges.
        nf.setMaximumFractionDigits(3);
		return nf.format(getPrice());
	}

	@Override
	public Currency getCurrency() {
		if (currency == null) {
			return Currency.getInstance(Locale.getDefault());
		} else {
			return currency;
		}
	}

	public Integer getPriceInterval() {
		return interval;
	}
	
	public Collector<Billable> getCollector() {
		return collector;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCloudType(String cloudType) {
		if ( cloudType == null ) {
			cloudType = COMPATIBLE_WITH_NONE;
		}
		this.cloudType = cloudType;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setCurrency(Currency currency) {
		if (currency == null) {
			this.currency = Currency.getInstance(Locale.getDefault());
		} else {
			this.currency = currency;
		}
	}

	public void setPrice(BigDecimal price) {
		if (price == null) {
			this.price = BigDecimal.ZERO;
		} else {
			this.price = price;
		}
	}

	public void setPriceInterval(Integer interval) {
		// Negative values clamp to zero.
		if (interval < 0) {
			this.interval = 0;
		} else {
			this.interval = interval;
		}
	}
	
	public void setCollector(Collector<Billable> collector) {
		this.collector = collector;
	}
	
	public Map<String, String> getAllFilter() {
		// Returns a copy, so callers cannot change this product's filters through it.
		Map<String, String> productFilterMap = new HashMap<String, String>();
		productFilterMap.putAll(this.filterMap);
		return productFilterMap;
	}
	
	public String getFilter(String key) {
		return filterMap.get(key);
	}
	
	public void addFilter(String key, String value) {
		// A null value is stored as none rather than removing the key.
		if ( value == null ) {
			value = COMPATIBLE_WITH_NONE;
		}
		filterMap.put(key, value);
	}

	@Override
	public String toString() {
		// The hourly rate is the price times 3600 divided by the interval; e.g. price 0.5 every 60
		// gives 60 charges and 30.00 per hour.
		BigDecimal chargesPerHour = BigDecimal.ZERO;
		if (!getPriceInterval().equals(0)) {
			chargesPerHour = new BigDecimal(3600).divide(new BigDecimal(getPriceInterval()), MathContext.DECIMAL128);
		}
		BigDecimal perHourCharge = getPrice().multiply(chargesPerHour);
		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		formatter.setCurrency(getCurrency());
		return getName() + " @ " + formatter.format(perHourCharge) + " per hour";
	}
	
	@Override
	public int hashCode() {
		// Hashes id and cloud type only; filters count in equals but not here.
		int result = 17;
		result += 31 * result + (id == null?0:id.hashCode());
		result += 31 * result + (cloudType == null?0:cloudType.hashCode()); 
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (! (obj instanceof CloudProduct)) return false;
		CloudProduct target = (CloudProduct) obj;
		
		if (this.id == null && target.id != null) return false;
		if (this.id != null && ! this.id.equals(target.id)) return false;
		
		if (this.cloudType == null && target.id != null) return false;
		if (this.cloudType != null && ! this.cloudType.equals(target.cloudType)) return false;
		
		if (this.filterMap == null && target.filterMap != null) return false;
		if (this.filterMap != null && ! this.filterMap.equals(target.filterMap)) return false;
		
		
		return true;
	}
	
	
}

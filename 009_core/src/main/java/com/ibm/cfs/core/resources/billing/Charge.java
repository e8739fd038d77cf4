/*
 * Prices a quantity of one cloud product as unit price times units, stamping a start date at
 * construction and an end date when end() is called. Units grow through buyMoreUnits or add, and
 * the currency always comes from the product. Bill uses the start date to pick a product's latest
 * charge and isEnded to decide whether to open a new one.
 */
package com.ibm.cfs.core.resources.billing;

import com.ibm.cfs.core.internal.Messages;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;

//A charge for a number of units of a single cloud product.
public class Charge implements MoneyRelated {

	/**
	 * Fraction-digit limit for formatted amounts here and in Bill.
	 */
	public static final int MAXIMUM_NUMBER_OF_DECIMALS = 15; 
	
	private String id;
	private BigDecimal unitPrice;
	private BigDecimal units;
	private CloudProduct cloudProduct;
	private Date date;
	private Date endDate;

	public Charge(CloudProduct product) {
		this(product, null);
	}

	public Charge(CloudProduct product, BigDecimal units) {
		this(product, units, null);
	}

	// A null unitPrice defaults to the product's price, null units default to zero.
	public Charge(CloudProduct product, BigDecimal units, BigDecimal unitPrice) {
		if (product == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.null.product"));
		}

		this.cloudProduct = product;
		if (unitPrice == null) {
			unitPrice = product.getPrice();
		}
		this.unitPrice = unitPrice;
		if (units == null) {
			units = BigDecimal.ZERO;
		}
		this.units = units;

		// The start time is the moment of construction unless replaced with setDate.
		this.date = new Date();
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BigDecimal getUnitPrice() {
		return this.unitPrice;
	}

	public String getFormattedUnitPrice() {
		NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setCurrency(getCurrency());
        nf.setMaximumFractionDigits(MAXIMUM_NUMBER_OF_DECIMALS);

		return nf.format(getUnitPrice());
	}

	public BigDecimal getUnits() {
		return this.units;
	}

	public void buyMoreUnits(BigDecimal unitsToBuy) {
		this.units = this.units.add(unitsToBuy);
	}

	public void add(Charge chargesToAdd) {
		// Only the other charge's units are added and its unit price is ignored; e.g. 3 units plus
		// a 2-unit charge give 5 at this charge's price.
		this.units = this.units.add(chargesToAdd.getUnits());
	}

	public BigDecimal total() {
		// E.g. a unit price of 0.25 times 4 units gives 1.00; zero units give zero.
		return getUnitPrice().multiply(getUnits());
	}

	public String formattedTotal() {
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(getCurrency());
		nf.setMaximumFractionDigits(MAXIMUM_NUMBER_OF_DECIMALS);
		
		return nf.format(total());
	}

	public Date getDate() {
		// Make a defensive copy because java.util.Date is mutable.
		if (this.date == null) {
			return null;
		}

		return new Date(this.date.getTime());
	}

	public void setDate(Date date) {
		// Stores the caller's Date object itself; only the getters copy.
		this.date = date;
	}

	public CloudProduct getProduct() {
		return this.cloudProduct;
	}

	@Override
	public Currency getCurrency() {
		return cloudProduct.getCurrency();
	}

	public void end() {
		// Stamps the current time; Bill treats an ended charge as closed and opens a new one for
		// the product.
		this.endDate = new Date();
	}

	public Date getEndDate() {
		if (endDate == null) {
			return null;
		}
		return new Date(endDate.getTime());
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	public static Charge findChargeById(List<Charge> list, String id) {
		// Returns the first charge whose id matches; a null list or id gives null, and charges
		// without an id never match.
		if ( list == null || id == null ) return null;
		for ( Charge charge: list ) {
			if ( id.equals(charge.getId())) {
				return charge;
			}
		}
		return null;
	}
	
	public boolean isEnded() {
		return (getEndDate() != null);
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Charge [" + getId() + "]\n");
		buffer.append("- unitPrice: " + getUnitPrice() + "\n");
		buffer.append("- units: " + getUnits() + "\n");
		buffer.append("- cloudProduct: " + getProduct().getName() + "\n");
		buffer.append("- startDate: " + getDate() + "\n");
		buffer.append("- endDate: " + getEndDate() + "\n");
		return buffer.toString();
	}

}

/*
 * Groups charges on a consumer under an invoice number, which doubles as id and name. Charges come
 * in through addCharge, or through addProduct, which asks getProductCharges for the product's
 * latest charge and appends a fresh open one only when none exists. getProductCharges may itself
 * append a new charge when the latest one has ended, so a read can change the list. total() sums
 * every charge, and the currency falls back to the default locale when unset.
 */
package com.ibm.cfs.core.resources.billing;

import com.ibm.cfs.core.internal.Log;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

//A bill for a billable consumer. A bill could be for charges of multiple products.
public class Bill implements Resource, MoneyRelated {

	private String invoice;
	/**
	 * Insertion order matters: among charges with equal start dates, the earliest added counts as
	 * latest.
	 */
	private List<Charge> charges = new ArrayList<Charge>();
	private Billable resource;
    private Currency currency ;
    /**
     * Cleared only by deactivate(); nothing here sets it back to true.
     */
    private boolean active = true;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	public String getInvoiceNumber() {
		return this.invoice;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoice = invoiceNumber;
	}

	public Billable getConsumer() {
		return this.resource;
	}

	public void setResource(Billable resource) {
		this.resource = resource;
	}

	public void addProduct(CloudProduct product) {

		if (product == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.product"));
		}

		if (product.getId() == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.product.id"));
		}

		Log.getInstance().fine("Add charge for product " + product.getId() + " for bill " + this);
		
		// Adds nothing when the product already has a charge: an open latest charge is reused and
		// an ended one is replaced inside getProductCharges, so at most one charge is appended per
		// call.
		Charge charge = getProductCharges(product.getId());

		
		if (charge == null) {
		    Log.getInstance().fine("Add new charge for product " + product.getId() + " for bill " + this);
			charges.add(new Charge(product));
		}

	}
	
	public void addCharge(Charge charge) {
		if ( charge == null ) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.charge"));
		}
		charges.add(charge);
	}

	public List<CloudProduct> getProducts() {
		// One entry per charge, so a product charged several times appears several times.
		List<CloudProduct> products = new ArrayList<CloudProduct>();
		for ( Charge charge : charges ) {
			products.add(charge.getProduct());
		}
		return products;
	}

	/*
	 * To get latest bill charges for given product
	 */
	public Charge getProductCharges(final String productID) {
		Log.getInstance().fine("To get the latest charge for product " + productID  + " for bill " + this);
		dumpCharges();
		if ( charges.isEmpty() ) {
			Log.getInstance().fine("there is no charges for bill: " + this);
			return null;
		}
		Charge lastChargeForProduct = null;
		
		for ( Charge charge : charges ) {
				// Keeps the charge with the strictly latest start date; with dates 09:00, 10:00
				// and 10:00 the first 10:00 charge wins.
				if ( charge.getProduct().getId().equals(productID) ) {
					if ( lastChargeForProduct == null ) {
						lastChargeForProduct = charge;
					} else {
						if ( charge.getDate().after( lastChargeForProduct.getDate())) {
							lastChargeForProduct = charge;
						}
					}
				}
		}
    
		if ( lastChargeForProduct == null ) {
			Log.getInstance().fine("Not found any charge for product " + productID + " for bill " + this);
		} else if ( lastChargeForProduct.isEnded()) {
			Log.getInstance().fine("Have found the charge for product " + productID + " for bill " + this + ". The charge is: " + lastChargeForProduct);
		    // An ended latest charge is not returned; a zero-unit charge at the product price is
		    // appended and returned instead, so a caller gets an open charge whenever the product
		    // has any charge.
		    lastChargeForProduct = new Charge(lastChargeForProduct.getProduct());
		    charges.add(lastChargeForProduct);
		    Log.getInstance().fine("Create new charge for product " + productID + " for bill " + this + ". The charge is: " + lastChargeForProduct);
		}
		return lastChargeForProduct;
	}
	
	private void dumpCharges() {
	    // Builds the dump only when the logger's level equals FINEST exactly.
	    if (  Level.FINEST.equals(Log.getInstance().getLevel())) {
	        StringBuilder sb = new StringBuilder();
	        sb.append("[ Charges for bill " +  this + " ]\n");
	        for ( Charge charge: charges) {
	            sb.append("( " + charge + " )\n");
	        }
	        Log.getInstance().finest(sb.toString());
	    }
	}

	public BigDecimal total() {
		// Sums each charge's unit price times units; a bill with no charges totals zero.
		BigDecimal total = BigDecimal.ZERO;
		for (Charge charge : charges) {
			total = total.add(charge.total());
		}
		return total;
	}

	public String formattedTotal() {
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(getCurrency());
		// Shows up to the same 15 fraction digits Charge uses.
		nf.setMaximumFractionDigits(Charge.MAXIMUM_NUMBER_OF_DECIMALS);
		
		return nf.format(total());
	}

	@Override
	public String getResourceType() {
		return ResourceType.BILL.toString();
	}

	@Override
	public String getId() {
		return getInvoiceNumber();
	}

	@Override
	public String getName() {
		return getInvoiceNumber();
	}

	public List<Charge> getCharges() {
		return Collections.unmodifiableList(charges);
	}

	public void setCurrency(Currency currency) {
	    // Null is replaced by the default-locale currency.
	    if ( currency == null ) {
	        currency = Currency.getInstance(Locale.getDefault());
	    }
	    this.currency = currency;
	}

	
	@Override
	public Currency getCurrency() {
	    return (this.currency == null)?Currency.getInstance(Locale.getDefault()):this.currency;
	}
	
	public boolean isActive() {
	    return active;
	}
	
	public void deactivate() {
	    this.active = false;
	}
	
	public static Bill findBillById(List<Bill> list, String id) {
		// Linear search returning the first bill whose invoice number matches; a null list or id
		// gives null.
		if ( list == null || id == null ) return null;
		for ( Bill bill: list ) {
			if ( id.equals(bill.getId())) {
				return bill;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Bill [");
		sb.append(getInvoiceNumber()==null?"":getInvoiceNumber());
		sb.append(" - ");
		sb.append(getConsumer()==null?"":getConsumer());
		sb.append("]: ");
		// Calls total(), which walks all charges, each time the bill is printed or logged.
		sb.append(formattedTotal());
		return sb.toString();
	}

}

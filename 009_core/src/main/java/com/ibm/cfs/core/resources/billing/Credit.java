package com.ibm.cfs.core.resources.billing;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Represents an account credit which may bring the balance to a positive amount.
 * 
 */

public class Credit implements MoneyRelated {
	/**
	 * Unique identifier for this credit.
	 */
	private String id;
	/**
	 * Never null: the constructors substitute the current time when no date is given.
	 */
	private final Date date;
	/**
	 * Can be positive (increase balance of account) or negative (decrease balance of account).
	 */
	private final BigDecimal amount;
	/**
	 * Description of the credit.
	 */
	private String description;
	/**
	 * Currency of the transaction. Valid values are based on ISO 4217 (http://en.wikipedia.org/wiki/ISO_4217) - see also {@link Currency}.
	 */
	private final Currency currency;

	/**
	 * Constructs a credit positive or negative for a certain value.
	 * 
	 * @param amount Value of the credit.
	 * @param currency
	 */
	public Credit(final BigDecimal amount, final Currency currency) {
		// A null date makes the credit take its creation time.
		this(null, amount, currency);
	}

	/**
	 * Constructs a credit positive or negative for a certain value and track it by date.
	 * 
	 * @param date Date of the credit.
	 * @param amount Value of the credit.
	 * @param currency
	 */
	public Credit(final Date date, final BigDecimal amount, final Currency currency) {
		this(date, amount, null, currency);
	}

	/**
	 * Constructs a credit positive or negative for a certain value and a description.
	 * 
	 * @param amount Value of the credit.
	 * @param description Description of the credit.
	 * @param currency
	 */
	public Credit(final BigDecimal amount, final String description, final Currency currency) {
		this(null, amount, description, currency);
	}

	/**
	 * Constructs a credit positive or negative for a certain value and a description and track it by date.
	 * 
	 * @param date Date of the credit.
	 * @param amount Value of the credit.
	 * @param description Description of the credit.
	 * @param currency
	 */
	public Credit(final Date date, final BigDecimal amount, final String description, final Currency currency) {
		super();
		// Falls back to the construction time, so getDate() never has to handle null.
		this.date = date != null ? date : new Date();
		this.amount = amount;
		this.description = description;
		// A null currency becomes the default locale's currency; Currency.getInstance throws
		// IllegalArgumentException if that locale has no country.
		this.currency = currency != null ? currency : Currency.getInstance(Locale.getDefault());
	}

	/**
	 * Reconstructs a credit from an ID, a backed amount and a description.
	 * 
	 * @param id
	 * @param date
	 * @param amount
	 * @param description
	 * @param currency
	 */
	public Credit(final String id, final Date date, final BigDecimal amount, final String description, final Currency currency) {
		this(date, amount, description, currency);
		// Only this constructor sets the id; every other one leaves it null until setId is called.
		this.id = id;
	}

	/**
	 * Returns the first credit whose id equals the given one, or null. A null list, a null id or
	 * no match also gives null, and credits without an id never match.
	 */
	public static Credit findCreditById(final List<Credit> credits, final String id) {
		if (credits == null || id == null) {
			return null;
		}
		for (final Credit credit : credits) {
			if (id.equals(credit.getId())) {
				return credit;
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * Returns the date of this credit.
	 * 
	 * @return
	 */
	public Date getDate() {
		// Hands out a copy, so callers cannot change the stored date through it.
		return new Date(date.getTime());
	}

	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Returns a String representation of the amount, including currency symbol and formatted according to the currency chosen for this credit.
	 * 
	 * @return
	 */
	public String getFormattedAmount() {
		// Separators and symbol placement follow the default locale; only the currency comes from
		// this credit.
		final NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setCurrency(currency);
		return format.format(amount);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * Gets the currency used for this credit.
	 * 
	 * @return
	 */
	@Override
	public Currency getCurrency() {
		return currency;
	}

}

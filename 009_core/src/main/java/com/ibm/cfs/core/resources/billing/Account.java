/*
 * Models a billing account as a group of users identified by its account number, holding bills and
 * credits in one currency. Bills and credits are appended through addBill and addCredit and
 * exposed only as read-only views. balance() sums them afresh on every call, and getState combines
 * that balance with the delinquency flag and the low-funds threshold. The currency starts from the
 * default locale, and addBill rejects any bill whose currency differs. Equality and hashing go by
 * the id, falling back to the name when the id is null.
 */
package com.ibm.cfs.core.resources.billing;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.Group;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.util.nls.Localizable;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class Account extends Group implements MoneyRelated, Resource {

	/**
	 * Bills in insertion order; balance() counts every bill here, active or not.
	 */
	private List<Bill> bills = new ArrayList<>();
	private List<Credit> credits = new ArrayList<>();
	/**
	 * Set from the default locale at construction; addBill adopts the first bill's currency only
	 * if this has been cleared to null.
	 */
	private Currency currency;
	private String delinquencyPolicyId;
	/**
	 * A threshold of zero turns the low-funds check in getState off.
	 */
	private BigDecimal lowFundsThreshold = BigDecimal.ZERO;
	private String defaultPaymentAuthorizer;

	/**
	 * Status reported by getState, which returns DELINQUENT, LOW_FUNDS_THRESHOLD or OK but never
	 * UNKNOWN; display text comes from the message bundle under keys such as State.DELINQUENT.
	 */
	public enum State implements Localizable {
		OK,
		UNKNOWN,
		DELINQUENT,
		LOW_FUNDS_THRESHOLD;
		
		@Override
		public String toString() {
			return toLocalizedString(null);
		}

		@Override
		public String toLocalizedString(Locale locale) {
			String key = new StringBuilder(getClass().getSimpleName()).append(".").append(name()).toString();
			return Messages.getInstance().getString(locale, key);
		}
	}

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private boolean isDelinquent = false;

	public Account() {
		currency = Currency.getInstance(Locale.getDefault());
	}

	/**
	 * Runs the default constructor first so the currency is set before the id; a null number is
	 * rejected rather than stored.
	 */
	public Account(String accountNumber) {
		this();
		if (accountNumber == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.account.number"));
		}

		setAccountNumber(accountNumber);

	}

	@Override
	public List<User> getMembers() {
		return Collections.unmodifiableList(members);
	}

	public void clearMembers() {
		members.clear();
	}

	public String getAccountNumber() {
		return getId();
	}

	public void setAccountNumber(String accountNumber) {
		setId(accountNumber);
	}

	@Override
	public void setOwner(User projectOwner) {
		// Membership is checked before delegating; if the owner was not a member, they are removed
		// afterwards, so a change of owner does not add them to the member list.
		final boolean alreadyIncludedOwner = getMembers().contains(projectOwner);

		super.setOwner(projectOwner);

		// Ensure that we maintain the original contents of the collection.
		if (!alreadyIncludedOwner) {
			removeMember(projectOwner);
		}
	}

	@Override
	public boolean addMember(User member) {
		// Both the user and its username must be non-null; past that check the group's own result
		// is returned unchanged.
		if (member == null || member.getUsername() == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.account.member"));
		}

		if (super.addMember(member)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean removeMember(User member) {
		if (super.removeMember(member)) {
			return true;
		}
		return false;
	}

	public List<Bill> getBills() {
		return Collections.unmodifiableList(bills);
	}

	public List<Bill> getActiveBills() {
		// Builds a new filtered list on each call; deactivated bills stay in getBills() and still
		// count in the balance.
		List<Bill> active = new ArrayList<Bill>();
		for (Bill bill : bills) {
			if (bill.isActive()) {
				active.add(bill);
			}
		}
		return Collections.unmodifiableList(active);
	}

	public List<Credit> getCredits() {
		return Collections.unmodifiableList(credits);
	}

	public void addBill(Bill bill) {
		// The currency check runs after this adoption, so when the account currency is null the
		// first bill always passes and fixes the currency.
		if (currency == null) {
			currency = bill.getCurrency();
		}

		if (!bill.getCurrency().equals(getCurrency())) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.currency.not.same",
						    new Object[] { getCurrency(), bill.getCurrency() }));
		}

		bills.add(bill);

	}

	public void addCredit(BigDecimal amount) {
		addCredit(amount, null);
	}

	public void addCredit(BigDecimal amount, String reason) {
		// The credit takes the account's current currency; the reason may be null, as the
		// one-argument overload passes.
		Credit credit = new Credit(amount, reason, getCurrency());
		credits.add(credit);

	}

	public void addCredit(Credit credit) {
		// Unlike addBill, no currency check is made on a ready-made credit.
		if (credit == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.credit"));
		}
		credits.add(credit);
	}

	// Account balance
	public BigDecimal balance() {
		// Credits minus the totals of all bills, inactive ones included; e.g. bills of 30 and 20
		// with a credit of 60 give 10, and no bills or credits give zero.
		BigDecimal balance = BigDecimal.ZERO;

		BigDecimal charges = BigDecimal.ZERO;
		for (Bill bill : bills) {
			charges = charges.add(bill.total());
		}

		balance = balance.subtract(charges);

		BigDecimal credits = BigDecimal.ZERO;
		for (Credit credit : this.credits) {
			credits = credits.add(credit.getAmount());
		}

		balance = balance.add(credits);
		return balance;
	}

	public String formattedBalance() {
		// Uses the default locale's currency pattern with the account's currency symbol.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(getCurrency());
		return nf.format(balance());
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	@Override
	public Currency getCurrency() {
		return currency;
	}

	public String getDelinquencyPolicy() {
		return delinquencyPolicyId;
	}

	public void setDelinquencyPolicy(String delinquencyPolicyId) {
		this.delinquencyPolicyId = delinquencyPolicyId;
	}

	public void setLowFundsThreshold(BigDecimal lowFundsThreshold) {
		this.lowFundsThreshold = lowFundsThreshold;
	}

	public BigDecimal getLowFundsThreshold() {
		return lowFundsThreshold;
	}

	public String formattedLowFundsThreshold() {
		// Returns null rather than formatting when no threshold is set.
		if (getLowFundsThreshold() == null) {
			return null;
		}
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setCurrency(getCurrency());
		return nf.format(getLowFundsThreshold());
	}

	public String getDefaultPaymentAuthorizer() {
		return defaultPaymentAuthorizer;
	}

	public void setDefaultPaymentAuthorizer(String defaultPaymentAuthorizer) {
		this.defaultPaymentAuthorizer = defaultPaymentAuthorizer;
	}

	public boolean isDelinquent() {
		return isDelinquent;
	}

	public void setIsDelinquent(boolean isDelinquent) {
		this.isDelinquent = isDelinquent;
	}

	public State getState() {
		// Delinquency wins over funds; otherwise a non-zero threshold at or above the balance
		// gives LOW_FUNDS_THRESHOLD, e.g. threshold 10 with balance 10 or -5, while balance 10.01
		// gives OK.
		if (isDelinquent()) {
			return State.DELINQUENT;
		}

		if (getLowFundsThreshold() != null && getLowFundsThreshold().compareTo(BigDecimal.ZERO) != 0 && getLowFundsThreshold().compareTo(balance()) >= 0) {
			return State.LOW_FUNDS_THRESHOLD;
		}

		return State.OK;
	}

	public State getState(BigDecimal balance) {
		// Same rules as getState(), but on a balance supplied by the caller instead of one
		// recomputed from the bills.
		if (isDelinquent()) {
			return State.DELINQUENT;
		}

		if (getLowFundsThreshold() != null && getLowFundsThreshold().compareTo(BigDecimal.ZERO) != 0 && getLowFundsThreshold().compareTo(balance) >= 0) {
			return State.LOW_FUNDS_THRESHOLD;
		}

		return State.OK;
	}

	@Override
	public int hashCode() {
		int code = 17;
		// Hashes the id when present, else the name, else the constant 1.
		code = 31 * code + (getId() != null ? getId().hashCode() : (getName() == null ? 1 : getName().hashCode()));
		return code;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		// Without an id, accounts match by name, and two accounts with neither id nor name are
		// equal only when they are the same object.
		if (o instanceof Account) {
			if (getId() != null) {
				return getId().equals(((Account) o).getId());
			} else {
				return getName() != null && getName().equals(((Account) o).getName());
			}
		}

		return false;
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder();
		buff.append("Account #" + getAccountNumber() + "\n");
		buff.append("- Bills: " + bills.size() + "\n");
		buff.append("- Threshold: " + lowFundsThreshold + "\n");
		buff.append("- Currency: " + currency + "\n");
		buff.append("- Policy: " + delinquencyPolicyId + "\n");
		// Calls balance(), so the text reflects every bill and credit at the moment of printing.
		buff.append("- Balance: " + balance() + "\n");
		buff.append("- IsDelinquent: " + isDelinquent + "\n");
		return buff.toString();
	}

	@Override
	public String getResourceType() {
		return ResourceType.ACCOUNT.toString();
	}
}

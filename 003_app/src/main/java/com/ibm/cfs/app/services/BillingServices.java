/*
 * Declares the billing operations: accounts and their members, bills, payments, credits, and
 * lookups of the product catalogue, delinquency policies and payment authorizers. Amounts travel
 * as BigDecimal. Accounts and bills are referenced either by String id or by the objects
 * themselves. Calls that change state declare BillingException, and the payment calls also declare
 * PaymentAuthorizationException.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.BillingException;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.DelinquencyPolicy;
import com.ibm.cfs.core.resources.billing.PaymentAuthorizationException;
import com.ibm.cfs.core.resources.billing.PaymentAuthorizer;
import com.ibm.cfs.core.resources.billing.ProductCatalog;

import java.math.BigDecimal;
import java.util.List;

public interface BillingServices
{   
    static final String BILLING_ENABLED_PROPERTY = "com.ibm.cfs.billing.enabled";

    public List<Account> getAccounts();

    public List<Account> getSimpleAccounts();

    public Account getAccountByID( String id )
    throws BillingException;
    
    public Account getAccountForUser( String username );

    /**
     * Returns a String, the same type that getAccountByID and deleteAccount accept as an account
     * id.
     */
    public String createAccount( Account account )
    throws BillingException;

    public void updateAccount( Account account )
    throws BillingException;

    /**
     * Adding and removing members both take an account id and a user name, so neither needs the
     * Account object loaded first.
     */
    public void addAccountMember( String accountId, String username )
    throws BillingException;

    public void removeAccountMember( String accountId, String username )
    throws BillingException;

    public boolean updateBill( Bill bill )
    throws BillingException;

    /**
     * Unlike the overload below, this one takes no PaymentAuthorizer argument; both return a
     * PaymentStatus rather than throwing on an ordinary outcome.
     */
    public PaymentAuthorizer.PaymentStatus makePayment( String accountid, BigDecimal payAmount )
    throws BillingException, PaymentAuthorizationException;

    public PaymentAuthorizer.PaymentStatus makePayment( String accountid, BigDecimal payAmount, PaymentAuthorizer authorizer )
    throws PaymentAuthorizationException, BillingException;

    public void addCredit( String accountid, BigDecimal creditAmount, String creditClassification )
    throws BillingException;

    public void deleteAccount( String id )
    throws BillingException;

    public String newBill( Billable billable )
    throws BillingException;

    /**
     * Bills can be fetched by String id or by the Billable they belong to; neither overload
     * declares an exception.
     */
    public Bill getBill( String id );

    public Bill getBill( Billable billable );

    public ProductCatalog getProductCatalog();

    public List<DelinquencyPolicy> getDelinquencyPolicies();

    public DelinquencyPolicy getDefaultDelinquencyPolicy();
    
    public DelinquencyPolicy getDelinquencyPolicy( String id );

    public List<PaymentAuthorizer> getPaymentAuthorizers();

    public PaymentAuthorizer getPaymentAuthorizer( String id );
    
    /**
     * Takes an invoice number and a Charge, and returns a Charge.
     */
    public Charge chargeBill(String invoiceNumber, Charge charge)
    throws BillingException;
    
    /**
     * Returns nothing, so its only way to signal a problem with the account is BillingException.
     */
    public void checkAccount(Billable billable)
    throws BillingException;
}

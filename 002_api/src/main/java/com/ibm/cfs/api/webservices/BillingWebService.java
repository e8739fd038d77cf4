/*
 * Serves billing accounts as JSON over JAX-RS under /accounts. It covers listing, reading,
 * creating, updating and deleting accounts, and reading or changing an account's bills, members,
 * credits and charges, plus a list of users who belong to no account. The constructor takes the
 * billing and user services from cfs for the request context, and every handler works through
 * those two fields. Most handlers resolve the account with findAccount, wrap the domain objects in
 * a resource that carries the request URI and locale, and call Trace.in on entry and Trace.out
 * just before returning.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.exceptions.ResourcesNotFoundException;
import com.ibm.cfs.api.resources.BillingAccountResource;
import com.ibm.cfs.api.resources.BillingAccountsResource;
import com.ibm.cfs.api.resources.BillingBillResource;
import com.ibm.cfs.api.resources.BillingBillsResource;
import com.ibm.cfs.api.resources.BillingChargeResource;
import com.ibm.cfs.api.resources.BillingChargesResource;
import com.ibm.cfs.api.resources.CreditResource;
import com.ibm.cfs.api.resources.CreditsResource;
import com.ibm.cfs.api.resources.UserResource;
import com.ibm.cfs.api.resources.UsersResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.BillingException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.core.resources.billing.PaymentAuthorizationException;
import com.ibm.cfs.core.resources.billing.PaymentAuthorizer;
import com.ibm.cfs.util.Formatter;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

/**
 * Handler paths are relative to /accounts. ACCOUNT_ID_PATH restricts the account segment to
 * digits, so /accounts/42/bills reaches getAccountBills while /accounts/abc/bills matches none of
 * these id-based templates.
 */
@Path("/accounts")
public class BillingWebService extends WebService {

	// =========================================================================
	// +++++ PRIVATE CONSTANTS +++++
	// =========================================================================
	private static final String ACCOUNT_ID_PATH = "{accId:\\d+}";

	// =========================================================================
	// +++++ CLASS ATTRIBUTES +++++
	// =========================================================================
	@Context
	private Request request;

	/**
	 * Billing operations for the caller's context, set once in the constructor and used by the
	 * handlers and by findAccount.
	 */
	private BillingServices billService;
	
	/**
	 * User lookups by username, used to filter accounts per user, to resolve new members and to
	 * list all users.
	 */
	private UserServices userService;


	// =========================================================================
	// +++++ CONSTRUCTORS +++++
	// =========================================================================
	public BillingWebService(
			@Context UriInfo uriInfo,
			@Context HttpHeaders headers,
			@Context SecurityContext securityContext){
		// cfs and context are inherited from WebService and are read on the next two lines, so
		// this call comes first.
		super(uriInfo, headers, securityContext);
		this.billService = cfs.getBillingService(context);
		this.userService = cfs.getUserServices(context);
	}

	// =========================================================================
	// +++++ PUBLIC METHODS +++++
	// =========================================================================
	/**
	 * Get all billing accounts.
	 * 
	 * @param username
	 *            Optional. If username is given then return a list of accounts for the given user.
	 * @return All the accounts available
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAccounts(@QueryParam("user") String username) {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		// Every account is loaded here and any per-user filtering happens below in memory.
		List<Account> allAccounts = billService.getSimpleAccounts();

		BillingAccountsResource accounts = null;
		// Without the user query parameter the full list is returned unfiltered.
		if (username == null) {
			accounts = new BillingAccountsResource(allAccounts);
		} else {
			/*
			 * If user name exists, the list prepare only those billing accounts that belong to the user
			 */
			User user = userService.getUser(username);
			// An unknown username leaves this list empty, so the reply is an empty account list
			// with status 200 rather than an error.
			List<Account> userAccounts = new ArrayList<Account>();
			if (user != null) {
				// Admins see every account. Other users see accounts they own or are a member of,
				// compared with User.equals; for example, a user who owns account 1 and is a
				// member of account 3 gets both.
				if (user.isAdmin()) {
					userAccounts = allAccounts;
				} else {
					for (Account account : allAccounts) {
						if (account.getOwner().equals(user) || account.getMembers().contains(user)) {
							userAccounts.add(account);
						}
					}
				}
			}
			accounts = new BillingAccountsResource(userAccounts);
		}
		accounts.setUri(getRequestURI());
		accounts.setLocale(locale);

		Response response = Response.ok().entity(accounts).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Get a single account.
	 * 
	 * @param accId
	 *            is the object id.
	 * @return the loaded object or HTTP not found.
	 * @throws BillingException
	 */
	@GET
	@Path(ACCOUNT_ID_PATH)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAccount(@PathParam("accId") String accId) throws BillingException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		// findAccount throws a not-found error for an unknown id, so account is non-null from here
		// on.
		Account account = findAccount(accId);

		BillingAccountResource billResource = new BillingAccountResource(account);
		billResource.setUri(getRequestURI());
		billResource.setLocale(locale);

		Response response = Response.ok().entity(billResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Creates an account.
	 * 
	 * @param billingResource
	 *            is the object to be created.
	 * @return the created object.
	 * @throws BillingException
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createAccount(BillingAccountResource billingResource) throws BillingException {
		Trace.in(context, request, uriInfo, billingResource);
		Locale locale = context.getLocale();

		// The starting balance arrives as text. Null or blank adds nothing, while "25.50" adds a
		// credit of 25.50 before the account is stored. Text that BigDecimal cannot parse throws
		// NumberFormatException.
		Account newAccount = billingResource.getBaseObject();
		String startingBalance = billingResource.getStartingBalance();
		if (startingBalance != null && startingBalance.trim().length() > 0){
			newAccount.addCredit(new BigDecimal(startingBalance));
		}
		
		billService.createAccount(newAccount);
		// The id is read from newAccount only after createAccount returns.
		String id = newAccount.getId();

		// Reloading by id makes the reply show what the service stored, not the request body.
		newAccount = billService.getAccountByID(id);
		billingResource = new BillingAccountResource(newAccount);
		// The resource URI is the request URI plus "/" and the id, so .../accounts with id 7 gives
		// .../accounts/7. The same string becomes the Location of the 201 response.
		billingResource.setUri(new StringBuilder(String.valueOf(getRequestURI())).append("/").append(id).toString());
		billingResource.setLocale(locale);

		Response response = Response.created(URI.create(new StringBuilder(String.valueOf(getRequestURI())).append("/").append(id)
				.toString())).
				entity(billingResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Replaces an account's data with the request body and answers with a localized plain-text
	 * success message.
	 */
	@PUT
	@Path(ACCOUNT_ID_PATH)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateAccount(
			@PathParam("accId") String id,
			BillingAccountResource accountResource) throws BillingException {
		Trace.in(context, request, uriInfo, accountResource);
		Locale locale = context.getLocale();

		// Checks existence first, so an unknown id gives not-found before any update is attempted.
		findAccount(id); // validate that the account exists

		Account updatedAccount = accountResource.getBaseObject();
		// The id from the path overrides whatever id the body carried.
		updatedAccount.setId(id);
		billService.updateAccount(updatedAccount);

		Response response = Response.ok().
				type(MediaType.TEXT_PLAIN).
				entity(MESSAGES.getString(locale, "success.updating.account", new Object[] { id }))
				.language(locale).
				build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path(ACCOUNT_ID_PATH + "/bills")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAccountBills(@PathParam("accId") String accId)
			throws BillingException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		Account account = findAccount(accId);
		List<Bill> bills = account.getBills();

		List<Bill> userBills = null;
		// The caller's own user from the context decides which bills are visible.
		String currentUserName = context.getUser().getUsername();
		
		// If the user is an Admin or the owner
		if (context.getUser().isAdmin() || currentUserName.equals(account.getOwner().getUsername())) {
			// do nothing
		
		// Otherwise the user is only a member of the account
		} else {
			// parse the bills for those owned by the user
			userBills = new ArrayList<Bill>();
			// Admins and the account owner get every bill. Other callers get only the bills whose
			// consumer's buyer has their username; for example, alice as a plain member sees only
			// the bills bought by alice.
			for (Bill bill : bills) {
				if (currentUserName.equals(bill.getConsumer().getBuyer().getUsername())){
					userBills.add(bill);
				}
			}
			bills = userBills;
		}

		BillingBillsResource billsRes = new BillingBillsResource(bills);
		billsRes.setUri(getRequestURI());

		Response response = Response.ok().entity(billsRes).language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path(ACCOUNT_ID_PATH + "/bills/{billId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAccountBill(
			@PathParam("accId") String accId,
			@PathParam("billId") String billId)
			throws BillingException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		Account account = findAccount(accId);
		List<Bill> bills = account.getBills();

		Bill thisBill = null;
		// Linear search that keeps the first bill whose invoice number equals billId.
		for (Bill bill : bills) {
			if (bill.getInvoiceNumber().equals(billId)) {
				thisBill = bill;
				break;
			}
		}

		BillingBillResource billRes = new BillingBillResource(thisBill);
		billRes.setUri(getRequestURI());

		Response response = Response.ok().entity(billRes).language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path(ACCOUNT_ID_PATH + "/users")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAccountMembers(@PathParam("accId") String accId)
			throws BillingException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		Account account = findAccount(accId);
		// Returns the account's member list, which does not include the owner unless the owner is
		// also listed as a member.
		List<User> users = account.getMembers();

		UsersResource billUsers = new UsersResource(users);
		billUsers.setUri(getRequestURI());

		Response response = Response.ok().entity(billUsers).language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path(ACCOUNT_ID_PATH + "/users/{userId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAccountMember(
			@PathParam("accId") String accId,
			@PathParam("userId") String userId) throws BillingException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		Account account = findAccount(accId);
		// The member is looked up on the loaded account by the userId path segment.
		User member = account.getMember(userId);

		UserResource billUser = new UserResource(member);
		billUser.setUri(getRequestURI());

		Response response = Response.ok().entity(billUser).language(locale).build();
		Trace.out(response);
		return response;
	}

	@DELETE
		@Path(ACCOUNT_ID_PATH
				+ "/users/{userId}")
				@Produces(MediaType.APPLICATION_JSON)
				public Response deleteAccountMember(
						@PathParam("accId") String accId,
						@PathParam("userId") String userId) throws BillingException {
			Trace.in(context, request, uriInfo);
			Locale locale = context.getLocale();

			// Called only so that an unknown account id raises not-found before the service
			// removes the member.
			findAccount(accId);
			billService.removeAccountMember(accId, userId);

			Response response = Response.ok().language(locale).build();
			Trace.out(response);
			return response;
		}

	/**
	 * Add members to an account
	 * 
	 * @throws BillingException
	 */
	@POST
	@Path(ACCOUNT_ID_PATH + "/users")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addAccountMembers(
			@PathParam("accId") String accId,
			UsersResource users) throws BillingException {
		Trace.in(context, request, uriInfo, users);
		Locale locale = context.getLocale();

		List<UserResource> userResourceList = users.getResources();
		// A missing or empty user list is rejected with 400 before any lookup is made.
		if (userResourceList == null || userResourceList.isEmpty()) {
			throw new BadRequestException(
					locale,
					"exception.billing.no.users");
		}
		// Three result lists: entries with no username, reported by display name; usernames with
		// no stored user; and the resolved users to add.
		List<String> missingUsernames = new ArrayList<String>();
		List<String> missingUsers = new ArrayList<String>();
		List<User> userList = new ArrayList<User>();
		for (UserResource userResource : userResourceList) {
			String username = userResource.getBaseObject().getUsername();
			if (username == null) {
				missingUsernames.add(userResource.getBaseObject().getName());
			}
			User cfsUser = userService.getUser(username);
			if (cfsUser == null) {
				missingUsers.add(username);
			} else {
				userList.add(cfsUser);
			}
		}
		// Problems are reported as a whole, joined by Formatter.toStringOfCSVs, so one reply names
		// every bad entry. Missing usernames are checked before unknown users, and the account
		// itself is looked up only after both checks pass.
		if (!missingUsernames.isEmpty()) {
			throw new BadRequestException(
					locale,
					"exception.billingservice.usernames.required",
					Formatter.toStringOfCSVs(missingUsernames));
		}
		if (!missingUsers.isEmpty()) {
			throw new ResourcesNotFoundException(
					Formatter.toStringOfCSVs(missingUsers),
					locale);
		}
		
		/*
		 * Note that at this point, we have a valid list of user objects to add
		 * to the billing account. 
		 */
		
		Account account = findAccount(accId);
		// account.addMember returning false marks a user who is already a member. All such users
		// are gathered and reported in a single 400.
		List<String> alreadyMembers = new ArrayList<String>();
		for (User user : userList) {
			// check if the user was already a member
			if (!account.addMember(user)){
				alreadyMembers.add(user.getUsername());
			}
		}
		if (!alreadyMembers.isEmpty()){
			throw new BadRequestException(
					locale, 
					"bad.request.users.already.members", 
					Formatter.toStringOfCSVs(alreadyMembers));
		}	
		
		// Reached only when no user was already a member; each new member is then added through
		// the service by username.
		for (User userToAdd : userList){
			billService.addAccountMember(accId, userToAdd.getUsername());
		}

		UsersResource userRes = new UsersResource(userList);
		userRes.setUri(getRequestURI());

		// 201 whose Location is the request URI itself, since the members form a collection under
		// the account.
		Response response =
				Response.created(URI.create(getRequestURI())).
				entity(userRes).
				language(locale).
				build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path(ACCOUNT_ID_PATH + "/credits")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAccountCredits(@PathParam("accId") String accId)
			throws BillingException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		Account account = findAccount(accId);
		List<Credit> credits = account.getCredits();

		// Unlike the other list handlers, no URI is set on this resource.
		CreditsResource creditsRes = new CreditsResource(credits);

		Response response = Response.ok().entity(creditsRes).language(locale).build();
		Trace.out(response);
		return response;
	}

	@DELETE
	@Path(ACCOUNT_ID_PATH)
	@Produces(MediaType.APPLICATION_JSON)
	
	public Response deleteAccount(@PathParam("accId") String accId)	throws BillingException{
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		
			// No findAccount call here: the id goes straight to the service, and whatever that
			// raises becomes the reply.
			billService.deleteAccount(accId);
		

		Response response = Response.ok().language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Adds a credit to an account, or makes a payment when requested.
	 */
	@POST
	@Path(ACCOUNT_ID_PATH + "/credits")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addAccountCredits(
			@PathParam("accId") String accId,
			@DefaultValue("false") @QueryParam("payment") boolean payment,
			CreditResource creditRes) throws BillingException, PaymentAuthorizationException {
		Trace.in(context, request, uriInfo, creditRes);
		Locale locale = context.getLocale();

		// The amount always comes from the body, whichever branch runs.
		BigDecimal amount = creditRes.getBaseObject().getAmount();
		// payment=true takes the payment path. Otherwise the amount is credited directly together
		// with the body's message.
		if (payment) {
			PaymentAuthorizer.PaymentStatus paymentStatus;
			String paymentAuthorizerId = creditRes.getPaymentAuthorizer();
			// Without an authorizer id the service's default makePayment overload is used. With
			// one, the named authorizer is looked up first and an unknown id gives 400.
			if (paymentAuthorizerId == null) {
				paymentStatus = billService.makePayment(accId, amount);
			} else {
				PaymentAuthorizer paymentAuthorizer = billService.getPaymentAuthorizer(paymentAuthorizerId);
				if (paymentAuthorizer == null){
					throw new BadRequestException(
							locale, 
							"exception.payment.authorization.system.not.found", 
							paymentAuthorizerId);					
				}
				paymentStatus = billService.makePayment(accId, amount, paymentAuthorizer);
			}
			// An approved payment returns 200 with fixed English text. Otherwise the reply is 500
			// with the status message appended.
			if (paymentStatus.isApproved()) {
				Response response = Response.ok().
						type(MediaType.TEXT_PLAIN).
						entity("SUCCESS: The payment has been received.").
						language(locale).build();
				Trace.out(response);
				return response;
			}
			Response response = 
					Response.serverError().
					type(MediaType.TEXT_PLAIN).
					entity("ERROR: Problem authorizing your payment: " + paymentStatus.getMessage()).
					language(locale).build();
			Trace.out(response);
			return response;

		} else {
			billService.addCredit(accId, amount, creditRes.getMessage());

			Response response = 
					Response.ok().
					type(MediaType.TEXT_PLAIN).
					entity("SUCCESS: The account has been credited the requested amount.").
					language(locale).
					build();
			Trace.out(response);
			return response;
		}
	}

	/**
	 * Get the charges of a single bill.
	 */
	@GET
	@Path(ACCOUNT_ID_PATH
			+ "/bills/{billId}/charges")
			@Produces(MediaType.APPLICATION_JSON)
			public Response getSpecificBillCharges(
					@PathParam("accId") String accId,
					@PathParam("billId") String billId) throws BillingException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		Account account = findAccount(accId);
		List<Bill> bills = account.getBills();

		// Find a selected bill
		Bill thisBill = null;
		// Same first-match lookup by invoice number as getAccountBill, followed by reading that
		// bill's charges.
		for (Bill bill : bills) {
			if (bill.getInvoiceNumber().equals(billId)) {
				thisBill = bill;
				break;
			}
		}

		// Get charges for selected bill
		List <Charge> charges = thisBill.getCharges();
		BillingChargesResource chargesRes = new BillingChargesResource(charges);

		Response response = Response.ok().entity(chargesRes).language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path(ACCOUNT_ID_PATH + "/charges")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllBillCharges(
			@PathParam("accId") String accId)
			throws BillingException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		Account account = findAccount(accId);
		
		// Flattens the charges of every bill into one resource, in bill order and then charge
		// order. An account without bills yields an empty resource.
		BillingChargesResource charges = new BillingChargesResource();
		
		// Get All bills charges
		List<Bill> bills = account.getBills();
		for(Bill bill:bills){
			List <Charge> theseCharges = bill.getCharges();
			for(Charge charge:theseCharges){
				BillingChargeResource chargeRes = new BillingChargeResource(charge);
				charges.add(chargeRes);
			}
		}
		
		Response response = Response.ok().entity(charges).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * This method returns the users that currently do not belong to any billing account. An unused user can be assigned
	 * to any of the billing accounts.
	 */
	@GET
	@Path("/users")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAcountlessUsers() throws UserException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		
		// The list from listUsers is copied into a new ArrayList so that the removals below change
		// only this copy.
		Collection<User> accountlessUsers = new ArrayList<User>(userService.listUsers());

		// Get All users in accounts
		List<Account> accounts = billService.getAccounts();
		for(Account account:accounts){
			List<User> members = account.getMembers();
			for(User user:members){
				// remove matches by equals and drops one occurrence per call; for example, users
				// [a, b, c] with members [b] leave [a, c].
				accountlessUsers.remove(user);
			}
		}
		UsersResource users = new UsersResource(accountlessUsers);
		users.setUri(getRequestURI());

		Response response = Response.ok().entity(users).language(locale).build();
		Trace.out(response);
		return response;
	}

	// =========================================================================
	// +++++ PRIVATE METHODS +++++
	// =========================================================================
	/**
	 * Returns the account with the given id. The id "default" returns the first account; an unknown id results in a
	 * not found error.
	 * 
	 * @param id
	 * @return account
	 * @throws BillingException
	 */
	private Account findAccount(String id) throws BillingException {
		Locale locale = context.getLocale();

		// "default" is matched case-insensitively and returns the first account from getAccounts.
		// Since equalsIgnoreCase is called on id, id must be non-null.
		if (id.equalsIgnoreCase("default")) {
			return billService.getAccounts().get(0);
		}

		Account account = billService.getAccountByID(id);
		// A null result from the service becomes a not-found error carrying the requested id.
		if (account == null) {
			throw new ResourceNotFoundException(id, locale);
		}

		return account;
	}
}

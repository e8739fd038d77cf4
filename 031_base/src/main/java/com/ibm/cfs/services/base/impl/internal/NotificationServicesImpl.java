/*
 * Builds and sends templated email notifications about deployments, projects, users, billing
 * accounts, requests, volumes, backups and snapshots. Each notify method follows the same path. It
 * first validates its inputs, usually with assertNotify on the recipient. It then creates a
 * TextFileEmailSender for the recipient's address and a fixed EmailTemplate, registers
 * placeholder-to-value replacements, and calls sendNotification with a locale. The cloud manager,
 * user store factory and expiration policy services factory live in static fields that the setters
 * fill. They are therefore shared by every instance and must be set before the methods that read
 * them run. The user store is created from its factory on the first volume notification and reused
 * afterwards.
 */
package com.ibm.cfs.services.base.impl.internal;

import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ExpirationPolicyServicesFactory;
import com.ibm.cfs.app.services.NotificationProvider;
import com.ibm.cfs.app.services.NotificationServices;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.events.BillingEvent;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.RequestEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.requests.Comment;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.services.base.notification.internal.TextFileEmailSender;
import com.ibm.cfs.services.base.notification.internal.TextFileEmailSender.EmailTemplate;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * Keeps all its state in static fields, so any instance behaves the same as any other, and a
 * setter called on one instance changes the collaborators seen by all of them.
 */
public class NotificationServicesImpl implements NotificationServices {

	/**
	 * Shared message bundle. The key-only getString form supplies the texts of thrown exceptions,
	 * while the form that takes a locale supplies text placed into emails in the recipient's
	 * language.
	 */
	private static LocalizedMessages	MESSAGES	= Messages.getInstance();
	/**
	 * Read only by the failed-deployment and failed-deletion notifications to fill
	 * CLOUD_MANAGEMENT_SYSTEM_NAME, so it must be set through setCloudManager before either runs.
	 */
	private static CloudManager			cloudManager;
	private static UserStoreFactory		userStoreFactory;
	private static ExpirationPolicyServicesFactory	expirationPolicyServicesFactory;
	/**
	 * Starts null and is created from userStoreFactory by the first volume notification that finds
	 * it null; later calls reuse the same store to look up the default admin.
	 */
	private static UserStore			userStore;

	/**
	 * Chooses the template family by runtime type. A null deployment fails the instanceof test and
	 * goes to the simple path, which then throws IllegalArgumentException, unless assertNotify has
	 * already rejected the user.
	 */
	@Override
	public void notifyAboutStartedDeployment(User user, Deployment deployment) throws NotificationException {
		if (deployment instanceof MultiDeployment) {
			startedMultiDeployment(user, (MultiDeployment) deployment);
		} else {
			startedSimpleDeployment(user, deployment);
		}
	}

	/**
	 * The user check runs before the deployment check, so a null or opted-out user produces a
	 * NotificationException even when the deployment is also null. Each replacement key must match
	 * a placeholder in the chosen template.
	 */
	private void startedSimpleDeployment(User user, Deployment deployment) throws NotificationException {
		assertNotify(user);
		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));

		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(), EmailTemplate.SIMPLE_DEPLOY_STARTED);

		emailProvider.addTextualReplacement("DEPLOYMENT", deployment.getName());
		emailProvider.addTextualReplacement("USER", user.getName());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.sendNotification(user.getLocale());
	}

	private void startedMultiDeployment(User user, MultiDeployment deployment) throws NotificationException {
		assertNotify(user);
		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.multi.deployment.null"));

		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(), EmailTemplate.MULTI_DEPLOY_STARTED);

		emailProvider.addTextualReplacement("DEPLOYMENT", deployment.getName());
		emailProvider.addTextualReplacement("USER", user.getName());
		// Concatenating with an empty string turns the instance count from the deployment
		// definition into its decimal text, for example 3 becomes "3".
		emailProvider.addTextualReplacement("INSTANCES", "" + deployment.getDeploymentDefinition().getInstances());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.sendNotification(user.getLocale());
	}

	/**
	 * Dispatches the same way as notifyAboutStartedDeployment, with the same null-deployment
	 * behaviour.
	 */
	@Override
	public void notifyAboutCompletedDeployment(User user, Deployment deployment) throws NotificationException {
		if (deployment instanceof MultiDeployment) {
			completedMultiDeployment(user, (MultiDeployment) deployment);
		} else {
			completedSimpleDeployment(user, deployment);
		}
	}

	/**
	 * Describes only the first virtual server of the deployment: its hostname, its IP list and its
	 * password.
	 */
	private void completedSimpleDeployment(User user, Deployment deployment) throws NotificationException {
		assertNotify(user);
		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));

		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(), EmailTemplate.SIMPLE_DEPLOY_COMPLETED);
		emailProvider.addTextualReplacement("DEPLOYMENT", deployment.getName());
		emailProvider.addTextualReplacement("USER", user.getName());

		// get(0) needs at least one virtual server; an empty list makes List.get throw before any
		// email is built.
		emailProvider.addTextualReplacement("VM_NAME", deployment.getVirtualServers().get(0).getHostname());

		// Set whenever any part of the IP text had to use the localized unknown text; it then
		// triggers the hint appended after the closing bracket.
		boolean anyUnknowns = false;
		StringBuilder ipString = new StringBuilder("[");

		List<String> ipAddrs = deployment.getVirtualServers().get(0).getIpAddresses();

		// A null or empty list produces the single entry "[<unknown>]", using the localized
		// "tostring.unknown" text, and marks the result as incomplete.
		if (ipAddrs != null && ipAddrs.size()>0) {
			ListIterator<String> iter = ipAddrs.listIterator();

			while (iter.hasNext()) {
				String ip = iter.next();

				if (ip == null || ip.length() == 0) {
					ipString.append(MESSAGES.getString(user.getLocale(), "tostring.unknown"));
					anyUnknowns = true;
				} else {
					ipString.append(ip);
				}

				// Add a comma if not last
				if (iter.hasNext()) {
					ipString.append(", ");
				}
			}
		} else {
			ipString.append(MESSAGES.getString(user.getLocale(), "tostring.unknown"));
			anyUnknowns = true;
		}

		ipString.append("]");

		if (anyUnknowns) {
			ipString.append("  ");
			ipString.append(MESSAGES.getString(user.getLocale(), "tostring.check.ip.later", new Object[] { ProductInfo.getInstance().getShortname() }));

		}
		emailProvider.addTextualReplacement("VM_IP", ipString.toString());

		// getCredentials() must be non-null. A null or empty password is replaced by localized
		// placeholder text, so VM_ROOT is always filled.
		String password = deployment.getVirtualServers().get(0).getCredentials().getPassword();
		if (password == null || password.equals(""))
			password = MESSAGES.getString(user.getLocale(), "unknow.password");
		emailProvider.addTextualReplacement("VM_ROOT", password);

		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.sendNotification(user.getLocale());

		// Logged at fine level only after sendNotification returns without throwing. The pattern
		// gives month, day and time with no year.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		Log.getInstance().fine(
				"Completion email notification of workload " + deployment.getCloudName() + " has been successfully sent at "
						+ formatter.format(new Date()));
	}

	/**
	 * Unlike the simple variant, it reports the instance count and a localized state, not
	 * per-server details.
	 */
	private void completedMultiDeployment(User user, MultiDeployment deployment) throws NotificationException {
		assertNotify(user);
		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.multi.deployment.null"));

		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(),
				EmailTemplate.MULTI_DEPLOY_COMPLETED);

		emailProvider.addTextualReplacement("DEPLOYMENT", deployment.getName());
		emailProvider.addTextualReplacement("USER", user.getName());
		emailProvider.addTextualReplacement("INSTANCES", "" + deployment.getDeploymentDefinition().getInstances());

		// STATUS stays empty when the deployment has no state; otherwise it holds the state
		// localized for the recipient.
		String state = "";
		if (deployment.getState() != null && !deployment.getState().equals(""))
			state = deployment.getState().toLocalizedString(user.getLocale());
		emailProvider.addTextualReplacement("STATUS", state);
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.sendNotification(user.getLocale());
	}

	/**
	 * Tells the user a deployment failed and names the cloud management system from the static
	 * cloudManager, which must already be set.
	 */
	public void notifyAboutFailedDeployment(User user, Deployment deployment) throws NotificationException {
		assertNotify(user);
		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));

		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(), EmailTemplate.DEPLOY_FAILED);
		emailProvider.addTextualReplacement("DEPLOYMENT", deployment.getName());
		emailProvider.addTextualReplacement("USER", user.getName());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());
		emailProvider.addTextualReplacement("CLOUD_MANAGEMENT_SYSTEM_NAME", cloudManager.getDeploymentCloud()
				.getCloudManagementSystemName());

		emailProvider.sendNotification(user.getLocale());
	}

	/**
	 * The requestor is checked with assertNotify before anything else, and the deployment null
	 * check comes before the cloud type filter.
	 */
	@Override
	public void notifyAboutFailedDeploymentDeletion(User requestor, Deployment deployment) throws NotificationException {
		assertNotify(requestor);

		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));

		// Only deployments whose cloud type equals this literal get an email. Every other cloud
		// type returns silently after the validation above has passed.
		if (!"VMControl".equals(deployment.getCloudInfo().getCloudType()))
			return;

		NotificationProvider emailProvider = new TextFileEmailSender(requestor.getEmail(),
				EmailTemplate.DEPLOY_DELETION_FAILED);
		emailProvider.addTextualReplacement("DEPLOYMENT", deployment.getName());
		emailProvider.addTextualReplacement("USER", requestor.getName());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		// The loop leaves virtualServer pointing at the last server in the list, so with several
		// servers only the last one is reported.
		VirtualServer virtualServer = null;
		for (VirtualServer vs : deployment.getVirtualServers()) {
			virtualServer = vs;
		}
		// With no servers, VS_CLOUD_ID and HOSTNAME are never registered, and the template
		// receives no value for them.
		if (virtualServer != null) {
			emailProvider.addTextualReplacement("VS_CLOUD_ID", UIDUtil.getResourceIdFromUid(virtualServer.getCloudId()));
			emailProvider.addTextualReplacement("HOSTNAME", virtualServer.getHostname());
		}

		emailProvider.addTextualReplacement("CLOUD_MANAGEMENT_SYSTEM_NAME", cloudManager.getDeploymentCloud()
				.getCloudManagementSystemName());

		emailProvider.sendNotification(requestor.getLocale());
	}

	/**
	 * Reports a lost deployment together with its state localized for the user, or an empty STATE
	 * when the deployment has none.
	 */
	@Override
	public void notifyAboutLostDeployment(User user, Deployment deployment) throws NotificationException {
		assertNotify(user);
		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));

		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(), EmailTemplate.DEPLOY_LOST);
		emailProvider.addTextualReplacement("DEPLOYMENT", deployment.getName());
		emailProvider.addTextualReplacement("USER", user.getName());
		String state = "";
		if (deployment.getState() != null && !deployment.getState().equals(""))
			state = deployment.getState().toLocalizedString(user.getLocale());
		emailProvider.addTextualReplacement("STATE", state);
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.sendNotification(user.getLocale());
	}

	/**
	 * The email goes to the project owner in the owner's locale. The owner is checked first, then
	 * the project, then the requestor, whose name fills USER.
	 */
	@Override
	public void notifyAboutProjectAccessRequest(User owner, User requestor, Project project) throws NotificationException {
		assertNotify(owner);

		if (project == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.project.null"));
		if (requestor == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.requestor.null"));

		NotificationProvider emailProvider = new TextFileEmailSender(owner.getEmail(), EmailTemplate.PROJECT_ACCESS_REQUEST);
		emailProvider.addTextualReplacement("PROJECT", project.getName());
		emailProvider.addTextualReplacement("USER", requestor.getName());
		emailProvider.addTextualReplacement("OWNER", owner.getName());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.sendNotification(owner.getLocale());
	}

	/**
	 * The granted user is both the recipient and the USER value. A project with no owner shows the
	 * localized "common.unknown" text as OWNER.
	 */
	@Override
	public void notifyAboutProjectAccessGranted(User granted, Project project) throws NotificationException {
		assertNotify(granted);

		if (project == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.project.null"));

		NotificationProvider emailProvider = new TextFileEmailSender(granted.getEmail(), EmailTemplate.PROJECT_ACCESS_GRANTED);
		emailProvider.addTextualReplacement("PROJECT", project.getName());
		emailProvider.addTextualReplacement("USER", granted.getName());
		User owner = project.getOwner();
		emailProvider.addTextualReplacement("OWNER", owner == null ? MESSAGES.getString(granted.getLocale(),
				"common.unknown") : owner.getName());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.sendNotification(granted.getLocale());
	}

	/**
	 * Sent to an admin about a user who asked for access. Every missing field of the requested
	 * user, including a domain or domain name, becomes an empty string, so the template never
	 * receives null. PASSWORD carries the plain-text password.
	 */
	@Override
	public void notifyAboutUserAccessRequest(User admin, User requestedUser) throws NotificationException {
		assertNotify(admin);

		if (requestedUser == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.user.null.request.access"));

		NotificationProvider emailProvider = new TextFileEmailSender(admin.getEmail(), EmailTemplate.USER_ACCESS_REQUEST);
		emailProvider.addTextualReplacement("ADMIN", admin.getName());
		emailProvider.addTextualReplacement("USERNAME", requestedUser.getUsername() == null ? ""
				: requestedUser.getUsername());
		emailProvider.addTextualReplacement("PASSWORD",
				requestedUser.getPlainTextPassword() == null ? "" : requestedUser.getPlainTextPassword());
		emailProvider.addTextualReplacement("NAME", requestedUser.getName() == null ? "" : requestedUser.getName());
		emailProvider.addTextualReplacement("DOMAIN",
				requestedUser.getDomain() == null || requestedUser.getDomain().getName() == null ? "" : requestedUser
						.getDomain().getName());
		emailProvider.addTextualReplacement("EMAIL", requestedUser.getEmail() == null ? "" : requestedUser.getEmail());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.sendNotification(admin.getLocale());
	}

	/**
	 * Checks only that the user is non-null and skips assertNotify, so this email is sent even
	 * when the user has notifications turned off.
	 */
	public void notifyAboutResetPassword(User user) throws NotificationException {

		if (user == null) {
			throw new NotificationException(MESSAGES, "exception.notification.user.unknown");
		}
		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(), EmailTemplate.USER_PASSWORD_REMINDER);
		emailProvider.addTextualReplacement("USER", user.getName());
		emailProvider.addTextualReplacement("PASSWORD", user.getPlainTextPassword());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());
		emailProvider.sendNotification(user.getLocale());
	}

	/**
	 * Sends a reset email built from the PasswordReset record. Like the single-argument overload,
	 * it does not check the user's notification setting; passwordReset must be non-null.
	 */
	public void notifyAboutResetPassword(User user, PasswordReset passwordReset, String uriScheme, String baseURL)
			throws NotificationException {
		String dateFormat = "yyyy-MM-dd HH:mm";
		String separate = "/";
		if (user == null) {
			throw new NotificationException(MESSAGES, "exception.notification.user.unknown");
		}
		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(), EmailTemplate.PASSWORD_RESET);
		emailProvider.addTextualReplacement("USER", user.getName());
		emailProvider.addTextualReplacement("SCHEME", uriScheme);
		// The limit date uses the pattern yyyy-MM-dd HH:mm in the JVM default time zone, not in
		// the user's locale.
		emailProvider.addTextualReplacement("LIMITDATE", (new SimpleDateFormat(dateFormat)).format(passwordReset
				.getLimitDate()));
		emailProvider.addTextualReplacement("KEY_URL", passwordReset.getKey());
		emailProvider.addTextualReplacement("USERNAME", user.getUsername());
		// The separator is sent as its own replacement, alongside SCHEME, HOST and KEY_URL,
		// instead of being built into any of those values.
		emailProvider.addTextualReplacement("SLASH", separate);
		emailProvider.addTextualReplacement("HOST", baseURL);
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());
		emailProvider.sendNotification(user.getLocale());
	}

	/**
	 * Validates only a non-null user with a non-null email. It does not call assertNotify, so the
	 * welcome email goes out whatever the user's notification setting is.
	 */
	public void notifyAboutNewUser(User user) throws NotificationException {

		if (user == null) {
			throw new NotificationException(MESSAGES, "exception.notification.user.unknown");
		}

		if (user.getEmail() == null) {
			// A missing address is reported with the same "not enabled" message that assertNotify
			// uses for users with notifications turned off.
			throw new NotificationException(MESSAGES, "exception.notification.not.enable", new Object[] { user.getUsername() });
		}

		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(), EmailTemplate.USER_CREATED);
		emailProvider.addTextualReplacement("USERNAME", user.getUsername());
		emailProvider.addTextualReplacement("NAME", user.getName() == null ? "" : user.getName());
		emailProvider.addTextualReplacement("PASSWORD", user.getPlainTextPassword() == null ? "" : user.getPlainTextPassword());
		emailProvider.addTextualReplacement("EMAIL", user.getEmail() == null ? "" : user.getEmail());
		// Fills NOTIFICATIONS with the text "true" or "false" from the user's notification
		// setting.
		emailProvider.addTextualReplacement("NOTIFICATIONS", "" + user.useEmailNotifications());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.sendNotification(user.getLocale());
	}

	// *********** BILLING NOTIFICATION STUFFS *************//

	public void notifyAboutNewAccount(BillingEvent event) throws NotificationException {

		// Every billing notification takes the Account from the event source and emails the
		// account owner. A null account throws IllegalArgumentException, while a null or opted-out
		// owner throws NotificationException through assertNotify.
		Account account = event.getEventSource();

		if (account == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.account.null"));
		}
		assertNotify(account.getOwner());

		NotificationProvider emailProvider = new TextFileEmailSender(account.getOwner().getEmail(),
				EmailTemplate.ACCOUNT_CREATED);
		emailProvider.addTextualReplacement("NAME", account.getOwner().getName() == null ? "" : account.getOwner().getName());
		emailProvider.addTextualReplacement("ACCOUNT_NAME", account.getName() == null ? "" : account.getName());
		// Unlike the neighbouring fields, the account number has no empty-string fallback.
		emailProvider.addTextualReplacement("ACCOUNT_NUMBER", account.getAccountNumber());
		emailProvider.addTextualReplacement("DESCRIPTION", account.getDescription() == null ? "" : account.getDescription());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());
		emailProvider.sendNotification(account.getOwner().getLocale());

	}

	/**
	 * Mirrors notifyAboutNewAccount with the deleted-account template and the same replacements.
	 */
	public void notifyAboutDeletedAccount(BillingEvent event) throws NotificationException {

		Account account = event.getEventSource();

		if (account == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.account.null"));
		}
		assertNotify(account.getOwner());

		NotificationProvider emailProvider = new TextFileEmailSender(account.getOwner().getEmail(),
				EmailTemplate.ACCOUNT_DELETED);
		emailProvider.addTextualReplacement("NAME", account.getOwner().getName() == null ? "" : account.getOwner().getName());
		emailProvider.addTextualReplacement("ACCOUNT_NAME", account.getName() == null ? "" : account.getName());
		emailProvider.addTextualReplacement("ACCOUNT_NUMBER", account.getAccountNumber());
		emailProvider.addTextualReplacement("DESCRIPTION", account.getDescription() == null ? "" : account.getDescription());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());
		emailProvider.sendNotification(account.getOwner().getLocale());

	}

	/**
	 * Besides the account fields, it names the acting user from the event context and the invoice
	 * number of the bill.
	 */
	public void notifyAboutNewBill(BillingEvent event) throws NotificationException {

		Account account = event.getEventSource();

		if (account == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.account.null"));
		}
		assertNotify(account.getOwner());

		NotificationProvider emailProvider = new TextFileEmailSender(account.getOwner().getEmail(), EmailTemplate.BILL_CREATED);
		emailProvider.addTextualReplacement("NAME", account.getOwner().getName() == null ? "" : account.getOwner().getName());
		// USER is the username of whoever triggered the event, read from the event context, which
		// need not be the account owner named in NAME.
		emailProvider.addTextualReplacement("USER", event.getContext().getUser().getUsername());
		emailProvider.addTextualReplacement("ACCOUNT_NAME", account.getName() == null ? "" : account.getName());
		emailProvider.addTextualReplacement("ACCOUNT_NUMBER", account.getAccountNumber());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		// Assumes the first event participant is a Bill. No size or type check is made, so an
		// empty participant list or a different first participant fails here, after the
		// replacements are set and before sending.
		Bill bill = (Bill) event.getEventParticipants().get(0);

		emailProvider.addTextualReplacement("INVOICE_NUMBER", bill.getInvoiceNumber());

		emailProvider.sendNotification(account.getOwner().getLocale());

	}

	/**
	 * Reports a balance that reached the low-funds threshold, showing both the balance and the
	 * threshold.
	 */
	public void notifyAboutAccountBalanceThreshold(BillingEvent event) throws NotificationException {

		Account account = event.getEventSource();

		if (account == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.account.null"));
		}
		assertNotify(account.getOwner());

		// A currency formatter for the JVM default locale, switched to the account's currency, so
		// symbol and decimals follow that currency while grouping follows the default locale.
		java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance();

		nf.setCurrency(account.getCurrency());

		NotificationProvider emailProvider = new TextFileEmailSender(account.getOwner().getEmail(),
				EmailTemplate.ACCOUNT_THREDHOLD_REACHED);
		emailProvider.addTextualReplacement("NAME", account.getOwner().getName() == null ? "" : account.getOwner().getName());
		emailProvider.addTextualReplacement("USER", event.getContext().getUser().getUsername());
		emailProvider.addTextualReplacement("DESCRIPTION", account.getDescription() == null ? "" : account.getDescription());
		emailProvider.addTextualReplacement("ACCOUNT_NAME", account.getName() == null ? "" : account.getName());
		emailProvider.addTextualReplacement("ACCOUNT_NUMBER", account.getAccountNumber());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		// The balance comes already formatted from the account, whereas the threshold is formatted
		// here with nf; the two strings can therefore differ in style.
		emailProvider.addTextualReplacement("BALANCE", account.formattedBalance());
		String threshold = nf.format(account.getLowFundsThreshold());
		emailProvider.addTextualReplacement("THRESHOLD", threshold);

		emailProvider.sendNotification(account.getOwner().getLocale());

	}

	/**
	 * Uses the same replacements as the threshold notification, but with the payment-received
	 * template.
	 */
	public void notifyAboutPaymentReceived(BillingEvent event) throws NotificationException {

		Account account = event.getEventSource();

		if (account == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.account.null"));
		}
		assertNotify(account.getOwner());

		java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance();

		nf.setCurrency(account.getCurrency());

		NotificationProvider emailProvider = new TextFileEmailSender(account.getOwner().getEmail(),
				EmailTemplate.ACCOUNT_PAYMENT_RECEIVED);
		emailProvider.addTextualReplacement("NAME", account.getOwner().getName() == null ? "" : account.getOwner().getName());
		emailProvider.addTextualReplacement("USER", event.getContext().getUser().getUsername());
		emailProvider.addTextualReplacement("DESCRIPTION", account.getDescription() == null ? "" : account.getDescription());
		emailProvider.addTextualReplacement("ACCOUNT_NAME", account.getName() == null ? "" : account.getName());
		emailProvider.addTextualReplacement("ACCOUNT_NUMBER", account.getAccountNumber());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.addTextualReplacement("BALANCE", account.formattedBalance());
		String threshold = nf.format(account.getLowFundsThreshold());
		emailProvider.addTextualReplacement("THRESHOLD", threshold);

		emailProvider.sendNotification(account.getOwner().getLocale());

	}

	/**
	 * Adds the current delinquency flag to the threshold-style replacements.
	 */
	public void notifyAboutDelinquencyChange(BillingEvent event) throws NotificationException {

		Account account = event.getEventSource();

		if (account == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.account.null"));
		}
		assertNotify(account.getOwner());

		java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance();

		nf.setCurrency(account.getCurrency());

		NotificationProvider emailProvider = new TextFileEmailSender(account.getOwner().getEmail(),
				EmailTemplate.ACCOUNT_DELINQUENCY_CHANGED);
		emailProvider.addTextualReplacement("NAME", account.getOwner().getName() == null ? "" : account.getOwner().getName());
		emailProvider.addTextualReplacement("USER", event.getContext().getUser().getUsername());
		emailProvider.addTextualReplacement("DESCRIPTION", account.getDescription() == null ? "" : account.getDescription());
		emailProvider.addTextualReplacement("ACCOUNT_NAME", account.getName() == null ? "" : account.getName());
		emailProvider.addTextualReplacement("ACCOUNT_NUMBER", account.getAccountNumber());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.addTextualReplacement("BALANCE", account.formattedBalance());
		String threshold = nf.format(account.getLowFundsThreshold());
		emailProvider.addTextualReplacement("THRESHOLD", threshold);
		// The flag becomes the text "true" or "false".
		emailProvider.addTextualReplacement("DELINQUENT", "" + account.isDelinquent());

		emailProvider.sendNotification(account.getOwner().getLocale());
	}

	/**
	 * Expects the event to carry exactly two participants and names the executed policy from the
	 * first one.
	 */
	public void notifyAboutDelinquencyPolicyExecuted(BillingEvent event) throws NotificationException {

		Account account = event.getEventSource();

		if (account == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.account.null"));
		}
		// Any participant count other than two is rejected before the owner is checked, so a
		// malformed event fails with IllegalArgumentException, not NotificationException.
		if (event.getEventParticipants().size() != 2) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.invalid.event.participants"));
		}
		assertNotify(account.getOwner());

		java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance();

		nf.setCurrency(account.getCurrency());

		NotificationProvider emailProvider = new TextFileEmailSender(account.getOwner().getEmail(),
				EmailTemplate.ACCOUNT_DELINQUENCY_EXECUTED);
		emailProvider.addTextualReplacement("NAME", account.getOwner().getName() == null ? "" : account.getOwner().getName());
		emailProvider.addTextualReplacement("USER", event.getContext().getUser().getUsername());
		emailProvider.addTextualReplacement("DESCRIPTION", account.getDescription() == null ? "" : account.getDescription());
		emailProvider.addTextualReplacement("ACCOUNT_NAME", account.getName() == null ? "" : account.getName());
		emailProvider.addTextualReplacement("ACCOUNT_NUMBER", account.getAccountNumber());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.addTextualReplacement("BALANCE", account.formattedBalance());
		String threshold = nf.format(account.getLowFundsThreshold());
		emailProvider.addTextualReplacement("THRESHOLD", threshold);
		emailProvider.addTextualReplacement("DELINQUENT", "" + account.isDelinquent());
		// Only participant 0 is read here; this method does not use the second participant.
		emailProvider.addTextualReplacement("POLICY", event.getEventParticipants().get(0).getName());

		emailProvider.sendNotification(account.getOwner().getLocale());
	}

	/**
	 * The request must be non-null, and its requested action must be non-null because it is
	 * localized unconditionally. The recipient is validated after the request.
	 */
	@Override
	public void notifyAboutRequestModified(RequestEvent event, User toNotify) throws NotificationException {

		Request request = event.getEventSource();
		if (request == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.request.null"));
		}

		assertNotify(toNotify);

		NotificationProvider emailProvider = new TextFileEmailSender(toNotify.getEmail(), EmailTemplate.REQUEST_MODIFIED);
		emailProvider.addTextualReplacement("NAME", toNotify.getName() == null ? "" : toNotify.getName());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());
		emailProvider.addTextualReplacement("REQUEST_NUMBER", request.getId());
		emailProvider.addTextualReplacement("REQUEST_NAME", request.getRequestedAction().toLocalizedString(toNotify.getLocale()));
		emailProvider.addTextualReplacement("REQUEST_DESCRIPTION", request.getDescription() == null ? "" : request
				.getDescription());
		String state = "";
		if (request.getState() != null && !request.getState().equals(""))
			state = request.getState().toLocalizedString(toNotify.getLocale());
		emailProvider.addTextualReplacement("REQUEST_STATE", state);
		// Each comment on the request becomes one line, "[username|full date] text", ending with a
		// newline. With no comments, REQUEST_COMMENTS is an empty string.
		StringBuilder commentString = new StringBuilder("");
		for (Comment comment : request.getComments()) {
			// The date uses the FULL date style of the recipient's locale and shows no time of
			// day. A new formatter is created for each comment.
			commentString.append("[" + comment.getUsername() + "|"
					+ DateFormat.getDateInstance(DateFormat.FULL, toNotify.getLocale()).format(comment.getDate()) + "] "
					+ comment.getComment() + "\n");
		}
		emailProvider.addTextualReplacement("REQUEST_COMMENTS", commentString.toString());

		emailProvider.sendNotification(toNotify.getLocale());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cfs.app.services.NotificationServices#notifyAboutVolumeCreated
	 * (com.ibm.cfs.core.resources.events.VolumeEvent)
	 */
	public void notifyAboutVolumeCreated(VolumeEvent event) throws NotificationException {
		// Every volume notification goes to the default admin from the user store, not to a user
		// given by the caller, and no assertNotify check is made on that admin.
		Volume volume = event.getEventSource();
		if (volume == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.null"));
		}

		// Creates the shared store on first use, which requires userStoreFactory to be set. Later
		// calls from any volume method reuse the cached store.
		if (userStore == null){
			userStore = userStoreFactory.newUserStore();
		}
		// A missing default admin is reported as IllegalArgumentException with the volume owner
		// message.
		User toNofity = userStore.getDefaultAdmin();
		if (toNofity == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.owner.null"));
		}
		NotificationProvider emailProvider = new TextFileEmailSender(toNofity.getEmail(), EmailTemplate.VOLUME_CREATE);
		emailProvider.addTextualReplacement("NAME", toNofity.getName());
		emailProvider.addTextualReplacement("VOLUME_NAME", volume.getName());
		emailProvider.addTextualReplacement("VOLUME_TYPE", volume.getVolumeType());
		// Converts the size to text by concatenation, so it appears exactly as the number getSize
		// returns, without units.
		emailProvider.addTextualReplacement("VOLUME_SIZE", volume.getSize() + "");
		// name() gives the enum constant's identifier, not localized text, so the status appears
		// the same in every locale.
		emailProvider.addTextualReplacement("VOLUME_STATUS", volume.getVolumeStatus().name());

		emailProvider.sendNotification(toNofity.getLocale());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cfs.app.services.NotificationServices#notifyAboutVolumeDeleted
	 * (com.ibm.cfs.core.resources.events. VolumeEvent)
	 */
	public void notifyAboutVolumeDeleted(VolumeEvent event) throws NotificationException {
		// The deleted volume is checked for null but not used in the email, which only carries the
		// admin's NAME.
		Volume volume = event.getEventSource();
		if (volume == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.null"));
		}

		if (userStore == null){
			userStore = userStoreFactory.newUserStore();
		}
		User toNofity = userStore.getDefaultAdmin();
		if (toNofity == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.owner.null"));
		}

		NotificationProvider emailProvider = new TextFileEmailSender(toNofity.getEmail(), EmailTemplate.VOLUME_DELETE);
		emailProvider.addTextualReplacement("NAME", toNofity.getName());
		emailProvider.sendNotification(toNofity.getLocale());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cfs.app.services.NotificationServices#notifyAboutVolumeResized
	 * (com.ibm.cfs.core.resources.events.VolumeEvent)
	 */
	public void notifyAboutVolumeResized(VolumeEvent event) throws NotificationException {
		// Same recipient lookup and volume replacements as notifyAboutVolumeCreated, with the
		// resize template.
		Volume volume = event.getEventSource();
		if (volume == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.null"));
		}

		if (userStore == null){
			userStore = userStoreFactory.newUserStore();
		}
		User toNofity = userStore.getDefaultAdmin();

		if (toNofity == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.owner.null"));
		}

		NotificationProvider emailProvider = new TextFileEmailSender(toNofity.getEmail(), EmailTemplate.VOLUME_RESIZE);
		emailProvider.addTextualReplacement("NAME", toNofity.getName());
		emailProvider.addTextualReplacement("VOLUME_NAME", volume.getName());
		emailProvider.addTextualReplacement("VOLUME_TYPE", volume.getVolumeType());
		emailProvider.addTextualReplacement("VOLUME_SIZE", volume.getSize() + "");
		emailProvider.addTextualReplacement("VOLUME_STATUS", volume.getVolumeStatus().name());
		emailProvider.sendNotification(toNofity.getLocale());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cfs.app.services.NotificationServices#notifyAboutVolumeAttached
	 * (com.ibm.cfs.core.resources.events.VolumeEvent)
	 */
	public void notifyAboutVolumeAttached(VolumeEvent event) throws NotificationException {
		// Same recipient lookup and volume replacements as notifyAboutVolumeCreated, with the
		// attach template.
		Volume volume = event.getEventSource();
		if (volume == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.null"));
		}

		if (userStore == null){
			userStore = userStoreFactory.newUserStore();
		}
		
		User toNofity = userStore.getDefaultAdmin();
		if (toNofity == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.owner.null"));
		}

		NotificationProvider emailProvider = new TextFileEmailSender(toNofity.getEmail(), EmailTemplate.VOLUME_ATTACH);
		emailProvider.addTextualReplacement("NAME", toNofity.getName());
		emailProvider.addTextualReplacement("VOLUME_NAME", volume.getName());
		emailProvider.addTextualReplacement("VOLUME_TYPE", volume.getVolumeType());
		emailProvider.addTextualReplacement("VOLUME_SIZE", volume.getSize() + "");
		emailProvider.addTextualReplacement("VOLUME_STATUS", volume.getVolumeStatus().name());
		emailProvider.sendNotification(toNofity.getLocale());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cfs.app.services.NotificationServices#notifyAboutVolumeDetached
	 * (com.ibm.cfs.core.resources.events.VolumeEvent)
	 */
	public void notifyAboutVolumeDetached(VolumeEvent event) throws NotificationException {
		// Same recipient lookup and volume replacements as notifyAboutVolumeCreated, with the
		// detach template.
		Volume volume = event.getEventSource();
		if (volume == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.null"));
		}

		if (userStore == null){
			userStore = userStoreFactory.newUserStore();
		}
		User toNofity = userStore.getDefaultAdmin();
		if

		(toNofity == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.volume.owner.null"));
		}

		NotificationProvider emailProvider = new TextFileEmailSender(toNofity.getEmail(), EmailTemplate.VOLUME_DETACH);
		emailProvider.addTextualReplacement("NAME", toNofity.getName());
		emailProvider.addTextualReplacement("VOLUME_NAME", volume.getName());
		emailProvider.addTextualReplacement("VOLUME_TYPE", volume.getVolumeType());
		emailProvider.addTextualReplacement("VOLUME_SIZE", volume.getSize() + "");
		emailProvider.addTextualReplacement("VOLUME_STATUS", volume.getVolumeStatus().name());
		emailProvider.sendNotification(toNofity.getLocale());
	}

	// *********** HELPER METHODS *************//

	private void assertNotify(User user) throws NotificationException {
		// The guard most notify methods run on their recipient. A null user and a user with
		// notifications turned off both raise a checked NotificationException, so callers can tell
		// "not sent on purpose" apart from IllegalArgumentException for bad resource arguments.
		if (user == null) {
			throw new NotificationException(MESSAGES, "exception.notification.user.unknown");
		}

		// The username is passed as the message argument so the exception text names the opted-out
		// user.
		if (!user.notificationsOn()) {
			throw new NotificationException(MESSAGES, "exception.notification.not.enable", new Object[] { user.getUsername() });
		}

	}
	
	/**
	 * Sends the snapshot-completed template with the deployment name, user name and product short
	 * name only.
	 */
	@Override
	public void notifyAboutDeploymentSnapshot(User user, Deployment deployment) throws NotificationException {
		assertNotify(user);
		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));

		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(),
				EmailTemplate.DEPLOYMENT_SNAPSHOT_COMPLETED);

		emailProvider.addTextualReplacement("DEPLOYMENT", deployment.getName());
		emailProvider.addTextualReplacement("USER", user.getName());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

		emailProvider.sendNotification(user.getLocale());

	}

	/**
	 * The expiration policy is resolved before the email is built, so a missing policy stops the
	 * notification with a RuntimeException instead of sending an email without GRACE_TIME.
	 */
	@Override
	public void notifyAboutExpiredDeployment(User user, Deployment deployment) throws NotificationException {
		assertNotify(user);
		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));

		ExpirationPolicy defaultExpirationPolicy = getDefaultExpirationPolicy(deployment);

		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(), EmailTemplate.DEPLOYMENT_EXPIRED);

		emailProvider.addTextualReplacement("DEPLOYMENT", deployment.getName());
		emailProvider.addTextualReplacement("USER", user.getName());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());
		// The grace period goes into the template as the plain text of the number from the policy,
		// without units.
		emailProvider.addTextualReplacement("GRACE_TIME", String.valueOf(defaultExpirationPolicy.getGracePeriod()));

		emailProvider.sendNotification(user.getLocale());
	}

	/**
	 * The project's flag selects the source. When the project follows the cloud policy, the policy
	 * is looked up by the deployment's cloud id; otherwise by the project id. The deployment's
	 * project must be non-null.
	 */
	private ExpirationPolicy getDefaultExpirationPolicy(Deployment deployment) {
		// A new services object is obtained from the static factory on each call, so
		// expirationPolicyServicesFactory must be set first.
		ExpirationPolicyServices expirationPolicyServices = expirationPolicyServicesFactory.newExpirationPolicyServices();
		ExpirationPolicy defaultExpirationPolicy = null;
		Project project = deployment.getProject();
		if (project.isUseCloudExpirationPolicy()) {
			defaultExpirationPolicy = expirationPolicyServices.getExpirationPolicyByCloudId(deployment.getCloudInfo().getId());
		} else {
			defaultExpirationPolicy = expirationPolicyServices.getExpirationPolicyByProjectId(project.getId());
		}
		// A missing policy raises an unchecked RuntimeException, which is not declared by the
		// callers' NotificationException signatures.
		if (defaultExpirationPolicy == null) {
			throw new RuntimeException(MESSAGES.getString("expiration.policy.error.init.failed"));
		}
		return defaultExpirationPolicy;
	}

	/**
	 * Warns before expiry. The deployment's expiry date must be non-null for formatting.
	 */
	@Override
	public void notifyAboutPreExpiredDeployment(User user, Deployment deployment) throws NotificationException {
		assertNotify(user);
		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));
		NotificationProvider emailProvider = new TextFileEmailSender(user.getEmail(), EmailTemplate.DEPLOYMENT_EXPIRE_REMINDER);

		emailProvider.addTextualReplacement("DEPLOYMENT", deployment.getName());
		emailProvider.addTextualReplacement("USER", user.getName());
		emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());
		// Despite the placeholder name, the FULL date style shows only the date in the user's
		// locale, with no time of day.
		emailProvider.addTextualReplacement("EXPIRED_DATETIME", DateFormat.getDateInstance(DateFormat.FULL, user.getLocale())
				.format(deployment.getExpiredAfter()));

		emailProvider.sendNotification(user.getLocale());
	}

	/**
	 * The first event participant must be the Backup. The owner of the deployment receives the
	 * email, while the user from the event context is named as the actor.
	 */
	@Override
	public void notifyAboutBackupEvent(DeploymentEvent event) throws NotificationException {
		Deployment deployment = event.getEventSource();
		if (deployment == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));
		}
		// An empty participant list is rejected before the cast below, but the type of participant
		// 0 is not checked.
		if (event.getEventParticipants().isEmpty()) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.invalid.event.participants"));
		}
		Backup backup = (Backup) event.getEventParticipants().get(0);

		User user = event.getContext().getUser();
		User owner = deployment.getCreator();

		// Only the deployment creator goes through assertNotify; the acting user is not checked
		// but must be non-null for USER and the locale.
		assertNotify(owner);

		NotificationProvider emailProvider = null;
		// The event action picks the template. Any action other than create or restore leaves
		// emailProvider null, and the method returns without sending or throwing.
		if (DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_BACKUP.equals(event.getAction())) {
			emailProvider = new TextFileEmailSender(owner.getEmail(), EmailTemplate.VIRTUAL_SERVER_BACKUP_CREATED);
		} else if (DeploymentEvent.Action.VIRTUAL_SERVER_RESTORE_BACKUP.equals(event.getAction())) {
			emailProvider = new TextFileEmailSender(owner.getEmail(), EmailTemplate.VIRTUAL_SERVER_BACKUP_RESTORED);
		}

		if (emailProvider != null) {
			emailProvider.addTextualReplacement("NAME", owner.getName() == null ? "" : owner.getName());
			emailProvider.addTextualReplacement("BACKUP_NAME", backup.getName() == null ? "" : backup.getName());
			emailProvider
					.addTextualReplacement("BACKUP_DESCRIPTION", backup.getDescription() == null ? "" : backup.getDescription());
			emailProvider.addTextualReplacement("USER", user.getName());
			emailProvider.addTextualReplacement("VM_NAME", deployment.getName());
			emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

			// The email is addressed to the owner but rendered in the acting user's locale.
			emailProvider.sendNotification(user.getLocale());
		}
	}

	public CloudManager getCloudManager() {
		return cloudManager;
	}

	/**
	 * Writes the static field, so every instance, including those already created, sees the new
	 * manager.
	 */
	public void setCloudManager(CloudManager cloudManager) {
		NotificationServicesImpl.cloudManager = cloudManager;
	}

	/**
	 * Also static; it must be set before any expiration notification resolves a policy.
	 */
	public void setExpirationPolicyServicesFactory(ExpirationPolicyServicesFactory expirationPolicyServicesFactory) {
		NotificationServicesImpl.expirationPolicyServicesFactory = expirationPolicyServicesFactory;
	}

	/**
	 * Also static; a change made after the user store has been cached does not replace that cached
	 * store.
	 */
	public void setUserStoreFactory(UserStoreFactory userStoreFactory) {
		NotificationServicesImpl.userStoreFactory = userStoreFactory;
	}

	/**
	 * Tells the creator that a deployment failed its delinquency check. Only NAME and WORKLOAD are
	 * filled; no product short name is registered.
	 */
	@Override
	public void notifyAboutDeploymentDelinquenceCheckFailed(User creator, Deployment deployment) throws NotificationException {
		assertNotify(creator);
		if (deployment == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));
		NotificationProvider emailProvider = new TextFileEmailSender(creator.getEmail(),
				EmailTemplate.DEPLOY_FAILED_DELINQUENCE);

		emailProvider.addTextualReplacement("NAME", creator.getName());
		emailProvider.addTextualReplacement("WORKLOAD", deployment.getName());
		emailProvider.sendNotification(creator.getLocale());
	}

	/**
	 * Mirrors notifyAboutBackupEvent: participant 0 is taken as a Snapshot, the creator is checked
	 * and receives the email, and the acting user is named and supplies the locale.
	 */
	@Override
	public void notifyAboutSnapshotEvent(DeploymentEvent event) throws NotificationException {
		Deployment deployment = event.getEventSource();
		if (deployment == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.deployment.null"));
		}
		if (event.getEventParticipants().isEmpty()) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.invalid.event.participants"));
		}
		Snapshot snapshot = (Snapshot) event.getEventParticipants().get(0);

		User user = event.getContext().getUser();
		User owner = deployment.getCreator();

		assertNotify(owner);

		NotificationProvider emailProvider = null;
		// Only create-snapshot and revert-to-snapshot actions produce an email; any other action
		// is ignored silently.
		if (DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_SNAPSHOT.equals(event.getAction())) {
			emailProvider = new TextFileEmailSender(owner.getEmail(), EmailTemplate.VIRTUAL_SERVER_CREATE_SNAPSHOT);
		} else if (DeploymentEvent.Action.VIRTUAL_SERVER_REVERT_TO_SNAPSHOT.equals(event.getAction())) {
			emailProvider = new TextFileEmailSender(owner.getEmail(), EmailTemplate.VIRTUAL_SERVER_REVERT_TO_SNAPSHOT);
		}

		if (emailProvider != null) {
			emailProvider.addTextualReplacement("NAME", owner.getName() == null ? "" : owner.getName());
			emailProvider.addTextualReplacement("SNAPSHOT_NAME", snapshot.getName() == null ? "" : snapshot.getName());
			emailProvider
					.addTextualReplacement("SNAPSHOT_DESCRIPTION", snapshot.getDescription() == null ? "" : snapshot.getDescription());
			emailProvider.addTextualReplacement("USER", user.getName());
			emailProvider.addTextualReplacement("VM_NAME", deployment.getName());
			emailProvider.addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());

			// Rendered in the acting user's locale although addressed to the deployment creator,
			// matching the backup notification.
			emailProvider.sendNotification(user.getLocale());
		}
	}

}

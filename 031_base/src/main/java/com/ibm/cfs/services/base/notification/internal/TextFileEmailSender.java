/*
 * Builds one email for one recipient from a template bundle and sends it, filling $NAME$
 * placeholders from a map. The constructor seeds the product-name placeholders, and callers add
 * more through addTextualReplacement before calling sendNotification. That method first checks the
 * recipient and the email settings. It then loads the template through EmailTranslator, retrying
 * in the default locale, and turns slashes into line breaks. Next it substitutes placeholders in
 * the sender name, subject and body, warns about leftovers, and sends. Failures surface as
 * NotificationException.
 */
package com.ibm.cfs.services.base.notification.internal;

import com.ibm.cfs.app.services.NotificationProvider;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.email.Email;
import com.ibm.cfs.email.EmailFailureException;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class TextFileEmailSender implements NotificationProvider {
	
	/**
	 * Each constant's toString yields the bundle base name passed to EmailTranslator; for example,
	 * VOLUME_CREATE looks up bundles named volume-create.
	 */
	public static enum EmailTemplate {
		SIMPLE_DEPLOY_STARTED ("deployment-simple-started"),
		MULTI_DEPLOY_STARTED ("deployment-multi-started"),
		SIMPLE_DEPLOY_COMPLETED ("deployment-simple-completed"),
		MULTI_DEPLOY_COMPLETED ("deployment-multi-completed"),
		DEPLOY_FAILED ("deployment-failed"),
		DEPLOY_DELETION_FAILED ("deployment-deletion-failed"),
		DEPLOY_LOST ("deployment-lost"),
		DEPLOY_FAILED_DELINQUENCE ("deployment-request-failed-delinquence"),
		PROJECT_ACCESS_REQUEST ("project-access-request"),
		PROJECT_ACCESS_GRANTED ("project-access-granted"),
		USER_ACCESS_REQUEST ("user-access-request"),
		USER_PASSWORD_REMINDER ("user-password-reset"),
		PASSWORD_RESET("password-reset"),
		USER_CREATED ("user-created"),
		ACCOUNT_CREATED ("account-created"),
		ACCOUNT_DELETED ("account-deleted"),
		BILL_CREATED ("bill-created"),
		ACCOUNT_THREDHOLD_REACHED ("account-balance-threshold"),
		ACCOUNT_PAYMENT_RECEIVED ("account-payment-received"),
		ACCOUNT_DELINQUENCY_CHANGED ("account-delinquency-changed"),
		ACCOUNT_DELINQUENCY_EXECUTED ("account-delinquency-policy-executed"),
		ACCOUNT_DELINQUENCY_EXECUTED_MEMBER ("account-delinquency-policy-executed-member"),
		REQUEST_MODIFIED ("request-modified"),
		DEPLOYMENT_SNAPSHOT_COMPLETED ("deployment-snapshot-completed"),
		VIRTUAL_SERVER_BACKUP_CREATED ("virtual-server-backup-created"),
		VIRTUAL_SERVER_BACKUP_RESTORED ("virtual-server-backup-restored"),
		VIRTUAL_SERVER_CREATE_SNAPSHOT ("virtual-server-snapshot-created"),
		VIRTUAL_SERVER_REVERT_TO_SNAPSHOT ("virtual-server-reverted-to-snapshot"),
		DEPLOYMENT_EXPIRED ("deployment-expired"),
		DEPLOYMENT_EXPIRE_REMINDER ("deployment-expire-reminder"),
		VOLUME_CREATE ("volume-create"),
		VOLUME_DELETE ("volume-delete"),
		VOLUME_RESIZE ("volume-resize"),
		VOLUME_ATTACH ("volume-attach"),
		VOLUME_DETACH ("volume-detach")
		;		
		private String emailFile;
		
		EmailTemplate(String file) {
			emailFile = file;
		}
		
		/**
		 * sendNotification uses toString, not name(), so the bundle name is the lowercase file
		 * string rather than the constant name.
		 */
		public String toString() {
			return this.emailFile;
		}
	}

	private static final LocalizedMessages MESSAGE = Messages.getInstance();
	private static final String LINE_SEPARATOR = "line.separator";
	/**
	 * This is the platform separator, for example "\n" on Linux or "\r\n" on Windows; it replaces
	 * each slash in the template text.
	 */
	private static final String NEWLINE = System.getProperty(LINE_SEPARATOR);
	public static final String DEFAULT_ENCLOSING_DELIM = "$";
	/**
	 * The compiled regex is \$(\S+)\$ and matches any dollar-enclosed run without whitespace, such
	 * as "$USER_NAME$". It is used only to detect placeholders left unfilled.
	 */
	private static final Pattern REPLACE_PATTERN = Pattern.compile("\\" + DEFAULT_ENCLOSING_DELIM + "(\\S+)\\" + DEFAULT_ENCLOSING_DELIM);
	/**
	 * Keys are stored without the dollar signs. Putting a key again overwrites it, so callers can
	 * override the seeded PRODUCT_NAME. HashMap gives no fixed substitution order.
	 */
	private Map<String, String> replacements = new HashMap<String, String>();
	private EmailTemplate emailTemplate;
	private String toAddress;
	
	/**
	 * Construct a new instance.
	 * 
	 * @param toAddress - the recipient's address
	 * @param emailTemplate - the template to send
	 */
	public TextFileEmailSender(String toAddress, EmailTemplate emailTemplate) {
		this.toAddress = toAddress;
		this.emailTemplate = emailTemplate;
		addTextualReplacement("PRODUCT_SHORTNAME", ProductInfo.getInstance().getShortname());
		addTextualReplacement("PRODUCT_NAME", ProductInfo.getInstance().getName());	
	}
	
	@Override
	public void addTextualReplacement(String templateVariable, String value) {
		// A null key or value is stored, but it is skipped when substitution runs.
		replacements.put(templateVariable, value);
	}
	
	@Override
	public void sendNotification(Locale locale) throws NotificationException {
		// The recipient is checked before the email settings, so a missing recipient is reported
		// even when email is disabled.
		if (toAddress == null)
			throw new NotificationException(MESSAGE, "exception.notification.no.recipient");

		// Both settings must hold; otherwise the else branch throws the not-configured exception.
		if (Email.isEnabled() && Email.notifyByDefault()) {
			Email  email = new Email();
			email.addToAddress(this.toAddress);
			
			// The sender address is verified before any template is loaded.
			if ( email.getFromAddress() == null ) {
				Log.getInstance().warning(MESSAGE.getString("log.warning.email.invalid.from.address"));
				throw new NotificationException(MESSAGE, "exception.notification.email.invalid.from.address");
			}
			
			LocalizedEmail emailTemplateText;
			try {
				emailTemplateText = EmailTranslator.translate(this.emailTemplate.toString(), locale);				
				
				// if the template is not found in the given locale, try the default locale
				if (emailTemplateText == null && locale != Locale.getDefault()) {
					String msg = String.format("Email template '%s' could not be found in the '%s' locale, will send the email in '%s'." , emailTemplate.toString(), locale, Locale.getDefault());
					Log.getInstance().fine(msg);
					// The default-locale lookup reads the plain email directory rather than nls,
					// as EmailTranslator decides.
					emailTemplateText = EmailTranslator.translate(this.emailTemplate.toString(), Locale.getDefault());
				}
				
			} catch (Exception e) {
				Log.getInstance().warning(
						MESSAGE.getDetailedMessage("log.warning.textfileemailsender.cannot.load.emailfile", new Object[] {this.emailTemplate.toString(), e.getMessage()}));
				throw new NotificationException(e, MESSAGE, "exception.notification.load.template", new Object[] {this.emailTemplate.toString()});
			}
			
			// if we can't find the template, throw an exception
			if (emailTemplateText == null)
				throw new NotificationException(MESSAGE, "exception.notification.template.not.exist", new Object[] {this.emailTemplate.toString()});	
			
			String emailSubject = emailTemplateText.getSubject();
			String emailBody = emailTemplateText.getBody();
						
			// Every '/' becomes a line break, so "Hello/Regards" ends up as two lines and no
			// literal slash survives.
			email.setBody(emailBody.replaceAll("/", NEWLINE));
			email.appendToSubject(emailSubject.replaceAll("/", NEWLINE));
			
			if (!replacements.isEmpty()) {
				Set<Map.Entry<String, String>> replacementSet = replacements.entrySet();
				// The substitution uses String.replace, which is literal, not regex. For example,
				// USER_NAME mapped to "Ann" turns "$USER_NAME$" into "Ann", even when the value
				// holds '$' or '\'.
				for (Map.Entry<String, String> entry : replacementSet) {
					String templateVariable = entry.getKey();
					String replacementValue = entry.getValue();
					
					if (templateVariable != null && replacementValue != null) {
						// The sender display name gets the same substitution as the subject and
						// body.
						email.setFrom(email.getFromAddress(), email.getFromName().replace(replaceStr(templateVariable), replacementValue));
						email.setSubject(email.getSubject().replace(replaceStr(templateVariable), replacementValue));
						email.setBody(email.getBody().replace(replaceStr(templateVariable), replacementValue));
					}
				}
				
			}
			
			// Leftover placeholders only cause a warning; the email is still sent with them in
			// place.
			if ( hasReplacements(email.getSubject().toString()) )
				Log.getInstance().warning(MESSAGE.getDetailedMessage("log.warning.textfileemailsender.template.has.replacement.variables", new Object[] {email.getSubject()}));
			
			if ( hasReplacements(email.getBody().toString()) )
				Log.getInstance().warning(MESSAGE.getDetailedMessage("log.warning.textfileemailsender.template.has.replacement.variables", new Object[] {email.getBody()}));
			
			try {
				email.send();
			} catch (EmailFailureException efe) {
				Log.getInstance().warning(MESSAGE.getDetailedMessage("log.warning.textfileemailsender.cannot.send.email", new Object[] {efe.getMessage()}));
				// The mail failure is kept as the cause of the NotificationException.
				throw new NotificationException(efe, MESSAGE, "exception.notification.sending");			}
		} else
			throw new NotificationException(MESSAGE, "exception.notification.not.config");   // Do not formally log if notification is not enabled
	}
	
	private String replaceStr(String toReplace) {
		// For example, "PRODUCT_NAME" becomes "$PRODUCT_NAME$".
		return DEFAULT_ENCLOSING_DELIM + toReplace + DEFAULT_ENCLOSING_DELIM;
	}
	
	private boolean hasReplacements(String text) {
		// find matches anywhere in the text, so one leftover placeholder is enough.
		return REPLACE_PATTERN.matcher(text).find();
	}
	/**
	 * This checks only Email.isEnabled, not notifyByDefault, so it can return true while
	 * sendNotification still throws not-configured.
	 */
	public boolean isEnabled(){
		return Email.isEnabled();

	}
	
	
}

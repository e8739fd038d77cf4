package com.ibm.cfs.email;

import com.ibm.cfs.util.Formatter;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Provides a very simple mechanism to construct a basic email and send it off.
 *
 */
public class Email {
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    protected List<String> toAddresses;
    protected String fromAddress;
    protected String fromName;
    protected String subject;
    protected String body;

    protected DefaultEmailProperties emailDefaults;

    /**
     * Creates a new instance of Email, ready to have addresses added and the subject and body content
     * set before being sent using one of the send(...) methods.
     */
    public Email() {
        // emailDefaults must be set before initDefaults, which reads from it.
        emailDefaults = DefaultEmailProperties.getInstance();
        toAddresses = new ArrayList<String>();
        initDefaults();
    }

    /**
     * Initialize this email with default behaviors - from address, from name
     */
    protected void initDefaults() {
        // setFrom rejects an address Formatter finds invalid; fromAddress then stays null on a new
        // Email, or keeps its previous value after clear(), and isComplete reports it.
        setFrom(emailDefaults.getFromAddress(), emailDefaults.getFromName());
        // The subject starts as the configured prefix, so appendToSubject adds after it while
        // setSubject replaces it.
        setSubject(emailDefaults.getSubjectPrefix());
    }

    /**
     * Indicates if emails should notify by default. The value is specified in the configuration
     * properties file via DefaultEmailProperties.DEFAULT_NOTIFICATIONS_PROPERTY. Sending emails
     * will occur regardless of this value, so if an override is desired, any code calling email
     * can choose to send it or not based on this value.
     */
    public static boolean notifyByDefault() {
      DefaultEmailProperties emailDefaults = DefaultEmailProperties.getInstance();
      return emailDefaults.notifyByDefault();
    }

    /**
     * Indicates if the Email system has been properly configured in a properties file. After creation,
     * it's just a good idea to make sure the configuration properties will allow the emails to be sent.
     */
    public static boolean isEnabled() {
        // Only checks that a relay host was configured; it says nothing about whether a given
        // Email is complete.
        return DefaultEmailProperties.getInstance().getSmtpProperties() != null;
    }

    /**
     * Clear all fields of the Email so it can be refilled and reused.
     */
    public void clear() {
        // Recipients and body are emptied; subject and sender return to the defaults, discarding
        // any setFrom or setSubject override.
        toAddresses.clear();
        body = null;
        initDefaults();
    }

    /**
     * Checks if the email has everything required to deliver the email to its destination.
     */
    public boolean isComplete() {

        // Checks run in this order and only the first missing item is logged.
        if (toAddresses == null || toAddresses.size() == 0) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.email.no.toaddress"));
            return false;
        } else if (fromAddress == null || !Formatter.isValidEmailAddress(getFromAddress())) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.email.no.fromaddress"));
            return false;
        } else if (subject == null) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.email.no.subject"));
            return false;
        } else if (body == null) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.email.no.body"));
            return false;
        } else if (emailDefaults.getSmtpProperties() == null) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.defaultemailproperties.no.relay.host"));
            return false;
        }
        return true;
    }

    /**
     * Returns the text that will be used as the subject of the email.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the text that will be used as the subject of the email. It replaces any subject
     * and default subject prefix if set.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Appends the specified text to the current email subject text.
     */
    public void appendToSubject(String subjectToAppend) {
        // A null subject arises only from setSubject(null); the appended text then becomes the
        // whole subject.
        if (this.subject == null) {
            this.subject = subjectToAppend;
        } else {
            this.subject = this.subject + subjectToAppend;
        }
    }

    /**
     * Returns the from email address that will be used in the email. This value is
     * initialized to the default configured value, but can be reset by the caller via
     * setFrom methods.
     */
    public String getFromAddress() {
        return fromAddress;
    }
    
    public String getFromName() {
        return fromName;
    }

    /**
     * Sets the from email address that will be used in the email. This value is
     * initialized to the default configured value, but can be reset by the caller via
     * setFrom methods. If the from email address is not valid, the address is not set
     * and false is returned.
     * 
     * If the name is null, then no name will be used in the From: field of the email.
     */
    public boolean setFrom(String fromAddress, String fromName) {
        if (!Formatter.isValidEmailAddress(fromAddress)) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.email.invalid.email.address", fromAddress));
            return false;
        }
        this.fromAddress = fromAddress;
        this.fromName = fromName;
        return true;
    }
    
    /**
     * Appends the specified text to the current email body text.
     */
    public void appendToBody(String bodyToAppend) {
        // Null is ignored so it never turns into the text "null" in the body.
        if (bodyToAppend == null) {
            return;
        }
        if (this.body == null) {
            this.body = bodyToAppend;
        } else {
            this.body = this.body + bodyToAppend;
        }
    }

    /**
     * Sets the text used for the email body, over-writing whatever content has already
     * been specified in the email.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns the text that already exists to be used as the email body.
     */
    public String getBody() {
        return body;
    }

    /**
     * Returns an unmodifiable list of TO email addresses.
     */
    public List<String> getToAddresses() {
        return Collections.unmodifiableList(toAddresses);
    }

    /**
     * Adds a TO email address, which is the person/people expected to read the email. There
     * must be one TO address set before an email can be send via the send(...) method.
     *
     * @param to the email address to be added to the TO fields.
     */
    public boolean addToAddress(String to) {
        if (!Formatter.isValidEmailAddress(to)) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.email.invalid.email.address", to));
            return false;
        }

        // Duplicates are matched by exact string equality, so addresses differing only in letter
        // case are both kept.
        if (toAddresses.contains(to)) {
            Log.getInstance().fine("The 'to' email addresses already contains '" + to + "'. It will not be added.");
            return false;
        }

        return toAddresses.add(to);
    }

    /**
     * Sends the email, using the relay host property set in the CFS configuration file as
     * an email service.
     *
     * @throws EmailFailureException if an internal problem occurs and the email cannot be reliably
     * delivered.
     */
    public void send() throws EmailFailureException {
        // EmailFailureException is unchecked, so callers are not forced to catch it even though
        // send declares it.
        if (!isComplete()) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("email.not.complete"));
            throw new EmailFailureException(MESSAGES, MESSAGES.getString("email.not.complete"));
        }

        // A new session for every send, built from the shared SMTP properties with no
        // authenticator.
        Session session = Session.getInstance(emailDefaults.getSmtpProperties(), null);
        // Any failure building addresses or the message lands in the catch below and becomes an
        // EmailFailureException.
        try {
            MimeMessage msg = new MimeMessage(session);
            // Set the from address
            msg.setFrom(new InternetAddress(getFromAddress(), getFromName()));
            
            // Set the to addresses
            InternetAddress[] addresses = new InternetAddress[toAddresses.size()];
            for (int i = 0; i < addresses.length; i++) {
                // A parsing failure on any one address aborts the whole send; no recipient is
                // skipped.
                addresses[i] = new InternetAddress(toAddresses.get(i));
            }
            msg.setRecipients(Message.RecipientType.TO, addresses);

            // Set the subject and the date sent
            msg.setSubject(subject, "UTF-8");
            // Stamped while building, just before Transport.send.
            msg.setSentDate(new Date());
       
            // Create the message body text
            msg.setContent(body, "text/plain;charset=UTF-8");
            
            // Send the email
            Transport.send(msg);
        } catch (Exception mex) {
            // A SocketException cause yields a generic localized message without the exception's
            // detail; anything else passes the exception's own message on. Either way only text is
            // kept, not the original exception.
            Throwable cause = mex.getCause();
            if (cause != null && cause instanceof SocketException) {
                // Log an ERROR if the email can't be sent
                String msg = MESSAGES.getDetailedMessage("log.severe.email.failed.send");
                Log.getInstance().severe(msg);
                throw new EmailFailureException(msg);
            } else {
                Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.email.failed.send.due", mex.getMessage()));
                throw new EmailFailureException(mex.getMessage());
            }
        }

        // Reached only when Transport.send returned without throwing.
        Log.getInstance().fine("Sent email with subject '" + getSubject() + "'.");
    }

}

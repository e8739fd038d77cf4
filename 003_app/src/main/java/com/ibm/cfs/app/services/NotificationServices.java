package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.BillingEvent;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.RequestEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;

/**
 * Represents the notification services
 */
public interface NotificationServices {
	/**
	 * Sends a notification that a deployment has started.
	 * 
	 * @param owner The @link {@link User} that started the deployment
	 * @param deployInfo The @link {@link Deployment} object being deployed
	 * @throws NotificationException If any error occurred
	 */
	public void notifyAboutStartedDeployment(final User owner,
			final Deployment deployInfo) throws NotificationException;
	
	/**
	 * Sends a snapshot notification for a deployment. It takes the same owner and Deployment
	 * arguments as the other deployment notifications and reports failures through
	 * NotificationException.
	 */
	public void notifyAboutDeploymentSnapshot(final User owner,
			final Deployment deployInfo) throws NotificationException;

	/**
	 * Sends a notification that a deployment has completed
	 * 
	 * @param owner The @link {@link User} that started the deployment
	 * @param deployInfo The @link {@link Deployment} object that was deployed
	 * @throws NotificationException If any error occurred
	 */
	public void notifyAboutCompletedDeployment(final User owner,
			final Deployment deployInfo) throws NotificationException;

	/**
	 * Sends a notification that a deployment has failed
	 * 
	 * @param owner  The @link {@link User} that started the deployment
	 * @param deployInfo  The @link {@link Deployment} object that failed to deploy
	 * @throws NotificationException If any error occurred
	 */
	public void notifyAboutFailedDeployment(final User owner,
			final Deployment deployInfo) throws NotificationException;
	
	/**
	 * Sends a notification that a deployment deletion has failed
	 * @param owner
	 * @param deployInfo
	 * @throws NotificationException
	 */
	public void notifyAboutFailedDeploymentDeletion(final User owner,
			final Deployment deployInfo) throws NotificationException;

	/**
	 * Sends a notification that tracking for a deployment has been lost
	 * 
	 * @param owner The @link {@link User} that started the deployment
	 * @param deployInfo The @link {@link Deployment} object for which tracking was lost
	 * @throws NotificationException If any error occurred
	 */
	public void notifyAboutLostDeployment(final User owner,
			final Deployment deployInfo) throws NotificationException;

	/**
	 * Sends a notification to a user notifying the need to be aware of a access request
	 * 
	 * @param requester The @link {@link User} that wants access to a project
	 * @param approver The @link {@link User} that must approve the request
	 * @param project The @link {@link Project} being requested
	 * @throws NotificationException If an error occurred
	 */
	public void notifyAboutProjectAccessRequest(User requester, User approver,
			Project project) throws NotificationException;

	/**
	 * Sends a notification to a user that they have been given permission to access a project
	 * 
	 * @param owner The @link {@link User} that wants access to a project
	 * @param project The @link {@link Project} being requested
	 * @throws NotificationException If an error occured
	 */
	public void notifyAboutProjectAccessGranted(User owner, Project project)
			throws NotificationException;

	/**
	 * Sends a notification to a user about the need to approve an account access request
	 * 
	 * @param requester The @link {@link User} that wants access
	 * @param approver The @link {@link User} that must approve the request
	 * @throws NotificationException If an error occurred
	 */
	public void notifyAboutUserAccessRequest(User requester, User approver)
			throws NotificationException;

	/**
	 * Sends a notification to a user about a password reset request
	 * 
	 * @param requester The @link {@link User} that can change their password
	 * @throws NotificationException If an error occurred
	 */
	public void notifyAboutResetPassword(final User requester)
			throws NotificationException;

	/**
	 * Notification a user that their password has been reset
	 * 
	 * @param user The @link {@link User} whose password has been reset
	 * @param resetToken The @refrence @link {@link String} that was sent to the user
	 * @param uriScheme The @link {@link String} representing the URI scheme of the reset link
	 * @param baseURL The @link {@link String} representing the host of the reset link
	 * @throws NotificationException if an error occurred
	 */
	public void notifyAboutResetPassword(User user, PasswordReset resetToken,
			String uriScheme, String baseURL)
			throws NotificationException;

	/**
	 * Notifies a user about their new account and what to do get started using it
	 * 
	 * @param newUser the new @ink {@link User} object
	 * @throws NotificationException if any error occurs
	 */
	public void notifyAboutNewUser(User newUser) throws NotificationException;

	// Billing notifications

	/**
	 * Notifies a user about their new account being created to get started using it
	 * 
	 * @param newBillingAccount the new @ink {@link BillingEvent} object
	 * @throws NotificationException if any error occurs
	 */
	public void notifyAboutNewAccount(final BillingEvent newBillingAccount)
			throws NotificationException;

	/**
	 * Notifies a user about their monthly bill
	 * 
	 * @param event the new @link {@link BillingEvent} object
	 * @throws NotificationException if an error occured
	 */
	public void notifyAboutNewBill(final BillingEvent event)
			throws NotificationException;

	/**
	 * Notifies a user about their billing account being deleted
	 * 
	 * @param deletedAccount the deleted @link {@link BillingEvent} object
	 * @throws NotificationException if an error occured
	 */
	public void notifyAboutDeletedAccount(final BillingEvent deletedAccount)
			throws NotificationException;
	
	/**
	 * Notifies any user about a balance threshold going off
	 * 
	 * @param reachedThreshold the @link {@link BillingEvent} object with the trigger that caused an alert
	 * @throws NotificationException if an error occured
	 */
	public void notifyAboutAccountBalanceThreshold(final BillingEvent reachedThreshold)
			throws NotificationException;
	
	/**
	 * Notifies a user about a payment having been received and the new balance
	 * 
	 * @param paymentInfo the @link {@link BillingEvent} with the payment and balance information
	 * @throws NotificationException if an error occured
	 */
	public void notifyAboutPaymentReceived(final BillingEvent paymentInfo)
			throws NotificationException;
	
	/**
	 * Notifies a user about a delinquency state change 
	 * 
	 * @param delinquencyInfo the @link {@link BillingEvent} with the delinquency information
	 * @throws NotificationException if an error occured
	 */
	public void notifyAboutDelinquencyChange(final BillingEvent delinquencyInfo)
			throws NotificationException;
	
	/**
	 * Notifies a user about a delinquency policy being executed
	 * 
	 * @param policyInfo the @link {@link BillingEvent} with the policy information
	 * @throws NotificationException if an error occured
	 */
	public void notifyAboutDelinquencyPolicyExecuted(final BillingEvent policyInfo)
			throws NotificationException;
	
	/**
	 * Sends a notification to a user about modification of one of their requests
	 * 
	 * @param requestEvent the @link {@link RequestEvent} with the request information
	 * @param owner the @link {@link User} for which this notifications applies
	 * @throws NotificationException if any error occured
	 */
	public void notifyAboutRequestModified(final RequestEvent requestEvent, final User owner) throws NotificationException;

	/**
	 * Sends a notification about the scheduled backup of a deployment
	 * 
	 * @param event The scheduled backup event
	 * @throws NotificationException if an error occurred
	 */
	public void notifyAboutBackupEvent(DeploymentEvent event)
			throws NotificationException;

	/**
	 * Sends a notification about an expired deployment
	 * 
	 * @param user The user that own such deployment
	 * @param deployment The deployment that has expired
	 * @throws NotificationException if an error occurred
	 */
	public void notifyAboutExpiredDeployment(User user, Deployment deployment)
			throws NotificationException;

	/**
	 * Sends a notification about a pre-expired deployment
	 * 
	 * @param user The user that own such deployment
	 * @param deployment The deployment that is about to expire
	 * @throws NotificationException if an error occurred
	 */
	public void notifyAboutPreExpiredDeployment(User user,
			Deployment deployment) throws NotificationException;

	/**
	 * Sends a notification about a failed check for deployment expiration status
	 * 
	 * @param user The user that own such deployment
	 * @param deployment The deployment that check failed to verify
	 * @throws NotificationException if an error occurred
	 */
	public void notifyAboutDeploymentDelinquenceCheckFailed(User user,
			Deployment deployment) throws NotificationException;
	
	/**
	 * Sends a notification about snapshot
	 * @param event the @link {@link DeploymentEvent}
	 * @throws NotificationException if an error occured
	 */
	public void notifyAboutSnapshotEvent(DeploymentEvent event)
			throws NotificationException;
	
	/**
	 * Sends a notification about a volume creation event
	 * 
	 * @param event The volume creation event
	 * @throws NotificationException if any error happened
	 */
	public void notifyAboutVolumeCreated (VolumeEvent event)
			throws NotificationException ;
	
	/**
	 * Sends a notification about a volume deletion event
	 * 
	 * @param event The volume deletion event
	 * @throws NotificationException if any error happened
	 */
	public void notifyAboutVolumeDeleted (VolumeEvent event)
			throws NotificationException ;
	
	/**
	 * Sends a notification about a volume resize event
	 * 
	 * @param event The volume resize event
	 * @throws NotificationException if any error happened
	 */
	public void notifyAboutVolumeResized (VolumeEvent event)
			throws NotificationException ;
	
	/**
	 * Sends a notification about a attach volume event
	 * 
	 * @param event The attach volume event
	 * @throws NotificationException if any error happened
	 */
	public void notifyAboutVolumeAttached (VolumeEvent event)
			throws NotificationException ;
	
	/**
	 * Sends a notification about a detach volume event
	 * 
	 * @param event The detach volume event
	 * @throws NotificationException if any error happened
	 */
	public void notifyAboutVolumeDetached (VolumeEvent event)
			throws NotificationException ;
	

}

/*
 * Reacts to deployment and virtual server events by sometimes sending a notification and then
 * recording an event log entry whose message key and participant list depend on the event's
 * action. notify validates the event, looks up the event and project service factories into
 * fields, creates a notification service, and dispatches on the action. logDeploymentEvent then
 * reads those fields to write the entry. A failed notification is caught and written to the log so
 * that handling continues. A missing event source or a missing required participant raises
 * IllegalArgumentException before any notification or entry. Entries for a deployment that has a
 * project are addressed to that project's members, to all domain users when the project is public,
 * and to the members of any other project among the participants.
 */
package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.NotificationServices;
import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.ProjectServicesFactoryImpl;
import com.ibm.cfs.services.base.impl.internal.NotificationServicesImpl;
import com.ibm.cfs.services.base.internal.EventLogger;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Collection;

/**
 * Instances keep per-call state in fields, so the factories and notification service that
 * logDeploymentEvent sees are the ones set by the most recent notify call on the same instance.
 */
public class DeploymentEventListener implements EventListener<DeploymentEvent> {
  
  /**
   * Assigned on every notify call; when null, logDeploymentEvent returns before writing anything.
   */
  private EventServicesFactory eventServicesFactory;
  /**
   * Set and cleared together with eventServicesFactory. logDeploymentEvent uses it only after
   * checking that field, to reload the deployment's project.
   */
  private ProjectServicesFactory projectServicesFactory;
  /**
   * A fresh instance is created on every notify call and used only by the notifying cases of the
   * switch.
   */
  private NotificationServices notificationServices;
  
  /**
   * Source of the localized exception texts, log messages and toString value, looked up by
   * property key.
   */
  private static final LocalizedMessages MESSAGES = Messages.getInstance();

  /**
   * Handles one event in this order: source check, factory lookup, then the action switch. Each
   * case does one of three things: records an entry only, sends a notification and then records an
   * entry, or, for the delinquency check, only sends a notification.
   */
  @Override
  public void notify(DeploymentEvent event) {

    // Checked first because almost every case dereferences the deployment, and logDeploymentEvent
    // reads its project without a null check of its own.
    if (event.getEventSource() == null) {
      throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deploymenteventlistener.no.event.source"));
    }
    
    // event logger
    try {
      // Both factories are looked up on each call. If either lookup throws, a warning is written
      // and event logging is skipped, but notifications are still sent.
      eventServicesFactory = EventServicesFactoryImpl.getBuilder().getInstance();
      projectServicesFactory = ProjectServicesFactoryImpl.getBuilder().getInstance();
    } catch (Exception e) {
      // The warning carries the lookup exception's message. Nothing is rethrown, so the event
      // still reaches the switch and its notifications.
      Log.getInstance().warning(
                      MESSAGES.getDetailedMessage("log.warning.deploymenteventlistener.disable.logging", new Object[] { e.getMessage() }));
      // Both are cleared, even when the first lookup had already succeeded, so logDeploymentEvent
      // never holds an event factory without a project factory.
      eventServicesFactory = null;
      projectServicesFactory = null;
    }
    //Notification services
    notificationServices = new NotificationServicesImpl();
    
    // Actions that have no case here fall to the default branch. They get neither a notification
    // nor an entry.
    switch (event.getAction()) {
      case DEPLOYMENT_CREATION:
        // no one except the user can listen to the creation
        Resource[] participants = { event.getContext().getUser() };
        // Only the acting user is listed. If the deployment already has a project,
        // logDeploymentEvent still takes the project branch, and no participant adds extra users.
        logDeploymentEvent(event, "deployment.new.draft", participants);
        break;
      case DEPLOYMENT_EXECUTION:
        //notify the user
        try{
          // The start notice goes to the acting user from the event context. The completion,
          // failure, lost, expiry and delinquency notices go to the deployment's creator instead.
          notificationServices.notifyAboutStartedDeployment(event.getContext().getUser(), event.getEventSource());
        }catch(NotificationException e){
          // Logged with the same recipient that was tried. Control then continues to the entry
          // below, so a notification failure never suppresses the log entry.
          logNotificationException(e, event, event.getContext().getUser(), "log.warning.deploymenteventlistener.unable.notify.user.start");
        }
        // Most actions use this two-element shape: the deployment first, then the acting user.
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.executed", participants);
        break;
      case DEPLOYMENT_EXECUTION_SUCCESSFUL:
        //notify the user
        try{
          // The completion notice is sent to whoever created the deployment, not to the user in
          // the event context.
          notificationServices.notifyAboutCompletedDeployment(event.getEventSource().getCreator(), event.getEventSource());
        }catch(NotificationException e){
          logNotificationException(e, event, event.getEventSource().getCreator(), "log.warning.deploymenteventlistener.unable.notify.user.completion");
        }
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.execution.successful", participants);
        break;
      case DEPLOYMENT_START_UP:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.started", participants);
        break;
      case DEPLOYMENT_START_UP_REQUEST:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.start.request", participants);
        break;
      case DEPLOYMENT_RESUME:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.resumed", participants);
        break;
      case DEPLOYMENT_RESUME_REQUEST:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.resume.request", participants);
        break;
      case DEPLOYMENT_SUSPEND:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.suspended", participants);
        break;
      case DEPLOYMENT_SUSPEND_REQUEST:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.suspend.request", participants);
        break;
      case DEPLOYMENT_STOP:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.stopped", participants);
        break;
      case DEPLOYMENT_STOP_REQUEST:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.stop.request", participants);
        break;
      // The failure notice goes to the creator, and the entry below lists only the deployment,
      // without the acting user.
      case DEPLOYMENT_FAIL:
        try{
          notificationServices.notifyAboutFailedDeployment(event.getEventSource().getCreator(), event.getEventSource());
        }catch(NotificationException e){
          logNotificationException(e, event, event.getEventSource().getCreator(), "log.warning.deploymenteventlistener.unable.notify.user.failed");
        }
        participants = new Resource[] { (Resource) event.getEventSource() };
        logDeploymentEvent(event, "deployment.failed", participants);
        break;
      case DEPLOYMENT_IN_ERROR:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.error", participants);
        break;
      // Attempts record only the deployment. No user is listed and nobody is notified.
      case DEPLOYMENT_ATTEMPT:
        participants = new Resource[] { (Resource) event.getEventSource() };
        logDeploymentEvent(event, "deployment.attempted", participants);
        break;
      case DEPLOYMENT_RESIZE:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.resize", participants);
        break;
      case DEPLOYMENT_PAUSE:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.pause", participants);
        break;
      case DEPLOYMENT_UNPAUSE:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.unpause", participants);
        break;
      case DEPLOYMENT_DELETION:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.deleted", participants);
        break;
      case DEPLOYMENT_DELETION_REQUEST:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.delete.request", participants);
        break;
      case DEPLOYMENT_DELETION_FAILED:
        try{
          // The notification goes to the acting user, and the failure message is built with that
          // user's name.
          notificationServices.notifyAboutFailedDeploymentDeletion(event.getContext().getUser(), event.getEventSource());
        }catch(NotificationException e){
          // Reuses the same warning key as the failed-deployment case, with the acting user as the
          // recipient name.
          logNotificationException(e, event, event.getContext().getUser(), "log.warning.deploymenteventlistener.unable.notify.user.failed");
        }
        participants = new Resource[] { (Resource) event.getEventSource()};
        logDeploymentEvent(event, "deployment.deletion.failed", participants);
        break;
      case DEPLOYMENT_SAVE:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.draft.saved", participants);
        break;
      case DEPLOYMENT_DUPLICATION:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.duplicated", participants);
        break;
      case DEPLOYMENT_BAN:
        // fire an event to the user
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.banned", participants);
        break;
      case DEPLOYMENT_SNAPSHOT:
        //notify the user
        try{
          // The snapshot notice goes to the acting user, unlike the virtual server snapshot cases
          // below, which pass the whole event.
          notificationServices.notifyAboutDeploymentSnapshot(event.getContext().getUser(), event.getEventSource());
        }catch(NotificationException e){
          logNotificationException(e, event, event.getContext().getUser(), "log.warning.deploymenteventlistener.unable.notify.user.failed");
        }
        participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.snapshot", participants);
        break;
      case DEPLOYMENT_DISCOVERY:
        participants = new Resource[] { (Resource) event.getEventSource()};
        logDeploymentEvent(event, "deployment.discovered", participants);
        break;
      case DEPLOYMENT_NOT_FOUND:
      	try{
          // The lost-deployment notice goes to the creator, and the entry lists only the
          // deployment, because no acting user is involved.
          notificationServices.notifyAboutLostDeployment(event.getEventSource().getCreator(), event.getEventSource());
        }catch(NotificationException e){
          logNotificationException(e, event, event.getEventSource().getCreator(), "log.warning.deploymenteventlistener.unable.notify.user.lost.deployment");
        }
        participants = new Resource[] { (Resource) event.getEventSource()};
        logDeploymentEvent(event, "deployment.lost", participants);
        break;
      case DEPLOYMENT_CONNECTED:
      	participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser()  };
        logDeploymentEvent(event, "deployment.connected", participants);
        break;
      case DEPLOYMENT_DISCONNECTED:
      	participants = new Resource[] { (Resource) event.getEventSource(), event.getContext().getUser()  };
        logDeploymentEvent(event, "deployment.disconnected", participants);
        break;
      case DEPLOYMENT_DELINQUENCE_CHECK_FAILED:
        try{
      	  // Only a notification is sent. The break that follows skips logDeploymentEvent, so a
      	  // failed delinquency check leaves no event entry.
      	  notificationServices.notifyAboutDeploymentDelinquenceCheckFailed(event.getEventSource().getCreator(), event.getEventSource());
        }catch(NotificationException e){
          logNotificationException(e, event, event.getEventSource().getCreator(), "log.warning.deploymenteventlistener.unable.notify.user.delinquency.check.failed");
        }
        break;
        
      case VIRTUAL_SERVER_CREDENTIALS_UPDATE:
        // The first event participant is required because it becomes the first element of the
        // participant array. An empty list is rejected before any entry is written.
        if( event.getEventParticipants().isEmpty() ){
          throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deploymenteventlistener.requires.vs.participant", new Object[]{event.getAction()}));
        }
        // Three elements: the first event participant, then the deployment, then the acting user.
        // Any further event participants are ignored.
        participants = new Resource[] { event.getEventParticipants().get(0), (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "virutalserver.credentials.updated", participants);
        break;
      case DEPLOYMENT_UPDATE_PROJECT_CHANGE:
        Resource sourceProject = null;
        // Exactly one event participant, the source project, is accepted. An empty list or two or
        // more participants go to the else branch and throw.
        if( event.getEventParticipants().size() == 1 ){
          sourceProject = event.getEventParticipants().get(0);
          // Order: deployment, source project, the deployment's current project.
          // logDeploymentEvent skips the current project because its ID matches the reloaded
          // project. A source project with another ID and the project resource type adds its
          // members, so users of both projects see the entry.
          participants = new Resource[] { (Resource) event.getEventSource(), sourceProject,  event.getEventSource().getProject()};
          logDeploymentEvent(event, "deployment.updated.project.change", participants);
        } else {
          throw new IllegalArgumentException("update.project.error");
        }
        break;
      case VIRTUAL_SERVER_CREATE_BACKUP:
        if( event.getEventParticipants().isEmpty() ){
          throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deploymenteventlistener.requires.vs.participant", new Object[]{event.getAction()}));
        }
        try{
          // The whole event is passed rather than a recipient, so the notification service chooses
          // whom to tell.
          notificationServices.notifyAboutBackupEvent(event);
        }catch(NotificationException e){
          // Logged at warning level with the action and the exception message, unlike
          // logNotificationException, which logs at fine level with the recipient and deployment
          // name.
          Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.billingeventslistener.unable.send.notification", new Object[]{event.getAction(), e.getMessage()}));
        }
        participants = new Resource[] { event.getEventParticipants().get(0), (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.create.backup", participants);
      	break;
      case VIRTUAL_SERVER_RESTORE_BACKUP:
        if( event.getEventParticipants().isEmpty() ){
          throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deploymenteventlistener.requires.vs.participant", new Object[]{event.getAction()}));
        }
        try{
          // Same flow as backup creation: participant check, event-based notification, warning on
          // failure, then a three-element entry.
          notificationServices.notifyAboutBackupEvent(event);
        }catch(NotificationException e){
          Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.billingeventslistener.unable.send.notification", new Object[]{event.getAction(), e.getMessage()}));
        }
        participants = new Resource[] { event.getEventParticipants().get(0), (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.restore.backup", participants);
        break;
      case VIRTUAL_SERVER_DELETE_ORIGINAL_EXECUTING:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.attempt.delete.original.workload", participants);
        break;
      case VIRTUAL_SERVER_DELETE_ORIGINAL_SUCCESS:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.delete.original.workload", participants);
        break;
      case VIRTUAL_SERVER_RESTORE_BACKUP_FAIL:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.restore.backup.fail", participants);
        break;
      case VIRTUAL_SERVER_DELETE_BACKUP:
        // A participant is required as for the other backup actions, but no notification is sent
        // for a deletion.
        if( event.getEventParticipants().isEmpty() ){
          throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deploymenteventlistener.requires.vs.participant", new Object[]{event.getAction()}));
        }
        participants = new Resource[] { event.getEventParticipants().get(0), (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.delete.backup", participants);
        break;
      case VIRTUAL_SERVER_ERROR:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "virtualserver.error", participants);
        break;
      case VIRTUAL_SERVER_PROPERTIES_UPDATE:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.virtualserver.properties.update", participants);
        break;
      case VIRTUAL_SERVER_PINNED:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.pin", participants);
        break;
      case VIRTUAL_SERVER_UNPINNED:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.unpin", participants);
        break;
      case VIRTUAL_SERVER_CONNECTED:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.virtual.machine.connected", participants);
        break;
      case VIRTUAL_SERVER_DISCONNECTED:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.virtual.machine.disconnected", participants);
        break;
      case STORAGE_ATTACH_FAIL:
        // Only the deployment is listed; no user is attached to a failed storage attachment entry.
        participants = new Resource[] { (Resource) event.getEventSource() };
        logDeploymentEvent(event, "add.disk.fail.warning", participants);
        break;
        
      case VIRTUAL_SERVER_CREATE_SNAPSHOT:
        if( event.getEventParticipants().isEmpty() ){
          throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deploymenteventlistener.requires.vs.participant", new Object[]{event.getAction()}));
        }
        try{
          // Snapshot creation and revert use the event-based snapshot notification. Failures are
          // logged at warning level and then the entry is still written.
          notificationServices.notifyAboutSnapshotEvent(event);
        }catch(NotificationException e){
          Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.billingeventslistener.unable.send.notification", new Object[]{event.getAction(), e.getMessage()}));
        }
        participants = new Resource[] { event.getEventParticipants().get(0), (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.create.snapshot", participants);        
        break;
      case VIRTUAL_SERVER_CREATE_SNAPSHOT_FAIL:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.create.snapshot.fail", participants);
        break;
      case VIRTUAL_SERVER_REVERT_TO_SNAPSHOT:
        if( event.getEventParticipants().isEmpty() ){
          throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deploymenteventlistener.requires.vs.participant", new Object[]{event.getAction()}));
        }
        try{
          notificationServices.notifyAboutSnapshotEvent(event);
        }catch(NotificationException e){
          Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.billingeventslistener.unable.send.notification", new Object[]{event.getAction(), e.getMessage()}));
        }
        participants = new Resource[] { event.getEventParticipants().get(0), (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.revert.to.snapshot", participants);
        break;
      case VIRTUAL_SERVER_REVERT_TO_SNAPSHOT_FAIL:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.revert.to.snapshot.fail", participants);
        break;
      case VIRTUAL_SERVER_DELETE_SNAPSHOT:
        // Deleting a snapshot requires a participant for the entry, but sends no notification.
        if( event.getEventParticipants().isEmpty() ){
          throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deploymenteventlistener.requires.vs.participant", new Object[]{event.getAction()}));
        }
        participants = new Resource[] { event.getEventParticipants().get(0), (Resource) event.getEventSource(), event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.delete.snapshot", participants);
        break;
      case VIRTUAL_SERVER_DELETE_SNAPSHOT_FAIL:
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser() };
        logDeploymentEvent(event, "deployment.delete.snapshot.fail", participants);
        break;
      case DEPLOYMENT_EXPIRED:
        try{
          // The expiry notice goes to the creator, while the entry lists the deployment and the
          // acting user.
          notificationServices.notifyAboutExpiredDeployment(event.getEventSource().getCreator(), event.getEventSource());
        }catch(NotificationException e){
          logNotificationException(e, event, event.getEventSource().getCreator(), "log.warning.deploymenteventlistener.unable.notify.user.expired");
        }
        participants = new Resource[] { (Resource) event.getEventSource(),  event.getContext().getUser()  };
        logDeploymentEvent(event, "deployment.expired", participants);
        break;
      case DEPLOYMENT_BEFORE_EXPIRATION:
        try{
          // Sent ahead of expiry with its own warning key, so failures are distinguishable from
          // those of the expired case.
          notificationServices.notifyAboutPreExpiredDeployment(event.getEventSource().getCreator(), event.getEventSource());
        }catch(NotificationException e){
          logNotificationException(e, event, event.getEventSource().getCreator(), "log.warning.deploymenteventlistener.unable.notify.user.preexpired");
        }
        participants = new Resource[] { (Resource) event.getEventSource(),   event.getContext().getUser()  };
        logDeploymentEvent(event, "deployment.before.expiration", participants);
        break;
      case VIRTUAL_SERVER_MIGRATE_REQUEST:
        // The migration actions only record entries. None of them notifies anyone.
        participants = new Resource[] { (Resource) event.getEventSource(),   event.getContext().getUser()  };
        logDeploymentEvent(event, "virtual.machine.migration.request", participants);
        break;
      case VIRTUAL_SERVER_MIGRATION_STARTED:
        participants = new Resource[] { (Resource) event.getEventSource(),   event.getContext().getUser()  };
        logDeploymentEvent(event, "virtual.machine.migration.started", participants);
        break;
      case VIRTUAL_SERVER_MIGRATION_COMPLETE:
        participants = new Resource[] { (Resource) event.getEventSource(),   event.getContext().getUser()  };
        logDeploymentEvent(event, "virtual.machine.migration.complete", participants);
        break;
      case VIRTUAL_SERVER_MIGRATION_FAILED:
        participants = new Resource[] { (Resource) event.getEventSource(),   event.getContext().getUser()  };
        logDeploymentEvent(event, "virtual.machine.migration.failed", participants);
        break;
      // Unhandled actions end here silently without an exception.
      default:
        break;
    }
  }
  
  /**
   * Writes one entry for msg. When the deployment has a project, the entry is addressed to a
   * computed list of user IDs; otherwise it is recorded as a user event with the same
   * participants.
   */
  private void logDeploymentEvent(DeploymentEvent event, String msg, Resource[] participants) {
    // The factory is null when the lookup in notify threw or returned null.
    if (eventServicesFactory == null) {
      // Logged at fine level and then returns, so every action skips its entry for the rest of
      // this call while notifications already sent are unaffected.
      Log.getInstance().fine("Event Services Factory is not registered, no events will be logged.");
      return;
    }
    // A new EventLogger bound to this event's context is created for each entry.
    EventLogger eventLogger = new EventLogger(eventServicesFactory.newEventServices(event.getContext()), event.getContext());
    // Non-null here because notify rejects null sources. Its project may be null, and that selects
    // the user-event branch.
    Deployment deployment = event.getEventSource();
    Project currentProject = deployment.getProject();
    
    if (deployment != null && currentProject != null) {
      
      // reload the project with its full details
      currentProject = projectServicesFactory.newProjectServices(event.getContext()).getProjectDetailById(currentProject.getId());
      
      // The audience starts with the member IDs of the reloaded project.
      Collection<String> projUserIds = User.getUserIds(currentProject.getMembers());
      // A public project widens the audience to every user of its domain.
      if (currentProject.isPublicProject()) {
        projUserIds.addAll(User.getUserIds(currentProject.getDomain().getUsers()));
      }
      
      // A participant is examined only if its resource type equals the project type, ignoring
      // case, and its ID differs from the current project's. Users, deployments and the current
      // project itself add nothing.
      for (Resource participant : participants) {
        if (ResourceType.PROJECT.toString().equalsIgnoreCase(participant.getResourceType())
            && !participant.getId().equals(currentProject.getId())) {
          // if we have participant information that is a different project
          // then we assume this is a move, log it for the legacy project as well
          Project oldProject = (Project) participant;
          // Example: participants deployment, A, B with B as the current project. A adds its
          // members, plus its domain users if public, while B is skipped by the ID check.
          projUserIds.addAll(User.getUserIds(oldProject.getMembers()));
          if (oldProject.isPublicProject()) {
            projUserIds.addAll(User.getUserIds(oldProject.getDomain().getUsers()));
          }
        }
      }

      // The participants array is passed through unchanged alongside the collected user IDs.
      eventLogger.logEvent(msg, projUserIds, participants);
    } else {
      // Without a project no audience list is built, and the entry goes through the user-event
      // path with only the message and participants.
      eventLogger.logUserEvent(msg, participants);
    }
    
  }

  /**
   * Reports DeploymentEvent as the event type this listener handles.
   */
  @Override
  public Class<DeploymentEvent> getEventClass() {
    return DeploymentEvent.class;
  }
  
  /**
   * Records a failed notification at fine level. The notification exception is never rethrown.
   */
  private void logNotificationException(NotificationException e, DeploymentEvent event, User user, String msgId){
    // A null recipient becomes an empty name so the message can still be built.
    String userName = user == null?"":user.getUsername();
    // Arguments in order: recipient name, deployment name, exception message, explanation,
    // response. The message key decides how they are shown.
    Log.getInstance().fine(
        MESSAGES.getDetailedMessage(msgId, new Object[]{userName, event.getEventSource().getName(), e.getMessage(), e.getExplanation(), e.getResponse()}));
  }
  
  /**
   * Returns a localized label rather than any per-instance state.
   */
  @Override
  public String toString() {
    return MESSAGES.getString("tostring.deploymenteventlistener");
  }

}

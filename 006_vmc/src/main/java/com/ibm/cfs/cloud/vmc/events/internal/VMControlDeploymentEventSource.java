package com.ibm.cfs.cloud.vmc.events.internal;

import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.cloud.vmc.finders.internal.ProgressFinder;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.cloud.vmc.internal.VMControlCloud;
import com.ibm.cfs.cloud.vmc.io.internal.Converter;
import com.ibm.cfs.cloud.vmc.io.internal.JobActivationConverter;
import com.ibm.cfs.cloud.vmc.jms.exception.JMSMessageSequenceException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.VirtualServer.State;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.DeploymentEvent.Action;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.base.client.util.DirectorClientUtils;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.resources.JobActivation;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.transport.TransportListener;

/**
 * Deployments in VMControl are primarily workloads. Therefore, this VMControl
 * specific subscriber listens to the proper topics and creates proper 
 * DeploymentEvents based on the messages.
 */
public class VMControlDeploymentEventSource implements EventSource<DeploymentEvent>, 
		MessageListener, TransportListener {

	private List<EventListener<DeploymentEvent>> deploymentListeners;
	private VMControlCloud cloud;
	private VMControlTopicSubscriber vmcSub;
	/**
	 * Entries here and in workloadsBeingCreatedAndDoubleCheckRun are added and removed only from
	 * tasks running on the queue mapped to that workload id. So all changes for one id happen on
	 * one thread.
	 */
	private Set<String> workloadsBeingCreated;
	private Set<String> workloadsBeingCreatedAndDoubleCheckRun;
	private ScheduledExecutorService scheduleService;
	private ScheduledExecutorService[] scheduleMsgQueueService;
	private DirectorClient directorClient;
	private Map<String, ScheduledExecutorService> workloadQueueMapping;
	private Map<String, String> vsToWorkloadCache;
	/**
	 * Starts at 0, so queue 0 is given to a workload only after the counter wraps.
	 */
	private Integer workloadQueueNext = new Integer(0);


	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	// This value is used to wait for the workload deployment/Execution double check
	private static final long DOUBLE_CHECK_DELAY = 20;
	
	// This value is used to wait for the virtual server properties update job complete.
	private static final int JOB_COMPLETE_TIME_OUT = 2;
	
	private static final int JOB_QUERY_INTERVAL = 5;
	
	private static final int MSG_EXECUTOR_POOL_SIZE = 5;
	

	public VMControlDeploymentEventSource(String hostname, String username,
			String password, File keyStore, String keyStorePassword, 
			Integer sslPort, Boolean sslEnable, VMControlCloud cloud) {
		 // Nothing is received until start() is called.
		 vmcSub = new VMControlTopicSubscriber(hostname, username, password, keyStore, keyStorePassword, sslPort, sslEnable);

		deploymentListeners = new ArrayList<EventListener<DeploymentEvent>>();

		addTopicConsumers(cloud);

		vmcSub.setListener(this);
		vmcSub.addTransportListener(this);

		scheduleService = new ScheduledThreadPoolExecutor(MSG_EXECUTOR_POOL_SIZE);
		
		scheduleMsgQueueService = new ScheduledExecutorService[MSG_EXECUTOR_POOL_SIZE];
		for(int i = 0; i< MSG_EXECUTOR_POOL_SIZE; i++){
			// Each queue has exactly one thread, so tasks given to it run one at a time, in order.
			// All messages for one workload go to the same queue, which keeps that workload's
			// events in order. Several workloads share each queue.
			scheduleMsgQueueService[i] = new ScheduledThreadPoolExecutor(1);

		}

		workloadQueueMapping = Collections.synchronizedMap(new HashMap<String, ScheduledExecutorService>());
		
		vsToWorkloadCache = Collections.synchronizedMap(new HashMap<String, String>());

		workloadsBeingCreated = Collections.synchronizedSet(new HashSet<String>());
		workloadsBeingCreatedAndDoubleCheckRun = Collections.synchronizedSet(new HashSet<String>());
		
		directorClient = cloud.getDirectorClient();
		
		this.cloud = cloud;

	}

	/**
	 * Listeners are deduplicated by class name. A second instance of a class already registered is
	 * silently ignored, while removal below matches by equals.
	 */
	@Override
	public void addEventListener(EventListener<DeploymentEvent> listener) {
		// Do not add the listener if it is already there.
		boolean sameListener = false;
		for (EventListener<DeploymentEvent> tempListener : deploymentListeners) {
			if (tempListener.getClass().getName()
					.equals(listener.getClass().getName())) {
				sameListener = true;
				break;
			}
		}
		if (!sameListener) {
			deploymentListeners.add(listener);
		}
	}

	@Override
	public void removeEventListener(EventListener<DeploymentEvent> listener) {
		deploymentListeners.remove(listener);
	}

	/**
	 * This method is responsible for notifying all of the deployment event listeners
	 * based on the provided deployment event.
	 */
	@Override
	public void notifyListeners(DeploymentEvent event) {
		// Listeners run on the calling executor thread, one after another. An exception from one
		// skips the rest and is caught by the task's handler.
		for (EventListener<DeploymentEvent> listener : deploymentListeners) {
			Log.getInstance().fine(new StringBuilder("Notifying ").append(listener).append(" about deployment event ").append(event).append("...").toString());
			listener.notify(event);
			Log.getInstance().fine(new StringBuilder("Listener ").append(listener).append(" notified.").toString());
		}
	}
	
	private ScheduledExecutorService getScheduledExecutorServiceFromQueue(){
		// Hands out the per-workload queues in turn: workloadQueueNext starts at 0, so the first
		// workload gets queue 1, then 2, 3, 4, then 0, then 1 again. This is only called inside
		// the lock in createWorkloadOidMapping, which keeps the read-and-advance of the counter
		// from running on two threads at once.
		if(workloadQueueNext == MSG_EXECUTOR_POOL_SIZE-1){
			workloadQueueNext = 0;
			return 	scheduleMsgQueueService[workloadQueueNext];
		}else{
			workloadQueueNext += 1;
			return 	scheduleMsgQueueService[workloadQueueNext];
		}
	}

	private class JMSMsgProcessThread implements Runnable {
		private Message message;
		private String workloadOid;
		private String threadType;
		private String oid;

		public JMSMsgProcessThread(Message message, String workloadOid, String oid, String threadType) {
			this.message = message;
			this.workloadOid = workloadOid;
			this.threadType = threadType;
			this.oid = oid;
		}

		@Override
		public void run() {
			// Safe cast, because onMessage queues only TextMessage instances.
			TextMessage txtMsg = (TextMessage) message;
			String messageId = null;
			try {
				messageId = message.getJMSMessageID();
				Log.getInstance().fine(new StringBuilder("Process JMS message: ").
						append(message.getJMSMessageID()).append(". Resource ID: ").
						append(oid).append(", workload ID: ").append(workloadOid).toString());
				// An unknown thread type does nothing.
				if("WorkloadInstance".equals(threadType)){
					handleWorkload(txtMsg, workloadOid);	
				}else if("Server".equals(threadType)){
					handleServer(txtMsg, workloadOid, oid);
				} else if("job".equals(threadType)) {
					handleJobMessage(txtMsg);
				} else if("VirtualAppliance".equals(threadType)) {
					handleEventMessage(txtMsg, workloadOid);
				}
			} catch (JMSException e) {
				Log.getInstance().severe(
						MESSAGES.getDetailedMessage(
								"error.reading.jms",
								new Object[] { BrandingInfo
										.getInstance()
										.getVMControlName() }));
			} catch (JMSMessageSequenceException e) {
				Log.getInstance().severe(MESSAGES.getDetailedMessage("exception.vmc.jms.message.sequence"));
			} catch (ParserException e) {
				Log.getInstance().severe(MESSAGES.getDetailedMessage("error.parsing.json.request"));
			} catch (Exception e) {
				// Catching everything here logs the failure. Otherwise the scheduled executor
				// would keep it unseen in the task's future. This includes NumberFormatException
				// from a non-numeric state code.
				Log.getInstance().warning(MESSAGES.getDetailedMessage(
						"error.handle.jms.message",
						new Object[] { workloadOid, oid, messageId, e.getMessage() }));
			} finally {
				Log.getInstance().fine(new StringBuilder("Process JMS message: ").
						append(messageId).append(" is finished, resource ID: ").append(oid).
						append(", workload ID: ").append(workloadOid).toString());
			}
		}
	}

	/**
	 * This method is responsible for getting JMS messages off of the Message Broker
	 * and to handle the associated events.
	 */
	public void onMessage(Message message) {
		// Do not process the message if it is not an instance of
		// TextMessage.
		if (!(message instanceof TextMessage)) {
			return;
		}

		// Initialize the message.
		TextMessage txtMsg = (TextMessage) message;
		
		try {
			// Only try logging the fine grained message details if the the current
			// logging level is actually set to FINE.
			if (Log.getInstance().isLoggable(Level.FINE)) {
				// Build up the whole message for the message log.
				String messageStr = new StringBuilder("[JMS] - Reading message: ").append(message.getJMSMessageID()).append(System.getProperty("line.separator")).toString();
				// This assumes the broker delivers ActiveMQ text messages.
				messageStr += new StringBuilder("Body: ").append(((ActiveMQTextMessage) message).getText()).append(System.getProperty("line.separator")).toString();
				// Display the properties
				@SuppressWarnings("unchecked")
				Enumeration<String> propNames = message.getPropertyNames();
				messageStr += new StringBuilder("Properties: ").append(System.getProperty("line.separator")).toString();
				while (propNames != null && propNames.hasMoreElements()) {
					String propName = propNames.nextElement();
					messageStr += new StringBuilder("\t- ").append(propName).append(" -> ").append(message.getStringProperty(propName)).toString();
				}
	
				Log.getInstance().fine(messageStr);
			}
	
			// Determine what to do depending on which topic is being used.
			String txtTopicStr = txtMsg.getJMSDestination().toString();
			// Topics are told apart by substring match on the destination's text form.
			if (txtTopicStr.contains("Director.manageableelementservice.manageableelement")) {
				// Determine the type of object.
				String objType = txtMsg.getStringProperty("ObjectType");
				String oid = txtMsg.getStringProperty("OID");
				if ("WorkloadInstance".equals(objType)) {
					// A workload's own OID is its queue key, the same key its servers resolve to.
					putIntoExecutor(message, oid, oid, "WorkloadInstance");
	
				} else if ("Server".equals(objType)) {
					// Server messages run on their owning workload's queue, so server and workload
					// events for one deployment stay in order. The lookup may call Director on the
					// message-delivery thread. A server that is not tied to exactly one workload
					// is dropped here.
					String workloadOid = getWorkloadIdforVs(oid);
					if(workloadOid == null){
						return;
					}
					
					putIntoExecutor(message, workloadOid, oid, "Server");
				}
	
			} else if(txtTopicStr.contains("Director.jobs.activation")) {
				// All job messages go to queue 0, which also serves every workload mapped to index
				// 0. A job message waiting for its job to finish there delays those workloads'
				// messages too.
				scheduleMsgQueueService[0].schedule(new JMSMsgProcessThread(message, null, null, "job"), 0, TimeUnit.SECONDS);
				
			} else if (txtTopicStr.contains("Director.eventservice.events")) {
				// A message without a workload id in its event details is dropped.
				VMCJMSEventMessageBody messageBody = new JMSEventMessageBodyParser(txtMsg.getText()).parse();
				
				String oid = messageBody.getEventDetail("WorkloadInstance ID");
				if(oid == null) {
					return ;
				}
				
				putIntoExecutor(message, oid, oid, "VirtualAppliance");
			}
		} catch (JMSException e) {
			Log.getInstance().severe(
					MESSAGES.getString(
							"error.reading.jms",
							new Object[] { BrandingInfo
									.getInstance()
									.getVMControlName() }));
		} catch (JMSMessageSequenceException e) {
			Log.getInstance().severe(MESSAGES.getString("exception.vmc.jms.message.sequence"));
		} catch (ParserException e) {
			Log.getInstance().severe(MESSAGES.getString("error.parsing.json.request"));
		}
		
		Log.getInstance().fine("Exiting Method");
	}
	


	private String getWorkloadIdforVs(String oid) throws ParserException, ConnectionFailureException{
		// Only found ids are cached. A server with no single workload is looked up again on its
		// next message. Entries are dropped when the server is deleted.
		if(vsToWorkloadCache.containsKey(oid)){
			return vsToWorkloadCache.get(oid);
		}else{
			String workloadOid = getVirtualServerRelatedDeploymentOid(oid);
			if(workloadOid == null){
				return null;
			}
			vsToWorkloadCache.put(oid, workloadOid);
			return workloadOid;
		}
	}
	
	/**
	 * put JMS message to a corresponding ScheduledExecutorService
	 * @param message
	 * @param workloadOid
	 * @param oid
	 * @param threadType
	 */
	private void putIntoExecutor(Message message, String workloadOid, String oid, String threadType) {
		/**
		 * Create mapping for workloadOid and ScheduledExecutorService if not already created
		 */
		createWorkloadOidMapping(workloadOid);
		
		/*
		 * to make sure each of thread for a workload is process only one JMS message at a time.
		 * Use the ScheduledExecutorService corresponding to the workloadOid to process the JMS messages sequentially
		 */
		workloadQueueMapping.get(workloadOid).schedule(new JMSMsgProcessThread(message, workloadOid, oid, threadType), 0, TimeUnit.SECONDS);
		
	}

	private void putIntoExecutorForDeploy(String workloadOid) {
		/**
		 * Create mapping for workloadOid and ScheduledExecutorService if not already created
		 */
		createWorkloadOidMapping(workloadOid);
		
		/*
		 * to make sure each of thread for a workload is process only one JMS message at a time.
		 * Use the ScheduledExecutorService corresponding to the workloadOid to process the JMS messages sequentially
		 */
		workloadQueueMapping.get(workloadOid).schedule(new VMControlDeploymentDoubleCheckTask(workloadOid), DOUBLE_CHECK_DELAY, TimeUnit.SECONDS);
		
	}

	private void createWorkloadOidMapping(String oid) {
		// Locks on the synchronized map itself, so the check and the put form one step. Each id
		// keeps the same queue until its workload is deleted.
		synchronized (workloadQueueMapping) {
			if (!workloadQueueMapping.containsKey(oid)) {
				workloadQueueMapping.put(oid, getScheduledExecutorServiceFromQueue());
			}
		}
	}
	
	private void handleEventMessage(TextMessage txtMsg, String rawDeploymentOid) {
		// Runs the double check at once on a deploy-success event, but only during creation and
		// only when no delayed check is pending.
		if(workloadsBeingCreated.contains(rawDeploymentOid) && !workloadsBeingCreatedAndDoubleCheckRun.contains(rawDeploymentOid)){
			new VMControlDeploymentDoubleCheckTask(rawDeploymentOid).run();
		}
	}

	private void handleJobMessage(TextMessage txtMsg) throws JMSException, ParserException, ConnectionFailureException {
		
		// The numeric progress property is turned into text to compare with PROGRESS_100. Messages
		// for jobs still in progress are ignored.
		String progress = String.valueOf(txtMsg.getLongProperty(JMSMessageConstants.PROGRESS));
		
		if(JMSMessageConstants.PROGRESS_100.equals(progress)) {
			handleCompletedJob(txtMsg);	
		}

	}
	
	private void handleCompletedJob(TextMessage txtMsg) throws JMSException, ParserException, ConnectionFailureException {
		DirectorClientUtils utils = new DirectorClientUtils(directorClient);

		String jobOID = txtMsg.getStringProperty(JMSMessageConstants.JOB_ID);
		String activationOID = txtMsg.getStringProperty(JMSMessageConstants.ACTIVATION_ID);
		String targets = txtMsg.getStringProperty(JMSMessageConstants.TARGETS);

		// Blocks the queue-0 thread until the job completes or the wait gives up. A timeout is
		// logged and no event is sent.
		JobActivation jobActivationResults = utils.waitForJobActivationCompletion(jobOID, activationOID, JOB_COMPLETE_TIME_OUT, JOB_QUERY_INTERVAL);

		if ("TimedOut".equals(jobActivationResults.getStatus())) {
			Log.getInstance().warning(
					MESSAGES.getDetailedMessage(
							"log.wait.for.job.complete.timeout",
							new Object[] { BrandingInfo.getInstance()
									.getDirectorName() }));
			return ;
		}
		
		Converter<JobActivation, Results> converter = new JobActivationConverter();
		Results results = converter.convert(jobActivationResults);
		if(results.success()) {
			String[] targetArr = targets.split(",");
			if(targetArr.length > 0) {
				String vsOID = targetArr[0];
				// Only the first target server, and its first related workload, are reported.
				RESTResourceList<DirectorResource> relatedWorkloadList = directorClient.getRelatedResource(DirectorResourceType.Server, vsOID, DirectorResourceType.WorkloadInstance);
				
				if(relatedWorkloadList.isEmpty()) {
					return ;
				}
				
				DirectorResource targetWorkload = relatedWorkloadList.get(0);
				Deployment deployment = getDeploymnetWithCloudInfo(targetWorkload.getId());
				sendNotification(deployment, Action.VIRTUAL_SERVER_PROPERTIES_UPDATE, null);
			} 
		} 
	}
	
	private void handleWorkload(TextMessage txtMsg, String rawDeploymentOid) throws JMSException, JMSMessageSequenceException, ParserException {

		String evtType = txtMsg.getStringProperty("EventType");
		// The id is added to workloadsBeingCreated before the notification and the state
		// processing. That way the state in the creation message is treated as part of the
		// creation, not as a plain start or stop.
		if ("CREATED_EVENT".equals(evtType)) {
			// Get the deployment information from the VMControlCloud adapter.
			Deployment deployment = getDeploymnetWithCloudInfo(rawDeploymentOid);

			// A workload the cloud cannot return is not tracked, so its later state changes are
			// reported as plain start and stop events.
			if (deployment == null) {
				return;
			}

			// If the workload has been created before, throw a
			// JMSMessageSequenceException
			if (workloadsBeingCreated.contains(rawDeploymentOid)) {
				throw new JMSMessageSequenceException(
						MESSAGES.getString("workload.has.been.created.before"));
			} else {
				workloadsBeingCreated.add(rawDeploymentOid);

			}

			sendNotification(deployment, Action.DEPLOYMENT_CREATION, null);
			processOperatingStateChange (rawDeploymentOid, txtMsg);
		} else if ("PROP_CHANGE_EVENT".equals(evtType)) {
			String changedProp = txtMsg.getStringProperty("ChangedProperties");
			// The checks are independent, so one message listing several properties can fire
			// several notifications.
			if (changedProp.contains("OperatingState")) {
				processOperatingStateChange (rawDeploymentOid, txtMsg);
			}
			
			if (changedProp.contains("Description")
				|| changedProp.contains("DisplayName")) {
				sendWorkloadStateChangeNotification(rawDeploymentOid, Action.DEPLOYMENT_UPDATE_PROPERTY_CHANGE);
			}
			
			if (changedProp.contains("HighlyAvailable")
				 || changedProp.contains("HARelocation")){
				sendWorkloadStateChangeNotification(rawDeploymentOid, Action.DEPLOYMENT_RESIILIENT_CHANGE);
			}
		
		} else if ("DELETED_EVENT".equals(evtType)) {
			// Get the deployment information from the VMControlCloud adapter.
			Deployment deployment = getDeploymnetWithCloudInfo(rawDeploymentOid);
			// A deleted workload may no longer be returned by the cloud. Listeners then get a bare
			// Deployment with only its id and the latest progress text as logs.
			if (deployment == null) {
				deployment = new Deployment();
				deployment.setCloudId(rawDeploymentOid);
				// Get latest workload Progress information
				ProgressFinder progressFinder = new ProgressFinder(cloud, deployment);
				String progress = progressFinder.getProgress(rawDeploymentOid);
				
				deployment.setDeploymentLogs(progress);
				
			} 
			// Clear the workload being created queue;
			workloadQueueMapping.remove(rawDeploymentOid);
			// With the id gone, a double check still pending for it finds nothing to do. A later
			// message for the same id gets a new queue.
			workloadsBeingCreated.remove(rawDeploymentOid);

			sendNotification(deployment, DeploymentEvent.Action.DEPLOYMENT_DELETION, null);
		}
	}

	/**
	 * While a workload is being created, STARTED and STOPPED do not go to listeners directly. The
	 * first one schedules a delayed double check and marks it pending. A later one, while that
	 * check is still pending, runs the check at once on this thread. The check clears the pending
	 * mark, so when the delayed copy fires it finds nothing to do unless the workload was put
	 * back. Outside creation they become start and stop events. FAILED, IN_ERROR and SUSPENDED
	 * always notify. Any other code, including -1 for a missing state, is ignored.
	 */
	private void processOperatingStateChange (String rawDeploymentOid, TextMessage txtMsg) throws ParserException, JMSException {
		int wlStateCode = getOperatingStateFromJMSMessage(txtMsg);
		
		if(wlStateCode == JMSMessageConstants.OperatingState.STARTED.getStateCode()) {
			// Handle the workload being newly created
			if(workloadsBeingCreated.contains(rawDeploymentOid)) {
				// We only want to run one new
				// VMControlDeploymentDoubleCheckTask for the workload
				// later.
				// Because the deployment event normally comes in group,
				// we want a bit delay before double check to save the
				// utilization of the bandwidth of the product side.
				if(workloadsBeingCreatedAndDoubleCheckRun.contains(rawDeploymentOid)){
					 new VMControlDeploymentDoubleCheckTask(rawDeploymentOid).run();
					}else{
						// Scheduling before marking cannot race. The delayed task runs on this
						// same single-thread executor, which is busy with the current message for
						// at least the next 20 seconds.
						putIntoExecutorForDeploy(rawDeploymentOid);
						workloadsBeingCreatedAndDoubleCheckRun.add(rawDeploymentOid);
					}
				} else {
					    sendWorkloadStateChangeNotification(rawDeploymentOid, Action.DEPLOYMENT_START_UP);
				    }
				} else if(wlStateCode == JMSMessageConstants.OperatingState.STOPPED.getStateCode()) {
					if(workloadsBeingCreated.contains(rawDeploymentOid)) {
						if(workloadsBeingCreatedAndDoubleCheckRun.contains(rawDeploymentOid)){
							 new VMControlDeploymentDoubleCheckTask(rawDeploymentOid).run();
							}else{
								putIntoExecutorForDeploy(rawDeploymentOid);
								workloadsBeingCreatedAndDoubleCheckRun.add(rawDeploymentOid);
							}
					} else {
				     sendWorkloadStateChangeNotification(rawDeploymentOid, Action.DEPLOYMENT_STOP);
					}
				} else if(wlStateCode == JMSMessageConstants.OperatingState.FAILED.getStateCode()){
					sendWorkloadStateChangeNotification(rawDeploymentOid, Action.DEPLOYMENT_FAIL);
				} else if(wlStateCode == JMSMessageConstants.OperatingState.IN_ERROR.getStateCode()){
					sendWorkloadStateChangeNotification(rawDeploymentOid, Action.DEPLOYMENT_IN_ERROR);
				}else if(wlStateCode == JMSMessageConstants.OperatingState.SUSPENDED.getStateCode()){
					sendWorkloadStateChangeNotification(rawDeploymentOid, Action.DEPLOYMENT_SUSPEND);
				}

	}

	private Deployment getDeploymnetWithCloudInfo(String workloadId) {
		Deployment deployment = this.cloud.getDeployment(workloadId);
		if(deployment != null){
			deployment.setCloudInfo(cloud.getCloudInfo());
		}
		return deployment;
	}
	
	private void sendWorkloadStateChangeNotification(String rawDeploymentOid, Action action){
		Deployment deployment = getDeploymnetWithCloudInfo(rawDeploymentOid);
		if(deployment == null){
			return;
		}
		sendNotification(deployment, action, null) ;
	}

	/**
	 * This method handles all server events.
	 * 
	 * @param txtMsg
	 * @param workloadOid
	 * @param vsOid
	 * @throws JMSException
	 * @throws ParserException 
	 * @throws ConnectionFailureException 
	 */
	private void handleServer(TextMessage txtMsg, String workloadOid, String vsOid) throws JMSException, ConnectionFailureException, ParserException {

		String evtType = txtMsg.getStringProperty("EventType");
		if ("CREATED_EVENT".equals(evtType)) {
			// For the newly created virtual server, only notify if the
			// workload deployment can be found.
			Deployment deployment = getDeploymnetWithCloudInfo(workloadOid);
			if(deployment == null){
				return;
			}
				sendNotification(deployment, Action.VIRTUAL_SERVER_CREATION, null);
			} else {
				// Apart from creation, listeners get a bare Deployment holding only the workload
				// id and this one server, with its state set from the message.
				Deployment deployment = new Deployment();
				deployment.setCloudId(workloadOid);
				VirtualServer vs = new VirtualServer();
				vs.setCloudId(vsOid);
				deployment.addVirtualServer(vs);
				if ("PROP_CHANGE_EVENT".equals(evtType)) {
					String changedProp = txtMsg.getStringProperty("ChangedProperties");

					if (changedProp.contains("OperatingState")) {
						int wlStateCode = getOperatingStateFromJMSMessage(txtMsg);

						if(wlStateCode == JMSMessageConstants.OperatingState.STARTED.getStateCode()){
							vs.setState(State.RUNNING);
							sendNotification(deployment, Action.VIRTUAL_SERVER_START_UP, null);
						} else if(wlStateCode == JMSMessageConstants.OperatingState.STARTING.getStateCode()) {
							vs.setState(State.BOOTING);
							sendNotification(deployment, Action.VIRTUAL_SERVER_STARTING, null);
						} else if(wlStateCode == JMSMessageConstants.OperatingState.STOPPED.getStateCode()) {
							vs.setState(State.STOPPED);
							sendNotification(deployment, Action.VIRTUAL_SERVER_STOP, null);
						} else if(wlStateCode == JMSMessageConstants.OperatingState.STOPPING.getStateCode()) {
							vs.setState(State.STOPPING);
							sendNotification(deployment, Action.VIRTUAL_SERVER_STOPPING, null);
						} else if(wlStateCode == JMSMessageConstants.OperatingState.IN_ERROR.getStateCode()) {
							vs.setState(State.ERROR);
							sendNotification(deployment, Action.VIRTUAL_SERVER_ERROR, null);
						}
					}
					
					if(changedProp.contains("VirtualServerCapabilities")) {
						int vsCapabilityCode = getVSCapabilitiesJMSMessage(txtMsg);
						deployment = getDeploymnetWithCloudInfo(workloadOid);
						// Capability code 1 means pinned and 0 means unpinned. A missing or empty
						// value also yields 0, so it is reported as unpinned. Any other code sends
						// nothing.
						switch(vsCapabilityCode) {
						
							case 0:
								sendNotification(deployment, 
										Action.VIRTUAL_SERVER_UNPINNED, null);
								break;
							case 1:
								sendNotification(deployment, 
										Action.VIRTUAL_SERVER_PINNED, null);
								break;
						}
					}
					if(changedProp.contains("RemoteRestartStatus")) {
						deployment = getDeploymnetWithCloudInfo(workloadOid);
						sendNotification(deployment, 
								Action.VIRTUAL_SERVER_PROPERTIES_UPDATE, null);
					}
					
				} else if ("DELETED_EVENT".equals(evtType)) {
					// Dropped so that a reused server id is resolved again.
					vsToWorkloadCache.remove(vsOid);
					sendNotification(deployment, Action.VIRTUAL_SERVER_DELETION, null);
				}
			}
	}
	
	/**
	 * This method returns the OID of the deployment associated to the provided
	 * virtual server OID, or null if there is not exactly one.
	 * 
	 * @param virtualServerOid
	 * @return
	 * @throws ParserException
	 * @throws ConnectionFailureException 
	 */
	private String getVirtualServerRelatedDeploymentOid (String virtualServerOid) throws ParserException, ConnectionFailureException {
		RESTResourceList<DirectorResource> workloadList = directorClient.getRelatedResource(DirectorResourceType.Server, virtualServerOid, DirectorResourceType.WorkloadInstance);
		// Zero or several related workloads both give null, and the caller then drops the server
		// message.
		if(workloadList.size() != 1){
			return null;
		}else{
			return workloadList.get(0).getId();
		}
	}

	/**
	 * This method returns the operating state code based on the JMS message
	 * 
	 * @param txtMsg
	 * @return
	 * @throws JMSException
	 * @throws ParserException
	 */
	private int getOperatingStateFromJMSMessage (TextMessage txtMsg) throws JMSException, ParserException {
		JMSMessageBodyParser jmsParser = new JMSMessageBodyParser(txtMsg.getText());
		VMCJMSMessageBody msgBody = jmsParser.parse();
		String optState = msgBody.getChangedPropMap().get("OperatingState");
		// A missing or empty state gives -1, which matches no handled state. Non-numeric text
		// throws NumberFormatException.
		if(optState == null || "".equals(optState)){
			return -1;
		} else {
			return Integer.parseInt(optState);
		}
	}

	private int getVSCapabilitiesJMSMessage(TextMessage txtMsg) throws JMSException, ParserException {
		JMSMessageBodyParser jmsParser = new JMSMessageBodyParser(txtMsg.getText());
		VMCJMSMessageBody msgBody = jmsParser.parse();
		String VSCapabilitiesCode = msgBody.getChangedPropMap().get("VirtualServerCapabilities");
		if(VSCapabilitiesCode == null || "".equals(VSCapabilitiesCode)){
			return 0;
		} else {
			return Integer.parseInt(VSCapabilitiesCode);
		}
	}
	
	/**
	 * This method is responsible for creating and notifying all of the
	 * listeners of a DeploymentEvent after the Action type and the
	 * Deployment has been provided.
	 * 
	 * @param vmcDeployment
	 * @param action
	 * @param context
	 */
	private void sendNotification(Deployment vmcDeployment,
			DeploymentEvent.Action action, CFSContext context) {
		// Create the proper deployment event.
		DeploymentEvent event = new DeploymentEvent(vmcDeployment, action,
				context, cloud.getId());

		// Notify everyone about event.
		notifyListeners(event);
	}

	/**
	 * Start the VMControl Deployment Event Source.
	 */
	public void start() {
		vmcSub.start();
	}

	/**
	 * This is just a pass through.
	 */
	@Override
	public void onCommand(Object arg0) {

	}

	/**
	 * This is just a pass through.
	 */
	@Override
	public void onException(IOException arg0) {

	}

	/**
	 * This method is responsible for reporting the interruption of the AMQ connection.
	 */
	@Override
	public void transportInterupted() {
		Log.getInstance().severe("Deployment event subscriber disconnect to AMQ");
	}

	/**
	 * This method is responsible for reporting the successful resumption of the AMQ connection.
	 */
	@Override
	public void transportResumed() {
		Log.getInstance().info("Deployment event subscriber reconnect to AMQ");
		// Send DEPLOYMENT_JMS_RESUME event to tell listeners the
		// connection is back
		sendNotification(new Deployment(),
				DeploymentEvent.Action.DEPLOYMENT_JMS_RESUME,
				CFSContext.SYSTEM_CONTEXT);
	}
	
	public void clearDeploymentEventListeners() {
		deploymentListeners.clear();
	}
		
	/**
	 * Stops only the subscriber; the executors are shut down separately.
	 */
	public void shutdown() {
		vmcSub.shutdown();
	}
	
	/**
	 * Already queued tasks still run. ScheduledThreadPoolExecutor by default also runs delayed
	 * tasks that are due after shutdown, so pending double checks fire.
	 */
	public void shutdownScheduleServices() {
		scheduleService.shutdown();
		for(int i = 0; i< MSG_EXECUTOR_POOL_SIZE; i++){
			scheduleMsgQueueService[i].shutdown();
		}
	}

	/**
	 * Responsible for reconnecting the subscriber to the broker.
	 * @param hostname
	 * @param username
	 * @param password
	 * @param keyStore
	 * @param keyStorePassword
	 * @param sslPort
	 * @param sslEnable
	 */
	public void reconnect(String hostname, String username, String password,
			File keyStore, String keyStorePassword, Integer sslPort, 
			Boolean sslEnable) {
		// Reconnect to broker systems.
		vmcSub = new VMControlTopicSubscriber(hostname, username, password, keyStore, keyStorePassword, sslPort, sslEnable);
		
		// Reintroduce the listeners.
		addTopicConsumers(cloud);
		vmcSub.setListener(this);
		vmcSub.addTransportListener(this);
	}

	/**
	 * Subscribes the topics this source listens to, for the constructor and for reconnect.
	 */
	private void addTopicConsumers(VMControlCloud cloud) {
		vmcSub.addTopicConsumer("Director.manageableelementservice.manageableelement",
				"ObjectType='Server' OR ObjectType='WorkloadInstance' OR ObjectType='StorageVolume'");

		vmcSub.addTopicConsumer("Director.jobs.activation",
				"Tasks='com.ibm.director.vsm.services.tasks.VSMEditVirtualServer'");
		// The deploy-success event topic is subscribed only for VMControl versions not listed
		// here.
		switch (cloud.getVMControlClient().getVMControlVersion()) {
		case V22:
		case V2301:
		case V231X:
		case V24:
		case V241X:
			break;
		default:
			vmcSub.addTopicConsumer("Director.eventservice.events",
					"ComponentType='VirtualAppliance' AND ConditionType='Deploy' AND " +
						"ConditionValue='Deploy Successful'"
				);
			break;
		}
	}
	
	/**
	 * Ends the creation tracking of a workload by asking the cloud for its real state. OK or
	 * STOPPED gives DEPLOYMENT_EXECUTION_SUCCESSFUL. FAILED and ERROR give the matching events.
	 * EXECUTING puts the workload back in both sets, so the next STARTED, STOPPED or deploy event
	 * reruns this check at once. Any other state, or a deployment the cloud no longer returns,
	 * ends tracking with no event.
	 */
	public class VMControlDeploymentDoubleCheckTask implements Runnable {
		private String oid;

		public VMControlDeploymentDoubleCheckTask(String oid) {
			this.oid = oid;
		}

		@Override
		public void run() {
			// Cleared first, so that after this run a new STARTED or STOPPED schedules a fresh
			// delayed check instead of running one inline.
			workloadsBeingCreatedAndDoubleCheckRun.remove(oid);
			try {
				if (workloadsBeingCreated.contains(oid)) {
					Log.getInstance()
							.fine("Workload deploy double check run for workload "
									+ oid);
					workloadsBeingCreated.remove(oid);

					// Send out the creation event based on the real deployment
					// status.
					Deployment deployment = getDeploymnetWithCloudInfo(oid);

					if (deployment != null) {
						DeploymentEvent.Action action = null;
						if (deployment.getState().equals(Deployment.State.OK)
								|| deployment.getState().equals(
										Deployment.State.STOPPED)) {
							action = DeploymentEvent.Action.DEPLOYMENT_EXECUTION_SUCCESSFUL;

						} else if (deployment.getState().equals(
								Deployment.State.EXECUTING)) {
							workloadsBeingCreatedAndDoubleCheckRun.add(oid);
							// Add oid back to workloadsBeingCreated,
							// for subsequent event notification.
							workloadsBeingCreated.add(oid);
						} else if (deployment.getState().equals(
								Deployment.State.FAILED)) {
							action = DeploymentEvent.Action.DEPLOYMENT_FAIL;
						} else if (deployment.getState().equals(
								Deployment.State.ERROR)) {
							action = DeploymentEvent.Action.DEPLOYMENT_IN_ERROR;
						}

						if (action != null) {
							DeploymentEvent event = new DeploymentEvent(
									deployment, action, null,
									cloud.getId());
							notifyListeners(event);
						}
					}
				}
				
			} catch (ConnectionFailureException e) {
				Log.getInstance().severe(
						MESSAGES
								.getString(
										"error.connecting.vmc.realted.resources",
										new Object[] { BrandingInfo
												.getInstance()
												.getVMControlName() }));
			  } catch (Exception e) {
					// For an unexpected exception, put the oid back into
					// workloadsBeingCreated so the double check can run again later.
					Log.getInstance().log(Level.FINE, "The VMControlDeploymentDoubleCheckTask fails due to an unexpected exception.", e);
					// Only unexpected exceptions restore both marks for a retry. After a
					// ConnectionFailureException the workload stays out of both sets and gets no
					// further creation check.
					workloadsBeingCreatedAndDoubleCheckRun.add(oid);
					workloadsBeingCreated.add(oid);
			   }
		}
	}
}

package com.ibm.cfs.app.impl.internal;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.app.CFS;
import com.ibm.cfs.app.CFSState;
import com.ibm.cfs.app.osgi.internal.LoggingCommandProvider;
import com.ibm.cfs.app.services.AuthenticationServicesFactory;
import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.app.services.CloudGroupServices;
import com.ibm.cfs.app.services.CloudGroupServicesFactory;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.DeploymentTargetServices;
import com.ibm.cfs.app.services.DeploymentTargetServicesFactory;
import com.ibm.cfs.app.services.DomainServices;
import com.ibm.cfs.app.services.DomainServicesFactory;
import com.ibm.cfs.app.services.EventServices;
import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ExpirationPolicyServicesFactory;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ImageLibraryServicesFactory;
import com.ibm.cfs.app.services.KeypairServices;
import com.ibm.cfs.app.services.KeypairServicesFactory;
import com.ibm.cfs.app.services.LoginServices;
import com.ibm.cfs.app.services.LoginServicesFactory;
import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.MeteringServicesFactory;
import com.ibm.cfs.app.services.MigrationServices;
import com.ibm.cfs.app.services.MigrationServicesFactory;
import com.ibm.cfs.app.services.NetworkConfigurationServices;
import com.ibm.cfs.app.services.NetworkConfigurationServicesFactory;
import com.ibm.cfs.app.services.NetworkServices;
import com.ibm.cfs.app.services.NetworkServicesFactory;
import com.ibm.cfs.app.services.OpenStackMgmtServices;
import com.ibm.cfs.app.services.OpenStackMgmtServicesFactory;
import com.ibm.cfs.app.services.OpenStackServices;
import com.ibm.cfs.app.services.OpenStackServicesFactory;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.StatsDataServices;
import com.ibm.cfs.app.services.StatsDataServicesFactory;
import com.ibm.cfs.app.services.TokenServices;
import com.ibm.cfs.app.services.TokenServicesFactory;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.app.services.VolumeServices;
import com.ibm.cfs.app.services.VolumeServicesFactory;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.app.services.exceptions.CloudGroupServicesException;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.app.services.exceptions.KeypairException;
import com.ibm.cfs.app.services.exceptions.NetworkException;
import com.ibm.cfs.app.services.exceptions.OpenStackException;
import com.ibm.cfs.app.services.exceptions.OpenStackMgmtException;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.exceptions.CloudManagerException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.IaasGateway;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.ShutDownTimeUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Interface into the CFS functionality
 */
public class CFSImpl implements CFS {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final Logger LOG = Log.getInstance();

	/**
	 * for scheduling regular refresh operations.
	 */
	private ScheduledThreadPoolExecutor refreshService;

	/**
	 * {@link #getState()}
	 */
	private CFSState cfsState;

	/**
	 * The tasks that we run when we start up. This allows us to start up
	 * quickly.
	 */
	private Thread backgroundTasks;

	/**
	 * Service factories.
	 */
	private NetworkConfigurationServicesFactory configurationServicesFactory;

	private UserServicesFactory userServicesFactory;

	private ProjectServicesFactory projectServicesFactory;

	private EventServicesFactory eventServicesFactory;

	private DeploymentServicesFactory deploymentServicesFactory;

	private ImageLibraryServicesFactory imageLibraryServicesFactory;

	private BillingServicesFactory billingServicesFactory;

	private RequestLifecycleServicesFactory requestLifecycleServicesFactory;

	private StatsDataServicesFactory statsDataServicesFactory;

	private ExpirationPolicyServicesFactory expirationPolicyServicesFactory;

	private CloudGroupServicesFactory cloudGroupServicesFactory;

	private TokenServicesFactory tokenServices;

	/**
	 * Login service factory.
	 */
	private LoginServicesFactory loginServices;

	/**
	 * OpenStackMgmt service factory.
	 */
	private OpenStackMgmtServicesFactory openStackMgmtServicesFactory;

	/**
	 * Volume service factory.
	 */
	private VolumeServicesFactory volumeServicesFactory;

	/**
	 * Keypair service factory.
	 */
	private KeypairServicesFactory keypairServicesFactory;

	/**
	 * Domain service factory.
	 */
	private DomainServicesFactory domainServicesFactory;

	/**
	 * Deployment Target service factory.
	 */
	private DeploymentTargetServicesFactory deploymentTargetServicesFactory;

	/**
	 * OpenStack services factory.
	 */
	private OpenStackServicesFactory openStackServicesFactory;

	/**
	 * This manages all the CFS deployment clouds.
	 */
	private CloudManager cloudManager;

	private MeteringServicesFactory meteringServicesFactory;

	private MigrationServicesFactory migrationServicesFactory;

	private NetworkServicesFactory networkServicesFactory;

	/**
	 * Holds {@link BackgroundTask}s. This field provides the {@link BackgroundTask}s that are scheduled
	 * at CFS startup and are run at that task's delay time until CFS shuts down.
	 */
	private List<BackgroundTask> tasks;

	/**
	 * Holds the {@link AuthenticationServicesFactory} interface.
	 * The {@link AuthenticationServicesFactory} interface is used to create the {@link Authenticator} object.
	 */
	private List<AuthenticationServicesFactory> authenticationFactories = new ArrayList<AuthenticationServicesFactory>();

	/**
	 * Initializes the CFSState state to OFF and the task field to an empty
	 * {@link ArrayList}. The {@link ArrayList}  field is used to hold {@link BackgroundTask}s that run as soon
	 * as CFS starts.
	 */
	public CFSImpl() {
		// The instance starts OFF, so every checked getter throws until startup() has run.
		this.cfsState = CFSState.OFF;

		this.tasks = new ArrayList<BackgroundTask>();
	}

	/**
	 * Start the system.
	 * 
	 * @see com.ibm.cfs.app.CFS#startup
	 */
	public synchronized void startup() {
		// Startup runs only from OFF. A second call while STARTING, ON or STOPPING just logs and
		// returns.
		if (cfsState != CFSState.OFF) {
			com.ibm.cfs.app.impl.internal.Log.getInstance().info(MESSAGES.getString("cfs.already.started", ProductInfo.getInstance().getName()));
			return;
		}
		// STARTING must be set before any init step. checkState rejects only OFF, and the getters
		// called below, such as getLoginService and getDomainServices, would otherwise throw
		// during startup.
		cfsState  = CFSState.STARTING;

		// Start our shutdown time refresh service
		ShutDownTimeUtils.startRefreshShutdownTime();

		// Ensure we have a valid home directory.
		checkHomeDirectory();

		// Configure the system
		initDomainServices();
		initConfigurationServices();
		initExpirationPolicyServices();
		initProjectServices();
		initBillServices();

		// With Keystone, the gateway is set up synchronously. Any failure, including a non-numeric
		// port, prints the error and ends the JVM with status -1. Other schemes start the gateway
		// asynchronously and never touch cloudAccessService.
		if (getLoginService().getScheme().equals(Authenticator.AuthenticationScheme.KEYSTONE)) {
			try {
				createKeystoneConnection();
				cloudManager.syncInitIaasGateWayCloud();
				// This is the only place cloudAccessService is assigned. Under any other scheme it
				// stays null, and getAuthenticators hands null to every authenticator.
				cloudAccessService = cloudManager.getDeploymentCloud(cloudManager.getIaasGateway().getId()).getAccessService();
			} catch (Exception e) {
				e.printStackTrace();
				LOG.warning(MESSAGES.getString("keystone.connect.error", e.getMessage()));
				System.exit(-1);
			}
		} else {
			cloudManager.asyncInitIaasGateWayCloud();
		}
		// Metering starts after the gateway step. On the Keystone path, the gateway is fully set
		// up by this point.
		startMeteringServices();

		// Start tasks which only need to be run once, at startup.
		runStartupTasks();

		// Start our background and recurring tasks
		Runnable refreshes = new Runnable() {
			public void run() {
				// We may have shutdown during boot.
				if (cfsState == CFSState.STARTING || cfsState == CFSState.ON) {
					startBackgroundTasks();
				}
			}
		};
		backgroundTasks = new Thread(refreshes, MESSAGES.getString("task.thread.name", ProductInfo.getInstance().getShortname()));
		backgroundTasks.start();
		// ON is set as soon as the thread is started, not when its tasks are scheduled. Recurring
		// tasks may begin after startup() has returned.
		this.cfsState  = CFSState.ON;
		LoggingCommandProvider.logCurrentLevels();

		// Log a message to the log, considering how long it takes to start up.
		long start = ManagementFactory.getRuntimeMXBean().getStartTime();
		long ellapsed = System.currentTimeMillis() - start;
		DateFormat time = new SimpleDateFormat("mm:ss.S", Locale.getDefault());
		LOG.info(MESSAGES.getString("cfs.started", ProductInfo.getInstance(), time.format(ellapsed)));
	}

	/**
	 * Creates keystone connection per the keystone property file.
	 *
	 * @throws com.ibm.cfs.app.services.exceptions.CloudGroupServicesException if there was an error creating keystone connection.
	 */
	private void createKeystoneConnection() throws CloudGroupServicesException {
		Properties keystoneProps = ConfigFileManager.getInstance().keystoneConfig();
		// A missing or empty keystone file is rejected before any key is read. host, port,
		// user_name and password are each required. isSSLEnabled and tenant have defaults.
		if (keystoneProps == null || keystoneProps.size() == 0) {
			throw new CloudManagerException(MESSAGES, "exception.keystone.no.properties.file"); //$NON-NLS-1$
		}

		String host = keystoneProps.getProperty("host"); //$NON-NLS-1$
		if (host == null) {
			throw new CloudManagerException(MESSAGES, "exception.keystone.no.host"); //$NON-NLS-1$
		}

		String port = keystoneProps.getProperty("port"); //$NON-NLS-1$
		if (port == null) {
			throw new CloudManagerException(MESSAGES, "exception.keystone.no.port"); //$NON-NLS-1$
		}

		String userName = keystoneProps.getProperty("user_name"); //$NON-NLS-1$
		if (userName == null) {
			throw new CloudManagerException(MESSAGES, "exception.keystone.no.userName"); //$NON-NLS-1$
		}

		String password = keystoneProps.getProperty("password"); //$NON-NLS-1$
		if (password == null) {
			throw new CloudManagerException(MESSAGES, "exception.keystone.no.password"); //$NON-NLS-1$
		}

		//Assume SSL enabled
		String isSSLEnabled = keystoneProps.getProperty("isSSLEnabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$

		//Assume tenant is Public
		String tenant = keystoneProps.getProperty("tenant", "Public"); //$NON-NLS-1$ //$NON-NLS-2$

		CloudGroup existedIaasGateway = cloudManager.getIaasGateway();

		// When the host is unchanged, nothing is pinged or rewritten. New port, user, password,
		// tenant or SSL values in the properties file are ignored until the host itself changes.
		if (existedIaasGateway != null) {
			if (existedIaasGateway.getHostname().equals(host)) {
				// do nothing
				return;
			}
		}
		//use system context
		CloudGroupServices groupServices = this.getCloudGroupServices(CFSContext.SYSTEM_CONTEXT);

		IaasGateway iaasGatewayProps = new IaasGateway();
		iaasGatewayProps.setTimeout(CloudConfiguration.getDefaultTimeout());
		// Boolean.valueOf gives true only for "true" in any letter case. Any other text, such as
		// "yes", turns SSL and trust off.
		iaasGatewayProps.setTrusted(Boolean.valueOf(isSSLEnabled));

		iaasGatewayProps.setTenantName(tenant);
		iaasGatewayProps.setHostname(host);
		// The group name is the host with a fixed suffix. For example, host "keystone1" gives
		// "keystone1IaaSGateway".
		iaasGatewayProps.setCloudGroupName(host + "IaaSGateway"); //$NON-NLS-1$
		// Integer.valueOf throws NumberFormatException for a non-numeric port, and nothing here
		// catches it.
		iaasGatewayProps.setCloudPort(Integer.valueOf(port));
		iaasGatewayProps.setUsername(userName);
		iaasGatewayProps.setPassword(password);
		// Always set the Version to a fixed value.
		iaasGatewayProps.setVersion("DefaultVersion"); //$NON-NLS-1$

		// Always set the SSL enabled setting from the keystone properties.
		iaasGatewayProps.setSslEnabled(Boolean.valueOf(isSSLEnabled));

		// Set whether or not we trust the cloud's certificate.
		cloudManager.setCloudCertificateTrust(iaasGatewayProps, Boolean.valueOf(isSSLEnabled), true);

		// The ping comes before anything is deleted, so an unreachable new host throws here and
		// leaves the old gateway and its clouds intact. A cloud reporting ERROR still counts as
		// reachable. Only other states abort.
		PingResults pingResults = cloudManager.testCloud(iaasGatewayProps);

		CloudConfiguration.CloudState cloudState = pingResults.getCloudState();
		if (cloudState != CloudConfiguration.CloudState.OK && cloudState != CloudConfiguration.CloudState.ERROR) {
			throw new CloudManagerException(MESSAGES, "exception.cloud.connection.invalid", pingResults.getCloudStatus(Locale.getDefault())); //$NON-NLS-1$
		}
		//If it is first time setup, will create the iaasgateway, if it is not first time, will gather the hostname
		//and if it is not changed, will ignore this, but if changed, will delete the old iaas gateway.
		if (existedIaasGateway != null && !(iaasGatewayProps.getHostname().equals(existedIaasGateway.getHostname()))) {
			// iaasgateway host changed, delete old iaasgateway first
			this.LOG.info(MESSAGES.getString("iaasgateway.changed", existedIaasGateway.getHostname(), iaasGatewayProps.getHostname())); //$NON-NLS-1$

			//delete old iaasgateway and related data, 
			List<CloudGroup> clouds = cloudManager.getCloudGroups();
			// Ids are gathered in a first pass and deleted in a second, so no deletion happens
			// while the group list is being walked.
			List<String> cloudIds = new ArrayList<String>();
			for (CloudGroup cloud : clouds) {
				if (cloud.getCloudType().equalsIgnoreCase("OpenStack")) { //$NON-NLS-1$
					cloudIds.add(cloud.getId());
				}
			}

			//delete all the cloud and related data
			for (String cloudId : cloudIds) {
				groupServices.deleteCloudGroup(cloudId);
			}

			//reset cloud id
			this.getDomainServices(CFSContext.SYSTEM_CONTEXT).resetCloudId();
			this.getProjectServices(CFSContext.SYSTEM_CONTEXT).resetCloudId();
			this.getUserServices(CFSContext.SYSTEM_CONTEXT).resetCloudId();

			groupServices.deleteCloudGroup(existedIaasGateway.getId());
		}

		groupServices.createCloudGroup(iaasGatewayProps);

	}

	/**
	 * @see com.ibm.cfs.app.CFS#getState
	 */
	public synchronized CFSState getState() {
		return cfsState;
	}

	/**
	 * @see com.ibm.cfs.app.CFS#shutdown
	 */
	public synchronized void shutdown() {
		if (this.cfsState  == CFSState.OFF) {
			com.ibm.cfs.app.impl.internal.Log.getInstance().info(MESSAGES.getString("cfs.already.stopped", ProductInfo.getInstance().getName()));
			return;
		}
		// STOPPING is set before waiting, so a background thread that has not yet run its body
		// sees a state other than STARTING or ON and schedules nothing.
		cfsState  = CFSState.STOPPING;
		LOG.fine("Shutting down " + ProductInfo.getInstance().getName() + "...");

		// Wait for the background tasks to shutdown first.
		if (backgroundTasks != null) {
			while (backgroundTasks.isAlive()) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					// The thread was interrupted by someone. Just exit
					// the while loop.
					break;
				}
			}
		}

		// Shutdown our periodic tasks.
		if (refreshService != null) {
			refreshService.shutdown();
			// This loop waits until in-flight task runs finish, polling once a second. An
			// interrupt stops the wait but not the rest of shutdown.
			while (!refreshService.isTerminated()) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					// The thread was interrupted by someone. Just exit
					// the while loop.
					break;
				}
			}
		}

		// Metering stops only after the periodic tasks have ended, so no recurring task runs
		// against stopped metering.
		stopMeteringServices();

		this.resetConfigurationServices();
		// The shutdown-time refresher is stopped last, mirroring its start as the first step of
		// startup.
		ShutDownTimeUtils.stopRefreshShutdownTime();

		// OFF is set last, so checkState keeps passing for services used during the shutdown steps
		// above.
		this.cfsState  = CFSState.OFF;
		LOG.info(MESSAGES.getString("cfs.stopped", ProductInfo.getInstance()));
	}

	/**
	 * Ensures that the logs directory exists under the home directory. If it doesn't exist
	 * then create it.
	 */
	private void checkHomeDirectory() {

		String shortname = ProductInfo.getInstance().getShortname();

		try {
			// Create the logs directory.
			File logsDirectory = new File(FileUtils.getCFSHome() + "logs"); //$NON-NLS-1$
			if (!logsDirectory.exists()) {
				com.ibm.cfs.app.impl.internal.Log.getInstance().warning(MESSAGES.getDetailedMessage("cfs.missing.logs.dir", shortname)); //$NON-NLS-1$
				if (logsDirectory.mkdir()) {
					com.ibm.cfs.app.impl.internal.Log.getInstance().info(MESSAGES.getString("cfs.created.logs.dir", //$NON-NLS-1$
							shortname, logsDirectory.getAbsolutePath()));
				} else {
					com.ibm.cfs.app.impl.internal.Log.getInstance().severe(MESSAGES.getDetailedMessage("cfs.problem.creating.logs.dir", shortname));//$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			com.ibm.cfs.app.impl.internal.Log.getInstance().log(Level.SEVERE,
					MESSAGES.getDetailedMessage("cfs.problem.creating.dirs", shortname, e), e);//$NON-NLS-1$
		}
	}

	/**
	 * Start to collect usage data
	 */
	private void startMeteringServices() {
		meteringServicesFactory.startMeteringServices();
	}

	/**
	 * Stop collecting usage data
	 */
	private void stopMeteringServices() {
		meteringServicesFactory.stopMeteringServices();
	}

	/**
	 * Initialization of configuration services.
	 */
	private void initConfigurationServices() {
		this.configurationServicesFactory.newNetworkConfigurationServices(CFSContext.SYSTEM_CONTEXT);
	}

	/**
	 * Initialization of bill services.
	 */
	private void initBillServices() {
		this.billingServicesFactory.initBillingServices();
	}

	/**
	 * Shutdown of configuration services.
	 */
	private void resetConfigurationServices() {
		this.configurationServicesFactory.resetNetworkConfigurationServices(CFSContext.SYSTEM_CONTEXT);
	}

	/**
	 * Initialization of project services
	 */
	private void initProjectServices() {
		this.projectServicesFactory.newProjectServices(CFSContext.SYSTEM_CONTEXT);
	}

	/**
	 * Initialization of expiration policy services
	 */
	private void initExpirationPolicyServices() {
		this.expirationPolicyServicesFactory.newExpirationPolicyServices();
	}

	/**
	 * Go through the list of background tasks and start all those that
	 * have the {@link BackgroundTask#runOnStart} method return true.
	 */
	private void runStartupTasks() {
		LOG.fine("Starting boot tasks...");
		// Each boot task runs in its own thread, and none is waited for. Startup continues while
		// they run. A task registered after this loop never runs at boot.
		final List<BackgroundTask> bootTasks;
		synchronized (this.tasks) {
			bootTasks = new ArrayList<BackgroundTask>(this.tasks);
		}
		for (BackgroundTask task : bootTasks) {
			try {
				if (task.runOnStart()) {
					String threadName = "[Boot] " + task.getName();
					(new Thread(task, threadName)).start();
					com.ibm.cfs.app.impl.internal.Log.getInstance().finer("Started boot task: " + task.getName()); 
				}
			} catch (Exception e) {
				// Ignore any exceptions here because there is nothing that the user could
				// do to fix this and more importantly, we don't want a problem with a single task
				// to bring down the system.
			}
		}

		LOG.fine("Started boot tasks.");
	}

	/**
	 * Initialize the background cleanup and refresh tasks
	 */
	private void startBackgroundTasks() {
		LOG.fine("Starting background tasks...");

		int threadPoolSize = 0;

		// Go through the list of backgroundTasks that have been registered.
		// Exclude the tasks where the delay is 0 or less. Include the others and adjust our
		// threadPoolSize accordingly.
		final List<BackgroundTask> actualTasks = new ArrayList<BackgroundTask>();
		// Only tasks with a positive delay are kept. The index used for staggering below is the
		// position in this filtered list, not in the registered list.
		final List<BackgroundTask> registeredTasks;
		synchronized (this.tasks) {
			registeredTasks = new ArrayList<BackgroundTask>(this.tasks);
		}
		for (BackgroundTask task : registeredTasks) {
			if (task.getDelay() > 0) {
				actualTasks.add(task);
				threadPoolSize++;
			} else {
				LOG.fine("Task " + task.getName() + " will not be allocated because its delay time is 0 seconds or less: " +
						task.getDelay() + " seconds.");
			}
		}

		// The pool gets one core thread per scheduled task, so no task waits behind another's run.
		// With delays of 30, 0 and 60 seconds, only two tasks are kept and the pool has 2 threads.
		// If no task qualifies, the size is 0, which the executor accepts.
		this.refreshService = new ScheduledThreadPoolExecutor(threadPoolSize);
		// Delayed runs still pending at shutdown are dropped. shutdown() then waits only for runs
		// already in progress.
		refreshService.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

		// For each to-be-run task, we add it to the ScheduledThreadPoolExecutor to run at a period specified
		// by the period (well, delay actually).
		// If it's a fixed rate task then we just delegate to the 'scheduleAtFixedRate' method.
		// If it's not fixed rate then we check to see if it was assigned an explicit initial delay. If not,
		// we use the task's index as an implicit initial delay.
		for (int i = 0; i < actualTasks.size(); i++) {
			BackgroundTask backgroundTask = actualTasks.get(i);

			if (!backgroundTask.isFixedRate()) {
				// If this is the first task that runs then the initial delay will be 0 and then the following
				// tasks will delay their first execution.

				// Default initial delay if none was specified is to use i-th iteration value.
				int initialDelay = i;

				// A negative initial delay means none was given, and the task's position i is used
				// instead. The first task starts at 0 s, the second at 1 s, the third at 2 s, and
				// so on, which staggers their first runs.
				if (backgroundTask.getInitialDelay() >= 0) {
					initialDelay = backgroundTask.getInitialDelay();
				}

				refreshService.scheduleWithFixedDelay(backgroundTask,
						initialDelay,
						backgroundTask.getDelay(),
						TimeUnit.SECONDS);
			} else {
				// Fixed rate background task.
				refreshService.scheduleAtFixedRate(backgroundTask,
						backgroundTask.getInitialDelay(),
						backgroundTask.getDelay(),
						TimeUnit.SECONDS);
			}
			LOG.fine("Scheduled task " + backgroundTask.toString() + " to run every " + backgroundTask.getDelay() + " seconds.");
		}

		LOG.fine("Started background tasks.");
	}

	/**
	 * @see com.ibm.cfs.app.CFS#getDeploymentServices
	 */
	public DeploymentServices getDeploymentServices(CFSContext context) throws DeploymentException {
		checkState();
		return this.getDeploymentServicesNoCheck(context);
	}

	private DeploymentServices getDeploymentServicesNoCheck(CFSContext context) throws DeploymentException {
		return this.deploymentServicesFactory.newDeploymentServices(context);
	}

	/**
	 * Assigns the {@link TokenServicesFactory} that creates the {@link com.ibm.cfs.app.services.TokenServices}
	 * used to refresh tokens.
	 *
	 * @param service the factory for the token services
	 */
	public void setTokenServicesFactory(TokenServicesFactory service) {
		this.tokenServices = service;
	}

	/**
	 * Returns a {@link com.ibm.cfs.app.services.TokenServices} that is used to refresh tokens.
	 * @return  {@link com.ibm.cfs.app.services.TokenServices}
	 */
	public TokenServices getTokenServices(CFSContext context) {
		checkState();
		return this.getTokenServicesNoCheck(context);
	}

	/**
	 * Returns a {@link com.ibm.cfs.app.services.TokenServices} that is used to refresh tokens.
	 */
	private TokenServices getTokenServicesNoCheck(CFSContext context) {
		return tokenServices.newTokenServices();
	}

	/**
	 * Attaches an {@link AuthenticationServicesFactory} to the list of authenticationFActories
	 * @param factory the {@link AuthenticationServicesFactory} being added.
	 *
	 */
	public void registerAuthenticationFactory(AuthenticationServicesFactory factory) {
		synchronized (this.authenticationFactories) {
			this.authenticationFactories.add(factory);
		}
	}

	/**
	 * Removes an {@link AuthenticationServicesFactory} from the list of authenticationFactories.
	 * @param factory the {@link AuthenticationServicesFactory} being removed.
	 */
	public void deregisterAuthenticationFactory(AuthenticationServicesFactory factory) {
		synchronized (this.authenticationFactories) {
			this.authenticationFactories.remove(factory);
		}
	}

	/**
	 * Returns a {#link LoginServices} that is used to authenticate users.
	 * @return LoginServices
	 */
	public LoginServices getLoginService() {
		checkState();
		return getLoginServiceNoCheck();
	}

	/**
	 * 
	 * Returns a {#link LoginServices} that is used to authenticate users.
	 * @return LoginServices
	 */
	public LoginServices getLoginServiceNoCheck() {
		// Each call asks the factory for a new LoginServices instance. Nothing is kept here.
		return loginServices.newLoginServices();
	}

	/**
	 * Set the login factor service
	 * @param LoginServicesFactory loginServices
	 */
	public void setLoginServiceFactory(LoginServicesFactory loginServices) {
		this.loginServices = loginServices;
	}

	/**
	 * Returns a {#link OpenStackMgmtServices} that is used to manage openstack images.
	 * @return OpenStackMgmtServices
	 */
	public OpenStackMgmtServices getOpenStackMgmtServciesNoCheck(CFSContext context) throws OpenStackMgmtException {
		return this.openStackMgmtServicesFactory.newOpenStackMgmtServices(context);
	}

	/**
	 * Returns a {#link OpenStackMgmtServices} that is used to manage openstack images.
	 * @param CFSContext context
	 * @return OpenStackMgmtServices
	 */
	public OpenStackMgmtServices getOpenStackMgmtServcies(CFSContext context) throws OpenStackMgmtException {
		checkState();
		return getOpenStackMgmtServciesNoCheck(context);
	}

	/**
	 * Set the opensStackMgmt service
	 * @param OpenStackMgmtServicesFactory openStackMgmtServicesFactory
	 */
	public void setOpenStackMgmtServicesFactory(OpenStackMgmtServicesFactory openStackMgmtServicesFactory) {
		this.openStackMgmtServicesFactory = openStackMgmtServicesFactory;
	}

	/**
	 * Returns a {#link VolumeServices} that is used to create/delete/attach/detach volumes
	 * @return VolumeServices
	 */
	public VolumeServices getVolumeServciesNoCheck(CFSContext context) throws VolumeException {

		return this.volumeServicesFactory.newVolumeServices(context);
	}

	/**
	 * Returns a {#link VolumeServices} that is used to create/delete/attach/detach volumes
	 * @param CFSContext context
	 * @return VolumeServices
	 */
	public VolumeServices getVolumeServcies(CFSContext context) throws VolumeException {
		checkState();
		return getVolumeServciesNoCheck(context);
	}

	/**
	 * Set the Volume service
	 * @param VolumeServicesFactory volumeServicesFactory
	 */
	public void setVolumeServicesFactory(VolumeServicesFactory volumeServicesFactory) {
		this.volumeServicesFactory = volumeServicesFactory;
	}

	/**
	 * Returns the {@link Authenticator}s that are used to authenticate users. These should not be cached
	 * by the caller.
	 * @return the list of {@link Authenticator}s
	 */
	public List<Authenticator> getAuthenticators() {
		// A fresh authenticator is built per factory on every call. A factory that throws
		// AuthenticationException is left out, so the list may be shorter than the registered
		// factories, or empty.
		List<Authenticator> authenticators = new ArrayList<Authenticator>();
		List<AuthenticationServicesFactory> factories;
		synchronized (this.authenticationFactories) {
			factories = new ArrayList<AuthenticationServicesFactory>(this.authenticationFactories);
		}
		Iterator<AuthenticationServicesFactory> iterator = factories.iterator();
		while (iterator.hasNext()) {
			AuthenticationServicesFactory factory = iterator.next();
			try {
				final Authenticator authenticator = factory.newAuthenticator();
				final IaasGateway iaas = cloudManager.getIaasGateway();
				// When no gateway exists yet, the authenticators get a null gateway id.
				String iaasGatewayId = null;
				if (iaas != null) {
					iaasGatewayId = iaas.getId();
				}
				authenticator.setCloudAccessService(cloudAccessService, iaasGatewayId);
				authenticators.add(authenticator);
			} catch (AuthenticationException e) {
				// Present in case an error is encountered when trying to
				// create the authenticator. In this case, we just don't
				// return that authenticator.
			}
		}
		return authenticators;
	}

	/**
	 * @see com.ibm.cfs.app.CFS#getEventServices
	 */
	public EventServices getEventServices(CFSContext context) {
		checkState();
		return getEventServicesNoCheck(context);
	}

	private EventServices getEventServicesNoCheck(CFSContext context) {
		return this.eventServicesFactory.newEventServices(context);
	}

	/**
	 * @see com.ibm.cfs.app.CFS#getImageLibraryServices
	 */
	public ImageLibraryServices getImageLibraryServices(CFSContext context) throws ImageLibraryException {
		checkState();
		return getImageLibraryServicesNoCheck(context);
	}

	private ImageLibraryServices getImageLibraryServicesNoCheck(CFSContext context) throws ImageLibraryException {
		return this.imageLibraryServicesFactory.newImageLibraryServices(context);
	}

	/**
	 * @see com.ibm.cfs.app.CFS#getConfigurationServices
	 */
	public NetworkConfigurationServices getConfigurationServices(CFSContext context) {
		checkState();
		return getConfigurationServicesNoCheck(context);
	}

	private NetworkConfigurationServices getConfigurationServicesNoCheck(CFSContext context) {
		return this.configurationServicesFactory.newNetworkConfigurationServices(context);
	}

	/**
	 * @see com.ibm.cfs.app.CFS#getUserServices
	 */
	public UserServices getUserServices(CFSContext context) {
		checkState();
		return getUserServicesNoCheck(context);
	}

	public UserServices getUserServicesNoCheck(CFSContext context) {
		return this.userServicesFactory.newUserServices(context);
	}

	/**
	 * @see com.ibm.cfs.app.CFS#getProjectServices
	 */
	public ProjectServices getProjectServices(CFSContext context) {
		checkState();
		return getProjectServicesNoCheck(context);
	}

	private ProjectServices getProjectServicesNoCheck(CFSContext context) {
		return this.projectServicesFactory.newProjectServices(context);
	}

	/**
	 * @see com.ibm.cfs.app.CFS#getBillingService
	 */
	public BillingServices getBillingService(CFSContext context) {
		checkState();
		return getBillingServicesNoCheck(context);
	}

	private BillingServices getBillingServicesNoCheck(CFSContext context) {
		return this.billingServicesFactory.newBillingServices(context);
	}

	/**
	 * @see com.ibm.cfs.app.CFS#getRequestLifecycleService
	 */
	public RequestLifecycleServices getRequestLifecycleService(CFSContext context) {
		checkState();
		return getRequestLifecycleServiceNoCheck(context);
	}

	private StatsDataServices getStatsDataServicesNoCheck(CFSContext context) throws DeploymentException, DeploymentTargetException {
		return this.statsDataServicesFactory.newStatsDataServices(context);
	}

	/**
	 * @see com.ibm.cfs.app.CFS#getStatsDataServices
	 */
	public StatsDataServices getStatsDataServices(CFSContext context) throws DeploymentException, DeploymentTargetException {
		checkState();
		return getStatsDataServicesNoCheck(context);
	}

	private RequestLifecycleServices getRequestLifecycleServiceNoCheck(CFSContext context) {
		return this.requestLifecycleServicesFactory.newRequestLifecycleServices(context);
	}

	public CloudManager getCloudManager() {
		checkState();
		return this.cloudManager;
	}

	/**
	 * Only OFF is rejected. STARTING and STOPPING both pass, which the startup and shutdown
	 * sequences rely on.
	 */
	public void checkState() {
		if (cfsState == CFSState.OFF) {
			throw new IllegalStateException(MESSAGES.getString("cfs.not.started", ProductInfo.getInstance().getShortname())); //$NON-NLS-1$
		}
	}

	/**
	 * @param configurationServicesFactory the configurationServicesFactory to set
	 */
	public void setConfigurationServicesFactory(NetworkConfigurationServicesFactory configurationServicesFactory) {
		this.configurationServicesFactory = configurationServicesFactory;
	}

	/**
	 * @param userServicesFactory the userServicesFactory to set
	 */
	public void setUserServicesFactory(UserServicesFactory userServicesFactory) {
		this.userServicesFactory = userServicesFactory;
	}

	/**
	 * @param projectServicesFactory the projectServicesFactory to set
	 */
	public void setProjectServicesFactory(ProjectServicesFactory projectServicesFactory) {
		this.projectServicesFactory = projectServicesFactory;
	}

	/**
	 * @param eventServicesFactory the eventServicesFactory to set
	 */
	public void setEventServicesFactory(EventServicesFactory eventServicesFactory) {
		this.eventServicesFactory = eventServicesFactory;
	}

	/**
	 * @param deploymentServicesFactory the deploymentServicesFactory to set
	 */
	public void setDeploymentServicesFactory(DeploymentServicesFactory deploymentServicesFactory) {
		this.deploymentServicesFactory = deploymentServicesFactory;
	}

	/**
	 * @param deploymentTargetServicesFactory the deploymentTargetServicesFactory to set
	 */
	public void setDeploymentTargetServicesFactory(DeploymentTargetServicesFactory deploymentTargetServicesFactory) {
		this.deploymentTargetServicesFactory = deploymentTargetServicesFactory;
	}

	/**
	 * @param imageLibraryServicesFactory the imageLibraryServicesFactory to set
	 */
	public void setImageLibraryServicesFactory(ImageLibraryServicesFactory imageLibraryServicesFactory) {
		this.imageLibraryServicesFactory = imageLibraryServicesFactory;
	}

	/**
	 * @param billingServicesFactory the billingServicesFactory to set
	 */
	public void setBillingServicesFactory(BillingServicesFactory billingServicesFactory) {
		this.billingServicesFactory = billingServicesFactory;
	}

	/**
	 * @param requestServicesFactory the requestServicesFactory to set
	 */
	public void setRequestLifecycleServicesFactory(RequestLifecycleServicesFactory requestServicesFactory) {
		this.requestLifecycleServicesFactory = requestServicesFactory;
	}

	/**
	 * @param statsDataServicesFactory the statsDataServicesFactory to set
	 */
	public void setStatsDataServicesFactory(StatsDataServicesFactory statsDataServicesFactory) {
		this.statsDataServicesFactory = statsDataServicesFactory;
	}

	/**
	 * @param cloudManager the cloudManager to set
	 */
	public void setCloudManager(CloudManager cloudManager) {
		this.cloudManager = cloudManager;
	}

	/**
	 * Attaches a {@link BackgroundTask} to the tasks field
	 * @param task the {@link BackgroundTask} being added
	 *
	 */
	public void registerTask(BackgroundTask task) {
		// Tasks registered after startBackgroundTasks has run are not scheduled until the next
		// startup.
		synchronized (this.tasks) {
			this.tasks.add(task);
		}
	}

	/**
	 * Returns the full product name and cfsState
	 */
	public String toString() {
		return ProductInfo.getInstance().getFullName() + " - " + this.cfsState; //$NON-NLS-1$
	}

	/**
	 * The migration services factory.
	 * 
	 * @param migrationServicesFactory
	 */
	public void setMigrationServicesFactory(MigrationServicesFactory migrationServicesFactory) {
		this.migrationServicesFactory = migrationServicesFactory;
	}

	/**
	 * Returns the {@link MigrationServices} instance that can be used for the
	 * migration operations.
	 * 
	 * @return the migration services.
	 * 
	 * @see com.ibm.cfs.app.CFS#getMigrationServices
	 */
	public MigrationServices getMigrationServices() {
		// This getter does not call checkState, so it also works while OFF.
		return this.migrationServicesFactory.newMigrationServices();
	}

	/**
	 * Returns the {@link MeteringServices} instance that can be used for all
	 * of the metering operations.
	 *
	 * @return the metering services.
	 *
	 * @see com.ibm.cfs.app.CFS#getMeteringService
	 */
	public MeteringServices getMeteringService(CFSContext context) throws DeploymentException {
		checkState();
		return getMeteringServiceNoCheck(context);
	}

	private MeteringServices getMeteringServiceNoCheck(CFSContext context) throws DeploymentException {
		return this.meteringServicesFactory.newMeteringServices(context);
	}

	/**
	 * Set the meteringServicesFactory 
	 * @param meteringServicesFactory that will be injected as the real provider of the metering service
	 */
	public void setMeteringServicesFactory(MeteringServicesFactory meteringServicesFactory) {
		this.meteringServicesFactory = meteringServicesFactory;
	}

	/**
	 * Set the networkServicesFactory
	 * @param networkServicesFactory that will be injected as the real provider of network operation interface
	 */
	public void setCloudNetworkServicesFactory(NetworkServicesFactory networkServicesFactory) {
		this.networkServicesFactory = networkServicesFactory;
	}

	/**
	 * Returns the {@link NetworkServices} instance that can be used for all
	 * of the CFS Network Services
	 *
	 * @return the cloud network services
	 *
	 * @see com.ibm.cfs.app.CFS#getNetworkServices
	 */
	public NetworkServices getNetworkServices(CFSContext context) throws NetworkException {
		checkState();
		return getNetworkServicesNoCheck(context);
	}

	/**
	 * Internal use method to get the {@link NetworkServices} instance that can be used for all
	 * of the CFS Network Services
	 *
	 * @return the cloud network services
	 */
	private NetworkServices getNetworkServicesNoCheck(CFSContext context) throws NetworkException {
		return this.networkServicesFactory.newNetworkServices(context);
	}

	/**
	 * Injected.
	 * 
	 * @param expirationPolicyServicesFactory
	 */
	public void setExpirationPolicyServicesFactory(ExpirationPolicyServicesFactory expirationPolicyServicesFactory) {
		this.expirationPolicyServicesFactory = expirationPolicyServicesFactory;
	}

	/**
	 * Retrieve the {@link ExpirationPolicyServices} instance that can be used for all of the expiration policy operations.
	 * 
	 * @return a ExpirationPolicyServices instance
	 */
	public ExpirationPolicyServices getExpirationPolicyServices() {
		checkState();
		return getExpirationPolicyServicesNoCheck();
	}

	private ExpirationPolicyServices getExpirationPolicyServicesNoCheck() {
		return this.expirationPolicyServicesFactory.newExpirationPolicyServices();
	}

	/**
	 * Injected. {@link CloudGroupServicesFactory}
	 * 
	 * @param factory
	 */
	public void setCloudGroupServicesFactory(CloudGroupServicesFactory factory) {
		this.cloudGroupServicesFactory = factory;
	}

	/**
	 * Retrieve the {@link CloudGroupServices} instance for the given {@link CFSContext}.
	 * 
	 * @param context - the {@link CFSContext}
	 * @return a CloudGroupServices instance
	 */
	public CloudGroupServices getCloudGroupServices(CFSContext context) {
		// This getter does not call checkState. createKeystoneConnection uses it during STARTING,
		// and it also works while OFF.
		return this.cloudGroupServicesFactory.newCloudGroupServices(context);
	}

	/**
	 * Injected. {@link KeypairServicesFactory}
	 * 
	 * @param keypairServicesFactory
	 */
	public void setCloudKeypairServicesFactory(KeypairServicesFactory keypairServicesFactory) {
		this.keypairServicesFactory = keypairServicesFactory;
	}

	/**
	 * Retrieve the {@link KeypairServices} instance for the given {@link CFSContext}.
	 * 
	 * @param context - the {@link CFSContext}
	 * @return a KeypairServices instance
	 */
	public KeypairServices getKeypairService(CFSContext context) throws KeypairException {
		checkState();
		return this.keypairServicesFactory.newKeypairServices(context);
	}

	/**
	 * Retrieve the {@link DomainServices} instance for the given {@link CFSContext}.
	 * 
	 * @return a DomainServices instance.
	 */
	public DomainServices getDomainServices(CFSContext context) {
		checkState();
		return getDomainServicesNoCheck(context);
	}

	private DomainServices getDomainServicesNoCheck(CFSContext context) {
		return this.domainServicesFactory.newDomainServices(context, cloudManager.getDeploymentCloud());
	}

	/**
	 * Injected.
	 * 
	 * @param domainServicesFactory
	 */
	public void setDomainServicesFactory(DomainServicesFactory domainServicesFactory) {
		this.domainServicesFactory = domainServicesFactory;
	}

	/**
	 * Creates the domain services instance for the System context.
	 */
	private void initDomainServices() {
		domainServicesFactory.newDomainServices(CFSContext.SYSTEM_CONTEXT);
	}

	/**
	 * Retrieve the {@link DeploymentTargetServices} instance for the given {@link CFSContext}.
	 *
	 * @param context - the {@link CFSContext}
	 * @return a 
	 * {@link DeploymentTargetServices} instance
	 */
	public DeploymentTargetServices getDeploymentTargetServices(CFSContext context) throws DeploymentTargetException {
		// This getter does not call checkState, so it also works while OFF.
		return this.deploymentTargetServicesFactory.newDeploymentTargetServices(context);
	}

	/**
	 * Returns a {#link OpenStackServices} that is used to manage OpenStack Cloud
	 * @return OpenStackServices
	 */
	public OpenStackServices getOpenStackServicesNoCheck(CFSContext context) throws OpenStackException {
		return this.openStackServicesFactory.newOpenStackServices(context);
	}

	/**
	 * Returns a {#link OpenStackServices} that is used to manage OpenStack Cloud
	 * @param CFSContext context
	 * @return OpenStackServices
	 */
	public OpenStackServices getOpenStackServices(CFSContext context) throws OpenStackException {
		checkState();
		return getOpenStackServicesNoCheck(context);
	}

	/**
	 * Set the opensStack Services
	 * @param OpenStackServicesFactory openstackservicesFactory
	 */
	public void setOpenStackServicesFactory(OpenStackServicesFactory openstackServicesFactory) {
		this.openStackServicesFactory = openstackServicesFactory;
	}

	/**
	 * Null unless startup took the Keystone path. No other code assigns it.
	 */
	private CloudAccessService cloudAccessService;

	@Override
	public CloudAccessService getCloudAccessService() {
		return cloudAccessService;
	}
}

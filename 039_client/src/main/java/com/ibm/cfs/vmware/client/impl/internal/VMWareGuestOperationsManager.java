/*
 * Wraps the vSphere guest operations calls for one virtual machine. The constructor resolves the
 * auth, file and process manager references and builds a non-interactive name/password credential
 * that the guest calls here reuse. File uploads and downloads take two steps: an initiate call
 * returns a transfer URL, which is then written or read over HTTP through a host client cached per
 * protocol, host and port. Started programs are polled through the process list until they report
 * an end time and exit code, or until the configured timeout runs out. vSphere faults become
 * localized VMWareAPIClientExceptions through helpers that log and throw.
 */
package com.ibm.cfs.vmware.client.impl.internal;

import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.RESTClientException;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.Constants;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.FileTransferInformation;
import com.vmware.vim25.GuestAuthentication;
import com.vmware.vim25.GuestFileAttributes;
import com.vmware.vim25.GuestOperationsFaultFaultMsg;
import com.vmware.vim25.GuestProcessInfo;
import com.vmware.vim25.GuestProgramSpec;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NamePasswordAuthentication;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.VimPortType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.soap.SOAPFaultException;

public class VMWareGuestOperationsManager {

//=============================================================================
// Constants Definition Section
//=============================================================================

	private static final String CLASS_NAME = VMWareGuestOperationsManager.class.getName();
	/**
	 * Shared by every instance; entering, exiting and throwing records are written for each public
	 * call.
	 */
	private static Logger logger = Log.getInstance();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

//=============================================================================
// Class Variables Definition Section
//=============================================================================

	private static Map<String, Object[]> guestScriptFileCache = new ConcurrentHashMap<String, Object[]>();

//=============================================================================
// Instance Variables Definition Section
//=============================================================================

	private ServerConnection serverConnection;
	/**
	 * Taken from the server connection once; every guest call in this class goes through this
	 * port.
	 */
	private VimPortType service;
	private VMWareAPIClientConfiguration clientConfig;
	/**
	 * Used only in log text and exception messages to identify the virtual machine.
	 */
	private String vmMORName;
	private ManagedObjectReference vmMOR;
	/**
	 * Root guest operations manager; the three MORs below are read from its authManager,
	 * fileManager and processManager properties.
	 */
	private ManagedObjectReference guestOpMgrMOR;
	private ManagedObjectReference guestAuthMgrMOR;
	private ManagedObjectReference guestFileMgrMOR;
	private ManagedObjectReference guestProcessMgrMOR;
	/**
	 * Credential passed on every file and process call; changeGuestPassword may swap its password
	 * temporarily or for good.
	 */
	private NamePasswordAuthentication guestAuthentication;
	/**
	 * Used both as the polling limit in waitForProgramInGuest and as the timeout handed to new
	 * HTTP host clients.
	 */
	private long guestOperationsTimeoutInSeconds;
	/**
	 * Per instance, unlike the static script cache; filled lazily by getHostClient.
	 */
	private Map<String, VMWareHostClientByHttp> hostClientCache;

//=============================================================================
// Constructor Methods Definition Section
//=============================================================================

	public VMWareGuestOperationsManager(ServerConnection serverConnection, ManagedObjectReference vmMOR, String vmMORName, String guestUsername, String guestPassword)
	                                                                                                                                                               throws VMWareAPIClientException {
		// The password is deliberately absent from this trace, which logs only the MOR, its name
		// and the username.
		logger.entering(CLASS_NAME, "VMwareGuestOperationsManager", vmMOR);
		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(128);
			msg.append("VM MOR name: ");
			msg.append(vmMORName);
			msg.append(", guest username: ");
			msg.append(guestUsername);
			logger.finest(msg.toString());
		}

		// Save the service and MORs

		this.serverConnection = serverConnection;
		// The service and configuration are copied out of the connection so later calls do not
		// have to go back through it.
		this.service = this.serverConnection.getService();
		this.clientConfig = this.serverConnection.getClientConfig();
		this.vmMOR = vmMOR;
		this.vmMORName = vmMORName;
		this.guestOpMgrMOR = this.serverConnection.getServiceContent().getGuestOperationsManager();
		// Each of these three lookups queries a property of the guest operations manager, so
		// construction makes server round trips before any guest call is issued.
		this.guestAuthMgrMOR = VMWareAPIClientUtils.getMorFromProperty(this.serverConnection, "authManager", this.guestOpMgrMOR);
		this.guestFileMgrMOR = VMWareAPIClientUtils.getMorFromProperty(this.serverConnection, "fileManager", this.guestOpMgrMOR);
		this.guestProcessMgrMOR = VMWareAPIClientUtils.getMorFromProperty(this.serverConnection, "processManager", this.guestOpMgrMOR);

		// Create the guest authentication to be used to access the guest

		this.guestAuthentication = new NamePasswordAuthentication();
		// A non-interactive session is requested; the same setting is used for the credentials
		// built in changeGuestPassword.
		this.guestAuthentication.setInteractiveSession(false);
		this.guestAuthentication.setUsername(guestUsername);
		this.guestAuthentication.setPassword(guestPassword);

		// Get timeout value for guest operations

		this.guestOperationsTimeoutInSeconds = VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.GUEST_OPERATIONS_TIMEOUT_PROPERTY, Constants.DEFAULT_GUEST_OPERATIONS_TIMEOUT_IN_SECONDS);
		// A zero or negative configured value falls back to the default, so the polling loop in
		// waitForProgramInGuest is not given a non-positive limit by configuration.
		if (0 >= this.guestOperationsTimeoutInSeconds) {
			this.guestOperationsTimeoutInSeconds = Constants.DEFAULT_GUEST_OPERATIONS_TIMEOUT_IN_SECONDS;
		}
		logger.finest("Guest operations time out set to " + this.guestOperationsTimeoutInSeconds);

		// Initialize host client cache, keyed by protocol, host and port

		this.hostClientCache = new HashMap<String, VMWareHostClientByHttp>();

		// Trace MOR values

		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(512);
			msg.append("guest operations manager MOR: ");
			msg.append(this.guestOpMgrMOR);
			msg.append(", guest auth manager MOR: ");
			msg.append(this.guestAuthMgrMOR);
			msg.append(", guest file manager MOR: ");
			msg.append(this.guestFileMgrMOR);
			msg.append(", guest process manager MOR: ");
			msg.append(this.guestProcessMgrMOR);
			logger.finest(msg.toString());
		}

		logger.exiting(CLASS_NAME, "VMwareGuestOperationsManager");
	}

//=============================================================================
// Exception Processing Methods Definition Section
//=============================================================================

	private void processFileFaultFaultMsg(FileFaultFaultMsg e, String methodName)
	                                                                             throws VMWareAPIClientException {
		// The fault's localized text is logged at severe and also embedded in the new exception
		// together with the method and VM name.
		String message = e.getLocalizedMessage();
		logger.severe(message);
		VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.file.fault.guest.operations.error", methodName, vmMORName, message);
		// Every process helper in this class ends by throwing, so the catch blocks that call them
		// never fall through to the method's return with a failed result.
		logger.throwing(CLASS_NAME, methodName, ve);
		throw ve;
	}

	private void processGuestOperationsFaultFaultMsg(GuestOperationsFaultFaultMsg e, String methodName)
	                                                                                                   throws VMWareAPIClientException {
		String message = e.getLocalizedMessage();
		logger.severe(message);
		VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.guest.operations.fault.guest.operations.error", methodName, vmMORName, message);
		logger.throwing(CLASS_NAME, methodName, ve);
		throw ve;
	}

	private void processInvalidStateFaultMsg(InvalidStateFaultMsg e, String methodName)
	                                                                                   throws VMWareAPIClientException {
		String message = e.getLocalizedMessage();
		logger.severe(message);
		VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.invalid.state.guest.operations.error", methodName, vmMORName, message);
		logger.throwing(CLASS_NAME, methodName, ve);
		throw ve;
	}

	private void processRuntimeFaultFaultMsg(RuntimeFaultFaultMsg e, String methodName)
	                                                                                   throws VMWareAPIClientException {
		String message = e.getLocalizedMessage();
		logger.severe(message);
		VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.guest.operations.error", methodName, vmMORName, message);
		logger.throwing(CLASS_NAME, methodName, ve);
		throw ve;
	}

	private void processTaskInProgressFaultMsg(TaskInProgressFaultMsg e, String methodName)
	                                                                                        throws VMWareAPIClientException {
		String message = e.getLocalizedMessage();
		logger.severe(message);
		VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.guest.operations.error", methodName, vmMORName, message);
		logger.throwing(CLASS_NAME, methodName, ve);
		throw ve;
	}

	/**
	 * Shared by the HTTP transfer paths for malformed URLs and REST or connection failures; the
	 * message carries the transfer URL and the configured user id, not the guest username.
	 */
	private void processConnectionException(Exception e, String methodName, String url)
	                                                                                   throws VMWareAPIClientException {
		String message = e.getLocalizedMessage();
		logger.severe(message);
		VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.virtualmachine.guest.operations.connect.server.error", url,
		                                                          clientConfig.getUserId(), message, methodName, vmMORName);
		logger.throwing(CLASS_NAME, methodName, ve);
		throw ve;
	}

	private void processGuestOperationResponseError(String methodName, Response response)
	                                                                                      throws VMWareAPIClientException {
		// Used when the HTTP transfer answered but not successfully; the status and the response
		// body go into the message so the host's error text is kept.
		VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.virtualmachine.guest.operations.response.error", methodName, vmMORName,
		                                                          response.getStatus(), response.getEntity());
		logger.throwing(CLASS_NAME, methodName, ve);
		throw ve;
	}

	public void processGuestProgramError(String methodName, long guestProgramPid, int guestProgramExitCode, GuestProgramSpec guestProgramSpec,
	                                     String guestProgramLogFileName)
	                                                                    throws VMWareAPIClientException {
		// Fetching the guest log is best effort: any failure is logged at fine and the exception
		// is still raised, with null log data in its message.
		String guestProgramLogFileData = null;
		try {
			// This download uses the current guestAuthentication, so it reads the log with
			// whatever password the credential holds at the time of the call.
			guestProgramLogFileData = transferFileFromGuest(guestProgramLogFileName);
		} catch (Exception e) {
			logger.fine("Failed to get the guest program log file due to error: " + e.getLocalizedMessage());
		}
		// Built from the spec it is given, so callers that mask arguments (as changeGuestPassword
		// does) keep them out of the exception text.
		VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.virtualmachine.guest.operations.program.error", vmMORName, guestProgramPid,
		                                                          guestProgramExitCode, guestProgramSpec.getProgramPath(), guestProgramSpec.getArguments(),
		                                                          guestProgramLogFileData);
		logger.throwing(CLASS_NAME, methodName, ve);
		throw ve;
	}

//=============================================================================
// Public API Definition Section
//=============================================================================

	public String createTemporaryDirectoryInGuest(String prefix, String suffix, String directoryPath)
	                                                                                                 throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "createTemporaryDirectoryInGuest", new StringBuilder("prefix: ").append(prefix).append(", suffix: ").append(suffix).append(
		                                                                                                                                                           ", directoryPath: ").append(
		                                                                                                                                                                                       directoryPath).toString());
		String temporaryDirectoryName = null;
		try {
			// The file manager creates the directory and returns its full guest path; prefix and
			// suffix frame the generated name.
			temporaryDirectoryName = service.createTemporaryDirectoryInGuest(guestFileMgrMOR, vmMOR, guestAuthentication, prefix, suffix, directoryPath);
		} catch (FileFaultFaultMsg e) {
			processFileFaultFaultMsg(e, "createTemporaryDirectoryInGuest");
		} catch (GuestOperationsFaultFaultMsg e) {
			processGuestOperationsFaultFaultMsg(e, "createTemporaryDirectoryInGuest");
		} catch (InvalidStateFaultMsg e) {
			processInvalidStateFaultMsg(e, "createTemporaryDirectoryInGuest");
		} catch (RuntimeFaultFaultMsg e) {
			processRuntimeFaultFaultMsg(e, "createTemporaryDirectoryInGuest");
		} catch (TaskInProgressFaultMsg e) {
			processTaskInProgressFaultMsg(e, "createTemporaryDirectoryInGuest");
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "createTemporaryDirectoryInGuest");
		}
		logger.exiting(CLASS_NAME, "createTemporaryDirectoryInGuest", temporaryDirectoryName);
		return temporaryDirectoryName;
	}

	public String initiateFileTransferToGuest(String guestFileName, GuestFileAttributes guestFileAttributes, int guestFileDataLength, boolean overwrite)
	                                                                                                                                                    throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "initiateFileTransferToGuest", guestFileName);
		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(512);
			msg.append("guest file name: ");
			msg.append(guestFileName);
			msg.append(", guest file attributes: ");
			msg.append(guestFileAttributes);
			msg.append(", guest file data length: ");
			msg.append(guestFileDataLength);
			msg.append(", overwrite: ");
			msg.append(overwrite);
			logger.finest(msg.toString());
		}
		String transferURLString = null;
		try {
			// The server returns a one-time URL for the upload; the length must match the bytes
			// later sent to it.
			transferURLString = service.initiateFileTransferToGuest(guestFileMgrMOR, vmMOR, guestAuthentication, guestFileName, guestFileAttributes,
			                                                        guestFileDataLength, overwrite);
		} catch (FileFaultFaultMsg e) {
			processFileFaultFaultMsg(e, "initiateFileTransferToGuest");
		} catch (GuestOperationsFaultFaultMsg e) {
			processGuestOperationsFaultFaultMsg(e, "initiateFileTransferToGuest");
		} catch (InvalidStateFaultMsg e) {
			processInvalidStateFaultMsg(e, "initiateFileTransferToGuest");
		} catch (RuntimeFaultFaultMsg e) {
			processRuntimeFaultFaultMsg(e, "initiateFileTransferToGuest");
		} catch (TaskInProgressFaultMsg e) {
			processTaskInProgressFaultMsg(e, "initiateFileTransferToGuest");
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "initiateFileTransferToGuest");
		}
		logger.exiting(CLASS_NAME, "initiateFileTransferToGuest", transferURLString);
		return transferURLString;
	}

	public void transferFileToGuest(String guestFileName, GuestFileAttributes guestFileAttributes, String guestFileData, boolean overwrite)
	                                                                                                                                         throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "transferFileToGuest", guestFileName);
		// The declared size is the UTF-8 byte count of the string. The
		// transfer URL comes from this call, so the upload always follows it.
		String transferURLString = initiateFileTransferToGuest(guestFileName, guestFileAttributes, guestFileData.getBytes(Charset.forName("UTF-8")).length, overwrite);
		URL transferURL = null;
		try {
			// The URL string from the server is parsed here; a malformed string is reported as a
			// connection error with that string in the message.
			transferURL = new URL(transferURLString);
			VMWareHostClientByHttp hostClient = getHostClient(transferURL);
			// getFile returns the path plus any query string, which is what the host client sends
			// to the resolved host.
			Response response = hostClient.putGuestFile(transferURL.getFile(), guestFileData);
			// An unsuccessful HTTP status is turned into an exception instead of being ignored, so
			// returning normally means the host accepted the file.
			if (!response.isSuccessful()) {
				processGuestOperationResponseError("transferFileToGuest", response);
			}
		} catch (MalformedURLException e) {
			processConnectionException(e, "transferFileToGuest", transferURLString);
		} catch (RESTClientException e) {
			processConnectionException(e, "transferFileToGuest", transferURLString);
		} catch (ConnectionFailureException e) {
			processConnectionException(e, "transferFileToGuest", transferURLString);
		}
		logger.exiting(CLASS_NAME, "transferFileToGuest");
	}

	public FileTransferInformation initiateFileTransferFromGuest(String guestFileName)
	                                                                                  throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "initiateFileTransferFromGuest", guestFileName);
		FileTransferInformation fileTransferInformation = null;
		try {
			// Returns transfer information holding the download URL; transferFileFromGuest uses
			// only its URL.
			fileTransferInformation = service.initiateFileTransferFromGuest(guestFileMgrMOR, vmMOR, guestAuthentication, guestFileName);
		} catch (FileFaultFaultMsg e) {
			processFileFaultFaultMsg(e, "initiateFileTransferFromGuest");
		} catch (GuestOperationsFaultFaultMsg e) {
			processGuestOperationsFaultFaultMsg(e, "initiateFileTransferFromGuest");
		} catch (InvalidStateFaultMsg e) {
			processInvalidStateFaultMsg(e, "initiateFileTransferFromGuest");
		} catch (RuntimeFaultFaultMsg e) {
			processRuntimeFaultFaultMsg(e, "initiateFileTransferFromGuest");
		} catch (TaskInProgressFaultMsg e) {
			processTaskInProgressFaultMsg(e, "initiateFileTransferFromGuest");
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "initiateFileTransferFromGuest");
		}
		logger.exiting(CLASS_NAME, "initiateFileTransferFromGuest", fileTransferInformation);
		return fileTransferInformation;
	}

	public String transferFileFromGuest(String guestFileName)
	                                                         throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "transferFileFromGuest", guestFileName);
		FileTransferInformation fileTransferInformation = initiateFileTransferFromGuest(guestFileName);
		String guestFileData = null;
		// The URL comes from the initiate call just made, so every download needs that server
		// round trip first.
		String transferURLString = fileTransferInformation.getUrl();
		try {
			URL transferURL = new URL(transferURLString);
			VMWareHostClientByHttp hostClient = getHostClient(transferURL);
			// The response body is returned as a string, so this path suits text files such as the
			// guest program logs.
			Response response = hostClient.getGuestFile(transferURL.getFile());
			if (!response.isSuccessful()) {
				processGuestOperationResponseError("transferFileFromGuest", response);
			}
			guestFileData = response.getEntity();
		} catch (MalformedURLException e) {
			processConnectionException(e, "transferFileFromGuest", transferURLString);
		} catch (RESTClientException e) {
			processConnectionException(e, "transferFileFromGuest", transferURLString);
		} catch (ConnectionFailureException e) {
			processConnectionException(e, "transferFileFromGuest", transferURLString);
		}
		logger.exiting(CLASS_NAME, "transferFileFromGuest");
		return guestFileData;
	}

	public long startProgramInGuest(GuestProgramSpec guestProgramSpec)
	                                                                   throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "startProgramInGuest", guestProgramSpec);
		// Holds -1 until the service returns the started process's pid.
		long programPid = -1;
		try {
			programPid = service.startProgramInGuest(guestProcessMgrMOR, vmMOR, guestAuthentication, guestProgramSpec);
		} catch (FileFaultFaultMsg e) {
			processFileFaultFaultMsg(e, "startProgramInGuest");
		} catch (GuestOperationsFaultFaultMsg e) {
			processGuestOperationsFaultFaultMsg(e, "startProgramInGuest");
		} catch (InvalidStateFaultMsg e) {
			processInvalidStateFaultMsg(e, "startProgramInGuest");
		} catch (RuntimeFaultFaultMsg e) {
			processRuntimeFaultFaultMsg(e, "startProgramInGuest");
		} catch (TaskInProgressFaultMsg e) {
			processTaskInProgressFaultMsg(e, "startProgramInGuest");
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "startProgramInGuest");
		}
		logger.exiting(CLASS_NAME, "startProgramInGuest", programPid);
		return programPid;
	}

	public List<GuestProcessInfo> listProcessesInGuest(List<Long> pids)
	                                                                    throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "listProcessesInGuest", pids);
		List<GuestProcessInfo> guestProcessInfo = null;
		try {
			// The pid list narrows the result; waitForProgramInGuest passes a single pid and still
			// scans the result for it.
			guestProcessInfo = service.listProcessesInGuest(guestProcessMgrMOR, vmMOR, guestAuthentication, pids);
		} catch (GuestOperationsFaultFaultMsg e) {
			processGuestOperationsFaultFaultMsg(e, "listProcessesInGuest");
		} catch (InvalidStateFaultMsg e) {
			processInvalidStateFaultMsg(e, "listProcessesInGuest");
		} catch (RuntimeFaultFaultMsg e) {
			processRuntimeFaultFaultMsg(e, "listProcessesInGuest");
		} catch (TaskInProgressFaultMsg e) {
			processTaskInProgressFaultMsg(e, "listProcessesInGuest");
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "listProcessesInGuest");
		}
		logger.exiting(CLASS_NAME, "listProcessesInGuest", guestProcessInfo);
		return guestProcessInfo;
	}

	/**
	 * Polls every 5 seconds and returns the exit code once the process shows both an end time and
	 * an exit code; for example, with a 300 second timeout it makes at most 60 polls before
	 * throwing.
	 */
	public int waitForProgramInGuest(long programPid)
	                                                 throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "waitForProgramInGuest", programPid);
		long waitTimeInSeconds = guestOperationsTimeoutInSeconds;
		long currentWaitTimeInSeconds = 0;
		int programExitCode = -1;
		List<Long> pids = new ArrayList<Long>();
		pids.add(programPid);
		do {
			GuestProcessInfo programProcessInfo = null;
			// Every poll uses guestAuthentication, so if its password no longer works in the guest
			// the listing fails and the exception leaves this loop immediately.
			List<GuestProcessInfo> guestProcessInfo = listProcessesInGuest(pids);
			if (null != guestProcessInfo) {
				for (GuestProcessInfo g : guestProcessInfo) {
					// Entries are matched by pid because the returned list may hold null entries
					// or other processes.
					if ((null != g) && (programPid == g.getPid())) {
						programProcessInfo = g;
						break;
					}
				}
			}
			if (null != programProcessInfo) {
				// A process that is still running, or not yet listed, has no end time or exit
				// code, so the loop keeps waiting.
				if ((null != programProcessInfo.getEndTime()) && (null != programProcessInfo.getExitCode())) {

					programExitCode = programProcessInfo.getExitCode();
					// Breaking before the sleep leaves the counter at its value from the loop
					// start, below the limit when the timeout is positive, so the timeout check
					// below does not fire.
					break;
				}
			}
			try {
				Thread.sleep(5000);
				// The counter advances only after a full sleep; an interrupted sleep adds nothing,
				// so interrupts stretch the real wait beyond the configured limit.
				currentWaitTimeInSeconds += 5;
			} catch (InterruptedException e) {
				// Ignore, let's just go back and continue to wait
			}
		} while (currentWaitTimeInSeconds < waitTimeInSeconds);
		// Reached with the counter at or over the limit only when the loop ran out without finding
		// a finished process.
		if (currentWaitTimeInSeconds >= waitTimeInSeconds) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.virtualmachine.guest.operations.program.wait", vmMORName, waitTimeInSeconds,
			                                                          programPid);
			logger.throwing(CLASS_NAME, "waitForProgramInGuest", ve);
			throw ve;
		}
		logger.exiting(CLASS_NAME, "waitForProgramInGuest", programExitCode);
		return programExitCode;
	}

	public void validateCredentialsInGuest(GuestAuthentication credentialToValidate)
	                                                                                 throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "validateCredentialsInGuest", credentialToValidate);
		try {
			// The credential checked is the one passed in, not guestAuthentication, though this
			// call uses the auth manager rather than the file or process managers.
			service.validateCredentialsInGuest(guestAuthMgrMOR, vmMOR, credentialToValidate);
		} catch (GuestOperationsFaultFaultMsg e) {
			processGuestOperationsFaultFaultMsg(e, "validateCredentialsInGuest");
		} catch (InvalidStateFaultMsg e) {
			processInvalidStateFaultMsg(e, "validateCredentialsInGuest");
		} catch (RuntimeFaultFaultMsg e) {
			processRuntimeFaultFaultMsg(e, "validateCredentialsInGuest");
		} catch (TaskInProgressFaultMsg e) {
			processTaskInProgressFaultMsg(e, "validateCredentialsInGuest");
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "validateCredentialsInGuest");
		}
		logger.exiting(CLASS_NAME, "validateCredentialsInGuest");
	}

	/**
	 * Runs the given program in the guest, expected to change the password, waits for it, checks
	 * its exit code and then validates the new credentials; the order matters because changing the
	 * current user's password can break the credential used to poll.
	 */
	public void changeGuestPassword(GuestProgramSpec guestProgramSpec, String guestProgramLogFileName, String guestUsername, String guestPassword)
	                                                                                                                                               throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "changeGuestPassword", guestProgramSpec);

		// See if we are changing the password of the "current" authentication, or of a "new" one.
		// For the current authentication, we wait for the program w/ the original password, and if that fails, w/ the changed one.

		boolean guestAuthenticationChange = guestUsername.equals(guestAuthentication.getUsername());

		// Run a script in the guest to change the password

		long guestProgramPid = startProgramInGuest(guestProgramSpec);

		// Wait for the successful completion of the script in the guest.

		String currentGuestAuthenticationPassword = guestAuthentication.getPassword();
		int guestProgramExitCode = -1;
		// If the first wait fails, for example because the password changed under the polling
		// credential, the current user retries with the new one; the retry restarts the full
		// timeout, so the total wait can reach twice the limit.
		try {
			guestProgramExitCode = waitForProgramInGuest(guestProgramPid);
		} catch (VMWareAPIClientException e) {
			if (!guestAuthenticationChange) {
				// For other users a failed wait is not retried, since the credential used to poll
				// was not changed.
				throw e;
			}
			// For the current userid, retry with the new password.
			guestAuthentication.setPassword(guestPassword);
			guestProgramExitCode = waitForProgramInGuest(guestProgramPid);
		} finally {
			// Restoring the original password here means a failed change, including the program
			// error below and its log download, keeps the old credential in place.
			guestAuthentication.setPassword(currentGuestAuthenticationPassword);
		}
		// Any non-zero exit code counts as failure and is raised with the guest log attached.
		if (guestProgramExitCode != 0) {
			GuestProgramSpec cleanGuestProgramSpec = new GuestProgramSpec();
			cleanGuestProgramSpec.setProgramPath(guestProgramSpec.getProgramPath());
			// The arguments are replaced with asterisks so the original argument text is not
			// copied into the exception message.
			cleanGuestProgramSpec.setArguments("***");
			processGuestProgramError("changeGuestPassword", guestProgramPid, guestProgramExitCode, cleanGuestProgramSpec, guestProgramLogFileName);
		}

		// Validate the guest credentials

		if (guestAuthenticationChange) {
			// For the current userid, switch the guest authentication to the new password and validate it.
			guestAuthentication.setPassword(guestPassword);
			validateCredentialsInGuest(guestAuthentication);
		} else {
			// For new userids, we just validate the userid/password provided.
			NamePasswordAuthentication credentialsToValidate = new NamePasswordAuthentication();
			credentialsToValidate.setInteractiveSession(false);
			credentialsToValidate.setUsername(guestUsername);
			credentialsToValidate.setPassword(guestPassword);
			validateCredentialsInGuest(credentialsToValidate);
		}
		logger.exiting(CLASS_NAME, "changeGuestPassword");
	}

	public static String getDefaultGuestLogFileName(String guestBaseFileName) {
		// String.valueOf makes a null base name give "null.log" instead of throwing; for example
		// "setup.sh" gives "setup.sh.log".
		return new StringBuilder(String.valueOf(guestBaseFileName)).append(".log").toString();
	}

	public static String getDefaultDebugArgument(String guestLogFileName) {
		// Builds shell redirection that sends both standard output and standard error to the log
		// file; for example "run.log" gives "> run.log 2>&1".
		return new StringBuilder("> ").append(guestLogFileName).append(" 2>&1").toString();
	}

	/**
	 * Returns the content of the local file named by the property, reloading it only when the file
	 * name or its last-modified time differs from the cached entry; with no property, a load
	 * failure or empty content it returns the given default.
	 */
	public static String getGuestScriptFileData(String propertyKey, String defaultValue) {
		String guestScriptFileData = null;
		String localScriptFileName = VMWareAPIClientUtils.getStringPropertyValue(propertyKey, null);
		if (null != localScriptFileName) {
			logger.finest("Loading local script file " + localScriptFileName);
			try {
				File localScriptFile = new File(localScriptFileName);
				Object[] cacheData = guestScriptFileCache.get(propertyKey);

				// Both the name and the modification time must match, so editing the file or
				// pointing the property at another file forces a re-read; File.lastModified
				// returns 0 for a missing file, so a missing file never matches a real earlier
				// time.
				if ((null != cacheData) && (localScriptFileName.equals(cacheData[0])) && (localScriptFile.lastModified() == (Long) cacheData[1])) {
					guestScriptFileData = (String) cacheData[2];
				} else {
					// A read failure throws before the cache is updated, leaving any previous
					// entry in place and falling through to the default.
					guestScriptFileData = FileUtils.getFileBytesToString(localScriptFile);
					cacheData = new Object[3];
					cacheData[0] = localScriptFileName;
					cacheData[1] = localScriptFile.lastModified();
					cacheData[2] = guestScriptFileData;
					// Empty content is cached as well, but the check below still replaces it with
					// the default on each call.
					guestScriptFileCache.put(propertyKey, cacheData);
				}
			} catch (Exception e) {
				// Go w/ the default script if there is any failure using the local script
				logger.fine("Unable to load local script file " + localScriptFileName + " due to error: " + e.getLocalizedMessage());
			}
		}
		// Empty content counts as missing, so an empty local file cannot replace the default
		// script.
		if ((null == guestScriptFileData) || guestScriptFileData.isEmpty()) {
			logger.finest("Using default guest script file data.");
			guestScriptFileData = defaultValue;
		}
		return guestScriptFileData;
	}

//=============================================================================
// Class/Instance Private Methods Section
//=============================================================================

	private VMWareHostClientByHttp getHostClient(URL url)
	                                                     throws RESTClientException {
		String hostname = null;
		// A literal asterisk host cannot be connected to, so it is replaced by the configured host
		// name before the cache lookup.
		if (url.getHost().equals("*")) {
			// The guest operations API may return a wildcard host in the transfer URL; use the configured host name instead.
			logger.finest("Getting host client with wildcard hostname for URL " + url.toString());
			hostname = this.clientConfig.getHostname();
		} else {
			hostname = url.getHost();
		}
		String cacheKey = new StringBuilder(url.getProtocol()).append("-").append(hostname).append("-").append(url.getPort()).toString();
		VMWareHostClientByHttp hostClient = hostClientCache.get(cacheKey);
		if (null == hostClient) {
			// A client is created once per key and reused; it is given this instance's guest
			// timeout in seconds, narrowed to an int.
			hostClient = VMWareHostClientByHttp.createInstance(this.serverConnection, url, new Long(this.guestOperationsTimeoutInSeconds).intValue());
			hostClientCache.put(cacheKey, hostClient);
		}
		return hostClient;
	}

}

package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.GuestPosixFileAttributes;
import com.vmware.vim25.GuestProgramSpec;
import com.vmware.vim25.ManagedObjectReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * VMware API client. Among other operations, it sets or removes Linux guest SSH keys
 * and changes a Linux guest password by running scripts inside the guest.
 */
public class VMWareAPIClientByVim25
		implements VMWareAPIClient {

	private final static LocalizedMessages MESSAGES    = Messages.getInstance();
	private final static String            CLASS_NAME = VMWareAPIClientByVim25.class.getName();
	private static       Logger            logger     = Log.getInstance();

	private VMWareReplicator replicator = null;

	@Override
	public void setLinuxVMSSHKey(String vmUuid, String sshUsername, String sshKey, String guestUsername, String guestPassword)
			throws VMWareAPIClientException {
		final String METHOD_NAME = "setLinuxVMSSHKey";

		logger.entering(CLASS_NAME, METHOD_NAME, vmUuid);

		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(1024);
			msg.append("SSH username: ").append(sshUsername)
					.append(", SSH key: ").append(sshKey)
					.append(", guest username: ").append(guestUsername);
			logger.finest(msg.toString());
		}

		// Check the input to ensure that it is valid.

		if (vmUuid == null) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		if ((sshUsername == null) || sshUsername.isEmpty() ||
		    (sshKey == null) || sshKey.isEmpty() ||
		    (guestUsername == null) || guestUsername.isEmpty() ||
		    (guestPassword == null) || guestPassword.isEmpty()) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.guest.operations.invalid.input", new Object[] { METHOD_NAME }));
		}

		// Ensure that the virtual machine can complete the guest operation.

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
		VirtualMachine vm = getVirtualMachine(vmUuid);
		if (vm == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid);
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		if ((VirtualMachine.OperatingSystemType.LINUX != vm.getOperatingSystemType()) ||
		    !VMWareAPIClientUtils.isVMwareToolsInstalled(vm.getToolsVersionStatus()) ||
		    !vm.isGuestOperationsReady()) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.virtualmachine.guest.operations.error", vm.getName(), vm.toString());
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		// Create an VMWareGuestOperationsManager instance.

		String vmMORName = replicator.getMorName(vmMOR);
		VMWareGuestOperationsManager guestOpMgr = new VMWareGuestOperationsManager(
				replicator.getServerConnection(),
				vmMOR, vmMORName,
				guestUsername, guestPassword);

		// Create a temporary directory to copy the script file(s) inside the guest operating system.

		String guestTmpDirPrefix = METHOD_NAME;
		String guestTmpDirSuffix = new SimpleDateFormat("_MMddyyyy_HHmmss").format(new Date());
		String guestTmpDirName = guestOpMgr.createTemporaryDirectoryInGuest(guestTmpDirPrefix, guestTmpDirSuffix, null);

		// Generate a script file that checks the SSH user's home directory
		// and sets up the .ssh directory and the authorized_keys file.

		String scriptData =
			"SCE_SSH_USERNAME=\"$1\"\n" +
			"SCE_SSH_KEY=\"$2\"\n" +
			"id \"${SCE_SSH_USERNAME}\" > /dev/null\n" +
			"RC=$?\n" +
			"if [ $RC -ne 0 ]\n" +
			"then\n" +
			"  printf \"User %s not found.\\n\" \"${SCE_SSH_USERNAME}\"\n" +
			"  exit $RC\n" +
			"fi\n" +
			"SCE_SSH_HOME=$(eval echo \"~${SCE_SSH_USERNAME}\")\n" +
			"if [ ! -e \"${SCE_SSH_HOME}\" ]\n" +
			"then\n" +
			"  SCE_SSH_HOME=\"/home/${SCE_SSH_USERNAME}\"\n" +
			"fi\n" +
			"printf \"SCE_SSH_USERNAME: %s\\n\" \"${SCE_SSH_USERNAME}\"\n" +
			"printf \"SCE_SSH_KEY: %s\\n\" \"${SCE_SSH_KEY}\"\n" +
			"printf \"SCE_SSH_HOME: %s\\n\" \"${SCE_SSH_HOME}\"\n" +
			"if [ ! -e \"${SCE_SSH_HOME}\" ]\n" +
			"then\n" +
			"  printf \"Home directory %s not found.\\n\" \"${SCE_SSH_HOME}\"\n" +
			"  exit 1\n" +
			"fi\n" +
			"if [ ! -e \"${SCE_SSH_HOME}/.ssh\" ]\n" +
			"then\n" +
			"  mkdir \"${SCE_SSH_HOME}/.ssh\"\n" +
			"fi\n" +
			"if [ ! -e \"${SCE_SSH_HOME}/.ssh/authorized_keys\" ]\n" +
			"then\n" +
			"  touch \"${SCE_SSH_HOME}/.ssh/authorized_keys\"\n" +
			"fi\n" +
			"chmod 700 \"${SCE_SSH_HOME}/.ssh\"\n" +
			"chown \"${SCE_SSH_USERNAME}\" \"${SCE_SSH_HOME}/.ssh\"\n" +
			"chmod 600 \"${SCE_SSH_HOME}/.ssh/authorized_keys\"\n" +
			"chown \"${SCE_SSH_USERNAME}\" \"${SCE_SSH_HOME}/.ssh/authorized_keys\"\n" +
			"cat \"${SCE_SSH_KEY}\" >> \"${SCE_SSH_HOME}/.ssh/authorized_keys\"\n" +
			"exit $?\n";

		String guestScriptFileData = VMWareGuestOperationsManager.getGuestScriptFileData("com.ibm.vmware.client.set.ssh.key.script.file.name", scriptData);
		String guestScriptFileName = guestTmpDirName + "/" + "sceSetSSHKey.sh";

		GuestPosixFileAttributes guestScriptFileAttributes = new GuestPosixFileAttributes();
		guestScriptFileAttributes.setPermissions(FileUtils.S_IRUSR | FileUtils.S_IXUSR);

		guestOpMgr.transferFileToGuest(guestScriptFileName, guestScriptFileAttributes, guestScriptFileData, true);

		// Generate the file data to be used as input to the SSH key script.

		String keyFileData = "\n" + sshKey + "\n";

		// Generate the file name for the SSH key.

		String guestKeyFileName = guestTmpDirName + "/" + "sshKey.pub";
		GuestPosixFileAttributes guestKeyFileAttributes = new GuestPosixFileAttributes();
		guestKeyFileAttributes.setPermissions(FileUtils.S_IRUSR);

		guestOpMgr.transferFileToGuest(guestKeyFileName, guestKeyFileAttributes, keyFileData, true); 

		// Start the program in the guest and wait for it to complete.

		String guestScriptLogFileName = VMWareGuestOperationsManager.getDefaultGuestLogFileName(guestScriptFileName);
		String debugArgument = VMWareGuestOperationsManager.getDefaultDebugArgument(guestScriptLogFileName);

		GuestProgramSpec guestProgramSpec = new GuestProgramSpec();
		guestProgramSpec.setArguments(quoteShellArgument(sshUsername) + " " + quoteShellArgument(guestKeyFileName) + " " + debugArgument);
		guestProgramSpec.setProgramPath(guestScriptFileName);
		guestProgramSpec.setWorkingDirectory(guestTmpDirName);

		long guestProgramPid = guestOpMgr.startProgramInGuest(guestProgramSpec);

		int guestProgramExitCode = guestOpMgr.waitForProgramInGuest(guestProgramPid);
		if (guestProgramExitCode != 0) {
			guestOpMgr.processGuestProgramError(METHOD_NAME, guestProgramPid, guestProgramExitCode, guestProgramSpec, guestScriptLogFileName);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void removeLinuxVMSSHKeys(String vmUuid, String sshUsername, String guestUsername, String guestPassword)
			throws VMWareAPIClientException {
		final String METHOD_NAME = "removeLinuxVMSSHKeys";

		logger.entering(CLASS_NAME, METHOD_NAME, vmUuid);

		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(64);
			msg.append("SSH username: ").append(sshUsername)
					.append(", guest username: ").append(guestUsername);
			logger.finest(msg.toString());
		}

		// Check the input to ensure that it is valid.

		if (vmUuid == null) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		if ((sshUsername == null) || sshUsername.isEmpty() ||
		    (guestUsername == null) || guestUsername.isEmpty() ||
		    (guestPassword == null) || guestPassword.isEmpty()) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.guest.operations.invalid.input", new Object[] { METHOD_NAME }));
		}

		// Ensure that the virtual machine can complete the guest operation.

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
		VirtualMachine vm = getVirtualMachine(vmUuid);
		if (vm == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid);
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		if ((VirtualMachine.OperatingSystemType.LINUX != vm.getOperatingSystemType()) ||
		    !VMWareAPIClientUtils.isVMwareToolsInstalled(vm.getToolsVersionStatus()) ||
		    !vm.isGuestOperationsReady()) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.virtualmachine.guest.operations.error", vm.getName(), vm.toString());
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		// Create an VMWareGuestOperationsManager instance.

		String vmMORName = replicator.getMorName(vmMOR);
		VMWareGuestOperationsManager guestOpMgr = new VMWareGuestOperationsManager(
				replicator.getServerConnection(),
				vmMOR, vmMORName,
				guestUsername, guestPassword);

		// Create a temporary directory to copy the script file(s) inside the guest operating system.

		String guestTmpDirPrefix = METHOD_NAME;
		String guestTmpDirSuffix = new SimpleDateFormat("_MMddyyyy_HHmmss").format(new Date());
		String guestTmpDirName = guestOpMgr.createTemporaryDirectoryInGuest(guestTmpDirPrefix, guestTmpDirSuffix, null);

		// Generate a script file that gets the SSH user's home directory
		// and removes the authorized_keys file.

		StringBuilder guestScriptData = new StringBuilder();
		guestScriptData.append("SCE_SSH_USERNAME=\"$1\"\n");
		guestScriptData.append("SCE_SSH_HOME=$(eval echo \"~${SCE_SSH_USERNAME}\")\n");
		guestScriptData.append("if [ ! -e \"${SCE_SSH_HOME}\" ]\n");
		guestScriptData.append("then\n");
		guestScriptData.append("  SCE_SSH_HOME=\"/home/${SCE_SSH_USERNAME}\"\n");
		guestScriptData.append("fi\n");
		guestScriptData.append("printf \"SCE_SSH_USERNAME: %s\\n\" \"${SCE_SSH_USERNAME}\"\n");
		guestScriptData.append("printf \"SCE_SSH_HOME: %s\\n\" \"${SCE_SSH_HOME}\"\n");
		guestScriptData.append("rm -f \"${SCE_SSH_HOME}/.ssh/authorized_keys\"\n");
		guestScriptData.append("if [ -e \"${SCE_SSH_HOME}/.ssh/authorized_keys\" ]\n");
		guestScriptData.append("then\n");
		guestScriptData.append("  printf \"Failed to remove SSH keys for user %s.\\n\" \"${SCE_SSH_USERNAME}\"\n");
		guestScriptData.append("  exit 1\n");
		guestScriptData.append("fi\n");
		guestScriptData.append("exit 0\n");

		String guestScriptFileData = VMWareGuestOperationsManager.getGuestScriptFileData("com.ibm.vmware.client.remove.ssh.keys.script.file.name", guestScriptData.toString());
		String guestScriptFileName = guestTmpDirName + "/" + "sceRemoveSSHKeys.sh";

		GuestPosixFileAttributes guestScriptFileAttributes = new GuestPosixFileAttributes();
		guestScriptFileAttributes.setPermissions(FileUtils.S_IRUSR | FileUtils.S_IXUSR);

		guestOpMgr.transferFileToGuest(guestScriptFileName, guestScriptFileAttributes, guestScriptFileData, true);

		// Start the program in the guest and wait for it to complete.

		String guestScriptLogFileName = VMWareGuestOperationsManager.getDefaultGuestLogFileName(guestScriptFileName);
		String debugArgument = VMWareGuestOperationsManager.getDefaultDebugArgument(guestScriptLogFileName);

		GuestProgramSpec guestProgramSpec = new GuestProgramSpec();
		guestProgramSpec.setArguments(quoteShellArgument(sshUsername) + " " + debugArgument);
		guestProgramSpec.setProgramPath(guestScriptFileName);
		guestProgramSpec.setWorkingDirectory(guestTmpDirName);

		long guestProgramPid = guestOpMgr.startProgramInGuest(guestProgramSpec);

		int guestProgramExitCode = guestOpMgr.waitForProgramInGuest(guestProgramPid);
		if (guestProgramExitCode != 0) {
			guestOpMgr.processGuestProgramError(METHOD_NAME, guestProgramPid, guestProgramExitCode, guestProgramSpec, guestScriptLogFileName);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void changeLinuxVMPassword(String vmUuid, String pwdUsername, String pwdPassword, String guestUsername, String guestPassword)
			throws VMWareAPIClientException {
		final String METHOD_NAME = "changeLinuxVMPassword";

		logger.entering(CLASS_NAME, METHOD_NAME, vmUuid);

		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(128);
			msg.append("PWD username: ").append(pwdUsername)
					.append(", guest username: ").append(guestUsername);
			logger.finest(msg.toString());
		}

		// Check the input to ensure that it is valid.

		if (vmUuid == null) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		if ((pwdUsername == null) || pwdUsername.isEmpty() ||
		    (pwdPassword == null) || pwdPassword.isEmpty() ||
		    (guestUsername == null) || guestUsername.isEmpty() ||
		    (guestPassword == null) || guestPassword.isEmpty()) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.guest.operations.invalid.input", new Object[] { METHOD_NAME }));
		}

		// Ensure that the virtual machine can complete the guest operation.

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
		VirtualMachine vm = getVirtualMachine(vmUuid);
		if (vm == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid);
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		if ((VirtualMachine.OperatingSystemType.LINUX != vm.getOperatingSystemType()) ||
		    !VMWareAPIClientUtils.isVMwareToolsInstalled(vm.getToolsVersionStatus()) ||
		    !vm.isGuestOperationsReady()) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.virtualmachine.guest.operations.error", vm.getName(), vm.toString());
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		// Create an VMWareGuestOperationsManager instance.

		String vmMORName = replicator.getMorName(vmMOR);
		VMWareGuestOperationsManager guestOpMgr = new VMWareGuestOperationsManager(
				replicator.getServerConnection(),
				vmMOR, vmMORName,
				guestUsername, guestPassword);

		// Create a temporary directory to copy the script file(s) inside the guest operating system.

		String guestTmpDirPrefix = METHOD_NAME;
		String guestTmpDirSuffix = new SimpleDateFormat("_MMddyyyy_HHmmss").format(new Date());
		String guestTmpDirName = guestOpMgr.createTemporaryDirectoryInGuest(guestTmpDirPrefix, guestTmpDirSuffix, null);

		// Generate a script file that simply changes the Linux guest password.

		String scriptData =
			"printf \"Guest user name: %s\\n\" \"${1}\"\n" +
			"printf \"%s:%s\\n\" \"${1}\" \"${2}\" | chpasswd\n" +
			"exit $?\n";

		String guestScriptFileData = VMWareGuestOperationsManager.getGuestScriptFileData("com.ibm.vmware.client.change.password.script.file.name", scriptData);
		String guestScriptFileName = guestTmpDirName + "/" + "sceChangePassword.sh";

		GuestPosixFileAttributes guestScriptFileAttributes = new GuestPosixFileAttributes();
		guestScriptFileAttributes.setPermissions(FileUtils.S_IRUSR | FileUtils.S_IXUSR);

		guestOpMgr.transferFileToGuest(guestScriptFileName, guestScriptFileAttributes, guestScriptFileData, true);

		// Start the program in the guest and wait for it to complete.

		String guestScriptLogFileName = VMWareGuestOperationsManager.getDefaultGuestLogFileName(guestScriptFileName);
		String debugArgument = VMWareGuestOperationsManager.getDefaultDebugArgument(guestScriptLogFileName);

		GuestProgramSpec guestProgramSpec = new GuestProgramSpec();
		guestProgramSpec.setArguments(quoteShellArgument(pwdUsername) + " " + quoteShellArgument(pwdPassword) + " " + debugArgument);
		guestProgramSpec.setProgramPath(guestScriptFileName);
		guestProgramSpec.setWorkingDirectory(guestTmpDirName);

		guestOpMgr.changeGuestPassword(guestProgramSpec, guestScriptLogFileName, pwdUsername, pwdPassword);

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Wraps a value in single quotes for use as one shell argument,
	 * writing any embedded single quote as '\''.
	 */
	private static String quoteShellArgument(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

}

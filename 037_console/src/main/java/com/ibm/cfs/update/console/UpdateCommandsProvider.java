package com.ibm.cfs.update.console;

import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.update.console.internal.Log;
import com.ibm.cfs.update.console.internal.Messages;

import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.Update;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;

/**
 * 
 * This class provides the console capabilities for managing the updates for a instance.
 * 
 * Available commands into the console:
 * 
 * {@code version}: gets the product version.
 * {@code showrepos}: shows the list of configured P2 repositories.
 * {@code addrepo}: adds a P2 repository to the list of known repositories.
 * {@code delrepo}: removes a P2 repository from the list of known repositories.
 * {@code checkupdates}: checks for updates on the configured P2 repositories.
 * {@code installupdates}: installs available updates.
 * {@code rollbackupdates}: goes to one of the previous versions.
 * {@code updatetimestamps}: list of valid versions that update and rollback produce.
 * 
 */
public class UpdateCommandsProvider implements CommandProvider {
    
    /**
     * The agent provider
     */
    private static IProvisioningAgentProvider agentProvider;
    
    /**
     * The provisioning agent
     */
    private IProvisioningAgent agent;
    
    /**
     * Metadata manager
     */
    private IMetadataRepositoryManager metadataManager;
    
    /**
     * Artifact managers
     */
    private IArtifactRepositoryManager artifactManager;

    /**
     * Profile registry
     */
    private IProfileRegistry profReg;
    
    /**
     * Optional output stream for command results
     */
    private PrintStream updStrm;
    
    /**
     * Current locale
     */
    private Locale locale;
    
    /**
     * Current product name
     */
    private String prodName;
    
    /**
     * Current product's version
     */
    private String prodVersion;
    
    /**
     * Select all available mark
     */
    private static final String ALL_INSTALLABLE_UNITS = "*"; //$NON-NLS-1$
    
    /**
     * The default p2 profile
     */
    private static final String DEFAULT_PROFILE = "DefaultProfile"; //$NON-NLS-1$

    /**
     * Ids of the feeatures included in the product
     */
    private static final String PRODUCT_IU_ID = "com.ibm.cfs.product"; //$NON-NLS-1$
    /**
     * Unit queried in each profile snapshot to report that snapshot's version. Updates themselves
     * are selected by PRODUCT_IU_ID.
     */
    private static final String UPDATE_IU_ID = "com.ibm.cfs.update.console"; //$NON-NLS-1$

    /**
     * Version prefixes
     */
    private static final String FIXPACK_PREFIX = "-F";  //$NON-NLS-1$
    /**
     * Checked separately from FIXPACK_PREFIX, because "-IF" does not contain "-F".
     */
    private static final String IFIX_PREFIX = "-IF";  //$NON-NLS-1$
    private static final String DRIVERBUILD_PREFIX = "-D";  //$NON-NLS-1$
    private static final String HYPHEN_SEPARATOR = "-";  //$NON-NLS-1$
    private static final String DOT_SEPARATOR = ".";  //$NON-NLS-1$
    
    /**
     * Uri prefixes
     */
    private static final String HTTP_UPPER_PRFIX = "HTTP:"; //$NON-NLS-1$
    private static final String FILE_UPPER_PRFIX = "FILE:"; //$NON-NLS-1$
    private static final String HTTP_LOWER_PRFIX = "http:"; //$NON-NLS-1$
    private static final String FILE__LOWER_PRFIX = "file:"; //$NON-NLS-1$
    
    /**
     * Default constructor.
     */
    public UpdateCommandsProvider() {
        // Locale and product name and version are read once here, so later changes are not
        // reflected in this instance.
        locale = Locale.getDefault();
        ProductInfo piInstance = ProductInfo.getInstance();
        prodName = piInstance.getShortname();
        prodVersion = piInstance.getVersion();
    }
    
    /**
     * Initializes the update command providers structures.
     * 
     * @throws ProvisionException
     */
    private void init()
            throws ProvisionException {

        // The agent and its services are created once per instance, on the first command. Later
        // calls reuse them. setAgentProvider must have run before this point.
        if (agent == null) {
            // A null location asks p2 for the agent of the running system. Any of the three
            // services may be missing, which is why every command null-checks them.
            agent = agentProvider.createAgent(null);
            metadataManager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
            artifactManager = (IArtifactRepositoryManager) agent.getService(IArtifactRepositoryManager.SERVICE_NAME);
            profReg = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
        }
    }
    
    /**
     * Sets the update stream.
     * 
     * @param updStrm
     */
    public void setUpdateOutputStream(PrintStream updStrm) {    	
    	this.updStrm = updStrm;
    }
    
    /**
     * Prints info about the available update commands.
     */
    public String getHelp() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(Messages.getInstance().getString(locale, "command.help.title", prodName)); //$NON-NLS-1$
        String command = "\tversion -"; //$NON-NLS-1$
        strBuilder.append(Messages.getInstance().getString(locale, "command.version.help", command, prodName)); //$NON-NLS-1$
        command = "\tshowrepos -"; //$NON-NLS-1$
        strBuilder.append(Messages.getInstance().getString(locale, "command.show.help", command, prodName, prodName)); //$NON-NLS-1$
        command = "\taddrepo [url] -"; //$NON-NLS-1$
        strBuilder.append(Messages.getInstance().getString(locale, "command.add.help", command, prodName)); //$NON-NLS-1$
        command = "\tdelrepo [url] -"; //$NON-NLS-1$
        strBuilder.append(Messages.getInstance().getString(locale, "command.remove.help", command, prodName)); //$NON-NLS-1$
        command = "\tcheckupdates -"; //$NON-NLS-1$
        strBuilder.append(Messages.getInstance().getString(locale, "command.check.help", command, prodName)); //$NON-NLS-1$
        command = "\tinstallupdates -"; //$NON-NLS-1$
        strBuilder.append(Messages.getInstance().getString(locale, "command.install.help", command, prodName)); //$NON-NLS-1$
        command = "\tupdatetimestamps -"; //$NON-NLS-1$
        strBuilder.append(Messages.getInstance().getString(locale, "command.timestamp.help", command, prodName)); //$NON-NLS-1$
        command = "\trollbackupdates [timestamp] -"; //$NON-NLS-1$
        strBuilder.append(Messages.getInstance().getString(locale, "command.rollback.help", command)); //$NON-NLS-1$
        return strBuilder.toString();
    }

    /**
     * Sets the provisioning agent provider.
     * 
     * @param agentProvider
     * @throws ProvisionException 
     */
    public void setAgentProvider(IProvisioningAgentProvider agentProvider)
            throws ProvisionException {
        // Stored statically, so every instance shares the provider set most recently.
        UpdateCommandsProvider.agentProvider = agentProvider;
    }
    
    /**
     * Gets the current product version.
     * 
     * @param ci
     */
    public void _version(CommandInterpreter ci) {
        println(prodVersion, ci);
    }
    
    /**
     * Shows all the configured p2 repositories.
     * 
     * @param ci
     */
    public void _showrepos(CommandInterpreter ci) {
        try {
            init();
            if (metadataManager != null) {
                println(Messages.getInstance().getString(locale, "metadata.repo"), ci); //$NON-NLS-1$
                // Flag 0 is the "all repositories" filter, so every known repository is listed
                // regardless of its state.
                URI[] metadataUris = metadataManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
                for (URI uri : metadataUris) {
                    println("\t" + uri.toString(), ci); //$NON-NLS-1$
                }
            }
            if (artifactManager != null) {
                println(Messages.getInstance().getString(locale, "artifacts.repo"), ci); //$NON-NLS-1$
                URI[] artifactsUris = artifactManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
                for (URI uri : artifactsUris) {
                    println("\t" + uri.toString(), ci); //$NON-NLS-1$
                }
            }
        }
        catch (ProvisionException e) {
            println(Messages.getInstance().getString(locale, "p2.repo.show.error", e.getMessage()), ci); //$NON-NLS-1$
        }
    }
    
    /**
     * Adds a new p2 repository to the configured ones.
     * 
     * @param ci
     */
    public void _addrepo(CommandInterpreter ci) {
    	String url = ci.nextArgument();
    	URI repo = null;
        try {
            init();
            if (url == null) {
            	println(Messages.getInstance().getString(locale, "invalid.url", url), ci); //$NON-NLS-1$
            	return;
            }
            // The scheme test ignores case, so "HTTP:" and "file:" both pass here.
            if (!url.toLowerCase().startsWith(HTTP_LOWER_PRFIX) && !url.toLowerCase().startsWith(FILE__LOWER_PRFIX)) {
            	println(Messages.getInstance().getString(locale, "invalid.url", url), ci); //$NON-NLS-1$
            	return;
            }
            // Only the all-upper-case prefixes are rewritten to lower case. replaceFirst takes a
            // regular expression, but these prefixes contain no special characters, so they match
            // literally.
            if (url.startsWith(HTTP_UPPER_PRFIX)) {
            	url = url.replaceFirst(HTTP_UPPER_PRFIX, HTTP_LOWER_PRFIX);
            }
            if (url.startsWith(FILE_UPPER_PRFIX)) {
            	url = url.replaceFirst(FILE_UPPER_PRFIX, FILE__LOWER_PRFIX);
            }
            repo = new URI(url);
        	if (metadataManager != null) {
                // Loading a repository also registers it with the manager, which is why a rejected
                // repository is explicitly removed again below.
                IMetadataRepository metaRepo = metadataManager.loadRepository(repo, new NullProgressMonitor());
                String repoVersion = metaRepo.getVersion();
                // A rejected metadata repository returns before the artifact side is loaded, so no
                // artifact entry is registered for it.
                if (!versionChecker(ci, url, repoVersion)) {
                	metadataManager.removeRepository(repo);
                	return;
                }

                // Driver builds are accepted; this only logs a warning and does not stop the
                // repository from being added.
                if (repoVersion.indexOf(DRIVERBUILD_PREFIX) != -1) {

                    Log.getInstance().warning(String.format("Install updates used only, " +
                    		" %s might not possible to be updated from this repository: %s ", //$NON-NLS-1$
                    		prodName, url));
                }

        	}
            if (artifactManager != null) {
                IArtifactRepository artifactRepo = artifactManager.loadRepository(repo, new NullProgressMonitor());
                String repoVersion = artifactRepo.getVersion();
                if (!versionChecker(ci, url, repoVersion)) {
                	artifactManager.removeRepository(repo);
                	if (metadataManager != null) {
                		metadataManager.removeRepository(repo);
                	}
                	return;
                }
        	}
            println(Messages.getInstance().getString(locale, "repo.added", prodName), ci); //$NON-NLS-1$
        }
        catch (URISyntaxException e) {
        	println(Messages.getInstance().getString(locale, "invalid.url", url), ci); //$NON-NLS-1$
        }
        catch (ProvisionException ex) {
            println(Messages.getInstance().getString(locale, "repo.add.error", ex.getMessage()), ci); //$NON-NLS-1$
            // Undoes any registration a partial load made, so a failed add leaves neither manager
            // holding the repository.
            if (metadataManager != null) {
            	metadataManager.removeRepository(repo);
        	}
            if (artifactManager != null) {
            	artifactManager.removeRepository(repo);
        	}
        }
    }

    /**
     * Checking version of the repo
     * 
     * @param ci
     * @param url
     * @param repoVersion
     * @return false the repository contains incompatible versions
     */
    private boolean versionChecker(CommandInterpreter ci, String url, String repoVersion) {
        // Each accepted marker contains a hyphen, so passing this check guarantees getVerion finds
        // one. This test must stay ahead of the getVerion call below.
        if (repoVersion.indexOf(FIXPACK_PREFIX) == -1
        		&& repoVersion.indexOf(DRIVERBUILD_PREFIX) == -1
        		&& repoVersion.indexOf(IFIX_PREFIX) == -1
        		) {
            println(Messages.getInstance().getString(locale, "incompatible.p2.repo"), ci); //$NON-NLS-1$
            return false;
        }
        
        // Reduces the repository version to the text before its first hyphen, e.g.
        // "2.5.2-F20140919-1423" becomes "2.5.2".
        String version = getVerion(repoVersion);
        int v = prodVersion.indexOf(DOT_SEPARATOR);
        // Keeps the major version, the dot and exactly one more character, e.g. "2.5.2" gives
        // "2.5", so a repository at "2.5.2-F20140919-1423" (reduced to "2.5.2") is accepted and
        // one at "2.6.0-F..." is refused.
        String prodMajorVerion = prodVersion.substring(0, v+2);
        if (!version.startsWith(prodMajorVerion)) {
            println(Messages.getInstance().getString(locale, "incompatible.p2.repo"), ci); //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * Removes a previously configured p2 repository from the list of known repositories.
     * 
     * @param ci
     * @throws URISyntaxException
     */
    public void _delrepo(CommandInterpreter ci) throws URISyntaxException {
        try {
            init();
            String url = ci.nextArgument();
            if (url == null) {
                println(Messages.getInstance().getString(locale, "invalid.url", url), ci); //$NON-NLS-1$
                return;
            }
            // "*" removes every known metadata repository and the artifact repository with the
            // same URI. Artifact repositories with no matching metadata URI stay registered.
            if (url.equalsIgnoreCase(ALL_INSTALLABLE_UNITS)) {
                if (metadataManager != null) {
                    URI[] metadataUris = metadataManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
                    for (URI uri : metadataUris) {
                        metadataManager.removeRepository(uri);
                        if (artifactManager != null) {
                            artifactManager.removeRepository(uri);
                        }
                    }
                }
                println(Messages.getInstance().getString(locale, "repo.removed", prodName), ci); //$NON-NLS-1$
                return;
            }
            URI repo = new URI(url);
            if (metadataManager != null) {
            	metadataManager.removeRepository(repo);
            }
            if (artifactManager != null) {
            	artifactManager.removeRepository(repo);
            }
            println(Messages.getInstance().getString(locale, "repo.removed", prodName), ci); //$NON-NLS-1$
        }
        catch (ProvisionException ex) {
            println(Messages.getInstance().getString(locale, "repo.delete.error", ex.getMessage()), ci); //$NON-NLS-1$
        }
    }
    
    /**
     * Gets the available update for the product.
     * 
     * @return the product update, or null if there is none
     * @throws ProvisionException
     */
    private Update getUpdate() throws ProvisionException {

        // Resolves against every known repository and keeps only the update whose installed unit
        // is the product unit. The first match wins.
        UpdateOperation updateOperation = new UpdateOperation(new ProvisioningSession(agent));
        updateOperation.resolveModal(new NullProgressMonitor());
        for (Update update : updateOperation.getPossibleUpdates()) {
            if (update.toUpdate.getId().equals(PRODUCT_IU_ID)) {
                return update;
            }
        }

        return null;
    }
    
    /**
     * Constructs an User Input friendly string containing the features that will be updated. 
     * 
     * @param update the update to represent.
     * @return The user input friendly string containing the update info.
     */
    private String formatUpdate(Update update) {
        if (update == null) {
            return ""; //$NON-NLS-1$
        }
        else {
            return update.toUpdate.getId() + " " + update.toUpdate.getVersion() + " ==> "  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
                    + update.replacement.getId() + " " + update.replacement.getVersion(); //$NON-NLS-1$
        }
    }
    
    /**
     * Checks for available updates for the installed product. 
     * 
     * @param ci
     */
    public void _checkupdates(CommandInterpreter ci) {
        try {
            init();
            Update update = getUpdate();
            if (update == null) {
                println(Messages.getInstance().getString(locale, "updates.not.found", prodName), ci); //$NON-NLS-1$
            } else {
                println(Messages.getInstance().getString(locale, "updates.found", prodName), ci); //$NON-NLS-1$
                println("\t" + formatUpdate(update), ci); //$NON-NLS-1$
            }
        } catch (ProvisionException ex) {
            println(Messages.getInstance().getString(locale, "updates.check.error", ex.getMessage()), ci); //$NON-NLS-1$
        }
    }
    
    /**
     * Installs the last available updates for the installed product.
     * 
     * @param ci
     */
    public void _installupdates(CommandInterpreter ci) {
        try {
            init();
            Update update = getUpdate();
            if (update == null) {
                println(Messages.getInstance().getString(locale, "updates.not.found", prodName), ci); //$NON-NLS-1$
                return;
            }

            println(Messages.getInstance().getString(locale, "updates.to.install", prodName), ci); //$NON-NLS-1$
            println("\t" + formatUpdate(update), ci); //$NON-NLS-1$

            // A fresh operation limited to the single chosen update, so only that replacement is
            // planned. It must be resolved before its provisioning job can be obtained.
            UpdateOperation updateOperation = new UpdateOperation(new ProvisioningSession(agent));
            updateOperation.setSelectedUpdates(new Update[] { update });
            IStatus result = updateOperation.resolveModal(new NullProgressMonitor());
            if (!result.isOK()) {
                println(Messages.getInstance().getString(locale, "updates.existing.error", result), ci); //$NON-NLS-1$
                return;
            }
            // The install is reported as done only when both resolution and the job return an OK
            // status.
            result = updateOperation.getProvisioningJob(null).runModal(new NullProgressMonitor());
            if (!result.isOK()) {
                println(Messages.getInstance().getString(locale, "updates.existing.error", result), ci); //$NON-NLS-1$
                return;
            }
            println(Messages.getInstance().getString(locale, "updates.install.done", prodName), ci); //$NON-NLS-1$
        } catch (ProvisionException ex) {
            println(Messages.getInstance().getString(locale, "updates.install.error", ex.getMessage()), ci); //$NON-NLS-1$
        }
    }

    /**
     * Uses the default time zone and Date.toString format, so the text depends on the host
     * settings.
     */
    private String getNiceDateTime(long milliseconds) {
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(milliseconds);
    	return cal.getTime().toString();
    }
    
    /**
     * Gets the updates timestamps that are valid to rollback to.
     * 
     * @param ci
     */
    public void _updatetimestamps(CommandInterpreter ci) {
        try {
            init();
            if (profReg == null) {
                println(Messages.getInstance().getString(locale, "no.updates.timestamps"), ci); //$NON-NLS-1$
                return;
            }
            long[] timestamps = profReg.listProfileTimestamps(DEFAULT_PROFILE);
            println(Messages.getInstance().getString(locale, "updates.timestamps"), ci); //$NON-NLS-1$
            IProfile currProfile = profReg.getProfile(DEFAULT_PROFILE);
            String currInstallFolder = currProfile.getProperty(IProfile.PROP_INSTALL_FOLDER);
            List<String> seenVersions = new ArrayList<String>();
            // A snapshot is listed only if it is roaming and shares the current install folder.
            // Snapshots of other installs or non-roaming ones are skipped.
            for (long ts : timestamps) {
                IProfile profile = profReg.getProfile(DEFAULT_PROFILE, ts);
                String isRoming = profile.getProperty("org.eclipse.equinox.p2.roaming");
                String installFolder = profile.getProperty(IProfile.PROP_INSTALL_FOLDER);
                if (installFolder != null && Boolean.TRUE.toString().equalsIgnoreCase(isRoming) && installFolder.equals(currInstallFolder)) {
                    // The version shown is taken from the update console unit in that snapshot,
                    // not from the product unit.
                    IQueryResult<IInstallableUnit> queryResults = profile.available(QueryUtil.createIUQuery(UPDATE_IU_ID), new NullProgressMonitor());
                    // Stays "Unknown" when the snapshot holds no such unit. If several match, the
                    // last one iterated wins.
                    String iUnitVersion = "Unknown"; 
                    for (IInstallableUnit iUnit : queryResults.toUnmodifiableSet()) {
                        iUnitVersion = iUnit.getVersion().toString();
                    }
                    // Deduplicates by version string, so only the first timestamp seen for each
                    // version is printed. All "Unknown" snapshots collapse into one line.
                    if (!seenVersions.contains(iUnitVersion)) {
                    	seenVersions.add(iUnitVersion);
                        println(Long.toString(ts) + ": " + getNiceDateTime(ts) + ": " + iUnitVersion, ci); //$NON-NLS-1$  //$NON-NLS-2$ 
                    }
                }
            }
        } catch (ProvisionException ex) {
            println(Messages.getInstance().getString(locale, "updates.timestamps.error", ex.getMessage()), ci); //$NON-NLS-1$
            return;
        }
    }
    
    /**
     * Rollbacks to a specified (through a provided timestamp) or to previous valid timestamp from the current instance 
     * 
     * @param ci
     */
    public void _rollbackupdates(CommandInterpreter ci) {
        try {
            init();
            IEngine engine = (IEngine) agent.getService(IEngine.SERVICE_NAME);
            IPlanner planner = (IPlanner) agent.getService(IPlanner.SERVICE_NAME);
            if (profReg == null) {
                println(Messages.getInstance().getString(locale, "no.updates.timestamps"), ci); //$NON-NLS-1$
                return;
            }
            long timestamp;
            
            String timestampArg = ci.nextArgument();
            // With no argument the target is the second-to-last snapshot, the state before the
            // latest one. That needs at least two snapshots, e.g. with timestamps [t1, t2, t3] it
            // picks t2.
            if (timestampArg == null) {
                long[] timestamps = profReg.listProfileTimestamps(DEFAULT_PROFILE);
                if (timestamps.length < 2) {
                    println(Messages.getInstance().getString(locale, "no.updates.timestamps"), ci); //$NON-NLS-1$
                    return;
                }
                // Get the previous to last timestamp
                timestamp = timestamps[timestamps.length - 2];
            }
            else {
                // An explicit argument is used as a raw snapshot timestamp, as printed by
                // updatetimestamps.
                try {
                    timestamp = Long.parseLong(timestampArg);
                } catch (NumberFormatException e) {
                    println(Messages.getInstance().getString(locale, "updates.timestamps.error", e.getMessage()), ci); //$NON-NLS-1$
                    return;
                }
            }
            IProfile currProfile = profReg.getProfile(DEFAULT_PROFILE);
            IProfile targetProfile = profReg.getProfile(DEFAULT_PROFILE, timestamp);
            if (targetProfile == null) {
                println(Messages.getInstance().getString(locale, "no.updates.timestamps"), ci); //$NON-NLS-1$
                return;
            }
            // The plan is the difference between the current profile and the chosen snapshot.
            // Performing it moves the install back to that snapshot's contents.
            IProvisioningPlan rollbackPlan = planner.getDiffPlan(currProfile, targetProfile, new NullProgressMonitor());
            IStatus status = engine.perform(rollbackPlan, new NullProgressMonitor());
            if (!status.isOK()) {
                println(Messages.getInstance().getString(locale, "updates.timestamps.error", status.getMessage()), ci); //$NON-NLS-1$
                return;
            }
            println(Messages.getInstance().getString(locale, "updates.rollback.done"), ci); //$NON-NLS-1$
        } catch (ProvisionException ex) {
            println(Messages.getInstance().getString(locale, "updates.timestamps.error", ex.getMessage()), ci); //$NON-NLS-1$
        }
    }

    /**
     * When an update stream is set, all output goes there and the console interpreter gets
     * nothing.
     */
    private void println(String output, CommandInterpreter ci) {
    	if (updStrm != null) {
    		updStrm.println(output);
    	} else {
    		ci.println(output);
    	}
    }
    
    /**
     * Returns for example '2.5.2' from '2.5.2-F20140919-1423'.
     * 
     * @param repoVersion
     * @return the part of the version before the first hyphen
     */
    private String getVerion(String repoVersion ) {

        int index = repoVersion.indexOf(HYPHEN_SEPARATOR);
        return repoVersion.substring(0, index);
    }

}

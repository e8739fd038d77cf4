/*
 * Base for cloud synchronization tasks that adds a second layer of handling under AbstractTask.
 * executeTask runs the subclass's executeCloudTask and catches every Exception by category,
 * logging a warning with a category-specific message and printing the stack trace, so nothing
 * reaches AbstractTask's own handler. The CloudManager is injected through setCloudManager and
 * read by subclasses through getCloudManager. The schedule settings are fixed to no run on start,
 * fixed-delay scheduling and no initial delay, while getDelay is not defined here and so comes
 * from each concrete subclass.
 */
package com.ibm.cfs.services.cloud.tasks.internal;

import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizableRuntimeCompositeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

/**
 * The basis for background tasks which synchronize the CFS objects with new or updated cloud Objects.
 */
public abstract class CloudSyncTask extends AbstractTask
{
    /**
     * Null until setCloudManager is called, so subclasses must not use getCloudManager before
     * injection.
     */
    private CloudManager cloudManager;

    /**
     * Set only by the constructors, true through the no-argument one, and visible to subclasses;
     * this class never reads it.
     */
    protected boolean needsActiveCloud;

    protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    public CloudSyncTask()
    {
        this(true);
    }

    public CloudSyncTask(boolean needsActiveCloud)
    {
        this.needsActiveCloud = needsActiveCloud;
    }

    /**
     * Executes the cloud specific part of the task
     * 
     * @throws CouldNotConnectToCloudException
     *             if the task could not connect to the cloud.
     */
    protected abstract void executeCloudTask() throws Exception;

    @Override
    protected final void executeTask() throws Exception
    {
        try
        {
            // Catch clauses are tried top to bottom, so the specific cloud and localizable types
            // must stay above the RuntimeException and Exception clauses that catch whatever
            // remains.
            executeCloudTask();
        }
        catch (CouldNotConnectToCloudException e)
        {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.cloudsynctask.cloud.not.available"));
            e.printStackTrace();
        }
        catch (CloudException e)
        {
            Log.getInstance().warning(
                    MESSAGES.getDetailedMessage("log.warning.cloudsynctask.cloud.cloud.problem",
                            new Object[]
                            { e.getLocalizedMessage() }));
            e.printStackTrace();
        }
        catch (LocalizableCompositeException e)
        {
            // The composite exceptions are rendered with the JVM default locale before being
            // placed in the message.
            Log.getInstance().warning(
                    MESSAGES.getDetailedMessage("log.warning.cloudsynctask.cloud.localizable.problem", new Object[]
                    { e.getDetailedMessage(Locale.getDefault()) }));
            e.printStackTrace();
        }
        catch (LocalizableRuntimeCompositeException e)
        {
            Log.getInstance().warning(
                    MESSAGES.getDetailedMessage("log.warning.cloudsynctask.cloud.runtime.localizable.problem", new Object[]
                    { e.getLocalizedMessage(Locale.getDefault()) }));
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            Log.getInstance().warning(
                    MESSAGES.getDetailedMessage("log.warning.cloudsynctask.cloud.runtime.problem", new Object[]
                    { e.getMessage() }));
            e.printStackTrace();
        }
        catch (Exception e)
        {
            Log.getInstance().warning(
                    MESSAGES.getDetailedMessage("log.warning.cloudsynctask.cloud.unknown.problem", new Object[]
                    { e.getMessage() }));
            e.printStackTrace();
        }
    }

    @Override
    public boolean runOnStart()
    {
        return false;
    }

    public void setCloudManager(CloudManager cloudManager)
    {
        this.cloudManager = cloudManager;
    }

    protected CloudManager getCloudManager()
    {
        return cloudManager;
    }

    @Override
    public boolean isFixedRate()
    {
        return false;
    }

    @Override
    public int getInitialDelay()
    {
        return 0;
    }

}

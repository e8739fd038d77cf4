/*
 * Base for background tasks whose run method is final and delegates to the subclass's executeTask.
 * Any Exception thrown there is logged as a warning with the task name and full stack trace
 * instead of leaving run; Errors are not caught.
 */
package com.ibm.cfs.services.cloud.tasks.internal;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class AbstractTask implements BackgroundTask
{

    protected abstract void executeTask() throws Exception;

    @Override
    public final void run()
    {
        try
        {
            executeTask();
        }
        catch (Exception e)
        {
            // The stack trace is rendered into a string so it can go into the localized warning as
            // a message argument next to the task name.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.getInstance().warning(Messages.getInstance().getDetailedMessage("uncaught.exception.on.background.task", new Object[]
                    { getName(), sw }));
        }
    }

    @Override
    public abstract String getName();

}

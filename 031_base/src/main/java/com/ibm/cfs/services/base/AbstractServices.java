package com.ibm.cfs.services.base;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.persistence.stores.ProjectStore;

import java.util.Locale;

/**
 * Base for service classes. It holds the project store, context and locale that subclasses share.
 */
public abstract class AbstractServices
{
    /**
     * Product Information
     */
    protected static final ProductInfo PRODUCT_INFO = ProductInfo.getInstance();

    /**
     * A project manager
     */
    protected ProjectStore projectManager;

    /**
     * The context
     */
    protected CFSContext context;

    /**
     * A locale
     */
    protected Locale locale;

    /**
     * Empty constructor
     */
    public AbstractServices()
    {
    }

    /**
     * Constructor with a project manager.
     * 
     * @param projectManager  the project manager used for all asset storage operations
     */
    public AbstractServices(ProjectStore projectManager)
    {
        this.projectManager = projectManager;
    }

    /**
     * Constructor with CFS context. The locale is derived from the passed context.
     * 
     * @param cfsContext the CFS context
     */
    public AbstractServices(CFSContext cfsContext)
    {
        // Delegates to the two-argument constructor, so the project store stays null.
        this(null, cfsContext);
    }

    /**
     * Constructor with project manager and CFS context. The locale is derived from the passed context.
     * 
     * @param projectManager  the project manager used for all asset storage operations
     * @param cfsContext the CFS context
     */
    public AbstractServices(ProjectStore projectManager, CFSContext cfsContext)
    {
        this(projectManager);
        this.context = cfsContext;
        // The context must be non-null, because its locale is read right away.
        this.locale = context.getLocale();
    }

    /**
     * Sets the context
     * 
     * @param cfsContext the CFS context
     */
    public void setContext(CFSContext cfsContext)
    {
        this.context = cfsContext;
        // Keeps the locale in step with the new context. This is the only place after construction
        // where the locale changes.
        this.locale = context.getLocale();
    }

}

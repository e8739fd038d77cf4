package com.ibm.cfs.core.resources;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * This class hields information about the current 'context' or context that the query/action/whatever is being performed in. This is used to represent things like which user is doing the action, what locale should things be displayed in. Generally you create a new Context at the 'root' of actions that come into the CFS with from an incoming user request, from a scheduled action, or from a system based action. The context is associated with the running thread. When away from context aware code (like EJBs) you usually query \ref getThreadContext() for the context that you should run
 * in. When calling context aware code (like EJBs) you usually create a new context or use \ref getThreadContext()
 */
public class CFSContext {
    /**
     * The users must be declared before the contexts below, which are built from them during
     * static initialisation.
     */
    public static final User     UNKNOWN_USER     = new User("unknown", "Unknown");
    public static final User     SYSTEM_USER      = new User("system", "System");

    public static final CFSContext SYSTEM_CONTEXT = new CFSContext(SYSTEM_USER);
    public static final CFSContext UNKNOWN_CONTEXT   = new CFSContext(UNKNOWN_USER);

    /**
     * Declared after the static contexts, so it is still null while they are built. Moving it
     * above them would make class loading set one of them as the loading thread's context.
     */
    private static final ThreadLocal<CFSContext> THREAD_CONTEXT   = new ThreadLocal<CFSContext>();

    /**
     * The security identity of the user
     */
    private User                 user;

    /**
     * The locale that operations should process in
     */
    private Locale               desiredLocale;

    /**
     * The charset that the operations should process in
     */
    private Charset              desiredCharset;

    /**
     * The project for this context
     */
    private Project              project;

    /**
     * The domain (tenant) for this context
     */
    private Domain domain;

    /**
     * Create a new Context with the following characteristics:
     * 
     * <ul>
     * <li>user: none</li>
     * <li>locale unknown</li>
     * </ul>
     * 
     * Sets this as the context for this thread
     */
    public CFSContext() {
        this(null, null);
    }

    /**
     * Create a new Context with the following characteristics:
     * 
     * <ul>
     * <li>user: as specified</li>
     * <li>locale unknown</li>
     * </ul>
     * 
     * Sets this as the context for this thread
     */
    public CFSContext(User user)
    {
        this(user, null);
    }

    /**
     * Create a new Context with the following characteristics:
     * 
     * <ul>
     * <li>user: as specified</li>
     * <li>locale: as specified</li>
     * </ul>
     * 
     * Sets this as the context for this thread
     */
    public CFSContext(User user, Locale desiredLocale)
    {
        this.user = user;
        this.desiredLocale = desiredLocale;
        // The thread local is still null while the static contexts above are being created
        if (THREAD_CONTEXT != null) {
            // Every new context replaces the calling thread's current one, including contexts
            // created only to be passed along.
            THREAD_CONTEXT.set(this);
        }
    }

    /**
     * Creates a context with the user, locale, charset and project of the given context and sets this as the context for this thread
     */
    public CFSContext(CFSContext context)
    {
        // Goes through getLocale, so an unset locale becomes the system default in the copy rather
        // than staying unset.
        this(context.getUser(), context.getLocale());
        this.desiredCharset = context.getCharset();
        project = context.getProject();
    }

    /**
     * Return the context for this thread
     * 
     * @return The current context or SYSTEM_CONTEXT if context information hasn't been set
     */
    public static CFSContext getThreadContext()
    {
        CFSContext threadContext = THREAD_CONTEXT.get();
        // Threads that never created a context run as the system user.
        return threadContext == null ? CFSContext.SYSTEM_CONTEXT : threadContext;
    }

    /**
     * @return The current user to identify as
     */
    final public User getUser()
    {
        return this.user;
    }

    /**
     * @param newUser The current user to identify as
     */
    final public void setUser(User newUser)
    {
        user = newUser;
    }

    /**
     * @return The current locale preference or the system default if this has been not been set
     */
    final public Locale getLocale()
    {
        // Never returns null; an unset locale tracks whatever Locale.getDefault() is at call time.
        if (desiredLocale == null) {
            return Locale.getDefault();
        } else {
            return desiredLocale;
        }
    }

    /**
     * @param locale The current locale preference
     */
    final public void setLocale(Locale locale)
    {
        desiredLocale = locale;
    }

    /**
     * @return The charset to operate within, or null if none has currently been established
     */
    final public Charset getCharset()
    {
        return desiredCharset;
    }

    /**
     * @param charset The charset to operate within, or null if none has currently been established
     */
    final public void setCharset(Charset charset)
    {
        desiredCharset = charset;
    }

    /**
     * Get the project associated with this thread context
     *
     * @return The current project or null if none is specified
     */
    public Project getProject() {
        return project;
    }

    /**
     * Associate a project with this context
     *
     * @param project The project to associate
     */
    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * @return The current domain for this context. This may be null if the Domain has not been selected for this context
     */
    public Domain getDomain() {
        return domain;
    }

    /**
     * @param domain The current domain for this context.
     */
    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString(){
        // A null user prints as "UnknownUser"; the locale shown is the effective one, so it
        // includes the default fallback.
        return new StringBuilder().append("[").append((this.getUser() == null) ? "UnknownUser" : this.getUser().getUsername()).append(", ").append(this.getLocale()).append(", ").append(this.getCharset()).append(", ").append(this.getProject()).append("]").toString();
    }
}

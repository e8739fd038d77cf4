// Stand-in for Restlet's Engine: holds the class loader used to load the component class named to ServerServlet.
package org.restlet.engine;

public class Engine {
    private static final Engine INSTANCE = new Engine();
    private volatile ClassLoader userClassLoader;

    public static Engine getInstance() {
        return INSTANCE;
    }

    public ClassLoader getUserClassLoader() {
        return userClassLoader;
    }

    public void setUserClassLoader(ClassLoader loader) {
        this.userClassLoader = loader;
    }
}

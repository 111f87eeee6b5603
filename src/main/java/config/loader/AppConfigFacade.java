package config.loader;

/**
 * Public bridge that lets callers outside the {@code config.loader}
 * package reach the package-private {@link AppEnvironment} setup methods.
 *
 * @see AppEnvironment
 */
public class AppConfigFacade {

    /**
     * Sets the application directory.
     *
     * @param d
     *            the application directory
     */
    public void setAppDirValue(String d) {
        AppEnvironment.setAppDir(d);
    }

    /**
     * Sets the application name.
     *
     * @param n
     *            the application name
     */
    public void setAppNameValue(String n) {
        AppEnvironment.setAppName(n);
    }

    /**
     * Sets the configuration file name.
     *
     * @param f
     *            the configuration file name
     */
    public void setConfigFileValue(String f) {
        AppEnvironment.setConfigFile(f);
    }

    /**
     * Sets the override file name.
     *
     * @param f
     *            the override file name
     */
    public void setOverrideFileValue(String f) {
        AppEnvironment.setOverrideFile(f);
    }

    /**
     * Sets the standalone flag.
     *
     * @param s
     *            {@code true} when standalone, {@code false} otherwise
     */
    public void setStandaloneValue(boolean s) {
        AppEnvironment.setStandalone(s);
    }

    /**
     * Sets the environment name.
     *
     * @param e
     *            the environment name
     */
    public void setEnvNameValue(String e) {
        AppEnvironment.setEnvName(e);
    }

    /**
     * Sets the stage.
     *
     * @param s
     *            the stage
     */
    public void setStageValue(String s) {
        AppEnvironment.setStage(s);
    }

    /**
     * Sets the suffix.
     *
     * @param s
     *            the suffix
     */
    public void setSuffixValue(String s) {
        AppEnvironment.setSuffix(s);
    }

    /**
     * Initializes the configuration instance.
     */
    public void initialize() {
        AppEnvironment.getInstance();
    }

    /**
     * Installs a ready {@link BrazilConfig} instance.
     *
     * @param i
     *            the instance to install
     */
    public void setInstance(BrazilConfig i) {
        AppEnvironment.setInstance(i);
    }
}

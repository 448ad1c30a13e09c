/*
 * Shared string constants: the preference key used as the running flag, and the start and stop
 * actions sent to the service.
 */
package unnamed;

/**
 * The running flag's preference key and the actions that start and stop MyAppLockService.
 */
public class AppConstants {

    public static final String PREF_KEY_RUNNING = "running";
    public static final String ACTION_START_SERVICE = "com.telsalor.labs.Antsonscreenfunnyjoke.START";
    public static final String ACTION_STOP_SERVICE = "com.telsalor.labs.Antsonscreenfunnyjoke.STOP";
}

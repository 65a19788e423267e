package r3;

/**
 * Names of preference files.
 */
public class PrefKeys {
    /**
     * The preferences that describe saved data: the status count kept by Utils.updateStatusCount.
     */
    public static final String SAVED_DATA = "status_Length";
}

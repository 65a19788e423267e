package mibevan.notisave.database;

/**
 * Holds only the package name; the timestamp argument is not kept.
 */
public class AppEntry {

    private String packageName;
    public AppEntry(String packageName, String lastNotiTimestamp){
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}

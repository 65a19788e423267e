package mibevan.notisave.database;

/**
 * A chat title with its time, and with its latest text where the row carries one.
 */
public class NotificationEntry {

    private String title;
    private String message;
    private String date;

    public NotificationEntry(String title, String message, String date) {
        this.title = title;
        this.message = message;
        this.date = date;
    }

    public NotificationEntry(String title, String date) {
        this(title, "", date);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}

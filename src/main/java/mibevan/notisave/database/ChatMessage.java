package mibevan.notisave.database;

/**
 * One stored message of a chat: its text, "0" when it came in or "1" when it was a reply sent from
 * here, and the time it was stored.
 */
public class ChatMessage {

    private String text;
    private String isFromMe;
    private String postedAt;

    public ChatMessage(String text, String senRec, String date) {
        this.text = text;
        this.isFromMe = senRec;
        this.postedAt = date;
    }

    public String getText() {
        return text;
    }

    public String getIsFromMe() {
        return isFromMe;
    }

    public String getPostedAt() {
        return postedAt;
    }
}

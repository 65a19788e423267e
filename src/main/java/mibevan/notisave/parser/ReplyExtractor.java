package mibevan.notisave.parser;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

import mibevan.notisave.reply.NotificationAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the inline-reply action of a notification.
 */
public class ReplyExtractor {

    /**
     * Looks at the notification's own actions, then at those its WearableExtender carries, and
     * returns the first that takes a RemoteInput, keyed by the package. Null when none does.
     */
    public static NotificationAction extractReply(Notification notification, String packageName) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (int i = 0; i < NotificationCompat.getActionCount(notification); i++) {
            actions.add(NotificationCompat.getAction(notification, i));
        }
        actions.addAll(new NotificationCompat.WearableExtender(notification).getActions());
        for (NotificationCompat.Action action : actions) {
            if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                return new NotificationAction(action, packageName, action.getAllowGeneratedReplies());
            }
        }
        return null;
    }
}

/*
 * Holds a notification action (its title, key, PendingIntent, generated-reply flag and remote
 * inputs) in a Parcelable form and can answer it later. One constructor copies from a
 * NotificationCompat.Action and converts each RemoteInput into a ParcelableRemoteInput. The other
 * reads the fields back in the order writeToParcel writes them. sendReply rebuilds RemoteInput
 * objects from the stored copies, attaches the reply text and fires the original PendingIntent.
 */
package mibevan.notisave.reply;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import java.util.ArrayList;

public class NotificationAction implements Parcelable {
    private final String title;
    private final String actionKey;
    private final PendingIntent pendingIntent;
    private final boolean allowGeneratedReplies;
    private final ArrayList<ParcelableRemoteInput> remoteInputs = new ArrayList<>();

    /**
     * The fields are read in exactly the order writeToParcel writes them (title, key, intent, flag
     * byte, input list). Reordering either method breaks the round trip.
     */
    public NotificationAction(Parcel parcel) {
        this.title = parcel.readString();
        this.actionKey = parcel.readString();
        this.pendingIntent = parcel.readParcelable(PendingIntent.class.getClassLoader());
        this.allowGeneratedReplies = parcel.readByte() != 0;
        parcel.readTypedList(remoteInputs, ParcelableRemoteInput.CREATOR);
    }

    public NotificationAction(NotificationCompat.Action action, String actionKey, boolean allowGeneratedReplies) {
        this.title = action.title.toString();
        this.actionKey = actionKey;
        this.pendingIntent = action.actionIntent;
        // An action without remote inputs leaves the list empty. sendReply then adds no results
        // but still sends the intent.
        if (action.getRemoteInputs() != null) {
            int size = action.getRemoteInputs().length;
            for (int a = 0; a < size; a++) {
                this.remoteInputs.add(new ParcelableRemoteInput(action.getRemoteInputs()[a]));
            }
        }
        this.allowGeneratedReplies = allowGeneratedReplies;
    }

    /**
     * Puts the same message under every stored result key. With two inputs, both keys receive the
     * text. The result is added to an empty fill-in intent, which is then sent through the
     * action's PendingIntent. It throws CanceledException if the PendingIntent has been cancelled.
     */
    public void sendReply(Context context, String message) throws PendingIntent.CanceledException {
        Intent intent = new Intent();
        Bundle results = new Bundle();
        ArrayList<RemoteInput> inputs = new ArrayList<>();

        for (ParcelableRemoteInput remoteInput : remoteInputs) {
            Log.i("", "RemoteInput: " + remoteInput.getLabel());
            results.putCharSequence(remoteInput.getResultKey(), message);
            // addResultsToIntent needs real RemoteInput objects, so each one is rebuilt from the
            // stored label, choices, free-form flag and extras.
            RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder(remoteInput.getResultKey());
            remoteInputBuilder.setLabel(remoteInput.getLabel());
            remoteInputBuilder.setChoices(remoteInput.getChoices());
            remoteInputBuilder.setAllowFreeFormInput(remoteInput.getAllowFreeForm());
            remoteInputBuilder.addExtras(remoteInput.getExtras());
            inputs.add(remoteInputBuilder.build());
        }

        RemoteInput.addResultsToIntent(inputs.toArray(new RemoteInput[inputs.size()]), intent, results);
        this.pendingIntent.send(context, 0, intent);
    }

    public int describeContents() {

        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(actionKey);
        parcel.writeParcelable(pendingIntent, i);
        // The boolean is written as one byte, 1 or 0, and the parcel constructor reads any nonzero
        // byte as true.
        parcel.writeByte((byte) (allowGeneratedReplies ? 1 : 0));
        parcel.writeTypedList(remoteInputs);
    }

    public static final Creator CREATOR = new Creator() {
        public NotificationAction createFromParcel(Parcel in) {
            return new NotificationAction(in);
        }

        public NotificationAction[] newArray(int size) {
            return new NotificationAction[size];
        }
    };
}

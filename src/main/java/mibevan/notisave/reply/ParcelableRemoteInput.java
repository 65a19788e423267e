/*
 * Copies the label, result key, choices, free-form flag and extras of an androidx RemoteInput into
 * a Parcelable object, so that NotificationAction can carry it in a Parcel. The RemoteInput
 * constructor converts the CharSequence values to Strings. The Parcel constructor reads the values
 * back in the order writeToParcel writes them. NotificationAction.sendReply uses the getters to
 * rebuild an equivalent RemoteInput.
 */
package mibevan.notisave.reply;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.RemoteInput;

public class ParcelableRemoteInput implements Parcelable {
    private String label;
    private String resultKey;
    private boolean allowFreeForm;
    /**
     * Starts as an empty array, so getChoices gives an empty array instead of null when the source
     * input has no choices.
     */
    private String[] choices = new String[0];
    private Bundle extras;

    public ParcelableRemoteInput(Parcel parcel) {
        this.label = parcel.readString();
        this.resultKey = parcel.readString();
        // The read order must match writeToParcel: label, key, choices, flag byte, extras.
        this.choices = parcel.createStringArray();
        this.allowFreeForm = parcel.readByte() != 0;
        this.extras = parcel.readParcelable(Bundle.class.getClassLoader());
    }

    public ParcelableRemoteInput(RemoteInput remoteInput) {
        // Label and choices are stored as plain Strings, so any text styling on them is dropped.
        this.label = remoteInput.getLabel().toString();
        this.resultKey = remoteInput.getResultKey();
        setChoices(remoteInput.getChoices());
        this.allowFreeForm = remoteInput.getAllowFreeFormInput();
        this.extras = remoteInput.getExtras();
    }

    /**
     * A null argument leaves the current choices unchanged, and the empty default stays in place.
     * Otherwise each entry is converted with toString into a new array of the same length.
     */
    public void setChoices(CharSequence[] charSequences) {
        if (charSequences != null) {
            int size = charSequences.length;
            choices = new String[charSequences.length];
            for (int a = 0; a < size; a++) {
                this.choices[a] = charSequences[a].toString();
            }
        }
    }

    public CharSequence[] getChoices() {
        return this.choices;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public String getLabel() {
        return this.label;
    }

    public String getResultKey() {
        return this.resultKey;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.label);
        parcel.writeString(this.resultKey);
        parcel.writeStringArray(this.choices);
        parcel.writeByte((byte) (this.allowFreeForm ? 1 : 0));
        parcel.writeParcelable(this.extras, flags);
    }

    public boolean getAllowFreeForm() {
        return this.allowFreeForm;
    }

    public static final Creator CREATOR = new Creator() {
        public ParcelableRemoteInput createFromParcel(Parcel in) {
            return new ParcelableRemoteInput(in);
        }

        public ParcelableRemoteInput[] newArray(int size) {
            return new ParcelableRemoteInput[size];
        }
    };
}

/*
 * Listens for posted notifications and, for packages the user has chosen, records each new title
 * and message in the local history database, keeps unread counts and sender icons, and broadcasts
 * refresh events to the app's screens. onNotificationPosted copies the title, text and large icon
 * into shared fields, then hands off to the WhatsApp path or the general path. Both paths read
 * those fields rather than taking arguments, so each must run right after that copy. The WhatsApp
 * path also rewrites group titles, and when a message is reported deleted it posts its own
 * notification that links to the saved chat.
 */
package mibevan.notisave.NotiService;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import mibevan.notisave.Activities.AllChatActivity;
import mibevan.notisave.R;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.files.Utils;
import mibevan.notisave.parser.ReplyExtractor;
import mibevan.notisave.reply.NotificationAction;
import mibevan.notisave.storage.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotiService_Sticky extends NotificationListenerService {
	/**
	 * Per-notification state, overwritten by each onNotificationPosted call and read by the
	 * processing methods; it describes only the notification currently being handled.
	 */
	CharSequence messageText;
	Bundle extras; Bitmap largeIcon;
	String messageBody ="";
	/**
	 * Holds the last non-null ticker text, so a notification without one leaves the previous value
	 * in place.
	 */
	String ticker = "";
	String contactName; int messageCount ;
	SharedPreferences chatPrefs;
	File mediaFile;
	private NotificationManager notificationManager;
	NotiSaveDatabase historyDb;
	/**
	 * Reply action of the latest stored message for each trimmed title, shared statically; a newer
	 * message under the same title replaces the entry.
	 */
	public static  HashMap<String, NotificationAction> lastNotifications = new HashMap<>();
	/**
	 * Its "pkgName" string lists the packages to record, and matching is by substring, so any
	 * package name contained in it is accepted.
	 */
	public SharedPreferences lockedAppsPrefs;
	Context appContext;
	
	@Override
	public void onCreate() {
		super.onCreate(); 
		appContext = getApplicationContext(); 
		historyDb = new NotiSaveDatabase(this);
		lockedAppsPrefs = getSharedPreferences("lockedApps", Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String pack = sbn.getPackageName(); 
		extras = sbn.getNotification().extras;
		// A notification without a large icon keeps none, rather than the previous one's.
		largeIcon = null;
		try {
			messageText = extras.getCharSequence("android.text");
			contactName = extras.getString("android.title");
			// Read before the icon, whose lookup throws when a notification has none.
			messageBody = messageText == null ? null : messageText.toString();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				largeIcon = Utils.drawableToBitmap(sbn.getNotification().getLargeIcon().loadDrawable(appContext));
			} else {
				largeIcon = sbn.getNotification().largeIcon;
			}
		} catch (Exception e) {
		}
		// Any package containing "com.whatsapp" goes only to the WhatsApp path, and only when the
		// saved list mentions it; other packages take the general path when their full name
		// appears in the list. Both paths need a non-null title and text.
		if (pack.contains("com.whatsapp") && lockedAppsPrefs.getString("pkgName", "").contains("com.whatsapp")) {
			if (contactName != null && messageBody != null) {
				processWhatsAppNotification(sbn);
				Log.e("Check_WA", sbn.getPackageName());
			}
		} else if (!pack.contains("com.whatsapp") && lockedAppsPrefs.getString("pkgName", "").contains(sbn.getPackageName())) {
			if (contactName != null && messageBody != null) {
				processNotification(sbn);
				Log.e("Check_Other", sbn.getPackageName());
			}
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

	}

	
	/**
	 * Builds the icon path <package cache dir>/<name>.png after creating the directories, and
	 * returns null when the canonical path falls outside that directory. With base "/c/pkg", "Ann"
	 * gives "/c/pkg/Ann.png", while "../x" resolves to "/c/x.png" and is refused. The result is
	 * also kept in mediaFile.
	 */
	private File createMediaFile(String contactName, String packageName) {
		if (!StoragePaths.cacheDir.exists()) {
			StoragePaths.cacheDir.mkdirs();
		}
		if (!Utils.getCacheFile(packageName).exists()) {
			Utils.getCacheFile(packageName).mkdirs();
		}
		Log.e("Check_Path", Utils.getCacheFile(packageName).getPath() + File.separator + contactName + ".png"); 
		File baseDir = Utils.getCacheFile(packageName);
		File candidate = new File(baseDir.getPath() + File.separator + contactName + ".png");
		try {
			String basePath = baseDir.getCanonicalPath();
			// Appending the trailing separator stops a sibling such as "/c/pkg2" from passing the
			// prefix test for "/c/pkg".
			if (!candidate.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return mediaFile = candidate;
	} 
	
	
	
	/**
	 * General path: skips chat-head status titles, saves the sender icon, marks the app as active
	 * and records the title. It stores the message only if it differs from the last text kept for
	 * that title.
	 */
	private void processNotification(StatusBarNotification sbn) {
		
		if (contactName !=null && !contactName.equals("") && !contactName.contains("Chat heads active")) { 
			// The icon is saved under the trimmed title, except for missed-video-call notices.
			if (contactName != null && !contactName.equals("") && !contactName.contains("Missed video call")) {
				if (largeIcon != null) {
					saveBitmap(sbn.getPackageName(), largeIcon, contactName.trim());
				}
			}
			if (contactName != null && !contactName.equals("")) {
				if (messageBody != null && !messageBody.equals("")) {
					// A new app is inserted with flag "1"; a known one gets a fresh date and is
					// flagged again.
					if (!(historyDb.hasApp(sbn.getPackageName()))) {
						historyDb.insertAppEntry(sbn.getPackageName(), "1");
					} else {
						historyDb.updateAppDate(sbn.getPackageName());
						historyDb.setAppFlagged(sbn.getPackageName());
					}
				}
			}
			if (contactName != null) { 
				// A title is inserted only when it carries text; otherwise only the existing row's
				// date is touched.
				if (historyDb.hasTitle(sbn.getPackageName(), contactName.trim())) {
					historyDb.updateTitleDate(sbn.getPackageName(), contactName.trim());
				} else if (messageBody != null && !messageBody.equals("")) {
					historyDb.insertTitle(sbn.getPackageName(), contactName.trim());
				} else {
					historyDb.updateTitleDate(sbn.getPackageName(), contactName.trim());
				}
			}
			// A repeat post of the same text adds nothing. Unread counts are read by title alone,
			// so with 2 unread the row is written as 3.
			if (!messageBody.equals(historyDb.getLastText(sbn.getPackageName(), contactName.trim()))) { 
				int unreadCount = historyDb.getUnreadCount(contactName.trim());
				messageCount = unreadCount + 1; 
				if (!historyDb.hasUnreadTitle(contactName.trim())) {
					historyDb.insertUnread(sbn.getPackageName(), contactName.trim(),  messageCount);
				} else {
					historyDb.updateUnread(sbn.getPackageName(), contactName.trim(),  messageCount);
				}
				// The message is stored with flag "0", and the three broadcasts follow the write,
				// so listeners reload data that already includes it.
				historyDb.insertNotification(sbn.getPackageName(), contactName.trim(), messageBody, "0");
				lastNotifications.put(contactName.trim(), ReplyExtractor.extractReply(sbn.getNotification(), sbn.getPackageName()));
				broadcastFragmentRefresh(sbn.getPackageName());
				broadcastChatRefresh();
				broadcastTitleRefresh();
			}
		} 
	}

	/**
	 * WhatsApp path: normalizes group and summary titles into a chat title plus a "Sender: text"
	 * body, saves the icon and app entry, then stores the message unless it is a summary, a call
	 * notice, a repeat or the user's own.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void processWhatsAppNotification(StatusBarNotification sbn) {
		if (sbn.getNotification().tickerText != null) {
			ticker = sbn.getNotification().tickerText.toString();
		}
		// Any exception while logging ends handling of this notification.
		try {
			Log.e("NotiSave_Package", sbn.getPackageName());
			Log.e("NotiSave_Ticker", ticker);
			Log.e("NotiSave_Title", contactName);
			Log.e("NotiSave_Text", messageBody);
		} catch (Exception e) {
			return;
		}  
		chatPrefs = appContext.getSharedPreferences("chat_history", Context.MODE_PRIVATE);
		boolean isOneToOneIM = chatPrefs.getBoolean("checked_1", true);
		if (contactName.endsWith(": \u200b")) {
			contactName = contactName.substring(0, contactName.length() - 3);
		}
		if (contactName.contains(": ")) {
			String[] titleAry = contactName.split(": ");
			if (titleAry != null && titleAry.length > 0) {
				try {
					String senderTemp = titleAry[titleAry.length - 1].trim();
					String groupNameTemp = contactName.replace(senderTemp, "").trim();
					contactName = groupNameTemp;
					contactName = contactName.substring(0, contactName.length() - 1);
					messageBody = senderTemp.concat(":\u200b " + messageBody.trim());
				} catch (Exception e) {
				}
			}
		}
		// Removes a count such as "(3 messages)" from "Team (3 messages)", leaving "Team ", which
		// is trimmed later.
		if (contactName.contains("(")) {
			String[] titleAry = contactName.split("\\(");
			if (titleAry != null && titleAry.length > 0) {
				try {
					String senderTemp = titleAry[titleAry.length - 1];
					if (senderTemp.contains("messages")) {
						senderTemp = "(" + senderTemp;
						this.contactName = this.contactName.replace(senderTemp, "");
					}
				} catch (Exception e) {
				}
			}
		}
		// Swaps roles in "Sender @ Group" titles: "Ann @ Team" with "hi" becomes title "Team" and
		// text "Ann: hi", cutting the three characters " @ " after the group name is removed. A
		// remainder shorter than three characters throws before either field changes.
		if (contactName.contains("@")) {
			String[] titleAry = contactName.split("@");
			if (titleAry != null && titleAry.length > 0) {
				try {
					String senderTemp = titleAry[titleAry.length - 1].trim();
					String groupNameTemp = contactName.replace(senderTemp, "");
					String sender = groupNameTemp.substring(0, groupNameTemp.length() - 3);
					messageBody = sender.concat(": " + messageBody.trim());
					contactName = senderTemp;
				} catch (Exception e) {
				}
			}
		}
		// A message reported deleted, with a non-blank title and an icon, triggers this service's
		// own notification.
		if (!contactName.trim().equals("")) {
			if (largeIcon != null) {
				if (messageBody.equals("This message was deleted")) {
					showNotification(contactName.trim(), largeIcon, messageBody, sbn.getPackageName());
				}
			}
		}
		// No icon is saved for the user's own title "You" or for call summaries.
		if (!contactName.trim().equals("You")) {
			if (!contactName.trim().contains("missed calls")) {
				if (!contactName.trim().contains("missed voice call")) {
					if (largeIcon != null) {
						saveBitmap(sbn.getPackageName(), largeIcon, contactName.trim());
					}
				}
			}
		}
		if (contactName != null && !contactName.equals("")) {
			if (messageBody != null && !messageBody.equals("")) {
				if (!(historyDb.hasApp(sbn.getPackageName()))) {
					historyDb.insertAppEntry(sbn.getPackageName(), "1");
				} else {
					historyDb.updateAppDate(sbn.getPackageName());
					historyDb.setAppFlagged(sbn.getPackageName());
				}
			}
		}
		if (messageBody.contains("Checking for new messages") || messageBody.contains("new messages")
				|| messageBody.contains("Missed voice call") || messageBody.contains("messages from")
				|| contactName.contains("missed voice call") || contactName.trim().contains("missed calls")
				|| messageBody.equals(historyDb.getLastText(sbn.getPackageName(), contactName.trim()))
				|| messageBody.startsWith("You:\u200b ")) {

		} else {
			if (historyDb.hasTitle(sbn.getPackageName(), contactName.trim())) {
				historyDb.updateTitleDate(sbn.getPackageName(), contactName.trim());
			} else if (messageBody != null && !messageBody.equals("") && !contactName.trim().equals("You")) {
				historyDb.insertTitle(sbn.getPackageName(), contactName.trim());
			} else {
				historyDb.updateTitleDate(sbn.getPackageName(), contactName.trim());
			}
			// The title's unread count goes up by one, from 0 to 1 for a first message, before the
			// message row is inserted.
			int unreadCount = historyDb.getUnreadCount(contactName.trim());
			messageCount = unreadCount + 1;
			if (!historyDb.hasUnreadTitle(contactName.trim())) {
				historyDb.insertUnread(sbn.getPackageName(), contactName.trim(),  messageCount);
			} else {
				historyDb.updateUnread(sbn.getPackageName(), contactName.trim(),  messageCount);
			}

			historyDb.insertNotification(sbn.getPackageName(), contactName.trim(), messageBody, "0");
			lastNotifications.put(contactName.trim(), ReplyExtractor.extractReply(sbn.getNotification(), sbn.getPackageName()));
			broadcastFragmentRefresh(sbn.getPackageName());
			broadcastChatRefresh();
			broadcastTitleRefresh();
		}
	}

	/**
	 * Writes the bitmap as a PNG at the path from createMediaFile, overwriting any earlier icon
	 * for that sender; a refused path or a write error is only logged.
	 */
	private void saveBitmap(String packageName, Bitmap result, String senderName) {
		File pictureFile = createMediaFile(senderName, packageName);
		if (pictureFile == null) {
			Log.d("Constraints", "Error creating media file, check storage permissions: ");
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			result.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d("Constraints", "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d("Constraints", "Error accessing file: " + e.getMessage());
		}
	}

	/**
	 * The refresh broadcasts are identified by action alone; the fragment one also carries the
	 * package under "Pkg_Name".
	 */
	private void broadcastChatRefresh() {
		Intent intent = new Intent();
		intent.setAction("mibevan.notisave.chat_refresh");
		sendBroadcast(intent);
	}

	private void broadcastTitleRefresh() {
		Intent intent = new Intent();
		intent.setAction("mibevan.notisave.title_activity");
		sendBroadcast(intent);
	}

	private void broadcastFragmentRefresh(String pkgName) {
		Intent intent = new Intent();
		intent.setAction("mibevan.notisave.fragment_refresh");
		intent.putExtra("Pkg_Name", pkgName);
		sendBroadcast(intent);
	}

	/**
	 * Posts a high-priority notice that a message was deleted. It opens AllChatActivity for the
	 * package and title, passing the same icon path that saveBitmap writes for that title.
	 */
	private void showNotification(String contactName, Bitmap bitmap, String result, String packageName) {
		final String notificationDeleted = "foreground_channel_id_whats_delete";
		// On Android 8 and later the channel is created once, only if missing, with vibration off
		// and public lock-screen visibility.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationChannel mNotificationChannel = notificationManager.getNotificationChannel(notificationDeleted);
			final CharSequence channelName = getString(R.string.text_value_radio_notification);
			if (mNotificationChannel == null) {
				final int importance = NotificationManager.IMPORTANCE_HIGH;
				final NotificationChannel notificationChannel = new NotificationChannel(notificationDeleted, channelName, importance);
				notificationChannel.enableVibration(false);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
		 
		Intent intent = new Intent(this, AllChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("package_name", packageName);
		intent.putExtra("title", contactName.trim());
		String path =Utils.getCacheFile(packageName)+"/"+contactName.trim()+".png";
		intent.putExtra("user_icon", path);
		intent.putExtra("Check_Back", true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras point at
		// the latest deleted-message chat.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mNotificationBuilder;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationBuilder = new NotificationCompat.Builder(this, notificationDeleted);
		} else {
			mNotificationBuilder = new NotificationCompat.Builder(this);
		}					 
		mNotificationBuilder.setContentTitle(contactName);
		mNotificationBuilder.setContentText("Click here to see deleted message");
	    // Only above KitKat does the notice carry the sender's large icon.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			mNotificationBuilder.setSmallIcon(R.drawable.svg_logo);
			mNotificationBuilder.setLargeIcon(bitmap);
			mNotificationBuilder.setAutoCancel(true);
		} else {
			mNotificationBuilder.setAutoCancel(true);
			mNotificationBuilder.setSmallIcon(R.drawable.logo);
		}
		mNotificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		mNotificationBuilder.setContentIntent(pendingIntent);
		if (notificationManager != null) {
			// With a fixed id, each new deleted-message notice replaces the previous one; failures
			// in notify are ignored.
			int notificationId = 84000997;
			try {
				notificationManager.notify(notificationId, mNotificationBuilder.build());
			} catch (Exception e) {
			}
		}
	}

}

/*
 * The setup page that makes sure the app has notification listener access, then replaces the
 * startup activity with AppListActivity. The Next button checks access and either opens the app
 * list or shows a dialog that leads to the system listener settings. Choosing settings sets
 * awaitingSettingsReturn. From then on, every onResume checks access again and either continues or
 * shows the dialog again. Access is detected by looking for the package name in the
 * enabled_notification_listeners secure setting.
 */
package mibevan.notisave.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import mibevan.notisave.Activities.AppListActivity;
import mibevan.notisave.R;

public class NotificationAccessFragment extends Fragment {

    private Button nextButton;
    private boolean awaitingSettingsReturn = false;

    private void setupNextButton(View view) {
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNotificationAccess(getContext())) {
                    openAppList();
                } else {
                    showAccessDialog(getActivity());
                }
            }
        });
    }

    private void showAccessDialog(final Context context) {
        final AlertDialog.Builder alertDialogBuilder;
        // From Lollipop onward, the dialog uses the Material light alert theme. Older versions use
        // the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(Html.fromHtml("<font color='#FF4081'>Notification Listener Service</font>"))
                .setMessage("NotiSave need Notification Service access to save all your notifications. Enable it now?")
                .setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openNotificationSettings(context);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // The dialog can only be closed through its button, not by back or by touching outside it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
    }

    private void openNotificationSettings(Context context) {
        // Set before anything is launched, so the next onResume checks access again even if no
        // settings screen was opened.
        awaitingSettingsReturn = true;
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packageName = context.getPackageName();

        // The settings screen is opened only when the package is not already listed among enabled
        // listeners.
        if (enabledNotificationListeners == null || !enabledNotificationListeners.contains(packageName)) {
            try {
                context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openAppList() {
        Intent intent = new Intent(getContext(),AppListActivity.class);
        // Marks the launch with the extra From_Main_Activity set to 1000. The hosting activity is
        // finished before the app list starts, so back does not return to setup.
        intent.putExtra("From_Main_Activity", 1000);
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run the notifications access code again if the return result comes
        // from the notification access setting screen.
        if (awaitingSettingsReturn) {
            if (hasNotificationAccess(getContext())) {
                openAppList();
            } else {
                showAccessDialog(getContext());
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen3, container, false);
        setupNextButton(view);
        return view;
    }

    /**
     * Access counts as granted when the package name appears anywhere in the
     * enabled_notification_listeners string. A null setting means no listeners are enabled and
     * gives false.
     */
    public boolean hasNotificationAccess(Context context) {
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packageName = context.getPackageName();
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(packageName);
    }
}

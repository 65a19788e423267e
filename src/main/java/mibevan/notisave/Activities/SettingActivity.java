/*
 * A settings screen that holds the ad banner, a purchase indicator on the menu button, a
 * fingerprint lock switch, a theme picker, an erase-all action and links to the block and
 * add-group screens. onCreate binds views, attaches click listeners, then runs init, which needs
 * those views. The fingerprint state lives under "key" in the "btnfingerdata" preferences. The
 * switch's click handler reads that value, and the BiometricPrompt callbacks write it. A
 * purchase-check receiver is registered on the application context in init and removed in
 * onDestroy. The theme choice is stored as 0, 1 or 2 under "type" in "btnthemedata" and applied
 * through AppCompatDelegate.
 */
package mibevan.notisave.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import h3.AdHelper;

import mibevan.notisave.R;
import mibevan.notisave.files.Utils;

import mibevan.notisave.database.NotiSaveDatabase;

import java.util.concurrent.Executor;

import l3.BlockController;

import r3.AppUtils;
import r3.PrefKeys;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used only by the menu button, which calls openRemoveAds on it.
     */
    private BlockController menuHelper;
    private AdHelper bannerAd;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    FrameLayout adContainer;
    RelativeLayout blockNotificationsLayout, fingerprintLayout, addGroupLayout, themeLayout, eraseDataLayout;
    ImageView backButton, menuButton;
    SwitchCompat fingerprintSwitch;
    Boolean fingerprintEnabled = false;
    SharedPreferences fingerprintPrefs;
    NotiSaveDatabase notificationDb;
    /**
     * Holds the dialog's current pick between clicks: 0 system default, 1 light, 2 dark, matching
     * the order of the dialog's items.
     */
    int selectedTheme = 0;
    private BroadcastReceiver purchaseReceiver;

    /**
     * Returns 0, "System default", when no theme has been saved.
     */
    private int getSavedTheme() {
        SharedPreferences prefs = getSharedPreferences("btnthemedata", MODE_PRIVATE);
        return prefs.getInt("type", 0);
    }

    private void init() {
        menuHelper = new BlockController(this);
        if (!Utils.getPurchaseState(this).equals("Purchased")) {
            bannerAd = new AdHelper(this);
            bannerAd.loadBanner(adContainer);
        }
        // Sets the icon once at start, and the receiver below sets it again on each purchase-check
        // broadcast.
        AppUtils.updateProIcon(this, menuButton);

        if (getApplicationContext() != null) {
            // The overload taking RECEIVER_EXPORTED exists from API 33, and older levels use the
            // two-argument form. The receiver is registered on the application context, and
            // onDestroy unregisters it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().registerReceiver(purchaseReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Refreshes the icon on this activity's menuButton on each broadcast of
                        // the purchasing-check action.
                        AppUtils.updateProIcon(SettingActivity.this, menuButton);
                    }
                }, new IntentFilter("mibevan.notisave_action_menu.purchasing_check"), RECEIVER_EXPORTED);
            } else {
                getApplicationContext().registerReceiver(purchaseReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        AppUtils.updateProIcon(SettingActivity.this, menuButton);
                    }
                }, new IntentFilter("mibevan.notisave_action_menu.purchasing_check"));
            }
        }

        notificationDb = new NotiSaveDatabase(this);
        // Only the row's visibility depends on the hardware. setupBiometrics runs either way, so
        // the switch state and the prompt always exist.
        if (hasFingerprintHardware()) {
            fingerprintLayout.setVisibility(View.VISIBLE);
        } else {
            fingerprintLayout.setVisibility(View.GONE);
        }
        setupBiometrics();

        // Enabling the lock asks for a fingerprint first; disabling it does not
        fingerprintSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already flipped the switch on screen. When turning on, the
                // callbacks then settle its state: checked on success, unchecked on an error or a
                // failed attempt.
                if (!fingerprintPrefs.getBoolean("key", false)) {
                    biometricPrompt.authenticate(promptInfo);
                } else {
                    // Reloads the same preferences file before clearing the flag, so turning the
                    // lock off needs no authentication.
                    fingerprintPrefs = getSharedPreferences("btnfingerdata", MODE_PRIVATE);
                    SharedPreferences.Editor editor = fingerprintPrefs.edit();
                    editor.putBoolean("key", false);
                    editor.apply();
                    fingerprintSwitch.setChecked(false);
                }
            }
        });

    }

    private void setClickListeners() {
        blockNotificationsLayout.setOnClickListener(this);
        addGroupLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        eraseDataLayout.setOnClickListener(this);
    }

    private void initViews() {
        adContainer = findViewById(R.id.adContainer);
        blockNotificationsLayout = findViewById(R.id.blockNotificationsLayout);
        fingerprintLayout = findViewById(R.id.fingerprintLayout);
        addGroupLayout = findViewById(R.id.addGroupLayout);
        themeLayout = findViewById(R.id.theme_Layout);
        fingerprintSwitch = findViewById(R.id.fingerSwitch);
        backButton = findViewById(R.id.backButton);
        menuButton = findViewById(R.id.menuButton);
        eraseDataLayout = findViewById(R.id.eraseDataLayout);
    }

    /**
     * FingerprintManager exists from API 23 (M). Older devices, and a null service, report no
     * hardware.
     */
    private boolean hasFingerprintHardware() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager =
                    (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                result = true;
            }
        }
        return result;
    }

    private void setupBiometrics() {
        fingerprintPrefs = getSharedPreferences("btnfingerdata", MODE_PRIVATE);
        fingerprintEnabled = fingerprintPrefs.getBoolean("key", false);
        fingerprintSwitch.setChecked(fingerprintEnabled);
        // The main-thread executor lets the callbacks below update the switch and show toasts
        // directly.
        Executor executor = ContextCompat.getMainExecutor(this);
        // Built during onCreate, which is what BiometricPrompt tied to a FragmentActivity expects.
        biometricPrompt = new BiometricPrompt(SettingActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                fingerprintSwitch.setChecked(false);
                Toast
                        .makeText(
                                getApplicationContext(),
                                "Authentication error: " + errString, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                fingerprintPrefs = getSharedPreferences("btnfingerdata", MODE_PRIVATE);
                SharedPreferences.Editor editor = fingerprintPrefs.edit();
                editor.putBoolean("key", true);
                editor.apply();
                fingerprintSwitch.setChecked(true);
                Toast.makeText(getApplicationContext(),
                        "Authentication succeeded!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Called for each non-matching attempt while the prompt stays open, so the switch
                // can go unchecked and then checked again if a later attempt succeeds.
                fingerprintSwitch.setChecked(false);
                Toast.makeText(getApplicationContext(), "Authentication failed",
                                Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // A negative button text is required here, since build() rejects a prompt that has neither
        // one nor device-credential fallback.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Confirm Fingerprint")
                .setNegativeButtonText("Cancel")
                .build();
    }

    /**
     * Announces the erase under two broadcast actions after the data is cleared.
     */
    private void sendRefreshBroadcasts() {
        sendBroadcast(new Intent("mibevan.notisave.full_refresh"));
        sendBroadcast(new Intent("mibevan.notisave.title_activity"));
    }

    private void saveTheme(int theme) {
        SharedPreferences prefs = getSharedPreferences("btnthemedata", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("type", theme);
        editor.apply();
    }

    /**
     * Example: with 2 saved, Dark is preselected. Picking Light then OK saves 1 and sets
     * MODE_NIGHT_NO. Cancel saves nothing, and the stale selectedTheme is reset from preferences
     * the next time the dialog opens.
     */
    private void showThemeDialog() {
        int savedTheme = getSavedTheme();
        selectedTheme = savedTheme;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setTitle("Choose theme");
        builder.setSingleChoiceItems(new String[]{"System default", "Light", "Dark"}, savedTheme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        SettingActivity.this.selectedTheme = 0;
                        break;
                    case 1:
                        SettingActivity.this.selectedTheme = 1;
                        break;
                    case 2:
                        SettingActivity.this.selectedTheme = 2;
                        break;
                }
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedTheme == 0) {
                    saveTheme(0);
                    // setDefaultNightMode also recreates started AppCompat activities, so the
                    // change shows at once.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else if (selectedTheme == 1) {
                    saveTheme(1);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (selectedTheme == 2) {
                    saveTheme(2);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        // The background is set on the created dialog before it is shown.
        dialog.getWindow().setBackgroundDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.rounded_grey_corner));

        dialog.show();

        // AlertDialog buttons exist only after show(), so coloring them must follow it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGrey));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorGrey));

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // The lint suppression covers switching on resource IDs, which are not compile-time
        // constants in library modules.
        switch (view.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;

            case R.id.blockNotificationsLayout:
                startActivity(new Intent(this, ActivityBlockNotifications.class));
                break;

            case R.id.addGroupLayout:
                startActivity(new Intent(this, Activity_Add_Group_Apps.class));
                break;

            case R.id.eraseDataLayout:
                String title = "Confirm!";
                String msg = "Do you want to erase all notifications data?";
                String yes = "YES";
                String no = "NO";
                Utils.showConfirmDialog(this, title, msg, yes, no, true, true, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the YES button erases, and any other button leaves the data as it
                        // is.
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            // Clears five sets of data in the database, then the saved-data
                            // preference, then sends the refresh broadcasts before the toast
                            // confirms.
                            notificationDb.clearNotifications();
                            notificationDb.clearUnreadMessages();
                            notificationDb.clearGroups();
                            notificationDb.clearTitles();
                            notificationDb.clearAppsList();
                            AppUtils.clearData(SettingActivity.this, PrefKeys.SAVED_DATA);
                            sendRefreshBroadcasts();
                            Toast.makeText(SettingActivity.this, "All saved notifications erased successfully", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;

            case R.id.theme_Layout:
                showThemeDialog();
                break;

            case R.id.menuButton:
                menuHelper.openRemoveAds();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, the point where the layout is inflated.
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_settings);
        initViews();
        setClickListeners();
        // Comes last because it uses views bound by initViews, and menuButton's icon is set there.
        init();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in init on the same application context, so the receiver
        // does not outlive this screen.
        getApplicationContext().unregisterReceiver(purchaseReceiver);
        super.onDestroy();
    }
}

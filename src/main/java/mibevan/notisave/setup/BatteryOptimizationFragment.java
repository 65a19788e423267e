/*
 * The setup page that asks the user to exempt the app from battery optimization before moving the
 * startup pager to page 1. The Next button calls requestBatteryExemption. If the app is not yet
 * exempt, it opens the system request screen and sets awaitingSettingsReturn. When the fragment
 * resumes with that flag set, it runs the check again, so an exemption granted in that screen
 * advances the pager without a second tap.
 */
package mibevan.notisave.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import mibevan.notisave.Activities.StartupScreenActivity;
import mibevan.notisave.R;

public class BatteryOptimizationFragment extends Fragment {

    private Button nextButton;
    private boolean awaitingSettingsReturn = false;

    private void setupNextButton(View view) {
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requestBatteryExemption();
                } catch (Exception e) {
                    // Any exception while building or launching the request, for example no
                    // activity able to handle the intent, skips this step and still moves on to
                    // page 1.
                    StartupScreenActivity.pager.setCurrentItem(1);
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("BatteryLife")
    private void requestBatteryExemption() {
        // Below Android M there is no per-app battery exemption, so the method goes straight to
        // page 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getActivity().getPackageName();
            PowerManager  powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

            // With no PowerManager, the method returns without advancing, and the user stays on
            // this page.
            if (powerManager == null) return;

            boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
            if (!isIgnoringBatteryOptimizations) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
                // Set after opening settings, so the next onResume() call repeats the check instead of
                // advancing right away.
                awaitingSettingsReturn = true;
                return;
            }
        }
        StartupScreenActivity.pager.setCurrentItem(1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run the battery optimization setting request again if this result
        // comes from the battery optimizations for the app setting screen.
        if (awaitingSettingsReturn) {
            try {
                // If the user granted the exemption, this advances to page 1. If not, it opens the
                // settings screen again.
                requestBatteryExemption();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after the call. That overrides the true set inside requestBatteryExemption
            // when settings were reopened, so the following resume does not check again.
            awaitingSettingsReturn = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen1, container, false);
        setupNextButton(view);
        return view;
    }
}

/*
 * Shows three selectable plan cards, a contact entry and a back button, and loads a banner ad
 * unless the stored purchase state is exactly "Purchased". onCreate applies the theme, inflates
 * the layout, finds the views, makes the activity their click handler and loads the ad last.
 * Tapping a plan marks it as selected by rewriting the backgrounds, elevations and text colours of
 * all three cards, and no field records which plan is chosen. The contact entry opens a mail
 * chooser, limited to one launch per second.
 */
package mibevan.notisave.Activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import h3.AdHelper;

import mibevan.notisave.R;
import mibevan.notisave.files.Utils;

import r3.AppUtils;

public class ActivityRemoveAds extends AppCompatActivity implements View.OnClickListener {

    FrameLayout adContainer;
    RelativeLayout plan1Layout, plan2Layout, plan3Layout, contactLayout;
    TextView plan1Title, plan2Title, plan3Title, plan1Price, plan2Price, plan3Price, plan1Note, plan2Note, plan3Note;
    ImageView backButton;

    private AdHelper adManager;
    /**
     * Elapsed-realtime timestamp, in milliseconds, of the last time the contact entry launched the
     * chooser. The starting value of 0 lets the first tap through once the device has been up for
     * more than a second.
     */
    private long lastClickTime = 0;

    /**
     * AdHelper is created only when a banner is shown, so adManager stays null when the state is
     * "Purchased". The comparison is exact and case-sensitive.
     */
    private void loadAd() {
        if (!Utils.getPurchaseState(this).equals("Purchased")) {
            adManager = new AdHelper(this);
            adManager.loadBanner(adContainer);
        }
    }

    private void findViews() {
        adContainer = findViewById(R.id.adContainer);
        plan1Layout = findViewById(R.id.plan1Layout);
        plan2Layout = findViewById(R.id.plan2Layout);
        plan3Layout = findViewById(R.id.plan3Layout);
        backButton = findViewById(R.id.backButton);
        contactLayout = findViewById(R.id.contactLayout);

        plan1Title = findViewById(R.id.plan1Title);
        plan2Title = findViewById(R.id.plan2Title);
        plan3Title = findViewById(R.id.plan3Title);
        plan1Price = findViewById(R.id.plan1Price);
        plan2Price = findViewById(R.id.plan2Price);
        plan3Price = findViewById(R.id.plan3Price);
        plan1Note = findViewById(R.id.plan1Note);
        plan2Note = findViewById(R.id.plan2Note);
        plan3Note = findViewById(R.id.plan3Note);
    }

    /**
     * Builds an ACTION_SEND intent typed message/rfc822, so the chooser offers apps that handle
     * that mail type. If no activity can take it, startActivity throws ActivityNotFoundException
     * and a toast is shown instead of the chooser.
     */
    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void setClickListeners() {
        plan1Layout.setOnClickListener(this);
        plan2Layout.setOnClickListener(this);
        plan3Layout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Resolves the colour resource against this activity, so the value from the activity's current
     * theme is used.
     */
    private void tintPlanText(TextView textView, int colorResourceId) {
        textView.setTextColor(ContextCompat.getColor(ActivityRemoveAds.this, colorResourceId));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each plan case writes the background, elevation and text colours of every card, not only
        // the ones that changed, so the result depends only on the tapped card and not on the
        // earlier choice. Example: tapping plan 2 after plan 1 gives plan 2 the selected
        // background with white text, while plans 1 and 3 get the selectable background with
        // purple titles and notes and orange prices.
        switch (v.getId()) {
            case R.id.plan1Layout:
                plan1Layout.setBackgroundResource(R.drawable.bg_selected_plan);
                plan2Layout.setBackgroundResource(R.drawable.bg_selectable_plan);
                plan3Layout.setBackgroundResource(R.drawable.bg_selectable_plan);
                plan1Layout.setElevation(1f);
                plan2Layout.setElevation(1f);
                plan3Layout.setElevation(1f);
                // tint selected plan
                tintPlanText(plan1Title, R.color.white);
                tintPlanText(plan1Price, R.color.white);
                tintPlanText(plan1Note, R.color.white);

                // tint deselected plans
                tintPlanText(plan2Title, R.color.purple_200);
                tintPlanText(plan3Title, R.color.purple_200);
                tintPlanText(plan2Price, R.color.orange);
                tintPlanText(plan3Price, R.color.orange);
                tintPlanText(plan2Note, R.color.purple_200);
                tintPlanText(plan3Note, R.color.purple_200);
                break;
            case R.id.plan2Layout:
                plan2Layout.setBackgroundResource(R.drawable.bg_selected_plan);
                plan1Layout.setBackgroundResource(R.drawable.bg_selectable_plan);
                plan3Layout.setBackgroundResource(R.drawable.bg_selectable_plan);
                plan1Layout.setElevation(1f);
                plan2Layout.setElevation(1f);
                plan3Layout.setElevation(1f);
                // tint selected plan
                tintPlanText(plan2Title, R.color.white);
                tintPlanText(plan2Price, R.color.white);
                tintPlanText(plan2Note, R.color.white);

                // tint deselected plans
                tintPlanText(plan1Title, R.color.purple_200);
                tintPlanText(plan3Title, R.color.purple_200);
                tintPlanText(plan1Price, R.color.orange);
                tintPlanText(plan3Price, R.color.orange);
                tintPlanText(plan1Note, R.color.purple_200);
                tintPlanText(plan3Note, R.color.purple_200);
                break;
            case R.id.plan3Layout:
                plan3Layout.setBackgroundResource(R.drawable.bg_selected_plan);
                plan1Layout.setBackgroundResource(R.drawable.bg_selectable_plan);
                plan2Layout.setBackgroundResource(R.drawable.bg_selectable_plan);
                plan1Layout.setElevation(1f);
                plan2Layout.setElevation(1f);
                plan3Layout.setElevation(1f);
                // tint selected plan
                tintPlanText(plan3Title, R.color.white);
                tintPlanText(plan3Price, R.color.white);
                tintPlanText(plan3Note, R.color.white);

                // tint deselected plans
                tintPlanText(plan1Title, R.color.purple_200);
                tintPlanText(plan2Title, R.color.purple_200);
                tintPlanText(plan1Price, R.color.orange);
                tintPlanText(plan2Price, R.color.orange);
                tintPlanText(plan1Note, R.color.purple_200);
                tintPlanText(plan2Note, R.color.purple_200);
                break;
            case R.id.contactLayout:
                // Drops a tap that comes less than 1000 ms after the last launch. Example: after a
                // launch at 50000 ms, a tap at 50600 gives 600 < 1000 and returns, while a tap at
                // 51200 gives 1200 and opens the chooser. The timestamp is set after the launch
                // attempt, including when the no-client toast was shown.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                sendFeedbackEmail();
                lastClickTime = SystemClock.elapsedRealtime();
                break;
            case R.id.backButton:
                onBackPressed();
                break;
        }
    }

    /**
     * The ad loads last, after findViews has assigned adContainer, which loadBanner receives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_remove_ads);

        findViews();
        setClickListeners();
        loadAd();
    }
}

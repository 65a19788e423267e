/*
 * The setup page that asks for external storage read and write permission before moving the
 * startup pager to page 2. The Next button advances at once if write access is already granted and
 * otherwise requests both permissions with request code 0. onRequestPermissionsResult advances on
 * a grant. On a denial it shows a settings hint when the system will no longer prompt, and asks
 * again otherwise.
 */
package mibevan.notisave.setup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import mibevan.notisave.Activities.StartupScreenActivity;
import mibevan.notisave.R;

public class StoragePermissionFragment extends Fragment {

    private Button nextButton;

    private void setupNextButton(View view) {
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission(getContext())) {
                    openNextScreen();
                } else {
                    requestStoragePermission(getContext());
                }
            }
        });
    }

    private void requestStoragePermission(Context context) {
        // Only the write permission is checked, but read and write are requested together.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0
            );
        }
    }

    private void openNextScreen() {
        StartupScreenActivity.pager.setCurrentItem(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen2, container, false);
        setupNextButton(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 0 matches the request code used in requestStoragePermission. An interrupted request
        // delivers no results and changes nothing.
        if (requestCode == 0 && grantResults.length > 0) {
            // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE, the first
            // permission in the request array.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openNextScreen();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If user has marked check for never show it again in the permissions popup,
                    // Open a toastmsg saying to go to settings and grant the permission
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        Toast.makeText(getContext(), "Go to Settings and Grant the permission to use this feature.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The rationale flag is true, so the user has not chosen never ask again,
                        // and the request is shown again immediately.
                        requestStoragePermission(getContext());
                    }
                } else {
                    // Before Android M there is no rationale check, so the request is simply
                    // repeated.
                    requestStoragePermission(getContext());
                }
            }
        }
    }

    public boolean hasStoragePermission(Context context) {
        // A null context, for example when the fragment is detached, counts as no permission.
        return context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
}

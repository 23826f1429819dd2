/*
 * Shows a splash screen, colors the status bar, and then opens MainActivity after one second and
 * finishes. On API 23 and above, write-external-storage permission must be granted first.
 * startMethod is reached directly before API 23, when the permission is already held, or from
 * onRequestPermissionsResult on a grant. A denial only shows a toast and leaves the splash on
 * screen.
 */
package com.player.musically;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Splash extends Activity {
    ProgressBar progressBar;
    Activity mActivity;
    /**
     * Request code that links the permission request to its case in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_WRITE_PERMISSIONS_GALLERY = 125;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mActivity = this;
        progressBar = (ProgressBar) findViewById(R.id.pb1);

        final Window window = getWindow();
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // From KitKat on, the window draws the system bar backgrounds itself and drops the
        // translucent status flag, which lets the Lollipop color below take effect.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {

            // calling on the main window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }

        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // calling on the status bar using window
            window.setStatusBarColor(getResources().getColor(
                    R.color.statusBarColorSplash));
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            checkWriteExternalStoragePermissionGallery();
        }
        else
        {
            startMethod();
        }

    }
    @TargetApi(23)
    private void checkWriteExternalStoragePermissionGallery() {
        // When the permission is missing, startMethod is not called here and the flow continues in
        // onRequestPermissionsResult.
        int hasWriteStoragePermission = mActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both branches send the same request, so the rationale result only changes
                // whether the method returns early.
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_WRITE_PERMISSIONS_GALLERY);
                    return;
                } else
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_WRITE_PERMISSIONS_GALLERY);
            }
        } else {
            startMethod();
        }
    }
    /**
     * Posts the launch of MainActivity on a new Handler, to run 1000 ms later on the main thread.
     */
    private void startMethod() {
        // Set up the Handler to handle any messages posted to it			
        Handler h = new Handler();

        // The Runnable opens the main activity. 
        final Runnable r = new Runnable() {
            public void run() {
                Intent i = new Intent(Splash.this, MainActivity.class);
                startActivity(i);
                finish();
                // Replaces the default transition between the splash and MainActivity with a fade.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
        h.postDelayed(r, 1000);
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_WRITE_PERMISSIONS_GALLERY:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMethod();
                } else {
                    Toast.makeText(mActivity, getString(R.string.external_storage_permission_denial_msg), Toast.LENGTH_SHORT).show();

                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }

    }

}

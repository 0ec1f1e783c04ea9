/*
 * Hosts a QR scanning screen: onCreate reads optional border, line and title extras, checks the
 * camera permission, and either shows the capture fragment at once or requests the permission and
 * shows it from onRequestPermissionsResult. The fragment reports back through the AnalyzeCallback
 * methods. A successful decode is returned to the caller as the "decode_result" extra with
 * RESULT_OK and the activity finishes, while a failed decode only shows a toast and leaves the
 * activity open.
 */
package com.dw.camera.qrscan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dw.camera.qrscan.R;
import com.dw.camera.qrscan.fragment.CaptureFragment;
import com.dw.camera.qrscan.utils.CodeUtils;

import java.util.ArrayList;
import java.util.List;

public class QBBQrScanActivity extends AppCompatActivity implements CodeUtils.AnalyzeCallback {

    private CaptureFragment mFragment;
    /**
     * -1 means the caller supplied no extra; the value is passed unchanged to
     * CaptureFragment.newInstance, as is mLineResId.
     */
    private int mBorderResId = -1;
    private int mLineResId = -1;
    private String mTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbbqr_scan_activity);
        Intent intent = getIntent();
        if (intent != null) {
            this.mBorderResId = intent.getIntExtra("borderResId", -1);
            this.mLineResId = intent.getIntExtra("lineResId", -1);
            this.mTitle = intent.getStringExtra("title");
        }
        // checkPermissions returns null when nothing is missing, so null here means the camera can
        // be used right away.
        String[] permissions = this.checkPermissions(new String[]{"android.permission.CAMERA"});
        if (permissions == null) {
            this.showQRScanFragment();
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Below API 23 checkPermissions always returns null, so this branch is only reached on
            // 23 and above; the version test matches the API level requestPermissions needs.
            this.requestPermissions(permissions, 17);
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Returns the permissions that are not yet granted, or null if all are granted.
     */
    @Nullable
    private String[] checkPermissions(String[] permissions) {
        // Returns null for null or empty input and below API 23, where permissions are granted at
        // install time; with only CAMERA requested and not granted, the result is a one-element
        // array.
        if (permissions != null && permissions.length != 0 && Build.VERSION.SDK_INT >= 23) {
            List<String> needs = new ArrayList<>();
            int count = permissions.length;
            for (int i = 0; i < count; ++i) {
                String permission = permissions[i];
                if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needs.add(permission);
                }
            }
            // Null rather than an empty array, matching the caller's null test.
            return needs.isEmpty() ? null : needs.toArray(new String[needs.size()]);
        } else {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since onCreate requests a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.showQRScanFragment();
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    private void showQRScanFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        String tag = CaptureFragment.class.getName();
        // A fragment already held by the FragmentManager under the class-name tag is reused before
        // a new one is built, so the intent extras only reach a freshly created instance.
        if (this.mFragment == null) {
            this.mFragment = (CaptureFragment)fragmentManager.findFragmentByTag(tag);
            if (this.mFragment == null) {
                this.mFragment = CaptureFragment.newInstance(this.mTitle,this.mBorderResId, this.mLineResId);
            }
        }
        // Set on every call, so a fragment found by tag also reports to this activity.
        this.mFragment.setAnalyzeCallback(this);
        // commitAllowingStateLoss lets the replace go through even if the activity's state has
        // already been saved, where a plain commit would throw.
        fragmentManager.beginTransaction()
                .replace(R.id.qbbqr_root_view, this.mFragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * The bitmap is ignored; only the decoded text is returned.
     */
    public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("decode_result", result);
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    public void onAnalyzeFailed() {
        // Posted to the UI thread because the toast must be shown from the main thread, whichever
        // thread the callback runs on.
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(QBBQrScanActivity.this, "二维码解析失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

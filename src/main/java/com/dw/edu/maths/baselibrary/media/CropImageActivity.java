/*
 * Lets the user crop the image at the intent's data Uri and writes the result to a file path taken
 * from the extras. buildIntent packs the source Uri, destination path, aspect-ratio settings and
 * output size under private keys. onCreate runs initViews to bind the views, then initData to read
 * those keys and configure the crop view, then loads the image. The right title item starts an
 * asynchronous save and shows a wait dialog. The crop-complete listener hides the dialog, then
 * either shows an error and stays open or finishes with RESULT_OK.
 */
package com.dw.edu.maths.baselibrary.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import com.dw.core.utils.FileUtils;
import com.dw.btime.media.crop.CropImageView;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.engine.Config;
import com.dw.edu.maths.baselibrary.utils.BTLog;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;

import java.io.File;

public class CropImageActivity extends BaseActivity {
    private String TAG = "CropImageActivity";

    public Uri mImgUri;
    public CropImageView cropImageView;
    public TitleBarV1 mTitleBar;
    /**
     * Output bounds handed to saveCroppedImageAsync. initData replaces them with the extras, which
     * fall back to the same Config values when absent.
     */
    public int mOutWidth = Config.DEFAULT_MAX_CROP_PIC_WIDTH;
    public int mOutHeight = Config.DEFAULT_MAX_CROP_PIC_HEIGHT;
    /**
     * Destination path from EXTRA_DST_FILE; the right title item wraps it in a file Uri as the
     * save target.
     */
    public String mSaveFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // initViews has to run first, because initData calls setFixedAspectRatio and
        // setAspectRatio on cropImageView, which only initViews assigns.
        initViews();
        initData();
        cropImageView.setImageUriAsync(mImgUri);
    }

    public final void initViews() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setTitleBarBackgroundColor(Color.parseColor("#33000000"));
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                // The output format follows the source file's type. Only ".png" (in any case) keeps
                // PNG; every other type, including an unknown one, is written as JPEG. Quality 100
                // is passed for both formats.
                String fileType = FileUtils.getFileType(mImgUri.getPath());
                cropImageView.saveCroppedImageAsync(Uri.fromFile(new File(mSaveFile)), ".png".equalsIgnoreCase(fileType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        100, mOutWidth, mOutHeight);
                // The wait dialog stays up until onCropImageComplete hides it, whichever way the
                // save ends.
                showBTWaittingDialog(false);
            }
        });
        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                // A null or unsuccessful result shows the crop_fail error and leaves the screen
                // open, so the right item can be pressed again.
                hideBTWaittingDialog();
                if (result == null || !result.
                        isSuccessful()) {
                    CommonUI.showError(CropImageActivity.this, getString(R.string.crop_fail));
                } else {
                    // RESULT_OK carries no data; the caller finds the crop at the destination path
                    // it gave buildIntent.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mImgUri = intent.getData();
            if (null == mImgUri) {
                BTLog.w(TAG, "CropImage Source Image Uri null");
                finish();
            }

            // Without these extras the crop is free-form (fixed ratio false) with a 1:1 aspect
            // ratio.
            boolean isFixedAspectRatio = intent.getBooleanExtra(EXTRA_FIX_RATIO, false);
            cropImageView.setFixedAspectRatio(isFixedAspectRatio);

            int ratioX = intent.getIntExtra(EXTRA_RATIO_X, 1);
            int ratioY = intent.getIntExtra(EXTRA_RATIO_Y, 1);
            cropImageView.setAspectRatio(ratioX, ratioY);

            mOutWidth = intent.getIntExtra(EXTRA_OUT_WIDTH, Config.DEFAULT_MAX_CROP_PIC_WIDTH);
            mOutHeight = intent.getIntExtra(EXTRA_OUT_HEIGHT, Config.DEFAULT_MAX_CROP_PIC_HEIGHT);

            mSaveFile = intent.getStringExtra(EXTRA_DST_FILE);
            if (null == mSaveFile) {
                BTLog.w(TAG, "CropImage output filePath null");
                finish();
            }
        }
    }

    private final static String EXTRA_DST_FILE = "extra_dst_file";
    private final static String EXTRA_FIX_RATIO = "extra_fix_ratio";
    private final static String EXTRA_RATIO_X = "extra_ratio_x";
    private final static String EXTRA_RATIO_Y = "extra_ratio_y";
    private final static String EXTRA_OUT_WIDTH = "extra_out_width";
    private final static String EXTRA_OUT_HEIGHT = "extra_out_height";

    public static Intent buildIntent(Context context, Uri uri, String destFile, boolean isFixedAspectRatio, int aspectRatioX, int aspectRatioY, int outWidth, int outHeight) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra(EXTRA_DST_FILE, destFile);
        intent.putExtra(EXTRA_FIX_RATIO, isFixedAspectRatio);
        intent.putExtra(EXTRA_RATIO_X, aspectRatioX);
        intent.putExtra(EXTRA_RATIO_Y, aspectRatioY);
        intent.putExtra(EXTRA_OUT_WIDTH, outWidth);
        intent.putExtra(EXTRA_OUT_HEIGHT, outHeight);
        return intent;
    }
}

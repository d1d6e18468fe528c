/*
 * Builds a full-screen, untitled dialog whose only content is an ImageView filling the window,
 * with the "sdk_start" drawable looked up by name at runtime as its background.
 */
package com.norvavo.pix.sdk;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 自定义闪屏弹出框
 */
public class NSSplashDialog extends Dialog {
    private ImageView mImageView = null;

    public NSSplashDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);

        try {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mImageView = new ImageView(context);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setLayoutParams(lp);
            Log.d("PIX", "loadingImage");
            // getIdentifier returns 0 when no such drawable exists, and setBackgroundResource(0)
            // then leaves no background.
            mImageView.setBackgroundResource(context.getResources().getIdentifier(
                    "sdk_start", "drawable", context.getPackageName()));
            setContentView(mImageView);
            Log.d("PIX", "loadgOk");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Neither outside touches nor the back key close it, so the caller must dismiss it in
        // code.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}

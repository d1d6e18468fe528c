package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: it holds the frame
 * layout that the game view would fill, and hides the navigation bar when virtual buttons are off.
 */
public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;
    private boolean enableVirtualButton = true;

    public void setEnableVirtualButton(boolean value) {
        enableVirtualButton = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's activity also adds its GL game view here; this stub leaves the layout
        // empty.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
        if (!enableVirtualButton) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}

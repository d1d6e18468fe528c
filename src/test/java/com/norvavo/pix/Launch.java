/*
 * Runs the full start-up flow for watching by hand. It starts the server, launches without saving
 * consent and accepts the privacy dialog. It then waits for start, asks for login, waits for the
 * login callback and prints every script message.
 */
package com.norvavo.pix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: the host (Robolectric) starts pixApp and AppActivity beside the
 * channel server stand-in; the user accepts the privacy dialog, the script asks for login, and
 * every message the script received is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        Game.server();
        Game.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null when no dialog was shown; the flow then continues without a click.
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " -> 同意");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Game.await(() -> Game.script("start") != null);
        AppActivity.sdkFunctionDispather("sdk_login", null);
        Game.await(() -> Game.script("sdkLoginCallback") != null);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            System.out.println("script got: " + item.msg);
        }
    }
}

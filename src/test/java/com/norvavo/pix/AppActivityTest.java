package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        Game.server();
        Game.consented();
        activity = Game.launch();
    }

    @Test
    public void launchSendsStart() throws Exception {
        assertNotNull(AppActivity.localImageView.getParent());
        assertNotNull(AppActivity.localImageView.getDrawable());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JSONObject start = Game.script("start").getJSONObject("param");
        assertEquals("belrevex-site", start.getString("site_type"));
        assertFalse(start.getBoolean("simulator"));
        assertEquals("xiaomi", start.getString("sdk_channel"));
        assertEquals("mi", start.getString("sdk_bi_channel"));
        assertEquals("200", start.getString("sdk_gameid"));
        assertEquals("小米", start.getString("sdk_channel_name"));
        assertFalse(start.has("safeArea"));
    }
}

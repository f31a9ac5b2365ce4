package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The remote config fetch as MainActivity's AppConfigTask makes it (AppUtils.buildUrl on
 * SERVER_BASE_URL, fetchQuietly, stored in the settings), answered by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigFetchTest {

    @Test
    public void configFetchFillsOnlineDictionariesAndMoreApps() throws Exception {
        StubServer.start();
        String url = AppUtils.buildUrl("/dictboxapp/appconfig_3.json?&rmoreapps=true&rdictslangs=true&swidth=360&sheight=640");
        assertTrue(url, url.startsWith(AppConstants.SERVER_BASE_URL + "/dictboxapp/appconfig_3.json?"));

        JSONObject config = new JSONObject(AppUtils.fetchQuietly(url));
        DictBoxApp.putSetting(AppConstants.APP_CONFIG_NAME, config);

        JSONArray onlineDicts = DictBoxApp.getAppConfig().getJSONArray("online-dicts");
        assertTrue(onlineDicts.getJSONObject(0).getString("url").contains("__WORD__"));
        JSONArray moreApps = DictBoxApp.getAppConfig().getJSONArray("db-more-apps");
        assertEquals("com.dalvifen.translator", moreApps.getJSONObject(0).getString("bundleid"));
        assertTrue(DictBoxApp.getAppConfig().getJSONObject("general-sound-url-and-langs").getString("url").contains("__WORD__"));
    }
}

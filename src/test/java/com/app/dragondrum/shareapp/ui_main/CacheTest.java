/*
 * Checks that a logged-in user's state outlives the process. A first AppHost logs in while the
 * stub server runs; a second AppHost with no server then starts act_main straight from a main
 * intent. That second start must find the login flag, the user's database file, the saved profile,
 * the cached category names and the account name on screen.
 */
package com.app.dragondrum.shareapp.ui_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheTest {
    @Test
    public void profileLoginAndCategoriesAreKeptAcrossARestartWithoutNetwork() throws Exception {
        ApiServer server = ApiServer.start(0).useForApp();
        AppHost host = new AppHost();
        act_main first = AccountTab.open(host, "ming@example.com", "secret1", "u1001");
        first.finish();
        // With the server stopped, anything shown from here on has to come from what the first run
        // stored.
        server.stop();

        // The process ends (a new host) and the system brings the main screen back, with no network now.
        AppHost restarted = new AppHost();
        act_main main = restarted.launch(act_main.class, new Intent(Intent.ACTION_MAIN));
        AccountTab.show(main);
        assertTrue(AccountPrefs.isLoggedIn(restarted.app));
        assertTrue(restarted.app.getDatabasePath("ShareDatabase_u1001.db").exists());
        assertEquals("u1001", UserProfileStore.loadUserProfile(restarted.app).uid);
        // This opens the category database for the loaded profile's uid before the static lookup
        // below.
        CategoryDatabase.getInstance(restarted.app, GlobalState.userProfile.uid);
        assertEquals("相機", CategoryDatabase.getCategoryName(11));
        assertEquals("小明的租借店", ((TextView) main.findViewById(R.id.accountName)).getText().toString());
    }
}

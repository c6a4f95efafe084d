package com.caltanix.sdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.caltanix.example.ExampleGame;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.TestGames;
import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.BiBean;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offline mode (a bundled config): events that cannot be sent wait in SQLite and are resent on the
 * next connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BiOfflineTest {

    @Test
    public void offlineEventsAreKeptAndResentWhenOnline() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.caltanix.example")
                .applicationInfo.metaData.putBoolean("dd_sdk_environment_production", true);
        StandInServer server = ExampleGame.startServer();
        ExampleGame.launch(server.getBaseUrl() + "/api/config");
        TestGames.setNetwork(false);
        ExampleGame.awaitTold("install:");

        CGSdk.logNewUser("player-1");
        ExampleGame.await(() -> CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Core).size() == 1);
        assertTrue(server.collected("/bi/log").isEmpty());

        // the account of the player, as the account module keeps it
        LocalStorageUtils.save(RuntimeEnvironment.getApplication(), "created_ts", "{\"fpid\":\"player-1\",\"created_ts\":\"1700000000000\"}");
        TestGames.setNetwork(true);
        ExampleGame.await(() -> server.collected("/bi/log").toString().contains("\"new_user\""));
        assertTrue(server.collected("/bi/log").toString().contains("\"user_id\":\"player-1\""));
        ExampleGame.await(() -> CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Core).isEmpty());
        assertEquals(0, CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Custom).size());

        // forty kept events resent in batches of twenty, the network dropping after the first
        // under the module's lock, so a resend still running from the online config sees none or all
        // of them; the network stays lost after twenty rows, however many resends follow
        synchronized (CGBi.getInstance()) {
            for (int i = 0; i < 40; i++) {
                CGDBInstance.getInstance().addBiBean(EventTag.Custom, "player-1", "{\"event\":\"kept\",\"n\":" + i + "}");
            }
            Field handed = CGBi.class.getDeclaredField("DBRemove");
            handed.setAccessible(true);
            handed.set(CGBi.getInstance(), new CopyOnWriteArrayList<BiBean>() {
                int handedOut;

                @Override
                public boolean add(BiBean row) {
                    SystemUtil.isNetWorkAvailable = handedOut++ < 20;
                    return super.add(row);
                }
            });
        }
        TestGames.setNetwork(true);
        // the twenty sent are deleted, the twenty unsent kept
        ExampleGame.await(() -> CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Custom).size() == 20);
        ExampleGame.await(() -> server.collected("/bi/log").stream().filter(line -> line.contains("\"kept\"")).count() == 20);
        server.stop();
    }
}

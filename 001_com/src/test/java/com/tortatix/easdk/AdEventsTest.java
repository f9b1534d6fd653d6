/*
 * Starts the game, then checks Firebase's log lines for the create-role event built from the
 * platform helper's calls. It also checks that AdTrackerHub rejects bad event names and purchases
 * for a channel without a key. The account and server are given before onRoleCreate, and the
 * assertions expect the event to carry all three values.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tortatix.ad_statistics.AdTrackerHub;
import com.wm.shh.zx.PlatformHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The start builds the ad tracker; the game's role report is an ad event. */
@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    @Test
    public void theStartBuildsTheTrackerAndANewRoleIsAnEvent() {
        Game.start();
        PlatformHelper helper = PlatformHelper.getInstance();
        helper.onAccountLogin("acc");
        helper.roleEnterGame("9");
        helper.onRoleCreate("r1");
        String events = Game.firebaseEvents();
        assertTrue(events, events.contains("name=ge_Create_role"));
        assertTrue(events, events.contains("role_id=r1") && events.contains("server_id=9") && events.contains("account=acc"));
    }

    @Test
    public void theTrackerRefusesNamesWithAChannelsPrefixAndChannelsWithoutAKey() {
        Game.start();
        AdTrackerHub hub = AdTrackerHub.getInstance();
        // A name that already starts with the "ge_" prefix throws, and so does an empty name. The
        // rejected name must then be absent from Firebase's log.
        assertThrows(IllegalArgumentException.class, () -> hub.trackEvent("ge_Create_role", null));
        assertThrows(IllegalArgumentException.class, () -> hub.trackEvent("", null));
        assertFalse(Game.firebaseEvents().contains("Create_role"));
        // the resources give no AppsFlyer key: its purchase is refused; Facebook's only logs
        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> hub.trackPurchase(1.5, "TWD", new HashMap<>()));
        assertTrue(refused.getMessage().contains("appsflyer"));
        hub.trackFacebookPurchase(1.5, "TWD", new HashMap<>());
    }
}

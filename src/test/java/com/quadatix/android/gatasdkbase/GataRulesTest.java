/*
 * Checks the conditions the analytics jobs depend on. Calls before init throw, and empty
 * identifiers and negative counts are refused without storing anything. Refused uploads keep their
 * events in EventStore until a later upload is taken, and batches respect the post limit.
 * Overlapping uploads of all send no event twice, blocked data types wait in the store, and a
 * repeated device token is sent once.
 */
package com.quadatix.android.gatasdkbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quadatix.android.gatasdkbase.bean.ConfigBean;
import com.quadatix.android.gatasdkbase.db.EventStore;
import com.quadatix.android.gatasdkbase.network.UploadManager;
import com.quadatix.android.server.GataServer;

import org.junit.Test;

import java.util.List;

/** The rules the analytics jobs rest on: init first, argument checks, batches, refusals, token dedup. */
public class GataRulesTest extends GataTestBase {

    @Test
    public void callsBeforeInitThrow() {
        assertThrows(RuntimeException.class, () -> GATAAgent.setEvent("too-early"));
        // The throwing call leaves nothing at the server.
        assertEquals(0, server.events().size());
    }

    @Test
    public void emptyIdentifierOrNegativeCountThrows() throws Exception {
        init();
        assertThrows(NullPointerException.class, () -> GATAAgent.setEvent(""));
        assertThrows(NullPointerException.class, () -> GATAAgent.setEvent("with-value", ""));
        assertThrows(NullPointerException.class, () -> GATAAgent.beginEvent(null));
        assertThrows(NullPointerException.class, () -> GATAAgent.roleCreate("", "s1"));
        assertThrows(NullPointerException.class, () -> LegacyEventApi.finishTask("", 0));
        // Negative counts throw a RuntimeException, while empty or null identifiers throw a
        // NullPointerException.
        assertThrows(RuntimeException.class, () -> LegacyEventApi.recordItemPurchase("gem", "shop", -1, 30, "CNY", "o1", 1));
        assertThrows(RuntimeException.class, () -> LegacyEventApi.recordItemConsume("gem", "shop", -2, "fight", 0));
        assertThrows(RuntimeException.class, () -> LegacyEventApi.recordCoinSpend("gold", "coin", -5, 10));
        GATAAgent.setEvent("after-the-refusals");
        arrived(10, e -> e.optString("eventId").equals("after-the-refusals"));
        // Exactly one data type 10 entry arrives and none of types 16, 18 or 14, so none of the
        // refused calls sent anything.
        assertEquals(1, server.events(10).size());
        assertTrue(server.events(16).isEmpty() && server.events(18).isEmpty() && server.events(14).isEmpty());
    }

    @Test
    public void refusedUploadsKeepTheEvents_thenABatchOverThePostLimitGoesUpInTwoPosts() throws Exception {
        init();
        arrived(1, e -> true);
        arrived(30, e -> true);
        // With a post limit of 3, the five events stored by the end go up as one post of 3 and
        // then one of 2.
        ConfigBean.getInstance().setPostLimit(3);
        // a server that holds another app's key refuses every sign
        GataServer other = new GataServer("another-app").start();
        System.setProperty("gata.base.url", other.baseUrl());
        for (int i = 0; i < 4; i++) {
            LegacyEventApi.recordCoinGain("gold", "coin-" + i, 10, 10 * i);
        }
        // The other server refuses each of the four coin events, and all four stay in the store
        // afterwards.
        await(() -> other.refusedCount() >= 4);
        other.stop();
        assertEquals(4, other.refusedCount());
        assertTrue(other.events().isEmpty());
        EventStore store = EventStore.getInstance(activity);
        assertEquals(4, store.queryEvents(13, -1).size());

        System.setProperty("gata.base.url", server.baseUrl());
        // After the URL points back at the right server, this fifth event goes up together with
        // the four that were kept.
        LegacyEventApi.recordCoinGain("gold", "coin-4", 10, 40);
        // deleted only once the server has taken them
        await(() -> store.queryEvents(13, -1).isEmpty());
        assertTrue(store.queryEvents(13, -1).isEmpty());
        assertEquals(5, server.events(13).size());
        List<Integer> posts = server.postSizes();
        assertEquals(List.of(3, 2), posts.subList(posts.size() - 2, posts.size()));
    }

    @Test
    public void anUploadOfAllDuringTheBatchesOfAnotherPostsNoEventTwice() throws Exception {
        init();
        arrived(1, e -> true);
        arrived(30, e -> true);
        // With a post limit of 1, each stored error goes up in its own post, the next post
        // following the answer to the previous one.
        ConfigBean.getInstance().setPostLimit(1);
        for (int i = 0; i < 30; i++) {
            CrashHandler.getInstance().recordError(activity, "error-" + i);
        }
        UploadManager.getInstance().uploadAll();
        // the first posts have gone up and the next batches follow from their answers
        arrived(400, e -> e.optString("error").equals("error-2"));
        // A second uploadAll while those batches are still running must not send any stored error
        // again: exactly 30 entries arrive.
        UploadManager.getInstance().uploadAll();
        EventStore store = EventStore.getInstance(activity);
        await(() -> store.queryEvents(400, -1).isEmpty());
        assertEquals(30, server.events(400).size());
    }

    @Test
    public void theUploadOfAllLeavesOutOnlyTheBlockedTypes() throws Exception {
        init();
        // Blocking data type 10 keeps the custom event out of the upload of all while it stays in
        // the store.
        ConfigBean.getInstance().getBlockDataType().add(10);
        GATAAgent.setEvent("blocked");
        resume();
        // an error is stored only; the upload of all, every 300 ms, takes it up
        CrashHandler.getInstance().recordError(activity, "not-blocked");
        arrived(400, e -> e.optString("error").equals("not-blocked"));
        assertTrue(server.events(10).isEmpty());
        // kept, and taken up once its type is off the list
        ConfigBean.getInstance().getBlockDataType().clear();
        arrived(10, e -> e.optString("eventId").equals("blocked"));
    }

    @Test
    public void theSameDeviceTokenTwiceIsSentOnce() throws Exception {
        init();
        GATAAgent.registDeviceToken("token-a");
        GATAAgent.registDeviceToken("token-a");
        arrived(100, e -> e.optString("deviceToken").equals("token-a"));
        GATAAgent.registDeviceToken("token-b");
        arrived(100, e -> e.optString("deviceToken").equals("token-b"));
        // token-a is sent once despite two calls, and the different token-b is sent too, giving
        // two entries.
        assertEquals(2, server.events(100).size());
    }
}

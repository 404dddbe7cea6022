/*
 * Tests the app's storage and usage-log upload with no UI. The first test registers
 * EntranceProvider under its authority and reaches it only through EntranceProviderHelper on the
 * application's ContentResolver, then reads back what the stores, the removal and clear left. The
 * second test runs a local JDK HttpServer, records the Api-Key header and body of each request,
 * and switches its response status from 500 to 200 between calls. A Dispatcher then sends what a
 * Logger queued on the device.
 */
package com.velnenor.entrance.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.entrance.logging.Logger;
import com.velnenor.entrance.logging.dispatch.Dispatcher;
import com.velnenor.entrance.logging.dispatch.Network;
import com.velnenor.entrance.sdk.data.Constants;
import com.velnenor.entrance.sdk.data.ItemType;
import com.velnenor.entrance.sdk.internal.model.ListId;
import com.velnenor.entrance.sdk.internal.model.ServerList;
import com.velnenor.entrance.sdk.internal.model.ServerSearchService;
import com.velnenor.entrance.sdk.internal.storage.provider.EntranceProvider;
import com.velnenor.entrance.sdk.internal.storage.provider.EntranceProviderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists, key-values and search services go through EntranceProviderHelper and EntranceProvider
 * into DatabaseHelper's tables: a second store of the same key replaces the first, removeList
 * deletes one list, clear empties everything.
 * Usage log entries wait on the device until the log server accepts them.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceProviderTest {
    /**
     * The list that is stored twice and later removed.
     */
    private static final ListId TOP = new ListId("music", "top");

    private EntranceProviderHelper mHelper;

    @Before
    public void setUp() {
        // Registered afresh before each test, so the helper created next resolves the authority to
        // this provider.
        Robolectric.setupContentProvider(EntranceProvider.class, EntranceProvider.AUTHORITY);
        mHelper = new EntranceProviderHelper(RuntimeEnvironment.getApplication().getContentResolver());
    }

    @Test
    public void storesReplacesDeletesAndClears() {
        mHelper.storeLists(Arrays.asList(list("top", "{\"v\":1}"), list("new", "{\"v\":2}")));
        // Same ListId as the first stored list, so its JSON replaces {"v":1}.
        mHelper.storeList(list("top", "{\"v\":3}"));
        // Same list id "top" but under the filter-mix service id, so this is a separate row, not a
        // replacement of TOP.
        mHelper.storeList(new ServerList(new ListId(Constants.InternalType.FILTER_MIX_LIST, "top"),
                "http://127.0.0.1/mix", 1L, "{}"));
        mHelper.store("filter", "a");
        mHelper.store("filter", "b");
        mHelper.storeSearchServices(Arrays.asList(new ServerSearchService("music", "{}"),
                new ServerSearchService("videos", "{}")));

        List<ServerList> metadata = mHelper.getLists(false, false);
        // Two rows, top and new: the filter-mix list is left out when the second argument is false
        // and counted when it is true.
        assertEquals(2, metadata.size());
        assertEquals(3, mHelper.getLists(false, true).size());
        assertEquals("Song", metadata.get(0).getType().getName());
        // With these arguments the lists come back without their raw JSON.
        assertNull(metadata.get(0).getRawJson());
        assertEquals("{\"v\":3}", mHelper.getList(TOP).getRawJson());
        // The second store under "filter" replaced "a".
        assertEquals("b", mHelper.load("filter"));
        assertEquals(2, mHelper.getSearchServices().size());

        mHelper.removeList(TOP);
        assertNull(mHelper.getList(TOP));
        // Removing TOP left the other music list untouched.
        assertEquals("{\"v\":2}", mHelper.getList(new ListId("music", "new")).getRawJson());

        mHelper.clear();
        // After clear, even the widest query (true, true) returns nothing.
        assertEquals(0, mHelper.getLists(true, true).size());
        assertNull(mHelper.load("filter"));
        assertEquals(0, mHelper.getSearchServices().size());
    }

    @Test
    public void usageLogEntriesStayQueuedUntilTheServerAcceptsThem() throws Exception {
        final List<String> bodies = new ArrayList<>();
        // A one-element array lets the handler lambda read a status that the test changes later.
        final int[] status = {500};
        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            bodies.add(exchange.getRequestHeaders().getFirst("Api-Key") + " " + body.toString("UTF-8"));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
            Logger logger = new Logger();
            logger.init(context, url, "key", "client", "1.0", "device", false);
            logger.log("app-start").with("trigger", "normal start").submit();
            // An entry with an empty type; the bodies checked below show it never reaches the
            // server.
            logger.log("").with("only", "logcat").submit();
            Dispatcher dispatcher = new Dispatcher(context, new Network(url, "key"), 10000);

            dispatcher.dispatch(); // refused: kept
            status[0] = 200;
            dispatcher.dispatch(); // accepted: removed
            dispatcher.dispatch(); // nothing left to send

            String entry = "key {\"type\":\"app-start\",\"trigger\":\"normal start\"}\n";
            // Both requests carry the same single app-start line, so the refused entry was sent
            // again unchanged; the third dispatch sent no request at all.
            assertEquals(List.of(entry, entry), bodies);
        } finally {
            // A delay of 0 stops the server without waiting for exchanges in progress.
            server.stop(0);
        }
    }

    private static ServerList list(String listId, String json) {
        // Every helper list belongs to the music service and gets a URL built from its id, so
        // lists differ only in id and JSON.
        ServerList list = new ServerList(new ListId("music", listId), "http://127.0.0.1/" + listId, 1L, 2L, json);
        list.setType(new ItemType("music", "song", "Song"));
        return list;
    }
}

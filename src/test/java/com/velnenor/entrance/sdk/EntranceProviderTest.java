package com.velnenor.entrance.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.entrance.logging.Logger;
import com.velnenor.entrance.logging.dispatch.Dispatcher;
import com.velnenor.entrance.logging.dispatch.Network;
import com.velnenor.entrance.sdk.internal.storage.provider.EntranceProvider;
import com.velnenor.entrance.sdk.internal.storage.provider.ProviderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists and key-values go through EntranceProvider into DatabaseHelper's tables: a second insert
 * of the same key replaces the first, delete removes a list, "clear" empties everything.
 * (Through the ContentResolver calls EntranceProviderHelper makes, until that class compiles.)
 * Usage log entries wait on the device until the log server accepts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until EntranceApplication compiles
public class EntranceProviderTest {
    private static final String LIST_ID_SELECTION = ProviderContract.List.SERVICE_ID_FIELD + " = ? AND "
            + ProviderContract.List.LIST_ID_FIELD + " = ?";

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(EntranceProvider.class, EntranceProvider.AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void storesReplacesDeletesAndClears() {
        storeList("music", "top", "{\"v\":1}");
        storeList("music", "new", "{\"v\":2}");
        storeList("music", "top", "{\"v\":3}");
        storeValue("filter", "a");
        storeValue("filter", "b");

        assertEquals("2 {\"v\":3}", lists("music", "top"));
        assertEquals("b", value("filter"));

        mResolver.delete(EntranceProvider.LISTS_URI, LIST_ID_SELECTION, new String[]{"music", "top"});
        assertEquals("1 null", lists("music", "top"));
        assertEquals("1 {\"v\":2}", lists("music", "new"));

        mResolver.call(EntranceProvider.BASE_URI, ProviderContract.CallMethod.CLEAR, null, null);
        assertEquals("0 null", lists("music", "new"));
        assertEquals(null, value("filter"));
    }

    @Test
    public void usageLogEntriesStayQueuedUntilTheServerAcceptsThem() throws Exception {
        final List<String> bodies = new ArrayList<>();
        final int[] status = {500};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            bodies.add(exchange.getRequestHeaders().getFirst("Api-Key") + " " + body.toString("UTF-8"));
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
            logger.log("").with("only", "logcat").submit();
            Dispatcher dispatcher = new Dispatcher(context, new Network(url, "key"), 10000);

            dispatcher.dispatch(); // refused: kept
            status[0] = 200;
            dispatcher.dispatch(); // accepted: removed
            dispatcher.dispatch(); // nothing left to send

            String entry = "key {\"type\":\"app-start\",\"trigger\":\"normal start\"}\n";
            assertEquals(List.of(entry, entry), bodies);
        } finally {
            server.stop(0);
        }
    }

    private void storeList(String serviceId, String listId, String json) {
        ContentValues values = new ContentValues();
        values.put(ProviderContract.List.SERVICE_ID_FIELD, serviceId);
        values.put(ProviderContract.List.LIST_ID_FIELD, listId);
        values.put(ProviderContract.List.CREATED_FIELD, 1L);
        values.put(ProviderContract.List.VALID_UNTIL_FIELD, 2L);
        values.put(ProviderContract.List.URL_FIELD, "http://127.0.0.1/" + listId);
        values.put(ProviderContract.List.LIST_TYPE_FIELD, "null");
        values.put(ProviderContract.List.JSON_FIELD, json);
        mResolver.bulkInsert(EntranceProvider.LISTS_URI, new ContentValues[]{values});
    }

    private void storeValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(ProviderContract.KeyValue.KEY_FIELD, key);
        values.put(ProviderContract.KeyValue.VALUE_FIELD, value);
        mResolver.insert(EntranceProvider.KEY_VALUE_URI, values);
    }

    /** All stored lists counted, and the JSON of the given one (null if absent). */
    private String lists(String serviceId, String listId) {
        String json = null;
        int count;
        try (Cursor all = mResolver.query(EntranceProvider.LISTS_URI, null, null, null, null);
             Cursor one = mResolver.query(EntranceProvider.LISTS_URI,
                     new String[]{ProviderContract.List.JSON_FIELD}, LIST_ID_SELECTION,
                     new String[]{serviceId, listId}, null)) {
            count = all.getCount();
            if (one.moveToFirst()) {
                json = one.getString(0);
            }
        }
        return count + " " + json;
    }

    private String value(String key) {
        try (Cursor cursor = mResolver.query(EntranceProvider.KEY_VALUE_URI,
                new String[]{ProviderContract.KeyValue.VALUE_FIELD},
                ProviderContract.KeyValue.KEY_FIELD + " = ?", new String[]{key}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}

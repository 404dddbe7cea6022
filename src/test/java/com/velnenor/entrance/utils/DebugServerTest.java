/*
 * Talks to the debug server over a plain socket as a line-based client. The server greets, answers
 * commands with lines beginning "> ", and answers an unknown command with a help text that ends in
 * an empty line. After SHUTDOWN it closes the connection. The server is expected to be started by
 * the application that Robolectric creates for the test, so connect only retries until the server
 * listens.
 */
package com.velnenor.entrance.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;

/** EntranceApplication starts the debug server; a telnet-style client talks to it on 127.0.0.1:13338. */
@RunWith(RobolectricTestRunner.class)
public class DebugServerTest {

    @Test
    public void runsCommandsAnswersOthersWithHelpAndStopsOnShutdown() throws Exception {
        try (Socket socket = connect()) {
            // The 10 s read timeout turns a missing reply into an exception instead of a hung
            // test.
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Autoflush is on, so each println is sent at once.
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            assertEquals("=== What's New Debug Assistant ===", in.readLine());

            out.println("cp");
            assertEquals("> Clearing images in picnic...", in.readLine());
            // widget1 replies with two lines: the image-clearing line, then the widget refresh
            // line.
            out.println("widget1");
            assertEquals("> Clearing images in picnic...", in.readLine());
            assertEquals("Refreshing widgets...", in.readLine());
            out.println("status");
            assertEquals("> === What's New Debug Assistant help ===", in.readLine());
            StringBuilder help = new StringBuilder();
            // Collects help lines until the empty line that ends the help text.
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                help.append(line).append('\n');
            }
            assertTrue(help.toString(), help.toString().contains(" rw ") && help.toString().contains(" widget1 "));

            out.println("SHUTDOWN");
            assertEquals("> Shutting down...", in.readLine());
            // null means the server has closed the stream after shutting down.
            assertNull(in.readLine());
        }
    }

    /** The server binds on its own thread: retry until it accepts (bounded). */
    private static Socket connect() throws Exception {
        // Makes up to 101 attempts 50 ms apart, about 5 s in total, and then rethrows the last
        // ConnectException.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", 13338);
            } catch (ConnectException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }
}

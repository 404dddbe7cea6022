/*
 * Runs a line-based text console on a loopback socket for debugging the app, e.g. through telnet.
 * start spawns a thread that binds the port, accepts one client at a time, and passes each line to
 * the Interpreter. The Interpreter matches the line against fixed commands and calls back into
 * mCallback to stop the server, purge cached images or refresh the widgets. stop clears the shared
 * mRunning flag and closes the server socket, which ends both the accept loop and the read loop.
 */
package com.velnenor.entrance.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.EntranceApplication;
import com.velnenor.entrance.sdk.internal.util.StreamUtils;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.widget.WhatsNewAppWidgetProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A simple server that accepts text commands over a socket, so that internal management may be
 * carried out, e.g. through telnet.
 */
public class DebugServer {

    private static final String TAG = DebugServer.class.getSimpleName();
    private static final String SERVER_NAME = "What's New Debug Assistant";
    /**
     * Fixed port; while one server holds it, another start fails to bind and only logs the error.
     */
    private static final int PORT = 13338;

    /**
     * Shared between the server thread and callers of stop; the loops test it after every accept
     * and every line.
     */
    private AtomicBoolean mRunning = new AtomicBoolean();
    /**
     * Volatile because the server thread assigns it and stop reads it from another thread.
     */
    private volatile ServerSocket mServerSocket;

    private final Interpreter mInterpreter = new Interpreter();

    private final Interpreter.Callback mCallback = new Interpreter.Callback() {

        @Override
        public void shutDown(PrintWriter out) {
            out.println("Shutting down...");
            // stop clears mRunning, so after this command returns the server prints no prompt,
            // leaves the read loop and closes the connection.
            stop();
        }

        @Override
        public void clearPicnic(PrintWriter out) {
            out.println("Clearing images in picnic...");
            // Each obtain is paired with releaseImageHandler once the purge is done.
            EntranceImageHandler imageHandler = EntranceApplication
                    .obtainImageHandler(EntranceApplication.getAppContext());
            imageHandler.purge();
            EntranceApplication.releaseImageHandler();
        }

        @Override
        public void refreshWidgets(PrintWriter out) {
            out.println("Refreshing widgets...");
            Context context = EntranceApplication.getAppContext();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance of WhatsNewAppWidgetProvider is told that its list_view data
            // changed.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, WhatsNewAppWidgetProvider.class));

            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view);
        }
    };

    public void start() {

        new Thread() {

            @Override
            public void run() {
                ServerSocket ss = null;
                try {
                    // getByName(null) gives the loopback address, so only clients on the same
                    // device can connect; a backlog of 0 takes the default queue length.
                    ss = new ServerSocket(PORT, 0, InetAddress.getByName(null));
                } catch (IOException e) {
                    Log.e(TAG, "Couldn't start DebugServer", e);
                    return;
                }

                // Set only after a successful bind, so a failed start leaves the flag false.
                mRunning.set(true);
                mServerSocket = ss;
                Socket connection = null;

                // Dead simple server that handles only one connection at a time.
                while (mRunning.get()) {
                    try {
                        // Blocks until a client connects or stop() closes the socket.
                        connection = ss.accept();
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        PrintWriter out = new PrintWriter(connection.getOutputStream());
                        Log.d(TAG, "Accepted connection: " + connection.getInetAddress());
                        out.println("=== " + SERVER_NAME + " ===");
                        out.print("> ");
                        out.flush();
                        // Each line is one command. readLine returns null when the client closes
                        // its side, which breaks out to close this connection and wait for the
                        // next.
                        while (mRunning.get()) {
                            String request = in.readLine();
                            if (request != null) {
                                mInterpreter.interpret(request, out, mCallback);
                                out.flush();

                                // No prompt after shutdown, since the server is about to exit.
                                if (mRunning.get()) {
                                    out.print("> ");
                                    out.flush();
                                }
                            } else {
                                break;
                            }
                        }
                    } catch (IOException ioe) {
                        // An IOException after stop is the expected result of closing the socket,
                        // so only errors while running are printed.
                        if (mRunning.get()) ioe.printStackTrace();
                    } finally {
                        // Closes each client before accepting another, whether the session ended
                        // normally or by an exception.
                        if (connection != null) {
                            try {
                                connection.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }.start();
    }

    public void stop() {
        mRunning.set(false);
        // Ends a blocking accept and frees the port for the next start.
        StreamUtils.closeSilently(mServerSocket);
    }

    private static class Interpreter {
        public static final String SHUTDOWN = "shutdown";
        public static final String REFRESH_WIDGETS = "rw";
        public static final String FORCE_WIDGET_TO_NO_CONTENT = "widget1";
        public static final String CLEAR_PICNIC = "cp";
        private static final String HELP = "=== What's New Debug Assistant help ===\n" +
                " Commands:\n" +
                " " + SHUTDOWN + "           Terminate connection and stop debug service\n" +
                " " + CLEAR_PICNIC + "                 Purge all images from picnic\n" +
                " " + REFRESH_WIDGETS + "                 Refresh all widgets\n" +
                " -----------------------------------------------------------------\n" +
                " Tests: \n" +
                " " + FORCE_WIDGET_TO_NO_CONTENT
                + "            Force widget into 'no content available' state\n";

        public interface Callback {

            void shutDown(PrintWriter out);

            void clearPicnic(PrintWriter out);

            public void refreshWidgets(PrintWriter out);

        }

        /**
         * Matches the whole line against each command, ignoring case; any other text, including an
         * empty line, prints the help. FORCE_WIDGET_TO_NO_CONTENT empties the image store and then
         * refreshes, so the widgets reload with no images cached.
         */
        public void interpret(String request, PrintWriter out, Callback callback) {
            if (SHUTDOWN.equalsIgnoreCase(request)) {
                callback.shutDown(out);
            } else if (CLEAR_PICNIC.equalsIgnoreCase(request)) {
                callback.clearPicnic(out);
            } else if (REFRESH_WIDGETS.equalsIgnoreCase(request)) {
                callback.refreshWidgets(out);
            } else if (FORCE_WIDGET_TO_NO_CONTENT.equalsIgnoreCase(request)) {
                callback.clearPicnic(out);
                callback.refreshWidgets(out);
            } else {
                printHelp(out);
            }
        }

        private void printHelp(PrintWriter out) {
            out.println(HELP);
        }

    }

}

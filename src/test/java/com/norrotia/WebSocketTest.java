/*
 * Runs StaticHelper's WebSocket client against a real echo server on this machine. It checks the
 * callbacks the client posts to JS: onWebSocketConnected, onWebSocketMessage, and
 * onWebSocketClosed with a reason. These arrive asynchronously, so checks poll with
 * TestApp.waitForJs, which makes up to 250 tries 20 ms apart (about 5 s), instead of reading the
 * log once. The tests cover a full round trip, sockets closed while still in their handshake, and
 * a refused connection.
 */
package com.norrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {
    @Test
    public void connectSendEchoAndDisconnect() throws Exception {
        TestApp.start(null);
        WebSocketServer echo = startEcho();
        try {
            StaticHelper.WebSocketConnect("ws://127.0.0.1:" + echo.getPort());
            TestApp.waitForJs("onWebSocketConnected()");
            assertTrue(StaticHelper.isWebSocketConnected());
            assertFalse(StaticHelper.isWebSocketConnecting());

            // The message holds single quotes. The expected script shows each one escaped with a
            // backslash, '{"seat":\'3\'}', so the JSON stays inside JS's quoted string before
            // JSON.parse reads it.
            StaticHelper.sendMessage("{\"seat\":'3'}");
            TestApp.waitForJs("onWebSocketMessage(JSON.parse('{\"seat\":\\'3\\'}'));");

            StaticHelper.WebSocketDisconnect();
            // A close that the client asks for reports the reason 'closed'.
            TestApp.waitForJs("onWebSocketClosed('closed')");
            assertFalse(StaticHelper.isWebSocketConnected());
        } finally {
            // Waits up to 1000 ms for the server to shut down, even when an assertion failed.
            echo.stop(1000);
        }
    }

    @Test
    public void aSocketStillConnectingIsClosedByConnectAndDisconnect() throws Exception {
        TestApp.start(null);
        WebSocketServer echo = startEcho();
        try {
            // the server answers a handshake after 200 ms: each socket is still connecting when the next call comes
            String addr = "ws://127.0.0.1:" + echo.getPort();
            // The first socket is still in its 200 ms handshake when the second connect comes, and
            // that connect closes it. The disconnect then closes the second socket, so two closes
            // are expected and no connect.
            StaticHelper.WebSocketConnect(addr);
            StaticHelper.WebSocketConnect(addr);
            StaticHelper.WebSocketDisconnect();
            // Polls until both closes are logged or about 5 s pass.
            for (int i = 0; i < 250 && Collections.frequency(TestApp.js(), "onWebSocketClosed('closed')") < 2; i++) {
                Thread.sleep(20);
            }
            // A further 300 ms, longer than the handshake delay, gives any late
            // onWebSocketConnected or third close time to show up before the counts are checked.
            Thread.sleep(300);
            assertEquals(2, Collections.frequency(TestApp.js(), "onWebSocketClosed('closed')"));
            assertFalse(TestApp.js().contains("onWebSocketConnected()"));
        } finally {
            echo.stop(1000);
        }
    }

    // an echo server on a free port of this machine, started, that answers each handshake after 200 ms
    private static WebSocketServer startEcho() throws InterruptedException {
        // Released in onStart, so the server is listening before startEcho returns.
        final CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which getPort reports afterwards.
        WebSocketServer echo = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                    ClientHandshake request) throws InvalidDataException {
                try {
                    // Holds each handshake open for 200 ms, so a client stays in the connecting
                    // state long enough for the tests.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the caught exception cleared.
                    Thread.currentThread().interrupt();
                }
                return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
            }
            public void onOpen(WebSocket conn, ClientHandshake handshake) {}
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
            // Sends each text message back unchanged.
            public void onMessage(WebSocket conn, String message) { conn.send(message); }
            public void onError(WebSocket conn, Exception ex) {}
            public void onStart() { started.countDown(); }
        };
        echo.start();
        // Fails the test if the server has not started within 5 s.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        return echo;
    }

    @Test
    public void aRefusedConnectionClosesWithItsError() throws Exception {
        TestApp.start(null);
        int port;
        // Binding port 0 and closing the socket at once yields a port that nothing listens on, so
        // the connect below is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        StaticHelper.WebSocketConnect("ws://127.0.0.1:" + port);
        TestApp.waitForJs("onWebSocketClosed('Connection refused')");
        // After a further 100 ms the refusal must still be the last script, so no other callback
        // follows the close.
        Thread.sleep(100);
        assertEquals("onWebSocketClosed('Connection refused')", TestApp.js().get(TestApp.js().size() - 1));
        assertFalse(StaticHelper.isWebSocketConnecting());
    }
}

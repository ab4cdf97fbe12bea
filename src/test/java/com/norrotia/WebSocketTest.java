package com.norrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {
    @Test
    public void connectSendEchoAndDisconnect() throws Exception {
        TestApp.start(null);
        final CountDownLatch started = new CountDownLatch(1);
        WebSocketServer echo = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {}
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
            public void onMessage(WebSocket conn, String message) { conn.send(message); }
            public void onError(WebSocket conn, Exception ex) {}
            public void onStart() { started.countDown(); }
        };
        echo.start();
        try {
            assertTrue(started.await(5, TimeUnit.SECONDS));
            StaticHelper.WebSocketConnect("ws://127.0.0.1:" + echo.getPort());
            TestApp.waitForJs("onWebSocketConnected()");
            assertTrue(StaticHelper.isWebSocketConnected());
            assertFalse(StaticHelper.isWebSocketConnecting());

            StaticHelper.sendMessage("{\"seat\":'3'}");
            TestApp.waitForJs("onWebSocketMessage(JSON.parse('{\"seat\":\\'3\\'}'));");

            StaticHelper.WebSocketDisconnect();
            TestApp.waitForJs("onWebSocketClosed('closed')");
            assertFalse(StaticHelper.isWebSocketConnected());
        } finally {
            echo.stop(1000);
        }
    }

    @Test
    public void aRefusedConnectionClosesWithItsError() throws Exception {
        TestApp.start(null);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        StaticHelper.WebSocketConnect("ws://127.0.0.1:" + port);
        assertTrue(StaticHelper.isWebSocketConnecting());
        TestApp.waitForJs("onWebSocketClosed('Connection refused')");
        Thread.sleep(100);
        assertEquals("onWebSocketClosed('Connection refused')", TestApp.js().get(TestApp.js().size() - 1));
        assertFalse(StaticHelper.isWebSocketConnecting());
    }
}

/*
 * Wraps a WebSocket client with two flags that track whether it is connecting or open, and
 * forwards open, message, close and error events to StaticHelper.
 */
package com.norrotia;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

public class MyWebSocketClient extends WebSocketClient {
    public boolean bIsConnected = false;
    public boolean bIsConnecting = false;

    public MyWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void connect() {
        // The flag is set before connecting, so a close that comes before onOpen is still
        // reported.
        bIsConnecting = true;
        super.connect();
    }

    /**
     * Messages are dropped silently while the socket is not open.
     */
    public void sendMessage(String mesg) {
        if (bIsConnected) {
            send(mesg);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        bIsConnecting = false;
        bIsConnected = true;
        StaticHelper.onWebSocketConnected();
    }

    @Override
    public void onMessage(String mesg) {
        StaticHelper.onWebSocketMessage(mesg);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // after an error, JS has heard of the close already
        boolean bReport = bIsConnected || bIsConnecting;
        bIsConnecting = false;
        bIsConnected = false;
        // A close with neither flag set, such as one after onError or a second close, reports
        // nothing.
        if (bReport) StaticHelper.onWebSocketClosed();
    }

    @Override
    public void onError(Exception ex) {
        bIsConnecting = false;
        bIsConnected = false;
        StaticHelper.onWebSocketError(ex.getMessage());
    }
}

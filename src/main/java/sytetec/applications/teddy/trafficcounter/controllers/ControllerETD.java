/*
 * Background thread that keeps one TCP connection open to a given address and port, checking once
 * a second and reconnecting until finish is called or the thread is interrupted; nothing is read
 * from or written to the socket.
 */
package sytetec.applications.teddy.trafficcounter.controllers;

import java.net.Socket;

public class ControllerETD extends Thread {
    private String address = null;
    private int port = 0;
    private Socket socket = null;
    private boolean finish = false;

    /**
     * Connects immediately, so the socket can be open before start is called.
     */
    public ControllerETD(String address, int port) {
        this.address = address;
        this.port = port;
        connect();
    }

    public boolean isConnected() {
        if (socket == null)
            return false;
        return socket.isConnected();
    }

    public void finish() {
        this.finish = true;
    }

    @Override
    public void run() {
        while (!this.isInterrupted() && !finish) {
            try {
                if (!this.isConnected())
                    this.connect();
                sleep(1000);
            } catch (Exception ex) {
            }
        }
        this.disconnect();
    }

    private void connect() {
        try {
            this.socket = new Socket(this.address, this.port);
            this.socket.setSoTimeout(15000);
        } catch (Exception ex) {
            // Failure resets socket to null, so isConnected reports false and run retries on its
            // next pass.
            this.disconnect();
        }
    }

    private void disconnect() {
        try {
            this.socket.close();
        } catch (Exception ex) {
        }
        this.socket = null;
    }
}

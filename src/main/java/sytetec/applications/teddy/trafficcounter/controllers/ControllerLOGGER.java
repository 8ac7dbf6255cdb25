/*
 * Background thread that reads text lines from a TCP logger port and keeps them as Annotation
 * objects in a bounded list. run reconnects when needed and adds each line it reads, while other
 * threads drain the list with getAnnotations; both list operations take the same write lock.
 * Address and port come from the constructor or, on every connect attempt, from the device
 * information of an M_Controller.
 */
package sytetec.applications.teddy.trafficcounter.controllers;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.types.Annotation;

import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.utils.synchro.Mutex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ControllerLOGGER extends Thread {
    private String address = null;
    private int port = 0;
    private M_Controller m_controller = null;
    private Socket socket = null;
    private boolean finish = false;
    private List<Annotation> lannotation = new ArrayList<Annotation>();
    private BufferedReader reader = null;
    private Mutex mutex = new Mutex();

    public ControllerLOGGER(M_Controller m_controller) {
        this.m_controller = m_controller;
        connect();
    }

    public ControllerLOGGER(String address, int port) {
        this.address = address;
        this.port = port;
        connect();
    }

    public boolean isConnected() {
        if (socket == null)
            return false;
        return socket.isConnected();
    }

    /**
     * Closing the socket here also makes a readLine blocked in run fail, so the loop can see
     * finish.
     */
    public void finish() {
        this.finish = true;
        disconnect();
    }

    @Override
    public void run() {
        try {
            this.sleep(2000);
        } catch (Exception ex) {
        }
        while (!this.isInterrupted() && !finish) {
            try {
                if (!this.isConnected())
                    this.connect();
            } catch (Exception ex) {
            }
            if (this.isConnected()) {
                try {
                    String line = this.reader.readLine();
                    // A null line means the peer closed the stream; throwing routes it to the same
                    // disconnect as a read error, so the next pass reconnects.
                    if (line == null)
                        throw new Exception();
                    addAnnotation(line);
                } catch (Exception ex) {
                    this.disconnect();
                }
            } else {
                try {
                    sleep(1000);
                } catch (Exception ex) {
                }
            }
        }
        this.disconnect();
    }

    private void connect() {
        try {
            // An existing socket is kept, so calling connect while already connected does nothing.
            if (this.socket != null)
                return;
            if (this.m_controller != null) {
                this.address = this.m_controller.getDeviceInformation().address;
                this.port = this.m_controller.getDeviceInformation().portLogger;
            }
            // Without an address or port, this sleeps a second and run's else branch sleeps
            // another, so each retry takes about two seconds.
            if (this.address == null || this.port == 0) {
                sleep(1000);
                this.socket = null;
                return;
            }
            this.socket = new Socket(this.address, this.port);
            // Timeout 0 lets readLine block until a line arrives or the connection ends.
            this.socket.setSoTimeout(0);
            this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
        } catch (Exception ex) {
            this.disconnect();
        }
    }

    private void disconnect() {
        try {
            this.socket.close();
        } catch (Exception ex) {
        }
        try {
            this.reader.close();
        } catch (Exception ex) {
        }
        this.socket = null;
        this.reader = null;
    }

    /**
     * Returns the annotations whose timestamp is strictly after from and removes them from the
     * list; older ones stay until addAnnotation pushes them out. With timestamps 5, 10 and 15 and
     * from 10, only 15 is returned.
     */
    public List<Annotation> getAnnotations(long from) {
        this.mutex.lockWrite();
        try {
            List<Annotation> left = new ArrayList<Annotation>();
            for (Annotation annotation : this.lannotation)
                if (annotation.timestamp > from)
                    left.add(annotation);
            this.lannotation.removeAll(left);
            return left;
        } finally {
            this.mutex.releaseWrite();
        }
    }

    public void addAnnotation(String line) {
        this.mutex.lockWrite();
        try {
            // When the list is full, the oldest entry at index 0 is dropped first: with
            // loggerLines 3 and three entries, adding a fourth keeps the newest three.
            if (this.lannotation.size() >= Shared.configuration.loggerLines)
                this.lannotation.remove(0);
            this.lannotation.add(new Annotation(line));
        } finally {
            this.mutex.releaseWrite();
        }
    }
}

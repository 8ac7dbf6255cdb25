/*
 * Client for a traffic counter controller reached over TCP, with one method per request. Each
 * method builds a request frame in a DGT_OutputStream, opens a new socket to server and port with
 * the configured read timeout, writes the frame, reads one reply into a DGT_InputStream and, for
 * requests that return data, passes the input to the matching read method of a new result object.
 * No connection is kept between calls; the methods share only the connection settings and station
 * address given to the constructor.
 */
package sytetec.applications.teddy.trafficcounter.controllers;

import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Alarms;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Identification;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_InputStream;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_OutputStream;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriodList;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Time;

import java.net.Socket;
import java.util.Calendar;

public class ControllerDGT {
    private String server;
    private int port;
    /**
     * Read timeout in milliseconds, applied with setSoTimeout to every request socket.
     */
    private int timeout;
    /**
     * Station address, written as the second byte of every frame; the cast to byte keeps only the
     * low 8 bits, so 257 would be sent as 1.
     */
    private int address;

    public ControllerDGT(String server, int port, int timeout, int address) {
        this.server = server;
        this.port = port;
        this.timeout = timeout;
        this.address = address;
    }

    /**
     * Sends command code 5 with two zero parameter bytes and parses the reply through readDUP.
     */
    public DGT_SensorDataPeriodList DUP() throws Exception {
        Socket socket = null;
        DGT_OutputStream output = new DGT_OutputStream();
        DGT_InputStream input = new DGT_InputStream();
        try {
            // Every frame opens with a raw byte 2 and closes with a raw byte 3, both written with
            // writeRawByte, while the bytes between them go through writeByte.
            output.writeRawByte(2);
            output.writeByte((byte) address);
            output.writeByte(5);
            output.writeByte(0); // low
            output.writeByte(0); // hi
            output.writeRawByte(3);
            // The socket is opened only after the whole frame has been built.
            socket = new Socket(server, port);
            socket.setSoTimeout(timeout);
            socket.getOutputStream().write(output.toByteArray());
            input.read(socket.getInputStream());
            DGT_SensorDataPeriodList result = new DGT_SensorDataPeriodList();
            result.readDUP(input);
            return result;
        } finally {
            // If the Socket constructor throws, socket is still null, and socket.close() throws a
            // NullPointerException that the empty catch swallows; each close sits in its own try,
            // so a failure closing output does not skip closing the socket.
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests the data periods between timestamp1 and timestamp2 with command code 6 and parses
     * the reply through readDOP. Both times are split into fields by Calendar.getInstance, so they
     * are encoded in the default time zone to the minute, and seconds and milliseconds are
     * dropped.
     */
    public DGT_SensorDataPeriodList DOP(long timestamp1, long timestamp2, int aggregation) throws Exception {
        Socket socket = null;
        DGT_OutputStream output = new DGT_OutputStream();
        DGT_InputStream input = new DGT_InputStream();
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(timestamp1);
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(timestamp2);
            output.writeRawByte(2);
            output.writeByte((byte) address);
            output.writeByte(6);
            // Each time is sent as day, month, year as a short, hour and minute. Calendar.MONTH
            // counts from 0, so the +1 is needed: a timestamp in March gives MONTH 2 and writes 3.
            output.writeByte(c1.get(Calendar.DATE));
            output.writeByte(c1.get(Calendar.MONTH) + 1);
            output.writeShort(c1.get(Calendar.YEAR));
            output.writeByte(c1.get(Calendar.HOUR_OF_DAY));
            output.writeByte(c1.get(Calendar.MINUTE));
            output.writeByte(c2.get(Calendar.DATE));
            output.writeByte(c2.get(Calendar.MONTH) + 1);
            output.writeShort(c2.get(Calendar.YEAR));
            output.writeByte(c2.get(Calendar.HOUR_OF_DAY));
            output.writeByte(c2.get(Calendar.MINUTE));
            // The aggregation value follows both times as a short, then two zero bytes come before
            // the closing frame byte.
            output.writeShort(aggregation);
            output.writeByte(0);
            output.writeByte(0);
            output.writeRawByte(3);
            socket = new Socket(server, port);
            socket.setSoTimeout(timeout);
            socket.getOutputStream().write(output.toByteArray());
            socket.getOutputStream().flush();
            input.read(socket.getInputStream());
            DGT_SensorDataPeriodList result = new DGT_SensorDataPeriodList();
            result.readDOP(input);
            return result;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends command code 9 with two zero parameter bytes and parses the reply through readALARMS.
     */
    public DGT_Alarms ALARMS() throws Exception {
        Socket socket = null;
        DGT_OutputStream output = new DGT_OutputStream();
        DGT_InputStream input = new DGT_InputStream();
        try {
            output.writeRawByte(2);
            output.writeByte((byte) address);
            output.writeByte(9);
            output.writeByte(0); // low
            output.writeByte(0); // hi
            output.writeRawByte(3);
            socket = new Socket(server, port);
            socket.setSoTimeout(timeout);
            socket.getOutputStream().write(output.toByteArray());
            input.read(socket.getInputStream());
            DGT_Alarms result = new DGT_Alarms();
            result.readALARMS(input);
            return result;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends command code 10, parses the reply through readTIME, then corrects the parsed timestamp
     * for transit delay.
     */
    public DGT_Time TIME() throws Exception {
        Socket socket = null;
        DGT_OutputStream output = new DGT_OutputStream();
        DGT_InputStream input = new DGT_InputStream();
        try {
            output.writeRawByte(2);
            output.writeByte((byte) address);
            output.writeByte(10);
            output.writeByte(0); // low
            output.writeByte(0); // hi
            output.writeRawByte(3);
            socket = new Socket(server, port);
            socket.setSoTimeout(timeout);

            // The clock is read just before the request is written and again after the reply is
            // parsed, so the interval covers the whole round trip.
            long timestamp1 = System.currentTimeMillis();
            socket.getOutputStream().write(output.toByteArray());
            input.read(socket.getInputStream());
            DGT_Time result = new DGT_Time();
            result.readTIME(input);
            long timestamp2 = System.currentTimeMillis();
            // Half the round trip is added to the timestamp read from the reply: sent at 1000 ms
            // and parsed at 1400 ms adds 200 ms.
            result.timestamp += ((timestamp2 - timestamp1) / 2);
            return result;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends command code 11 with two zero parameter bytes and parses the reply through
     * readIDENTIFICATION.
     */
    public DGT_Identification IDENTIFICATION() throws Exception {
        Socket socket = null;
        DGT_OutputStream output = new DGT_OutputStream();
        DGT_InputStream input = new DGT_InputStream();
        try {
            output.writeRawByte(2);
            output.writeByte((byte) address);
            output.writeByte(11);
            output.writeByte(0); // low
            output.writeByte(0); // hi
            output.writeRawByte(3);
            socket = new Socket(server, port);
            socket.setSoTimeout(timeout);
            socket.getOutputStream().write(output.toByteArray());
            input.read(socket.getInputStream());
            DGT_Identification result = new DGT_Identification();
            result.readIDENTIFICATION(input);
            return result;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the controller clock to the current local time with command code 3. The reply is read
     * from the socket, but its content is neither parsed nor returned.
     */
    public void ORDTIME() throws Exception {
        Socket socket = null;
        DGT_OutputStream output = new DGT_OutputStream();
        DGT_InputStream input = new DGT_InputStream();
        try {
            Calendar c = Calendar.getInstance();
            output.writeRawByte(2);
            output.writeByte((byte) address);
            output.writeByte(3);
            // Unlike the DOP times, this time also carries seconds after the minute, then two zero
            // bytes.
            output.writeByte(c.get(Calendar.DATE));
            output.writeByte(c.get(Calendar.MONTH) + 1);
            output.writeShort(c.get(Calendar.YEAR));
            output.writeByte(c.get(Calendar.HOUR_OF_DAY));
            output.writeByte(c.get(Calendar.MINUTE));
            output.writeByte(c.get(Calendar.SECOND));
            output.writeByte(0); // low
            output.writeByte(0); // hi
            output.writeRawByte(3);
            socket = new Socket(server, port);
            socket.setSoTimeout(timeout);
            socket.getOutputStream().write(output.toByteArray());
            input.read(socket.getInputStream());
        } finally {
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends command code 4 with two zero parameter bytes; like ORDTIME, it reads the reply and
     * discards it.
     */
    public void ORDRESET() throws Exception {
        Socket socket = null;
        DGT_OutputStream output = new DGT_OutputStream();
        DGT_InputStream input = new DGT_InputStream();
        try {
            output.writeRawByte(2);
            output.writeByte((byte) address);
            output.writeByte(4);
            output.writeByte(0x00);
            output.writeByte(0x00);
            output.writeRawByte(3);
            socket = new Socket(server, port);
            socket.setSoTimeout(timeout);
            socket.getOutputStream().write(output.toByteArray());
            input.read(socket.getInputStream());
        } finally {
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }
}

/*
 * Wraps one JSch SSH session to a host for two uses: an interactive shell and scp file transfer.
 * The constructor connects at once, and a failure leaves isConnected false rather than throwing.
 * The shell channel's output is piped into pis and read either by shell(command), which waits for
 * the "~ #" prompt, or by this thread's run loop, which forwards each line to the listener given
 * to setSecureChannelListener. Each scp transfer opens its own exec channel on the session and
 * disconnects it when done. desconectar closes everything and clears the fields, after which
 * isConnected is false.
 */
package sytetec.applications.teddy.communications.ssh;

import sytetec.applications.teddy.trafficlight.gui.listeners.ProgressListener;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

public class SecureChannel extends Thread
{
    private JSch jsch = null;
    private Session session = null;
    private Channel channel = null;
    private PipedOutputStream pos = null;
    private PipedInputStream pis = null;
    private BufferedReader reader = null;
    private PrintStream writer = null;

    private long readIntervalTimeout = 500;
    private SecureChannelListener listener = null;

    public SecureChannel(String user, String password, String address, int port)
    {
        jsch = new JSch();
        conectar(user, password, address, port);
    }

    /**
     * Also starts this thread, whose run loop then hands every shell line to the listener.
     */
    public void setSecureChannelListener(SecureChannelListener listener)
    {
        this.listener = listener;
        start();
    }

    public boolean isConnected()
    {
        if (session==null)
            return false;
        else
            return session.isConnected();
    }

    /**
     * Each resource is closed in its own try so that one failure does not stop the others;
     * clearing session makes isConnected false, which ends run.
     */
    public void desconectar()
    {
        try {
            pos.close();
        } catch (Exception e) { }

        try {
            pis.close();
        } catch (Exception e) { }

        try {
            reader.close();
        } catch (Exception e) { }

        try {
            writer.close();
        } catch (Exception e) { }

        try {
            channel.disconnect();
        } catch (Exception e) { }

        try {
            session.disconnect();
        } catch (Exception e) { }

        pis = null;
        pos = null;
        reader = null;
        writer = null;
        session = null;
        channel = null;
    }

    @Override
    public void run()
    {
        // Loops while the session is connected; end of the pipe (a null line) stops it, and a read
        // error waits 100 ms and tries again.
        while (isConnected()) {
            if (listener!=null) {
                try {
                    String line = shellReadLine();
                    if (line==null)
                        break;
                    listener.newLine(line);
                } catch (Exception e) {
                    try { sleep(100); } catch (Exception ex) { }
                }
            } else {
                try { sleep(100); } catch (Exception e) { }
            }
        }
    }

    /**
     * Opens the shell channel on first use and discards output up to the first "~ #" prompt,
     * waiting at most 3 s. The command is sent with no added line end, so the caller supplies one.
     * The reply is gathered until the prompt reappears, with the echoed command and the prompt
     * removed. Any failure, a timeout included, is reported as "Connection error".
     */
    public String shell(String command) throws Exception
    {
        try {
            if (channel==null) {
                pos = new PipedOutputStream();
                pis = new PipedInputStream(pos);
                reader = new BufferedReader(new InputStreamReader(pis));
                channel = session.openChannel("shell");
                channel.setOutputStream(pos);
                writer = new PrintStream(channel.getOutputStream());
                channel.connect(2 * 1000);
                skip("~ #", 3000);
            }
            writer.write(command.getBytes()); writer.flush();
            String respuesta = read(command, "~ #", 3000);
            return (respuesta);
        } catch (Exception e) {
            throw new Exception("Connection error");
        }
    }

    /**
     * Opens the shell channel without waiting for a prompt, for callers that read output through
     * shellReadLine or the listener.
     */
    public void shell() throws Exception
    {
        try {
            abrirCanalShell();
        } catch (Exception e) {
            throw new Exception("Connection error");
        }
    }

    /**
     * Sends raw text to the shell and returns at once, leaving the output in the pipe for
     * shellReadLine or the run loop.
     */
    public void shellCommand(String command) throws Exception
    {
        try {
            abrirCanalShell();
            writer.write(command.getBytes()); writer.flush();
        } catch (Exception e) {
            throw new Exception("Connection error");
        }
    }

    /**
     * Blocks until a full line of shell output arrives and returns null once the pipe is closed.
     */
    public String shellReadLine() throws Exception
    {
        try {
            return (reader.readLine());
        } catch (Exception e) {
            throw new Exception("Read error");
        }
    }

    public byte[] scpRecibir(String remoteFile)
    {
        return receive(remoteFile);
    }

    /**
     * Reads the whole local file into memory and sends it; any read or transfer failure returns
     * false.
     */
    public boolean scpEnviar(String localFile, String remoteFile)
    {
        try {
            File file = new File(localFile);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            byte[] data = new byte[(int) file.length()];
            bis.read(data);
            bis.close();
            return scpEnviar(data, remoteFile);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as above, but reports progress between minimum and maximum while the bytes are written.
     */
    public boolean scpEnviar(String localFile, String remoteFile, ProgressListener listener, float minimum, float maximum)
    {
        try {
            File file = new File(localFile);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            byte[] data = new byte[(int) file.length()];
            bis.read(data);
            bis.close();
            return scpEnviar(data, remoteFile, listener, minimum, maximum);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean scpEnviar(byte[] data, String remoteFile)
    {
        return send(remoteFile, data, null, 0.0f, 0.0f);
    }

    public boolean scpEnviar(byte[] data, String remoteFile, ProgressListener listener, float minimum, float maximum)
    {
        return send(remoteFile, data, listener, minimum, maximum);
    }

    /**
     * Creates a new session when there is none or the old one has dropped, checking the host
     * against the user's ~/.ssh/known_hosts through KnownHostsOnFirstUse, with a 60 s connect
     * timeout. Only JSch errors are caught, and they give false.
     */
    private boolean conectar(String user, String password, String address, int port)
    {
        try {
            jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
            if (session==null) {
                session = jsch.getSession(user, address, port);
                session.setPassword(password);
                session.setConfig("StrictHostKeyChecking", "ask");
                session.setUserInfo(new KnownHostsOnFirstUse());
                session.connect(60 * 1000);
            } else if (!session.isConnected()) {
                session = jsch.getSession(user, address, port);
                session.setPassword(password);
                session.setConfig("StrictHostKeyChecking", "ask");
                session.setUserInfo(new KnownHostsOnFirstUse());
                session.connect(60 * 1000);
            }
            return (session.isConnected());
        } catch (JSchException e) {
            return false;
        }
    }

    /**
     * Creates the pipe first so the channel's output has somewhere to go, then connects with a 2 s
     * timeout. On failure everything, including the session, is torn down before the exception is
     * rethrown.
     */
    private void abrirCanalShell() throws Exception
    {
        try {
            if (channel==null) {
                pos = new PipedOutputStream();
                pis = new PipedInputStream(pos);
                reader = new BufferedReader(new InputStreamReader(pis));
                channel = session.openChannel("shell");
                channel.setOutputStream(pos);
                writer = new PrintStream(channel.getOutputStream());
                channel.connect(2 * 1000);
            }
        } catch (Exception exception) {
            desconectar();
            throw exception;
        }
    }

    /**
     * Fetches one file by running "scp -f" remotely and speaking the scp protocol: a zero byte
     * asks for the next header, the reply 'C' (67) starts a file record, and any other reply ends
     * the loop. Returns an empty array when nothing arrives or when the final acknowledgement is
     * not zero.
     */
    private byte[] receive(String remoteFile)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[0];
        Channel channel = null;

        try{
            channel = session.openChannel("exec");
            ((ChannelExec)channel).setCommand("scp -f " + remoteFile);

            // get I/O streams for remote scp before connecting, so no early reply is lost
            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();
            channel.connect();

            byte[] buf = new byte[1024];

            // send '\0'
            buf[0] = 0; out.write(buf, 0, 1); out.flush();

            while (true) {
                int c = checkAck(in);

                //C 0644 000501  filename
                if (c!=67)
                    break;

                // Skips the four mode digits and the space, then reads size digits up to the next
                // space. For the header "C0644 501 a.txt" the size becomes 501 and the name
                // "a.txt".
                in.read(buf, 0, 5);
                long filesize = 0L;
                while (true) {
                    if (in.read(buf, 0, 1)<0)
                        // error
                        break;
                    if (buf[0]==' ')
                        break;
                    filesize = filesize * 10L + (buf[0] - '0');
                }
                String file = null;
                // The name is read byte by byte into buf, up to the newline.
                for (int i = 0; ; i++) {
                    in.read(buf, i, 1);
                    if (buf[i]==(byte)0x0a) {
                        file = new String(buf, 0, i);
                        break;
                    }
                }

                buf[0] = 0; out.write(buf, 0, 1); out.flush();

                // read the file content
                int count;
                // Reads at most 1024 bytes at a time and never past the announced size; 501 bytes
                // come in one read of up to 501, and an end of stream stops early.
                while (true) {
                    if (buf.length < filesize)
                        count = buf.length;
                    else
                        count = (int) filesize;
                    count = in.read(buf, 0, count);
                    if (count < 0) {
                        // error
                        break;
                    }
                    bos.write(buf, 0, count);
                    filesize -= count;
                    if (filesize==0L) break;
                }
                data = bos.toByteArray();
                bos.close();
                bos = null;
                if (checkAck(in)!=0)
                    data = new byte[0];

                buf[0] = 0; out.write(buf, 0, 1); out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { channel.disconnect(); } catch (Exception e) { }
        return (data);
    }

    /**
     * Uploads by running "scp -t" remotely. It waits for the first zero acknowledgement, sends the
     * header with mode 0644, size and file name, writes the bytes and then a closing zero byte,
     * and checks for an acknowledgement after each stage. Any non-zero reply or exception returns
     * false, and the channel is disconnected in every case.
     */
    private boolean send(String remoteFile, byte[] data, ProgressListener listener, float minimum, float maximum)
    {
        Channel channel = null;
        try {
            channel = session.openChannel("exec");
            ((ChannelExec)channel).setCommand("scp -t " + remoteFile);

            // get I/O streams for remote scp before connecting, so no early reply is lost
            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();
            channel.connect();

            if (checkAck(in)!=0) {
                throw new Exception();
            }

            long filesize = data.length;
            String command = "C0644 " + filesize + " ";
            // Only the part after the last slash is sent as the name; a slash at position 0 does
            // not count, so "/a" is sent whole while "/tmp/a" gives "a".
            if (remoteFile.lastIndexOf('/') > 0) {
                command += remoteFile.substring(remoteFile.lastIndexOf('/') + 1);
            } else
                command += remoteFile;
            command += "\n";
            out.write(command.getBytes());
            out.flush();

            if (checkAck(in)!=0) {
                throw new Exception();
            }

            // Progress rises linearly per byte: with minimum 0.2, maximum 0.4 and 1000 bytes the
            // step is 0.0002, and byte 500 reports 0.3. The last report is one step below maximum;
            // for empty data the step is not finite, but the loop never runs.
            float increment = (maximum - minimum) / data.length;

            for (int i = 0; i < data.length; i++) {
                out.write(data[i]);
                if(listener!=null)
                    listener.progress("", minimum + increment * i);
            }

            out.write("\0".getBytes(), 0, 1);
            out.flush();

            if(checkAck(in)!=0)
                throw new Exception();

            out.close();
        } catch (Exception e) {
            return false;
        } finally {
            try { channel.disconnect(); } catch (Exception ex) { }
        }
        return (true);
    }

    /**
     * Reads one scp status byte: 0 means success and -1 end of stream, while 1 and 2 are followed
     * by a message line that is printed to standard output. Any other byte, such as 'C' in
     * receive, is returned unchanged for the caller to interpret.
     */
    private int checkAck(InputStream in) throws IOException
    {
        int b = in.read();
        if (b==0) return (b);
        if (b==-1) return (b);

        if (b==1 || b==2) {
            StringBuffer sb = new StringBuffer();
            int c;
            do {
                c = in.read();
                sb.append((char) c);
            } while (c!='\n');
            if(b==1) {
                System.out.print(sb.toString());
            }
            if(b==2) {
                System.out.print(sb.toString());
            }
        }
        return (b);
    }

    /**
     * Reads and drops output up to eof; with the empty command, nothing but eof is stripped.
     */
    private void skip(String eof, long timeout) throws Exception
    {
        read("", eof, timeout);
    }

    /**
     * Waits up to timeout for the first output, polling every 100 ms, and throws "Timeout" if none
     * arrives. It then gathers output until eof appears or no data has come for timeout
     * milliseconds, so steady output keeps it reading past timeout. Every occurrence of the
     * trimmed command and of eof is removed from the result.
     */
    private String read(String command, String eof, long timeout) throws Exception
    {
        String resultado = "";

        if (channel==null) {
            throw new Exception ("Not connected");
        }
        if(!channel.isConnected()){
            throw new Exception ("Not connected");
        }

        long timestampfinal = System.currentTimeMillis() + timeout;
        while (pis.available()==0) {
            if (System.currentTimeMillis() >= timestampfinal)
                break;
            sleep(100);
        }

        if (System.currentTimeMillis() >= timestampfinal)
            throw new Exception ("Timeout");

        long timestamplastdata = System.currentTimeMillis();

        byte[] data = new byte[4196];
        while ((System.currentTimeMillis() - timestamplastdata) < timeout) {
            if (pis.available()==0) {
                sleep(10);
                continue;
            }
            byte[] read = new byte[pis.read(data)];
            System.arraycopy(data, 0, read, 0, read.length);
            resultado += new String(read);
            timestamplastdata = System.currentTimeMillis();
            if((resultado.indexOf(eof) >= 0) || (read.length==0)) break;
        }

        resultado = resultado.replace(command.trim(), "");
        resultado = resultado.replace(eof, "");
        return (resultado.trim());
    }

    /**
     * Answers the host key questions of JSch as OpenSSH's StrictHostKeyChecking accept-new does: the
     * key of a host met for the first time is added to known_hosts, a key that differs from the one
     * recorded there is refused before the password is sent.
     */
    private static class KnownHostsOnFirstUse implements UserInfo
    {
        /**
         * Answers yes to every host key question except the changed-key warning, so new hosts are
         * accepted and a different key makes the connection fail.
         */
        public boolean promptYesNo(String message) { return !message.startsWith("WARNING: REMOTE HOST IDENTIFICATION HAS CHANGED"); }
        /**
         * No credentials are offered here, because the password is set on the session in conectar.
         */
        public String getPassphrase() { return null; }
        public String getPassword() { return null; }
        public boolean promptPassword(String message) { return false; }
        public boolean promptPassphrase(String message) { return false; }
        public void showMessage(String message) { }
    }
}

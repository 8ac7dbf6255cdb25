/*
 * Describes one file to push to a remote host. Its bytes come either from memory or from a
 * resource or path, and getData returns them with any registered text replacements applied. length
 * holds the size known at construction, destination and name say where it goes, and sendAlways is
 * a flag set by the caller.
 */
package sytetec.applications.teddy.communications.ssh;

import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatDialog;
import art.library.utils.resources.Resources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyFile
{
    public String source = null;
    public String destination = null;
    public String name = null;
    public float length = 0f;
    public boolean sendAlways = true;
    public List<Couple> replacements = new ArrayList<Couple>();
    public byte[] content = null;

    /**
     * length stays 0 here, and getData returns these bytes unchanged, without replacements.
     */
    public MyFile(byte[] content, String destination, String name)
    {
        this.content = content;
        this.destination = destination;
        this.name = name;
    }

    public MyFile(String source, String destination, String name, boolean sendAlways)
    {
        try {
            this.source = source;
            this.destination = destination;
            this.name = name;
            this.sendAlways = sendAlways;
            length = 0f;
            // A resource found as a stream is read fully into content, so later getData calls
            // return it as is; otherwise only its size is taken from the resource file. Errors are
            // shown in a dialog and leave length at 0.
            InputStream inputStream = Resources.getResourceStream(source);
            if (inputStream!=null) {
                System.out.println(inputStream.available());
                content = inputStream.readAllBytes();
                length = content.length;
                inputStream.close();
                inputStream = null;
            } else {
                File file = Resources.getResourceFile(source);
                length = file.length();
            }
        } catch (Exception e) {
            FlatDialog.showDialog(null, Shared.getMessage("Error"), e.toString(), true, (byte) 3);
        }
    }

    /**
     * Keeps only the absolute path; content stays null, so getData reads the file when it is
     * called. Any exception here is ignored.
     */
    public MyFile(File source, String destination, String name, boolean sendAlways)
    {
        try {
            this.source = source.getAbsolutePath();
            this.destination = destination;
            this.name = name;
            length = 0f;
            length = source.length();
            this.sendAlways = sendAlways;
        } catch (Exception e) {
        }
    }

    public void replace(String source, String destination) throws Exception
    {
        replacements.add(new Couple(source, destination));
    }

    public byte[] getData() throws Exception
    {
        if (content!=null)
            return content;

        // A zero-length result from the resource lookup makes source be read as a plain file path
        // instead.
        byte[] data = Resources.getResourceBytes(source);

        if (data.length==0) {
            File file = new File(source);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            data = new byte[(int) file.length()];
            bis.read(data);
            bis.close();
        }

        // Each pair is applied in the order added with String.replaceAll, so source is a regular
        // expression and later pairs see earlier results: "A-A" with ("A", "B") then ("B", "C")
        // becomes "C-C". The text round-trips through the platform default charset.
        if (replacements.size() > 0) {
            String messageData = new String(data);
            for (Couple couple : replacements)
                messageData = messageData.replaceAll(couple.source, couple.destination);
            return messageData.getBytes();
        } else
            return data;
    }

    @Override
    public String toString()
    {
        return name;
    }

    private class Couple
    {
        private String source = null;
        private String destination = null;

        public Couple(String source, String destination)
        {
            this.source = source;
            this.destination = destination;
        }
    }
}

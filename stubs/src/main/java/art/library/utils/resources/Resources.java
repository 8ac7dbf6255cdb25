// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.utils.resources;

import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Resources from the class path, named by their path without a leading "/". A missing resource
 * gives a null URL, image, icon or stream, an empty byte array, and a File that does not exist.
 */
public class Resources
{
    public static URL getResourceURL(String name)
    {
        if (name==null)
            return null;
        return Resources.class.getClassLoader().getResource(name.startsWith("/") ? name.substring(1) : name);
    }

    public static InputStream getResourceStream(String name)
    {
        try {
            URL url = getResourceURL(name);
            return url==null ? null : url.openStream();
        } catch (Exception e) {
            return null;
        }
    }

    public static Image getResourceImage(String name)
    {
        try {
            URL url = getResourceURL(name);
            return url==null ? null : ImageIO.read(url);
        } catch (Exception e) {
            return null;
        }
    }

    public static ImageIcon getResourceIcon(String name)
    {
        URL url = getResourceURL(name);
        return url==null ? null : new ImageIcon(url);
    }

    public static byte[] getResourceBytes(String name)
    {
        try (InputStream input = getResourceStream(name)) {
            return input==null ? new byte[0] : input.readAllBytes();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static byte[] getResourceData(String name)
    {
        return getResourceBytes(name);
    }

    /**
     * The resource as a file: the file itself when the class path is a folder, a temporary copy
     * when it is inside a jar, or new File(name) when there is no such resource.
     */
    public static File getResourceFile(String name)
    {
        try {
            URL url = getResourceURL(name);
            if (url==null)
                return new File(name);
            if (url.getProtocol().equals("file"))
                return new File(url.toURI());
            String fileName = new File(url.getPath()).getName();
            File file = Files.createTempFile("resource", "-" + fileName).toFile();
            file.deleteOnExit();
            try (InputStream input = url.openStream()) {
                Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return file;
        } catch (Exception e) {
            return new File(name);
        }
    }
}

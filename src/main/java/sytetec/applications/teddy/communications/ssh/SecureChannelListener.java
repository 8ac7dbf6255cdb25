/*
 * Callback for each line of shell output read by SecureChannel's thread.
 */
package sytetec.applications.teddy.communications.ssh;

public abstract class SecureChannelListener
{
    abstract public void newLine(String line);
}

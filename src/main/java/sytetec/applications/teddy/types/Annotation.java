/*
 * Pairs a message with the system time in milliseconds at construction.
 */
package sytetec.applications.teddy.types;

public class Annotation {
    public long timestamp = 0;
    public String message = null;

    public Annotation(String message) {
        timestamp = System.currentTimeMillis();
        this.message = message;
    }
}

// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.utils.synchro;

/**
 * A plain lock that is not reentrant: a second lockWrite waits even on the thread that holds it,
 * until any thread calls releaseWrite. Releasing a free mutex does nothing.
 */
public class Mutex
{
    private boolean locked = false;

    public synchronized void lockWrite()
    {
        boolean interrupted = false;
        while (locked) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        locked = true;
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    public synchronized void releaseWrite()
    {
        locked = false;
        notifyAll();
    }
}

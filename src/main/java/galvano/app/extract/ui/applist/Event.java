package galvano.app.extract.ui.applist;

/**
 * Used as a wrapper for data that is exposed via a LiveData
 */
public class Event<T> {

    private final T content;

    private boolean handled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns the content and prevents its use again.
     */
    public final T getContentIfNotHandled() {
        // Only the first call yields the content; later calls return null, just as a null content
        // would.
        if (handled) {
            return null;
        } else {
            this.handled = true;
            return this.content;
        }
    }
}

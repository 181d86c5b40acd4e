package app.ui;

/** A page that can load its content again. */
public interface Refreshable {
    /**
     * Returns nothing; the page shows the new content itself.
     */
    void refresh();
}

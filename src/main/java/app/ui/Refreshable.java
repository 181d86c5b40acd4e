package app.ui;

/** Own piece: a page that can load its content again. */
public interface Refreshable {
    void refresh();
}

package app.peldevex;

/** A technical chart page: redrawn with the settings once they are saved. */
public interface PeldeVexPage {
    void refresh();
}

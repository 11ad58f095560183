package app.peldevex;

/** The formula lists' picker: what it shows of each formula. */
public final class FormulaPicker {
    private FormulaPicker() {
    }

    public interface Item {
        int getId();

        String getName();
    }
}

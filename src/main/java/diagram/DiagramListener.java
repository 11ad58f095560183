package diagram;

/**
 * What a technical chart screen hears from its settings: the parameter popup's actions (0 saved,
 * 1 extend, 2 shrink, 3 revert) and the end of a background save (the caller's token, status 0).
 */
public interface DiagramListener {
    void onDiagramAction(int diagramType, int action);

    void onSettingsSaved(int token, int status);
}

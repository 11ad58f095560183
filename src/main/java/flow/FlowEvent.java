package flow;

/**
 * A step or progress report of the login flow (FlowManager): its type (a status such as 66019, or
 * an event such as 68001), and for a file download the progress, file index and total.
 */
public class FlowEvent {
    private final int type;
    private int progress;
    private int fileIndex = -1;
    private int max;

    public FlowEvent(int type) {
        this.type = type;
    }

    public FlowEvent(int type, int progress, int fileIndex, int max) {
        this(type);
        this.progress = progress;
        this.fileIndex = fileIndex;
        this.max = max;
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public int getMax() {
        return max;
    }
}

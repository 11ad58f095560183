package flow;

/**
 * The screen that runs the login flow: it hears each step to take (onFlowEvent) and the progress
 * to show (onFlowProgress).
 */
public interface FlowEventListener {
    void onFlowEvent(FlowEvent event);

    void onFlowProgress(FlowEvent event);
}

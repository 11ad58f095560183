package event;

/** Receives the events that modules post to the host. */
public interface EventListener {
    void onEvent(EventData eventData);
}

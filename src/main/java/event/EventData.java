package event;

/** An event that a module posts to the host (EventListener.onEvent). */
public class EventData {
}

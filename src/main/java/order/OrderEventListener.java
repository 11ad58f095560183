package order;

/**
 * Hears the order events the host passes on (LoginBridge.attachListener).
 */
public interface OrderEventListener {
}

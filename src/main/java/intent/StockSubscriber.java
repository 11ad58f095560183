package intent;

/**
 * The read-aloud (TTS) stocks under the name the quote lists use: TtsStore.
 */
public class StockSubscriber extends TtsStore {
}

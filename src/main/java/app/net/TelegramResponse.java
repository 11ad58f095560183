package app.net;

/**
 * The answer to one request, handed to ConnectionListener.onMessage. RD2 answers also carry their
 * header (code, meta).
 */
public class TelegramResponse extends TelegramData {
    public int code;
    public Meta meta;

    @Override
    public TelegramResponse complete() {
        super.complete();
        return this;
    }

    public static class Meta {
        public int code;
        public int value;

        public Meta(int value) {
            this.value = value;
        }
    }
}

package app.net;

import java.io.IOException;

/** Runs an HttpRequest on the calling thread and hands back its Record; a failed exchange gives count -1. */
public class HttpClient2 {
    public Record execute(HttpRequest request) {
        try {
            return request.perform();
        } catch (IOException e) {
            Record record = new Record();
            record.code = -1;
            record.count = -1;
            record.value = e.toString();
            return record;
        }
    }
}

package app.net;

/**
 * The answer to one request, as the screens read it. Several names stand for one value: they are
 * all set by {@link #complete()} from the ones the parser writes (status, errorCode, serialNo,
 * funcId, message, data and content).
 */
public class TelegramData {
    /** Transport status: 0 when the server took the request. */
    public int status;
    public int networkStatus;
    public int statusCode;
    public int gatewayCode;
    public int queryState;
    public int connectionStatus;
    public int mainCode;
    /** Server result: 0 when the function succeeded. */
    public int errorCode;
    public int serverStatus;
    public int resultCode;
    public int subStatus;
    public int serverCode;
    public int peterCode;
    public int subCode;
    public int serialNo;
    public int seqNo;
    public int serialNumber;
    public int requestId;
    public int sequence;
    public int packageNo;
    public String funcId;
    public String funcID;
    public String requestFuncId;
    public String command;
    public String type;
    public String message;
    public String errorMessage;
    /** Where an error comes from: "S" the transport (status), "E" the server's function (errorCode). */
    public String errorCategory;
    public String content;
    public String text;
    public String raw;
    public String responseText;
    public String json;
    public String jsonBody;
    public byte[] data;
    public byte[] rawData;
    public byte[] rawContent;
    public byte[] payload;
    public byte[] body;
    public String primaryTag;
    public String secondaryTag;
    /** What a TP parser made of the answer. */
    public Object tp;

    public boolean isSuccess() {
        return status == 0 && errorCode == 0;
    }

    public TelegramData complete() {
        networkStatus = statusCode = gatewayCode = queryState = connectionStatus = mainCode = status;
        serverStatus = resultCode = subStatus = serverCode = peterCode = subCode = errorCode;
        serialNumber = sequence = packageNo = seqNo = serialNo;
        if (requestId == 0) {
            requestId = serialNo;
        }
        funcID = command = funcId;
        errorMessage = message;
        errorCategory = status != 0 ? "S" : "E";
        if (data == null) {
            data = body;
        }
        rawData = rawContent = payload = data;
        if (body == null) {
            body = data;
        }
        if (content == null && data != null) {
            content = BuySellAbilityFragment.decodeString(data);
        }
        text = raw = responseText = json = jsonBody = content;
        return this;
    }

    /** Drops the answer's bytes and text once read. */
    public void release() {
        data = rawData = rawContent = payload = body = null;
        content = text = raw = responseText = json = jsonBody = null;
    }

    public void recycle() {
        release();
    }
}

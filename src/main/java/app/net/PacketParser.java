/*
 * Turns a received Packet's bytes into a TelegramResponse, using one of three wire formats: text
 * with header lines before a brace-delimited body, binary with a four-byte serial number and a
 * function id ended by byte 3, or a status-prefixed frame whose body is inflated to a declared
 * length. Each parser fills a fresh response and returns it through complete(), including on short
 * input. parseCompressed also copies the request's function id, serial and tags from the packet,
 * and reports failures as error code -8888 or -8889 with a message naming the server.
 */
package app.net;

import android.text.TextUtils;
import android.util.Log;

public class PacketParser {
    public TelegramResponse parseText(Packet packet) {
        TelegramResponse response = new TelegramResponse();
        String content = BuySellAbilityFragment.decodeString(packet.data);
        int idx = content.indexOf("{");
        if (idx >= 0) {
            // Header lines come before the body, which starts at the first '{'
            String[] headerLines = content.substring(0, idx).split("\r\n");
            try {
                String body = "";
                // body is reassigned for every header line that has a colon, so the last such line
                // decides whether the body is ungzipped or taken as is.
                for (String headerLine : headerLines) {
                    // Splitting on every colon means a header value that itself holds a colon
                    // keeps only the part before it.
                    String[] headerData = headerLine.trim().split(":");
                    if (headerData.length >= 2) {
                        if (headerData[0].equals("Func")) {
                            response.funcId = headerData[1].trim();
                        } else if (headerData[0].equals("Sno")) {
                            // A non-numeric Sno throws and lands in the catch below, leaving
                            // content unset while funcId may already be filled.
                            response.serialNo = Integer.parseInt(headerData[1].trim());
                        }
                        if (headerData[0].equals("Content-Encoding") && headerData[1].equals("gzip"))
                            body = String.valueOf(BuySellAbilityFragment.ungzip(content.substring(idx).getBytes()));
                        else
                            body = content.substring(idx);
                    }
                }
                response.content = body;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (content.contains("Func:") && content.contains("Sno")) {
            String rest = content.substring(content.indexOf("Func:") + 5);
            int lineEnd = rest.indexOf("\r\n");
            response.funcId = rest.substring(0, lineEnd).trim();
            rest = rest.substring(lineEnd + 2);
            response.serialNo = Integer.parseInt(rest.substring(rest.indexOf("Sno:") + 4, rest.indexOf("\r\n")).trim());
            // The whole text, headers included, becomes the content.
            response.content = content;
        }
        return response.complete();
    }

    public TelegramResponse parseBinary(Packet packet) {
        TelegramResponse response = new TelegramResponse();
        byte[] data = packet.data;
        if (data == null || data.length < 4) {
            return response.complete();
        }
        // data[0] is a signed byte, so intFlags >> 7 is 0 for 0..127 and -1 otherwise. For 0x85
        // (-123) the body counts as compressed and the byte is masked to 0x05.
        int intFlags = data[0];
        // This writes into packet.data itself, clearing the flag bit before the serial number is
        // read from bytes 0 to 3.
        data[0] = (byte) (intFlags & 127);
        response.serialNo = BuySellAbilityFragment.readInt(data, 0);
        byte[] body = null;
        int iBodyIdx = 4;
        // The high bit of the sequence's first (high) byte marks a compressed body
        if (0 == (intFlags >> 7)) {
            // For [0,0,0,7,'A','B',3,'x'], funcId is "AB" and the body is ['x']. If no byte 3
            // exists, funcId stays unset and everything after byte 4 is the body.
            for (int i = 4; i < data.length; i++) {
                if (3 == data[i]) {
                    response.funcId = BuySellAbilityFragment.decodeRange(data, 4, i - 4);
                    iBodyIdx = i + 1;
                    break;
                }
            }
            body = new byte[data.length - iBodyIdx];
            System.arraycopy(data, iBodyIdx, body, 0, body.length);
        } else {
            try {
                // If decompression throws, body stays null and so does response.data.
                body = BuySellAbilityFragment.decompressFrom(data, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        response.data = body;
        return response.complete();
    }

    public TelegramResponse parseCompressed(Packet packet) {
        boolean isDebug = DebugLog.level > 0;
        byte[] data = packet.data;
        TelegramResponse response = new TelegramResponse();
        response.requestFuncId = packet.funcId;
        response.funcId = packet.funcId;
        response.serialNo = packet.params[0];
        if (data == null || data.length < 4) {
            return failDecompress(response, packet);
        }
        response.status = BuySellAbilityFragment.readInt(data, 0);
        byte[] body = null;
        if (response.status == 0) {
            if (data.length < 8) {
                return failDecompress(response, packet);
            }
            // For this params[2] value, the bytes after offset 8 are used without inflating.
            if (packet.params[2] == 110100) {
                body = BuySellAbilityFragment.copyRange(data, 8, data.length - 8);
            } else {
                try {
                    // Bytes 4 to 7 hold the inflated length. Oversized values are rejected before
                    // inflate is asked for that much.
                    int length = BuySellAbilityFragment.readInt(data, 4);
                    if (length > 9999999) {
                        if (DebugLog.isLogEnabled()) {
                            Log.e("Tickr", "***********************************");
                            Log.e("Tickr", "TickrParser parser error , might cause out of memory.{FUNCID:" + packet.funcId + ";SERVERNAME=" + packet.serverName + ";DataLength:" + length + "}");
                            Log.e("Tickr", "***********************************");
                        }
                        response.errorCode = -8889;
                        response.message = "(" + response.errorCode + ")" + packet.serverName + "電文(" + packet.funcId + ")解壓縮資料長度過大(" + length + ")失敗!";
                        return response.complete();
                    }
                    body = BuySellAbilityFragment.inflate(BuySellAbilityFragment.copyRange(data, 8, data.length - 8), length);
                } catch (Exception e) {
                    response.errorCode = -8888;
                    response.message = "(" + response.errorCode + ")" + packet.serverName + "電文解壓縮失敗!";
                    return response.complete();
                }
            }
            // The inflated body holds a NUL-ended function id within bytes 0 to 9, a flag at byte
            // 10, then either an error block or the payload.
            if (body == null || body.length < 11) {
                return failDecompress(response, packet);
            }
            // If none of the first ten bytes is 0, funcId keeps the value copied from the packet.
            for (int i = 0; i < 10; i++) {
                if (body[i] == 0) {
                    response.funcId = BuySellAbilityFragment.decodeRange(body, 0, i);
                    break;
                }
            }
            // A zero flag means an error block: the code is at 11, the message length at 15 and
            // the text from 19.
            if (body[10] == 0) {
                if (body.length < 19) {
                    return failDecompress(response, packet);
                }
                response.errorCode = BuySellAbilityFragment.readInt(body, 11);
                int msgLength = BuySellAbilityFragment.readInt(body, 15);
                // The length is clamped to the bytes present. A 30-byte body that claims 50 yields
                // 11.
                if (msgLength < 0 || msgLength > body.length - 19) {
                    msgLength = body.length - 19;
                }
                response.message = "(" + response.errorCode + ")" + BuySellAbilityFragment.decodeRange(body, 19, msgLength);
                if (isDebug) {
                    DebugLog.print("(" + response.errorCode + ")" + BuySellAbilityFragment.decodeRange(body, 19, msgLength));
                }
            } else {
                response.data = BuySellAbilityFragment.copyRange(body, 11, body.length - 11);
                if (isDebug) {
                    DebugLog.print("data==" + BuySellAbilityFragment.decodeString(response.data));
                }
            }
        } else {
            // A nonzero status means the rest of the frame is message text.
            response.message = "(" + response.status + ")" + BuySellAbilityFragment.decodeRange(data, 4, data.length - 4);
            if (isDebug) {
                DebugLog.print("(" + response.status + ")" + BuySellAbilityFragment.decodeRange(data, 4, data.length - 4));
            }
        }
        // Tags are set only when a secondary tag exists; the primary tag wins, and both response
        // tags get the same value.
        if (!TextUtils.isEmpty(packet.secondaryTag)) {
            String tag = "";
            if (!TextUtils.isEmpty(packet.primaryTag)) {
                tag = packet.primaryTag;
            } else if (!TextUtils.isEmpty(packet.secondaryTag)) {
                tag = packet.secondaryTag;
            }
            response.secondaryTag = tag;
            response.primaryTag = tag;
        }
        return response.complete();
    }

    /**
     * Shared failure path for frames too short to parse or with no usable body, using the same
     * code and message as an inflate exception.
     */
    private static TelegramResponse failDecompress(TelegramResponse response, Packet packet) {
        response.errorCode = -8888;
        response.message = "(" + response.errorCode + ")" + packet.serverName + "電文解壓縮失敗!";
        return response.complete();
    }
}

package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN for the servers' file service (FUN=GETFILE;name;version held;DIR=directory;extension),
 * answering from the data file's file records in the layout the app reads (MyDrateto and
 * FinanceListFragment's parseTelegramFile): the file's name in 21 NUL-padded bytes, its version in
 * 15, its size (a big-endian int), a status byte (1 when the version held is older, else 0), then
 * the file. The directory's list is the file FILES with the extension asked (FILES.TXT): "@count"
 * and a line "version;size;name" a file, CRLF-ended; a .zip file holds its zip records' entries.
 * An option product's file of months and strikes is made from its contracts (optionMonths).
 */
final class FileService {
    private FileService() {
    }

    static byte[] answer(StandInServers.Market market, String text) {
        String[] parts = text.split(";");
        if (parts.length < 5 || !parts[3].startsWith("DIR=")) {
            throw new IllegalArgumentException("no file named in " + text);
        }
        String dir = parts[3].substring(4);
        String name = parts[1] + parts[4];
        String held = parts[2];
        List<Map<String, String>> files = new ArrayList<>();
        for (Map<String, String> f : market.find("file", "dir", dir)) {
            if (!f.get("name").startsWith("FILES.")) {
                files.add(f);
            }
        }
        byte[] content;
        String version = "";
        if (parts[4].isEmpty() && parts[1].endsWith("OPT") && !market.find("option", "code", parts[1].substring(0, parts[1].length() - 3)).isEmpty()) {
            content = optionMonths(market, parts[1].substring(0, parts[1].length() - 3));
        } else if (name.startsWith("FILES.")) {
            StringBuilder list = new StringBuilder("@").append(files.size()).append("\r\n");
            for (Map<String, String> f : files) {
                list.append(f.get("version")).append(';').append(content(market, f).length).append(';').append(f.get("name")).append("\r\n");
                version = f.get("version").compareTo(version) > 0 ? f.get("version") : version;
            }
            content = list.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, String> file = null;
            for (Map<String, String> f : files) {
                file = f.get("name").equals(name) ? f : file;
            }
            if (file == null) {
                throw new IllegalArgumentException("no file " + name + " in " + dir);
            }
            content = content(market, file);
            version = file.get("version");
        }
        ByteBuffer b = ByteBuffer.allocate(41 + content.length);
        b.put(padded(name, 21)).put(padded(version, 15)).putInt(content.length)
                .put((byte) (version.compareTo(held) > 0 ? 1 : 0)).put(content);
        return b.array();
    }

    /**
     * An option product's months and strikes (the file product + "OPT", asked in the account's
     * directory), from its contracts in the data, coded as the app keys an order: the product, the
     * strike, the month's letter (A-L calls, M-X puts of months 1 to 12) and the year's last digit
     * (of this decade). A line "yyyyMM:strike/strike as coded,..." a month, in order, CRLF-ended.
     */
    private static byte[] optionMonths(StandInServers.Market market, String product) {
        Pattern code = Pattern.compile(Pattern.quote(product) + "([0-9]+)([A-X])([0-9])");
        int decade = LocalDate.now().getYear() / 10 * 10;
        Map<String, TreeMap<BigDecimal, String>> months = new TreeMap<>();
        for (Map<String, String> s : market.find("stock", "code", null)) {
            Matcher m = code.matcher(s.get("code"));
            if (m.matches()) {
                int month = (m.group(2).charAt(0) - 'A') % 12 + 1;
                String key = String.format(Locale.US, "%d%02d", decade + m.group(3).charAt(0) - '0', month);
                months.computeIfAbsent(key, k -> new TreeMap<>()).put(new BigDecimal(m.group(1)), m.group(1));
            }
        }
        StringBuilder file = new StringBuilder();
        for (Map.Entry<String, TreeMap<BigDecimal, String>> month : months.entrySet()) {
            StringBuilder strikes = new StringBuilder();
            for (Map.Entry<BigDecimal, String> strike : month.getValue().entrySet()) {
                strikes.append(strikes.length() > 0 ? "," : "").append(strike.getKey().toPlainString()).append('/').append(strike.getValue());
            }
            file.append(month.getKey()).append(':').append(strikes).append("\r\n");
        }
        return file.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A file's bytes: its text, for a .zip file a zip of its zip records (entry, text), and for a contract
     * list (list=contract) the markets and contracts of the contract records, a line each ("M|market|name",
     * then "C|code|name|range|Y" for each contract of the market), as ContractListManager reads them.
     */
    private static byte[] content(StandInServers.Market market, Map<String, String> file) {
        if ("contract".equals(file.get("list"))) {
            StringBuilder list = new StringBuilder();
            String market0 = null;
            for (Map<String, String> c : market.find("contract", "list", file.get("name"))) {
                if (!c.get("market").equals(market0)) {
                    market0 = c.get("market");
                    list.append("M|").append(market0).append('|').append(c.get("marketName")).append("\r\n");
                }
                list.append("C|").append(c.get("code")).append('|').append(c.get("name")).append('|').append(c.get("range"))
                        .append("|Y\r\n");
            }
            return list.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (!file.get("name").endsWith(".zip")) {
            return file.getOrDefault("text", "").getBytes(StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map<String, String> e : market.find("zip", "file", file.get("name"))) {
                zip.putNextEntry(new ZipEntry(e.get("entry")));
                zip.write(e.get("text").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] padded(String s, int length) {
        byte[] out = new byte[length];
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, out, 0, Math.min(length, b.length));
        return out;
    }
}

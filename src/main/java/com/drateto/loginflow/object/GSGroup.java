package com.drateto.loginflow.object;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * A group of server-list URLs that ServerListManager asks in turn, and its timeout in seconds.
 * Saved groups are Gson JSON of this class; the default group of a charge mode comes from the
 * app's settings (serverlist.properties).
 */
public class GSGroup {
    public List<Server> serverlist = new ArrayList<Server>();
    public int timeout;

    public static class Server {
        public String uri;

        public Server(String uri) {
            this.uri = uri;
        }
    }

    /** The default group of a charge mode. */
    public GSGroup(int chargeMode) {
        Properties settings = settings();
        String urls = settings.getProperty("serverlist.urls." + chargeMode, settings.getProperty("serverlist.urls", ""));
        for (String url : urls.split(",")) {
            add(url);
        }
        try {
            timeout = Integer.parseInt(settings.getProperty("serverlist.timeout", "0").trim());
        } catch (NumberFormatException e) {
            timeout = 0;
        }
    }

    /** The saved address first, then the default group's. */
    public GSGroup(String lastUri) {
        this(0);
        Server saved = new Server(lastUri);
        for (int i = serverlist.size() - 1; i >= 0; i--) {
            if (serverlist.get(i).uri.equals(lastUri)) {
                serverlist.remove(i);
            }
        }
        serverlist.add(0, saved);
    }

    private void add(String url) {
        if (url != null && url.trim().length() > 0) {
            serverlist.add(new Server(url.trim()));
        }
    }

    /** The URLs in a random order. */
    public String[] getRandomList() {
        List<String> uris = new ArrayList<String>();
        for (Server server : serverlist) {
            uris.add(server.uri);
        }
        Collections.shuffle(uris);
        return uris.toArray(new String[0]);
    }

    private static Properties settings() {
        Properties properties = new Properties();
        try (InputStream in = GSGroup.class.getResourceAsStream("/serverlist.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }
}

package com.drateto.securities.object;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The trading screens' message texts, by key, loaded from a properties file on the class path
 * (acc_message.properties, UTF-8).
 */
public class Message {
    private static Message instance;

    private final Properties texts = new Properties();

    public static synchronized Message getInstance() {
        if (instance == null) {
            instance = new Message();
            instance.load("acc_message.properties");
        }
        return instance;
    }

    /** Adds the texts of a properties file; a missing file adds nothing. */
    public void load(String name) {
        try (InputStream in = Message.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean contains(String key) {
        return texts.containsKey(key);
    }

    /** The text of a key, or "" when there is none. */
    public String get(String key) {
        return texts.getProperty(key, "");
    }

    /** The text of a key with its %s places filled in order. */
    public String format(String key, Object... args) {
        return String.format(get(key), args);
    }

    public String getMessage(String key) {
        return get(key);
    }

    /** The text of a key with its two %s places filled. */
    public String getMessage(String key, Object arg1, Object arg2) {
        return format(key, arg1, arg2);
    }

    public String getMessage(String key, String defaultValue) {
        return texts.getProperty(key, defaultValue);
    }

    public String getMessageOrDefault(String key, String defaultValue) {
        return texts.getProperty(key, defaultValue);
    }
}

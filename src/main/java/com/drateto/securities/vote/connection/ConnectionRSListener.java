package com.drateto.securities.vote.connection;

import java.util.Map;

/**
 * Hears the answers of the electronic vote's requests (sent by VoteSession to the trading server):
 * the answer's "KEY=value" fields, or the message of a refused or unanswered request.
 */
public interface ConnectionRSListener {
    void onResponse(String function, Map<String, String> fields);

    void onError(String function, String message);
}

package com.drateto.securities.tpparser;

/**
 * The login accounts telegram (W7005): user, accounts, account menu and server parameters, in
 * the lines TelegramParser reads.
 */
public class W7005Parser extends TelegramParser {
}

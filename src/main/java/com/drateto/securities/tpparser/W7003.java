package com.drateto.securities.tpparser;

/**
 * The login accounts telegram of the older login (W7003); its lines are read like W7005's.
 */
public class W7003 extends TelegramParser {
}

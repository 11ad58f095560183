package com.drateto.securities.certificate;

/**
 * Checks a certificate for the login: whether the user holds a valid one for a CA edition.
 */
public interface CAHandler {
}

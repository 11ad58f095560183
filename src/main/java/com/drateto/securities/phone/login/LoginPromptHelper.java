package com.drateto.securities.phone.login;

/**
 * A prompt the login raises before it goes on (a notice to confirm); the login action may answer it.
 */
public class LoginPromptHelper {
}

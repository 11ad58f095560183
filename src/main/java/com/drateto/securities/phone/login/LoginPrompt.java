package com.drateto.securities.phone.login;

/**
 * A login request raised by a screen, handed to the login action.
 */
public class LoginPrompt extends LoginPromptHelper {
}

package SelbeVex;

/**
 * The logger an OAuthContext may carry. Nothing in the library writes to it yet.
 */
public class Logger {
}

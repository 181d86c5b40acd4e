package no.ralmelin.android.exception;

/**
 * Sent with the error broadcast when the server marks this client version as
 * deprecated (X-Fara-ClientVersionDeprecated: true); the request itself succeeded.
 */
public class DeprecatedClientException extends Exception {
}

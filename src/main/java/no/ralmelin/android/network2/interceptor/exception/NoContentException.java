package no.ralmelin.android.network2.interceptor.exception;

import java.io.IOException;

/** Thrown by NoContentInterceptor for an HTTP 204 reply. */
public class NoContentException extends IOException {
}

/*
 * Turns an HTTP 204 reply into a NoContentException; any other response passes through untouched.
 */
package http;

import java.io.IOException;

import no.ralmelin.android.network2.interceptor.exception.NoContentException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class NoContentInterceptor implements Interceptor {

	@Override
	public final Response intercept(Interceptor.Chain chain) throws IOException {
		Response response = chain.proceed(chain.request());

		if (response.code() == 204) {
			// The response is closed first because the thrown exception leaves nothing holding it.
			response.close();

			throw new NoContentException();
		}

		return response;
	}

}

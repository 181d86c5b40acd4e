package http;

import ac.f_2;

import no.ralmelin.android.network2.interceptor.exception.NoContentException;

import vb.e0_2;
import vb.v_2;

public final class NoContentInterceptor implements v_2 {

	@Override
	public final e0_2 intercept(v_2.a_2 chain) {
		f_2 realChain = (f_2) chain;
		e0_2 response = realChain.a(realChain.e);

		// A 204 reply carries no body, so it is turned into a NoContentException instead of an
		// empty response.
		if (response.j == 204) {
			// The response is closed before the throw, because no caller gets a handle it could
			// close.
			response.close();

			throw new NoContentException();
		}

		return response;
	}

}

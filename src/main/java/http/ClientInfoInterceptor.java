/*
 * An OkHttp interceptor that copies each request, adds a User-Agent header and five X-Fara client
 * headers from its fields, and passes the copy down the chain. A field that is null adds no
 * header. The fields are fixed at construction, so one instance adds the same headers to every
 * request it handles.
 */
package http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ClientInfoInterceptor implements Interceptor {

	public final String userAgent;
	public final String clientOs;
	public final String clientOsVersion;
	public final String clientVersion;
	public final String clientModel;
	public final String clientAppId;

	/**
	 * With every field null, requests pass through with no headers added.
	 */
	public ClientInfoInterceptor() {
		this(null, null, null, null, null, null);
	}

	public ClientInfoInterceptor(String userAgent,
	                             String clientOs, String clientOsVersion, String clientVersion,
	                             String clientModel, String clientAppId) {
		this.userAgent = userAgent;
		this.clientOs = clientOs;
		this.clientOsVersion = clientOsVersion;
		this.clientVersion = clientVersion;
		this.clientModel = clientModel;
		this.clientAppId = clientAppId;
	}

	@Override
	public final Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();

		Request.Builder builder = request.newBuilder();
		// addHeader appends, so a User-Agent header already on the request stays and this one is
		// added next to it.
		if (userAgent != null) builder.addHeader("User-Agent", userAgent);
		if (clientOs != null) builder.addHeader("X-Fara-ClientOS", clientOs);
		if (clientOsVersion != null) builder.addHeader("X-Fara-ClientOSVersion", clientOsVersion);
		if (clientVersion != null) builder.addHeader("X-Fara-ClientVersion", clientVersion);
		if (clientModel != null) builder.addHeader("X-Fara-ClientModel", clientModel);
		if (clientAppId != null) builder.addHeader("X-Fara-ClientAppId", clientAppId);

		return chain.proceed(builder.build());
	}
}

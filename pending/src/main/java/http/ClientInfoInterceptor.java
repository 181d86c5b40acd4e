package http;

import ac.f_2;

import vb.a0_2;
import vb.e0_2;
import vb.v_2;

/**
 * Adds the client identification headers to every outgoing request before it continues down the
 * chain.
 */
public final class ClientInfoInterceptor implements v_2 {

	public final String userAgent;
	public final String clientOs;
	public final String clientOsVersion;
	public final String clientVersion;
	public final String clientModel;
	public final String clientAppId;

	public ClientInfoInterceptor() {
		// With every field null, no headers are added and the request passes on unchanged.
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
	public final e0_2 intercept(v_2.a_2 chain) {
		f_2 realChain = (f_2) chain;
		a0_2 request = realChain.e;

		// The builder starts from a copy of the request, so its existing headers and body stay as
		// they were.
		a0_2.a_2 builder = new a0_2.a_2(request);
		// A null field leaves its header out entirely rather than sending an empty value.
		if (userAgent != null) builder.b("User-Agent", userAgent);
		if (clientOs != null) builder.b("X-Fara-ClientOS", clientOs);
		if (clientOsVersion != null) builder.b("X-Fara-ClientOSVersion", clientOsVersion);
		if (clientVersion != null) builder.b("X-Fara-ClientVersion", clientVersion);
		if (clientModel != null) builder.b("X-Fara-ClientModel", clientModel);
		if (clientAppId != null) builder.b("X-Fara-ClientAppId", clientAppId);

		// Only the rebuilt request goes on down the chain; the original is not sent.
		return realChain.a(builder.a());
	}
}

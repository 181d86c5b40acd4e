package auth;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;

import ba.Signer;
import config.SignatureConfig;

/**
 * The legacy ApiClient's request signer; the signing rule is ba.Signer's, applied to
 * the raw path of the request URI.
 */
public final class RequestSigner extends Signer {

    public RequestSigner(Set<String> signedHeaders, String basePath, SignatureConfig config) {
        // Only the Base64 encoder is taken from the config.
        super(signedHeaders, basePath, config.base64);
    }

    public String sign(String method, URI uri, Map<String, String> headers, String secret)
            throws GeneralSecurityException {
        // The raw path keeps percent-escapes as sent and leaves out the query, so the query string
        // is not signed.
        return sign(method, uri.getRawPath(), headers, secret);
    }
}

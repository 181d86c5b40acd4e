package config;

import z9.Base64Encoder;

/**
 * What the legacy client's request signer needs besides the headers and base path,
 * i.e. the Base64 encoder of the signature.
 */
public final class SignatureConfig {

    /**
     * Each config builds its own encoder when it is created.
     */
    public final Base64Encoder base64 = new Base64Encoder();
}

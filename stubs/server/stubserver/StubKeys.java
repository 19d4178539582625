package stubserver;

/**
 * Stand-in ids and keys, made for the stand-ins and shared with the JNI stand-ins (stubs/native/stub_keys.h):
 * the client id and secret the app reads from LangLandInit, the app id and sign key behind LLCrypto's request
 * fingerprint, and the private half of the RSA pair whose public half llcrypto holds.
 */
public final class StubKeys {
    public static final String APP_ID = "ll-stub-app";
    public static final String CLIENT_ID = "ll-stub-client";
    public static final String CLIENT_SECRET = "ll-stub-client-secret";
    public static final String SIGN_KEY = "ll-stub-sign-key";
    /** PKCS#8 (base64) private half of the stand-ins' RSA key pair. */
    public static final String RSA_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALj+jPkFMqUH9W00Kp3dvmJWw8PorXyiirDqW5JAVeYyjGB8wCXO+uXWqS/ZJ/anukzgKiSI0KzjvJrxUzoWVs+mwFxMWiFj1OLdjbsdYPt24vru2cbhtI1BZK9nYXAQFvlygN8o4kXO+BxrDwDuVz5GKIiYu7TqBDcORPYoSwXpAgMBAAECgYAA/xYBTV7ddrKCuRI1sXkSDIeXaYxtrG50z35YxlHwIHuTFXjvezLsxAA7Sr8lW/fr7BUuBzKgi8V7TCt3l6E2EMUHZAMuhPY+sKAI/abAvfwoT+kHpjZIMGfPs15peIV54VCdOO6TjTd3Cl8Qq21DD5Wr6Gt5zjSvLVFsmdGC1QJBAOqMFwV36IjYMEDgm0Bk9N0IIGcsotSj64WZZ12jBOZKUfibQn6kIF+m2qfH/e7stoesDcoNfZUNCvBD6wjtiY8CQQDJ6i7D7io/PMTWKt1e+72LbGfltLZeVq+9PoNf9mBVWceJfj39ycL0vpPUmxtMVpiJA7y8RZ9Ep9i3UCaBMA0HAkEAzGGOngFC7BwW0DHol1Bh30l5ku5eZZUBYsWuQPYRCuuwSkZgxyIV48PtvU6UhGJZHBhdW7gtunhHE97bLEhxGQJBAJYHY+hBtzJ1vOxFvWcuNpC6ZBjSRg+i6cH8CTHsp3fD1ffbzcQdfrbMRJvdBFOcpIpqNHrQYJ9q+CR9cZ7cTVECQHUfQqp1MLj39DfvDd5mj9rkEbEgQvZfTJ84HseH0hi+P65jLGhukLM02utzIhNoVEACX2/PvXtG+f0TlhIfklw=";

    private StubKeys() {
    }
}

package barcode.proto;

// The enum verifier that Phone's message info names for its kind field.
public final class Format {
    public static final Format VERIFIER = new Format();

    private Format() {
    }
}

package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.d0_2;

// The builder that every message's m() gives, started from the message's default instance.
public final class MessageBuilder {
    public final d0_2 defaultInstance;

    public MessageBuilder(d0_2 defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}

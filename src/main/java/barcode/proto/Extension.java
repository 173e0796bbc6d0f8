package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.d0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.q0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.y0_2;

public final class Extension extends d0_2 implements q0_2 {
    private static final Extension DEFAULT_INSTANCE = new Extension();

    static {
        d0_2.h(Extension.class, DEFAULT_INSTANCE);
    }

    public Extension() {
    }

    // Protobuf-lite runtime dispatch: initialization state, message info, new instance, builder, default instance.
    @Override
    public final Object m(int i, d0_2 obj) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new y0_2(Extension.DEFAULT_INSTANCE, "", new Object[]{});
            case 3:
                return new Extension();
            case 4:
                return new MessageBuilder(Extension.DEFAULT_INSTANCE);
            case 5:
                return Extension.DEFAULT_INSTANCE;
        }
    }
}

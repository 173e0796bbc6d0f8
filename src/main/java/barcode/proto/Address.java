package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.d0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.q0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.y0_2;

public final class Address extends d0_2 implements q0_2 {
    private static final Address DEFAULT_INSTANCE = new Address();

    static {
        d0_2.h(Address.class, DEFAULT_INSTANCE);
    }

    public Address() {
    }

    public static Address getDefaultInstance() {
        return DEFAULT_INSTANCE;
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
                return new y0_2(Address.DEFAULT_INSTANCE, "", new Object[]{});
            case 3:
                return new Address();
            case 4:
                return new MessageBuilder(Address.DEFAULT_INSTANCE);
            case 5:
                return Address.DEFAULT_INSTANCE;
        }
    }
}

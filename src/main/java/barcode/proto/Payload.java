/*
 * Holds a raw value string and one list field and exposes no getters, so all access goes through
 * the m dispatch. The static block registers the class and its default instance with d0_2.h when
 * the class loads. The message info built by m references Extension.class among its entries.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.d0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.j0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.q0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.x0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.y0_2;

public final class Payload extends d0_2 implements q0_2 {
    private static final Payload DEFAULT_INSTANCE = new Payload();
    private int bitField;
    private String rawValue = "";
    /**
     * Starts as the static x0_2.i object, the same one the list fields in BarcodeContent start
     * with.
     */
    private j0_2 items = x0_2.i;

    static {
        d0_2.h(Payload.class, DEFAULT_INSTANCE);
    }

    public Payload() {
    }

    // Protobuf-lite runtime dispatch: initialization state, message info, new instance, builder, default instance.
    @Override
    public final Object m(int i, d0_2 obj) {
        switch (i - 1) {
            case 0:
                // Initialization state is 1 regardless of field contents, since no memoized byte
                // is kept.
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new y0_2(Payload.DEFAULT_INSTANCE, "", new Object[]{"", "", "", Extension.class});
            case 3:
                return new Payload();
            case 4:
                return new MessageBuilder(Payload.DEFAULT_INSTANCE);
            case 5:
                return Payload.DEFAULT_INSTANCE;
        }
    }
}

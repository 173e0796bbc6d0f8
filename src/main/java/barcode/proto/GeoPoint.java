/*
 * Holds a latitude and longitude pair as doubles, registered with d0_2.h when the class loads and
 * served through the same m dispatch as the other classes here. Unlike ContactInfo, it keeps a
 * memoizedIsInitialized byte. m reads that byte on code 1 and writes it on code 2 or on any
 * unrecognized code. The getters return the raw doubles, which are 0.0 on a fresh or default
 * instance.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.d0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.q0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.y0_2;

public final class GeoPoint extends d0_2 implements q0_2 {
    private static final GeoPoint DEFAULT_INSTANCE = new GeoPoint();
    private int bitField;
    private double latitude;
    private double longitude;
    /**
     * Code 1 returns 2 until m records 0 or 1 into this byte.
     */
    private byte memoizedIsInitialized = 2;

    static {
        d0_2.h(GeoPoint.class, DEFAULT_INSTANCE);
    }

    public GeoPoint() {
    }

    // Protobuf-lite runtime dispatch; also records the initialization state when asked to set it.
    @Override
    public final Object m(int i, d0_2 obj) {
        switch (i - 1) {
            case 0:
                return this.memoizedIsInitialized;
            case 1:
            default:
                // For example, m(2, null) stores 0, so a following m(1, null) returns 0, whereas
                // m(2, someMessage) stores 1.
                if (obj == null) {
                    this.memoizedIsInitialized = (byte) 0;
                    return null;
                }
                this.memoizedIsInitialized = (byte) 1;
                return null;
            case 2:
                return new y0_2(GeoPoint.DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new GeoPoint();
            case 4:
                return new MessageBuilder(GeoPoint.DEFAULT_INSTANCE);
            case 5:
                return GeoPoint.DEFAULT_INSTANCE;
        }
    }

    public static GeoPoint getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }
}

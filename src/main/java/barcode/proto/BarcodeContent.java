/*
 * Holds a message with a detail reference, a subtitle, a summary, four list fields and a footer,
 * built on the same d0_2 base and m dispatch as the other classes here. The static block passes
 * the class and its shared default instance to d0_2.h once, when the class loads. m answers by
 * request code with the initialization state, message info that references J_2, Phone and H_2, a
 * fresh instance, a MessageBuilder, or the default instance. Getters read fields directly, except
 * getDetail, which substitutes I_2.n() when detail is unset.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.H_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.I_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.J_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.d0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.j0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.q0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.x0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.y0_2;

public final class BarcodeContent extends d0_2 implements q0_2 {
    private static final BarcodeContent DEFAULT_INSTANCE = new BarcodeContent();
    private int bitField;
    private I_2 detail;
    /**
     * Starts at 2, distinct from the 0 and 1 that m writes, so a new instance reports 2 until m is
     * called with code 2.
     */
    private byte memoizedIsInitialized = 2;
    private String subtitle = "";
    private String summary = "";
    /**
     * All four list fields start out referring to the same static x0_2.i object, not a
     * per-instance value.
     */
    private j0_2 firstItem = x0_2.i;
    private j0_2 secondItem = x0_2.i;
    private j0_2 thirdItem = x0_2.i;
    private j0_2 fourthItem = x0_2.i;
    private String footer = "";

    static {
        d0_2.h(BarcodeContent.class, DEFAULT_INSTANCE);
    }

    public BarcodeContent() {
    }

    // Protobuf-lite runtime dispatch; also records the initialization state when asked to set it.
    @Override
    public final Object m(int i, d0_2 obj) {
        // Subtracting 1 maps codes 1 to 6 onto cases 0 to 5; for example, code 3 reaches case 2
        // and returns message info.
        switch (i - 1) {
            case 0:
                return this.memoizedIsInitialized;
            case 1:
            // Any code outside 1 to 6, such as 0 or 7, also lands here and overwrites
            // memoizedIsInitialized just as code 2 does.
            default:
                if (obj == null) {
                    this.memoizedIsInitialized = (byte) 0;
                    return null;
                }
                this.memoizedIsInitialized = (byte) 1;
                return null;
            case 2:
                return new y0_2(BarcodeContent.DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", J_2.class, "", Phone.class, "", "", H_2.class, ""});
            case 3:
                return new BarcodeContent();
            case 4:
                return new MessageBuilder(BarcodeContent.DEFAULT_INSTANCE);
            case 5:
                return BarcodeContent.DEFAULT_INSTANCE;
        }
    }

    public static BarcodeContent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final I_2 getDetail() {
        I_2 detail = this.detail;
        // An unset detail yields I_2.n() rather than the null field.
        return detail == null ? I_2.n() : detail;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final j0_2 getFourthItem() {
        return this.fourthItem;
    }

    public final j0_2 getSecondItem() {
        return this.secondItem;
    }

    public final j0_2 getFirstItem() {
        return this.firstItem;
    }

    public final j0_2 getThirdItem() {
        return this.thirdItem;
    }
}

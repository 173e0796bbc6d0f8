/*
 * Holds a phone number, name, label and an int kind, registered with d0_2.h when the class loads
 * and served through the same m dispatch as the other classes here. The message info passes
 * Format.VERIFIER alongside its other entries, and BarcodeContent's message info references this
 * class. getKind translates the stored int before returning it, while the string getters return
 * their fields directly.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.d0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.q0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.y0_2;

public final class Phone extends d0_2 implements q0_2 {
    private static final Phone DEFAULT_INSTANCE = new Phone();
    private int bitField;
    private String number = "";
    /**
     * Raw stored value; read it through getKind, which remaps 0, 1 and 2 to 1, 2 and 3.
     */
    private int kind;
    private String name = "";
    private String label = "";

    static {
        d0_2.h(Phone.class, DEFAULT_INSTANCE);
    }

    public Phone() {
    }

    public static Phone getDefaultInstance() {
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
                // Format.VERIFIER sits in the third slot of the entry array; the other entries are
                // passed as given.
                return new y0_2(Phone.DEFAULT_INSTANCE, "", new Object[]{"", "", Format.VERIFIER, "", "", ""});
            case 3:
                return new Phone();
            case 4:
                return new MessageBuilder(Phone.DEFAULT_INSTANCE);
            case 5:
                return Phone.DEFAULT_INSTANCE;
        }
    }

    public final String getNumber() {
        return this.number;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getName() {
        return this.name;
    }

    // Maps the stored value to its enum number; unknown values fall back to 1.
    public final int getKind() {
        int kind = this.kind;
        int number;
        if (kind == 0) {
            number = 1;
        } else if (kind == 1) {
            number = 2;
        } else if (kind == 2) {
            number = 3;
        } else {
            number = 0;
        }
        // The zero from the final else becomes 1, so results are always 1, 2 or 3: kind 2 returns
        // 3, while kind 0 and kind 7 both return 1 and cannot be told apart.
        return number == 0 ? 1 : number;
    }
}

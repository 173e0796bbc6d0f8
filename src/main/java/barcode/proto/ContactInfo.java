/*
 * Holds contact fields (title, name, organization, phone number and website) and two Address
 * references, on the d0_2 base with the same m dispatch as the other classes here. The static
 * block registers the class and its default instance through d0_2.h when the class loads. m
 * reports initialization state 1 for every instance and builds message info over the default
 * instance. getPrimary and getSecondary fall back to Address.getDefaultInstance() when their field
 * is unset, while the string getters return their fields as stored.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.d0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.q0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.y0_2;

public final class ContactInfo extends d0_2 implements q0_2 {
    private static final ContactInfo DEFAULT_INSTANCE = new ContactInfo();
    private int bitField;
    private Address primary;
    private Address secondary;
    private String title = "";
    private String name = "";
    private String organization = "";
    private String phoneNumber = "";
    private String website = "";

    static {
        d0_2.h(ContactInfo.class, DEFAULT_INSTANCE);
    }

    public ContactInfo() {
    }

    public static ContactInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Protobuf-lite runtime dispatch: initialization state, message info, new instance, builder, default instance.
    @Override
    public final Object m(int i, d0_2 obj) {
        switch (i - 1) {
            case 0:
                // No memoized byte is kept, so code 1 reports 1 for every instance; code 2 and any
                // code outside 1 to 6 return null and change no state.
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new y0_2(ContactInfo.DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", ""});
            case 3:
                return new ContactInfo();
            case 4:
                return new MessageBuilder(ContactInfo.DEFAULT_INSTANCE);
            case 5:
                return ContactInfo.DEFAULT_INSTANCE;
        }
    }

    public final Address getSecondary() {
        Address address = this.secondary;
        // Returns the stored Address when set, and otherwise Address.getDefaultInstance() in place
        // of null; getPrimary follows the same rule.
        return address == null ? Address.getDefaultInstance() : address;
    }

    public final Address getPrimary() {
        Address address = this.primary;
        return address == null ? Address.getDefaultInstance() : address;
    }

    public final String getName() {
        return this.name;
    }

    public final String getOrganization() {
        return this.organization;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final String getWebsite() {
        return this.website;
    }

    public final String getTitle() {
        return this.title;
    }
}

/*
 * Supplies the string in field g of the object the held provider returns. It throws
 * NullPointerException rather than ever returning null.
 */
package app.core2;

public final class StringProvider implements e7.b_2 {
    public final s9.a_2<m5.i_2> infoProvider;

    public StringProvider(e5.f_2 applicationModule) {
        this.infoProvider = applicationModule;
    }

    @Override
    public final Object get() {
        String deviceId = this.infoProvider.get().g;
        if (deviceId != null) {
            return deviceId;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
}

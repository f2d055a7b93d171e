// Stand-in for Forge 1.20.1, written for Privelio from its callers; the real library is not served here.
package net.minecraftforge.common.capabilities;

/** A kind of service a block may offer, such as an item handler. */
public class Capability<T> {
    private final Class<T> type;

    public Capability(Class<T> type) {
        this.type = type;
    }

    public T cast(Object instance) {
        return type.cast(instance);
    }
}

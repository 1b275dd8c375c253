// Stand-in for kotlin-stdlib's internal UNINITIALIZED_VALUE: the marker of a lazy value not yet computed.
package app.util;

final class UninitializedValue {
    static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}

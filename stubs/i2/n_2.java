package i2;

/** Stand-in for the analytics SDK's argument checks, which are not served here. */
public final class n_2 {

    private n_2() {
    }

    /** Returns the reference, or throws NullPointerException when it is null. */
    public static <T> T i(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}

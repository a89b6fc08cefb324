package unnamed;

/**
 * Holds one int fixed at construction. There is no setter, so it cannot change.
 */
public class ValueHolder {
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Holds one int id, fixed at construction and read through getId.
 */
package unnamed;

public class IdHolder {
    private int id;

    public IdHolder(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

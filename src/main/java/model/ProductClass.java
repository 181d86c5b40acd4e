package model;

/** The sales server's product classes (1 single ticket, 2 period ticket). */
public enum ProductClass implements IdEnum {
    STR_SINGLE(1),
    STR_PERIOD(2);

    private final int id;

    ProductClass(int id) {
        this.id = id;
    }

    /**
     * The sales server's class id, 1 or 2.
     */
    @Override
    public int getId() {
        return id;
    }
}

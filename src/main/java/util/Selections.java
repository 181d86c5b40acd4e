package util;

/** Builds selections for provider queries, e.g. where("pta=", 3) is "pta=3". */
public final class Selections {

    private Selections() {
    }

    public static String where(String column, int value) {
        // No separator is added, so the column text must end with the operator, as in "pta=".
        return column + value;
    }
}

package model;

/** An enum whose constants carry the sales server's numeric id, and the lookup by that id. */
public interface IdEnum {

    int getId();

    final class Lookup {

        private Lookup() {
        }

        /** The constant with the given id, or null when none has it. */
        public static <T extends Enum<T> & IdEnum> T fromId(Class<T> type, int id) {
            // Linear scan over the constants; if ids repeat, the first one declared wins.
            for (T constant : type.getEnumConstants()) {
                if (constant.getId() == id) {
                    return constant;
                }
            }
            // Callers must handle null.
            return null;
        }
    }
}

package SelbeVex;

/**
 * Compares SQL identifiers, which are equal when they differ only in case.
 */
class SqlNames {
    static boolean equal(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }
}

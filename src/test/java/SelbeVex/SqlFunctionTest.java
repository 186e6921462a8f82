/*
 * Exercises LOCATE and SECOND by calling their evaluate methods directly: 1-based positions, start
 * offsets given as numbers or numeric strings, null inputs giving null, several date-time input
 * forms and wrong argument counts.
 */
package SelbeVex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.format.DateTimeParseException;
import org.junit.jupiter.api.Test;

class SqlFunctionTest {
    /**
     * Each call builds a new function and EvalContext, so no state carries from one assertion to
     * the next.
     */
    static Object locate(Object... args) throws Exception {
        return new LocateFunction().evaluate(new EvalContext(), args);
    }

    static Object second(Object... args) throws Exception {
        return new SecondFunction().evaluate(new EvalContext(), args);
    }

    @Test
    void locateCases() throws Exception {
        assertEquals(2, locate("b", "abcb"));
        assertEquals(0, locate("z", "abcb"));
        // Searching from position 3 skips the b at 2 and finds the one at 4. A start of 5 lies
        // past the four-character text and gives 0, while a null start searches from the
        // beginning.
        assertEquals(4, locate("b", "abcb", 3));
        assertEquals(4, locate("b", "abcb", "3"));
        assertEquals(0, locate("b", "abcb", 5));
        assertEquals(2, locate("b", "abcb", null));
        assertNull(locate(null, "abcb"));
        assertNull(locate("b", null));
        assertThrows(SQLException.class, () -> locate("b"));
        assertThrows(SQLException.class, () -> locate("b", "abcb", 1, 1));
    }

    @Test
    void secondCases() throws Exception {
        assertEquals(9, second(Timestamp.valueOf("2024-05-06 07:08:09")));
        assertEquals(9, second("2024-05-06 07:08:09"));
        assertEquals(42, second("2024-05-06T07:08:42.5"));
        assertEquals(0, second(java.sql.Date.valueOf("2024-05-06")));
        assertNull(second((Object) null));
        // Unparseable text surfaces the parser's DateTimeParseException, not an SQLException.
        assertThrows(DateTimeParseException.class, () -> second("May 6"));
        assertThrows(SQLException.class, () -> second());
        assertThrows(SQLException.class, () -> second("2024-05-06 07:08:09", 1));
    }
}

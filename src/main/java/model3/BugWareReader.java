package model3;

/**
 * Helpers for reading BugWare files.
 */
public class BugWareReader {

    private BugWareReader() {
    }

    /**
     * The abbreviation in a BugWare analyst string: the text in brackets when there is one
     * ("J. Smith (JS)" gives "JS"), otherwise the initials of the words ("John Smith" gives "JS"),
     * upper case.
     */
    public static String getAbrFromAnalystString(String analyst) {
        if (analyst == null) {
            return "";
        }
        String a = analyst.trim();
        int open = a.indexOf('(');
        // The search starts after '(', so a ')' before it is ignored. With no '(' the search
        // starts at 0.
        int close = a.indexOf(')', open + 1);
        // Empty brackets, as in "Smith ()", fail this test and fall through to initials.
        if (open >= 0 && close > open + 1) {
            return a.substring(open + 1, close).trim().toUpperCase();
        }
        String[] words = a.split("[\\s.]+");
        // A single word is returned whole, e.g. "Smith" gives "SMITH".
        if (words.length == 1) {
            return words[0].toUpperCase();
        }
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            // Splitting can give an empty first word, e.g. for ".J Smith".
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0)));
            }
        }
        return sb.toString();
    }
}

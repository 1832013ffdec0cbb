/*
 * Expands a name pattern by replacing each <...> item with a value taken from a file name while
 * copying all other text unchanged. decodeParam finds the items and stitches the text around them;
 * decodeParamItem maps an item's first letter to a source value and applies an optional substring
 * range.
 */
package rensaza.chartgen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ParamDecoder {

    /**
     * Example: template "X<W1:3>Y" with fileName "ABCDEF" yields "XABCY".
     */
    static String decodeParam(String template, String fileName) {
        // parameter items are enclosed in < and >
        Pattern pattern = Pattern.compile("\\<(.*?)\\>");        
        Matcher matcher = pattern.matcher(template);
        String decodedParam = "";
        int lastStart = 0;
        while (matcher.find()) {
            System.out.println("Regular expression match: " + matcher.group(1));
            decodedParam += template.substring(lastStart, matcher.start());
            decodedParam += decodeParamItem(matcher.group(1), fileName);
            lastStart = matcher.end();
        }
        // Appends the text after the last item, or the whole template when it has no items.
        decodedParam += template.substring(lastStart);
        System.out.println("Returning deocded param: " + decodedParam);
        return decodedParam;
    }

    private static String decodeParamItem(String param, String fileName) {
        if (param.length() < 1) {
            return "";
        }
        String decoded = "";
        // W is the only recognised letter; any other letter yields an empty value.
        switch (param.charAt(0)) {
            case 'W': // file name
                decoded = fileName;
                break;
        }
        // optional 1-based substring range: begin[:end]
        if (param.length() > 1) {
            // The range is 1-based and inclusive, so "W3" on "ABCDEF" gives "CDEF". Non-numeric
            // bounds throw NumberFormatException, and out-of-range bounds make substring throw.
            String[] indexes = param.substring(1).split(":");
            if (indexes.length > 0) {
                int begin = Integer.parseInt(indexes[0]);
                if (indexes.length > 1) {
                    int end = Integer.parseInt(indexes[1]);
                    decoded = decoded.substring(begin - 1, end);
                } else {
                    decoded = decoded.substring(begin - 1);
                }
            }
        }
        return decoded;
    }
}

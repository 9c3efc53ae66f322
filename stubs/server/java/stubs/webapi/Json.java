// Stand-in for the app's web API server, for runs and tests on this machine: minimal JSON writing and
// reading (no JSON library on the class path). Reads only what the app uploads: an array of flat objects.
package stubs.webapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private Json() {
    }

    /** {"success":[{...},...]} with every value a JSON string; null values are written as "". */
    static String success(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("{\"success\":[");
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append('{');
            int j = 0;
            for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
                if (j++ > 0) sb.append(',');
                quote(sb, e.getKey());
                sb.append(':');
                quote(sb, e.getValue() == null ? "" : e.getValue());
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    /**
     * Parses a JSON array of flat objects. Strings are unescaped, numbers and true/false kept as their
     * literal text (2, 48.0, 1714032000000), null values left out. Throws IllegalArgumentException.
     */
    static List<Map<String, String>> rows(String text) {
        Reader r = new Reader(text == null ? "" : text);
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        r.expect('[');
        if (!r.eat(']')) {
            do {
                out.add(r.object());
            } while (r.eat(','));
            r.expect(']');
        }
        r.ws();
        if (r.i != r.s.length()) throw r.error("trailing text");
        return out;
    }

    private static final class Reader {
        final String s;
        int i;

        Reader(String s) {
            this.s = s;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!eat(c)) throw error("expected '" + c + "'");
        }

        IllegalArgumentException error(String what) {
            return new IllegalArgumentException("bad JSON at " + i + ": " + what);
        }

        Map<String, String> object() {
            Map<String, String> m = new LinkedHashMap<String, String>();
            expect('{');
            if (eat('}')) return m;
            do {
                ws();
                String key = string();
                expect(':');
                ws();
                String value = value();
                if (value != null) m.put(key, value);
            } while (eat(','));
            expect('}');
            return m;
        }

        String value() {
            if (i >= s.length()) throw error("value expected");
            char c = s.charAt(i);
            if (c == '"') return string();
            if (c == '{' || c == '[') throw error("nested values are not expected");
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String lit = s.substring(start, i);
            if (lit.isEmpty()) throw error("value expected");
            if (lit.equals("null")) return null;
            // The number check is looser than standard JSON, which forbids leading zeros: a
            // literal such as 007 matches the pattern here and is returned as the text 007.
            if (!lit.equals("true") && !lit.equals("false") && !lit.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
                throw error("bad literal " + lit);
            }
            return lit;
        }

        String string() {
            if (i >= s.length() || s.charAt(i) != '"') throw error("string expected");
            i++;
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (i >= s.length()) throw error("bad escape");
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error("bad \\u escape");
                        try {
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException x) {
                            throw error("bad \\u escape");
                        }
                        i += 4;
                        break;
                    default: sb.append(e); // \" \\ \/
                }
            }
        }
    }
}

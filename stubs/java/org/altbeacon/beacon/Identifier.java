// Stand-in for AltBeacon's Identifier (AltBeacon is not served here): a parsed beacon id part (UUID or 0-65535 number).
package org.altbeacon.beacon;

import java.util.Locale;
import java.util.UUID;

public final class Identifier {
    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    /** Accepts a UUID (kept in lower case) or a decimal number 0-65535; anything else throws. */
    public static Identifier parse(String text) {
        if (text == null) {
            throw new NullPointerException("identifier string is null");
        }
        String s = text.trim();
        if (s.contains("-")) {
            return new Identifier(UUID.fromString(s).toString().toLowerCase(Locale.US));
        }
        int n = Integer.parseInt(s);
        if (n < 0 || n > 65535) {
            throw new IllegalArgumentException("identifier out of range: " + text);
        }
        return new Identifier(Integer.toString(n));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && ((Identifier) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}

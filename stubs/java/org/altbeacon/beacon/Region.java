// Stand-in for AltBeacon's Region (AltBeacon is not served here): a named beacon match (uuid, major, minor; null = any).
package org.altbeacon.beacon;

import java.util.Objects;

public class Region {
    private final String uniqueId;
    private final Identifier id1;
    private final Identifier id2;
    private final Identifier id3;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        if (uniqueId == null) {
            throw new NullPointerException("uniqueId is null");
        }
        this.uniqueId = uniqueId;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Region)) {
            return false;
        }
        Region r = (Region) o;
        // Compares all three identifiers as well; AltBeacon's Region equals and hashCode use only
        // the uniqueId.
        return uniqueId.equals(r.uniqueId) && Objects.equals(id1, r.id1)
                && Objects.equals(id2, r.id2) && Objects.equals(id3, r.id3);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, id1, id2, id3);
    }

    @Override
    public String toString() {
        return uniqueId + " id1: " + id1 + " id2: " + id2 + " id3: " + id3;
    }
}

package rensaza.io.welldata;

import java.util.Objects;

/**
 * The kind of pick a summary record holds (a zone hierarchy name, a marker type, an event type),
 * with the order in which its columns sort.
 */
public class SummaryPickType {

    private final String name;
    private final int sortOrder;

    public SummaryPickType(String name, int sortOrder) {
        this.name = name;
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Hash and equals both use the name and the sort order, so two types with the same name but
     * different sort orders are distinct keys.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 41 * hash + Objects.hashCode(name);
        hash = 41 * hash + sortOrder;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        final SummaryPickType other = (SummaryPickType) obj;
        return sortOrder == other.sortOrder && Objects.equals(name, other.name);
    }

    /**
     * Only the name is returned, so a pick type displays by its name alone.
     */
    @Override
    public String toString() {
        return name;
    }
}

package com.telbevio.sdk;

/**
 * A location of the offer filter: its id is unique within its type.
 */
public class Feature extends FilterItem implements Comparable<Feature> {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    /** None chosen (null) comes before every location. */
    @Override
    public int compareTo(final Feature other) {
        return other == null ? 1 : id != other.id ? id - other.id : type - other.type;
    }

    @Override
    public boolean equals(final Object o) {
        return super.equals(o) && ((Feature) o).type == type;
    }
}

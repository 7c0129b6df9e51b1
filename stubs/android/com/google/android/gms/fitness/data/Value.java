// Stand-in for Google Fit's Value: one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {

    private final int format;
    private final double value;

    Value(int format, double value) {
        this.format = format;
        this.value = value;
    }

    public float asFloat() {
        return (float) value;
    }

    /**
     * An integer field prints as an integer ("120"), a float field as a float ("1523.8").
     */
    @Override
    public String toString() {
        return format == Field.FORMAT_INT32 ? Long.toString(Math.round(value)) : Float.toString((float) value);
    }
}

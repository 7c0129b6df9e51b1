// Stand-in for Google Fit's DataType: the data types the app reads, each with its fields.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", new Field("steps", Field.FORMAT_INT32));
    /**
     * Step deltas add up to step deltas: the aggregate is the same type.
     */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    /**
     * intensity: heart points earned over the point's time.
     */
    public static final DataType TYPE_HEART_POINTS =
            new DataType("com.google.heart_minutes", new Field("intensity", Field.FORMAT_FLOAT));
    /**
     * duration: minutes of movement over the point's time.
     */
    public static final DataType TYPE_MOVE_MINUTES =
            new DataType("com.google.active_minutes", new Field("duration", Field.FORMAT_INT32));
    public static final DataType TYPE_CALORIES_EXPENDED =
            new DataType("com.google.calories.expended", new Field("calories", Field.FORMAT_FLOAT));
    /**
     * distance: metres.
     */
    public static final DataType TYPE_DISTANCE_DELTA =
            new DataType("com.google.distance.delta", new Field("distance", Field.FORMAT_FLOAT));
    public static final DataType TYPE_WORKOUT_EXERCISE =
            new DataType("com.google.activity.exercise", new Field("exercise", Field.FORMAT_STRING));

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }
}

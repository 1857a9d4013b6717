package com.garlevex.common;

import java.util.ArrayList;

/**
 * An ArrayList that keeps one of each value: adding a value it already holds does nothing.
 */
public class UniqueArray<T> extends ArrayList<T> {

    @Override
    public boolean add(T value) {
        if (contains(value)) return false;
        return super.add(value);
    }
}

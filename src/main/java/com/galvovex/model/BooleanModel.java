package com.galvovex.model;

/**
 * A mutable boolean holder, so anonymous listeners can flip a flag declared final outside them.
 */
public class BooleanModel {
    private boolean value;

    public BooleanModel(boolean value) {
        this.value = value;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}

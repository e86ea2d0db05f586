package com.galvovex.fit.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ForeignKeyAction {
        SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION
    }

    String name();

    boolean index() default false;

    /**
     * Applies to columns that hold another model, stored as that row's id.
     */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}

/*
 * This is where the query chain starts: from returns a new From for the given model class.
 */
package com.galvovex.fit.activeandroid.query;

import com.galvovex.fit.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}

/*
 * Wraps one list of ProgramItemModel entries, returned as the stored reference.
 */
package com.galvovex.model.Response;

import java.util.List;

public class ProgramModel {
    private List<ProgramItemModel> programs;

    public List<ProgramItemModel> getPrograms() {
        return programs;
    }
}

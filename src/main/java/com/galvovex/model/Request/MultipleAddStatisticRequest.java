/*
 * Groups a batch of child/parent statistic result pairs with one dates String and one notes
 * String, which are held once for the whole request rather than per entry.
 */
package com.galvovex.model.Request;

import java.io.Serializable;
import java.util.List;

public class MultipleAddStatisticRequest implements Serializable {
    /**
     * Java serialization of the batch needs each element to be serializable, and
     * AddStatisticResultRequest implements Serializable.
     */
    List<AddStatisticResultRequest> formData;

    private String datesResults;
    private String notesResults;

    public List<AddStatisticResultRequest> getFormData() {
        return formData;
    }

    public void setFormData(List<AddStatisticResultRequest> formData) {
        this.formData = formData;
    }

    public String getDatesResults() {
        return datesResults;
    }

    public void setDatesResults(String datesResults) {
        this.datesResults = datesResults;
    }

    public String getNotesResults() {
        return notesResults;
    }

    public void setNotesResults(String notesResults) {
        this.notesResults = notesResults;
    }
}

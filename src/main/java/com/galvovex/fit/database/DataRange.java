package com.galvovex.fit.database;

import android.content.Context;

import com.galvovex.fit.charts.ChartEntry;
import com.galvovex.fit.charts.GroupableChartEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class DataRange {

    protected String range;
    protected Context context;

    public long from;
    public long to;

    public DataRange(Context c) {
        this.context = c;
    }

    protected String getString(int resource) {
        // With no context every label is "", so a range can be built without a Context.
        if(context == null) return "";
        return context.getString(resource);
    }

    public String toString(){
        return range;
    }

    /**
     * @return String what we have to display as a range
     */
    public String getFormattedText(){
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.getDefault());
        Date fromDate = new Date();
        Date toDate = new Date();

        fromDate.setTime(from);
        toDate.setTime(to);

        return format.format(fromDate) + " - " + format.format(toDate);

    }

    /**
     * Returns span of the grid view
     * @return integer
     */
    public abstract int getSpan();

    /**
     * We have list of results which is taken from database. This list has real timedate objects or data
     * what is needed to display. This is greatly independent of the time range.
     *
     * Here we have a different time range (eg. Today, this week, etc) and based on this the returned
     * list has to have the same size, same range (From, to), etc. So the results from the database order
     * needs to be changed in according to the items which feed a ChartView
     *
     * @param results All results from database
     * @return the results which are placed by the time range from and to
     */
    public abstract List<ChartEntry> groupResults(List<? extends GroupableChartEntry> results);

    /**
     * Adds the given items as a ChartEntry list
     * @param result where we have to put the output results
     * @param groupedEntries the given data
     * @param label the label which is used in the UI to display the bar
     */
    protected void addToResults(List<ChartEntry> result, List<GroupableChartEntry> groupedEntries, final String label) {
        // An empty bucket still yields a 0-valued entry, so the result has one entry per slot.
        if(groupedEntries.size()==0){
            result.add(new ChartEntry() {
                @Override
                public String getLabel() {
                    return label;
                }

                @Override
                public int getValue() {
                    return 0;
                }
            });
            return;
        }

        int sum = 0;
        for(GroupableChartEntry i: groupedEntries){
            sum += i.getValue();
        }

        //if entry instanceof SessionEntry then it is avarage, it not, then it is not
        if(showAverage(groupedEntries.get(0))){
            sum = sum/groupedEntries.size();
        }

        final int finalSum = sum;
        result.add(new ChartEntry() {
            @Override
            public int getValue() {
                return finalSum;
            }

            @Override
            public String getLabel() {
                return label;
            }
        });
    }

    private boolean showAverage(GroupableChartEntry groupableChartEntry) {
        if(groupableChartEntry instanceof SessionEntry){
            return true;
        }

        return false;
    }
}

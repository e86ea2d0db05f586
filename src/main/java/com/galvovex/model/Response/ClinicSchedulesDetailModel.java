/*
 * Holds one clinic schedule entry with an id, day numbers, start and end hour strings, place
 * fields and a doctor name, and turns the day list into a short readable label. getScheduleDays
 * passes each day number to DateUtil for its short day name and joins runs of consecutive numbers
 * with a dash, separating groups with commas.
 */
package com.galvovex.model.Response;

import com.galvovex.util.DateUtil;

import java.io.Serializable;
import java.util.List;

public class ClinicSchedulesDetailModel implements Serializable {
    int id;
    List<Integer> days;
    String start_hour;
    String end_hour;
    String location;
    String address;
    String city;
    String doctor_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Integer> getDays() {
        return days;
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getStart_hour() {
        return start_hour;
    }

    public void setStart_hour(String start_hour) {
        this.start_hour = start_hour;
    }

    public String getEnd_hour() {
        return end_hour;
    }

    public void setEnd_hour(String end_hour) {
        this.end_hour = end_hour;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Precondition: days must be set, since a null list throws NullPointerException. An empty list
     * gives an empty string, and a single day gives just its short name with no separator.
     */
    public String getScheduleDays() {
        if (days.size() > 0) {
            String day = DateUtil.getInstance().getDayNameShort(days.get(0));
            if (days.size() > 1) {
                day = "";
                // groups consecutive days into ranges such as "Mon - Wed, Fri"
                int currentDay = days.get(0);
                // The loop runs one past the last index so the final pass can flush the run still
                // open; a gap is any step greater than one between neighbours, so days must be
                // ascending for runs to form. Example with days 1, 2, 3, 5: the gap before 5
                // writes name(1) - name(3), currentDay becomes 5, and the final pass writes
                // name(5), giving name(1) - name(3), name(5) after trimming.
                for (int i = 1; i <= days.size(); i++) {

                    if (i == days.size()) {
                        int lastday = days.get(i-1);
                        // A run of length one prints a single name rather than a dash range.
                        if (lastday != currentDay) {
                            day += DateUtil.getInstance().getDayNameShort(currentDay) + " - " + DateUtil.getInstance().getDayNameShort(lastday) + ", ";
                        } else {
                            day += DateUtil.getInstance().getDayNameShort(currentDay) + ", ";
                        }
                    } else {
                        int nextDay = days.get(i);
                        if ((nextDay - days.get(i - 1)) > 1) {
                            if (days.get((i - 1)) != currentDay) {
                                String lastdayname = DateUtil.getInstance().getDayNameShort(days.get((i - 1)));
                                day += DateUtil.getInstance().getDayNameShort(currentDay) + " - " + lastdayname + ", ";
                            } else {
                                day += DateUtil.getInstance().getDayNameShort(currentDay) + ", ";
                            }
                            currentDay = nextDay;
                        }
                    }
                }

                // remove last separator
                return day.substring(0, day.length() - 2);
            }
            return day;
        }
        return "";
    }
}

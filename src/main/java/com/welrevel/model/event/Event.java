/*
 * Base for events: records the moment each one is created and hands it out through getDate.
 */
package com.welrevel.model.event;

import java.util.Calendar;
import java.util.Date;

public abstract class Event {

    protected Date date;

    public Event(){
        Calendar cal = Calendar.getInstance();
        date = cal.getTime();
    }

    public Date getDate(){
        return date;
    }
}

/*
 * Routes events to listeners filed per event class. addListener files a listener under a class.
 * trigger calls each listener filed under the event's exact runtime class, in registration order.
 * removeListener takes it out again.
 */
package com.welrevel.model.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EventDispatcher {

    private HashMap<Class, ArrayList> mEvents;

    public EventDispatcher(){
        this.mEvents = new HashMap<Class, ArrayList>();
    }

    public void addListener(EventListener listener, Class event) {

        ArrayList listeners;
        if(mEvents.containsKey(event))
            listeners = mEvents.get(event);
        else
            listeners = new ArrayList();

        listeners.add(listener);
        // Only a new list needs storing; an existing list is put back unchanged. Adding the same
        // listener twice makes trigger call it twice.
        mEvents.put(event, listeners);
    }

    public void trigger(Event event){

        // Lookup is by exact class, so a listener filed under Event gets no GamePlayEvent.
        if(mEvents.containsKey(event.getClass())) {
            ArrayList<EventListener> listeners = mEvents.get(event.getClass());

            for(EventListener listener : listeners)
                listener.trigger(event);
        }
    }

    public void removeListener(EventListener listener, Class event){

        if(mEvents.containsKey(event)){
            ArrayList<EventListener> listeners = mEvents.get(event);

            for(Iterator<EventListener> iter = listeners.iterator(); iter.hasNext();){
                EventListener eventListener = iter.next();
                // Removes every equal entry, so a listener added twice is fully gone. The iterator
                // allows removal during the loop.
                if(eventListener.equals(listener))
                    iter.remove();
            }
        }
    }
}

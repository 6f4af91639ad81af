/*
 * Callback that EventDispatcher invokes with each event of the class it was registered for.
 */
package com.welrevel.model.event;

public interface EventListener {

    public void trigger(Event event);
}

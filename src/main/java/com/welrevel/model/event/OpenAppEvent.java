package com.welrevel.model.event;

/**
 * Open application event
 */
public class OpenAppEvent extends Event{}

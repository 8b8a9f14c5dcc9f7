package com.calderix;

import com.calderix.event.Event;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the events for the game as JSON until the game takes them.
 */
public class EventQueue {
  private static final Gson gson = new Gson();
  private static final List<String> events = new ArrayList<String>();

  public static synchronized void pushEvent(Event event) {
    events.add(gson.toJson(event));
  }

  /**
   * The game's side: takes every queued event, oldest first.
   */
  public static synchronized String[] getEvents() {
    String[] queued = events.toArray(new String[0]);
    events.clear();
    return queued;
  }
}

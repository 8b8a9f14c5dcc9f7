package com.calderix.event;

/**
 * An event for the game. Its name is the one the game listens for; the fields of a subclass
 * travel with it.
 */
public class Event {
  protected String name;

  public Event(String name) {
    this.name = name;
  }
}

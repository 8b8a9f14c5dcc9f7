package com.calderix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calderix.EventQueue;
import com.calderix.event.Event;
import com.calderix.logger;
import com.calderix.plugin.plugins.OmletPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the app's plug-ins, hands them the activity's lifecycle, takes the game's calls to them
 * by name and sends their answers back through the EventQueue.
 */
public class PluginManager {
  private static final Map<String, IPlugin> plugins = new LinkedHashMap<String, IPlugin>();

  public static void onCreate(Activity activity, Bundle savedInstanceState) {
    plugins.clear();
    IPlugin[] created = { new OmletPlugin() };
    for (IPlugin plugin : created) {
      plugins.put(plugin.getClass().getSimpleName(), plugin);
      plugin.onCreate(activity, savedInstanceState);
    }
  }

  public static void onResume() {
    for (IPlugin plugin : plugins.values()) {
      plugin.onResume();
    }
  }

  public static void onPause() {
    for (IPlugin plugin : plugins.values()) {
      plugin.onPause();
    }
  }

  public static void onNewIntent(Intent intent) {
    for (IPlugin plugin : plugins.values()) {
      plugin.onNewIntent(intent);
    }
  }

  /**
   * The game's way in: calls methodName on the named plug-in, in its (String, Integer) form where
   * it has one, else in its (String) form. A call that can't be made is answered with an error.
   */
  public static void call(String pluginName, String methodName, String json, Integer requestId) {
    IPlugin plugin = plugins.get(pluginName);
    try {
      if (plugin == null) {
        throw new IllegalArgumentException("no plugin " + pluginName);
      }
      try {
        plugin.getClass().getMethod(methodName, String.class, Integer.class).invoke(plugin, json, requestId);
      } catch (NoSuchMethodException e) {
        plugin.getClass().getMethod(methodName, String.class).invoke(plugin, json);
      }
    } catch (Exception e) {
      Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
      logger.log("{plugins} WARNING: " + pluginName + "." + methodName + " failed:", e);
      sendResponse(null, cause.toString(), requestId);
    }
  }

  public static void sendResponse(Object response, String error, Integer callbackId) {
    EventQueue.pushEvent(new PluginResponse(response, error, callbackId));
  }

  static class PluginResponse extends Event {
    Object response;
    String error;
    Integer requestId;

    PluginResponse(Object response, String error, Integer requestId) {
      super("pluginresponse");
      this.response = response;
      this.error = error;
      this.requestId = requestId;
    }
  }
}

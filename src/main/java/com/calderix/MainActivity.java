package com.calderix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calderix.plugin.PluginManager;

/**
 * The app's one activity: it runs the game and hands its lifecycle to the plug-ins.
 */
public class MainActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PluginManager.onCreate(this, savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    PluginManager.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    PluginManager.onPause();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    PluginManager.onNewIntent(intent);
  }
}

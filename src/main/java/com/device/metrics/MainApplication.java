package com.device.metrics;

import android.app.Application;

/**
 * Base of the application class.
 */
public class MainApplication extends Application {
}

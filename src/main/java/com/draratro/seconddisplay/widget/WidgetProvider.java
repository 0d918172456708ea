package com.draratro.seconddisplay.widget;

import android.appwidget.AppWidgetProvider;

/**
 * Home-screen widget for the current device; updated on "com.draratro.seconddisplay.view.UPDATE_WIDGET".
 */
public class WidgetProvider extends AppWidgetProvider {
}

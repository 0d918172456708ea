/*
 * Draws one RemoteViews from the app's current device and applies it to every placed instance of
 * the widget, then turns taps into work. createViews picks the button row for the device's widget
 * type from the parallel COMMANDS and IMAGES tables. Each button gets either an activity
 * PendingIntent that carries a launcher command, or a broadcast back to this provider that carries
 * a key name. onReceive redraws every instance on the refresh broadcast. On the key broadcast it
 * looks up the current device again and sends the key to whichever device is current at the moment
 * of the tap.
 */
package com.draratro.seconddisplay.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.NowPlayingBarCommand;
import com.draratro.seconddisplay.functions.remote.rdis.NoSessionRdisClient;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.seconddisplay.functions.remote.rdis.SessionRdisClient;
import com.draratro.seconddisplay.view.R;

/**
 * Home-screen widget for the current device; updated on "com.draratro.seconddisplay.view.UPDATE_WIDGET".
 * It shows the device's name and the buttons of its widget type: keys sent to the device (over
 * RDIS to one whose remotes talk RDIS), or functions the launcher opens. With no current device
 * it says so; its icon opens the app.
 */
public class WidgetProvider extends AppWidgetProvider {

    private static final String LOG_TAG = WidgetProvider.class.getSimpleName();
    private static final String ACTION_UPDATE_WIDGET = "com.draratro.seconddisplay.view.UPDATE_WIDGET";
    /** A key button's broadcast to this provider, with the key's name in EXTRA_KEY. */
    private static final String ACTION_SEND_KEY = "com.draratro.seconddisplay.view.WIDGET_KEY";
    private static final String EXTRA_KEY = "key";
    /** The launcher's start request, a LAUNCH: command. */
    private static final String EXTRA_START_FUNCTION = "com.draratro.seconddisplay.view.START_FUNCTION";

    /**
     * Button slots in layout order. Slot i uses COMMANDS[type][i], IMAGES[type][i] and request
     * code i for its PendingIntent.
     */
    private static final int[] BUTTONS = {
        R.id.widget_first_button, R.id.widget_second_button, R.id.widget_third_button
    };
    /** The commands of the buttons and their images, by widget type id (see WidgetType). */
    private static final String[][] COMMANDS = {
        {NowPlayingBarCommand.PLAY, NowPlayingBarCommand.PAUSE, NowPlayingBarCommand.STOP},
        {NowPlayingBarCommand.VOLUME_MINUS, NowPlayingBarCommand.MUTE,
            NowPlayingBarCommand.VOLUME_PLUS},
        {NowPlayingBarCommand.LAUNCHER_TRACK_ID, NowPlayingBarCommand.LAUNCHER_CATCH_THROW,
            NowPlayingBarCommand.LAUNCHER_HELP_GUIDE},
        {NowPlayingBarCommand.CHANNEL_MINUS, NowPlayingBarCommand.CHANNEL_PLUS}
    };
    /**
     * Must keep the same shape as COMMANDS, row for row and entry for entry, since both tables are
     * read with the same type and i.
     */
    private static final int[][] IMAGES = {
        {R.drawable.widget_silk_play, R.drawable.widget_silk_pause, R.drawable.widget_silk_stop},
        {R.drawable.widget_silk_vol_minus, R.drawable.widget_silk_mute,
            R.drawable.widget_silk_vol_plus},
        {R.drawable.widget_silk_trackid, R.drawable.widget_silk_throw,
            R.drawable.widget_silk_helpguide},
        {R.drawable.widget_silk_ch_minus, R.drawable.widget_silk_ch_plus}
    };

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        // Built once and shared by all widget ids, so every instance shows the same device.
        RemoteViews views = createViews(context);
        for (int widgetId : widgetIds) {
            manager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider dispatch the system's own widget broadcasts, such as the update
        // broadcast, to onUpdate before the app's actions are checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        DevLog.d(LOG_TAG, "onReceive " + action);
        if (ACTION_UPDATE_WIDGET.equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Redraws every placed instance of this provider, because this broadcast carries no
            // widget ids.
            onUpdate(context, manager,
                    manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));
        } else if (ACTION_SEND_KEY.equals(action)) {
            UnrClient unrClient = ((MediaRemote) context.getApplicationContext()).getUnrClient();
            // Read at tap time rather than stored in the button, so a device change after the last
            // redraw still gets the key. With no current device the tap does nothing.
            DeviceRecord record = unrClient.getCurrentDeviceRecord();
            String key = intent.getStringExtra(EXTRA_KEY);
            if (record != null && DeviceConfig.isRdisRemoteType(record.getRemoteType())) {
                // Over RDIS, as its remotes and gestures send keys, on the launcher's client,
                // connected for the key as the launcher connects it only while it shows.
                RdisClient rdisClient = record.isRdisSessionControl()
                        ? SessionRdisClient.getInstance() : NoSessionRdisClient.getInstance();
                LauncherActivity.setRdisInformation(unrClient, rdisClient, record);
                // Connects, sends and disconnects within this one broadcast, so no connection is
                // left open after the tap.
                rdisClient.connect(context);
                rdisClient.sendKeyEvent(NowPlayingBarCommand.getRdisKeyCode(key));
                rdisClient.disconnect();
            } else if (record != null) {
                // Other devices get the named key directly from UnrClient as a HIT control.
                unrClient.sendKey(record, key, UnrClient.Control.HIT, 1);
            }
        }
    }

    private static RemoteViews createViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        // Request code BUTTONS.length (3) stays clear of the buttons' codes 0 to 2. PendingIntents
        // whose intents differ only in extras are told apart by request code, so a shared code
        // would let FLAG_UPDATE_CURRENT overwrite one launcher button's EXTRA_START_FUNCTION with
        // another's.
        views.setOnClickPendingIntent(R.id.widget_app_icon,
                PendingIntent.getActivity(context, BUTTONS.length, startIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        DeviceRecord record = ((MediaRemote) context.getApplicationContext()).getUnrClient()
                .getCurrentDeviceRecord();
        boolean hasDevice = record != null;
        // Exactly one of the two shows: the device's controls or the not-connected text.
        views.setViewVisibility(R.id.widget_connect_layout, hasDevice ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_not_connect_text, hasDevice ? View.GONE : View.VISIBLE);
        views.setTextViewText(R.id.widget_alias_text, hasDevice ? record.getName() : "");
        if (!hasDevice) {
            // With no device nothing below runs, so no button gets a command or a PendingIntent.
            return views;
        }
        // Indexes COMMANDS and IMAGES directly, so it must lie in 0 to 3, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        int type = record.getWidgetTypeId();
        for (int i = 0; i < BUTTONS.length; i++) {
            // Rows shorter than BUTTONS hide their spare slots. For the channel row (type 3,
            // length 2), slot i = 2 is set GONE.
            if (i >= COMMANDS[type].length) {
                views.setViewVisibility(BUTTONS[i], View.GONE);
                continue;
            }
            // A command without ':' gives indexOf -1, so substring(0) keeps the whole name.
            String command = COMMANDS[type][i];
            views.setViewVisibility(BUTTONS[i], View.VISIBLE);
            // The command names the button: "Play", or "TrackId" for "LAUNCH:TrackId".
            views.setTextViewText(BUTTONS[i], command.substring(command.indexOf(':') + 1));
            // RemoteViews can only call View setters by name, so the image is set by invoking
            // setBackgroundResource with the drawable id.
            views.setInt(BUTTONS[i], "setBackgroundResource", IMAGES[type][i]);
            PendingIntent action;
            // Launcher switch requests open the app with the command in EXTRA_START_FUNCTION; any
            // other command becomes a key broadcast.
            if (NowPlayingBarCommand.isLauncherSwitchRequest(command)) {
                action = PendingIntent.getActivity(context, i,
                        startIntent(context).putExtra(EXTRA_START_FUNCTION, command),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                // setClass makes the broadcast explicit, so it reaches this provider's onReceive.
                action = PendingIntent.getBroadcast(context, i,
                        new Intent(ACTION_SEND_KEY).setClass(context, WidgetProvider.class)
                                .putExtra(EXTRA_KEY, command),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            views.setOnClickPendingIntent(BUTTONS[i], action);
        }
        return views;
    }

    /** Opens the app, on top of its screens that are already there. */
    private static Intent startIntent(Context context) {
        // NEW_TASK is needed because the start comes from outside an activity. CLEAR_TOP with
        // SINGLE_TOP hands the intent to an existing MainActivity through onNewIntent instead of
        // stacking a new one.
        return new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}

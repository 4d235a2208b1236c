package com.prisario.appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Stand-in for the app wall's badge watcher: hands each count that AppWall announces on. */
public class AdvNumWatcher {
    public interface Listener {
        void onAdvNumChanged(String advNum);
    }

    private final BroadcastReceiver receiver;

    public AdvNumWatcher(final Listener listener) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onAdvNumChanged(intent.getStringExtra(AppWall.EXTRA_ADV_NUM));
            }
        };
    }

    public void register(Context context) {
        context.registerReceiver(receiver, new IntentFilter(AppWall.ACTION_ADV_NUM), Context.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(receiver);
    }
}

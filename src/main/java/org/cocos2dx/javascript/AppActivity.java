/*
 * A static field exposes the live instance to code that has no context of its own, such as Aid.
 * onCreate initializes the channel SDK with five values from string resources before
 * Channel.onCreate runs. Each activity result goes first to every registered observer and then to
 * Channel.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.belvenor.R;
import com.belvenor.sdk.BaseChannel;
import com.belvenor.sdk.Channel;
import com.ss.common.base.ILifecycleObserver;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;

/**
 * The game's activity: it runs the engine, sets the channel SDK going from the settings resource
 * and hands the activity's lifecycle and results on to the SDK and to its observers.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * The current game activity; null before onCreate and after this instance's onDestroy.
     */
    private static AppActivity context;
    private final ArrayList<ILifecycleObserver> observers = new ArrayList<>();

    public static AppActivity getContext() {
        return context;
    }

    public void addObserver(ILifecycleObserver observer) {
        // Adding the same observer twice keeps a single entry, so it hears each result once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Arguments in order: the server's base URL, appid, channelid, from-channel and
        // source-channel.
        BaseChannel.init(this, getString(R.string.channel_base_url), getString(R.string.channel_appid),
                getString(R.string.channel_channelid), getString(R.string.channel_from_channel),
                getString(R.string.channel_source_channel));
        Channel.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Channel.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Channel.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Channel hears about the destroy before super tears the activity down.
        Channel.onDestroy(this);
        // Cleared only while it still points here, so destroying an older instance after a newer
        // one's onCreate leaves the newer one reachable.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loop runs over a copy, so an observer that adds another during its call causes no
        // ConcurrentModificationException; the added observer hears from the next result on.
        for (ILifecycleObserver observer : new ArrayList<>(observers)) {
            observer.onActivityResult(this, requestCode, resultCode, data);
        }
        Channel.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Leaves the game through the channel, then closes the activity.
     */
    public void onExit() {
        Channel.exit(this);
        // The activity closes right after Channel.exit returns.
        finish();
    }
}

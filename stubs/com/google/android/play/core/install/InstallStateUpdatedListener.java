// Stand-in for Play Core's InstallStateUpdatedListener: receives install progress.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {

    void onStateUpdate(InstallState state);
}

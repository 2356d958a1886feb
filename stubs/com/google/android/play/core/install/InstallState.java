// Stand-in for Play Core's InstallState: one progress report of an update install.
package com.google.android.play.core.install;

/**
 * Concrete, with a public constructor, unlike Play Core's abstract InstallState, and without
 * packageName.
 */
public final class InstallState {

    private final int installStatus;
    private final int installErrorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    public InstallState(int installStatus, int installErrorCode, long bytesDownloaded, long totalBytesToDownload) {
        this.installStatus = installStatus;
        this.installErrorCode = installErrorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public int installStatus() {
        return installStatus;
    }

    public int installErrorCode() {
        return installErrorCode;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}

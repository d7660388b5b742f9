// Stand-in for com.vector.update_app.custom.c, the callback of the app-update check (d) under its
// shrunk names. It is called only when the server has a version newer than the installed app.
package com.vector.update_app.custom;

public interface c {

    /**
     * A newer version can be installed: its version name, what it changes, and whether the
     * update is forced.
     */
    void a(String versionName, String description, boolean force);

    /**
     * A newer version is announced but has no download address yet.
     */
    void a();
}

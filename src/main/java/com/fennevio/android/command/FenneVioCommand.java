/*
 * Base class for this package's background commands. It holds the activity a command runs against
 * and a CommandHandler that subclasses may call with the api response. Subclasses put their work
 * in execute().
 */
package com.fennevio.android.command;

import com.fennevio.android.karaoke.FenneVioActivity;

public abstract class FenneVioCommand {

    private FenneVioActivity activity;
    private CommandHandler handler;

    public FenneVioCommand(FenneVioActivity act, CommandHandler handler) {
        this.activity = act;
        this.handler = handler;
    }

    protected FenneVioActivity getActivity() {
        return activity;
    }

    protected void setActivity(FenneVioActivity activity) {
        this.activity = activity;
    }

    public CommandHandler getHandler() {
        return handler;
    }

    public void setHandler(CommandHandler handler) {
        this.handler = handler;
    }

    /**
     * Subclasses in this package start an AsyncTask here and register it with the activity through
     * setRunningTask.
     */
    public abstract void execute();
}

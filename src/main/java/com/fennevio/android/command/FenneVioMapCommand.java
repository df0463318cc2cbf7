package com.fennevio.android.command;

import com.fennevio.android.karaoke.FenneVioMapActivity;

/**
 * Same contract as FenneVioCommand, but bound to a FenneVioMapActivity. The handler may be
 * null unless a subclass requires it.
 */
public abstract class FenneVioMapCommand {

    private FenneVioMapActivity activity;
    private CommandHandler handler;

    public FenneVioMapCommand(FenneVioMapActivity act, CommandHandler handler) {
        this.activity = act;
        this.handler = handler;
    }

    protected FenneVioMapActivity getActivity() {
        return activity;
    }

    protected void setActivity(FenneVioMapActivity activity) {
        this.activity = activity;
    }

    public CommandHandler getHandler() {
        return handler;
    }

    public void setHandler(CommandHandler handler) {
        this.handler = handler;
    }

    public abstract void execute();
}

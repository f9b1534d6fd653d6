package com.brimemex.tool.console.model;

/**
 * One console line: who logged it, what, and at which level (debug, info, warn, error, ...).
 */
public class ConsoleLog {
    private final String tag;
    private final String msg;
    private final String level;

    /**
     * Any field may be null. ConsoleView shows a null level in the default colour and lists it
     * only under the first tab.
     */
    public ConsoleLog(String tag, String msg, String level) {
        this.tag = tag;
        this.msg = msg;
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }

    public String getLevel() {
        return level;
    }
}

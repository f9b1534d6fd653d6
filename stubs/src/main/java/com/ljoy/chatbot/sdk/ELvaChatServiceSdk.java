package com.ljoy.chatbot.sdk;

/**
 * Stand-in for the AIHelp (Elva) customer-service SDK, which no registry here serves: the vendor's
 * FAQ, chat-bot and agent screens can't be shown, so each call is only kept as the last request
 * (what the user asked to open, for whom) for the host to read.
 */
public final class ELvaChatServiceSdk {
    private static volatile String lastRequest = "";

    private ELvaChatServiceSdk() {
    }

    public static void showFAQs() {
        lastRequest = "faqs";
    }

    /** The bot for a player: name, uid, server, and "1" when the player has paid. */
    public static void showElva(String name, String uid, String serverId, String paid) {
        lastRequest = "elva " + name + " " + uid + " " + serverId + " " + paid;
    }

    public static void showConversation(String uid, String serverId) {
        lastRequest = "conversation " + uid + " " + serverId;
    }

    public static String getLastRequest() {
        return lastRequest;
    }
}

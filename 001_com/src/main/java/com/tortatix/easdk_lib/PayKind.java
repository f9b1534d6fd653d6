package com.tortatix.easdk_lib;

/** How the game's purchases are paid: Google Play, or the Taiwan third-party (web) pay. */
public enum PayKind {
    /**
     * SdkCore's default until init sets a kind.
     */
    Google,
    /**
     * Opens ActivityPayWeb instead of the store.
     */
    Third_TW
}

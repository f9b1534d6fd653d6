package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a guest's recover code outside the app's preferences, as a file in the app's documents
 * on the shared storage (one file a player: the player id and the code), so the player can find it.
 */
public final class RecoverCodeStore {
    private RecoverCodeStore() {
    }

    public static File file(Context context, String playerId) {
        // Lies in the app's own external folder, so no storage permission is needed and it goes
        // away on uninstall.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "recover_code_" + playerId + ".txt");
    }

    public static void save(Context context, String playerId, String code) {
        File file = file(context, playerId);
        // Overwrites any earlier file of the same player.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((playerId + " " + code + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.error("RecoverCodeStore: not saved: " + e.getMessage());
        }
    }
}

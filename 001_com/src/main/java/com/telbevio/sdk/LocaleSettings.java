package com.telbevio.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The SDK's locale pack: texts by resource name that the server sends (LocalePackRequest) and
 * that replace the app's. The pack lies in basePath as pack.json, its id and size in pack.info.
 * The locale index is the pack's id; it changes when a new pack is loaded.
 */
public final class LocaleSettings {
    public static final Object LOCK = new Object();
    private static final LocaleSettings instance = new LocaleSettings();

    public String basePath;
    public int packId;
    public int packSize;
    private int languageId;
    private Map<String, String> texts;
    private final List<SettingsListener> listeners = new ArrayList<SettingsListener>();

    public static LocaleSettings getInstance() {
        return instance;
    }

    /** {pack id, pack size}, both 0 when no pack was loaded. */
    public int[] readPackInfo() {
        int[] info = {0, 0};
        try {
            String[] s = read(new File(basePath, "pack.info")).trim().split(" ");
            info[0] = Integer.parseInt(s[0]);
            info[1] = Integer.parseInt(s[1]);
        } catch (IOException | RuntimeException e) {
        }
        return info;
    }

    public int getLocaleIndex() {
        return packId;
    }

    /** The pack's text for a resource name, or null. */
    public String getText(final String name) {
        synchronized (LOCK) {
            if (texts == null) {
                texts = new HashMap<String, String>();
                try {
                    JSONObject pack = new JSONObject(read(new File(basePath, "pack.json")));
                    for (Iterator<String> keys = pack.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        texts.put(key, pack.getString(key));
                    }
                } catch (IOException | JSONException | RuntimeException e) {
                }
            }
            return texts.get(name);
        }
    }

    /** The language the user picked for the SDK (the server's id; 0 until one is picked). */
    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(final int id) {
        languageId = id;
    }

    /** Makes the uploaded avatar picture with this id the user's. */
    public void uploadAvatar(final Context context, final int avatarId, final ProfileCallback callback) {
        AvatarRequest request = new AvatarRequest(avatarId);
        request.setCallback(callback);
        EventBus.getInstance().post(request);
    }

    public void addListener(final SettingsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final SettingsListener listener) {
        listeners.remove(listener);
    }

    /** Asks for the pack newer than packId; a new one is kept and the listeners are told. */
    public void loadPack(final Context context, final int packId, final ResultCallback<Boolean> callback) {
        LocalePackRequest request = new LocalePackRequest(packId);
        request.setCallback(new ProfileCallback() {
            public void onSuccess(final BaseResponse response) {
                JSONObject data = response.getData();
                JSONObject pack = data == null ? null : data.optJSONObject("t");
                boolean kept = true;
                if (pack != null && data.optInt("i") != LocaleSettings.this.packId) {
                    keepPack(data.optInt("i"), pack);
                    kept = LocaleSettings.this.packId == data.optInt("i");
                }
                if (callback != null) {
                    callback.onResult(kept);
                }
            }

            public void onFailure(final BaseResponse response) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        EventBus.getInstance().post(request);
    }

    private void keepPack(final int id, final JSONObject pack) {
        synchronized (LOCK) {
            try {
                byte[] data = pack.toString().getBytes("UTF-8");
                write(new File(basePath, "pack.json"), data);
                write(new File(basePath, "pack.info"), (id + " " + data.length).getBytes("UTF-8"));
                packId = id;
                packSize = data.length;
                texts = null;
            } catch (IOException e) {
                return;
            }
        }
        for (SettingsListener listener : new ArrayList<SettingsListener>(listeners)) {
            listener.onSettingChanged();
        }
        EventBus.getInstance().postEvent(new SettingsChangedEvent());
    }

    private static String read(final File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static void write(final File file, final byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}

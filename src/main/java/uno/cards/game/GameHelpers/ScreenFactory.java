/*
 * Reads and writes the player name and the music and sound switches in the "Settings_preferences"
 * store. When nothing is stored yet it falls back to "Player" and to on. Every setter flushes at
 * once, and the music setter also makes the UiManager follow the new value.
 */
package uno.cards.game.GameHelpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The player's settings, kept in the app preferences: name, music and sound.
 */
public class ScreenFactory {

    private AssetLoader assets;
    private Preferences preferences;
    private final String nameKey = "PlayerName";
    private final String musicKey = "MusicEnabled";
    private final String soundKey = "SoundEnabled";

    /**
     * Gdx.app must already be set when this is built, because the preferences are opened here.
     */
    ScreenFactory(AssetLoader assets) {
        this.assets = assets;
        preferences = Gdx.app.getPreferences("Settings_preferences");
    }

    public String getPlayerName() {
        return preferences.getString(nameKey, "Player");
    }

    public void setPlayerName(String name) {
        preferences.putString(nameKey, name);
        preferences.flush();
    }

    public boolean isMusicEnabled() {
        return preferences.getBoolean(musicKey, true);
    }

    /**
     * Takes effect at once: the current music starts or stops.
     */
    public void setMusicEnabled(boolean enabled) {
        preferences.putBoolean(musicKey, enabled);
        preferences.flush();
        // This must come after the put, since updateMusic reads the setting back through
        // isMusicEnabled.
        assets.ui.updateMusic();
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean(soundKey, true);
    }

    public void setSoundEnabled(boolean enabled) {
        preferences.putBoolean(soundKey, enabled);
        preferences.flush();
    }
}

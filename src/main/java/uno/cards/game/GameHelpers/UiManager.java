/*
 * Plays sounds and music from the AssetLoader's asset manager, checking the ScreenFactory settings
 * on every call. A sound can be stopped only if the caller keeps the instance playSound returns.
 * Music lives in one field, so a new track stops the old one, and a later change of the setting
 * can start or stop whatever track is current.
 */
package uno.cards.game.GameHelpers;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Plays sounds and music as the settings allow. One music plays at a time.
 */
public class UiManager {

    private AssetLoader assets;
    private Music music;

    UiManager(AssetLoader assets) {
        this.assets = assets;
    }

    /**
     * Throws away the returned sound, for callers that never need to stop it.
     */
    public void play(AssetDescriptor<Sound> soundDesc) {
        playSound(soundDesc);
    }

    /**
     * @return the sound, so that it can be stopped later, or null when sound is off
     */
    public Sound playSound(AssetDescriptor<Sound> soundDesc) {
        if (!assets.screenFactory.isSoundEnabled()) {
            return null;
        }
        Sound sound = assets.assetManager.get(soundDesc);
        sound.play();
        return sound;
    }

    public void stopSound(Sound sound) {
        if (sound != null) {
            sound.stop();
        }
    }

    public void playMusic(AssetDescriptor<Music> musicDesc, boolean loop) {
        if (music != null) {
            music.stop();
        }
        music = assets.assetManager.get(musicDesc);
        music.setLooping(loop);
        // A track set while music is off is stored but stays silent; turning music on later
        // through the settings starts it.
        updateMusic();
    }

    /**
     * Starts or stops the current music to follow the music setting.
     */
    void updateMusic() {
        if (music == null) {
            return;
        }
        if (assets.screenFactory.isMusicEnabled()) {
            music.play();
        } else {
            music.stop();
        }
    }
}

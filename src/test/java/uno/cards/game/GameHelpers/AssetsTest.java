/*
 * Loads the full asset set through the shared test services and checks it in two ways. Every sound
 * or music file is opened by a decoder outside libGDX. A ColorSelector built from the loaded
 * images is clicked in each quadrant to confirm it finds each colour.
 */
package uno.cards.game.GameHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;

import org.junit.Test;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.ColorSelector;
import uno.cards.game.GdxTestSupport;

/**
 * The shipped assets: each one that AssetLoader names loads, and the colour selector's images
 * hold the colours it looks for.
 */
public class AssetsTest {

    @Test
    public void everyAssetLoadsAndEverySoundDecodes() throws Exception {
        AssetLoader assets = GdxTestSupport.loadedAssets(GdxTestSupport.services(false));
        // The 57 descriptors of AssetLoader, plus the skin's atlas and its page.
        assertEquals(59, assets.assetManager.getLoadedAssets());
        // Walks every loaded name and decodes only the audio types; textures and other assets were
        // already covered by the load count.
        for (String name : assets.assetManager.getAssetNames()) {
            Class<?> type = assets.assetManager.getAssetType(name);
            if (type == Sound.class || type == Music.class) {
                // .wav files go through javax.sound's AudioSystem, and anything else through the
                // JLayer Bitstream, which must yield a first frame.
                if (name.endsWith(".wav")) {
                    AudioSystem.getAudioInputStream(Gdx.files.internal(name).file()).close();
                } else {
                    assertNotNull(name, new Bitstream(Gdx.files.internal(name).read()).readFrame());
                }
            }
        }
        // Building a BigCursive font at size 20 checks that the font manager works from the loaded
        // files.
        assertNotNull(assets.fonts.createFont(FontManager.FontType.BigCursive, 20));
    }

    @Test
    public void theSelectorFindsEachColourThenConfirmsIt() {
        AssetLoader assets = GdxTestSupport.loadedAssets(GdxTestSupport.services(false));
        ColorSelector selector = new ColorSelector(assets);
        // Each row gives a click point and the colour expected there. The same selector is reused,
        // so every confirm must leave it finished with the new colour.
        Object[][] quadrants = {
            {380, 300, Card.CardColor.BLUE}, {480, 300, Card.CardColor.YELLOW},
            {380, 180, Card.CardColor.GREEN}, {480, 180, Card.CardColor.RED}
        };
        for (Object[] quadrant : quadrants) {
            // The click is marked with select and then confirmed at the same point.
            selector.select((int) quadrant[0], (int) quadrant[1]);
            selector.confirmSelection((int) quadrant[0], (int) quadrant[1]);
            assertTrue(selector.finished);
            assertEquals(quadrant[2], selector.getSelectedColor());
        }
    }
}

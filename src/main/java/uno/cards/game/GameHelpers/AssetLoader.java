/*
 * Declares the fixed set of asset descriptors for the game's textures, UI skin, language bundle,
 * sounds and music, and owns the libGDX AssetManager that loads them. The descriptors are static
 * and built once in the static initializer, so every instance shares them. Each instance creates
 * its own manager, helper objects and font generators. A caller constructs it after libGDX has
 * started, calls loadAll to queue every descriptor, lets the manager finish loading, then fetches
 * assets by descriptor. dispose releases the loaded assets and the font generators together.
 */
package uno.cards.game.GameHelpers;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Arrays;
import java.util.List;

import uno.cards.game.Utilities.Services;

/**
 * Loads all media assets
 * <p>
 * Each asset is mapped to an asset descriptor that is loaded through the asset manager
 */
public class AssetLoader {
    /**
     * Each descriptor pairs a path under the internal assets folder with the asset type. The
     * manager's default resolver treats these paths as internal files, and the same descriptor
     * object is later passed to the manager to fetch the loaded asset.
     */
    public static final AssetDescriptor<Skin> skinAsset;
    public static final AssetDescriptor<Texture> backgroundAsset;
    public static final AssetDescriptor<Texture> brandNameAsset;

    /**
     * The path is a bundle base name with no extension; the libGDX bundle loader appends locale
     * suffixes and the properties extension to find the files.
     */
    public static final AssetDescriptor<I18NBundle> bundleAsset;
    // All avatar icons
    public static final List<AssetDescriptor<Texture>> avatarAssets;
    public static final AssetDescriptor<Texture> dragonIconAsset;
    // Claim and say uno buttons
    public static final AssetDescriptor<Texture> claimUnoAsset;
    public static final AssetDescriptor<Texture> sayUnoAsset;
    // Sprite sheet of all the cards
    public static final AssetDescriptor<Texture> deckAsset;
    // Image of UNO's backside
    public static final AssetDescriptor<Texture> unoBackAsset;
    // Color selector images
    public static final AssetDescriptor<Texture> normalSelectorAsset;
    public static final AssetDescriptor<Texture> yellowSelectorAsset;
    public static final AssetDescriptor<Texture> greenSelectorAsset;
    public static final AssetDescriptor<Texture> blueSelectorAsset;
    public static final AssetDescriptor<Texture> redSelectorAsset;
    //Rotate
    static final AssetDescriptor<Texture> redRotateAsset;
    /**
     * Like the other rotate, deck-background and time-up descriptors, this one has no access
     * modifier, so only classes in this package can reach it.
     */
    static final AssetDescriptor<Texture> redAnticlockRotateAsset;
    static final AssetDescriptor<Texture> yellowRotateAsset;
    static final AssetDescriptor<Texture> yellowAnticlockRotateAsset;
    static final AssetDescriptor<Texture> greenRotateAsset;
    static final AssetDescriptor<Texture> greenAnticlockRotateAsset;
    static final AssetDescriptor<Texture> blueRotateAsset;
    static final AssetDescriptor<Texture> blueAnticlockRotateAsset;
    static final AssetDescriptor<Texture> wildRotateAsset;
    static final AssetDescriptor<Texture> wildAnticlockRotateAsset;
    // Draw deck background images
    static final AssetDescriptor<Texture> deckGlowAsset;
    static final AssetDescriptor<Texture> deckDarkAsset;
    static final AssetDescriptor<Texture> deckGlowCornerAsset;
    static final AssetDescriptor<Texture> deckDarkCornerAsset;
    public static final AssetDescriptor<Texture> buttonUpAsset;
    public static final AssetDescriptor<Texture> buttonDownAsset;
    public static final AssetDescriptor<Texture> settingsButtonAsset;
    public static final AssetDescriptor<Texture> settingsButtonDarkAsset;
    public static final AssetDescriptor<Texture> achievementsButtonAsset;
    public static final AssetDescriptor<Texture> achievementsButtonDarkAsset;
    public static final AssetDescriptor<Texture> exitButtonAsset;
    public static final AssetDescriptor<Texture> exitButtonDarkAsset;
    public static final AssetDescriptor<Texture> menuGradationAsset;
    public static final AssetDescriptor<Texture> loadingAsset;
    //Sound button click
    public static final AssetDescriptor<Sound> clickSoundAsset;
    public static final AssetDescriptor<Music> backgroundMusicAsset;
    public static final AssetDescriptor<Sound> fanfareSoundAsset;
    public static final AssetDescriptor<Music> firecrackersMusicAsset;
    public static final AssetDescriptor<Music> loseMusicAsset;
    // Time up of the player
    static final AssetDescriptor<Sound> timeUpSoundAsset;

    static {
        // Loading the skin JSON also loads its texture atlas, which the libGDX skin loader looks
        // for by default beside the JSON with the same name and an atlas extension.
        skinAsset = new AssetDescriptor<>("skin/orange/uiskin.json", Skin.class);
        bundleAsset = new AssetDescriptor<>("i18n/LanguageBundle", I18NBundle.class);

        backgroundAsset = new AssetDescriptor<>("images/background.jpg", Texture.class);

        // Arrays.asList gives a fixed-size list, so elements can be replaced but adding or
        // removing throws. List index i holds avatar file pi, so there are 13 avatars at indices 0
        // to 12, and index 12 loads p12.png.
        avatarAssets = Arrays.asList(
                new AssetDescriptor<>("images/avatars/p0.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p1.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p2.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p3.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p4.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p5.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p6.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p7.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p8.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p9.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p10.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p11.png", Texture.class),
                new AssetDescriptor<>("images/avatars/p12.png", Texture.class));

        dragonIconAsset = new AssetDescriptor<>("images/dragon_icon.png", Texture.class);
        claimUnoAsset = new AssetDescriptor<>("images/claim_uno.png", Texture.class);
        sayUnoAsset = new AssetDescriptor<>("images/say_uno.png", Texture.class);
        deckAsset = new AssetDescriptor<>("images/UNO_cards_deck.png", Texture.class);
        unoBackAsset = new AssetDescriptor<>("images/UNO-Back_1.png", Texture.class);

        // These are one neutral image plus one image per card color. loadAll queues them in
        // yellow, blue, green, red order, which differs from this order but does not change what
        // gets loaded.
        normalSelectorAsset = new AssetDescriptor<>("images/ColorSelector/Normal.png", Texture.class);
        yellowSelectorAsset = new AssetDescriptor<>("images/ColorSelector/Yellow.png", Texture.class);
        greenSelectorAsset = new AssetDescriptor<>("images/ColorSelector/Green.png", Texture.class);
        blueSelectorAsset = new AssetDescriptor<>("images/ColorSelector/Blue.png", Texture.class);
        redSelectorAsset = new AssetDescriptor<>("images/ColorSelector/Red.png", Texture.class);

        redRotateAsset = new AssetDescriptor<>("images/RotateIcon/refresh_icon_red.png", Texture.class);
        redAnticlockRotateAsset = new AssetDescriptor<>("images/RotateIcon/refresh_icon_red_anticlock.png", Texture.class);
        yellowRotateAsset = new AssetDescriptor<>("images/RotateIcon/refresh_icon_yellow.png", Texture.class);
        yellowAnticlockRotateAsset = new AssetDescriptor<>("images/RotateIcon/refresh_icon_yellow_anticlock.png", Texture.class);
        greenRotateAsset = new AssetDescriptor<>("images/RotateIcon/refresh_icon_green.png", Texture.class);
        greenAnticlockRotateAsset = new AssetDescriptor<>("images/RotateIcon/refresh_icon_green_anticlock.png", Texture.class);
        blueRotateAsset = new AssetDescriptor<>("images/RotateIcon/refresh_icon_blue.png", Texture.class);
        blueAnticlockRotateAsset = new AssetDescriptor<>("images/RotateIcon/refresh_icon_blue_anticlock.png", Texture.class);
        wildRotateAsset = new AssetDescriptor<>("images/RotateIcon/refresh_icon_wild.png", Texture.class);
        wildAnticlockRotateAsset = new AssetDescriptor<>("images/RotateIcon/refresh_icon_wild_anticlock.png", Texture.class);

        deckGlowAsset = new AssetDescriptor<>("images/GameBoard/deck_background_glow.png", Texture.class);
        deckDarkAsset = new AssetDescriptor<>("images/GameBoard/deck_background_dark.png", Texture.class);
        deckGlowCornerAsset = new AssetDescriptor<>("images/GameBoard/deck_background_glow_corner.png", Texture.class);
        deckDarkCornerAsset = new AssetDescriptor<>("images/GameBoard/deck_background_dark_corner.png", Texture.class);

        brandNameAsset = new AssetDescriptor<>("images/brand_name.png", Texture.class);
        buttonUpAsset = new AssetDescriptor<>("images/MainMenu/button_up.png", Texture.class);
        buttonDownAsset = new AssetDescriptor<>("images/MainMenu/button_down.png", Texture.class);
        settingsButtonAsset = new AssetDescriptor<>("images/MainMenu/settings_btn.png", Texture.class);
        settingsButtonDarkAsset = new AssetDescriptor<>("images/MainMenu/settings_btn_dark.png", Texture.class);
        achievementsButtonAsset = new AssetDescriptor<>("images/MainMenu/achievements_btn.png", Texture.class);
        achievementsButtonDarkAsset = new AssetDescriptor<>("images/MainMenu/achievements_btn_dark.png", Texture.class);
        exitButtonAsset = new AssetDescriptor<>("images/MainMenu/exit_btn.png", Texture.class);
        exitButtonDarkAsset = new AssetDescriptor<>("images/MainMenu/exit_btn_dark.png", Texture.class);
        menuGradationAsset = new AssetDescriptor<>("images/MainMenu/gradation.png", Texture.class);
        loadingAsset = new AssetDescriptor<>("images/loading.png", Texture.class);

        // Sound assets are decoded fully into memory and suit short clips played often, while the
        // Music assets below are streamed from the file, so a long track belongs in a Music
        // descriptor.
        clickSoundAsset = new AssetDescriptor<>("audio/click.wav", Sound.class);
        fanfareSoundAsset = new AssetDescriptor<>("audio/Ta-da-orchestra-fanfare.mp3", Sound.class);

        backgroundMusicAsset = new AssetDescriptor<>("audio/8BitSymphony.mp3", Music.class);
        firecrackersMusicAsset = new AssetDescriptor<>("audio/Firecrackers.mp3", Music.class);
        loseMusicAsset = new AssetDescriptor<>("audio/You-lose-sound-effect.mp3", Music.class);

        timeUpSoundAsset = new AssetDescriptor<>("audio/main_player_time_up.mp3", Sound.class);
    }

    /**
     * These public helper objects are reached by the rest of the game through this loader; they
     * are created once per instance in the constructor.
     */
    public UiManager ui;
    public ScreenFactory screenFactory;
    public GameStats stats;
    public FontManager fonts;
    public Services host;

    // Manages the app assets
    public AssetManager assetManager;

    /**
     * This must run after libGDX has started, because the font generators open internal files
     * through Gdx at construction. host and assetManager are set before this object is handed to
     * UiManager and ScreenFactory, so those constructors can use them. But stats and fonts are
     * still null while those two constructors run, and moving these lines changes what they can
     * see.
     */
    public AssetLoader(Services host) {
        this.host = host;
        assetManager = new AssetManager();
        ui = new UiManager(this);
        screenFactory = new ScreenFactory(this);
        stats = new GameStats();
        fonts = new FontManager();
    }

    /**
     * Queues all assets for loading
     */
    public void loadAll() {
        // Each call only adds the descriptor to the manager's queue. Nothing is usable until the
        // manager's update returns true or finishLoading returns, and asking the manager for an
        // asset before then throws. A missing file is reported during that later loading step, not
        // here.
        assetManager.load(skinAsset);
        assetManager.load(bundleAsset);

        assetManager.load(backgroundAsset);

        // Every avatar is queued up front, so any index of avatarAssets can be fetched once
        // loading ends.
        for (AssetDescriptor<Texture> desc : avatarAssets) {
            assetManager.load(desc);
        }
        assetManager.load(dragonIconAsset);
        assetManager.load(claimUnoAsset);
        assetManager.load(sayUnoAsset);

        assetManager.load(deckAsset);
        assetManager.load(unoBackAsset);

        assetManager.load(normalSelectorAsset);
        assetManager.load(yellowSelectorAsset);
        assetManager.load(blueSelectorAsset);
        assetManager.load(greenSelectorAsset);
        assetManager.load(redSelectorAsset);

        assetManager.load(redRotateAsset);
        assetManager.load(redAnticlockRotateAsset);
        assetManager.load(blueRotateAsset);
        assetManager.load(blueAnticlockRotateAsset);
        assetManager.load(greenRotateAsset);
        assetManager.load(greenAnticlockRotateAsset);
        assetManager.load(yellowRotateAsset);
        assetManager.load(yellowAnticlockRotateAsset);
        assetManager.load(wildRotateAsset);
        assetManager.load(wildAnticlockRotateAsset);

        assetManager.load(deckGlowAsset);
        assetManager.load(deckDarkAsset);
        assetManager.load(deckGlowCornerAsset);
        assetManager.load(deckDarkCornerAsset);

        assetManager.load(brandNameAsset);
        assetManager.load(buttonUpAsset);
        assetManager.load(buttonDownAsset);
        assetManager.load(settingsButtonAsset);
        assetManager.load(settingsButtonDarkAsset);
        assetManager.load(achievementsButtonAsset);
        assetManager.load(achievementsButtonDarkAsset);
        assetManager.load(exitButtonAsset);
        assetManager.load(exitButtonDarkAsset);
        assetManager.load(menuGradationAsset);
        assetManager.load(loadingAsset);

        // The background, firecrackers and lose tracks are Music and the click, fanfare and
        // time-up clips are Sound, matching how each was declared. The type in the descriptor
        // decides which loader the manager uses.
        assetManager.load(clickSoundAsset);
        assetManager.load(backgroundMusicAsset);
        assetManager.load(fanfareSoundAsset);
        assetManager.load(firecrackersMusicAsset);
        assetManager.load(loseMusicAsset);

        assetManager.load(timeUpSoundAsset);
    }

    /**
     * Disposes all loaded assets and font generators
     */
    public void dispose() {
        // Disposing the manager releases every asset it loaded, so textures, sounds and music
        // fetched from it must not be used afterwards. fonts.dispose frees only the two font
        // generators; bitmap fonts returned by createFont are not released here and stay the
        // caller's to dispose.
        assetManager.dispose();
        fonts.dispose();
    }
}

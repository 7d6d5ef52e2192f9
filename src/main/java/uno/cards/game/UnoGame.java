/*
 * The libGDX Game that shows a loading screen until assets finish loading, then the main menu, and
 * passes platform events to the current BaseScreen. An invitation or multiplayer start that
 * arrives before any screen exists is held in pending fields and replayed right after the main
 * menu is set. hideInvitation cancels a held invitation; the other events are dropped when no
 * screen is set. After drawing, render switches to a screen's next or previous screen when that
 * screen's flags ask for it.
 */
package uno.cards.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

import uno.cards.game.GameElements.Player;
import uno.cards.game.GameHelpers.AssetLoader;
import uno.cards.game.Utilities.Services;
import uno.cards.game.screen.BaseScreen;
import uno.cards.game.screen.MainMenuScreen;

public class UnoGame extends Game {

    private SpriteBatch batch;
    private OrthographicCamera camera;
    private Texture loadingTexture;
    private Sprite loadingSprite;
    public AssetLoader assets;
    /**
     * One invitation and one multiplayer start can wait at a time; a later call overwrites an
     * earlier one.
     */
    private boolean pendingMessage = false;
    private String pendingText = null;
    private boolean pendingCards = false;
    private boolean pendingHost = false;
    private ArrayList<Player> pendingCardList = null;
    private Services services;

    public UnoGame(Services services) {
        this.services = services;
    }

    public void notifyScreenStart() {
        // getScreen is cast to BaseScreen, so every screen set on this game must extend it.
        BaseScreen screen = (BaseScreen) getScreen();
        if (screen != null) {
            screen.notifyStart();
        }
    }

    public void showInvitation(String input) {
        BaseScreen screen = (BaseScreen) this.getScreen();
        if (screen != null) {
            screen.showInvitation(input);
        }
        else {
            pendingMessage = true;
            pendingText = input;
        }
    }

    /**
     * Same queueing as showInvitation: only the last call's players and host flag survive.
     */
    public void startMultiplayerGame(ArrayList<Player> players, boolean host){
        BaseScreen screen = (BaseScreen) this.getScreen();
        if (screen != null){
            screen.startMultiplayerGame(players, host);
        }else {
            pendingCards = true;
            // The list itself is held, not copied, so changes made to it before the replay are
            // seen.
            pendingCardList = players;
            pendingHost = host;
        }
    }

    /**
     * Unlike showInvitation and startMultiplayerGame, this call is dropped when no screen is set.
     */
    public void receiveData(byte[] data){
        BaseScreen screen = (BaseScreen) this.getScreen();
        if(screen != null){
            screen.onNetworkMessage(data);
        }
    }

    public void pauseScreen(){
        BaseScreen screen = (BaseScreen) this.getScreen();
        if (screen != null){
            screen.pauseScreen();
        }
    }

    public void onDisconnected(String reason){
        BaseScreen screen = (BaseScreen) this.getScreen();
        if (screen != null){
            screen.onDisconnected(reason);
        }
    }

    public void hideInvitation(){
        BaseScreen screen = (BaseScreen) this.getScreen();
        if (screen != null){
            screen.hideInvitation();
        }else {
            // This clears the flag but leaves pendingText, which render replays only when the flag
            // is set.
            pendingMessage = false;
        }
    }

    @Override
    public void create() {

        assets = new AssetLoader(services);

        // The brand image is loaded synchronously so the loading screen can draw it at once.
        // render then polls assetManager.update() until it reports everything else finished.
        assets.assetManager.load(AssetLoader.brandNameAsset);
        assets.assetManager.finishLoading();

        assets.loadAll();

        camera = new OrthographicCamera();
        // 800x480 world units with y pointing up; the loading layout below uses these coordinates.
        camera.setToOrtho(false, 800, 480);
        camera.update();
        batch = new SpriteBatch();

        loadingTexture = assets.assetManager.get(AssetLoader.brandNameAsset);

        // This texture is created directly, not through the asset manager, so dispose frees it
        // separately.
        loadingSprite = new Sprite(new Texture(Gdx.files.internal("images/loading.png")));
        loadingSprite.setPosition(375, 25);
        loadingSprite.setSize(50, 50);
        loadingSprite.setOriginCenter();

        // prevent back button from closing the app when clicked
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void dispose() {
        assets.dispose();
        batch.dispose();
        loadingSprite.getTexture().dispose();
    }

    @Override
    public void render() {
        // The current screen is drawn before any switch, so a switch takes effect from the next
        // frame.
        super.render();

        BaseScreen screen = (BaseScreen) getScreen();

        if (screen != null) {
            if (screen.switchToNext && screen.getNextScreen() != null) {
                this.setScreen(screen.getNextScreen());
                // Nothing returns to a screen once it is left.
                screen.dispose();
            }
            else if(screen.switchToPrevious && screen.getPreviousScreen() != null) {
                // Going back does not dispose the screen being left, unlike the forward switch.
                this.setScreen(screen.getPreviousScreen());
            }
        } else if (assets.assetManager.update()) {
            this.setScreen(new MainMenuScreen(assets));
            // A screen now exists, so showInvitation forwards directly. pendingMessage itself
            // stays set.
            if (pendingMessage && pendingText != null) {
                showInvitation(pendingText);
                pendingText = null;
            }
            // Neither field is cleared, but this branch runs only while no screen is set, so the
            // replay happens once.
            if (pendingCards && pendingCardList != null) {
                startMultiplayerGame(pendingCardList, pendingHost);
            }
        } else {
            Gdx.gl.glClearColor(0.0F, 0.121F, 0.328F, 1.0F);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            batch.setProjectionMatrix(camera.combined);

            batch.begin();

            batch.draw(loadingTexture, 200, 180, 400, 221);
            loadingSprite.draw(batch);
            // Rotates 2 degrees per frame and wraps at 360: from 358 the next value is (358 + 2) %
            // 360 = 0.
            loadingSprite.setRotation((loadingSprite.getRotation() + 2) % 360);

            batch.end();
        }
    }
}

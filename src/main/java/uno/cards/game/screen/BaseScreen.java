/*
 * Base of every screen: a libGDX Screen and input adapter whose lifecycle methods are empty, so a
 * subclass overrides only what it needs. A screen moves on through changeScreen, which records the
 * next screen and raises switchToNext. The two gradient strips are built on first use and toggled
 * together by pauseScreen and notifyStart. Leaving a screen hides all banners through the host's
 * AdsListener.
 */
package uno.cards.game.screen;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;

import uno.cards.game.GameElements.Player;
import uno.cards.game.GameHelpers.AssetLoader;

/**
 * Common ground of the screens: the switch to the next screen, which UnoGame performs on its
 * next frame, the network callbacks, which do nothing unless a screen overrides them, and the
 * strips where the banners sit.
 */
public abstract class BaseScreen extends InputAdapter implements Screen {

    /**
     * Each subclass must set this before the strips or hide() are used, since they reach the asset
     * manager and the host through it.
     */
    protected AssetLoader context;
    protected I18NBundle bundle;

    public boolean switchToNext = false;
    public boolean switchToPrevious = false;
    private BaseScreen nextScreen;

    private Image bannerActor;
    private Image headerActor;

    protected void changeScreen(BaseScreen next) {
        // The next screen is built at once but shown only when the flag is acted on, so a second
        // call before then replaces it.
        nextScreen = next;
        switchToNext = true;
    }

    public BaseScreen getNextScreen() {
        return nextScreen;
    }

    /**
     * No screen goes back (switchToPrevious is never set), so none keeps the one before it.
     */
    public BaseScreen getPreviousScreen() {
        return null;
    }

    public void showInvitation(String fromPlayer) {
    }

    public void startMultiplayerGame(ArrayList<Player> players, boolean host) {
    }

    public void onNetworkMessage(byte[] data) {
    }

    public void onDisconnected(String reason) {
    }

    public void hideInvitation() {
    }

    /**
     * The activity stopped: the banner strips hide.
     */
    public void pauseScreen() {
        getBannerActor().setVisible(false);
        getHeaderActor().setVisible(false);
    }

    /**
     * The activity started again: the banner strips show.
     */
    public void notifyStart() {
        getBannerActor().setVisible(true);
        getHeaderActor().setVisible(true);
    }

    /**
     * @return the strip along the bottom edge, where the bottom banner sits
     */
    public Actor getBannerActor() {
        if (bannerActor == null) {
            bannerActor = new Image(context.assetManager.get(AssetLoader.menuGradationAsset));
            // At y 0 and 60 high in the 800×480 world, this strip covers the bottom edge; the
            // header at y 420 ends at 480, the top edge.
            bannerActor.setBounds(0, 0, 800, 60);
        }
        return bannerActor;
    }

    /**
     * @return the strip along the top edge, where the top banner sits
     */
    public Actor getHeaderActor() {
        if (headerActor == null) {
            headerActor = new Image(context.assetManager.get(AssetLoader.menuGradationAsset));
            headerActor.setBounds(0, 420, 800, 60);
        }
        return headerActor;
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * The screen is left: its banners go, so the next screen shows only its own.
     */
    @Override
    public void hide() {
        // Every banner hides, not only the ones this screen showed.
        context.host.getAds().hideBanner();
    }

    @Override
    public void dispose() {
    }
}

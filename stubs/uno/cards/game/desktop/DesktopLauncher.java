// Stand-in for the phone on the desktop: an LWJGL3 window hosting the game, with plain stand-in
// Services.
package uno.cards.game.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import uno.cards.game.UnoGame;
import uno.cards.game.Utilities.AdsListener;
import uno.cards.game.Utilities.Services;

/**
 * Desktop start, a stand-in for the phone: an 800x480 window running the game with plain
 * stand-in Services. Sign-in succeeds at once; game-service calls only log, and banners show
 * nowhere.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Card Game");
        config.setWindowedMode(800, 480);
        new Lwjgl3Application(new UnoGame(new DesktopServices()), config);
        // The computer players' schedulers are not daemons, so the process ends here.
        System.exit(0);
    }

    /**
     * Stand-in for the game service and the ad banners on the desktop.
     */
    static class DesktopServices implements Services, AdsListener {
        private boolean signedIn = false;

        private void log(String message) {
            Gdx.app.log("DesktopServices", message);
        }

        @Override
        public boolean isSignedIn() {
            return signedIn;
        }

        @Override
        public void signIn() {
            signedIn = true;
            log("signed in");
        }

        @Override
        public String getGameId() {
            return "desktop-player";
        }

        @Override
        public void createGame() {
            log("createGame");
        }

        @Override
        public void acceptGameRequest() {
            log("acceptGameRequest");
        }

        @Override
        public void findRandomGame(int opponents) {
            log("findRandomGame " + opponents);
        }

        @Override
        public void acceptInvitation() {
            log("acceptInvitation");
        }

        @Override
        public void dismissInvitation() {
            log("dismissInvitation");
        }

        @Override
        public void sendMessage(String peerId, byte[] data) {
            log("sendMessage to " + peerId);
        }

        @Override
        public AdsListener getAds() {
            return this;
        }

        @Override
        public void showBanner(BannerAdId id) {
        }

        @Override
        public void hideBanner() {
        }
    }
}

/*
 * Runs UnoGame end to end on the headless support, with signed-out mock services, by rendering
 * frames and sending taps, dialog clicks and back-key presses. The helpers wait out the loading
 * frame, take the current Stage from the input multiplexer, and read GameScreen's private
 * controller by reflection to set up hands and check turns. The Gdx mocks and the game's stats are
 * shared across tests, so the tests read baseline values before they act, and the shared mock
 * recording exit allows only one test to exit.
 */
package uno.cards.game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.CompPlayer;
import uno.cards.game.GameElements.Player;
import uno.cards.game.GameHelpers.AssetLoader;
import uno.cards.game.GameHelpers.GameController;
import uno.cards.game.GameHelpers.PlayerBase;
import uno.cards.game.GdxTestSupport;
import uno.cards.game.UnoGame;

/**
 * The screens as UnoGame shows them, driven by taps, dialog clicks and the back key.
 */
public class ScreensTest {

    /**
     * A new game for each test, built in start().
     */
    private UnoGame game;

    @Before
    public void start() {
        GdxTestSupport.boot();
        game = new UnoGame(GdxTestSupport.services(false));
        game.create();
        // Both are switched on before every test, so no test depends on what the previous one left
        // in the screen factory.
        game.assets.screenFactory.setMusicEnabled(true);
        game.assets.screenFactory.setSoundEnabled(true);
    }

    private void toMenu() {
        // The loading frame leaves the screen null; this keeps rendering until a screen exists and
        // would hang if none ever appears.
        while (game.getScreen() == null) {
            game.render();
        }
        assertTrue(game.getScreen() instanceof MainMenuScreen);
    }

    private Stage stage() {
        // The processor set last must be an InputMultiplexer whose first entry is the current
        // screen's Stage; otherwise the cast throws.
        return (Stage) ((InputMultiplexer) GdxTestSupport.input()).getProcessors().get(0);
    }

    private String texts() {
        return GdxTestSupport.texts(stage().getRoot());
    }

    private PlayerBase controller() throws ReflectiveOperationException {
        // The current screen must be a GameScreen; the private field is read as it stands, without
        // copying.
        Field field = GameScreen.class.getDeclaredField("gameController");
        field.setAccessible(true);
        return (PlayerBase) field.get(game.getScreen());
    }

    /** From the menu into a dealt game against the computer. */
    private PlayerBase playComputer(String players) throws ReflectiveOperationException {
        toMenu();
        // Tap at (415, 207) opens the dialog whose buttons name the player counts.
        GdxTestSupport.tap(415, 207);
        GdxTestSupport.click(stage(), players);
        // The screen change takes effect during a render, so one frame is needed before the check.
        game.render();
        assertTrue(game.getScreen() instanceof GameScreen);
        PlayerBase controller = controller();
        // Renders until the deal finishes and the human may act; this would loop forever if
        // canPlay never turns true.
        while (!controller.canPlay) {
            game.render();
        }
        return controller;
    }

    @Test
    public void theMenuFollowsTheLoadingFrameAndShowsAQueuedInvitation() {
        // Queued before any screen exists: the first render is only the loading frame, and the
        // menu shows the invitation later.
        game.showInvitation("Ann");
        game.render();
        assertEquals(null, game.getScreen());
        toMenu();
        assertTrue(texts().contains("You got a game invitation from Ann"));
        // The asset manager holds the mock from audio.newMusic, so play can be verified on it
        // directly.
        verify(game.assets.assetManager.get(AssetLoader.backgroundMusicAsset), atLeastOnce()).play();
    }

    @Test
    public void threePlayersAgainstTheComputerAndATappedCardIsPlayed() throws ReflectiveOperationException {
        PlayerBase controller = playComputer("3 players");
        assertTrue(controller instanceof GameController);
        assertEquals(3, controller.hands.size());
        // Seat 0 is the human; seats 1 and 2 are computer players.
        assertFalse(controller.hands.get(0) instanceof CompPlayer);
        assertTrue(controller.hands.get(1) instanceof CompPlayer && controller.hands.get(2) instanceof CompPlayer);
        for (Player hand : controller.hands) {
            assertEquals(7, hand.getCardCount());
        }

        Player human = controller.humanHand;
        // The hand is sorted, so a dealt +4 lies after the added wild: tap the wild itself, left of
        // the next card's edge.
        Card wild = new Card(Card.CardColor.WILD, Card.Number.COLOR_CHANGE, game.assets);
        human.addCard(wild);
        // The render lays out the hand, so the added card has its position before the tap reads
        // getX and getY.
        game.render();
        GdxTestSupport.tap(wild.getX() + 40, wild.getY() + 48);
        assertSame(wild, controller.discardPile.peekTop());
        assertTrue(controller.isHumanChoosingColor());

        // The colour selector: a touch picks a colour, its release on the same colour confirms.
        // Each touch reads a pixmap of the selector's pixels and lets it go.
        Texture normal = game.assets.assetManager.get(AssetLoader.normalSelectorAsset);
        // The spy is loaded back into the real texture, so each consumePixmap returns the real
        // pixmap and the test keeps it to check disposal.
        TextureData data = spy(normal.getTextureData());
        ArrayList<Pixmap> read = new ArrayList<>();
        doAnswer(inv -> {
            read.add((Pixmap) inv.callRealMethod());
            return read.get(read.size() - 1);
        }).when(data).consumePixmap();
        normal.load(data);
        game.render();
        // Tap at (380, 300) goes to screen (380, 180). Down reads one pixmap and up reads a
        // second, so two reads are expected; only the second is checked for disposal. The
        // assertions expect that point to pick blue and pass the turn to seat 1.
        GdxTestSupport.tap(380, 300);
        assertEquals(2, read.size());
        assertTrue(read.get(1).isDisposed());
        assertFalse(controller.isHumanChoosingColor());
        assertEquals(Card.CardColor.BLUE, controller.getCurrentColor());
        assertSame(controller.hands.get(1), controller.getCurrentHand());
    }

    @Test
    public void theBackKeyAsksBeforeAbandoningTheGame() throws ReflectiveOperationException {
        PlayerBase controller = playComputer("2 players");
        GdxTestSupport.input().keyDown(Input.Keys.BACK);
        assertTrue(controller.isPaused());
        GdxTestSupport.click(stage(), "No");
        assertFalse(controller.isPaused());
        game.render();
        assertTrue(game.getScreen() instanceof GameScreen);

        // Stats persist across tests, so the count is taken before the loss.
        int losses = game.assets.stats.getLosses();
        GdxTestSupport.input().keyDown(Input.Keys.BACK);
        // The stage is kept before leaving the screen, to check afterwards that it was emptied.
        Stage table = stage();
        // stage() is evaluated before the click, so this is the same table stage that holds the
        // dialog.
        GdxTestSupport.click(stage(), "Yes");
        game.render();
        assertTrue(game.getScreen() instanceof ResultScreen);
        // The game screen that is left lets go of its stage.
        assertEquals(0, table.getActors().size);
        // Abandoning the game counts as one loss.
        assertEquals(losses + 1, game.assets.stats.getLosses());
        assertTrue(texts().contains("Nobody won"));
    }

    @Test
    public void aWonGameIsStoredAndCountedInAchievements() throws ReflectiveOperationException {
        PlayerBase controller = playComputer("2 players");
        int wins = game.assets.stats.getWins();
        int played = game.assets.stats.getGamesPlayed();
        Player human = controller.humanHand;
        // Empties the hand and gives a single wild, so the next tapped card is the last one and
        // wins.
        while (human.getCardCount() > 0) {
            human.removeCard(human.getCard(0));
        }
        human.addCard(new Card(Card.CardColor.WILD, Card.Number.COLOR_CHANGE, game.assets));
        game.render();
        GdxTestSupport.tap(human.getCard(0).getX() + 20, human.getCard(0).getY() + 48);
        game.render();
        assertTrue(game.getScreen() instanceof ResultScreen);
        assertTrue(texts().contains("You won!"));
        assertEquals(wins + 1, game.assets.stats.getWins());
        verify(game.assets.assetManager.get(AssetLoader.fanfareSoundAsset), atLeastOnce()).play();
        // This is the same mock the support's services return from every getAds call.
        verify(game.assets.host.getAds(), atLeastOnce()).hideBanner();

        // A tap at the centre of the result screen goes back to the menu on the next render.
        GdxTestSupport.tap(400, 240);
        game.render();
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        // The menu tap at (406, 97) shows labels whose counts must include this win and this game.
        GdxTestSupport.tap(406, 97);
        assertTrue(texts().contains("Total wins: " + (wins + 1)));
        assertTrue(texts().contains("Games played: " + (played + 1)));
    }

    @Test
    public void settingsKeepTheNameAndSwitchMusicAndSoundAtOnce() {
        toMenu();
        // The listener answers at once with "Alice", as if typed. This stubbing stays on the
        // shared Input mock for later tests.
        doAnswer(inv -> {
            ((Input.TextInputListener) inv.getArgument(0)).input("Alice");
            return null;
        }).when(Gdx.input).getTextInput(any(), any(), any(), any());
        GdxTestSupport.tap(252, 97);
        GdxTestSupport.click(stage(), "Change player name");
        assertEquals("Alice", game.assets.screenFactory.getPlayerName());
        assertTrue(texts().contains("Hi! Alice"));

        Music music = game.assets.assetManager.get(AssetLoader.backgroundMusicAsset);
        GdxTestSupport.click(stage(), "Music");
        // Turning music off stops the running track; the check box toggle is enough to call stop.
        verify(music).stop();
        assertFalse(game.assets.screenFactory.isMusicEnabled());

        Sound click = game.assets.assetManager.get(AssetLoader.clickSoundAsset);
        GdxTestSupport.click(stage(), "Sound");
        game.assets.ui.play(AssetLoader.clickSoundAsset);
        // never() covers every call on this mock since it was loaded, so no click earlier in this
        // test played it either.
        verify(click, never()).play();
        game.assets.screenFactory.setMusicEnabled(true);
        // Twice: once when the menu first showed and once now on re-enabling.
        verify(music, times(2)).play();
        game.assets.screenFactory.setSoundEnabled(true);
    }

    @Test
    public void exitAsksFirstThenEndsTheApp() {
        toMenu();
        // Tap at (559, 97) asks about exiting; "No" must leave the app running.
        GdxTestSupport.tap(559, 97);
        GdxTestSupport.click(stage(), "No");
        verify(Gdx.app, never()).exit();
        // The back key on the menu asks the same question again.
        GdxTestSupport.input().keyDown(Input.Keys.BACK);
        GdxTestSupport.click(stage(), "Yes");
        // The spied app is shared by the whole JVM, so this exactly-once check holds only while no
        // other test exits.
        verify(Gdx.app).exit();
    }
}

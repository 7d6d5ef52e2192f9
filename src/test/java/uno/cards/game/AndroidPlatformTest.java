/*
 * Robolectric tests that launch real AndroidLauncher activities and drive their UnoGame by hand.
 * GL is mocked so that shaders compile and link, and the helpers run each launcher's posted
 * runnables and then one render per frame. libGDX keeps its backends in static Gdx fields, so use
 * repoints them at one launcher before any of its code runs. This lets several launchers in one
 * process share a single game service. The tests cover the lifecycle, sign-in, three ways into a
 * two-player game, message flow, a peer leaving, and which banners show.
 */
package uno.cards.game;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.RealTimeService;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import uno.cards.game.GameElements.NetworkPlayer;
import uno.cards.game.GameElements.Player;
import uno.cards.game.GameHelpers.GameController;
import uno.cards.game.GameHelpers.PlayerBase;
import uno.cards.game.GameHelpers.RealTimeGameController;
import uno.cards.game.screen.MainMenuScreen;

/**
 * The Android host and its platform layer, with the real UnoGame behind each launcher: the test
 * plays the GL thread's part (mocked GL, queued runnables, render). Several launchers stand for
 * several devices in one process.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {

    private final List<AndroidLauncher> launchers = new ArrayList<>();
    private GL20 gl;

    @Before
    public void setUp() {
        // Gives every media source a 1000 ms duration and no preparation delay, so music players
        // can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        gl = mock(GL20.class);
        // Non-zero shader and program handles, so shader creation looks successful to the game.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGetString(anyInt())).thenReturn("");
        doAnswer(inv -> {
            // Shader queries report 1 for compile and link status and 0 otherwise; the program
            // query below reports only link status as 1. This is enough for the shader programs to
            // build without a real GPU.
            int pname = inv.getArgument(1);
            ((IntBuffer) inv.getArgument(2)).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(inv -> {
            int pname = inv.getArgument(1);
            ((IntBuffer) inv.getArgument(2)).put(0, pname == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
    }

    @After
    public void tearDown() {
        // The service lives as long as the process: sign every device of this test out of it.
        for (AndroidLauncher l : launchers) {
            RealTimeService.disconnect(l.controller.getGameId());
        }
    }

    private ActivityController<AndroidLauncher> launch() {
        // setup() drives the activity through create, start and resume, so its layout and
        // controller exist before any test step.
        ActivityController<AndroidLauncher> c = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launchers.add(c.get());
        return c;
    }

    /** A launched device whose game shows the main menu. */
    private ActivityController<AndroidLauncher> device(boolean signIn) {
        ActivityController<AndroidLauncher> c = launch();
        AndroidLauncher l = c.get();
        // The game's create reads the Gdx statics, so they must point at this launcher first.
        use(l);
        l.game.create();
        // Loads every queued asset before returning, so the first frame already finds them all.
        l.game.assets.assetManager.finishLoading();
        frame(l);
        assertTrue(l.game.getScreen() instanceof MainMenuScreen);
        if (signIn) {
            l.controller.signIn();
        }
        return c;
    }

    private void use(AndroidLauncher l) {
        // These fields are global to the process. Without repointing, one device's code would run
        // against another device's backends.
        Gdx.app = l;
        Gdx.input = l.getInput();
        Gdx.audio = l.getAudio();
        Gdx.files = l.getFiles();
        Gdx.graphics = l.getGraphics();
        Gdx.net = l.getNet();
        Gdx.gl = Gdx.gl20 = gl;
    }

    /** One frame of the GL thread: the posted runnables, then render. */
    private void frame(AndroidLauncher l) {
        use(l);
        // The queue is copied and cleared before running, so runnables posted while these run wait
        // for the next frame, as on the real render thread.
        Array<Runnable> posted = new Array<>(l.getRunnables());
        l.getRunnables().clear();
        for (Runnable r : posted) {
            r.run();
        }
        l.game.render();
    }

    private void frames(int n, AndroidLauncher... ls) {
        for (int i = 0; i < n; i++) {
            // Devices take turns within each round, so a message one device sends is handled by
            // the other in the same round or the next.
            for (AndroidLauncher l : ls) {
                frame(l);
            }
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only the runtime class's own fields, so the name must be declared
        // by the screen class itself, not inherited.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The controller of the game screen the device shows, after checking its seats. */
    private PlayerBase playing(AndroidLauncher l, AndroidLauncher other) throws Exception {
        assertEquals("GameScreen", l.game.getScreen().getClass().getSimpleName());
        PlayerBase game = (PlayerBase) field(l.game.getScreen(), "gameController");
        assertEquals(2, game.hands.size());
        Player local = game.hands.get(0);
        // Exactly Player, not a subclass such as NetworkPlayer, must sit in the first seat.
        assertSame(Player.class, local.getClass());
        assertEquals(l.game.assets.screenFactory.getPlayerName(), local.name);
        assertEquals(l.controller.getGameId(), local.peerId);
        assertTrue(game.hands.get(1) instanceof NetworkPlayer);
        assertEquals(other.controller.getGameId(), game.hands.get(1).peerId);
        return game;
    }

    /** The content view the launcher set: the game view, then the banners. */
    private static ViewGroup layout(AndroidLauncher l) {
        return (ViewGroup) ((ViewGroup) l.findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<View> banners(AndroidLauncher l, int visibility, int... rules) {
        ViewGroup layout = layout(l);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            // getRules() holds one entry per rule verb, non-zero where the rule was added; with no
            // rules given, every AdView with that visibility matches.
            int[] set = ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules();
            boolean match = v instanceof AdView && v.getVisibility() == visibility;
            for (int rule : rules) {
                match &= set[rule] != 0;
            }
            if (match) {
                found.add(v);
            }
        }
        return found;
    }

    @Test
    public void androidStartAndLifecycleReachHelperAndController() {
        ActivityController<AndroidLauncher> c = launch();
        AndroidLauncher l = c.get();
        // The game view plus four hidden banners, since no frame has run to show any.
        assertEquals(5, layout(l).getChildCount());
        assertEquals(4, banners(l, View.GONE).size());
        l.controller.signIn();
        // Drops whatever launching posted, so the counts below start from zero.
        l.getRunnables().clear();

        c.pause().stop();
        assertFalse(l.controller.isSignedIn());
        // No frame runs in this test, so posted runnables only pile up: one after stop, two after
        // start.
        assertEquals("pauseScreen is posted", 1, l.getRunnables().size);
        c.start();
        assertTrue("a remembered sign-in reconnects on start", l.controller.isSignedIn());
        assertEquals("notifyScreenStart is posted", 2, l.getRunnables().size);

        // Both calls must complete without throwing; only the activity result leaves a log line to
        // check.
        l.onRequestPermissionsResult(1, new String[0], new int[0]);
        l.onActivityResult(5, 0, null);
        assertTrue(ShadowLog.getLogsForTag("GameController").stream().anyMatch(e -> e.msg.equals("activity result 5, 0")));
    }

    @Test
    public void signInFromSignedOut() {
        AndroidLauncher l = device(false).get();
        assertFalse(l.controller.isSignedIn());
        // Before sign-in there is no player id, so getGameId is null.
        assertNull(l.controller.getGameId());
        l.controller.signIn();
        assertTrue(l.controller.isSignedIn());
        assertNotNull(l.controller.getGameId());
    }

    @Test
    public void friendsGameRequestStartsOneHostAndOnePeer() throws Exception {
        AndroidLauncher a = device(true).get(), b = device(true).get();
        assertNotEquals(a.controller.getGameId(), b.controller.getGameId());
        a.controller.createGame();
        b.controller.acceptGameRequest();
        // Two frames: one runs the posted room event, and the next lets the screen switch take
        // effect.
        frames(2, a, b);
        // createGame's device is the room's first member, so it hosts with a GameHelpers
        // GameController; the joiner gets a RealTimeGameController.
        assertTrue(playing(a, b) instanceof GameController);
        assertTrue(playing(b, a) instanceof RealTimeGameController);
        // The game screen shows the left and right banners.
        assertEquals(1, banners(a, View.VISIBLE, RelativeLayout.ALIGN_PARENT_LEFT).size());
        assertEquals(1, banners(a, View.VISIBLE, RelativeLayout.ALIGN_PARENT_RIGHT).size());
        assertEquals("the menu's top and bottom banners are gone", 2, banners(a, View.GONE).size());
    }

    @Test
    public void autoMatchOfTwoStartsOneHost() throws Exception {
        AndroidLauncher a = device(true).get(), b = device(true).get();
        a.controller.findRandomGame(1);
        frames(2, a, b);
        // A single seeker finds no match and stays on the menu.
        assertTrue(a.game.getScreen() instanceof MainMenuScreen);
        b.controller.findRandomGame(1);
        frames(2, a, b);
        boolean aHosts = playing(a, b) instanceof GameController;
        boolean bHosts = playing(b, a) instanceof GameController;
        // Exactly one of the two hosts, whichever comes first in the room.
        assertTrue(aHosts ^ bHosts);
    }

    @Test
    public void invitationAcceptedAndAnotherWithdrawn() throws Exception {
        AndroidLauncher a = device(true).get(), b = device(true).get(), c = device(true).get();
        a.controller.createGame();
        // One frame on each invitee runs the posted showInvitation, which sets the dialog field.
        frames(1, b, c);
        assertNotNull(field(b.game.getScreen(), "invitationDialog"));
        assertNotNull(field(c.game.getScreen(), "invitationDialog"));

        b.controller.acceptInvitation();
        // c never answered, yet it must end on the menu with its dialog closed once b has joined.
        frames(2, a, b, c);
        assertTrue(playing(b, a) instanceof RealTimeGameController);
        assertTrue(c.game.getScreen() instanceof MainMenuScreen);
        assertNull("the withdrawn invitation's dialog hides", field(c.game.getScreen(), "invitationDialog"));
    }

    @Test
    public void messagesFlowAndALeavingPeerIsReported() throws Exception {
        AndroidLauncher a = device(true).get();
        ActivityController<AndroidLauncher> bc = device(true);
        AndroidLauncher b = bc.get();
        a.controller.createGame();
        b.controller.acceptGameRequest();
        frames(2, a, b);
        PlayerBase host = playing(a, b), peer = playing(b, a);

        // The peer's "ready" reaches the host, which deals; its moves reach the peer.
        frames(30, a, b);
        // Thirty rounds leave room for the exchange. Afterwards the host's second seat is active,
        // and the peer holds seven cards, sees seven in the other hand and one on the pile.
        assertTrue(host.hands.get(1).active);
        assertEquals(7, peer.humanHand.getCardCount());
        assertEquals(7, peer.hands.get(1).getCardCount());
        assertEquals(1, peer.discardPile.size());

        // Stopping the peer's activity leaves its room, so the host hears the peer leave, and one
        // frame shows the dialog.
        bc.pause().stop();
        frames(1, a);
        Stage stage = (Stage) field(a.game.getScreen(), "stage");
        Dialog dialog = null;
        // If several dialogs are on the stage, the last one found is checked.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Dialog) {
                dialog = (Dialog) actor;
            }
        }
        assertNotNull(dialog);
        assertEquals("Your opponent left the game!", ((Label) dialog.getContentTable().getChildren().get(0)).getText().toString());
    }

    @Test
    public void bannersFollowTheScreens() {
        ActivityController<AndroidLauncher> ac = device(false);
        AndroidLauncher a = ac.get();
        // After a further frame, the menu's top and bottom banners show and the side ones stay
        // hidden.
        frames(1, a);
        assertEquals(1, banners(a, View.VISIBLE, RelativeLayout.ALIGN_PARENT_TOP).size());
        assertEquals(1, banners(a, View.VISIBLE, RelativeLayout.ALIGN_PARENT_BOTTOM).size());
        assertEquals(2, banners(a, View.GONE).size());

        ac.pause().stop();
        // The posted pauseScreen runs in this frame; afterwards all four banners are hidden.
        frames(1, a);
        assertEquals(4, banners(a, View.GONE).size());
    }
}

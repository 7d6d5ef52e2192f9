/*
 * Sets up a headless libGDX runtime once per JVM and gives the screen tests helpers to load
 * assets, fake services and drive input. boot() installs mocks in the Gdx statics: a GL whose
 * shader and program queries report success, a fixed 800x480 screen, audio that hands out a fresh
 * mock per sound or music, a recording Input, and a spied app whose exit does nothing. Because
 * these statics outlive each test, every later helper reads the same mocks. input() depends on
 * that: it reads the processor last set on the Input mock. tap, click and texts act through that
 * processor or walk a stage's actor tree depth-first.
 */
package uno.cards.game;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.nio.IntBuffer;

import org.mockito.ArgumentCaptor;

import uno.cards.game.GameHelpers.AssetLoader;
import uno.cards.game.Utilities.AdsListener;
import uno.cards.game.Utilities.Services;

/**
 * Headless libGDX for the core tests: a mocked GL that compiles every shader, an 800x480 screen,
 * mocked audio and input that can be inspected, and the app spied on so that exit can be seen.
 */
public final class GdxTestSupport {

    private GdxTestSupport() {
    }

    /**
     * Synchronized and idempotent: later calls keep the mocks of the first, so stubbings and
     * recorded calls on them carry over between tests.
     */
    public static synchronized void boot() {
        // The spy installed at the end is still a HeadlessApplication, so this test passes on
        // every call after the first.
        if (Gdx.app instanceof HeadlessApplication && Gdx.gl != null) {
            return;
        }
        // The tests keep their preferences apart from the desktop start's ~/.prefs.
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = ".prefs-test/";
        // The constructor makes itself Gdx.app and fills the other Gdx statics with its own
        // objects; the lines below replace the graphics, audio and input ones, and the empty
        // listener keeps its loop from touching the game.
        new HeadlessApplication(new ApplicationAdapter() { }, config);
        GL20 gl = mock(GL20.class);
        // libGDX takes a handle of 0 from glCreateShader or glCreateProgram as failure, so both
        // return 1 to let every shader compile and link.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGetString(anyInt())).thenReturn("");
        // Writes into slot 0 without moving the buffer: 1 for compile or link status, 0 for any
        // other query. For example, glGetShaderiv(1, GL_COMPILE_STATUS, buf) leaves buf[0] at 1.
        org.mockito.stubbing.Answer<Void> status = inv -> {
            int name = inv.getArgument(1);
            IntBuffer out = inv.getArgument(2);
            out.put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        };
        // doAnswer is needed because these GL methods return void.
        org.mockito.Mockito.doAnswer(status).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
        org.mockito.Mockito.doAnswer(status).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
        // Both statics get the same mock, since libGDX code reads either one.
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Graphics graphics = mock(Graphics.class);
        // The back-buffer sizes match the logical ones, so viewports and the y flip in tap both
        // work on the same 480-pixel height.
        when(graphics.getWidth()).thenReturn(800);
        when(graphics.getHeight()).thenReturn(480);
        when(graphics.getBackBufferWidth()).thenReturn(800);
        when(graphics.getBackBufferHeight()).thenReturn(480);
        Gdx.graphics = graphics;
        Audio audio = mock(Audio.class);
        // thenAnswer builds a new mock on each call, so every loaded sound or music asset is its
        // own mock and its play or stop calls can be verified apart.
        when(audio.newSound(any())).thenAnswer(inv -> mock(Sound.class));
        when(audio.newMusic(any())).thenAnswer(inv -> mock(Music.class));
        Gdx.audio = audio;
        Gdx.input = mock(Input.class);
        // exit is stubbed with doNothing().when(...), because when(app.exit()) would run the real
        // exit on the spy; tests can then verify exit while the JVM keeps running.
        Gdx.app = spy(Gdx.app);
        doNothing().when(Gdx.app).exit();
    }

    /**
     * Every asset loaded, as UnoGame has them once its loading frame ends.
     */
    public static AssetLoader loadedAssets(Services services) {
        // Runs boot first, so textures and sounds are created against the mocked GL and audio.
        boot();
        AssetLoader assets = new AssetLoader(services);
        assets.loadAll();
        // finishLoading blocks until every queued asset is loaded, so the returned loader can
        // serve any asset at once.
        assets.assetManager.finishLoading();
        return assets;
    }

    /**
     * Services that record nothing but hand out mocked banners; sign-in state as given.
     */
    public static Services services(boolean signedIn) {
        Services services = mock(Services.class);
        // Unstubbed methods do nothing or return null, so sign-in, matches and messages never
        // happen.
        when(services.isSignedIn()).thenReturn(signedIn);
        // thenReturn gives the same AdsListener mock on every call, so a test can verify banner
        // calls through a later getAds().
        when(services.getAds()).thenReturn(mock(AdsListener.class));
        return services;
    }

    /**
     * @return the input processor set last
     */
    public static InputProcessor input() {
        ArgumentCaptor<InputProcessor> captor = ArgumentCaptor.forClass(InputProcessor.class);
        // Fails unless setInputProcessor was called at least once on the shared mock. Calls from
        // earlier tests also count, and getValue returns the latest one.
        verify(Gdx.input, atLeastOnce()).setInputProcessor(captor.capture());
        return captor.getValue();
    }

    /**
     * A tap at a point of the 800x480 world, y up.
     */
    public static void tap(float x, float y) {
        InputProcessor processor = input();
        // Flips y-up world coordinates to y-down screen coordinates and truncates them: tap(415,
        // 207) becomes touchDown(415, 273). Up follows down at the same point, with no render
        // between them.
        processor.touchDown((int) x, (int) (480 - y), 0, Input.Buttons.LEFT);
        processor.touchUp((int) x, (int) (480 - y), 0, Input.Buttons.LEFT);
    }

    /**
     * Clicks the button (or check box) whose text is given, as a tap on it would.
     */
    public static void click(Stage stage, String text) {
        Button button = find(stage.getRoot(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        // toggle flips the checked state and fires a ChangeEvent, so only ChangeListener handlers
        // react; a ClickListener would see nothing, and a check box stays flipped.
        button.toggle();
    }

    /**
     * Depth-first in child order, with no visibility check. The first TextButton (check boxes
     * included) whose text equals the argument exactly wins, so with duplicate texts the earlier
     * actor in the tree is found.
     */
    private static Button find(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) {
                return (Button) actor;
            }
            if (actor instanceof Group) {
                Button found = find((Group) actor, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return all label texts on the stage, joined by new lines
     */
    public static String texts(Group group) {
        // Depth-first, with no visibility check. A label inside a TextButton's table counts too,
        // so button texts show up. Actors that are neither labels nor groups are skipped. A root
        // holding Label "A" and a table with Label "B" gives "A\nB\n".
        StringBuilder all = new StringBuilder();
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label) {
                all.append(((Label) actor).getText()).append('\n');
            } else if (actor instanceof Group) {
                all.append(texts((Group) actor));
            }
        }
        return all.toString();
    }
}

/*
 * Ends a game. show() reads the PlayerBase's winner and abort state once, picks the message,
 * updates the win or loss count and starts the ending sounds. It then builds a stage with the
 * background and two labels. Input goes to the stage first and then to this screen. There, a touch
 * released anywhere or the back key asks for a fresh MainMenuScreen through changeScreen.
 */
package uno.cards.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FillViewport;

import uno.cards.game.GameElements.Player;
import uno.cards.game.GameHelpers.AssetLoader;
import uno.cards.game.GameHelpers.PlayerBase;

/**
 * Shows who won, plays the win or lose sound and stores the result. A tap or the back key
 * returns to a new main menu.
 */
class ResultScreen extends BaseScreen {

    private PlayerBase controller;
    private Stage stage;

    ResultScreen(PlayerBase controller, AssetLoader ctx) {
        this.controller = controller;
        context = ctx;
        bundle = context.assetManager.get(AssetLoader.bundleAsset);
        // A fixed 800×480 world filled to the screen, the same size the background and the banner
        // strips are laid out in.
        FillViewport p = new FillViewport(800, 480, new OrthographicCamera());
        p.update(800, 480, true);
        stage = new Stage(p);
    }

    @Override
    public void show() {
        Player winner = controller.getWinner();
        // Compared by identity with the human's hand, so only this device's own player counts as a
        // win.
        boolean won = winner != null && winner == controller.humanHand;
        String text;
        // aborted marks a game that broke off; abortReason tells why.
        if (controller.aborted) {
            text = controller.abortReason;
        } else if (won) {
            text = bundle.get("you_won");
        } else if (winner != null) {
            text = bundle.format("player_won", winner.name);
        } else {
            text = bundle.get("nobody_won");
        }

        // The stats depend on won alone. An aborted game, one nobody won and one another player
        // won all add a loss.
        if (won) {
            context.stats.setWins(context.stats.getWins() + 1);
            context.ui.play(AssetLoader.fanfareSoundAsset);
            // Started without looping, so it plays once; playMusic stops any music still playing
            // first.
            context.ui.playMusic(AssetLoader.firecrackersMusicAsset, false);
        } else {
            context.stats.setLosses(context.stats.getLosses() + 1);
            context.ui.playMusic(AssetLoader.loseMusicAsset, false);
        }

        Image background = new Image(context.assetManager.get(AssetLoader.backgroundAsset));
        background.setSize(800, 480);
        stage.addActor(background);

        Skin skin = context.assetManager.get(AssetLoader.skinAsset);
        Table table = new Table();
        table.setFillParent(true);
        table.add(new Label(text, skin)).pad(20);
        table.row();
        table.add(new Label(bundle.get("tap_to_continue"), skin));
        stage.addActor(table);

        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        // The stage comes first, so its actors see input before this screen's touchUp, which
        // consumes every release.
        inputMultiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    private void backToMenu() {
        // Guards against repeated taps: once a switch is pending, further touches build no more
        // menus.
        if (!switchToNext) {
            changeScreen(new MainMenuScreen(context));
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        backToMenu();
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            backToMenu();
            return true;
        }
        // Other keys are left unhandled for any later processor.
        return false;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.187f, 0.246f, 0.621f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}

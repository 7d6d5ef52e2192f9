/*
 * Runs one card game session on a fixed 800x480 view: it builds the camera, sprite batch and
 * scene2d stage, picks a local or real-time controller, and each frame draws the table from that
 * controller's state through TableRenderer before advancing it. Input passes through the stage,
 * then this screen's Back key handling, then TouchInputHandler, which drives the controller.
 * Network bytes go straight to the controller. Both the exit prompt and a disconnect pause the
 * controller and show a dialog that can lead to ResultScreen.
 */
package uno.cards.game.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.FillViewport;

import java.util.ArrayList;

import uno.cards.game.GameElements.Player;
import uno.cards.game.GameHelpers.AssetLoader;
import uno.cards.game.GameHelpers.GameController;
import uno.cards.game.GameHelpers.PlayerBase;
import uno.cards.game.GameHelpers.RealTimeGameController;
import uno.cards.game.GameHelpers.TableRenderer;
import uno.cards.game.GameHelpers.TouchInputHandler;
import uno.cards.game.Utilities.AdsListener;

class GameScreen extends BaseScreen {
	
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private Stage stage;
	private PlayerBase gameController;
	private TableRenderer boardRenderer;
	/**
	 * Set by the first onDisconnected call so that later disconnect notices do not stack more
	 * dialogs.
	 */
	private boolean disconnected = false;
	
	/**
	 * Local game, not hosted for peers.
	 */
	GameScreen(ArrayList<Player> hands, AssetLoader ctx) {
		// Delegates with local = true and host = false.
		this(hands, ctx, true, false);
	}

	/**
	 * When local is true, a GameController is built with the host flag; otherwise a
	 * RealTimeGameController is built and host is not used.
	 */
	GameScreen(ArrayList<Player> hands, AssetLoader ctx, boolean local, boolean host) {
		context = ctx;
		Gdx.app.setLogLevel(Application.LOG_DEBUG);
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 800, 480);
		camera.update();
		batch = new SpriteBatch();
		FillViewport p = new FillViewport(800, 480, camera);
		// Passing true centres the camera on the 800x480 world so that drawing coordinates start
		// at the lower-left corner.
		p.update(800, 480, true);
		stage = new Stage(p);

		if(local)
			gameController = new GameController(camera, hands, ctx, host);
		else
			gameController = new RealTimeGameController(camera, hands, ctx);

		// The renderer is built after the controller because it takes the controller's hands list.
		boardRenderer = new TableRenderer(batch, gameController.hands, camera, context);

		// Order matters: the stage sees events first so dialog buttons take touches before the
		// table does, then this screen handles keys, and the touch handler comes last.
		InputMultiplexer inputMultiplexer = new InputMultiplexer();
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(this);
		inputMultiplexer.addProcessor(new TouchInputHandler(gameController));

		Gdx.input.setInputProcessor(inputMultiplexer);
	}

	private void confirmExit() {
		// pause() here is paired with resume() on "No", so both must change together.
		gameController.pause();
		Dialog	dialog = new Dialog("Exit", context.assetManager.get(AssetLoader.skinAsset)) {
			@Override
			protected void result(Object object) {
				// The object is the value given to button(): true for Yes and false for No.
				if (object.equals(true))
					changeScreen(new ResultScreen(gameController, context));
				else
					gameController.resume();
			}
		};
		dialog.padLeft(50);
		dialog.padRight(50);
		dialog.padBottom(10);
		dialog.text("Are you sure want to abandon this game");
		dialog.button("Yes", true);
		dialog.button("No", false);
		dialog.show(stage);
	}
	
	@Override
	public void onNetworkMessage(byte[] data) {
		gameController.receiveData(data);
	}

	@Override
	public void onDisconnected(String reason) {
		if(!disconnected) {
			disconnected = true;
			gameController.pause();
			Dialog	dialog = new Dialog("Disconnected!!", context.assetManager.get(AssetLoader.skinAsset)) {
				@Override
				protected void result(Object object) {
					// The abort flag and reason are set before ResultScreen is built so that the
					// results screen sees them; the reason "OtherPlayer" picks the opponent-left
					// text.
					gameController.aborted = true;
					if(reason.equals("OtherPlayer"))
						gameController.abortReason = "Your opponent left game";
					else
						gameController.abortReason = "You are disconnected";
					changeScreen(new ResultScreen(gameController, context));
				}
			};
			dialog.padLeft(50);
			dialog.padRight(50);
			dialog.padBottom(10);
			if(reason.equals("OtherPlayer")) {
				dialog.text("Your opponent left the game!");
			} else {
				dialog.text("There is some connectivity issue with this game!");
			}

			dialog.button("Exit", true);
			dialog.show(stage);
		}
	}
	
	@Override
	public void dispose() {
		batch.dispose();
		stage.dispose();
		boardRenderer.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		// Returning true consumes Back, so TouchInputHandler after this screen never receives it.
		if (keycode == Input.Keys.BACK) {
			confirmExit();
			return true;
		}
		return false;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.3f, 0.3f, 0.3f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.setProjectionMatrix(camera.combined);

		batch.begin();
		// Draw order sets layering: background, piles, hands, then the colour selector or the
		// colour selector, then indicators.
		batch.draw(context.assetManager.get(AssetLoader.backgroundAsset), 0, 0, 800, 480);
		boardRenderer.drawDrawPile(gameController.drawPile);
		boardRenderer.drawScatteredDeck(gameController.discardPile);
		boardRenderer.layoutHands(gameController.getCurrentHand());

		// While the human is picking a colour, the selector is drawn in place of the colour and
		// direction indicator.
		if (!gameController.isHumanChoosingColor()) {
			boardRenderer.drawColorIndicator(gameController.clockwise, gameController.getCurrentColor(), gameController.isPaused());
		} else {
			gameController.colorSelector.draw(batch);
		}

		boardRenderer.drawPlayerIndicators();
		batch.end();
		// The timer is drawn after batch.end(), outside the sprite batch pass.
		boardRenderer.drawTimer(gameController.getCurrentHand(), gameController.getTimePercent());

		// Polled every frame. Once the controller reports the game over, the screen moves to results.
		gameController.update();
		if (gameController.isGameOver()) {
			changeScreen(new ResultScreen(gameController, context));
		}

		// The stage is drawn last so that open dialogs sit above the table.
		stage.act();
		stage.draw();
	}
	
	@Override
	public void show() {
		// Banner slots depend on the player count: 2 players get left and right banners, 3 or 5
		// get a top banner, and any other count gets none.
		switch (gameController.hands.size()) {
		case 2:
			context.host.getAds().showBanner(AdsListener.BannerAdId.GamePlayLeft);
			context.host.getAds().showBanner(AdsListener.BannerAdId.GamePlayRight);
			break;
		case 3:
		case 5:
			context.host.getAds().showBanner(AdsListener.BannerAdId.GamePlayTop);
			break;
		}
	}
	
}

/*
 * Builds and runs the main menu. show() lays out the background, the logo, three text buttons for
 * computer, friends and random online play, and three image buttons for settings, achievements and
 * exit, then binds their listeners. Each button opens a scene2d Dialog whose result(Object)
 * receives the value passed to button(...), and several use -1 as "back". Online choices first
 * check sign-in and then delegate to context.host. The host also calls back into this screen to
 * show or hide invitations, start a multiplayer game, or deliver network messages. render() shows
 * or hides ad banners each frame according to the banner actor's visibility.
 */
package uno.cards.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.FillViewport;

import java.util.ArrayList;

import uno.cards.game.GameElements.CompPlayer;
import uno.cards.game.GameElements.Player;
import uno.cards.game.GameHelpers.AssetLoader;
import uno.cards.game.GameHelpers.FontManager;
import uno.cards.game.Utilities.AdsListener;
import uno.cards.game.Utilities.MessageCodec;
import uno.cards.game.Utilities.NetworkMessage;

public class MainMenuScreen extends BaseScreen {

	private Stage stage;
	private Skin skin;
	/**
	 * Tag used for Gdx.app.log output from onNetworkMessage.
	 */
	private String	logTag = "MainMenuScreen";
	
	private Button playComputerButton;
	private Button playFriendsButton;
	private Button playRandomButton;
	private Button settingsButton;
	private Button achievementsButton;
	private Button exitButton;

	/**
	 * Holds the invitation dialog currently open, or null when there is none.
	 */
	private Dialog	invitationDialog;
	
	
	/**
	 * Only the stage and the text bundle are set up here; skin and every widget are created in
	 * show().
	 */
	public MainMenuScreen(AssetLoader ctx) {
		this.context = ctx;
		FillViewport p = new FillViewport(800, 480, new OrthographicCamera());
		p.update(800, 480, true);
		stage = new Stage(p);

		bundle = context.assetManager.get(AssetLoader.bundleAsset);
	}
	
	/**
	 * The human Player goes at index 0, followed by players - 1 CompPlayers; for example, 4 gives
	 * one Player and three CompPlayers. The two-argument GameScreen constructor makes the game
	 * local and not hosted.
	 */
	private void startGame(int players) {
		ArrayList<Player> playerList = new ArrayList<>();
		playerList.add(new Player(context.screenFactory.getPlayerName(), context));
		for (int i = 1; i < players; i++) {
			playerList.add(new CompPlayer(context));
		}
		changeScreen(new GameScreen(playerList, context));
	}
	
	/**
	 * Must run after show() has created the button fields and loaded skin, because each line
	 * dereferences them.
	 */
	private void bindButtons() {
		
		playComputerButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Dialog	gameTypeSelector = new Dialog(bundle.get("play_with_computer"), skin) {
					@Override
					protected void result(Object object) {
						// -1 is Back; any other value is a player count from 2 to 6, boxed as an
						// Integer, so the cast below unboxes it.
						if (object.equals(-1)) {
							hide();
							return;
						}
						startGame((int) object);
					}
				};
				gameTypeSelector.text(new Label(bundle.get("select_number_of_players"), skin));
				gameTypeSelector.button(bundle.get("2p"), 2);
				gameTypeSelector.button(bundle.get("3p"), 3);
				gameTypeSelector.button(bundle.get("4p"), 4);
				gameTypeSelector.getButtonTable().row();
				gameTypeSelector.button(bundle.get("5p"), 5);
				gameTypeSelector.button(bundle.get("6p"), 6);
				gameTypeSelector.button(bundle.get("back"), -1);
				gameTypeSelector.show(stage);
			}
		});

		playFriendsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Both online options require sign-in; if the user is not signed in, the sign-in
				// prompt appears instead of the game dialog.
				if(!context.host.isSignedIn()) {
					showSignInDialog();
					return;
				}
				Dialog	dialog = new Dialog(bundle.get("play_with_friends"), skin) {
					@Override
					protected void result(Object object) {
						if (object.equals(-1)) {
							hide();
							return;
						}
						// 1 creates a new game and 2 accepts a pending request; -1 is handled
						// above.
						if (object.equals(1)) {
							context.host.createGame();
						} else if (object.equals(2)) {
							context.host.acceptGameRequest();
						}
					}
				};
				dialog.text(new Label("Your games id is : "+context.host.getGameId(), skin));
				dialog.button(bundle.get("create_new_game"), 1);
				dialog.getButtonTable().row();
				dialog.button(bundle.get("accept_game_request"), 2);
				dialog.getButtonTable().row();
				dialog.button(bundle.get("back"), -1);
				dialog.show(stage);
			}
		});

		playRandomButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(!context.host.isSignedIn()) {
					showSignInDialog();
					return;
				}
				Dialog	gameTypeSelector = new Dialog(bundle.get("play_with_random_players"), skin) {
					@Override
					protected void result(Object object) {
						if (object.equals(-1)) {
							hide();
							return;
						}
						// The host receives the chosen count minus one; for example, picking 4p
						// passes 3.
						context.host.findRandomGame((int) object-1);
					}
				};
				gameTypeSelector.text(new Label(bundle.get("select_number_of_players"), skin));
				gameTypeSelector.button(bundle.get("2p"), 2);
				gameTypeSelector.button(bundle.get("3p"), 3);
				gameTypeSelector.button(bundle.get("4p"), 4);
				gameTypeSelector.getButtonTable().row();
				gameTypeSelector.button(bundle.get("5p"), 5);
				gameTypeSelector.button(bundle.get("6p"), 6);
				gameTypeSelector.button(bundle.get("back"), -1);
				gameTypeSelector.show(stage);
			}
		});

		exitButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) { showExitDialog(); }
		});

		// These widgets are made once per bindButtons call, outside the listener, so every opening
		// of the settings dialog reuses the same boxes and label. That keeps their state and lets
		// the name callback update the greeting shown in the dialog.
		final CheckBox	musicCheck = new CheckBox(bundle.get("play_music"), skin);
		final CheckBox	soundCheck = new CheckBox(bundle.get("play_sound"), skin);
		musicCheck.setChecked(context.screenFactory.isMusicEnabled());
		soundCheck.setChecked(context.screenFactory.isSoundEnabled());
		final Label		greeting = new Label("Hi! "+context.screenFactory.getPlayerName(), skin);
		settingsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Dialog	dialog = new Dialog(bundle.get("settings"), skin) {
					@Override
					protected void result(Object object) {
						if (object.equals(0)) {
							// Text input returns through the listener: a confirmed name is saved
							// and the greeting is rebuilt from the "hi_player" format; cancelling
							// changes nothing.
							Gdx.input.getTextInput(new Input.TextInputListener() {
								@Override
								public void input(String text) {
									context.screenFactory.setPlayerName(text);
									greeting.setText(bundle.format("hi_player", text));
								}
								@Override
								public void canceled() { }
							}, bundle.get("enter_your_name"), context.screenFactory.getPlayerName(), "");
							// cancel() stops this result from closing the dialog; only Done (-1),
							// which matches no branch, lets it close.
							cancel();
						} else if (object.equals(1)) {
							// The checkbox itself is the dialog button, so isChecked() reads the
							// state the same click has just toggled.
							context.screenFactory.setMusicEnabled(musicCheck.isChecked());
							cancel();
						} else if (object.equals(2)) {
							context.screenFactory.setSoundEnabled(soundCheck.isChecked());
							cancel();
						}
					}
				};
				dialog.pad(35, 50, 5, 50);
				dialog.text(greeting);
				dialog.button(bundle.get("change_player_name"), 0);
				dialog.getButtonTable().row();
				dialog.button(musicCheck, 1);
				dialog.getButtonTable().row();
				dialog.button(soundCheck, 2);
				dialog.getButtonTable().row();
				dialog.button(bundle.get("done"), -1);
				dialog.show(stage);
			}
		});
		
		achievementsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Dialog	dialog = new Dialog(bundle.get("achievements"), skin) {
					// No action on result; pressing OK simply closes the dialog.
					@Override
					protected void result(Object object) {
						
					}
				};
				
				dialog.padLeft(50);
				dialog.padRight(50);
				// Each line joins a localized label with the current count from context.stats.
				dialog.text(bundle.get("total_wins") + context.stats.getWins());
				dialog.getContentTable().row();
				dialog.text(bundle.get("games_played") + context.stats.getGamesPlayed());
				dialog.button(bundle.get("ok"), true);
				dialog.show(stage);
			}
		});
		
	}

	private void showExitDialog() {
		Dialog	dialog = new Dialog(bundle.get("exit"), skin) {
			@Override
			protected void result(Object object) {
				// Only Yes quits the application; No just closes the dialog.
				if (object.equals(true)) Gdx.app.exit();
			}
		};

		dialog.text(bundle.get("are_you_sure_want_to_exit"));
		dialog.button(bundle.get("yes"), true);
		dialog.button(bundle.get("no"), false);
		dialog.show(stage);
	}

	private void showSignInDialog() {
		Dialog	dialog = new Dialog(bundle.get("sign_in_to_game_services"), skin) {
			@Override
			protected void result(Object object) {
				// Yes starts host sign-in; No closes the dialog without signing in.
				if (object.equals(true)) context.host.signIn();
			}
		};

		dialog.text(bundle.get("seems_you_are_not_signed_in"));
		dialog.getContentTable().row();
		dialog.text(bundle.get("do_you_want_to_signin_to_game_service"));
		dialog.button(bundle.get("yes"), true);
		dialog.button(bundle.get("no"), false);
		dialog.show(stage);
	}

	@Override
	public void showInvitation(String fromPlayer) {
		// Kept in a field so hideInvitation() can close it later. A newer invitation hides the
		// older one first.
		hideInvitation();
		invitationDialog = new Dialog(bundle.get("new_invitation"), skin) {
			@Override
			protected void result(Object object) {
				if (object.equals(true)) {
					context.host.acceptInvitation();
				}
			}
		};
		invitationDialog.text(bundle.get("you_got_game_invitation_from") + fromPlayer);
		invitationDialog.getContentTable().row();
		invitationDialog.text(bundle.get("accept_invitation"));
		invitationDialog.button(bundle.get("yes"), true);
		invitationDialog.button(bundle.get("no"), false);
		invitationDialog.show(stage);
	}

	@Override
	public void startMultiplayerGame(ArrayList<Player> players, boolean host) {
		// The host flag fills GameScreen's local parameter and true fills its host parameter, so a
		// hosting device gets a GameController and any other device gets a RealTimeGameController.
		changeScreen(new GameScreen(players, context, host, true));
	}

	@Override
	public void onNetworkMessage(byte[] data) {
		// A null decode result is only logged and otherwise ignored.
		NetworkMessage msg = MessageCodec.decode(data);
		if (msg == null) {
			Gdx.app.log(logTag, "RealTimeMessage received is null");
		} else {
			Gdx.app.log(logTag, "RealTimeMessage received, ID: " + msg.messageId);
			switch (msg.messageId) {
				// Message id 8 dismisses the pending invitation through the host; all other ids
				// are only logged.
				case 8:
					context.host.dismissInvitation();
					break;
			}
		}
	}

	@Override
	public void dispose() {
		stage.dispose();
	}

	@Override
	public void hideInvitation() {
		// The null check makes repeated calls harmless, which lets showInvitation call this even
		// when no dialog is open.
		if(invitationDialog != null) {
			invitationDialog.hide();
			invitationDialog = null;
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.BACK) {
			showExitDialog();
			return true;
		}
		return false;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.187f, 0.246f, 0.621f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();

		// Checked every frame: while the banner actor is visible, the bottom and top banners are
		// requested; otherwise all banners are hidden.
		if(getBannerActor().isVisible()) {
			context.host.getAds().showBanner(AdsListener.BannerAdId.GamePlayBottom);
			context.host.getAds().showBanner(AdsListener.BannerAdId.GamePlayTop);
		} else {
			context.host.getAds().hideBanner();
		}
	}

	@Override
	public void show() {
		context.ui.playMusic(AssetLoader.backgroundMusicAsset, true);

		// Actors draw in the order they are added: background first, then logo and buttons, with
		// the banner and header actors added last so they draw on top.
		Image backgroundImage = new Image(context.assetManager.get(AssetLoader.backgroundAsset));
		backgroundImage.setSize(800, 480);
		stage.addActor(backgroundImage);
		
		Image brandNameImage = new Image(context.assetManager.get(AssetLoader.brandNameAsset));
		brandNameImage.setSize(250, 138);
		brandNameImage.setPosition(285, 280);
		stage.addActor(brandNameImage);
		
		skin = context.assetManager.get(AssetLoader.skinAsset);

		TextButton.TextButtonStyle	style = new TextButton.TextButtonStyle();
		BitmapFont f = context.fonts.createFont(FontManager.FontType.NormalText, 22);
		// If createFont returns null, style.font is left unset.
		if (f != null) {
		    style.font = f;
		}
		// All three text buttons share this one style, so changing it changes all of them.
		style.up = new TextureRegionDrawable(new TextureRegion(context.assetManager.get(AssetLoader.buttonUpAsset)));
		style.down = new TextureRegionDrawable(new TextureRegion(context.assetManager.get(AssetLoader.buttonDownAsset)));
		playComputerButton = new TextButton(bundle.get("play_with_computer"), style);
		playComputerButton.setSize(230, 95);
		playComputerButton.setPosition(300, 160);
		stage.addActor(playComputerButton);

		playFriendsButton = new TextButton(bundle.get("play_with_friends"), style);
		playFriendsButton.setSize(230, 95);
		playFriendsButton.setPosition(35, 160);
		stage.addActor(playFriendsButton);

		playRandomButton = new TextButton(bundle.get("online_multiplayer"), style);
		playRandomButton.setSize(230, 95);
		playRandomButton.setPosition(560, 160);
		stage.addActor(playRandomButton);

		settingsButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(context.assetManager.get(AssetLoader.settingsButtonAsset))),
										 new TextureRegionDrawable(new TextureRegion(context.assetManager.get(AssetLoader.settingsButtonDarkAsset))));
		settingsButton.setPosition(213, 60);
		settingsButton.setSize(79, 75);
		stage.addActor(settingsButton);

		achievementsButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(context.assetManager.get(AssetLoader.achievementsButtonAsset))),
				new TextureRegionDrawable(new TextureRegion(context.assetManager.get(AssetLoader.achievementsButtonDarkAsset))));
		achievementsButton.setPosition(367, 60);
		achievementsButton.setSize(79, 75);
		stage.addActor(achievementsButton);

		exitButton = new ImageButton(new TextureRegionDrawable(new TextureRegion(context.assetManager.get(AssetLoader.exitButtonAsset))),
									 new TextureRegionDrawable(new TextureRegion(context.assetManager.get(AssetLoader.exitButtonDarkAsset))));
		exitButton.setPosition(520, 60);
		exitButton.setSize(79, 75);
		stage.addActor(exitButton);

		bindButtons();

		stage.addActor(getBannerActor());
		stage.addActor(getHeaderActor());
		
		// The stage comes first so widgets and dialogs take input; this screen then receives the
		// Back key through keyDown.
		InputMultiplexer inputMultiplexer = new InputMultiplexer();
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(this);
		
		Gdx.input.setInputProcessor(inputMultiplexer);
	}

}

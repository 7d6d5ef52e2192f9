/*
 * Runs the game on Android. onCreate builds one RelativeLayout holding the libGDX view and a
 * LayoutController, and puts a GameController between the activity, gameHelper and the game.
 * Start, stop and activity results go to gameHelper first and then to the controller. Permission
 * results go only to the controller's permissionHandler. The listener methods a() and b() pass
 * sign-in failure and success to the controller. All of these callbacks need the controller, which
 * onCreate creates.
 */
package uno.cards.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.a.a.a.a;
import com.google.android.gms.ads.MobileAds;

import uno.cards.game.platform.ComputerFactory;
import uno.cards.game.platform.GameController;
import uno.cards.game.platform.LayoutController;

public class AndroidLauncher extends AndroidApplication implements a.a_2 {

	public UnoGame game;
	GameController controller;
	private a gameHelper;

	@Override
	public void a() {
		controller.onSignInFailed();
	}

	@Override
	public void b() {
		controller.onSignInSucceeded();
	}

	/** Forwards the activity result to the games helper and the controller. */
	@Override
	public void onActivityResult(int request, int response, Intent data) {

		super.onActivityResult(request, response, data);
		gameHelper.a(request, response, data);
		controller.onActivityResult(request, response, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps an existing helper, but the listener is registered again on every
		// onCreate.
		if (gameHelper == null) {
			gameHelper = new a(this, 1);
			gameHelper.a(true);
		}
		gameHelper.a((a.a_2) this);
		RelativeLayout layout = new RelativeLayout(this);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;

		LayoutController layoutController = new LayoutController(layout, this);
		// The controller is built before UnoGame because the game takes it as its Services object.
		controller = new GameController(this, gameHelper, layoutController, new ComputerFactory(this));
		game = new UnoGame(controller);

        MobileAds.initialize(this, getString(R.string.admob_app_id));

		// The game view goes into the layout before layoutController.initialize runs.
		// setContentView comes last, so the activity shows the finished layout.
		layout.addView(initializeForView(game, config));
		layoutController.initialize();

        setContentView(layout);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When no permissionHandler is set, the result is dropped.
        if (controller.permissionHandler != null) {
            controller.permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		// The cast to Activity picks the helper's Activity overload rather than the listener
		// overload used in onCreate, since this object is both.
		gameHelper.a((Activity) this);
		controller.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		gameHelper.d();
		controller.onStop();
	}
}

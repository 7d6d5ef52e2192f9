/*
 * Bridges the game service and UnoGame. The game's Services calls open, join or leave one room at
 * a time. The listener, registered after sign-in, receives the room's events and hands each one to
 * the game as a posted runnable, so UnoGame's methods run on its render thread in the order
 * posted. The room and invitation fields are shared by the listener and the calls: room is the
 * open room, cleared when it is left or disconnected, and invitation is the offer on show, cleared
 * when it is accepted, declined or withdrawn.
 */
package uno.cards.game.platform;

import android.content.Intent;

import com.google.a.a.a.a;
import com.google.android.gms.games.RealTimeService;

import java.util.ArrayList;
import java.util.List;

import uno.cards.game.AndroidLauncher;
import uno.cards.game.UnoGame;
import uno.cards.game.Utilities.AdsListener;
import uno.cards.game.Utilities.Services;

/**
 * The game's Services on Android: sign-in through the helper, rooms and messages through the game
 * service, banners through the LayoutController. The service's events reach the game on its own
 * thread, through the launcher's postRunnable.
 */
public class GameController implements Services {

	public interface PermissionHandler {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	private static final String logTag = "GameController";

	/** Nothing in the game asks for a permission, so this stays null. */
	public PermissionHandler permissionHandler;

	private final AndroidLauncher launcher;
	private final a helper;
	private final LayoutController layout;
	private final ComputerFactory factory;
	private RealTimeService.Room room;
	/** The invitation last shown to the player. */
	private RealTimeService.Invitation invitation;

	private final RealTimeService.Listener listener = new RealTimeService.Listener() {
		@Override
		public void onInvitationReceived(final RealTimeService.Invitation inv) {
			// Stored before posting, so acceptInvitation can answer even before the dialog
			// appears.
			invitation = inv;
			post(new Runnable() {
				@Override
				public void run() {
					game().showInvitation(inv.from.displayName);
				}
			});
		}

		@Override
		public void onInvitationRemoved(RealTimeService.Invitation inv) {
			// Compared by identity: only the invitation last shown hides the dialog, and
			// withdrawing an older one leaves the dialog up.
			if (inv == invitation) {
				invitation = null;
				hideInvitation();
			}
		}

		@Override
		public void onRoomConnected(RealTimeService.Room r) {
			// Copied here so the runnable, which runs later, sees the members as they were at
			// connection.
			final List<RealTimeService.Participant> participants = new ArrayList<>(r.participants);
			final String ownId = helper.getPlayerId();
			// The room's first member hosts the game.
			final boolean host = participants.get(0).id.equals(ownId);
			post(new Runnable() {
				@Override
				public void run() {
					game().startMultiplayerGame(factory.createPlayers(participants, ownId), host);
				}
			});
		}

		@Override
		public void onMessageReceived(RealTimeService.Room r, String senderId, final byte[] data) {
			post(new Runnable() {
				@Override
				public void run() {
					game().receiveData(data);
				}
			});
		}

		@Override
		public void onPeerLeft(RealTimeService.Room r, String participantId) {
			post(new Runnable() {
				@Override
				public void run() {
					// Any peer leaving ends the game on this device with the reason "OtherPlayer";
					// unlike onDisconnected, the room field is kept.
					game().onDisconnected("OtherPlayer");
				}
			});
		}

		@Override
		public void onDisconnected(RealTimeService.Room r) {
			// The field is cleared only for the current room, so a late event from an older room
			// cannot drop a newer one.
			if (r == room) {
				room = null;
			}
			post(new Runnable() {
				@Override
				public void run() {
					game().onDisconnected("Disconnected");
				}
			});
		}
	};

	public GameController(AndroidLauncher launcher, a helper, LayoutController layout, ComputerFactory factory) {
		this.launcher = launcher;
		this.helper = helper;
		this.layout = layout;
		this.factory = factory;
	}

	/** Read on use: the launcher builds the game after this controller. */
	private UnoGame game() {
		return launcher.game;
	}

	private void post(Runnable runnable) {
		launcher.postRunnable(runnable);
	}

	private void hideInvitation() {
		post(new Runnable() {
			@Override
			public void run() {
				game().hideInvitation();
			}
		});
	}

	/** One room at a time: a new one replaces the last. */
	private void leaveRoom() {
		if (room != null) {
			RealTimeService.leave(helper.getPlayerId(), room);
			// Nulling the field makes a second call do nothing, and sendMessage drops messages
			// until a new room is set.
			room = null;
		}
	}

	public void onSignInSucceeded() {
		launcher.log(logTag, "signed in as " + helper.getPlayerId());
		RealTimeService.setListener(helper.getPlayerId(), listener);
	}

	public void onSignInFailed() {
		launcher.log(logTag, "sign-in failed");
	}

	public void onStart() {
		post(new Runnable() {
			@Override
			public void run() {
				game().notifyScreenStart();
			}
		});
	}

	/** The helper has already disconnected by now, which left any room; this drops what is left. */
	public void onStop() {
		leaveRoom();
		post(new Runnable() {
			@Override
			public void run() {
				game().pauseScreen();
			}
		});
	}

	/** No screen of the game service is started, so no result is awaited; it is only logged. */
	public void onActivityResult(int request, int response, Intent data) {
		launcher.log(logTag, "activity result " + request + ", " + response);
	}

	@Override
	public boolean isSignedIn() {
		return helper.isSignedIn();
	}

	@Override
	public void signIn() {
		helper.beginUserInitiatedSignIn();
	}

	@Override
	public String getGameId() {
		return helper.getPlayerId();
	}

	@Override
	public void createGame() {
		leaveRoom();
		// Any open room is left first, so this device is never in two rooms at once; 2 is the same
		// figure findRandomGame passes for one opponent.
		room = RealTimeService.createRoom(helper.getPlayerId(), 2);
	}

	@Override
	public void acceptGameRequest() {
		// Takes the service's pending invitation directly, without the dialog, and leaves the
		// current room only when there is one to accept.
		RealTimeService.Invitation request = RealTimeService.pendingInvitation(helper.getPlayerId());
		if (request != null) {
			leaveRoom();
			room = RealTimeService.accept(helper.getPlayerId(), request);
		}
	}

	@Override
	public void findRandomGame(int opponents) {
		leaveRoom();
		// Adds this device's own player to the count of others, so findRandomGame(1) asks for 2,
		// the figure createGame uses.
		room = RealTimeService.autoMatch(helper.getPlayerId(), opponents + 1);
	}

	@Override
	public void acceptInvitation() {
		if (invitation != null) {
			leaveRoom();
			room = RealTimeService.accept(helper.getPlayerId(), invitation);
			// Cleared so that a second tap does nothing and dismissInvitation cannot decline a
			// room already joined.
			invitation = null;
		}
	}

	@Override
	public void dismissInvitation() {
		if (invitation != null) {
			RealTimeService.decline(invitation);
			invitation = null;
		}
		// Posted even when there is no invitation, so any dialog still up is closed.
		hideInvitation();
	}

	@Override
	public void sendMessage(String peerId, byte[] data) {
		if (room != null) {
			// Without a room the message is dropped without notice, for example after the room was
			// disconnected.
			RealTimeService.send(room, helper.getPlayerId(), peerId, data);
		}
	}

	@Override
	public AdsListener getAds() {
		return layout;
	}
}

/*
 * Turns a room's participant list into the game's seats, with this device first and every other
 * member as a NetworkPlayer. The assets are read from the launcher's game at call time, so
 * building this factory needs only the launcher.
 */
package uno.cards.game.platform;

import com.google.android.gms.games.RealTimeService;

import java.util.ArrayList;
import java.util.List;

import uno.cards.game.AndroidLauncher;
import uno.cards.game.GameElements.NetworkPlayer;
import uno.cards.game.GameElements.Player;
import uno.cards.game.GameHelpers.AssetLoader;

/**
 * Builds the players of a network game. Needs the game's assets, so it runs only after
 * UnoGame.create().
 */
public class ComputerFactory {

	private final AndroidLauncher launcher;

	public ComputerFactory(AndroidLauncher launcher) {
		this.launcher = launcher;
	}

	/**
	 * This device's player comes first, with the name from the settings; then one NetworkPlayer per
	 * other participant, in room order.
	 */
	public ArrayList<Player> createPlayers(List<RealTimeService.Participant> participants, String ownId) {
		AssetLoader assets = launcher.game.assets;
		ArrayList<Player> players = new ArrayList<>();
		players.add(new Player(assets.screenFactory.getPlayerName(), ownId, assets));
		for (RealTimeService.Participant p : participants) {
			// Skips this device by id, so two participants always give two seats, whatever the
			// room order.
			if (!p.id.equals(ownId)) {
				players.add(new NetworkPlayer(p.displayName, assets, p.id));
			}
		}
		return players;
	}
}

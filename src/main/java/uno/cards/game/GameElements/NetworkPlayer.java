/*
 * Represents a remote player. Each game event it receives is wrapped in a NetworkMessage, encoded
 * with MessageCodec and sent to its peerId through assets.host. The first argument of each message
 * is a numeric code that differs per event. The played, drawn and played-by card messages also
 * carry a sequence number from messageCounter. The player starts inactive.
 */
package uno.cards.game.GameElements;

import uno.cards.game.Utilities.MessageCodec;
import uno.cards.game.Utilities.NetworkMessage;
import uno.cards.game.GameHelpers.AssetLoader;

public class NetworkPlayer extends Player {

    /**
     * One counter is shared by the three card events, so their numbers form a single sequence.
     * Post-increment means a play, a draw and another play carry 0, 1 and 2.
     */
    private int messageCounter = 0;

    public NetworkPlayer(String name, AssetLoader assets, String peerId) {
        super(name, assets);
        // super uses the two-argument Player constructor, which leaves peerId null, so it is set
        // here.
        this.peerId = peerId;
        unoTexture = assets.assetManager.get(AssetLoader.claimUnoAsset);
        // Starts inactive, unlike the true that the Player constructor sets.
        active = false;
    }

    @Override
    public void onColorRequest() {
        assets.host.sendMessage(peerId, MessageCodec.encode(new NetworkMessage(5)));
    }

    @Override
    public void onTurnChanged(String playerId) {
        assets.host.sendMessage(peerId, MessageCodec.encode(new NetworkMessage(3, playerId)));
    }

    @Override
    public void onColorSelected(Card.CardColor color) {
        assets.host.sendMessage(peerId, MessageCodec.encode(new NetworkMessage(4, color)));
    }

    @Override
    public void onCardPlayed(Card card) {
        // The counter advances while the arguments are evaluated, before sendMessage runs, so a
        // failed send still uses up a number.
        assets.host.sendMessage(peerId, MessageCodec.encode(new NetworkMessage(0, card, messageCounter++)));
    }

    @Override
    public void onCardDrawn(Card card, String playerId) {
        assets.host.sendMessage(peerId, MessageCodec.encode(new NetworkMessage(1, card, playerId, messageCounter++)));
    }

    @Override
    public void onUnoSaid(String playerId) {
        assets.host.sendMessage(peerId, MessageCodec.encode(new NetworkMessage(6, playerId)));
    }

    @Override
    public void onCardPlayedBy(Card card, String playerId) {
        assets.host.sendMessage(peerId, MessageCodec.encode(new NetworkMessage(2, card, playerId, messageCounter++)));
        }

    @Override
    public void onUnoRequest() {
        assets.host.sendMessage(peerId, MessageCodec.encode(new NetworkMessage(8)));
    }

    @Override
    public void onGameWon(String playerId) {
        assets.host.sendMessage(peerId, MessageCodec.encode(new NetworkMessage(7, playerId)));
    }

    @Override
    public void onPlayerReady(String playerId) {
        assets.host.sendMessage(peerId, MessageCodec.encode(new NetworkMessage(1536, playerId)));
    }
}

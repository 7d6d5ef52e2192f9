/*
 * Keeps the local UNO table in step with a networked real-time match. Incoming bytes are decoded
 * in receiveData, routed by message ID in dispatchMessage, and applied to the draw pile, discard
 * pile and hands. Each card move carries a sequence number. A move is applied only when that
 * number equals sequenceNumber; otherwise it waits in pendingMessages. Every applied move bumps
 * the counter and calls processPendingMessages to release the next due one. Local actions (play,
 * draw, colour, UNO) are broadcast to each hand's peer id through loader.host. Of these, only
 * playCardAt and chooseColor also change local state. update counts timeLimit down each frame and
 * re-signals readiness while canPlay is false.
 */
package uno.cards.game.GameHelpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;

import java.util.ArrayList;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.Deck;
import uno.cards.game.GameElements.Player;
import uno.cards.game.Utilities.MessageCodec;
import uno.cards.game.Utilities.NetworkMessage;

public class RealTimeGameController extends PlayerBase {

    private final String logTag = "RealTimeGameController";
    private Player winner;
    /**
     * Set by playCardAt and cleared only by handleTurnChanged. While true, playCardAt refuses to
     * play and handleMoveFromPlayer queues its message instead of applying it.
     */
    private boolean awaitingResponse;
    /**
     * Counts readiness resends made by update while canPlay is false. The seventh one sets
     * aborted.
     */
    private int timeoutCount;
    /**
     * Sequence number the next card-move message must carry to be applied. It is raised by each
     * applied move and by a local play.
     */
    private int sequenceNumber;
    /**
     * Holds card-move messages whose sequence was not yet due. The list is unsorted, so
     * processPendingMessages scans the whole list for a match.
     */
    private ArrayList<NetworkMessage> pendingMessages;

    public RealTimeGameController(Camera camera, ArrayList<Player> hands, AssetLoader loader) {
        super(camera, hands, loader);

        this.winner = null;
        this.awaitingResponse = false;
        this.timeoutCount = 0;
        this.sequenceNumber = 0;

        // Announces the local peer id to every hand as soon as the controller exists. update
        // repeats this on each timeout until play begins.
        for (int i = 0; i < hands.size(); i++) {
            hands.get(i).onPlayerReady(this.humanHand.peerId);
        }

        this.pendingMessages = new ArrayList<>();
    }

    /**
     * Returns the index of the first card in the deck matching both colour and number. It returns
     * -1 for a null deck or when nothing matches; callers test for -1 before drawing.
     */
    private int findCardIndex(Deck deck, Card.CardColor color, Card.Number number) {
        if (deck != null) {
            for (int i = 0; i < deck.size(); i++) {
                if (deck.getCard(i).color == color && deck.getCard(i).number == number) {
                    return i;
                }
            }
            return -1;
        }

        return -1;
    }

    /**
     * Moves the named card from the draw pile into the named player's hand. The sequence counter
     * advances even when the card or player is not found, so a bad move never blocks later
     * messages.
     */
    private void handleMoveToPlayer(Card.CardColor color, Card.Number number, String playerId, NetworkMessage message) {
        if (message.sequence == this.sequenceNumber) {
            Gdx.app.log(this.logTag, "Move card to player: " + color + ", " + number + " : " + playerId);

            int index = findCardIndex(this.drawPile, color, number);
            Player player = findHand(playerId);

            if (index != -1 && player != null) {
                player.addCard(this.drawPile.drawAt(index));
                this.loader.ui.stopSound(this.sound);
                rebalanceDeck();
            }

            this.sequenceNumber++;
            processPendingMessages();
        } else {
            this.pendingMessages.add(message);
        }
    }

    /**
     * Moves the named card from the draw pile onto the discard pile. A successful move sets
     * canPlay, which both unlocks local plays and stops the readiness resends in update.
     */
    private void handleMoveToPlayDeck(Card.CardColor color, Card.Number number, NetworkMessage message) {
        if (message.sequence == this.sequenceNumber) {
            Gdx.app.log(this.logTag, "Move card to play deck: " + color + ", " + number);

            int index = findCardIndex(this.drawPile, color, number);

            if (index != -1) {
                this.discardPile.addCard(this.drawPile.drawAt(index));
                rebalanceDeck();

                this.canPlay = true;
            }

            this.sequenceNumber++;
            processPendingMessages();
        } else {
            this.pendingMessages.add(message);
        }
    }

    /**
     * Bounds-checks the raw colour index before it is used to index Card.CardColor.VALUES, so an
     * out-of-range value is ignored rather than thrown.
     */
    private boolean isColorIndexValid(NetworkMessage message) {
        return message.cardColor >= 0 && message.cardColor < Card.CardColor.VALUES.length;
    }

    /**
     * A card needs both a valid colour and a valid number index. For example, cardColor 0 with
     * cardNumber -1 fails here and is only logged.
     */
    private boolean isCardIndexValid(NetworkMessage message) {
        return isColorIndexValid(message) && message.cardNumber >= 0 && message.cardNumber < Card.Number.VALUES.length;
    }

    /**
     * IDs 0 to 2 are sequenced card moves, to the discard pile, to a player, and from a player, in
     * that order. IDs 3 to 7 are applied at once with no sequence check.
     */
    private void dispatchMessage(NetworkMessage message) {
        switch (message.messageId) {
            case 0:
            case 1:
            case 2:
                if (!isCardIndexValid(message)) {
                    Gdx.app.log(this.logTag, "RealTimeMessage with unknown card ignored, ID: " + message.messageId);
                    break;
                }
                if (message.messageId == 0) {
                    handleMoveToPlayDeck(Card.CardColor.VALUES[message.cardColor], Card.Number.VALUES[message.cardNumber], message);
                } else if (message.messageId == 1) {
                    handleMoveToPlayer(Card.CardColor.VALUES[message.cardColor], Card.Number.VALUES[message.cardNumber], message.participantId, message);
                } else {
                    handleMoveFromPlayer(Card.CardColor.VALUES[message.cardColor], Card.Number.VALUES[message.cardNumber], message.participantId, message);
                }
                break;

            // A turn change names the next player by peer id.
            case 3:
                handleTurnChanged(message.participantId);
                break;

            case 4:
                if (!isColorIndexValid(message)) {
                    Gdx.app.log(this.logTag, "RealTimeMessage with unknown color ignored, ID: " + message.messageId);
                    break;
                }
                // The colour is applied straight from the message, and any colour choice in
                // progress ends.
                this.lastColor = Card.CardColor.VALUES[message.cardColor];
                this.choosingColor = false;
                break;

            case 5:
                this.choosingColor = true;
                break;

            case 6: // PLAYER SAID UNO
                handleUnoCalled(message.participantId);
                break;

            case 7:
                handleGameEnded(message.participantId);
                break;
            // Unknown IDs are dropped silently, apart from the log line in receiveData.
            default:
                break;
        }
    }

    /**
     * An unknown peer id is ignored. A match clears awaitingResponse, letting the local player act
     * again and applying the moves held back meanwhile, and restarts the timer at 1000.
     */
    private void handleTurnChanged(String playerId) {

        for (int i = 0; i < hands.size(); i++) {
            if (hands.get(i).peerId.equals(playerId)) {
                awaitingResponse = false;
                currentIndex = i;
                choosingColor = false;
                timeLimit = 1000;

                loader.ui.stopSound(sound);
                processPendingMessages();

                break;
            }
        }
    }

    /**
     * Moves a card from a player's hand to the discard pile and applies its reverse or wild
     * effect. Besides needing the due sequence, it is held back while awaitingResponse is set.
     * handleTurnChanged later releases it through processPendingMessages.
     */
    private void handleMoveFromPlayer(Card.CardColor color, Card.Number number, String playerId, NetworkMessage message) {
        if (message.sequence == this.sequenceNumber && !this.awaitingResponse) {
            Gdx.app.log(this.logTag, "Move card from player to gameplay deck: " + color + ", " + number + " : " + playerId);

            Player player = findHand(playerId);
            int index = indexOfCard(player, color, number);

            if (index != -1 && player != null) {
                // The card is fetched before removeCard, so the same object reaches the discard
                // pile.
                Card c = player.getCard(index);

                if (c != null) {
                    // A reverse flips clockwise only with more than two players. A wild sets
                    // choosingColor so a colour must be chosen, which chooseColor requires.
                    if (c.number == Card.Number.REVERSE && hands.size() > 2) {
                        clockwise = !clockwise;
                    } else if (c.color == Card.CardColor.WILD) {
                        lastColor = Card.CardColor.WILD;
                        timeLimit = 1000;

                        loader.ui.stopSound(sound);
                        choosingColor = true;
                    }

                    this.discardPile.addCard(c);
                    player.removeCard(c);
                    this.loader.ui.stopSound(sound);
                }
            }

            this.sequenceNumber++;
            processPendingMessages();
        } else {
            this.pendingMessages.add(message);
        }
    }

    private void handleUnoCalled(String playerId) {
        Gdx.app.log(this.logTag, "Player Saying Uno: " + playerId);

        // An unknown peer id finds no hand, and the call is ignored.
        Player player = findHand(playerId);

        if (player != null) {
            player.markUnoSaid();
        }
    }

    private void handleGameEnded(String playerId) {
        Gdx.app.log(this.logTag, "Game Ended with winner: " + playerId);

        // winner stays null if the id matches no hand, yet gameOver is still set.
        this.winner = findHand(playerId);
        gameOver = true;
    }

    // Messages that arrived out of order wait here until their sequence number is due.
    private void processPendingMessages() {
        if (this.pendingMessages == null || this.pendingMessages.isEmpty())
            return;

        // Only the first due message leaves the list and is dispatched. Its handler advances the
        // counter and calls back here, draining the chain one step at a time.
        for (int i = 0; i < pendingMessages.size(); i++) {
            if (this.pendingMessages.get(i).sequence == this.sequenceNumber) {
                dispatchMessage(this.pendingMessages.remove(i));
                break;
            }
        }
    }

    @Override
    public void receiveData(byte[] data) {
        // A null from the decoder means the bytes were not a valid message; it is logged and
        // nothing else changes.
        NetworkMessage message = MessageCodec.decode(data);

        if (message == null) {
            Gdx.app.log(this.logTag, "RealTimeMessage received is null");
            return;
        }

        Gdx.app.log(this.logTag, "RealTimeMessage received, ID: " + message.messageId);
        dispatchMessage(message);
    }

    @Override
    boolean playCardAt(int i) {
        boolean played = false;

        // A play needs every condition at once: it is the local turn, no colour choice is open,
        // canPlay is set, the game is not over, and no reply is awaited.
        if (getCurrentHand() == this.humanHand && !this.choosingColor && this.canPlay && !isGameOver() && !this.awaitingResponse) {
            if (canPlayCard(this.humanHand.getCard(i))) {
                for (int j = 0; j < hands.size(); j++) {
                    this.loader.host.sendMessage(hands.get(j).peerId, MessageCodec.encode(new NetworkMessage(256, this.humanHand.getCard(i), this.humanHand.peerId)));
                }

                // The local play takes one sequence slot here, as an applied network move does, so
                // the next expected sequence number goes up by one.
                this.sequenceNumber++;
                this.discardPile.addCard(this.humanHand.getCard(i));
                this.humanHand.removeCard(this.humanHand.getCard(i));
                // Blocks further local plays until a turn-changed message clears it.
                this.awaitingResponse = true;
                played = true;
            }
        } else {
            Gdx.app.debug(this.logTag, "PlayingCard: Can't Play Card");
        }

        return played;
    }

    @Override
    boolean chooseColor(Card.CardColor color) {
        // Local state changes only when it is the local turn and a colour is being chosen. The
        // broadcast below and the true result happen in every case.
        if (this.humanHand == getCurrentHand() && this.choosingColor && !isGameOver() && this.canPlay) {
            this.lastColor = color;
            this.choosingColor = false;
        }

        Gdx.app.log(this.logTag, "Color Selected On Color Selector : " + color.name());

        for (int j = 0; j < hands.size(); j++) {
            this.loader.host.sendMessage(hands.get(j).peerId, MessageCodec.encode(new NetworkMessage(768, this.humanHand.peerId, color)));
        }

        return true;
    }

    @Override
    boolean claimUno(Player player) {
        // Broadcasts the local peer id together with the challenged player's id. No local state
        // changes here.
        for (int i = 0; i < hands.size(); i++) {
            this.loader.host.sendMessage(hands.get(i).peerId, MessageCodec.encode(new NetworkMessage(1280, this.humanHand.peerId, player.peerId)));
        }

        return true;
    }

    @Override
    public void update() {
        // timeLimit falls by one per update call. handleTurnChanged and a wild card reset it to
        // 1000.
        this.timeLimit--;

        if (canPlay) {
            // Exact equality plays the time-up sound once per countdown, on the call that reaches
            // 250.
            if (this.timeLimit == 250) {
                this.sound = this.loader.ui.playSound(AssetLoader.timeUpSoundAsset);
            }
        } else if (this.timeLimit <= 1000 * 0.97087f) {
            this.timeLimit = 1000;

            for (int i = 0; i < hands.size(); i++) {
                hands.get(i).onPlayerReady(this.humanHand.peerId);
            }

            this.timeoutCount++;
            if (this.timeoutCount >= 7) {
                this.aborted = true;
            }
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public Player getWinner() {
        // Null until a game-ended message names the winner. gameOver is set there, not by isPaused.
        return this.winner;
    }

    @Override
    boolean drawCard() {
        Gdx.app.log(this.logTag, "Top Card of MainDeck Tapped by player");

        for (int i = 0; i < hands.size(); i++) {
            this.loader.host.sendMessage(hands.get(i).peerId, MessageCodec.encode(new NetworkMessage(512, this.humanHand.peerId)));
        }

        return true;
    }

    @Override
    boolean sayUno() {
        for (int i = 0; i < hands.size(); i++) {
            this.loader.host.sendMessage(hands.get(i).peerId, MessageCodec.encode(new NetworkMessage(1024, this.humanHand.peerId)));
        }
        return true;
    }

    @Override
    boolean onMissedTouch() {
        return false;
    }
}

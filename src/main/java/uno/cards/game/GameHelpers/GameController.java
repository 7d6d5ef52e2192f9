/*
 * Runs a turn-based card game over a list of players, checking every move before changing piles,
 * hands, turn order or chosen color. Moves arrive three ways: listener callbacks registered on
 * each player, decoded network messages in receiveData, and the local human hand through the
 * overridden hooks, and all end in the same private action methods. Each accepted action notifies
 * every hand and usually broadcasts one shared GameState object. update drives the game each
 * frame: it waits for every remote hand to be ready when hosting, deals one card per call, then
 * counts down the turn timer and forces a draw or color choice when it runs out.
 */
package uno.cards.game.GameHelpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;

import java.util.ArrayList;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.Player;
import uno.cards.game.Utilities.GameActionListener;
import uno.cards.game.Utilities.GameState;
import uno.cards.game.Utilities.MessageCodec;
import uno.cards.game.Utilities.NetworkMessage;

public class GameController extends PlayerBase {
    private final String logTag = "GameController";

    /**
     * When true, every action method rejects input and dealing stops, but the timer does not count
     * down.
     */
    private boolean paused = false;
    /**
     * Index of the hand that gets the next dealt card; it cycles round the table during dealing.
     */
    private int dealIndex = 0;
    /**
     * Allows one draw per turn and gates endTurnAfterDraw; advanceTurn clears it.
     */
    private boolean drawnThisTurn = false;
    /**
     * Stays -1 until declareWinner records the current index, so getWinner can tell that no one
     * has won yet.
     */
    private int winnerIndex = -1;
    private boolean host = false;

    /**
     * One instance reused for every snapshot; getState overwrites its fields each time it is
     * called.
     */
    private GameState state;

    public GameController(Camera camera, ArrayList<Player> hands, AssetLoader loader, boolean host) {
        super(camera, hands, loader);
        this.host = host;

        // Every hand's callbacks are routed to this controller's checked action methods, so
        // player-side code never changes game state directly.
        for(Player p : hands) {
            p.addListener(new GameActionListener() {
                @Override
                public boolean onDrawCard(Player player) {
                    return drawCard(player);
                }

                @Override
                public boolean onChooseColor(Player player, Card.CardColor color) {
                    return playWildColor(player, color);
                }

                @Override
                public boolean onPlayCard(Player player, Card card) {
                    return playCard(player, card);
                }

                @Override
                public boolean onClaimUno(Player claimer, Player target) {
                    return claimUno(claimer, target);
                }

                @Override
                public boolean onEndTurn(Player player) {
                    return endTurnAfterDraw(player);
                }

                @Override
                public boolean onSayUno(Player player) {
                    return sayUno(player);
                }
            });
        }

        state = new GameState();
    }

    /**
     * Moves clockwise or counter-clockwise, as clockwise says. Adding twice the player count
     * keeps the sum non-negative before the modulo: with 3 players at index 0 going back with a
     * skip, 0 + 6 - 2 = 4, and 4 % 3 = 1.
     */
    private void advanceTurn(boolean skip) {
        if(clockwise)
            currentIndex = (skip ? 2 : 1) + currentIndex;
        else
            currentIndex = currentIndex + (hands.size() << 1) - (skip ? 2 : 1);
        currentIndex %= hands.size();

        // The new current player gets the state first, then every hand, including that one, is
        // told whose turn it is by peer id.
        hands.get(currentIndex).onTurnBegin(getState());
        for(int i = 0; i < hands.size(); i++)
            hands.get(i).onTurnChanged(hands.get(currentIndex).peerId);

        drawnThisTurn = false;
        // Restarts the countdown that update lowers by one per call and ends the turn at zero.
        timeLimit = 1000;

        // Stops the warning sound that update starts when the countdown reaches 250.
        loader.ui.stopSound(sound);
    }

    private boolean playWildColor(Player hand, Card.CardColor color) {
        boolean result = true;

        // Only the current player may choose, and only while a color choice is pending.
        if(
            hand == null
            || hands.indexOf(hand) != currentIndex
            || !canPlay
            || !choosingColor
            || isGameOver()
            || paused
        ) {
            result = false;
        } else {
            choosingColor = false;
            lastColor = color;
            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onColorSelected(lastColor);

            // After a plus-four the player who just drew four cards is skipped; after a plain
            // color change play passes to the next player.
            advanceTurn(
                discardPile.peekTop().number == Card.Number.PLUS_FOUR
            );
            broadcastState();
        }

        return result;
    }

    private boolean playCard(Player sourceHand, Card card) {
        boolean result = false;

        // A card is accepted only from the current player who holds it, outside a pending color
        // choice.
        if(
            sourceHand != null
            && card != null
            && hands.indexOf(sourceHand) == currentIndex
            && !choosingColor
            && sourceHand.hasCard(card)
            && canPlay
            && !isGameOver()
            && !paused
        ) {
            Gdx.app.debug(logTag, "PlayingCard: " + sourceHand.name + card.color.toString() + card.number.toString());
            if (canPlayCard(card)) {
                // The card goes onto the discard pile and leaves the hand before the win check, so
                // a hand that has just played its last card has a count of zero.
                discardPile.addCard(card);
                sourceHand.removeCard(card);

                for(int i = 0; i < hands.size(); i++)
                    hands.get(i).onCardPlayedBy(discardPile.peekTop(), sourceHand.peerId);

                declareWinner(sourceHand);
                // The effect decides how the turn moves on, so advancing is never done here
                // directly.
                applyCardEffect(card);
                result = true;
            } else
                Gdx.app.debug(logTag, "PlayingCard: Invalid Card");
        } else {
            Gdx.app.debug(logTag, "PlayingCard: Can't Play Card");
        }

        return result;
    }

    private boolean claimUno(Player claimer, Player target) {
        boolean result = false;

        // Any player other than the target may claim, whether or not it is their turn, as long as
        // the target still owes an uno call.
        if(
            claimer != null
            && target != null
            && canPlay
            && claimer != target
            && target.isUnoPending()
            && !isGameOver()
            && !paused
        ) {
            // The penalty is two cards, and each one is reported to every hand separately with the
            // card the target now holds.
            target.addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardDrawn(target.getCurrentCard(), target.peerId);

            target.addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardDrawn(target.getCurrentCard(), target.peerId);

            rebalanceDeck();
            broadcastState();
            result = true;
        }
        return result;
    }

    private void applyCardEffect(Card card) {
        if(card.number == Card.Number.SKIP)
            advanceTurn(true);
        else if(card.number == Card.Number.REVERSE) {
            // With two players a reverse acts as a skip: from index 0, advanceTurn(true) gives (0
            // + 2) % 2 = 0, so the same player moves again.
            if(hands.size() > 2) {
                clockwise = !clockwise;
                advanceTurn(false);
            } else
                advanceTurn(true);
        } else if(card.number == Card.Number.PLUS_TWO) {
            // The victim's index is read before advanceTurn changes currentIndex.
            Player next = hands.get(nextPlayerIndex());

            next.addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardDrawn(next.getCurrentCard(), next.peerId);

            next.addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardDrawn(next.getCurrentCard(), next.peerId);

            // The player who drew two is skipped.
            advanceTurn(true);
            rebalanceDeck();
        } else if(card.number == Card.Number.COLOR_CHANGE) {
            requestColorChoice();
        } else if(card.number == Card.Number.PLUS_FOUR) {
            // The next player draws four here but the turn does not move yet; it moves with a skip
            // once playWildColor receives the color.
            Player next = hands.get(nextPlayerIndex());

            next.addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardDrawn(next.getCurrentCard(), next.peerId);

            next.addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardDrawn(next.getCurrentCard(), next.peerId);

            next.addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardDrawn(next.getCurrentCard(), next.peerId);

            next.addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardDrawn(next.getCurrentCard(), next.peerId);

            rebalanceDeck();
            requestColorChoice();
        } else
            advanceTurn(false);
    }

    /**
     * A hand that is not the current one gets -1 from indexOf and is refused.
     */
    private boolean drawCard(Player activeHand) {
        boolean result = false;

        if(
            hands.indexOf(activeHand) == currentIndex
            && canPlay
            && !drawnThisTurn
            && !choosingColor
            && !isGameOver()
            && !paused
        ) {
            activeHand.addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardDrawn(activeHand.getCurrentCard(), activeHand.peerId);

            // Marks the draw so that a second draw fails and endTurnAfterDraw becomes possible.
            drawnThisTurn = true;
            rebalanceDeck();
            broadcastState();
            result = true;
        }

        return result;
    }

    /**
     * Ends a turn only after the current player has drawn this turn; a turn without a draw ends
     * only by playing a card.
     */
    private boolean endTurnAfterDraw(Player sourceHand) {
        boolean result = false;

        if(
            hands.indexOf(sourceHand) == currentIndex
            && canPlay
            && drawnThisTurn
            && !choosingColor
            && !isGameOver()
            && !paused
        ) {
            advanceTurn(false);
            broadcastState();
            result = true;
        }

        return result;
    }

    private boolean sayUno(Player activeHand) {
        boolean result = false;

        // Not limited to the current player; any hand that owes an uno call may make it.
        if(
            activeHand != null
            && canPlay
            && activeHand.isUnoPending()
            && !isGameOver()
            && !paused
        ) {
            activeHand.markUnoSaid();

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onUnoSaid(activeHand.peerId);

            broadcastState();
            result = true;
        }

        return result;
    }

    private void declareWinner(Player hand) {
        // The winner's peer id and index are taken from currentIndex, which holds because playCard
        // only accepts the current player.
        if(hand.getCardCount() == 0) {
            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onGameWon(hands.get(currentIndex).peerId);
            gameOver = true;
            winnerIndex = currentIndex;
        }
    }

    /**
     * Called once per update while play has not started, so the game is dealt one card at a time.
     * With three players, calls 1 to 21 deal seven cards each and call 22 finds every hand at
     * seven or more and opens play.
     */
    private void dealCards() {
        drawPile.shuffle();

        boolean gameSet = true;
        for(Player hand : hands)
            gameSet = gameSet && (hand.getCardCount() >= 7);

        if(gameSet) {
            // The first top card comes straight from the draw pile and gets no card effect.
            discardPile.addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardPlayed(discardPile.peekTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onTurnChanged(hands.get(currentIndex).peerId);

            canPlay = true;
        } else if(!paused) {
            hands.get(dealIndex).addCard(drawPile.drawTop());

            for(int i = 0; i < hands.size(); i++)
                hands.get(i).onCardDrawn(hands.get(dealIndex).getCurrentCard(), hands.get(dealIndex).peerId);

            dealIndex = (dealIndex + 1) % hands.size();
        }
    }

    private void requestColorChoice() {
        // The color stays WILD until a hand chooses one.
        lastColor = Card.CardColor.WILD;
        choosingColor = true;
        hands.get(currentIndex).onColorRequest();
        timeLimit = 1000;
        loader.ui.stopSound(sound);
    }

    private int nextPlayerIndex() {
        // Gives the same index as advanceTurn(false) without changing state: with four players
        // counter-clockwise from index 0, (0 + 8 - 1) % 4 = 3.
        return clockwise ? (currentIndex + 1) % hands.size() : (currentIndex + (hands.size() << 1) - 1) % hands.size();
    }

    private GameState getState() {
        state.discardPile = discardPile;
        state.players = hands;
        state.color = lastColor;

        return state;
    }

    private void broadcastState() {
        for(Player hand : hands)
            hand.onStateChanged(getState());
    }

    @Override
    public void receiveData(byte[] data) {
        // An undecodable message is logged and dropped.
        NetworkMessage message = MessageCodec.decode(data);
        if(message == null) {
            Gdx.app.log(logTag, "RealTimeMessage received is null");
            return;
        }
        Gdx.app.log(logTag, "RealTimeMessage received, ID: " + message.messageId);
        Player participant;
        switch(message.messageId) {
            case 256: // play card
                participant = findHand(message.participantId);
                // The color and number fields are used as indexes into the enum value arrays, and
                // the card is looked up in the sender's hand by that pair.
                if(participant != null)
                    playCard(participant, participant.getCard(
                        indexOfCard(
                            participant,
                            Card.CardColor.VALUES[message.cardColor],
                            Card.Number.VALUES[message.cardNumber]
                        )
                    ));
                break;
            case 1024: // say uno
                participant = findHand(message.participantId);
                // Lookup results are passed on unchecked; the action methods refuse null hands
                // themselves.
                sayUno(participant);
                break;
            case 1280: // pass cards
                participant = findHand(message.participantId);
                Player target = findHand(message.otherParticipantId);
                claimUno(participant, target);
                break;
            case 512: // draw card
                participant = findHand(message.participantId);
                // After a successful draw the controller tries to play the drawn card at once; if
                // that fails the turn ends.
                if(drawCard(participant) && !playCard(participant, participant.getCurrentCard()))
                    endTurnAfterDraw(participant);

                break;
            case 768: // wild color
                participant = findHand(message.participantId);
                playWildColor(participant, Card.CardColor.VALUES[message.cardColor]);
                break;
            case 1536: // participant ready
                participant = findHand(message.participantId);
                // Readiness recorded here is what update waits for before dealing when hosting.
                if(participant != null)
                    participant.active = true;
                break;
        }
    }

    @Override
    boolean playCardAt(int i) {
        return playCard(humanHand, humanHand.getCard(i));
    }

    @Override
    boolean chooseColor(Card.CardColor color) {
        return playWildColor(humanHand, color);
    }

    @Override
    boolean claimUno(Player target) {
        return claimUno(humanHand, target);
    }

    @Override
    boolean drawCard() {
        boolean result;

        // Mirrors the network draw message: draw, try the drawn card, else end the turn. The
        // result reports only whether the draw happened.
        if(drawCard(humanHand)) {
            if (!playCard(humanHand, humanHand.getCurrentCard())) {
                endTurnAfterDraw(humanHand);
            }

            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    boolean onMissedTouch() {
        return false;
    }

    @Override
    boolean sayUno() {
        return sayUno(humanHand);
    }

    @Override
    public void update() {
        // A host holds off dealing until every hand after the first is active.
        if(host && !canPlay) {
            boolean allReady = true;

            for (int i = 1; i < hands.size(); i++)
                allReady = allReady && hands.get(i).active;

            if (!allReady) {
                return;
            }
        }

        if(!canPlay) {
            dealCards();
        } else if(!paused) {
            // The countdown starts at 1000 calls; the warning sound begins 750 calls into the
            // turn.
            if(--timeLimit == 250)
                sound = loader.ui.playSound(AssetLoader.timeUpSoundAsset);

            if(timeLimit <= 0) {
                // On timeout the player draws automatically, or a pending color choice is dropped
                // back to WILD and the turn moves on as after a choice.
                if(!choosingColor) {
                    drawCard(hands.get(currentIndex));
                } else {
                    playWildColor(hands.get(currentIndex), Card.CardColor.WILD);
                }
                // This call succeeds only when a draw has been recorded this turn.
                endTurnAfterDraw(hands.get(currentIndex));
            }
        }
    }

    @Override
    public void pause() {
        // only a game that is not the host gets paused
        paused = !host;
        // Every hand is told its turn ended, even though a host stays unpaused.
        for(Player hand : hands)
            hand.onTurnEnd();
    }

    @Override
    public void resume() {
        paused = false;
        // Resuming clears paused for host and non-host alike and notifies every hand.
        for(Player hand : hands)
            hand.onTick();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public Player getWinner() {
        // Null until a winner has been recorded and isGameOver holds.
        return (
            isGameOver()
            && winnerIndex >= 0
            && winnerIndex < hands.size()
        ) ? hands.get(winnerIndex) : null;
    }
}

/*
 * Drives GameController through the listener each Seat receives, the path a player's own moves
 * take, plus direct controller calls such as drawCard, chooseColor, sayUno and claimUno. Each test
 * builds a dealt game with the game helper and replaces hands with hold. It also puts a known card
 * on top of the discard pile, so outcomes never depend on the shuffle. Most hands get an extra
 * card besides the one played, so a hand only empties and ends the game where a test wants it.
 */
package uno.cards.game.GameHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.Card.CardColor;
import uno.cards.game.GameElements.Card.Number;
import uno.cards.game.GameElements.Player;
import uno.cards.game.GdxTestSupport;
import uno.cards.game.Utilities.GameActionListener;

/**
 * The rules of a local game, played through GameController as the players' listeners reach it.
 */
public class LocalGameTest {

    private static AssetLoader assets;

    /** A player whose moves the test makes through the listener the controller gave it. */
    static class Seat extends Player {
        /**
         * The last listener handed over, which the controller supplies when it seats the player
         * and which play later calls.
         */
        GameActionListener moves;

        Seat(String name) {
            super(name, name, LocalGameTest.assets);
        }

        @Override
        public void addListener(GameActionListener listener) {
            super.addListener(listener);
            // Recording after the super call keeps the player's own listener list intact as well.
            moves = listener;
        }
    }

    @BeforeClass
    public static void load() {
        assets = GdxTestSupport.loadedAssets(GdxTestSupport.services(false));
    }

    /** A dealt game of the given size whose discard pile shows the given card. */
    private static GameController game(int players, CardColor color, Number number) {
        ArrayList<Player> hands = new ArrayList<>();
        for (int i = 0; i < players; i++) {
            hands.add(new Seat("p" + i));
        }
        GameController game = new GameController(new OrthographicCamera(), hands, assets, false);
        while (!game.canPlay) {
            game.update();
        }
        // The added card lands on top of the dealt discard, so it is the card the first move must
        // match.
        game.discardPile.addCard(card(color, number));
        return game;
    }

    private static Card card(CardColor color, Number number) {
        return new Card(color, number, assets);
    }

    private static Seat seat(GameController game, int index) {
        // Every seat in these games is created as a Seat, so the cast holds.
        return (Seat) game.hands.get(index);
    }

    /** Empties the hand, then deals it the given cards. */
    private static void hold(Player player, Card... cards) {
        while (player.getCardCount() > 0) {
            player.removeCard(player.getCard(0));
        }
        for (Card card : cards) {
            player.addCard(card);
        }
    }

    /**
     * Routes the move through the controller's listener, as a player's own play arrives, and
     * returns whether it was accepted.
     */
    private static boolean play(GameController game, int index, Card card) {
        return seat(game, index).moves.onPlayCard(seat(game, index), card);
    }

    @Test
    public void dealsSevenEachThenTurnsUpADiscard() {
        ArrayList<Player> hands = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            hands.add(new Seat("p" + i));
        }
        GameController game = new GameController(new OrthographicCamera(), hands, assets, false);
        while (!game.canPlay) {
            game.update();
        }
        for (Player hand : hands) {
            assertEquals(7, hand.getCardCount());
        }
        assertEquals(1, game.discardPile.size());
        // 108 cards, less 21 dealt to three hands of seven and the one turned up, leaves 86 to
        // draw.
        assertEquals(108 - 21 - 1, game.drawPile.size());
        assertSame(hands.get(0), game.getCurrentHand());
    }

    @Test
    public void onlyTheCurrentPlayerPlaysAMatchingCard() {
        GameController game = game(3, CardColor.RED, Number.FIVE);
        Card wrong = card(CardColor.BLUE, Number.SEVEN);
        Card sameNumber = card(CardColor.GREEN, Number.FIVE);
        hold(seat(game, 0), wrong, sameNumber);
        Card other = card(CardColor.GREEN, Number.ONE);
        hold(seat(game, 1), other);

        // Seat 1 is refused for playing out of turn. Seat 0's blue seven matches neither colour
        // nor number of the red five, while the green five matches it by number.
        assertFalse(play(game, 1, other));
        assertFalse(play(game, 0, wrong));
        assertTrue(play(game, 0, sameNumber));
        assertSame(sameNumber, game.discardPile.peekTop());
        assertSame(seat(game, 1), game.getCurrentHand());
        // The green one now matches the green five by colour, on seat 1's proper turn.
        assertTrue(play(game, 1, other));
    }

    @Test
    public void aDrawnCardIsPlayedWhenItFitsElseTheTurnEnds() {
        GameController game = game(2, CardColor.RED, Number.FIVE);
        Card fits = card(CardColor.RED, Number.TWO);
        game.drawPile.addCard(fits);
        // drawCard acts for the current hand. The red two fits the red five, so it is played at
        // once and the turn moves on.
        assertTrue(game.drawCard());
        assertSame(fits, game.discardPile.peekTop());
        assertSame(seat(game, 1), game.getCurrentHand());

        Card misfit = card(CardColor.BLUE, Number.NINE);
        game.drawPile.addCard(misfit);
        Seat second = seat(game, 1);
        // A second draw in the same turn is refused, and the blue nine cannot go on the red two,
        // so only ending the turn is left and the card stays in hand.
        assertTrue(second.moves.onDrawCard(second));
        assertFalse(second.moves.onDrawCard(second));
        assertFalse(play(game, 1, misfit));
        assertTrue(second.moves.onEndTurn(second));
        assertTrue(second.hasCard(misfit));
        assertSame(seat(game, 0), game.getCurrentHand());
    }

    @Test
    public void skipReverseAndPlusTwoMoveTheTurn() {
        GameController game = game(3, CardColor.RED, Number.FIVE);
        Card skip = card(CardColor.RED, Number.SKIP);
        hold(seat(game, 0), skip, card(CardColor.RED, Number.ONE));
        assertTrue(play(game, 0, skip));
        // The skip from seat 0 passes over seat 1.
        assertSame(seat(game, 2), game.getCurrentHand());

        // Reverse with three players: play runs back from 2 to 1, then to 0.
        Card reverse = card(CardColor.RED, Number.REVERSE);
        hold(seat(game, 2), reverse, card(CardColor.RED, Number.ONE));
        assertTrue(play(game, 2, reverse));
        assertSame(seat(game, 1), game.getCurrentHand());
        Card plusTwo = card(CardColor.RED, Number.PLUS_TWO);
        hold(seat(game, 1), plusTwo, card(CardColor.RED, Number.ONE));
        int before = seat(game, 0).getCardCount();
        // Play now runs backwards, so seat 0 follows seat 1: it draws two, is skipped, and the
        // turn lands on seat 2.
        assertTrue(play(game, 1, plusTwo));
        assertEquals(before + 2, seat(game, 0).getCardCount());
        assertSame(seat(game, 2), game.getCurrentHand());

        // With two players a reverse gives the turn straight back.
        GameController pair = game(2, CardColor.BLUE, Number.FIVE);
        Card back = card(CardColor.BLUE, Number.REVERSE);
        hold(seat(pair, 0), back, card(CardColor.BLUE, Number.ONE));
        assertTrue(play(pair, 0, back));
        assertSame(seat(pair, 0), pair.getCurrentHand());
    }

    @Test
    public void wildAndPlusFourWaitForTheColour() {
        GameController game = game(3, CardColor.RED, Number.FIVE);
        Card wild = card(CardColor.WILD, Number.COLOR_CHANGE);
        hold(seat(game, 0), wild, card(CardColor.RED, Number.ONE), card(CardColor.BLUE, Number.ONE));
        assertTrue(play(game, 0, wild));
        // While the colour is open the turn stays put and drawCard is refused.
        assertTrue(game.isHumanChoosingColor());
        assertFalse(game.drawCard());
        assertTrue(game.chooseColor(CardColor.GREEN));
        assertEquals(CardColor.GREEN, game.getCurrentColor());
        assertSame(seat(game, 1), game.getCurrentHand());
        // The chosen green governs matching, so a red seven is refused even though red was the
        // colour beneath the wild.
        assertFalse(game.canPlayCard(card(CardColor.RED, Number.SEVEN)));
        assertTrue(game.canPlayCard(card(CardColor.GREEN, Number.SEVEN)));

        Card plusFour = card(CardColor.WILD, Number.PLUS_FOUR);
        hold(seat(game, 1), plusFour, card(CardColor.RED, Number.ONE));
        int before = seat(game, 2).getCardCount();
        assertTrue(play(game, 1, plusFour));
        // The victim draws four at once, but the turn stays with seat 1 until it names a colour.
        // After that seat 2 is skipped and seat 0 is to play.
        assertEquals(before + 4, seat(game, 2).getCardCount());
        assertSame(seat(game, 1), game.getCurrentHand());
        assertTrue(seat(game, 1).moves.onChooseColor(seat(game, 1), CardColor.BLUE));
        assertSame(seat(game, 0), game.getCurrentHand());
        assertEquals(CardColor.BLUE, game.getCurrentColor());
    }

    @Test
    public void sayingUnoClearsTheCallAndAnUnsaidOneIsCaught() {
        GameController game = game(3, CardColor.RED, Number.FIVE);
        Card last = card(CardColor.RED, Number.ONE);
        hold(seat(game, 0), last, card(CardColor.RED, Number.TWO));
        assertTrue(play(game, 0, seat(game, 0).getCard(0)));
        assertTrue(seat(game, 0).isUnoPending());
        // sayUno clears seat 0's call although the turn has passed to seat 1, so seat 2's later
        // claim fails.
        assertTrue(game.sayUno());
        assertFalse(seat(game, 0).isUnoPending());
        assertFalse(seat(game, 2).moves.onClaimUno(seat(game, 2), seat(game, 0)));

        hold(seat(game, 1), card(CardColor.RED, Number.THREE), card(CardColor.RED, Number.FOUR));
        assertTrue(play(game, 1, seat(game, 1).getCard(0)));
        // The claim is against seat 1, left with one card and no call. Two penalty cards bring it
        // to three and clear the call.
        assertTrue(game.claimUno(seat(game, 1)));
        assertEquals(3, seat(game, 1).getCardCount());
        assertFalse(seat(game, 1).isUnoPending());
    }

    @Test
    public void aTimedOutPlayerDrawsAndPasses() {
        GameController game = game(2, CardColor.RED, Number.FIVE);
        game.drawPile.addCard(card(CardColor.BLUE, Number.NINE));
        int before = seat(game, 0).getCardCount();
        // A thousand updates run out the first turn's clock: seat 0 draws the blue nine, which
        // does not fit the red five and stays in hand, and the turn passes. Seat 1 still holds the
        // turn afterwards, so its own clock has not also expired.
        for (int tick = 0; tick < 1000; tick++) {
            game.update();
        }
        assertEquals(before + 1, seat(game, 0).getCardCount());
        assertSame(seat(game, 1), game.getCurrentHand());
        assertEquals(100f, game.getTimePercent(), 0.01f);

        // A colour not chosen in time: the turn moves on as after a choice, the +4's victim is
        // skipped and nobody draws.
        GameController three = game(3, CardColor.RED, Number.FIVE);
        Card plusFour = card(CardColor.WILD, Number.PLUS_FOUR);
        hold(seat(three, 0), plusFour, card(CardColor.RED, Number.ONE), card(CardColor.RED, Number.TWO));
        assertTrue(play(three, 0, plusFour));
        for (int tick = 0; tick < 1000; tick++) {
            three.update();
        }
        assertSame(seat(three, 2), three.getCurrentHand());
        // Seat 0 keeps just its two red cards, showing the timed-out choice brings no penalty
        // draw, and the colour stays WILD.
        assertEquals(2, seat(three, 0).getCardCount());
        assertEquals(CardColor.WILD, three.getCurrentColor());
    }

    @Test
    public void theLastCardWinsAndEndsTheGame() {
        GameController game = game(2, CardColor.RED, Number.FIVE);
        Card last = card(CardColor.RED, Number.EIGHT);
        hold(seat(game, 0), last);
        assertTrue(play(game, 0, last));
        assertTrue(game.isGameOver());
        assertSame(seat(game, 0), game.getWinner());
        // Once the game is over every play is refused, even from the other seat.
        assertFalse(play(game, 1, seat(game, 1).getCard(0)));
    }

    @Test
    public void theDrawPileRefillsFromTheDiscards() {
        GameController game = game(2, CardColor.RED, Number.FIVE);
        // The red five is lifted off so the rest of the discard can be built beneath it, then put
        // back as the top.
        Card top = game.discardPile.drawTop();
        while (game.drawPile.size() > 6) {
            game.discardPile.addCard(game.drawPile.drawTop());
        }
        // Six cards are left to draw from. discarded is counted before the top returns, so it
        // excludes the top.
        int discarded = game.discardPile.size();
        game.discardPile.addCard(top);
        game.drawPile.addCard(card(CardColor.BLUE, Number.NINE));

        // Seat 0 draws the blue nine, which does not fit and stays in hand. The draw pile then
        // holds its six remaining cards plus every discard but the top, which is left alone on the
        // discard pile.
        assertTrue(game.drawCard());
        assertEquals(6 + discarded, game.drawPile.size());
        assertEquals(1, game.discardPile.size());
        assertSame(top, game.discardPile.peekTop());
    }
}

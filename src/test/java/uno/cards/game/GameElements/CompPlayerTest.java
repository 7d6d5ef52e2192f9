/*
 * Tests CompPlayer acting on its own, both alone and in a full game. A lone computer is asked for
 * a colour and its mocked listener is checked. A three-seat GameController game is left to run
 * until the computers have played, drawn, made their calls and penalised the human. Computer moves
 * come after random delays on their own timing, so the tests wait with Mockito's verify timeouts
 * or the polling helper await instead of stepping the game. The assets are loaded once in load and
 * shared by every Card built.
 */
package uno.cards.game.GameElements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atMost;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import uno.cards.game.GameElements.Card.CardColor;
import uno.cards.game.GameElements.Card.Number;
import uno.cards.game.GameHelpers.AssetLoader;
import uno.cards.game.GameHelpers.GameController;
import uno.cards.game.GdxTestSupport;
import uno.cards.game.Utilities.GameActionListener;

/**
 * Computer players acting on their own, after their random delays.
 */
public class CompPlayerTest {

    private static AssetLoader assets;

    /**
     * Runs once before any test, because every Card constructed here needs the loaded assets.
     */
    @BeforeClass
    public static void load() {
        assets = GdxTestSupport.loadedAssets(GdxTestSupport.services(false));
    }

    /**
     * Empties the hand from index 0, then deals pairs read from cards as alternating colour and
     * number. The arguments must therefore come in CardColor, Number order and in an even count,
     * or the casts or the i + 1 index fail.
     */
    private static void hold(Player player, Object... cards) {
        while (player.getCardCount() > 0) {
            player.removeCard(player.getCard(0));
        }
        for (int i = 0; i < cards.length; i += 2) {
            player.addCard(new Card((CardColor) cards[i], (Number) cards[i + 1], assets));
        }
    }

    /**
     * Polls the condition every 50 ms and fails with "timed out" once 20 seconds have passed,
     * which leaves room for several random computer delays in a row.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void picksTheColourItHoldsMostAndTiesGoToTheLaterColour() throws InterruptedException {
        // Red and yellow tie at three cards each, and the lone green and the two wilds fall short
        // of either, so yellow is the tie rule at work.
        CompPlayer tie = new CompPlayer(assets);
        hold(tie, CardColor.RED, Number.ONE, CardColor.RED, Number.TWO, CardColor.RED, Number.THREE,
                CardColor.YELLOW, Number.ONE, CardColor.YELLOW, Number.TWO, CardColor.YELLOW, Number.THREE,
                CardColor.GREEN, Number.ONE, CardColor.WILD, Number.PLUS_FOUR, CardColor.WILD, Number.COLOR_CHANGE);
        // Green leads here with three cards against one yellow, with no tie involved.
        CompPlayer most = new CompPlayer(assets);
        hold(most, CardColor.YELLOW, Number.ONE, CardColor.GREEN, Number.ONE, CardColor.GREEN, Number.TWO,
                CardColor.GREEN, Number.SKIP, CardColor.WILD, Number.PLUS_FOUR);
        GameActionListener tieMoves = mock(GameActionListener.class);
        GameActionListener mostMoves = mock(GameActionListener.class);
        // mostMoves accepts the colour, while tieMoves keeps Mockito's default false, so the tie
        // player's choice is refused.
        when(mostMoves.onChooseColor(any(), any())).thenReturn(true);
        tie.addListener(tieMoves);
        most.addListener(mostMoves);

        tie.onColorRequest();
        most.onColorRequest();
        // The six-second timeout covers the random delay a computer takes before it answers.
        verify(tieMoves, timeout(6000)).onChooseColor(tie, CardColor.YELLOW);
        verify(mostMoves, timeout(6000)).onChooseColor(most, CardColor.GREEN);

        // Frames keep ticking while a choice is open: one retry is pending at a time, not one a frame.
        for (int frame = 0; frame < 100; frame++) {
            most.onTick();
        }
        Thread.sleep(2500);
        // The 2.5 s sleep lets any retry queued during the hundred ticks fire before the calls are
        // counted.
        verify(mostMoves, atMost(2)).onChooseColor(any(), any());
    }

    @Test
    public void computersPlayDrawPassSayUnoAndCatchAnUnsaidOne() throws InterruptedException {
        ArrayList<Player> hands = new ArrayList<>();
        Player human = new Player("human", assets);
        CompPlayer first = new CompPlayer(assets);
        CompPlayer second = new CompPlayer(assets);
        hands.add(human);
        hands.add(first);
        hands.add(second);
        // Updating until canPlay lets the deal finish before the test replaces the hands.
        GameController game = new GameController(new OrthographicCamera(), hands, assets, false);
        while (!game.canPlay) {
            game.update();
        }
        // The red five goes on top of the dealt discard, so it is the card the human's red one
        // must match.
        game.discardPile.addCard(new Card(CardColor.RED, Number.FIVE, assets));
        hold(human, CardColor.RED, Number.ONE, CardColor.BLUE, Number.TWO);
        hold(first, CardColor.RED, Number.SEVEN, CardColor.GREEN, Number.THREE);
        hold(second, CardColor.BLUE, Number.EIGHT, CardColor.BLUE, Number.NINE);
        // Whatever the draws and the penalties take, none of it fits the red seven.
        for (int i = 2; i <= 4; i++) {
            game.drawPile.addCard(new Card(CardColor.BLUE, Number.VALUES[i], assets));
            game.drawPile.addCard(new Card(CardColor.GREEN, Number.VALUES[i], assets));
        }

        // The human plays and keeps quiet about the last card.
        assertTrue(human.listeners.get(0).onPlayCard(human, human.getCard(0)));
        // Playing the red one leaves only the blue two, so the call is pending and the turn has
        // passed to first.
        assertTrue(human.isUnoPending());
        assertSame(first, game.getCurrentHand());

        // Two claims that fall in the same instant may both be taken, so the penalty is two or more.
        await(() -> game.getCurrentHand() == human && human.getCardCount() >= 3);
        // By now first has played its red seven and said its call with one card left. Second,
        // holding only blues, drew a card that does not fit and passed, leaving it with three. The
        // human's single card plus a penalty of at least two accounts for the three or more.
        assertEquals(Number.SEVEN, game.discardPile.peekTop().number);
        assertEquals(1, first.getCardCount());
        assertFalse(first.isUnoPending());
        assertEquals(3, second.getCardCount());
    }
}

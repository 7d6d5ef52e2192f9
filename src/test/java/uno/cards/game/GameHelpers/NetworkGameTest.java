/*
 * Checks the network path without a live service, through a mocked Services and a message queue.
 * The relay set up in load records every sendMessage as recipient and bytes in inFlight, and
 * deliver hands each one to the controller registered under that recipient in devices.
 * MessageCodec is tested by round trips and rejected inputs, and a RealTimeGameController is fed
 * encoded messages directly to test its sequencing. A host GameController and a peer are then run
 * against each other, alternating host.update with deliver. devices and inFlight are static and
 * shared, so the last test clears devices before registering its pair.
 */
package uno.cards.game.GameHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.Card.CardColor;
import uno.cards.game.GameElements.Card.Number;
import uno.cards.game.GameElements.NetworkPlayer;
import uno.cards.game.GameElements.Player;
import uno.cards.game.GdxTestSupport;
import uno.cards.game.Utilities.MessageCodec;
import uno.cards.game.Utilities.NetworkMessage;
import uno.cards.game.Utilities.Services;

/**
 * A network game: the messages, the peer's ordering of card moves, and a host and a peer joined
 * by a relay that stands where the game service would.
 */
public class NetworkGameTest {

    private static AssetLoader assets;
    private static final Map<String, PlayerBase> devices = new HashMap<>();
    private static final ArrayDeque<Object[]> inFlight = new ArrayDeque<>();

    @BeforeClass
    public static void load() {
        Services relay = GdxTestSupport.services(true);
        // Each send is queued instead of transmitted, so messages only move when a test calls
        // deliver.
        doAnswer(inv -> inFlight.add(new Object[] {inv.getArgument(0), inv.getArgument(1)}))
                .when(relay).sendMessage(anyString(), any(byte[].class));
        assets = GdxTestSupport.loadedAssets(relay);
    }

    /**
     * Delivers in FIFO order and keeps going while receiving queues replies; messages for a
     * recipient not in devices are dropped.
     */
    private static void deliver() {
        while (!inFlight.isEmpty()) {
            Object[] message = inFlight.poll();
            PlayerBase device = devices.get((String) message[0]);
            if (device != null) {
                device.receiveData((byte[]) message[1]);
            }
        }
    }

    /**
     * Each side lists itself first as a local Player and the other side second as a NetworkPlayer,
     * so index 0 is always the local seat and index 1 the remote one.
     */
    private static ArrayList<Player> seats(String me, String other) {
        ArrayList<Player> hands = new ArrayList<>();
        hands.add(new Player(me, me, assets));
        hands.add(new NetworkPlayer(other, assets, other));
        return hands;
    }

    /**
     * Encoding the decoded message again must give the same bytes, showing that decode keeps every
     * field encode writes.
     */
    private static byte[] roundTrip(NetworkMessage message) {
        return MessageCodec.encode(MessageCodec.decode(MessageCodec.encode(message)));
    }

    @Test
    public void everyMessageFormSurvivesTheCodecAndOtherBytesDoNot() {
        Card card = new Card(CardColor.GREEN, Number.PLUS_TWO, assets);
        NetworkMessage[] forms = {
            new NetworkMessage(8), new NetworkMessage(3, "a"), new NetworkMessage(1280, "a", "b"),
            new NetworkMessage(4, CardColor.BLUE), new NetworkMessage(768, "a", CardColor.RED),
            new NetworkMessage(256, card, "a"), new NetworkMessage(0, card, 7), new NetworkMessage(1, card, "a", 9)
        };
        for (NetworkMessage form : forms) {
            assertArrayEquals(MessageCodec.encode(form), roundTrip(form));
        }
        // The last form carries no second participant, so that field decodes as null, and colour
        // and number come back as ordinals.
        NetworkMessage decoded = MessageCodec.decode(MessageCodec.encode(forms[7]));
        assertEquals(1, decoded.messageId);
        assertEquals("a", decoded.participantId);
        assertNull(decoded.otherParticipantId);
        assertEquals(CardColor.GREEN.ordinal(), decoded.cardColor);
        assertEquals(Number.PLUS_TWO.ordinal(), decoded.cardNumber);
        assertEquals(9, decoded.sequence);

        byte[] bytes = MessageCodec.encode(forms[2]);
        // Three stray bytes and a valid message cut short or lengthened by one byte all decode to
        // null, so decode insists on the exact length.
        assertNull(MessageCodec.decode(new byte[] {1, 2, 3}));
        assertNull(MessageCodec.decode(java.util.Arrays.copyOf(bytes, bytes.length - 1)));
        assertNull(MessageCodec.decode(java.util.Arrays.copyOf(bytes, bytes.length + 1)));
    }

    @Test
    public void thePeerAppliesCardMovesInSequenceAndIgnoresUnknownCards() {
        RealTimeGameController peer = new RealTimeGameController(new OrthographicCamera(), seats("me", "them"), assets);
        Card red = new Card(CardColor.RED, Number.FIVE, assets);
        Card blue = new Card(CardColor.BLUE, Number.ONE, assets);
        NetworkMessage unknown = new NetworkMessage(1, red, "me", 0);
        // One past the last Number ordinal, so the card number is out of range.
        unknown.cardNumber = Number.VALUES.length;

        // These three arrive with sequence numbers 2, 1 and 0. While no usable sequence-0 message
        // has come, the hands and discard pile stay untouched, and the one with the out-of-range
        // card is ignored.
        peer.receiveData(MessageCodec.encode(new NetworkMessage(0, blue, 2)));
        peer.receiveData(MessageCodec.encode(new NetworkMessage(1, red, "them", 1)));
        peer.receiveData(MessageCodec.encode(unknown));
        assertEquals(0, peer.hands.get(1).getCardCount());
        assertTrue(peer.discardPile.isEmpty());

        // The valid sequence-0 message releases the held ones in order. Each hand gets one card,
        // the red five goes to them, and the blue one tops the discard pile.
        peer.receiveData(MessageCodec.encode(new NetworkMessage(1, red, "me", 0)));
        assertEquals(1, peer.hands.get(0).getCardCount());
        assertEquals(1, peer.hands.get(1).getCardCount());
        assertEquals(Number.FIVE, peer.hands.get(1).getCard(0).number);
        assertEquals(CardColor.BLUE, peer.discardPile.peekTop().color);
        assertTrue(peer.canPlay);

        // The peer plays; a move that arrives before the turn change waits for it, then applies.
        peer.receiveData(MessageCodec.encode(new NetworkMessage(1, new Card(CardColor.RED, Number.ONE, assets), "me", 3)));
        // Them now hold two cards: the red five and this green one.
        Card green = new Card(CardColor.GREEN, Number.ONE, assets);
        peer.receiveData(MessageCodec.encode(new NetworkMessage(1, green, "them", 4)));
        // The red one dealt at sequence 3 matches the blue one by number, so playing index 0
        // succeeds.
        assertTrue(peer.playCardAt(0));
        // Sequence 6 leaves a gap, so this move is held and them still hold two cards. The
        // unsequenced message that follows releases it, leaving one card and a green top.
        peer.receiveData(MessageCodec.encode(new NetworkMessage(2, green, "them", 6)));
        assertEquals(2, peer.hands.get(1).getCardCount());
        peer.receiveData(MessageCodec.encode(new NetworkMessage(3, "them")));
        assertEquals(1, peer.hands.get(1).getCardCount());
        assertEquals(CardColor.GREEN, peer.discardPile.peekTop().color);
    }

    /** Moves a plain number card of the host's draw pile to its top, so the next draw is calm. */
    private static void numberOnTop(GameController host) {
        // Scans from index 0 upward; drawAt removes the card and addCard puts it back on top,
        // where the next draw takes it.
        for (int i = 0; ; i++) {
            if (host.drawPile.getCard(i).number.ordinal() <= Number.NINE.ordinal()) {
                host.drawPile.addCard(host.drawPile.drawAt(i));
                return;
            }
        }
    }

    @Test
    public void theHostDealsWhenThePeerIsReadyAndBothTablesAgree() {
        devices.clear();
        GameController host = new GameController(new OrthographicCamera(), seats("host", "peer"), assets, true);
        devices.put("host", host);
        host.update();
        // With no peer controller registered yet, the first update neither deals nor opens play.
        assertTrue(host.drawPile.size() == 108 && !host.canPlay);

        RealTimeGameController peer = new RealTimeGameController(new OrthographicCamera(), seats("peer", "host"), assets);
        devices.put("peer", peer);
        // Everything queued since the host's first update is delivered now that both sides are
        // registered.
        deliver();
        // Alternating host updates with deliveries lets the two sides exchange messages until the
        // host can play.
        while (!host.canPlay) {
            host.update();
            deliver();
        }
        assertEquals(7, peer.hands.get(0).getCardCount());
        assertEquals(7, peer.hands.get(1).getCardCount());
        assertEquals(host.discardPile.peekTop().number, peer.discardPile.peekTop().number);
        for (int i = 0; i < 7; i++) {
            // The host's seat 1 is the peer, whose own seat 0 must hold the same cards in the same
            // order.
            assertEquals(host.hands.get(1).getCard(i).color, peer.hands.get(0).getCard(i).color);
            assertEquals(host.hands.get(1).getCard(i).number, peer.hands.get(0).getCard(i).number);
        }

        // The host's player draws and the turn passes to the peer, who draws in turn.
        numberOnTop(host);
        // The host draws for its current hand, and after delivery the peer sees the turn pass to
        // itself.
        host.drawCard();
        deliver();
        assertSame(peer.hands.get(0), peer.getCurrentHand());
        numberOnTop(host);
        // The peer's draw is prepared on the host's pile, the same pile the test arranges for both
        // draws.
        peer.drawCard();
        deliver();
        assertSame(host.hands.get(0), host.getCurrentHand());
        // Both tables now show the host's player to move, and the peer's hand count, discard size
        // and top card match the host's view.
        assertSame(peer.hands.get(1), peer.getCurrentHand());
        assertEquals(host.hands.get(1).getCardCount(), peer.hands.get(0).getCardCount());
        assertEquals(host.discardPile.size(), peer.discardPile.size());
        assertEquals(host.discardPile.peekTop().color, peer.discardPile.peekTop().color);
        assertEquals(host.discardPile.peekTop().number, peer.discardPile.peekTop().number);
    }
}

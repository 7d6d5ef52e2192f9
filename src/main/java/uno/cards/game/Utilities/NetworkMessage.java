/*
 * A mutable record whose constructors chain down to the one taking only messageId, each link
 * adding one field. Fields a constructor does not take keep their defaults: null for the ids and
 * zero for colour, number and sequence. Zero is also the ordinal of RED and of ZERO.
 */
package uno.cards.game.Utilities;

import uno.cards.game.GameElements.Card;

/**
 * One move or event between the devices of a network game. Card colour and number travel as
 * ordinals; sequence orders the card moves.
 */
public class NetworkMessage {
    public int messageId;
    public String participantId;
    public String otherParticipantId;
    public int cardColor;
    public int cardNumber;
    public int sequence;

    public NetworkMessage(int messageId) {
        this.messageId = messageId;
    }

    public NetworkMessage(int messageId, String participantId) {
        this(messageId);
        this.participantId = participantId;
    }

    public NetworkMessage(int messageId, String participantId, String otherParticipantId) {
        this(messageId, participantId);
        this.otherParticipantId = otherParticipantId;
    }

    public NetworkMessage(int messageId, Card.CardColor color) {
        this(messageId, null, color);
    }

    public NetworkMessage(int messageId, String participantId, Card.CardColor color) {
        this(messageId, participantId);
        this.cardColor = color.ordinal();
    }

    public NetworkMessage(int messageId, Card card, String participantId) {
        this(messageId, participantId, card.color);
        this.cardNumber = card.number.ordinal();
    }

    public NetworkMessage(int messageId, Card card, int sequence) {
        // Delegates to the four-argument form with a null participant, so the card's colour,
        // number and sequence are all set.
        this(messageId, card, null, sequence);
    }

    public NetworkMessage(int messageId, Card card, String participantId, int sequence) {
        this(messageId, card, participantId);
        this.sequence = sequence;
    }
}

/*
 * An ordered card list whose last element is the top: drawTop and peekTop work from the end, while
 * getCard and drawAt index from the front. createStandardDeck builds a shuffled full set. addCard
 * plays a click sound through the shared assets on every insertion. Player uses a Deck as its hand
 * and sorts it by color, then number.
 */
package uno.cards.game.GameElements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uno.cards.game.GameElements.Card.CardColor;
import uno.cards.game.GameElements.Card.Number;
import uno.cards.game.GameHelpers.AssetLoader;

public class Deck {

	private AssetLoader assets;
	private ArrayList<Card> cards;

	/**
	 * Keeps the given list itself, so later changes through either reference are seen by both.
	 */
	public Deck(ArrayList<Card> cards, AssetLoader assets) {
		this.assets = assets;
		this.cards = cards;
	}

	public Deck(AssetLoader assets) {
		this.assets = assets;
		this.cards = new ArrayList<Card>();
	}

	/**
	 * Each non-wild color gets one ZERO and two of every other number except COLOR_CHANGE and
	 * PLUS_FOUR. With N such numbers, that is 1 + 2N cards per color. WILD gets four COLOR_CHANGE
	 * and four PLUS_FOUR.
	 */
	public static ArrayList<Card> createStandardDeck(AssetLoader assets) {
		ArrayList<Card> cards = new ArrayList<Card>();

		for (CardColor color : CardColor.values()) {
			if (color != CardColor.WILD) {
				for (Number number : Number.values()) {
					if (number == Number.ZERO) {
						cards.add(new Card(color, number, assets));
					}
					else if(!(number == Number.COLOR_CHANGE || number == Number.PLUS_FOUR)){
						cards.add(new Card(color, number, assets));
						cards.add(new Card(color, number, assets));
					}
				}
			}
			else {
				cards.add(new Card(color,Number.COLOR_CHANGE, assets));
				cards.add(new Card(color,Number.COLOR_CHANGE, assets));
				cards.add(new Card(color,Number.COLOR_CHANGE, assets));
				cards.add(new Card(color,Number.COLOR_CHANGE, assets));
				
				cards.add(new Card(color,Number.PLUS_FOUR, assets));
				cards.add(new Card(color,Number.PLUS_FOUR, assets));
				cards.add(new Card(color,Number.PLUS_FOUR, assets));
				cards.add(new Card(color,Number.PLUS_FOUR, assets));
			}
		}

		Collections.shuffle(cards);
		return cards;
	}

	public Card getCard(int index) {
		// An out-of-range index returns null instead of throwing, unlike drawAt.
		if(index >= 0 && index < cards.size()){
		return cards.get(index);}
		else return null;
	}

	public void shuffle() {
		Collections.shuffle(cards);
	}

	boolean contains(Card card) {
		return cards.contains(card);
	}

	public Card drawTop() {
		Card card = peekTop();
		if (card == null) {
			return null;
		} else {
			// Removes the last element, which is the card peekTop just returned.
			cards.remove(cards.size() - 1);
		}
		return card;
	}

	public Card drawAt(int index) {
		// A bad index makes ArrayList.get throw IndexOutOfBoundsException; this method has no
		// guard.
		Card card = cards.get(index);
		cards.remove(index);
		return card;
	}

	public void addCard(Card card) {
		// The click plays on every add, including cards going into a Player's hand.
		assets.ui.play(AssetLoader.clickSoundAsset);
		cards.add(card);
	}

	public Card peekTop() {
		if (cards.size() == 0) {
			return null;
		} else {
			return cards.get(cards.size() - 1);
		}
	}

	void removeCard(Card card) {
		// indexOf compares with Card.equals, so the first equal card is removed. A card not
		// present is ignored.
		int index = cards.indexOf(card);
		if (index >= 0) {
			cards.remove(index);
		}
	}

	public boolean isEmpty() {
		if (cards.size() == 0)
			return true;
		return false;
	}

	void sortCards() {
		// Sorts by color ordinal, then by number ordinal within a color. Ordinals are small and
		// nonnegative, so the subtractions cannot overflow.
		Collections.sort(cards, new Comparator<Card>() {

			public int compareCards(Card c1, Card c2) {
				if(c1.color.ordinal() == c2.color.ordinal()){
					return c1.number.ordinal() - c2.number.ordinal();
				}
				else {
					return c1.color.ordinal() - c2.color.ordinal();
				}
			}

			@Override
			public int compare(Card c1, Card c2) {
				return compareCards(c1, c2);
			}
		});
	}

	public int size() {
		return cards.size();
	}
}

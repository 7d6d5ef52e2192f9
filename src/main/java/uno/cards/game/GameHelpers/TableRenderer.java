/*
 * Draws the card table each frame into a shared Batch. The local hand, at index 0 of the hands
 * list, is drawn face up along the bottom, and the other hands face down in seats chosen by the
 * player count. It also draws the draw pile, a face-up deck with random scatter, a spinning colour
 * and direction indicator, UNO badges and a turn timer. Each seat draws a glow background for the
 * active player and a dark one otherwise, then its cards, then calls drawAvatar, which stores the
 * player's screen position. drawPlayerIndicators and drawTimer read that stored position, so
 * layoutHands must run first in a frame for them to match the current layout. The shape renderer
 * and font are created and released here.
 */
package uno.cards.game.GameHelpers;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.Deck;
import uno.cards.game.GameElements.Player;

public class TableRenderer {

    /**
     * Set by each layoutHands call and compared by reference to pick the glow or dark background
     * for each seat.
     */
    private Player activePlayer;
    private AssetLoader resources;
    private Batch batch;
    private ArrayList<Player> playerHands;
    private ShapeRenderer shapeRenderer;
    /**
     * Filled once with values in [0, 1). drawScatteredDeck reads slots j, j+100 and j+200, so
     * those reads stay in range only for decks of up to 300 cards.
     */
    private float[] spinValues;
    /**
     * Current indicator angle in whole degrees, kept between -358 and 358 by the % 360 in
     * drawColorIndicator.
     */
    private int rotationAngle;
    private BitmapFont font;
    private Sprite colorIndicator;

    public TableRenderer(Batch batch, ArrayList<Player> hands, Camera camera, AssetLoader resources) {
        this.resources = resources;
        this.batch = batch;
        this.playerHands = hands;

        this.shapeRenderer = new ShapeRenderer();
        // The projection is taken from the camera once, so later camera changes do not reach
        // drawTimer.
        this.shapeRenderer.setProjectionMatrix(camera.combined);

        // Generate random offsets
        this.spinValues = new float[500];
        for (int i = 0; i < 500; i++) {
            spinValues[i] = (float) Math.random();
        }

        this.rotationAngle = 0;
        font = resources.fonts.createFont(FontManager.FontType.NormalText, 15);
        // The yellow texture is only a starting image; drawColorIndicator swaps it every frame.
        colorIndicator = new Sprite(resources.assetManager.get(resources.yellowRotateAsset));
        colorIndicator.setSize(220, 220);
        colorIndicator.setPosition(320, 140);
        // The origin is centred so the 220 by 220 indicator spins in place about its middle.
        colorIndicator.setOriginCenter();
        colorIndicator.setRotation(rotationAngle);
    }

    /**
     * Draws a player's avatar sprite and places the name 10 px below (x, y). If the font is missing,
     * it is recreated and the name is skipped for that frame.
     */
    private void drawAvatar(Player player, float x, float y) {
        Sprite avatar = player.getAvatarSprite();
        // Storing the position here is what later places the UNO badge and the timer frame next to
        // this avatar.
        player.setPosition(x, y);

        avatar.draw(this.batch);
        if (font != null) {
            try {
                font.draw(this.batch, player.name, x, y - 10);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            this.font = this.resources.fonts.createFont(FontManager.FontType.NormalText, 15);
        }
    }

    /**
     * Lays the local hand out face up. The gap is capped at 50 px, or 40 px with six players to
     * leave room for the corner seats, and shrinks as the hand grows. For 12 cards the gap is
     * 450/12 = 37.5. For 5 cards it is 50: the background runs from 155 to 555, cards sit at 220,
     * 270 and onward, and the avatar sits at 525. With an empty hand, float division gives
     * infinity, so the gap becomes 50 and nothing is drawn but the background and avatar.
     */
    private void drawBottomHand() {

        int size = playerHands.get(0).getCardCount();
        float gap = Math.min(50, 450 / (float) size);
        if (playerHands.size() == 6) {
            gap = Math.min(40, 320 / (float) size);
        }

        float x1 = 280 - (((float) size / 2) * gap);
        float x2 = (480 - ((float) size / 2) * gap) + (size - 1) * gap;
        Image p = new Image(resources.assetManager.get(playerHands.get(0) == activePlayer ? resources.deckGlowAsset : resources.deckDarkAsset));

        p.setPosition(x1, -20);
        // The background width works out to 200 + (size - 1) * gap, so it grows with the fanned
        // cards.
        p.setSize(x2 - x1, 180);
        p.draw(this.batch, 1);

        for (int i = 0; i < playerHands.get(0).getCardCount(); i++) {
            Card c = playerHands.get(0).getCard(i);
            if (c != null) {
                c.showFront();
                c.setPosition(345 - ((float) size / 2) * gap + i * gap, 10);
                c.draw(this.batch);
            }
        }

        drawAvatar(playerHands.get(0), 400 + ((float) size / 2) * gap, 40);
    }

    /**
     * Bottom-left corner seat for five or six players. Cards tilt 315 degrees and step 10 px right
     * and 10 px down each. The integer division card count / 2 centres the fan: 7 cards give 3.
     */
    private void drawBottomLeftHand(Player name) {
        Image p = new Image(resources.assetManager.get(name == activePlayer ? resources.deckGlowCornerAsset : resources.deckDarkCornerAsset));
        p.setSize(200, 200);
        p.setPosition(-20, 0);
        p.draw(this.batch, 1);

        for (int i = 0; i < name.getCardCount(); i++) {
            Card c = name.getCard(i);
            if (c != null) {
                c.showBack();
                c.setOriginCenter();
                c.setRotation(315);
                c.setPosition(60 - (name.getCardCount() / 2) * 10 + i * 10, (name.getCardCount() / 2) * 10 + 40 - i * 10);
                c.draw(this.batch);
            }
        }

        drawAvatar(name, 140, 140);
    }

    /**
     * Left seat for four players. The background width is 160 + 15 * (n - 1) before the 270 degree
     * turn. The (width - 160) terms shift it back so the rotated strip stays centred; with 5 cards
     * the width is 220 and the x shift is 30.
     */
    private void drawLeftHand(Player name) {
        float x1 = 160 - (name.getCardCount() / 2) * 15;
        float x2 = 320 - (name.getCardCount() / 2) * 15 + ((name.getCardCount() - 1) * 15);

        Image p = new Image(resources.assetManager.get(name == activePlayer ? resources.deckGlowAsset : resources.deckDarkAsset));
        p.setSize(x2 - x1, 200);
        p.setOrigin(p.getWidth() / 2, p.getHeight() / 2);
        p.setRotation(270);
        p.setPosition(-15 - (p.getWidth() - 160) / 2, x1 + (p.getWidth() - 160) / 2.8f);
        p.draw(this.batch, 1);

        for (int i = 0; i < name.getCardCount(); i++) {
            Card c = name.getCard(i);

            if (c != null) {
                c.showBack();
                c.setOriginCenter();
                c.setRotation(270);
                c.setPosition(15, 205 - (name.getCardCount() / 2) * 15 + i * 15);
                c.draw(this.batch);
            }
        }
        drawAvatar(name, 125, 200);
    }

    /**
     * Top-left corner seat for three, five or six players. Cards tilt 225 degrees and step 10 px
     * left and down from the top of the fan.
     */
    private void drawTopLeftHand(Player name) {
        Image p = new Image(resources.assetManager.get(name == activePlayer ? resources.deckGlowCornerAsset : resources.deckDarkCornerAsset));
        p.setSize(200, 200);
        p.setOrigin(p.getWidth() / 2, p.getHeight() / 2);
        p.setRotation(270);
        p.setPosition(-20, 300);
        p.draw(this.batch, 1);

        for (int i = 0; i < name.getCardCount(); i++) {
            Card c = name.getCard(i);

            if (c != null) {
                c.showBack();
                c.setOriginCenter();
                c.setRotation(225);
                c.setPosition((name.getCardCount() / 2) * 10 + 60 - i * 10, (name.getCardCount() / 2) * 10 + 360 - i * 10);
                c.draw(this.batch);
            }
        }

        drawAvatar(name, 130, 280);
    }

    /**
     * Top seat for two, four or six players. The background width is y2 - x1, which comes to 145 +
     * 15 * (n - 1). Card x positions use integer halving while x1 uses float halving, so an odd
     * count differs by 7.5 px between card start and background.
     */
    private void drawTopHand(Player name) {
        float x1 = 330 - name.getCardCount() / 2f * 15;
        float y1 = 475 - name.getCardCount() / 2f * 15;
        float y2 = y1 + 15 * (name.getCardCount() - 1);

        Image p = new Image(resources.assetManager.get(name == activePlayer ? resources.deckGlowAsset : resources.deckDarkAsset));
        p.setSize(y2 - x1, 200);
        // The background is a fresh Image still at (0, 0), so this origin is just its centre, and
        // the 180 degree turn happens about the middle.
        p.setOrigin(p.getX() + p.getWidth() / 2f, p.getY() + p.getHeight() / 2f);
        p.setRotation(180);
        p.setPosition(x1, 310);
        p.draw(this.batch, 1);

        for (int i = 0; i < name.getCardCount(); i++) {
            Card c = name.getCard(i);

            if (c != null) {
                c.showBack();
                c.setOriginCenter();
                c.setRotation(180);
                c.setPosition(365 - (name.getCardCount() / 2) * 15 + i * 15, 370);
                c.draw(this.batch);
            }
        }

        drawAvatar(name, 265 - (name.getCardCount() / 2) * 15, 380);
    }

    /**
     * Top-right corner seat for three, five or six players, mirroring the top-left one with a 135
     * degree tilt.
     */
    private void drawTopRightHand(Player name) {
        Image p = new Image(resources.assetManager.get(name == activePlayer ? resources.deckGlowCornerAsset : resources.deckDarkCornerAsset));
        p.setSize(200, 200);
        p.setOrigin(p.getWidth() / 2, p.getHeight() / 2);
        p.setRotation(180);
        p.setPosition(620, 300);
        p.draw(this.batch, 1);

        for (int i = 0; i < name.getCardCount(); i++) {
            Card c = name.getCard(i);

            if (c != null) {
                c.showBack();
                c.setOriginCenter();
                c.setRotation(135);
                c.setPosition(700 - (name.getCardCount() / 2) * 10 + i * 10, (name.getCardCount() / 2) * 10 + 350 - i * 10);
                c.draw(this.batch);
            }
        }

        drawAvatar(name, 620, 280);
    }

    /**
     * Right seat for four players, mirroring drawLeftHand with a 90 degree turn; the same width
     * and centring rule applies.
     */
    private void drawRightHand(Player p) {
        float by = 160 - (p.getCardCount() / 2) * 15;
        float hy = 320 - (p.getCardCount() / 2) * 15 + ((p.getCardCount() - 1) * 15);

        Image i = new Image(resources.assetManager.get(p == activePlayer ? resources.deckGlowAsset : resources.deckDarkAsset));

        i.setSize(hy - by, 200);
        i.setOrigin(i.getWidth() / 2, i.getHeight() / 2);
        i.setRotation(90);
        i.setPosition(670 - (i.getWidth() - 160) / 2, by + (i.getWidth() - 160) / 2.8f);
        i.draw(this.batch, 1);

        for (int j = 0; j < p.getCardCount(); j++) {
            Card c = p.getCard(j);

            if (c != null) {
                c.showBack();
                c.setOriginCenter();
                c.setRotation(90);
                c.setPosition(715, 205 - (p.getCardCount() / 2) * 15 + j * 15);
                c.draw(this.batch);
            }
        }

        drawAvatar(p, 605, 200);
    }

    /**
     * Bottom-right corner seat for five or six players. Cards tilt 45 degrees and step 10 px left
     * and down.
     */
    private void drawBottomRightHand(Player p) {

        Image i = new Image(resources.assetManager.get(p == activePlayer ? resources.deckGlowCornerAsset : resources.deckDarkCornerAsset));
        i.setSize(200, 200);
        i.setOrigin(i.getWidth() / 2, i.getHeight() / 2);
        i.setRotation(90);
        i.setPosition(620, 0);
        i.draw(this.batch, 1);

        for (int j = 0; j < p.getCardCount(); j++) {
            Card c = p.getCard(j);

            if (c != null) {
                c.showBack();
                c.setOriginCenter();
                c.setRotation(45);
                c.setPosition((p.getCardCount() / 2) * 10 + 680 - j * 10, (p.getCardCount() / 2) * 10 + 40 - j * 10);
                c.draw(this.batch);
            }
        }

        drawAvatar(p, 600, 130);
    }

    /**
     * Draws a UNO badge for each player whose UNO is pending, placed relative to the position
     * drawAvatar stored. The local player gets an 80 by 80 badge above and to the right; others
     * get a 200 by 50 banner below and to the left.
     */
    public void drawPlayerIndicators() {
        for (int i = 0; i < this.playerHands.size(); i++) {

            if (playerHands.get(i).isUnoPending()) {
                Sprite p = playerHands.get(i).getUnoSprite();
                Vector2 position = playerHands.get(i).getPosition();

                if (i == 0) {
                    p.setSize(80, 80);
                    p.setPosition(position.x + 60, position.y + 80);
                } else {
                    p.setSize(200, 50);
                    p.setPosition(position.x - 100, position.y - 50);
                }

                p.draw(this.batch);
            }
        }
    }

    /**
     * The integer division j / 10 shifts the stack 5 px right every ten cards. With 25 cards,
     * cards 0 to 9 sit at x 230, 10 to 19 at 235, and 20 to 24 at 240, so the top card is the
     * rightmost.
     */
    public void drawDrawPile(Deck pile) {
        for (int j = 0; j < pile.size(); j++) {
            Card c = pile.getCard(j);

            if (c != null) {
                c.showBack();
                c.setOriginCenter();
                c.setRotation(0);
                c.setPosition(j / 10 * 5 + 230, 210);
                c.draw(this.batch);
            }
        }
    }

    /**
     * Seats opponents by hands list order for two to six players. For any other count only the
     * local hand is drawn. The bottom hand is drawn last, so it sits over any overlap.
     */
    public void layoutHands(Player activePlayer) {
        this.activePlayer = activePlayer;

        switch (playerHands.size()) {
            case 2:
                drawTopHand(playerHands.get(1));
                break;
            case 3:
                drawTopLeftHand(playerHands.get(1));
                drawTopRightHand(playerHands.get(2));
                break;
            case 4:
                drawLeftHand(playerHands.get(1));
                drawTopHand(playerHands.get(2));
                drawRightHand(playerHands.get(3));
                break;
            case 5:
                drawBottomLeftHand(playerHands.get(1));
                drawTopLeftHand(playerHands.get(2));
                drawTopRightHand(playerHands.get(3));
                drawBottomRightHand(playerHands.get(4));
                break;
            case 6:
                drawBottomLeftHand(playerHands.get(1));
                drawTopLeftHand(playerHands.get(2));
                drawTopHand(playerHands.get(3));
                drawTopRightHand(playerHands.get(4));
                drawBottomRightHand(playerHands.get(5));
                break;
        }

        drawBottomHand();
    }

    /**
     * Draws a progress frame round the 80 by 80 square at the player's stored position. fraction
     * is on a 0 to 100 scale: 25 or below turns the frame red, above that green. Each quarter is
     * one edge, and the frame empties in order top, right, bottom, left. At 60, the top edge is
     * gone, the right edge is 80 * (1 - 10/25) = 48 px long, and bottom and left are full.
     * Clamping fraction after each edge makes every later edge draw full.
     */
    public void drawTimer(Player name, float fraction) {

        float x1 = name.getPosition().x;
        float y1 = name.getPosition().y;
        float x2 = x1 + 80;
        float y2 = y1 + 80;

        // begin and end enclose all four edges, so the frame is one filled batch of the shape
        // renderer.
        this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        if (fraction <= 25) {
            this.shapeRenderer.setColor(1, 0, 0, 1);
        } else {
            this.shapeRenderer.setColor(0, 1, 0, 1);
        }

        if (fraction > 75) {
            this.shapeRenderer.rectLine(x1 - 2 + 80 * (1 - (fraction - 75) / 25), y2, x2 + 2, y2, 5);
            fraction = 75;
        }

        if (fraction > 50) {
            this.shapeRenderer.rectLine(x2, y2 + 2 - 80 * (1 - (fraction - 50) / 25), x2, y1 - 2, 5);
            fraction = 50;
        }

        if (fraction > 25) {
            this.shapeRenderer.rectLine(x2 + 2 - 80 * (1 - (fraction - 25) / 25), y1, x1 - 2, y1, 5);
            fraction = 25;
        }

        if (fraction > 0) {
            this.shapeRenderer.rectLine(x1, y1 - 2 + 80 * (1 - fraction / 25), x1, y2 + 2, 5);
        }
        this.shapeRenderer.end();
    }

    /**
     * Chooses the clockwise or anticlockwise texture for the current colour. A colour outside the
     * five cases keeps the previous texture. The angle is applied before it is stepped, so each
     * frame shows the angle reached on the frame before. dir true turns it 2 degrees clockwise per
     * frame (a falling angle); pause freezes it.
     */
    public void drawColorIndicator(boolean dir, Card.CardColor color, boolean pause) {
        switch (color) {
            case RED:
                this.colorIndicator.setTexture(dir ? resources.assetManager.get(resources.redRotateAsset) : resources.assetManager.get(resources.redAnticlockRotateAsset));
                break;
            case BLUE:
                this.colorIndicator.setTexture(dir ? resources.assetManager.get(resources.blueRotateAsset) : resources.assetManager.get(resources.blueAnticlockRotateAsset));
                break;
            case YELLOW:
                this.colorIndicator.setTexture(dir ? resources.assetManager.get(resources.yellowRotateAsset) : resources.assetManager.get(resources.yellowAnticlockRotateAsset));
                break;
            case GREEN:
                this.colorIndicator.setTexture(dir ? resources.assetManager.get(resources.greenRotateAsset) : resources.assetManager.get(resources.greenAnticlockRotateAsset));
                break;
            case WILD:
                this.colorIndicator.setTexture(dir ? resources.assetManager.get(resources.wildRotateAsset) : resources.assetManager.get(resources.wildAnticlockRotateAsset));
                break;
        }

        this.colorIndicator.setRotation(this.rotationAngle);
        if (!pause) {
            this.rotationAngle = (dir ? this.rotationAngle - 2 : this.rotationAngle + 2) % 360;
        }
        this.colorIndicator.draw(this.batch);
    }

    /**
     * Scatters the deck face up around (390, 190). Each card gets a fixed random rotation and an
     * offset of up to 20 px on each axis, keyed by its index, so a card keeps its place from frame
     * to frame.
     */
    public void drawScatteredDeck(Deck deck) {
        for (int j = 0; j < deck.size(); j++) {
            Card c = deck.getCard(j);

            if (c != null) {
                c.showFront();
                c.setOriginCenter();
                c.setRotation(this.spinValues[j] * 360);
                c.setPosition(390 + 20 * this.spinValues[j + 100], 190 + 20 * this.spinValues[j + 200]);
                c.draw(this.batch);
            }
        }
    }

    /**
     * Releases the shape renderer and the font built for this renderer.
     */
    public void dispose() {
        // The font may be the one recreated in drawAvatar; whichever is current is released.
        this.shapeRenderer.dispose();
        if (font != null) {
            font.dispose();
        }
    }
}

/*
 * Turns libGDX touch events into game actions on a PlayerBase. Each touch is unprojected through
 * the controller's camera into world coordinates. touchDown then tests, in order, the colour
 * selector, the local cards, the draw pile and the UNO badges; touchUp only confirms a colour
 * choice. Key, mouse-move, scroll and drag events are not handled and return false.
 */
package uno.cards.game.GameHelpers;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;

import uno.cards.game.GameElements.Player;

public class TouchInputHandler implements InputProcessor {

    private PlayerBase controller;

    public TouchInputHandler(PlayerBase controller) {
        this.controller = controller;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        Vector3 v = new Vector3(screenX, screenY, 0);
        this.controller.camera.unproject(v);

        // The colour selector gets the touch only while we choose a colour and only inside its
        // bounds. Every other touch is tested against the table.
        if (!controller.isHumanChoosingColor() || !controller.colorSelector.getBoundingRectangle().contains(v.x, v.y)) {
            // Cards are tested from last to first because later cards are drawn on top. Where
            // fanned cards overlap, the visible one wins.
            for (int i = controller.humanHand.getCardCount() - 1; i >= 0; i--) {

                if (controller.humanHand.getCard(i).getBoundingRectangle().contains(v.x, v.y)) {
                    return controller.playCardAt(i);
                }
            }

            // An empty draw pile has no top card, so this test is skipped.
            if (controller.drawPile.peekTop() != null && controller.drawPile.peekTop().getBoundingRectangle().contains(v.x, v.y)) {
                return controller.drawCard();
            }

            for (Player player : controller.hands) {
                if (player.isUnoPending() && player.getUnoSprite().getBoundingRectangle().contains(v.x, v.y)) {
                    // Your own pending avatar means saying UNO; another player's pending avatar
                    // goes to claimUno.
                    if (player == controller.humanHand) {
                        return controller.sayUno();
                    }
                    return controller.claimUno(player);
                }
            }

            // A touch that hits nothing is left to the controller to decide.
            return controller.onMissedTouch();
        }

        // The touch only moves the highlight; the colour is committed in touchUp through
        // confirmSelection.
        controller.colorSelector.select((int) v.x, (int) v.y);
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        boolean res = false;

        Vector3 v = new Vector3(screenX, screenY, 0);
        this.controller.camera.unproject(v);

        if (controller.isHumanChoosingColor()) {
            controller.colorSelector.confirmSelection((int) v.x, (int) v.y);
            // finished is tested first, so chooseColor, which broadcasts the colour, runs only
            // once a colour is picked.
            if (controller.colorSelector.finished && controller.chooseColor(controller.colorSelector.getSelectedColor())) {
                res = true;
            }
        }

        return res;
    }

}

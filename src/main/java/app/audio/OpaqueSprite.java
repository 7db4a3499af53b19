/*
 * Draws one sprite, placed by the given orientation at construction, with blending switched off,
 * then switches it back on so sprites drawn later in the same batch still blend.
 */
package app.audio;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.billing.AppPrefs;

import app.orientation.BackOrientation;

public final class OpaqueSprite extends SceneEffect {

    private final Sprite sprite;

    public OpaqueSprite(final Sprite layer, final float screenWidth, final float screenHeight, final BackOrientation backOrientation, final AppPrefs p) {
        sprite = layer;
        backOrientation.apply(sprite, screenWidth, screenHeight, p);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        batch.disableBlending();
        sprite.draw(batch);
        batch.enableBlending();
    }
}

/*
 * Base for effects that a scene draws each frame into a sprite batch.
 */
package app.audio;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class SceneEffect {
   public abstract void render(SpriteBatch batch, float delta);
}

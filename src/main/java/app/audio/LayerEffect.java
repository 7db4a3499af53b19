/*
 * Places one named atlas image on screen, using the matching layer entry from the instructions to
 * size and position it. If the atlas has no such image, onError is invoked and an empty sprite is
 * used instead. A layer that names a container is measured inside that container's rectangle,
 * built with LightRect, and the result is fixed at construction, so render only draws it.
 */
package app.audio;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.Objects;

import zenvedor.christmastree.decoders.InstructionsPojo;

import kotlin.jvm.functions.Function0;

public final class LayerEffect extends SceneEffect {

    private final Sprite sprite;

    public LayerEffect(final String layerName, final float screenWidth, final float screenHeight, final InstructionsPojo data, final TextureAtlas texAtlas, final Function0<?> onError) {
        Sprite sp = texAtlas.createSprite(layerName);
        if (sp == null) {
            onError.invoke();
            sp = new Sprite();
        }
        sprite = sp;
        InstructionsPojo.Layer layer = null;
        // The first layer whose name matches is used.
        for (InstructionsPojo.Layer l : data.getLayers()) {
            if (layerName.equals(l.getName())) {
                layer = l;
                break;
            }
        }
        InstructionsPojo.Layer container = null;
        if (layer.getContainer() != null) {
            for (InstructionsPojo.Layer l : data.getLayers()) {
                if (layer.getContainer().equals(l.getName())) {
                    container = l;
                    break;
                }
            }
            // A container name that matches no layer fails here rather than silently placing the
            // layer against the whole screen.
            Objects.requireNonNull(container);
        }
        LightRect c = container != null ? new LightRect(container.getPosition(), null, screenWidth, screenHeight, container.getRelativeW(),
                container.getRelativeH()) : null;
        LightRect rect = new LightRect(layer.getPosition(), c, screenWidth, screenHeight, layer.getRelativeW(),
                layer.getRelativeH());
        sprite.setBounds(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        sprite.draw(batch);
    }
}

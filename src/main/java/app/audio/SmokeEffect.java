/*
 * Draws rising smoke from each position in the smoke instructions, each as a single sprite drawn
 * four times per frame at staggered heights and sizes that climb, grow and fade, then restart. The
 * constructor resolves the container layer and the area once, and must do so before buildSmokes,
 * because each SmokePuff reads the outer bounds, sizes and diagonal when it is built. buildSmokes
 * runs again, replacing every puff and its progress, whenever the shared smoke redraw flag for
 * this effect's slot is set.
 */
package app.audio;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.billing.AppState;

import zenvedor.christmastree.decoders.InstructionsPojo;

import kotlin.jvm.internal.Intrinsics;

public final class SmokeEffect extends SceneEffect {
    /**
     * One puff per smoke position, replaced as a whole by buildSmokes.
     */
    private SmokePuff[] smokes;
    private final InstructionsPojo data;
    private final InstructionsPojo.Layer layer;
    private final LightRect bounds;
    private final float boundsWidth;
    private final float boundsHeight;
    /**
     * Square root of width times height, used to scale smoke sizes, rise speed and spacing: 400 by
     * 100 gives 200.
     */
    private final float diagonal;

    private final int settingsIndex;
    private final TextureAtlas atlas;
    private final float width;
    private final float height;

    public SmokeEffect(int variant, float width, float height, InstructionsPojo data, TextureAtlas texAtlas) {
        super();
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(texAtlas, "texAtlas");

        this.width = width;
        this.height = height;
        this.data = data;
        this.atlas = texAtlas;
        // Variants 1 and 2 share smoke redraw-flag slot 0; all others use slot 1.
        this.settingsIndex = (variant == 1 || variant == 2) ? 0 : 1;

        InstructionsPojo.SmokePojo smoke = this.data.getSmoke();
        Intrinsics.checkNotNull(smoke);
        String container = smoke.getContainer();
        InstructionsPojo.Layer layer = null;
        if (container != null) {
            // Find matching Layer by name where layer.getName() == container.
            InstructionsPojo.Layer[] layers = this.data.getLayers();
            int layersLength = layers.length;
            for (int i = 0; i < layersLength; i++) {
                InstructionsPojo.Layer it = layers[i];
                if (Intrinsics.areEqual(it.getName(), container)) {
                    layer = it;
                    break;
                }
            }
            // A named container without a matching layer throws here rather than using full-screen
            // bounds.
            Intrinsics.checkNotNull(layer);

        }
        this.layer = layer;

        // Determine bounds
        bounds = (this.layer != null) ? new LightRect(this.layer.getPosition(), null, this.width, this.height, this.layer.getRelativeW(), this.layer.getRelativeH()) : null;

        boundsWidth = (bounds != null) ? bounds.getWidth() : this.width;
        boundsHeight = (bounds != null) ? bounds.getHeight() : this.height;
        diagonal = (float) Math.sqrt(boundsWidth * boundsHeight);

        buildSmokes();
    }

    private final Sprite createSmokeSprite(TextureAtlas atlas, float width, float height) {
        Sprite smoke = atlas.createSprite("smoke");
        // The bounds centre the sprite on the origin; draw later replaces the position, so only
        // the size matters.
        smoke.setBounds(-width * 0.5f, -height * 0.5f, width, height);

        Intrinsics.checkNotNull(smoke);
        return smoke;
    }

    private final void buildSmokes() {
        // [maxopacity]
        InstructionsPojo.SmokePojo smoke = this.data.getSmoke();
        Intrinsics.checkNotNull(smoke);
        float[] maxopacity;
        maxopacity = smoke.getOpacity();
        Intrinsics.checkNotNull(maxopacity);
        // [x, y] (centre)
        float[][] positions = this.data.getSmoke().getPositions();
        Intrinsics.checkNotNull(positions);

        // [Width, Height]
        float[][] smokeWH = this.data.getSmoke().getSmokeWH();
        Intrinsics.checkNotNull(smokeWH);

        // Opacity, positions and sizes are read at the same index, so opacity and smokeWH need at
        // least one entry per position.
        Object[] puffs = new SmokePuff[positions.length];

        for (int i = 0; i < puffs.length; i++) {
            TextureAtlas atlas = this.atlas;
            float dia = this.diagonal;
            float[] sub = smokeWH[i];
            // Both sides scale by the diagonal, so 0.1 by 0.2 with a diagonal of 200 gives a 20 by
            // 40 sprite.
            Sprite sprite = createSmokeSprite(atlas, (sub[0] * dia), (dia * sub[1]));
            float[] offset = positions[i];
            float opacity = maxopacity[i];
            puffs[i] = new SmokePuff(sprite, offset, opacity);
        }

        this.smokes = (SmokePuff[]) puffs;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        Intrinsics.checkNotNullParameter(batch, "batch");

        // Rebuilding restarts every puff's rise, and the flag is cleared afterwards so it happens
        // once per request.
        if (AppState.companion.getSmokeRedrawFlags()[settingsIndex]) {
            buildSmokes();

            AppState.companion.getSmokeRedrawFlags()[settingsIndex] = false;
        }

        SmokePuff[] smokes = this.smokes;
        Intrinsics.checkNotNull(smokes);
        for (SmokePuff puff : smokes) {
            puff.draw(batch, delta);
        }

    }

    /**
     * Owns one sprite and the motion state of its four copies; it reads bounds, sizes and diagonal
     * from the enclosing effect.
     */
    public final class SmokePuff {
        private final Sprite sprite;
        private final float x;
        private final float y;
        /**
         * Rise of each of the four copies above the base position, in pixels.
         */
        private final float[] offsets;
        private final float maxAlpha;
        private final float speed; // scaled by the diagonal
        /**
         * Scale of each copy; the staggered starts keep the copies at different stages of the same
         * cycle.
         */
        private final float[] scales;
        private float stepDelta;

        public SmokePuff(Sprite smoke, float[] offset, float maxopacity) {
            Intrinsics.checkNotNullParameter(smoke, "smoke");
            Intrinsics.checkNotNullParameter(offset, "coordinates");

            sprite = smoke;
            maxAlpha = maxopacity;

            offsets = new float[4];

            scales = new float[]{0.0F, 0.25F, 0.5F, 0.75F};
            // Scaling then works around the sprite's centre, so copies grow evenly in place.
            smoke.setOriginCenter();

            // Centre the sprite on the given coordinates
            if (SmokeEffect.this.bounds != null) {
                // Example: offset (0.5, 0.25) in bounds at left 10, bottom 20, 200 by 100, with a
                // 20 by 40 sprite gives (100, 25).
                this.x = SmokeEffect.this.bounds.getLeft() + (offset[0] * SmokeEffect.this.boundsWidth) - (smoke.getWidth() * .5f);
                this.y = SmokeEffect.this.bounds.getBottom() + (offset[1] * SmokeEffect.this.boundsHeight) - (smoke.getHeight() * .5f);
            }
            else {
                this.x = (offset[0] * SmokeEffect.this.width) - (smoke.getWidth() * .5f);
                this.y = (offset[1] * SmokeEffect.this.height) - (smoke.getHeight() * .5f);
            }

            // Rise speed per unit of delta grows with the diagonal, so the motion keeps the same
            // proportion at any size.
            speed = diagonal * 0.00025f;

            // Each of the four puffs starts a bit higher than the previous one
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = i * diagonal * 0.03f;
            }
        }

        public final void draw(SpriteBatch batch, float delta) {
            Intrinsics.checkNotNullParameter(batch, "batch");

            // Scale grows by 9 times stepDelta over the diagonal, which is 0.00225 per unit of
            // delta whatever the diagonal, so a copy goes from 0 past 0.995 in about 442 units.
            stepDelta = speed * delta;
            for (int i = 0; i < offsets.length; ++i) {

                // The position is set before the offset moves, so each copy draws at the previous
                // frame's height; the one sprite is reused, so its position, scale and alpha must
                // be set before every draw.
                this.sprite.setPosition(this.x, this.y + this.offsets[i]);
                offsets[i] += stepDelta;
                scales[i] += (stepDelta * 9)/ diagonal;

                sprite.setScale(scales[i], scales[i]);

                // A copy that has nearly reached full size goes back to the base height and zero
                // scale and is drawn invisible for this frame.
                if (scales[i] > 0.995f) {
                    offsets[i] = 0;
                    scales[i] = 0;
                    sprite.setAlpha(0);
                }
                else {
                    // Alpha falls as the copy grows: maxAlpha 0.8 at scale 0.25 gives 0.6.
                    sprite.setAlpha(maxAlpha * (1-scales[i]));
                }
                this.sprite.draw(batch);
            }
        }

    }

}

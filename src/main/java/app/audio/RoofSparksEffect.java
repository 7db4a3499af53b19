/*
 * Animates a row of glowing sparks along a roof, read from the roof-sparks instructions, in a loop
 * of three phases that render drives each frame. layoutSprites turns relative positions and sizes
 * into absolute sprite corners and per-spark alpha and state arrays. It runs again whenever the
 * shared redraw flag for this effect's slot is set. Phase 0 lights sparks one after another with a
 * moving cursor, phase 1 fades them all out, and phase 2 makes even and odd sparks flicker against
 * each other before fading and starting over. The cycles counter is used by both animated phases
 * and is reset at each switch.
 */
package app.audio;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.billing.AppPrefs;
import app.billing.AppState;

import zenvedor.christmastree.decoders.InstructionsPojo;

import kotlin.jvm.internal.Intrinsics;

public final class RoofSparksEffect extends SceneEffect {
    /**
     * Either one sprite reused for every spark or one sprite per spark, chosen by multiSprite;
     * null while the layer is disabled.
     */
    private Sprite[] sprites;
    private final InstructionsPojo data;
    /**
     * Index into the AppState roof redraw flags; render lays out the sprites again when that flag
     * is set and then clears it.
     */
    private final int settingsIndex;
    private boolean enabled;
    private boolean multiSprite;
    /**
     * Number of sparks, taken from the number of position pairs; zero while disabled.
     */
    private int count;
    /**
     * Bottom-left corner of each spark sprite, already shifted from the centre given in the
     * instructions.
     */
    private float[][] positions;
    /**
     * Per-spark state for the arrow phase: 0 waiting, 1 glowing in, 2 glowing out.
     */
    private int[] states;
    private float[] alphas;
    /**
     * Alpha change for the current frame, recomputed from delta on each call to
     * animateAndDrawSparks.
     */
    private float riseStep;
    private float fallStep;
    private final float arrowVelocity;
    private final float flickerVelocity;
    private final float arrowDisappearVelocity;
    /**
     * Index of the spark that glows next in the arrow phase; it moves on when the current spark
     * reaches full alpha.
     */
    private int cursor;
    /**
     * Counts cursor wrap-arounds in the arrow phase and bright peaks in the flicker phase; render
     * resets it whenever it changes phase.
     */
    private int cycles;
    /**
     * Multiplier for flicker alphas, raised from 0 to 1 while flickering starts and lowered back
     * to 0 before the loop restarts.
     */
    private float fade;
    /**
     * Step of the flicker phase, as described above animateAndDrawFlicker.
     */
    private int stage;
    private int phase; // 0=arrows, 1=fade out, 2=flicker
    private final AppPrefs settings;
    private final TextureAtlas atlas;
    private final float width;
    private final float height;

    public RoofSparksEffect(Context c, int variant, float width, float height, InstructionsPojo data, TextureAtlas texAtlas) {
        super();
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(texAtlas, "texAtlas");


        this.width = width;
        this.height = height;
        this.data = data;
        this.atlas = texAtlas;
        // Variants 1 and 2 share redraw-flag slot 0; every other variant uses slot 1.
        this.settingsIndex = (variant == 1 || variant == 2) ? 0 : 1;

        settings = AppPrefs.Companion.getPrefs(c);

        // Velocities from data
        InstructionsPojo.RoofSparksPojo sparks = data.getRoofSparks();
        // Throws if the instructions have no roof-sparks block, so such data can't build this
        // effect.
        Intrinsics.checkNotNull(sparks);
        this.arrowVelocity = sparks.getArrowVel();
        this.flickerVelocity = sparks.getFlickeringVel();
        this.arrowDisappearVelocity = sparks.getArrowDisappearVel();

        // Layout comes last because layoutSprites reads the settings, data and sizes assigned
        // above.
        layoutSprites();
    }

    /**
     * Turns a flat array of relative x, y pairs into absolute points by scaling x by boundsWidth
     * and y by boundsHeight and, when bounds is given, adding its left and bottom edges. For
     * example coords {0.5, 0.25} with bounds at left 10, bottom 20 and size 200 by 100 give the
     * point (110, 45). An odd trailing value is dropped by the integer division.
     */
    private final float[][] computePoints(LightRect bounds, float[] coords, float boundsWidth, float boundsHeight) {
        float[][] points;
        if (bounds != null) {
            points = new float[coords.length / 2][];
            for (int i = 0; i < points.length; i++) {
                int i2 = i * 2;
                points[i] = new float[]{bounds.getLeft() + (coords[i2] * boundsWidth), bounds.getBottom() + (coords[i2 + 1] * boundsHeight)};
            }
        } else {
            points = new float[coords.length / 2][];
            for (int i = 0; i < points.length; i++) {
                int i2 = i * 2;
                points[i] = new float[]{coords[i2] * boundsWidth, coords[i2 + 1] * boundsHeight};
            }
        }
        return points;
    }

    /**
     * Rebuilds all per-spark arrays from the instructions, so every spark's alpha and state start
     * again at zero, while phase, stage, cursor and cycles keep their values.
     */
    private final void layoutSprites() {
        // The roof layer preference, looked up by the data id, switches the whole effect on or
        // off.
        this.enabled = this.settings.getRoofLayerPref().getValue(this.data.getId());
        if (!enabled) {
            sprites = null;
            count = 0;
            alphas = null;
            states = null;
            positions = null;
            return;
        }

        InstructionsPojo.Layer layerCurrent = null;

        InstructionsPojo.RoofSparksPojo sparks = data.getRoofSparks();
        Intrinsics.checkNotNull(sparks);
        String container = sparks.getContainer();

        if (container != null) {
            // Find matching Layer by name where layer.getName() == container.
            InstructionsPojo.Layer[] layers = data.getLayers();
            int layersLength = layers.length;
            for (int i = 0; i < layersLength; i++) {
                InstructionsPojo.Layer it = layers[i];
                if (Intrinsics.areEqual(it.getName(), container)) {
                    layerCurrent = it;
                    break;
                }
            }

            // A named container that matches no layer makes this throw instead of falling back to
            // full-screen bounds.
            Intrinsics.checkNotNull(layerCurrent);

        }

        // Determine bounds
        LightRect bounds = (layerCurrent != null) ? new LightRect(layerCurrent.getPosition(), null, width, height, layerCurrent.getRelativeW(), layerCurrent.getRelativeH()) : null;
        // Without a container layer the sparks are placed over the whole width and height passed
        // to the constructor.
        float boundsWidth  = (bounds != null) ? bounds.getWidth() : width;
        float boundsHeight = (bounds != null) ? bounds.getHeight() : height;
        // Square root of width times height: 400 by 100 gives 200.
        float boundsDiag   = (float) Math.sqrt(boundsWidth * boundsHeight);


        // Convert the relative glow sizes and positions into absolute ones.
        // If the dimension count matches the position count, sizes are relative to the bounds' width/height;
        // otherwise both sizes are scaled by the bounds' diagonal.
        // Positions are centres, so sprites are shifted back by half their size.
        float[] dims = data.getRoofSparks().getDimensions();
        Intrinsics.checkNotNull(dims);
        // Both arrays are flat x, y lists, so equal lengths mean one size pair for each position
        // pair.
        boolean multipleDim = (dims.length == data.getRoofSparks().getPositions().length);
        float[][] dimensions;

        dimensions = computePoints(null, data.getRoofSparks().getDimensions(), multipleDim ? boundsWidth : boundsDiag, multipleDim ? boundsHeight : boundsDiag);

        float[][] positions = computePoints(bounds, data.getRoofSparks().getPositions(), boundsWidth, boundsHeight);

        // With more than one size pair, sprite i and spark i use size pair i, so there must be at
        // least as many size pairs as sprites and sparks.
        boolean perSpriteSize = dimensions.length > 1;

        // Create and size sprites
        sprites = (Sprite[]) atlas.createSprites(data.getRoofSparks().getName()).toArray();

        if (perSpriteSize) {
            int i=0; for (Sprite sprite : sprites) {
                sprite.setBounds(0f, 0f, dimensions[i][0], dimensions[i][1]);
                ++i;
            }
        }
        else {
            for (Sprite sprite : sprites) {
                sprite.setBounds(0f, 0f, dimensions[0][0], dimensions[0][1]);
            }
        }

        // With several sprites each spark draws its own sprite, so the atlas must hold at least as
        // many as there are positions.
        if (sprites.length > 1) {
            multiSprite = true;
        }

        count = positions.length;
        alphas = new float[count];
        states = new int[count];
        this.positions = new float[count][];
        for (int i = 0; i < count; i++) {
            // Example: a centre of (110, 45) with a 20 by 10 sprite is stored as (100, 40).
            this.positions[i] = new float[]{
                    positions[i][0] - (perSpriteSize ? (0.5f * dimensions[i][0]) : (0.5f * dimensions[0][0])),
                    positions[i][1] - (perSpriteSize ? (0.5f * dimensions[i][1]) : (0.5f * dimensions[0][1]))
            };
        }

    }

    /**
     * Advances the cursor and wraps after the last spark: with 3 sparks, 2 goes to 0.
     */
    private final int nextIndex(int index) {
        return (index == count - 1) ? 0 : index + 1;
    }

    // Runs the sparks one after another along the roof; cycles is incremented each time the cursor wraps around.
    // Spark states: 0 - waiting, 1 - glow in, 2 - glow out
    private final void animateAndDrawSparks(SpriteBatch batch, int maxCycles, float delta) {
        // Per-frame alpha steps scaled by delta
        riseStep = arrowVelocity * delta;
        fallStep = arrowDisappearVelocity * delta;

        // Sparks are handled in index order, so when spark i reaches full alpha and moves the
        // cursor to i + 1, that next spark leaves state 0 in the same frame.
        for (int i = 0; i < count; i++) {
            switch (states[i]) {
                case 0: { //inactive
                    if (i == cursor) {
                        ++states[i];
                    }
                    break;
                }
                case 1: { // glow in
                    alphas[i] += riseStep;
                    // Reaching full alpha hands the cursor on; the wrap back to 0 after the last
                    // spark counts as one cycle.
                    if (alphas[i] >= 1) {
                        alphas[i] = 1;

                        cursor = nextIndex(cursor);
                        if (cursor == 0) {
                            ++cycles;
                        }
                        ++states[i];
                    }
                    break;
                }
                case 2: { // glow out
                    // In the first pass every glowing-out spark dims; after a wrap only sparks
                    // ahead of the cursor dim, and those at or behind it keep their alpha.
                    if (cycles == 0 || i > cursor) {
                        alphas[i] -= fallStep;
                    }
                    // Alphas below 0.02 snap to 0 so a faint tail doesn't linger.
                    if (alphas[i] <= 0.02) {
                        alphas[i] = 0;
                    }

                    // A glowing-out spark that the cursor reaches again goes back to glowing in,
                    // as long as fewer than maxCycles wraps have happened.
                    if (i == cursor && cycles < maxCycles) {
                        --states[i];
                    }

                    break;
                }

            }

            // With one sprite it is moved, tinted and drawn once per spark; position and alpha are
            // set before each draw because the sprite is shared.
            if (multiSprite) {
                sprites[i].setPosition(positions[i][0], positions[i][1]);
                sprites[i].setAlpha(alphas[i]);
                sprites[i].draw(batch);
            }
            else {
                sprites[0].setPosition(positions[i][0], positions[i][1]);
                sprites[0].setAlpha(alphas[i]);
                sprites[0].draw(batch);
            }
        }
    }

    // Even and odd sparks flicker in turn.
    // Stages: 0 - reset spark states, 1 - glow on, 2 - glow off
    private final void animateAndDrawFlicker(SpriteBatch batch, float delta) {
        // A single alpha, alphas[0], drives every spark; stage 1 raises it and stage 2 lowers it
        // at flickerVelocity per unit of delta, and each return to full alpha counts one cycle.
        switch (stage) {
            case 0: { //off
                for (int i=0; i < count; ++i) {
                    states[i] = 0;
                }

                ++stage;
                break;
            }
            case 1: { // on
                alphas[0] += flickerVelocity * delta;
                if (alphas[0] >= 1) {
                    alphas[0] = 1;

                    ++stage;
                    ++cycles;
                }
                break;
            }
            case 2: { // off
                alphas[0] -= flickerVelocity * delta;
                if (alphas[0] <= 0) {
                    alphas[0] = 0;

                    --stage;
                }
                break;
            }

        }

        if (multiSprite) {
            for (int i = 0; i < count; i++) {
                sprites[i].setPosition(positions[i][0], positions[i][1]);

                // Even sparks take alphas[0] and odd ones 1 - alphas[0], so the two sets
                // alternate; while fade is below 1 both are scaled by it, e.g. alphas[0] 0.3 and
                // fade 0.5 give 0.15 and 0.35.
                if (this.fade < 1) {
                    sprites[i].setAlpha(this.fade * ((i % 2) == 0 ? alphas[0] : (1 - alphas[0])));
                }
                else {
                    sprites[i].setAlpha((i % 2) == 0 ? alphas[0] : (1 - alphas[0]));
                }

                sprites[i].draw(batch);
            }
        }
        else {
            for (int i = 0; i < count; i++) {
                sprites[0].setPosition(positions[i][0], positions[i][1]);

                if (this.fade < 1) {
                    sprites[0].setAlpha(this.fade * ((i % 2) == 0 ? alphas[0] : (1 - alphas[0])));
                }
                else {
                    sprites[0].setAlpha((i % 2) == 0 ? alphas[0] : (1 - alphas[0]));
                }
                sprites[0].draw(batch);
            }
        }

    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        Intrinsics.checkNotNullParameter(batch, "batch");

        // The flag lives in AppState and is cleared only after the relayout, so a change made
        // elsewhere is picked up on the next frame.
        if (AppState.companion.getRoofRedrawFlags()[settingsIndex]) {
            layoutSprites();
            AppState.companion.getRoofRedrawFlags()[settingsIndex] = false;
        }

        // A disabled layer leaves the arrays null, so nothing may be drawn past this point.
        if (!enabled) return;


        switch (phase) {
            case 0: { // Arrows
                // render leaves this phase as soon as cycles reaches 1, that is after the cursor
                // has wrapped once.
                animateAndDrawSparks(batch, 2, delta);
                if (cycles >= 1) {
                    cycles = 0;
                    cursor = 0;
                    // cursor and cycles go back to 0 because the flicker phase reuses cycles as
                    // its own counter.
                    ++phase;
                }
                break;
            }
            case 1: { // Fade out
                for (int i=0; i < count; ++i) {
                    // The step is per frame, not scaled by delta, so a spark at full alpha takes
                    // 20 frames to clear.
                    alphas[i] -= 0.05f;
                    if (alphas[i] <= 0.0f) {
                        alphas[i] = 0.0f;

                        // Moving on depends on the last spark reaching 0; fade is set to 0 so
                        // flickering starts invisible and fades in.
                        if (i == count-1) {
                            ++phase;
                            fade = 0;
                        }
                    }

                    if (multiSprite) {
                        sprites[i].setPosition(positions[i][0], positions[i][1]);
                        sprites[i].setAlpha(alphas[i]);
                        sprites[i].draw(batch);
                    }
                    else {
                        sprites[0].setPosition(positions[i][0], positions[i][1]);
                        sprites[0].setAlpha(alphas[i]);
                        sprites[0].draw(batch);
                    }
                }

                break;
            }
            case 2: { // Flicker
                animateAndDrawFlicker(batch, delta);
                // Flickering runs for 40 bright peaks; until then fade climbs 0.05 per frame up to
                // 1, taking 20 frames from 0.
                if (cycles >= 40) {
                    // After that fade drops 0.025 per frame, 40 frames from 1, while the sparks
                    // keep flickering.
                    fade -= 0.025f;
                    if (fade <= 0) {
                        fade = 0;
                        // At zero every counter, alpha and state is reset, and the arrow phase
                        // starts again from spark 0.
                        stage = 0;
                        cycles = 0;
                        phase = 0;
                        for (int i=0; i < count; ++i) {
                            alphas[i] = 0;
                            states[i] = 0;
                        }
                    }
                }
                else {
                    fade += 0.05f;
                    if (fade >= 1) {
                        fade = 1;
                    }
                }
            }
        }
    }
}

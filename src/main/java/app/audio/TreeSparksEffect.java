/*
 * Draws a set of tree sparks and an optional star from the configured instructions, running a
 * fixed, repeating sequence of light animations on each render call. The constructor reads the
 * arrow speeds and calls rebuildSparks, which builds the sprites, the scaled and centre-corrected
 * positions, and the per-spark alpha and state arrays from prefs, the optional container layer and
 * the atlas. render rebuilds again whenever AppState's tree lights flag for this instance's slot
 * is set, then picks one animation method by phase. Each animation method changes the shared
 * alphas and frameStates, draws every spark, and increments phase when it finishes. So the methods
 * run in the order of render's switch, and each starts from the alpha values the previous one
 * left.
 */
package app.audio;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import app.billing.AppPrefs;
import app.billing.AppState;

import app.util.ArrayOps;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import zenvedor.christmastree.decoders.InstructionsPojo;

public final class TreeSparksEffect extends SceneEffect {
    /**
     * Instruction set holding the sparks, star and layer settings; rebuildSparks reads it again on
     * every rebuild.
     */
    private final InstructionsPojo data;
    private final AppPrefs prefs;
    private final TextureAtlas atlas;
    /**
     * Scene size that relative positions and sizes are multiplied by when no container layer is
     * named.
     */
    private final float baseWidth;
    private final float baseHeight;
    /**
     * Alpha gained per unit of delta while the running light brightens a spark; read once in the
     * constructor.
     */
    private final float arrowVel;
    /**
     * Alpha lost per unit of delta as a spark behind the running light dims.
     */
    private final float arrowDisappearVel;

    private Sprite starSprite;
    /**
     * Sprites for the sparks: one per spark, one per name, or a single sprite shared by every
     * spark, depending on the mode.
     */
    private Sprite[] sprites;
    /**
     * For each spark, the entry of sprites it draws with when several names are configured.
     */
    private int[] spriteIndices;
    /**
     * Per-spark opacity; animateSingle and animatePulse use only the first one or two entries and
     * apply them across the sparks.
     */
    private float[] alphas;
    /**
     * Lower-left corner of each spark after scaling and centring.
     */
    private float[][] positions;
    /**
     * Per-spark step of the running-light state machine; animateSingle uses only the first entry.
     */
    private int[] frameStates;
    /**
     * True for even-indexed sparks, which follow alphas[0] in the pulse; odd ones follow
     * alphas[1].
     */
    private boolean[] alternating;

    /**
     * Spark the running light has reached; set by animateCycle and reset to 0 by animateSingle.
     */
    private int currentIndex;
    private int lastIndex;
    /**
     * Number of sparks, one per x,y pair in the configured positions.
     */
    private int frameCount;
    /**
     * animateCycle step: 0 picks the start spark, 1 runs the light.
     */
    private int stage;
    private int pulseStage;
    /**
     * Laps or loops done by the running animation; each animation sets it back to 0 when it
     * increments phase.
     */
    private int loopCount;
    /**
     * Index into render's animation sequence.
     */
    private int phase;

    private boolean enabled;
    /**
     * Set by fadeOutSparks while any spark still has a non-zero alpha.
     */
    private boolean moving;
    private boolean hasStar;
    /**
     * One sprite per spark, each sized and positioned once in rebuildSparks.
     */
    private boolean multiSprite;
    /**
     * More than one sprite name is configured, so sparks pick their sprite through spriteIndices.
     */
    private boolean indexedSprites;
    /**
     * A single name with several size pairs; lets rebuildSparks make one sprite per size from a
     * name with one region.
     */
    private boolean repeatSprite;

    /**
     * Per-call alpha changes, recomputed from the velocities and delta at the start of each
     * animateCycle call.
     */
    private float arrowStep;
    private float arrowDisappearStep;

    private float fadeStep;
    /**
     * Alpha change per unit of delta in the pulse; replaced by the configured flickering velocity
     * when one is given.
     */
    private float flickerVel = 0.03f;

    /**
     * Set once in the constructor; render checks AppState's flag at this slot on every call.
     */
    private final int settingsIndex;

    /**
     * Needs a tree sparks section that carries both arrow velocities; a missing value throws from
     * the Intrinsics checks.
     */
    public TreeSparksEffect(Context ctx, int variant, float baseWidth, float baseHeight,
                            InstructionsPojo data, TextureAtlas atlas) {
        super();
        Intrinsics.checkNotNullParameter(ctx, "c");
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(atlas, "texAtlas");
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.data = data;
        this.atlas = atlas;
        // Maps variants 1 and 2 to slot 0 and every other value to slot 1. The result indexes
        // AppState's tree lights flags, so only two slots are ever read.
        this.settingsIndex = (variant == 1 || variant == 2) ? 0 : 1;

        this.prefs = AppPrefs.Companion.getPrefs(ctx);
        InstructionsPojo.TreeSparksPojo sparks = data.getTreeSparks();
        Intrinsics.checkNotNull(sparks);
        Float arrowVel = sparks.getArrowVel();
        Intrinsics.checkNotNull(arrowVel);
        this.arrowVel = arrowVel;

        Float arrowDisappearVel = sparks.getArrowDisappearVel();
        Intrinsics.checkNotNull(arrowDisappearVel);
        this.arrowDisappearVel = arrowDisappearVel;

        // Built here so the first render call already finds sprites and arrays, or the disabled
        // state.
        rebuildSparks();
    }

    /**
     * Creates a sprite from the named region, sized w by h and centred on (cx, cy): cx 100 with w
     * 40 puts its left edge at 80.
     */
    private final Sprite createBoundedSprite(TextureAtlas atlas, String regionName,
                                             float cx, float cy, float w, float h) {
        Sprite sprite = atlas.createSprite(regionName);
        float halfW = w * 0.5f;
        float halfH = 0.5f * h;
        sprite.setBounds(cx - halfW, cy - halfH, w, h);
        Intrinsics.checkNotNull(sprite);
        return sprite;
    }

    // Turns a flat x,y list into scaled points, offset by the container's corner when one is given.
    private final float[][] scalePoints(LightRect rect, float[] points, float baseWidth,
                                        float baseHeight) {
        float[][] out;
        int i;
        if (rect != null) {
            // Example: points {0.5, 0.25} with 800 by 600 and a rect at left 100, bottom 50 give
            // (500, 200). An odd trailing value is dropped by the integer division.
            int n = points.length / 2;
            out = new float[n][];
            for (i = 0; i < n; i++) {
                float cx = rect.getLeft() + points[i * 2] * baseWidth;
                float cy = rect.getBottom() + points[i * 2 + 1] * baseHeight;
                out[i] = new float[] { cx, cy };
            }
        } else {
            int n2 = points.length / 2;
            out = new float[n2][];
            for (i = 0; i < n2; i++) {
                out[i] = new float[] { points[i * 2] * baseWidth, points[i * 2 + 1] * baseHeight };
            }
        }
        return out;
    }

    // Fades every visible spark out; moves on to the next phase once all are gone.
    private final void fadeOutSparks(SpriteBatch batch, float alphaRate, float delta) {
        moving = false;

        int i;
        // Example: rate 0.1 at delta 1 takes a fully lit spark dark in about ten calls.
        float fade = alphaRate * delta;
        fadeStep = fade;

        for (i = 0; i < frameCount; i++) {
            // The exact zero test works because every fade clamps to 0.0f.
            if (!(alphas[i] == 0.0f)) {
                moving = true;
                alphas[i] = alphas[i] - fadeStep;
                if (alphas[i] <= 0.0f) {
                    alphas[i] = 0.0f;
                }
            }
        }

        // phase advances only on a call that found every alpha already zero; that call still draws
        // the sparks at zero.
        if (!moving) {
            phase++;
        }

        // Per-spark sprites already sit at their sparks, so only alpha is set; shared sprites must
        // be moved before each draw.
        if (multiSprite) {
            for (i = 0; i < frameCount; i++) {
                sprites[i].setAlpha(alphas[i]);
                sprites[i].draw(batch);
            }
        } else if (indexedSprites) {
            for (i = 0; i < frameCount; i++) {
                sprites[spriteIndices[i]].setPosition(positions[i][0], positions[i][1]);
                sprites[spriteIndices[i]].setAlpha(alphas[i]);
                sprites[spriteIndices[i]].draw(batch);
            }
        } else {
            for (i = 0; i < frameCount; i++) {
                sprites[0].setPosition(positions[i][0], positions[i][1]);
                sprites[0].setAlpha(alphas[i]);
                sprites[0].draw(batch);
            }
        }

        if (hasStar) {
            Sprite starSprite = this.starSprite;
            Intrinsics.checkNotNull(starSprite);
            // The star follows the last spark's alpha.
            starSprite.setAlpha(alphas[lastIndex]);
            starSprite = this.starSprite;
            Intrinsics.checkNotNull(starSprite);
            starSprite.draw(batch);
        }
    }

    /**
     * Recreates sprites, positions and per-spark arrays; phase, stage and loop counters stay as
     * they are, so the sequence continues at the same phase with every alpha back at zero.
     */
    private final void rebuildSparks() {
        int i;

        enabled = prefs.getTreeLayerPref().getValue(data.getId());
        // The star shows only when the layer is enabled and a star is configured.
        hasStar = prefs.getTreeLayerPref().getValue(data.getId()) && data.getStar() != null;
        // Disabled: drop sprites and arrays; render returns early while enabled is false, so none
        // of them are read.
        if (!enabled) {
            starSprite = null;
            sprites = null;
            frameCount = 0;
            alphas = null;
            frameStates = null;
            positions = null;
            return;
        }

        InstructionsPojo.TreeSparksPojo sparks = data.getTreeSparks();
        Intrinsics.checkNotNull(sparks);
        String containerName = sparks.getContainer();
        InstructionsPojo.Layer layer = null;
        if (containerName != null) {
            // A named container must exist among the layers.
            for (InstructionsPojo.Layer candidate : data.getLayers()) {
                if (Intrinsics.areEqual(candidate.getName(), containerName)) {
                    layer = candidate;
                    break;
                }
            }
            // If no layer has that name, this check throws.
            Intrinsics.checkNotNull(layer);
        }

        LightRect container = layer != null
                ? new LightRect(layer.getPosition(), null,
                baseWidth, baseHeight, layer.getRelativeW(), layer.getRelativeH())
                : null;
        float containerWidth = container != null ? container.getWidth() : baseWidth;
        float containerHeight = container != null ? container.getHeight() : baseHeight;
        // Geometric mean of the container sides, for sizes that should keep their proportions: a
        // 400 by 100 container gives 200.
        float spreadBase = (float) Math.sqrt(containerWidth * containerHeight);

        float[] dimensions = sparks.getDimensions();
        Intrinsics.checkNotNull(dimensions);
        int dimLen = dimensions.length;
        float[] rawPositions = sparks.getPositions();
        Intrinsics.checkNotNull(rawPositions);
        // One size per position: sizes scale like positions, otherwise by the container's mean side.
        boolean usePos = dimLen == rawPositions.length;
        // Example: three positions (six floats) with six dimension floats scale each pair by width
        // and height; a single pair of two floats scales both sides by spreadBase.
        float dimWidth = usePos ? containerWidth : spreadBase;
        float dimHeight = usePos ? containerHeight : spreadBase;

        // Sizes are lengths, so they get no container offset; positions do.
        float[][] sizePoints = scalePoints(null, dimensions, dimWidth, dimHeight);
        float[][] positionPoints = scalePoints(container, rawPositions, containerWidth, containerHeight);
        // An absent flickering velocity leaves flickerVel at its current value.
        Number flickeringVel = data.getTreeSparks().getFlickeringVel();
        if (flickeringVel != null) {
            flickerVel = flickeringVel.floatValue();
        }
        // More than one size pair means sizes go per spark or per sprite rather than being shared.
        boolean hasSizes = sizePoints.length > 1;

        String[] names = sparks.getName();
        Intrinsics.checkNotNull(names);
        indexedSprites = names.length > 1;
        // One name with several sizes needs several sprites of the same image.
        if (!indexedSprites && hasSizes) {
            repeatSprite = true;
        }

        InstructionsPojo.StarPojo starPojo;
        float[] starPos;
        boolean precise;
        if (hasStar) {
            starPojo = data.getStar();
            Intrinsics.checkNotNull(starPojo);
            // The star position holds centre x, centre y, width and height as fractions.
            starPos = starPojo.getPosition();
            Intrinsics.checkNotNull(starPos);
            Boolean preciseDim = data.getStar().getPreciseDim();
            Intrinsics.checkNotNull(preciseDim);
            // Precise star sizes scale each side by the matching container side; otherwise both
            // sides scale by spreadBase.
            precise = preciseDim;

            // With a container, the star centre is offset by its corner, as spark positions are.
            if (container != null) {
                TextureAtlas textureAtlas = this.atlas;
                String starName = data.getStar().getName();
                Intrinsics.checkNotNull(starName);
                float starX = container.getLeft() + starPos[0] * containerWidth;
                float starY = container.getBottom() + starPos[1] * containerHeight;
                float starW = starPos[2] * (precise ? containerWidth : spreadBase);
                float starH = starPos[3] * (precise ? containerHeight : spreadBase);
                starSprite = createBoundedSprite(textureAtlas, starName, starX, starY, starW, starH);
            } else {
                TextureAtlas textureAtlas2 = this.atlas;
                String starName2 = data.getStar().getName();
                Intrinsics.checkNotNull(starName2);
                float starX2 = starPos[0] * containerWidth;
                float starY2 = starPos[1] * containerHeight;
                float starW2 = starPos[2] * (precise ? containerWidth : spreadBase);
                float starH2 = starPos[3] * (precise ? containerHeight : spreadBase);
                starSprite = createBoundedSprite(textureAtlas2, starName2, starX2, starY2, starW2, starH2);
            }
        }

        if (!indexedSprites) {
            Array regions = this.atlas.findRegions(names[0]);
            boolean single = regions.size == 1;
            // One sprite per size pair, so each can carry its own bounds.
            if (single && repeatSprite) {
                int n2 = sizePoints.length;
                Sprite[] expanded = new Sprite[n2];
                i = 0;
                while (i < n2) {
                    Sprite spriteInstance = this.atlas.createSprite(names[0]);
                    Intrinsics.checkNotNullExpressionValue(spriteInstance,
                            "createSprite(...)");
                    expanded[i] = spriteInstance;
                    i++;
                }
                sprites = expanded;
            } else {
                // Otherwise one sprite per region found under the name.
                Array spriteArray = this.atlas.createSprites(names[0]);
                Object instance = spriteArray.toArray();
                sprites = (Sprite[]) instance;
            }

            // Sprite i takes size pair i, so there must be at least as many size pairs as sprites.
            if (hasSizes) {
                Sprite[] spriteArr;
                for (i = 0, spriteArr = sprites; i < spriteArr.length; i++) {
                    spriteArr[i].setBounds(0.0f, 0.0f, sizePoints[i][0], sizePoints[i][1]);
                }
            } else {
                for (Sprite spriteInstance : sprites) {
                    spriteInstance.setBounds(0.0f, 0.0f, sizePoints[0][0], sizePoints[0][1]);
                }
            }

            // Several sprites means drawing indexes sprites by spark, so there must be at least as
            // many sprites as positions.
            if (sprites.length > 1) {
                multiSprite = true;
            }
        } else {
            List nameList = ArrayOps.asList(names);
            int n3 = names.length;
            int[] indices = new int[n3];
            for (i = 0; i < n3; i++) {
                // indexOf gives the first occurrence, so repeated names share one sprite: names a,
                // b, a give 0, 1, 0. Drawing reads this by spark, so there must be at least as
                // many names as positions.
                indices[i] = nameList.indexOf(names[i]);
            }
            spriteIndices = indices;
            // A sprite is made for every name, repeats included, so sprites lines up with
            // nameList.
            List spriteList = (List) new ArrayList();
            for (Object item : nameList) {
                String name = (String) item;
                Sprite spriteInstance = this.atlas.createSprite(name);
                Intrinsics.checkNotNullExpressionValue(spriteInstance,
                        "createSprite(...)");
                spriteList.add(spriteInstance);
            }
            int n4 = spriteList.size();
            Sprite[] expanded2 = new Sprite[n4];
            for (i = 0; i < n4; i++) {
                expanded2[i] = (Sprite) spriteList.get(i);
            }
            sprites = expanded2;
            for (Sprite spriteInstance : sprites) {
                spriteInstance.setBounds(0.0f, 0.0f, sizePoints[0][0], sizePoints[0][1]);
            }
        }

        // Every array below is sized by the number of positions.
        frameCount = positionPoints.length;
        lastIndex = frameCount - 1;
        alphas = new float[frameCount];
        frameStates = new int[frameCount];

        boolean[] alternatingFlags = new boolean[frameCount];
        // Sparks 0, 2 and 4 are flagged true; sparks 1 and 3 are flagged false.
        for (i = 0; i < frameCount; i++) {
            alternatingFlags[i] = i % 2 == 0;
        }
        alternating = alternatingFlags;

        // Sprites are placed by their lower-left corner, so shift each centre by half the size.
        // Indexed sprites all take the first size pair, so their sparks shift by that one.
        int n6 = frameCount;
        float[][] offsetPositions = new float[n6][];
        for (i = 0; i < n6; i++) {
            // Example: a spark centred at (500, 200) with size (40, 20) gets its corner at (480,
            // 190).
            float off0 = positionPoints[i][0] - (hasSizes && !indexedSprites ? sizePoints[i][0] : sizePoints[0][0]) * 0.5f;
            float off1 = positionPoints[i][1] - (hasSizes && !indexedSprites ? sizePoints[i][1] : sizePoints[0][1]) * 0.5f;
            offsetPositions[i] = new float[] { off0, off1 };
        }
        positions = offsetPositions;

        // Shared sprites are moved at draw time; per-spark sprites are positioned once here.
        if (multiSprite) {
            int i4 = 0;
            for (Sprite spriteInstance : sprites) {
                spriteInstance.setPosition(positions[i4][0], positions[i4][1]);
                i4++;
            }
        }
    }

    /**
     * Steps forward with wrap-around: with lastIndex 4, 4 goes to 0.
     */
    private final int nextIndex(int value) {
        return value == lastIndex ? 0 : value + 1;
    }

    /**
     * Steps back with wrap-around: with lastIndex 4, 0 goes to 4.
     */
    private final int previousIndex(int value) {
        return value == 0 ? lastIndex : value - 1;
    }

    // Runs a light along the sparks, one after another, for the given number of loops.
    private final void animateCycle(SpriteBatch batch, boolean reverse, int loops, float delta) {
        // Velocities are per unit of delta, so the step size follows frame time.
        arrowStep = arrowVel * delta;
        arrowDisappearStep = arrowDisappearVel * delta;

        int startIndex;
        // Stage 0 only picks the start spark; the light begins on the next call, though this call
        // still draws.
        switch (stage) {
            case 0:
                // Reverse walks up from spark 0; forward walks down from the last spark.
                if (reverse) {
                    startIndex = 0;
                } else {
                    startIndex = lastIndex;
                }
                currentIndex = startIndex;
                stage = stage + 1;
                break;
            case 1:
                for (int i = 0; i < frameCount; i++) {
                    // Each spark waits (0), brightens until it hands the light on (1), finishes
                    // brightening (2), then dims (3).
                    switch (frameStates[i]) {
                        case 0:
                            if (i == currentIndex) {
                                frameStates[i] = frameStates[i] + 1;
                            }
                            break;
                        case 1:
                            alphas[i] = alphas[i] + arrowStep;
                            // Handing on at 0.6 lets the next spark start while this one is still
                            // brightening, so neighbours overlap; at arrowVel 0.05 and delta 1
                            // that is about twelve calls per spark.
                            if (alphas[i] >= 0.6f) {
                                if (reverse) {
                                    startIndex = nextIndex(currentIndex);
                                } else {
                                    startIndex = previousIndex(currentIndex);
                                }
                                currentIndex = startIndex;
                                frameStates[i] = frameStates[i] + 1;
                                // A lap counts when the light returns to its start: going forward
                                // with five sparks the order is 4, 3, 2, 1, 0, and the lap counts
                                // when 0 hands back to 4.
                                if (currentIndex == (reverse ? 0 : lastIndex)) {
                                    loopCount = loopCount + 1;
                                }
                            }
                            break;
                        case 2:
                            alphas[i] = alphas[i] + arrowStep;
                            if (alphas[i] >= 1.0f) {
                                alphas[i] = 1.0f;
                                frameStates[i] = frameStates[i] + 1;
                            }
                            break;
                        case 3:
                            alphas[i] = alphas[i] - arrowDisappearStep;
                            // Below 0.02 the alpha snaps to zero so the spark goes fully dark.
                            if (alphas[i] <= 0.02d) {
                                alphas[i] = 0.0f;
                            }
                            // A dimming spark lights up again from its current alpha when the
                            // light reaches it, until the lap limit is met.
                            if (i == currentIndex && loopCount < loops) {
                                frameStates[i] = 1;
                            }
                            break;
                    }
                }
                break;
        }

        if (multiSprite) {
            for (int i = 0; i < frameCount; i++) {
                sprites[i].setAlpha(alphas[i]);
                sprites[i].draw(batch);
            }
        } else if (indexedSprites) {
            for (int i = 0; i < frameCount; i++) {
                sprites[spriteIndices[i]].setPosition(positions[i][0], positions[i][1]);
                sprites[spriteIndices[i]].setAlpha(alphas[i]);
                sprites[spriteIndices[i]].draw(batch);
            }
        } else {
            for (int i = 0; i < frameCount; i++) {
                sprites[0].setPosition(positions[i][0], positions[i][1]);
                sprites[0].setAlpha(alphas[i]);
                sprites[0].draw(batch);
            }
        }

        if (hasStar) {
            Sprite starSprite = this.starSprite;
            Intrinsics.checkNotNull(starSprite);
            starSprite.setAlpha(alphas[lastIndex]);
            starSprite = this.starSprite;
            Intrinsics.checkNotNull(starSprite);
            starSprite.draw(batch);
        }

        // Finishing resets stage and loopCount but keeps alphas and frameStates; the following
        // fade phase clears the alphas.
        if (loopCount >= loops) {
            loopCount = 0;
            stage = 0;
            phase++;
        }
    }

    // Fades all sparks together in and out for the given number of loops.
    private final void animateSingle(SpriteBatch batch, int loops, float delta) {
        // Uses only frameStates[0] and alphas[0]: 0 fades out, 1 fades in, 2 fades out, counts a
        // loop and returns to 1.
        switch (frameStates[0]) {
            case 0:
                // A fixed 0.05 per unit of delta, so a full fade takes about twenty calls at delta
                // 1.
                alphas[0] = alphas[0] - (delta * 0.05f);
                if (alphas[0] < 0.02f) {
                    alphas[0] = 0.0f;
                    frameStates[0] = frameStates[0] + 1;
                }
                break;
            case 1:
                alphas[0] = alphas[0] + (delta * 0.05f);
                if (alphas[0] > 0.98f) {
                    alphas[0] = 1.0f;
                    frameStates[0] = frameStates[0] + 1;
                }
                break;
            case 2:
                alphas[0] = alphas[0] - (delta * 0.05f);
                if (alphas[0] < 0.02f) {
                    alphas[0] = 0.0f;
                    loopCount = loopCount + 1;
                    frameStates[0] = frameStates[0] - 1;
                }
                break;
        }

        // Every spark, and the star below, take the single shared alpha.
        if (multiSprite) {
            for (int i = 0; i < frameCount; i++) {
                sprites[i].setAlpha(alphas[0]);
                sprites[i].draw(batch);
            }
        } else if (indexedSprites) {
            for (int i = 0; i < frameCount; i++) {
                sprites[spriteIndices[i]].setPosition(positions[i][0], positions[i][1]);
                sprites[spriteIndices[i]].setAlpha(alphas[0]);
                sprites[spriteIndices[i]].draw(batch);
            }
        } else {
            for (int i = 0; i < frameCount; i++) {
                sprites[0].setPosition(positions[i][0], positions[i][1]);
                sprites[0].setAlpha(alphas[0]);
                sprites[0].draw(batch);
            }
        }

        if (hasStar) {
            Sprite starSprite = this.starSprite;
            Intrinsics.checkNotNull(starSprite);
            starSprite.setAlpha(alphas[0]);
            starSprite = this.starSprite;
            Intrinsics.checkNotNull(starSprite);
            starSprite.draw(batch);
        }

        // frameStates[0] stays at 1 here; animatePulse clears it before this method runs again.
        if (loopCount >= loops) {
            loopCount = 0;
            currentIndex = 0;
            phase++;
        }
    }

    // Alternates even and odd sparks: one group fades in while the other fades out.
    private final void animatePulse(SpriteBatch batch, int loops, float delta) {
        // pulseStage 0 resets, 1 raises alphas[0] to 1, and 2 lowers it to 0 and returns to 1
        // while loops remain.
        switch (pulseStage) {
            case 0:
                // Clearing frameStates lets animateSingle, which runs next, start from its first
                // state.
                for (int i = 0; i < frameCount; i++) {
                    frameStates[i] = 0;
                }
                pulseStage = pulseStage + 1;
                break;
            case 1:
                // With the default 0.03 and delta 1, a rise takes about 34 calls.
                alphas[0] = alphas[0] + (flickerVel * delta);
                if (alphas[0] >= 1.0f) {
                    alphas[0] = 1.0f;
                    int stage2 = pulseStage;
                    pulseStage = stage2 + 1;
                    // Loops count at the peak, so the phase ends with alphas[0] at 1.
                    loopCount = loopCount + 1;
                }
                break;
            case 2:
                alphas[0] = alphas[0] - (flickerVel * delta);
                if (alphas[0] <= 0.0f) {
                    alphas[0] = 0.0f;
                    if (loopCount < loops) {
                        pulseStage = pulseStage - 1;
                    }
                }
                break;
        }

        // The odd group mirrors the even one: alphas[0] at 0.3 gives alphas[1] 0.7. This needs at
        // least two sparks.
        alphas[1] = 1.0f - alphas[0];
        if (multiSprite) {
            for (int i = 0; i < frameCount; i++) {
                float alpha = alternating[i] ? alphas[0] : alphas[1];
                sprites[i].setAlpha(alpha);
                sprites[i].draw(batch);
            }
        } else if (indexedSprites) {
            for (int i = 0; i < frameCount; i++) {
                sprites[spriteIndices[i]].setPosition(positions[i][0], positions[i][1]);
                float alpha = alternating[i] ? alphas[0] : alphas[1];
                sprites[spriteIndices[i]].setAlpha(alpha);
                sprites[spriteIndices[i]].draw(batch);
            }
        } else {
            for (int i = 0; i < frameCount; i++) {
                sprites[0].setPosition(positions[i][0], positions[i][1]);
                float alpha = alternating[i] ? alphas[0] : alphas[1];
                sprites[0].setAlpha(alpha);
                sprites[0].draw(batch);
            }
        }

        if (hasStar) {
            Sprite starSprite = this.starSprite;
            Intrinsics.checkNotNull(starSprite);
            starSprite.setAlpha(alphas[0]);
            starSprite = this.starSprite;
            Intrinsics.checkNotNull(starSprite);
            starSprite.draw(batch);
        }

        // Ends with the even sparks lit and the odd ones dark, which the following animateSingle
        // starts from.
        if (loopCount >= loops) {
            pulseStage = 0;
            loopCount = 0;
            phase++;
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        AppState.AppStateCompanion companion = AppState.Companion;
        // The flag is cleared after the rebuild, so one set flag causes one rebuild.
        if (companion.treeLightsValues()[settingsIndex]) {
            rebuildSparks();
            companion.treeLightsValues()[settingsIndex] = false;
        }

        // A disabled layer draws nothing and does not advance phase.
        if (!enabled) return;

        // Fixed sequence of animations, restarting after the last one.
        switch (phase) {
            case 0:
                // Forward running light, two laps.
                animateCycle(batch, false, 2, delta);
                break;
            case 1:
                fadeOutSparks(batch, 0.1f, delta);
                break;
            case 2:
                // Seventeen pulse loops.
                animatePulse(batch, 17, delta);
                break;
            case 3:
                animateSingle(batch, 8, delta);
                break;
            case 4:
                fadeOutSparks(batch, 0.1f, delta);
                break;
            case 5:
                // Reverse running light, two laps, after the earlier phases have left the alphas
                // at zero.
                animateCycle(batch, true, 2, delta);
                break;
            case 6:
                fadeOutSparks(batch, 0.05f, delta);
                break;
            case 7:
                // Phase 7 draws nothing for one call, then the sequence starts again.
                phase = 0;
                break;
        }
    }
}

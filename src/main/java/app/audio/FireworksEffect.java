/*
 * Animates two fireworks that launch from a fixed screen point, rise as a tilted projectile,
 * flash, then grow and fade as an explosion before relaunching. Each firework runs its own small
 * state machine held in the per-stage arrays, and render advances every one of them once per
 * frame. Whether the effect draws at all comes from a stored per-id preference, which reset reads;
 * a shared per-index burst flag makes render call reset again and then clear the flag. The two
 * fireworks share one launch timestamp, so one finishing its explosion also moves the reference
 * time for the other's initial delay.
 */
package app.audio;

import android.content.Context;
import android.os.SystemClock;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.billing.AppPrefs;
import app.billing.AppState;

import java.util.Random;

import zenvedor.christmastree.decoders.InstructionsPojo;

public final class FireworksEffect extends SceneEffect {

    private final int index;
    private final float width;
    private final float height;
    private final InstructionsPojo instructions;
    private final TextureAtlas atlas;

    private final boolean landscape;
    private final int stageCount;
    private final InstructionsPojo.FireworksPojo fireworksConfig;
    /**
     * Indices 0 and 1 place the launch origin as fractions of width and height; indices 2 and 3
     * give the minimum travel distance and its random range as fractions of height.
     */
    private final float[] originAmplitudes;
    private final float[] origin;
    private final float[] targetDistances;
    private final float[] distances;
    private final float[] scales;
    private final float[] alphas;
    /**
     * Per-firework state, from 0 (waiting for its delay) through 3 (exploding); each case in
     * render moves it forward by one.
     */
    private final int[] stages;
    private final int[] spriteIndices;
    private final float[][] positions;
    private final float[] angles;
    private final float[] slopes;
    private final float minDistance;
    private final float distanceRange;
    private final float speed;
    private final float degToRad;
    private final float fireworkSize;
    private final float halfSize;
    private final Context context;

    private boolean enabled;

    private long lastBurstTime;
    private final int angleMin;
    private final int angleRange;
    private Sprite[] fireworkSprites;
    private final Random random;
    private int spriteCount;
    private Sprite gunSprite;
    private Sprite flashSprite;

    public FireworksEffect(Context c, int effectIndex, float screenWidth, float screenHeight, InstructionsPojo data, TextureAtlas texAtlas) {
        this.context = c;
        this.index = effectIndex;
        this.width = screenWidth;
        this.height = screenHeight;
        this.instructions = data;
        this.atlas = texAtlas;
        // Two fireworks: the even one always leans to one side and the odd one to the other,
        // because of the angle sign chosen in render.
        this.stageCount = 2;
        this.fireworksConfig = data.getFireworks();
        this.landscape = screenWidth >= screenHeight;
        // Sized from the longer screen side, e.g. a dimension of 0.2 on a 1920 by 1080 landscape
        // screen gives 384 pixels.
        this.fireworkSize = (this.landscape ? ((float) fireworksConfig.getFireworkDim()) * screenWidth
                : ((float) fireworksConfig.getFireworkDim()) * screenHeight);
        this.originAmplitudes = this.landscape ? fireworksConfig.getLnOriginAmplitudeVariation() : fireworksConfig.getPOriginAmplitudeVariation();
        minDistance = originAmplitudes[2] * screenHeight;
        distanceRange = originAmplitudes[3] * screenHeight;
        angleMin = this.landscape ? fireworksConfig.getLnAngle()[0] : fireworksConfig.getPAngle()[0];
        angleRange = this.landscape ? fireworksConfig.getLnAngle()[1] : fireworksConfig.getPAngle()[1];
        origin = new float[2];
        origin[0] = screenWidth * originAmplitudes[0];
        origin[1] = screenHeight * originAmplitudes[1];
        angles = new float[stageCount];
        slopes = new float[stageCount];
        targetDistances = new float[stageCount];
        distances = new float[stageCount];
        scales = new float[stageCount];
        alphas = new float[stageCount];
        stages = new int[stageCount];
        spriteIndices = new int[stageCount];
        positions = new float[stageCount][];
        for (int i = 0; i < stageCount; i++) {
            positions[i] = new float[2];
        }
        speed = screenHeight * ((float) fireworksConfig.getGunSpeed());
        degToRad = (float) (Math.PI / 180);
        halfSize = fireworkSize * .5f;
        lastBurstTime = SystemClock.uptimeMillis();
        random = new Random();
        reset();
    }

    private void reset() {
        // Reads the on/off choice stored for this instruction set's id; everything below runs only
        // when it is on.
        enabled = AppPrefs.Companion.get(context.getApplicationContext()).getFireworksPref().getValue(instructions.getId());
        if (enabled) {

            // Only the alphas are restored here; stage, distance and scale values carry over from
            // before the reset.
            for (int i = 0; i < stageCount; i++) alphas[i] = 1f;

            gunSprite = atlas.createSprite("bullet");
            gunSprite.setBounds(0, 0, height * fireworksConfig.getGunDim()[0],
                    height * fireworksConfig.getGunDim()[1]);
            // A bottom-left origin makes the projectile rotate about its base corner, which the
            // tip calculation in render relies on.
            gunSprite.setOrigin(0, 0);

            float explosionSize = fireworksConfig.getExplosionDim() * (landscape ? width : height);
            flashSprite = atlas.createSprite("flash");
            flashSprite.setBounds(0, 0, explosionSize, explosionSize);
            flashSprite.setOriginCenter();
            flashSprite.setScale(1f);

            // Every atlas region named "f" becomes a candidate explosion sprite, and spriteCount
            // is the bound for the random pick in render.
            fireworkSprites = atlas.createSprites("f").toArray();
            for (Sprite s : fireworkSprites) {
                s.setBounds(0, 0, fireworkSize, fireworkSize);
                s.setOriginCenter();
            }
            spriteCount = fireworkSprites.length;
        } else {
            // Render returns before touching any sprite while disabled, so these null fields are
            // never drawn.
            flashSprite = null;
            fireworkSprites = null;
            gunSprite = null;
        }
    }

    private float toRadians(float degrees) {
        return degToRad * degrees;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        // The flag is cleared after reset so the preference is read again only once per request.
        if (AppState.Companion.getBurstFlags()[index]) {
            reset();
            AppState.Companion.getBurstFlags()[index] = false;
        }

        if (!enabled) {
            return;
        }
        for (int stage = 0; stage < stageCount; stage++) {
            switch (stages[stage]) {
                // waiting for the launch delay
                case 0:
                    // Firework 0 launches as soon as the current time passes lastBurstTime,
                    // firework 1 only 1200 ms after it.
                    if (SystemClock.uptimeMillis() > lastBurstTime + stage * 1200) {
                        ++stages[stage];
                    }
                break;
                // pick a sprite, launch angle and travel distance
                case 1:
                    spriteIndices[stage] = random.nextInt(spriteCount);
                    // With angleMin 10 and angleRange 20, firework 0 gets an angle in [10, 30) and
                    // firework 1 in (-30, -10].
                    if (stage % 2 == 0) {
                        angles[stage] = angleMin + angleRange * random.nextFloat();
                    } else {
                        angles[stage] = -angleMin - angleRange * random.nextFloat();
                    }
                    // Distance is measured upward, and the sideways offset is distance times this
                    // slope, so the path leans at the chosen angle from vertical.
                    slopes[stage] = (float)Math.tan(toRadians(angles[stage]));
                    targetDistances[stage] = minDistance + distanceRange * random.nextFloat();
                    ++stages[stage];
                break;
                // projectile rising until it reaches its target distance
                case 2:
                    distances[stage] += speed * delta;
                    // Sprite rotation runs counterclockwise in degrees, so the negative angle
                    // tilts the projectile the same way its path leans.
                    gunSprite.setRotation(-angles[stage]);
                    gunSprite.setPosition(
                            origin[0] + distances[stage] * slopes[stage],
                            origin[1] + distances[stage]
                    );
                    gunSprite.draw(batch);
                    if (distances[stage] > targetDistances[stage]) {
                        ++stages[stage];
                        // Finds the projectile's rotated tip from its base, half its width plus
                        // its height along the launch angle, then subtracts halfSize so the
                        // explosion sprite is centred there.
                        positions[stage][0] = gunSprite.getX()+gunSprite.getWidth() * .5f - halfSize + gunSprite.getHeight() * (float)Math.sin(toRadians(angles[stage]));
                        positions[stage][1] = gunSprite.getY()-halfSize + gunSprite.getHeight() * (float)Math.cos(toRadians(angles[stage]));
                        flashSprite.setPosition(
                                gunSprite.getX() + gunSprite.getWidth() * .5f - flashSprite.getWidth() * .5f + gunSprite.getHeight() * (float)Math.sin(toRadians(angles[stage])),
                                gunSprite.getY() - flashSprite.getHeight() * .5f + gunSprite.getHeight() * (float)Math.cos(toRadians(angles[stage]))
                        );
                        flashSprite.draw(batch);
                    }
                break;
                // explosion growing and fading out, then restart
                case 3:
                    // Fading begins only once the explosion is three quarters grown, then drops
                    // 0.005 per unit of delta until it goes below zero.
                    if (scales[stage] > .75f) {
                        alphas[stage] -= .005f * delta;
                    }
                    // Growth slows as the scale rises and would stop near 0.0000065 / 0.00000625 =
                    // 1.04; at scale 0 on a 1000 pixel wide screen it adds 0.0065 per unit of
                    // delta.
                    scales[stage] += (.0000065f - .00000625f * scales[stage]) * width * delta;
                    if (alphas[stage] < 0) {
                        // Returning to state 1 rather than 0 makes later launches start at once,
                        // with a new sprite, angle and distance.
                        stages[stage] = 1;
                        scales[stage] = 0f;
                        distances[stage] = 0f;
                        alphas[stage] = 1f;

                        // The shared timestamp also moves the delay reference for a firework still
                        // waiting in state 0.
                        lastBurstTime = SystemClock.uptimeMillis();
                    } else {
                        fireworkSprites[spriteIndices[stage]].setScale(scales[stage]);
                        fireworkSprites[spriteIndices[stage]].setPosition(positions[stage][0], positions[stage][1]);
                        fireworkSprites[spriteIndices[stage]].setAlpha(alphas[stage]);
                        fireworkSprites[spriteIndices[stage]].draw(batch);
                    }
                break;
            }
        }
    }
}

/*
 * Models one instructions JSON document, which Decrypt fills through Gson and hands out inside a
 * DataEnsemble. The top level holds an id, a music number, button names, a required snow block,
 * optional effect blocks, and the layer list with its order, each block being a nested static
 * class. Decrypt reads it once after parsing to seed per-res preferences. Snow values go to snow
 * prefs, and whether roofSparks, backLights, treeSparks or lights are null decides three layer
 * toggle defaults. All fields are final, but getters return the stored arrays themselves, so a
 * caller that writes into an array changes this object.
 */
package zenvedor.christmastree.decoders;

import kotlin.jvm.internal.Intrinsics;

public final class InstructionsPojo {
    /**
     * May be null; if this or roofSparks is present, Decrypt defaults the roof layer to on.
     */
    private final BackLightsPojo backLights;
    private final FireworksPojo fireworks;
    /**
     * Decrypt does not read this; it builds the DataEnsemble id from res or -1 instead.
     */
    private final int id;
    /**
     * Checked non-null only by the constructor, which Gson does not run, so a document lacking
     * layers still yields null here.
     */
    private final Layer[] layers;
    private final String[] layersOrder;
    /**
     * Null makes Decrypt default the windows layer to off.
     */
    private final LightsPojo lights;
    /**
     * Decrypt copies these by index into the preference layer-name slots and needs exactly one
     * name per slot.
     */
    private final String[] lightsButtonNames;
    /**
     * Passed unchanged as the melody preference default for the current res.
     */
    private final int music;
    private final RoofSparksPojo roofSparks;
    private final SmokePojo smoke;
    /**
     * The only block Decrypt dereferences without a null check: speed, intensity, the last rgba
     * entry and direction seed the snow prefs.
     */
    private final SnowPojo snow;
    private final StarPojo star;
    /**
     * Null makes Decrypt default the tree layer to off.
     */
    private final TreeSparksPojo treeSparks;

    /**
     * The checks throw on a null lightsButtonNames, snow, layers or layersOrder when this
     * constructor is called directly. Gson finds no no-arg constructor and fills fields without
     * running it, so parsed data can still hold nulls in these four fields.
     */
    public InstructionsPojo(int id, int music, String[] lightsButtonNames, SnowPojo snow, SmokePojo smokePojo, FireworksPojo fireworksPojo, RoofSparksPojo roofSparksPojo, TreeSparksPojo treeSparksPojo, BackLightsPojo backLightsPojo, LightsPojo lightsPojo, StarPojo starPojo, Layer[] layers, String[] layersOrder) {
        Intrinsics.checkNotNullParameter(lightsButtonNames, "lightsButtonNames");
        Intrinsics.checkNotNullParameter(snow, "snow");
        Intrinsics.checkNotNullParameter(layers, "layers");
        Intrinsics.checkNotNullParameter(layersOrder, "layersOrder");
        this.id = id;
        this.music = music;
        this.lightsButtonNames = lightsButtonNames;
        this.snow = snow;
        this.smoke = smokePojo;
        this.fireworks = fireworksPojo;
        this.roofSparks = roofSparksPojo;
        this.treeSparks = treeSparksPojo;
        this.backLights = backLightsPojo;
        this.lights = lightsPojo;
        this.star = starPojo;
        this.layers = layers;
        this.layersOrder = layersOrder;
    }

    public final BackLightsPojo getBackLights() {
        return this.backLights;
    }

    public final FireworksPojo getFireworks() {
        return this.fireworks;
    }

    public final int getId() {
        return this.id;
    }

    public final Layer[] getLayers() {
        return this.layers;
    }

    public final String[] getLayersOrder() {
        return this.layersOrder;
    }

    public final LightsPojo getLights() {
        return this.lights;
    }

    /**
     * Returns the stored array itself, so writes through it change this object.
     */
    public final String[] getLightsButtonNames() {
        return this.lightsButtonNames;
    }

    public final int getMusic() {
        return this.music;
    }

    public final RoofSparksPojo getRoofSparks() {
        return this.roofSparks;
    }

    public final SmokePojo getSmoke() {
        return this.smoke;
    }

    public final SnowPojo getSnow() {
        return this.snow;
    }

    public final StarPojo getStar() {
        return this.star;
    }

    public final TreeSparksPojo getTreeSparks() {
        return this.treeSparks;
    }

    /**
     * Optional back-light block with no constructor checks: any field may be null. That includes
     * the boxed flickeringVel, which throws if unboxed while null.
     */
    public static final class BackLightsPojo {
        private final String container;
        private final float[] dimensions;
        private final Float flickeringVel;
        private final String name;
        private final float[] positions;

        public BackLightsPojo(String name, Float flickeringVel, float[] positions, float[] dimensions, String container) {
            this.name = name;
            this.flickeringVel = flickeringVel;
            this.positions = positions;
            this.dimensions = dimensions;
            this.container = container;
        }

        public final String getContainer() {
            return this.container;
        }

        public final float[] getDimensions() {
            return this.dimensions;
        }

        public final Float getFlickeringVel() {
            return this.flickeringVel;
        }

        public final String getName() {
            return this.name;
        }

        public final float[] getPositions() {
            return this.positions;
        }
    }

    /**
     * Optional fireworks block with no constructor checks, so each boxed Float and each array may
     * be null. Fields come in p and ln pairs: pAngle with lnAngle as int arrays, and
     * pOriginAmplitudeVariation with lnOriginAmplitudeVariation as float arrays.
     */
    public static final class FireworksPojo {
        private final Float explosionDim;
        private final Float fireworkDim;
        private final float[] gunDim;
        private final Float gunSpeed;
        private final int[] lnAngle;
        private final float[] lnOriginAmplitudeVariation;
        private final int[] pAngle;
        private final float[] pOriginAmplitudeVariation;

        public FireworksPojo(Float fireworkDim, Float explosionDim, float[] gunDim, Float gunSpeed, float[] pOriginAmplitudeVariation, float[] lnOriginAmplitudeVariation, int[] pAngle, int[] lnAngle) {
            this.fireworkDim = fireworkDim;
            this.explosionDim = explosionDim;
            this.gunDim = gunDim;
            this.gunSpeed = gunSpeed;
            this.pOriginAmplitudeVariation = pOriginAmplitudeVariation;
            this.lnOriginAmplitudeVariation = lnOriginAmplitudeVariation;
            this.pAngle = pAngle;
            this.lnAngle = lnAngle;
        }

        public final Float getExplosionDim() {
            return this.explosionDim;
        }

        public final Float getFireworkDim() {
            return this.fireworkDim;
        }

        public final float[] getGunDim() {
            return this.gunDim;
        }

        public final Float getGunSpeed() {
            return this.gunSpeed;
        }

        public final int[] getLnAngle() {
            return this.lnAngle;
        }

        public final float[] getLnOriginAmplitudeVariation() {
            return this.lnOriginAmplitudeVariation;
        }

        public final int[] getPAngle() {
            return this.pAngle;
        }

        public final float[] getPOriginAmplitudeVariation() {
            return this.pOriginAmplitudeVariation;
        }
    }

    /**
     * One entry of the layer list. name and position are checked non-null only on direct
     * construction, while container may be null.
     */
    public static final class Layer {
        private final String container;
        private final String name;
        private final float[] position;
        /**
         * Primitive flags, so under Gson a JSON entry that omits them reads as false rather than
         * null.
         */
        private final boolean relativeH;
        private final boolean relativeW;

        public Layer(String name, float[] position, String container, boolean relativeH, boolean relativeW) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(position, "position");
            this.name = name;
            this.position = position;
            this.container = container;
            this.relativeH = relativeH;
            this.relativeW = relativeW;
        }

        public final String getContainer() {
            return this.container;
        }

        public final String getName() {
            return this.name;
        }

        public final float[] getPosition() {
            return this.position;
        }

        public final boolean getRelativeH() {
            return this.relativeH;
        }

        public final boolean getRelativeW() {
            return this.relativeW;
        }
    }

    /**
     * Optional lights block. positions is two-dimensional, one float array per entry, unlike the
     * flat arrays of the spark blocks, and inner arrays need not share a length.
     */
    public static final class LightsPojo {
        private final String container;
        private final String name;
        private final float[][] positions;

        public LightsPojo(String name, float[][] positions, String container) {
            this.name = name;
            this.positions = positions;
            this.container = container;
        }

        public final String getContainer() {
            return this.container;
        }

        public final String getName() {
            return this.name;
        }

        public final float[][] getPositions() {
            return this.positions;
        }
    }

    /**
     * Same shape as TreeSparksPojo, except that name is a single String rather than an array. Its
     * presence alone, like that of backLights, makes Decrypt default the roof layer to on.
     */
    public static final class RoofSparksPojo {
        /**
         * The three velocities are boxed Floats and may be null when the JSON omits them.
         */
        private final Float arrowDisappearVel;
        private final Float arrowVel;
        private final String container;
        private final float[] dimensions;
        private final Float flickeringVel;
        private final String name;
        private final float[] positions;

        public RoofSparksPojo(String name, Float arrowVel, Float flickeringVel, Float arrowDisappearVel, float[] positions, float[] dimensions, String container) {
            this.name = name;
            this.arrowVel = arrowVel;
            this.flickeringVel = flickeringVel;
            this.arrowDisappearVel = arrowDisappearVel;
            this.positions = positions;
            this.dimensions = dimensions;
            this.container = container;
        }

        public final Float getArrowDisappearVel() {
            return this.arrowDisappearVel;
        }

        public final Float getArrowVel() {
            return this.arrowVel;
        }

        public final String getContainer() {
            return this.container;
        }

        public final float[] getDimensions() {
            return this.dimensions;
        }

        public final Float getFlickeringVel() {
            return this.flickeringVel;
        }

        public final String getName() {
            return this.name;
        }

        public final float[] getPositions() {
            return this.positions;
        }
    }

    /**
     * Optional smoke block with no constructor checks. opacity is a flat array, while smokeWH and
     * positions are two-dimensional with one inner array per entry.
     */
    public static final class SmokePojo {
        private final String container;
        private final float[] opacity;
        private final float[][] positions;
        private final float[][] smokeWH;

        public SmokePojo(float[] opacity, float[][] smokeWH, float[][] positions, String container) {
            this.opacity = opacity;
            this.smokeWH = smokeWH;
            this.positions = positions;
            this.container = container;
        }

        public final String getContainer() {
            return this.container;
        }

        public final float[] getOpacity() {
            return this.opacity;
        }

        public final float[][] getPositions() {
            return this.positions;
        }

        public final float[][] getSmokeWH() {
            return this.smokeWH;
        }
    }

    /**
     * speed, intensity, fade and direction are primitives and always present; round is boxed and
     * may be null. The last rgba value (alpha) goes into the snow opacity pref.
     */
    public static final class SnowPojo {
        private final String container;
        /**
         * Checked non-null like rgba, but only when the constructor runs directly rather than
         * through Gson.
         */
        private final float[] dim;
        private final int direction;
        private final int fade;
        private final float intensity;
        private final Boolean round;
        /**
         * Must hold at least one value for Decrypt: for {1, 1, 1, 0.6} the opacity default becomes
         * 0.6, while an empty array makes Decrypt return null.
         */
        private final float[] rgba;
        private final float speed;
        /**
         * Unchecked, so window and container may be null.
         */
        private final float[] window;

        /**
         * Only dim and rgba are null-checked; the boxed round and the other reference fields are
         * stored as given.
         */
        public SnowPojo(float speed, float intensity, float[] dim, int fade, float[] rgba, int direction, Boolean round, float[] window, String container) {
            Intrinsics.checkNotNullParameter(dim, "dim");
            Intrinsics.checkNotNullParameter(rgba, "rgba");
            this.speed = speed;
            this.intensity = intensity;
            this.dim = dim;
            this.fade = fade;
            this.rgba = rgba;
            this.direction = direction;
            this.round = round;
            this.window = window;
            this.container = container;
        }

        public final String getContainer() {
            return this.container;
        }

        public final float[] getDim() {
            return this.dim;
        }

        public final int getDirection() {
            return this.direction;
        }

        public final int getFade() {
            return this.fade;
        }

        public final float getIntensity() {
            return this.intensity;
        }

        public final float[] getRgba() {
            return this.rgba;
        }

        public final Boolean getRound() {
            return this.round;
        }

        public final float getSpeed() {
            return this.speed;
        }

        public final float[] getWindow() {
            return this.window;
        }
    }

    /**
     * Optional star block. preciseDim is a boxed Boolean, so an omitted value is null rather than
     * false, unlike the primitive flags in Layer.
     */
    public static final class StarPojo {
        private final String name;
        private final float[] position;
        /**
         * Unboxing this while it is null throws, so readers must check it first.
         */
        private final Boolean preciseDim;

        public StarPojo(String name, Boolean preciseDim, float[] position) {
            this.name = name;
            this.preciseDim = preciseDim;
            this.position = position;
        }

        public final String getName() {
            return this.name;
        }

        public final float[] getPosition() {
            return this.position;
        }

        public final Boolean getPreciseDim() {
            return this.preciseDim;
        }
    }

    /**
     * Optional tree sparks block; its presence makes Decrypt default the tree layer to on.
     */
    public static final class TreeSparksPojo {
        private final Float arrowDisappearVel;
        private final Float arrowVel;
        private final String container;
        private final float[] dimensions;
        private final Float flickeringVel;
        /**
         * An array of names, where RoofSparksPojo holds one String.
         */
        private final String[] name;
        private final float[] positions;

        public TreeSparksPojo(String[] name, Float arrowVel, Float flickeringVel, Float arrowDisappearVel, float[] positions, float[] dimensions, String container) {
            this.name = name;
            this.arrowVel = arrowVel;
            this.flickeringVel = flickeringVel;
            this.arrowDisappearVel = arrowDisappearVel;
            this.positions = positions;
            this.dimensions = dimensions;
            this.container = container;
        }

        public final Float getArrowDisappearVel() {
            return this.arrowDisappearVel;
        }

        public final Float getArrowVel() {
            return this.arrowVel;
        }

        public final String getContainer() {
            return this.container;
        }

        public final float[] getDimensions() {
            return this.dimensions;
        }

        public final Float getFlickeringVel() {
            return this.flickeringVel;
        }

        public final String[] getName() {
            return this.name;
        }

        public final float[] getPositions() {
            return this.positions;
        }
    }
}

package app.orientation;

import com.badlogic.gdx.graphics.g2d.Sprite;

import app.billing.AppPrefs;

/**
 * Fits a background sprite to the screen: it is scaled, keeping its aspect ratio, until it covers
 * the whole screen, and centred, so the overflow is cut evenly from both sides.
 */
public final class BackOrientation {

    public void apply(Sprite sprite, float screenWidth, float screenHeight, AppPrefs p) {
        // A 1000x1000 photo on a 1080x1920 screen becomes 1920x1920, with 420 cut on each side.
        float scale = Math.max(screenWidth / sprite.getRegionWidth(), screenHeight / sprite.getRegionHeight());
        float width = sprite.getRegionWidth() * scale;
        float height = sprite.getRegionHeight() * scale;
        sprite.setBounds((screenWidth - width) * 0.5f, (screenHeight - height) * 0.5f, width, height);
    }
}

/*
 * Switches the fragments shown in the activity's single fragment container, using each screen's
 * string tag both to find an existing fragment and to create a new one through createFragment.
 * showScreen and switchScreen reuse a fragment already present under the destination tag and hide
 * or remove the old one. addScreen and replaceScreen always create a new fragment that replaces
 * the container's contents. Each transaction catches IllegalStateException and reports it to
 * Crashlytics instead of crashing. currentScreen and ready are only stored here for other code to
 * set and read.
 */
package app.billing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.LimboFragment;
import app.home.MainFragment;
import app.home.NoInternetFragment;
import app.home.SplashScreenFragment;
import app.home.WaitScreenFragment;

import app.preview.PreviewFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import zenvedor.christmastree.R;

import photopicker.GalleryLaunchFragment;
import photopicker.PhotoCropperFragment;

import ui.pics.PicsScreenFragment;
import ui.pics.ShowPreviewFragment;

public final class ScreenNavigator {
    public static final ScreenNavigator INSTANCE = new ScreenNavigator();
    /**
     * Starts at the splash tag; only setCurrentScreen changes it, and the transaction methods
     * leave it alone.
     */
    public static String currentScreen = "splashScreen";
    private static boolean ready;

    private ScreenNavigator() {
    }

    public static final String getCurrentScreen() {
        return currentScreen;
    }

    public static final boolean isReady() {
        return ready;
    }

    /**
     * An unknown tag falls back to PicsScreenFragment, which is still added under that unknown
     * tag, so later lookups by the same tag find it.
     */
    private static final Fragment createFragment(String destFragment) {
        switch(destFragment) {
            case "galleryLaunch":
                return new GalleryLaunchFragment();
            case "picsScreenFrag":
                return new PicsScreenFragment();
            case "limboFrag":
                return new LimboFragment();
            case "mainScreenFrag":
                return new MainFragment();
            case "photoCropperFrag":
                return new PhotoCropperFragment();
            case "splashScreen":
                return new SplashScreenFragment();
            case "myPhotoFrag":
                return new PreviewFragment();
            case "showPreviewFrag":
                return new ShowPreviewFragment();
            case "waitScreenFrag":
                return new WaitScreenFragment();
            case "noInternetFrag":
                return new NoInternetFragment();
            default:
                return new PicsScreenFragment();
        }
    }

    /**
     * Hides the old fragment rather than removing it, so its instance survives for a later
     * showScreen back to it. A destination already in the manager is only shown, not recreated. If
     * no fragment has the old tag, only the destination changes.
     */
    public static final void showScreen(FragmentActivity activity, String destFragment, String removeFragment) {
        try {
            Fragment maybeDest = activity.getSupportFragmentManager().findFragmentByTag(destFragment);
            Fragment maybeOld = activity.getSupportFragmentManager().findFragmentByTag(removeFragment);
            FragmentManager fragmentManager;
            FragmentTransaction transaction;
            if (maybeDest == null) {
                fragmentManager = activity.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.add(R.id.fragment_container_view, createFragment(destFragment), destFragment);
                if (maybeOld != null) {
                    transaction.hide(maybeOld);
                }

                transaction.commit();
            } else {
                fragmentManager = activity.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.show(maybeDest);
                if (maybeOld != null) {
                    transaction.hide(maybeOld);
                }

                transaction.commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Same lookup as showScreen, but the old fragment is removed, so going back to it creates a
     * new instance.
     */
    public static final void switchScreen(FragmentActivity activity, String destFragment, String removeFragment) {
        try {
            Fragment maybeDest = activity.getSupportFragmentManager().findFragmentByTag(destFragment);
            Fragment maybeOld = activity.getSupportFragmentManager().findFragmentByTag(removeFragment);
            FragmentManager fragmentManager;
            FragmentTransaction transaction;
            if (maybeDest == null) {
                fragmentManager = activity.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.add(R.id.fragment_container_view, createFragment(destFragment), destFragment);
                if (maybeOld != null) {
                    transaction.remove(maybeOld);
                }

                transaction.commit();
            } else {
                fragmentManager = activity.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.show(maybeDest);
                if (maybeOld != null) {
                    transaction.remove(maybeOld);
                }

                transaction.commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Replaces everything in the container with a new fragment, even if one already exists under
     * the tag. commit is asynchronous, so the fragment is not yet in place when this returns.
     */
    public static final void addScreen(FragmentActivity activity, String destFragment) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setReorderingAllowed(true);
            ft.replace(R.id.fragment_container_view, createFragment(destFragment), destFragment);
            ft.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Like addScreen, but commitNow runs the transaction before returning, so findFragmentByTag
     * sees the new fragment right after the call.
     */
    public static final void replaceScreen(FragmentActivity activity, String destFragment) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.replace(R.id.fragment_container_view, createFragment(destFragment), destFragment);
            transaction.commitNow();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public static final void setCurrentScreen(String screen) {
        currentScreen = screen;
    }

    public static final void setReady(boolean value) {
        ready = value;
    }
}

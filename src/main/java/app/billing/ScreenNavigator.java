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
    private static String currentScreen = "splashScreen";
    private static boolean ready;

    private ScreenNavigator() {
    }

    public final String getCurrentScreen() {
        return currentScreen;
    }

    public final boolean isReady() {
        return ready;
    }

    private final Fragment createFragment(String destFragment) {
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

    public final void showScreen(FragmentActivity activity, String destFragment, String removeFragment) {
        try {
            Fragment maybeDest = activity.getSupportFragmentManager().findFragmentByTag(destFragment);
            Fragment maybeOld = activity.getSupportFragmentManager().findFragmentByTag(removeFragment);
            FragmentManager fragmentManager;
            FragmentTransaction transaction;
            if (maybeDest == null) {
                fragmentManager = activity.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.p(true);
                transaction.b(R.id.fragment_container_view, this.createFragment(destFragment), destFragment);
                if (maybeOld != null) {
                    transaction.l(maybeOld);
                }

                transaction.g();
            } else {
                fragmentManager = activity.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.p(true);
                transaction.q(maybeDest);
                if (maybeOld != null) {
                    transaction.l(maybeOld);
                }

                transaction.g();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public final void switchScreen(FragmentActivity activity, String destFragment, String removeFragment) {
        try {
            Fragment maybeDest = activity.getSupportFragmentManager().findFragmentByTag(destFragment);
            Fragment maybeOld = activity.getSupportFragmentManager().findFragmentByTag(removeFragment);
            FragmentManager fragmentManager;
            FragmentTransaction transaction;
            if (maybeDest == null) {
                fragmentManager = activity.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.p(true);
                transaction.b(R.id.fragment_container_view, this.createFragment(destFragment), destFragment);
                if (maybeOld != null) {
                    transaction.m(maybeOld);
                }

                transaction.g();
            } else {
                fragmentManager = activity.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.p(true);
                transaction.q(maybeDest);
                if (maybeOld != null) {
                    transaction.m(maybeOld);
                }

                transaction.g();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public final void addScreen(FragmentActivity activity, String destFragment) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.p(true);
            ft.o(R.id.fragment_container_view, this.createFragment(destFragment), destFragment);
            ft.g();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public final void replaceScreen(FragmentActivity activity, String destFragment) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.p(true);
            transaction.o(R.id.fragment_container_view, this.createFragment(destFragment), destFragment);
            transaction.i();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public final void setCurrentScreen(String screen) {
        currentScreen = screen;
    }

    public final void setReady(boolean value) {
        ready = value;
    }
}

package testing;

import java.security.Permission;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * The previews' crash path ends the process (their libGDX view can't be made under Robolectric).
 * While the tests run, such an exit is stopped and counted in the system property testing.exits.
 */
public class ExitGuard extends RunListener {
    private static final SecurityManager GUARD = new SecurityManager() {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            System.setProperty("testing.exits", String.valueOf(Integer.getInteger("testing.exits", 0) + 1));
            throw new SecurityException("exit");
        }
    };

    @Override
    public void testRunStarted(Description description) {
        System.setSecurityManager(GUARD);
    }

    @Override
    public void testRunFinished(Result result) {
        System.setSecurityManager(null);
    }
}

/*
 * Stand-in for the device's app-set id service (a Play services API, not served here): it hands
 * the app an id that stays the same for this app on this device, kept in the app's own
 * preferences, and answers asynchronously on the main thread as the service does.
 */
package identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class Identity {
    private final Context context;

    private Identity(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Identity getClient(Context context) {
        return new Identity(context);
    }

    public Task requestInfo() {
        SharedPreferences store = context.getSharedPreferences("identity", Context.MODE_PRIVATE);
        String id = store.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("id", id).apply();
        }
        return new Task(new Info(id));
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public interface OnSuccessListener {
        void onSuccess(Info info);
    }

    public static final class Task {
        private final Info result;

        Task(Info result) {
            this.result = result;
        }

        public Task addOnSuccessListener(OnSuccessListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
            return this;
        }
    }
}

// Stand-in for RxPermissions 0.10+: asks Android for permissions through a headless Fragment and emits the combined result.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) { this.activity = activity; this.fragment = null; }
    public RxPermissions(Fragment fragment) { this.activity = null; this.fragment = fragment; }

    /** Emits one Permission: granted only if all are granted; rationale if any denied one should show a rationale. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> {
            FragmentActivity host = activity != null ? activity : fragment.requireActivity();
            String name = TextUtils.join(", ", permissions);
            boolean all = true;
            for (String p : permissions) {
                all &= ContextCompat.checkSelfPermission(host, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (all) {
                emitter.onNext(new Permission(name, true, false));
                emitter.onComplete();
                return;
            }
            FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
            RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
            if (f == null) {
                f = new RequestFragment();
                fm.beginTransaction().add(f, TAG).commitNow();
            }
            // Every listed permission goes to the system again, granted ones included; the library
            // requests only those not yet granted.
            f.ask(permissions, name, emitter);
        });
    }

    /** Headless fragment that owns the system permission request. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST = 42;
        private ObservableEmitter<Permission> pending;
        private String pendingName;

        public RequestFragment() {
        }

        void ask(String[] permissions, String name, ObservableEmitter<Permission> emitter) {
            // Only one pending request is held, so a second ask before the answer replaces the
            // emitter and the first never emits; the library keeps a subject per permission.
            pending = emitter;
            pendingName = name;
            requestPermissions(permissions, REQUEST);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST || pending == null) return;
            boolean granted = permissions.length > 0, rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            ObservableEmitter<Permission> e = pending;
            pending = null;
            e.onNext(new Permission(pendingName, granted, rationale));
            e.onComplete();
        }
    }
}

// Stand-in for Matisse (image picker): entry point and result readers.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import com.zhihu.matisse.ui.MatisseActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    final Activity activity;
    final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) { this.activity = activity; this.fragment = fragment; }
    public static Matisse from(Activity activity) { return new Matisse(activity, null); }
    public static Matisse from(Fragment fragment) { return new Matisse(fragment.requireActivity(), fragment); }
    public SelectionCreator choose(Set<MimeType> mimeTypes) { return new SelectionCreator(this, mimeTypes); }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> list = data == null ? null : data.<Uri>getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_URIS);
        return list == null ? new ArrayList<Uri>() : list;
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> list = data == null ? null : data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_PATHS);
        return list == null ? new ArrayList<String>() : list;
    }
}

package o0;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

/**
 * Holds content info. On API 25 and later it wraps a platform InputContentInfo. Below that, it
 * keeps the three values as plain fields.
 */
public final class h_2 {
    public final c_2 a;

    public h_2(Uri contentUri, ClipDescription description, Uri linkUri) {
        if (Build.VERSION.SDK_INT >= 25) {
            a = new a_2(contentUri, description, linkUri);
        } else {
            a = new b_2(contentUri, description, linkUri);
        }
    }

    public h_2(a_2 info) {
        a = info;
    }

    public static final class a_2 implements c_2 {
        public final InputContentInfo a;

        /**
         * info must be an InputContentInfo, or the cast throws.
         */
        public a_2(Object info) {
            a = (InputContentInfo) info;
        }

        public a_2(Uri contentUri, ClipDescription description, Uri linkUri) {
            a = new InputContentInfo(contentUri, description, linkUri);
        }

        @Override
        public final Uri a() {
            return a.getContentUri();
        }

        @Override
        public final void b() {
            a.requestPermission();
        }

        @Override
        public final Uri c() {
            return a.getLinkUri();
        }

        @Override
        public final ClipDescription d() {
            return a.getDescription();
        }

        @Override
        public final Object e() {
            return a;
        }
    }

    public static final class b_2 implements c_2 {
        public final Uri a;
        public final ClipDescription b;
        public final Uri c;

        public b_2(Uri contentUri, ClipDescription description, Uri linkUri) {
            a = contentUri;
            b = description;
            c = linkUri;
        }

        @Override
        public final Uri a() {
            return a;
        }

        /**
         * There is no permission to request below API 25.
         */
        @Override
        public final void b() {}

        @Override
        public final Uri c() {
            return c;
        }

        @Override
        public final ClipDescription d() {
            return b;
        }

        @Override
        public final Object e() {
            // No platform object exists below API 25, so this returns null.
            return null;
        }
    }

    public interface c_2 {
        Uri a();

        void b();

        Uri c();

        ClipDescription d();

        Object e();
    }
}

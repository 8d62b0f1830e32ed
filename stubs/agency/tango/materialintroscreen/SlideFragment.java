package agency.tango.materialintroscreen;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for material-intro-screen's slide (the library is not served): one page of a
 * {@link MaterialIntroActivity}, with the colours it is shown in and whether the user may move on.
 */
public class SlideFragment extends Fragment {

    /** The page's background colour resource. */
    public int backgroundColor() {
        return android.R.color.white;
    }

    /** The colour resource of the host's buttons on this page. */
    public int buttonsColor() {
        return android.R.color.darker_gray;
    }

    public boolean canMoveFurther() {
        return true;
    }

    /** Shown when the user tries to move on and {@link #canMoveFurther()} says no. */
    public String cantMoveFurtherErrorMessage() {
        return "";
    }

    /** True when one of the permissions is not granted yet. */
    protected boolean hasPermissionsToGrant(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}

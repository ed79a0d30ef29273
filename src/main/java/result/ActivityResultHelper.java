/*
 * Adds a new view-less ResultFragment as a child of the host fragment and starts the activity from
 * it. When its result arrives, it passes the result to the callback and removes itself. Each call
 * adds its own fragment, tagged by request code.
 */
package result;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Starts an activity for its result from a fragment and hands the result to a callback (through a view-less fragment added to it). */
public class ActivityResultHelper {

    public interface Callback {
        void onResult(int requestCode, int resultCode, @Nullable Intent data);
    }

    private final Fragment fragment;

    public ActivityResultHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void startForResult(Intent intent, int requestCode, Callback callback) {
        FragmentManager manager = fragment.getChildFragmentManager();
        ResultFragment resultFragment = new ResultFragment();
        resultFragment.callback = callback;
        // commitNow attaches the fragment before the next line; startActivityForResult on a
        // fragment not yet attached throws IllegalStateException.
        manager.beginTransaction().add(resultFragment, "ActivityResultHelper" + requestCode).commitNow();
        resultFragment.startActivityForResult(intent, requestCode);
    }

    public static class ResultFragment extends Fragment {
        /**
         * Set only by startForResult; a fragment the system recreates has it null, and the check
         * at 795 then drops the result.
         */
        Callback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (callback != null) {
                callback.onResult(requestCode, resultCode, data);
            }
            // Allows state loss, so the removal does not throw when the host's state is already
            // saved.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

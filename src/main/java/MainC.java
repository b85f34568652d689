/*
 * Fragment with no logic of its own: onCreateView inflates fragment_main_c without attaching it to
 * the container, so the fragment manager adds the view itself.
 */
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanrinex.typulse.R;

public class MainC extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_c, container, false);
    }
}

/*
 * A fragment that only inflates the fragment_padrao layout and has no state or behaviour of its
 * own.
 */
package layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmelin.bitcoin.newfreebitcoin.R;

public class padrao extends Fragment {

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public padrao() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_padrao, container, false);
    }
}

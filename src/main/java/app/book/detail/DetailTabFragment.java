package app.book.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.baghstore.R;

public class DetailTabFragment extends Fragment {
    String text;

    /**
     * For the framework, which recreates the fragment after a rotation or process death.
     */
    public DetailTabFragment() {
        super();
    }

    /**
     * The text is kept in a field, and in the arguments that a recreated fragment gets back, and
     * shown in txt_pager once the view is created.
     */
    public DetailTabFragment(String text) {
        super();
        this.text = text;
        Bundle arguments = new Bundle();
        arguments.putString("text", text);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching (false), because the fragment manager adds the
        // returned view to the container itself.
        View view=inflater.inflate(R.layout.fragment_detail_tabs,container,false);
        TextView textView=view.findViewById(R.id.txt_pager);
        text = requireArguments().getString("text");
        textView.setText(text);
        return view;
    }
}

package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

/**
 * Typed handle to the search field of the search panel layout (the one SearchIndexBinding binds),
 * under the name some callers use.
 */
public final class SearchLayoutBinding {
    private final RelativeLayout root;

    // The search_input EditText, the same view as SearchIndexBinding.searchInput.
    public final EditText searchBar;

    private SearchLayoutBinding(RelativeLayout root, EditText searchBar) {
        this.root = root;
        this.searchBar = searchBar;
    }

    /**
     * Throws NullPointerException naming the ID when the field is missing under rootView.
     */
    public static SearchLayoutBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.search_input;
            EditText searchBar = ViewBindings.findChildViewById(rootView, id);
            if (searchBar == null) {
                break missingId;
            }

            return new SearchLayoutBinding((RelativeLayout) rootView, searchBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Shows a vertically scrolling two-column grid of cards, each promoting another app, and opens
 * that app's store page when a card is tapped. onCreate applies the stored theme and locale, wires
 * the adapter through setupRecyclerView, then fills it with two hand-built entries. It then picks
 * background drawables from the resolved theme id and may clear the content background by
 * preference. Last, it hands background loading to a BackgroundController, which is reloaded on
 * each configuration change.
 */
package com.minono.mylist.activities;

import app.ui2.BackgroundController;
import app.ui2.LocaleHelper;
import app.cardlist.SectionedCardAdapter;
import app.model.ShoppingItem;
import app.model.Suggestion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.minono.mylist.R;

import java.util.ArrayList;

public class MoreAppsActivity extends AppCompatActivity {

    private BackgroundController themeHelper;
    private RecyclerView recyclerView;
    private ArrayList appList;

    /**
     * Initialize the recycler view showing the promoted apps
     */
    private void setupRecyclerView() {
        // The adapter starts with an empty list, and onCreate supplies the real items afterwards
        // through setItems. This method dereferences recyclerView, so it must run after that field
        // is assigned from the layout.
        SectionedCardAdapter adapter = new SectionedCardAdapter(new ArrayList(), R.layout.card_normal);
        adapter.setCardListener(new SectionedCardAdapter.CardBindListener() {
            @Override
            public void onCardBind(View view, ShoppingItem item, int position) {
                // Every item added in onCreate carries a Suggestion as its owner; an item with any
                // other owner would make this cast throw ClassCastException.
                final Suggestion suggestion = (Suggestion) item.getOwner();
                ((TextView) view.findViewById(R.id.name)).setText(suggestion.getLabel());
                ((TextView) view.findViewById(R.id.description)).setText(suggestion.getDescription());
                // getCount() supplies the drawable resource id for the icon here, and
                // getIconName() below supplies the store package id.
                view.findViewById(R.id.icon).setBackground(AppContext.getInstance().getResources().getDrawable(suggestion.getCount()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String appUri = suggestion.getIconName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appUri)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appUri)));
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
        // Two spans in vertical orientation give two columns that scroll downward, and cards in
        // them may have different heights.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // themeHelper is only assigned at the end of onCreate, so a configuration change that
        // arrives before then skips the reload.
        if (themeHelper != null) {
            themeHelper.loadBackground();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The preference holds a full resource name, which getIdentifier turns back into a
            // style id. setTheme has to run before super.onCreate and setContentView so the
            // inflated views get the theme. If this throws, the stored name is reset to the teal
            // default so later reads resolve.
            setTheme(getResources().getIdentifier(AppContext.ThemePrefs.getStringPref(R.string.pk_theme, getResources().getResourceName(R.style.AppTheme_Teal)), "style", getPackageName()));
        } catch (Exception e) {
            AppContext.ThemePrefs.setStringPref(R.string.pk_theme, getResources().getResourceName(R.style.AppTheme_Teal));
            setTheme(R.style.AppTheme_Teal);
        }
        LocaleHelper.applySavedLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Declares that adapter changes never resize the RecyclerView itself, so it can skip a
        // full relayout on updates.
        recyclerView.setHasFixedSize(true);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupRecyclerView();

        // Each ShoppingItem only holds its Suggestion as owner, and onCardBind reads that owner
        // back.
        appList = new ArrayList();
        ShoppingItem si = new ShoppingItem();
        Suggestion sug = new Suggestion("Bubbles", getString(R.string.promo_description),
                "com.example.bubbles", R.drawable.simple_bubble_icon);
        si.setOwner(sug);
        appList.add(si);
        si = new ShoppingItem();
        sug = new Suggestion("SSLFinance", getString(R.string.promo_description2),
                "com.example.ssl", R.drawable.ssl_icon);
        si.setOwner(sug);
        appList.add(si);

        ((SectionedCardAdapter) recyclerView.getAdapter()).setItems(appList);

        //setup theme
        int refThemeId2 = getResources().getIdentifier(AppContext.ThemePrefs.getStringPref(R.string.pk_theme, getResources().getResourceName(R.style.AppTheme_Teal)), "style", getPackageName());
        // The theme id is resolved again the same way as at the top of onCreate and compared with
        // fixed style ids. Each branch sets the content background and may reveal and decorate one
        // or both extra views. A theme that matches none keeps the layout's defaults.
        if (refThemeId2 == 2131951652) {
            findViewById(R.id.contentBackground).setBackgroundResource(2131230932);
        } else if (refThemeId2 == 2131951648) {
            findViewById(R.id.contentBackground).setBackgroundResource(2131230931);
            findViewById(2131296370).setVisibility(View.VISIBLE);
            findViewById(2131296370).setBackgroundResource(2131230868);
            findViewById(2131296372).setVisibility(View.VISIBLE);
            findViewById(2131296372).setBackgroundResource(2131230897);
        } else if (refThemeId2 == 2131951628) {
            findViewById(R.id.contentBackground).setBackgroundResource(2131230924);
            findViewById(2131296370).setVisibility(View.VISIBLE);
            findViewById(2131296370).setBackgroundResource(2131230865);
            findViewById(2131296372).setVisibility(View.VISIBLE);
            findViewById(2131296372).setBackgroundResource(2131230894);
        } else if (refThemeId2 == 2131951642) {
            findViewById(R.id.contentBackground).setBackgroundResource(2131230928);
            findViewById(2131296372).setVisibility(View.VISIBLE);
            findViewById(2131296372).setBackgroundResource(2131230895);
        } else if (refThemeId2 == 2131951657) {
            findViewById(R.id.contentBackground).setBackgroundResource(2131230933);
            findViewById(2131296372).setVisibility(View.VISIBLE);
            findViewById(2131296372).setBackgroundResource(2131230898);
            findViewById(2131296372).setRotation(180.0F);
        } else if (refThemeId2 == 2131951632) {
            findViewById(R.id.contentBackground).setBackgroundResource(2131230925);
        } else if (refThemeId2 == 2131951646) {
            findViewById(R.id.contentBackground).setBackgroundResource(2131230930);
        } else if (refThemeId2 == 2131951636) {
            findViewById(R.id.contentBackground).setBackgroundResource(2131230926);
            findViewById(2131296370).setVisibility(View.VISIBLE);
            findViewById(2131296370).setBackgroundResource(2131230866);
        } else if (refThemeId2 == 2131951638) {
            findViewById(R.id.contentBackground).setBackgroundResource(2131230927);
        } else if (refThemeId2 == 2131951644) {
            findViewById(R.id.contentBackground).setBackgroundResource(2131230929);
            findViewById(2131296370).setVisibility(View.VISIBLE);
            findViewById(2131296370).setBackgroundResource(2131230867);
            findViewById(2131296372).setVisibility(View.VISIBLE);
            findViewById(2131296372).setBackgroundResource(2131230896);
        }

        // The show-background preference defaults to true. When it is false, resource 0 clears
        // whatever background the branches above set, so this check must come after them.
        if (!AppContext.ThemePrefs.getBooleanPref(R.string.pk_theme_show_bg, true)) {
            findViewById(R.id.contentBackground).setBackgroundResource(0);
        }

        // Created last, once the themed layout exists, and kept in a field so
        // onConfigurationChanged can reload the background.
        themeHelper = new BackgroundController(this);
        themeHelper.loadBackground();
    }
}

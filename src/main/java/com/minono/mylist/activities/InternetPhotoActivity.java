/*
 * Lets the user search the web for images that match a query, shows the hits as thumbnails in a
 * two-column grid and returns the tapped one as a JPEG file Uri. initPhotos and reloadPhotos reset
 * the grid, then search at once or, when ads are not removed and a persisted counter reaches 4,
 * first offer a rewarded ad. startImageSearch scrapes image URLs on a background thread and posts
 * them to the main thread, where loadThumbnails probes each one with a small Glide load. Each URL
 * that loads takes the place of the trailing "loading" placeholder. A tapped photo goes to
 * BitmapResultListener, which saves and returns it.
 */
package com.minono.mylist.activities;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import com.google.android.gms.ads.rewarded.RewardItem;

import org.jsoup.nodes.Document;

import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.cardlist.SectionedCardAdapter;
import app.model.ShoppingItem;
import app.sheets.MessageDialogBuilder;
import app.ui2.BackgroundController;
import app.ui2.LocaleHelper;

import com.bumptech.glide.RequestBuilder;
import com.minono.mylist.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import org.jsoup.Jsoup;

public class InternetPhotoActivity extends AppCompatActivity {
    /**
     * The grid of candidate photos. Its adapter's item list is the state every loading step edits,
     * and after each reset it ends in exactly one "loading" placeholder.
     */
    private RecyclerView photoList;
    private AdView bannerAd;
    private RelativeLayout adContainer;
    /**
     * The URL-scraping thread of the latest search. startImageSearch interrupts it before starting
     * another, so an older search that reaches an interrupt check reports failure instead of
     * results.
     */
    private Thread urlSearchThread;

    /**
     * Runs on urlSearchThread. Reads the query, downloads the image search page with Jsoup and
     * pulls image URLs out of the raw HTML. It ends by sending what 1 with the URLs under the key
     * "urls". It sends what 0 instead when the query is empty, the download fails or the thread
     * was interrupted, and the handler ignores what 0.
     */
    private void fetchImageUrls(Handler handler) {
        EditText itemName = findViewById(R.id.query);
        String query = itemName.getText().toString();
        if (query == null || query.isEmpty()) {
            handler.sendEmptyMessage(0);
            return;
        }
        Document resultSearchPage = null;
        try {
            // The query is URL-encoded as UTF-8 so that spaces and symbols survive in the q
            // parameter. A download error leaves resultSearchPage null, and the next check turns
            // that into a what 0 message.
            resultSearchPage = Jsoup.connect("https://www.google.com/search?tbm=isch&tbs=ic:trans&q=" + URLEncoder.encode(query, "UTF-8")).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (resultSearchPage == null || Thread.currentThread().isInterrupted()) {
            handler.sendEmptyMessage(0);
            return;
        }
        String nodeString = resultSearchPage.toString();
        ArrayList<String> tempUrls = new ArrayList<>();
        // Image URLs sit in the page's embedded arrays as ["url",height,width]
        Pattern pattern = Pattern.compile("],\\[\"http.+?\\.\\D{3}\",\\d+,\\d+],");
        Matcher matcher = pattern.matcher(nodeString);
        while (matcher.find()) {
            String url = nodeString.substring(matcher.start(), matcher.end())
                    .replaceAll("],\\[\"", "")
                    .replaceAll("\",\\d+,\\d+],", "");
            tempUrls.add(url);
        }
        Message msg = new Message();
        Bundle infoBundle = new Bundle();
        infoBundle.putStringArrayList("urls", tempUrls);
        msg.what = 1;
        msg.setData(infoBundle);
        // Checked again after parsing, because the interrupt can arrive while the page is
        // downloaded or scanned; a stale search then sends what 0 instead of its URLs.
        if (Thread.currentThread().isInterrupted()) {
            handler.sendEmptyMessage(0);
            return;
        }
        handler.sendMessage(msg);
    }

    /**
     * Glide futures of thumbnail probes still in flight. clearPendingTargets cancels them on a new
     * search, on a photo tap and in onStop, so stale probes no longer feed the grid.
     */
    private List pendingTargets=new ArrayList();
    /**
     * Set once in onCreate from the "removedAds" intent extra. When true, no banner is created and
     * searches never go through the rewarded ad.
     */
    private boolean removedAds;

    private void onSearchClicked(View ignored) {
        hideKeyboard();
        reloadPhotos();
    }

    private void onCancelClicked(View ignored) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The rewarded ad loaded by loadInterstitialAd; it is set back to null once it has been shown,
     * dismissed or has failed to show.
     */
    private RewardedInterstitialAd interstitialAd;
    /**
     * Set by the reward callback while the ad is on screen. onAdDismissedFullScreenContent reads
     * it to choose between running the search and cancelling the pick.
     */
    private boolean rewardEarned;
    /**
     * True only while an ad load is outstanding. The timeout handler, onAdLoaded and
     * onAdFailedToLoad each act only if they find it true, and they clear it first, so only the
     * earliest of the three goes on.
     */
    private boolean interstitialLoading;

    private void onRewardEarned(RewardItem ignored) {
        rewardEarned = true;
    }

    /**
     * Shows the ad with onRewardEarned as its reward callback; the outcome is handled later by the
     * full-screen callback that loadInterstitialAd installs.
     */
    private void onWatchAdConfirmed(Activity activity, DialogInterface dialog, int which) {
        interstitialAd.show(activity, this::onRewardEarned);
        dialog.dismiss();
    }

    /**
     * Declining the ad ends the pick as cancelled, without running the search.
     */
    private void onAdDialogDeclined(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Asks the user to watch the loaded ad to get more results. The dialog can't be dismissed, so
     * the user must choose OK or cancel. It is skipped if the activity is already destroyed, since
     * the ad can finish loading after the screen has closed.
     */
    private void showRewardedAd() {
        if (isDestroyed()) {
            return;
        }
        Activity showingActivity = this;
        new MessageDialogBuilder(this, R.style.AppTheme)
                .setMessage(R.string.ad_for_extra_search_results)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onWatchAdConfirmed(showingActivity, dialog, which))
                .setNegativeButton(android.R.string.cancel, this::onAdDialogDeclined)
                .setCancelable(false)
                .show();
    }

    /**
     * Cancels any thumbnail probes, then loads the full image at 700 by 700 and lets
     * BitmapResultListener save it and finish the activity. This load is not kept in
     * pendingTargets.
     */
    private void onPhotoClicked(ShoppingItem item, View ignored) {
        clearPendingTargets();
        com.bumptech.glide.Glide.with(getBaseContext()).load(item.getUid()).listener(new BitmapResultListener(this)).submit(700, 700);
    }

    /**
     * Binds one grid cell. The "loading" uid marks the placeholder, which shows a progress bar and
     * takes no clicks. Any other uid is an image URL, shown center-cropped at 200 by 200 with
     * Glide caching every variant on disk.
     */
    private void bindPhotoItem(Context context, View itemView, ShoppingItem item, int position) {
        if (item.getUid().equals("loading")) {
            ((ImageView) itemView.findViewById(R.id.photo)).setVisibility(View.GONE);
            ((ProgressBar) itemView.findViewById(R.id.loadingProgressBar)).setVisibility(View.VISIBLE);
            itemView.setOnClickListener(null);
        } else {
            ((ImageView) itemView.findViewById(R.id.photo)).setVisibility(View.VISIBLE);
            ((ProgressBar) itemView.findViewById(R.id.loadingProgressBar)).setVisibility(View.GONE);
            ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(context).load(item.getUid())
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .apply(new RequestOptions().override(200, 200))
                    .centerCrop())
                    .into(((ImageView) itemView.findViewById(R.id.photo)));
            itemView.setOnClickListener((photoView) -> onPhotoClicked(item, photoView));
        }
    }

    /**
     * Cancel in the error dialog returns RESULT_CANCELED to the caller.
     */
    private void onDialogNegative(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * OK in the error dialog returns result code 1000 to the caller, rather than RESULT_OK or
     * RESULT_CANCELED.
     */
    private void onDialogPositive(DialogInterface dialog, int which) {
        setResult(1000);
        finish();
    }

    /**
     * Puts the photo where the trailing placeholder was and appends a fresh placeholder, so the
     * list still ends in one. Example: with [A, loading], adding B gives [A, B] and then [A, B,
     * loading]. Photos therefore appear in the order their probes finish, not in search order.
     */
    private void addFetchedPhoto(String photoUrl) {
        ShoppingItem photo = new ShoppingItem();
        photo.setUid(photoUrl);
        ((SectionedCardAdapter) photoList.getAdapter()).getItems()
                .set(((SectionedCardAdapter) photoList.getAdapter()).getItems().size() - 1, photo);
        ((SectionedCardAdapter) photoList.getAdapter())
                .notifyItemRangeChanged(((SectionedCardAdapter) photoList.getAdapter()).getItems().size() - 1, 1);
        addLoadingPlaceholder();
    }

    /**
     * Starts a 50 by 50 Glide load for each URL only to test that it loads. onLoadFailed returns
     * false and adds nothing, so a URL that fails never reaches the grid. The model handed back is
     * the URL string, which addFetchedPhoto stores as the item uid.
     */
    private void loadThumbnails(ArrayList photoUrls) {
        for (final Object photoUrlObj : photoUrls) {
            String photoUrl=(String)photoUrlObj;
            pendingTargets.add(com.bumptech.glide.Glide.with(this).load(photoUrl).listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return onDrawableReady((Drawable)resource, model, target, dataSource, isFirstResource);
                }

                public boolean onDrawableReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    addFetchedPhoto(model.toString());
                    // Returning false lets Glide go on and deliver the probe's result to its
                    // future target as usual.
                    return false;
                }
            }).submit(50, 50));
        }
    }

    /**
     * Runs from the search button. It resets the grid the same way initPhotos does, but the
     * persisted search counter advances on only about one search in four, so the ad is reached
     * more slowly. Ad gating is skipped when ads are removed.
     */
    private void reloadPhotos() {
        if(((RecyclerView) findViewById(R.id.photoList)).getAdapter() == null)
            setupPhotoGrid();
        clearPendingTargets();
        ((SectionedCardAdapter) ((RecyclerView) findViewById(R.id.photoList)).getAdapter()).getItems().clear();
        ((SectionedCardAdapter) ((RecyclerView) findViewById(R.id.photoList)).getAdapter()).notifyDataSetChanged();
        addLoadingPlaceholder();

        if (areAdsRemoved()) {
            startImageSearch();
        } else {
            // Math.random() lies in [0, 1), so the product lies in [0, 4) and exceeds 3 one time
            // in four. For example, 0.8 gives 3.2 and this search is counted, while 0.7 gives 2.8
            // and it is not.
            if(Math.random()*4d>3d) {
                int numButtonTaps = AppContext.ThemePrefs.getIntPref(R.string.pref_key_number_of_photo_searches,0);
                numButtonTaps++;
                AppContext.ThemePrefs.setIntPref(R.string.pref_key_number_of_photo_searches,numButtonTaps);

                // At 4 or more the ad is loaded instead of searching. The counter goes back to 0
                // only after a rewarded view, so until then every counted search triggers the ad
                // again.
                if (numButtonTaps >= 4) {
                    loadInterstitialAd();
                }else{
                    startImageSearch();
                }
            }else{
                startImageSearch();
            }
        }
    }

    /**
     * Creates the adapter with an empty item list and the photo_item layout, binds each cell
     * through bindPhotoItem and lays the cells out in two vertical staggered columns. Starting to
     * drag the list hides the keyboard.
     */
    private void setupPhotoGrid() {
        SectionedCardAdapter photoListAdapter=new SectionedCardAdapter(new ArrayList(),R.layout.photo_item);

        photoListAdapter.setCardListener((layout, object, position) -> bindPhotoItem(InternetPhotoActivity.this,layout,object,position));

        photoList.setAdapter(photoListAdapter);
        photoList.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(RecyclerView.SCROLL_STATE_DRAGGING==newState){
                    hideKeyboard();
                }
            }
        });
    }

    private void setAdsRemoved(boolean isRemoved) {
        this.removedAds=isRemoved;
    }

    /**
     * Shows a non-cancelable message with cancel and OK buttons. Both buttons end the activity,
     * each with its own result code, as onDialogNegative and onDialogPositive set.
     */
    private void showErrorDialog(String message) {
        new MessageDialogBuilder(this,R.style.AppTheme)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onDialogNegative(dialog, which))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onDialogPositive(dialog, which))
                .setCancelable(false)
                .show();
    }

    /**
     * Runs once from onCreate, with the query taken from the intent. It empties the grid, cancels
     * outstanding probes and adds the placeholder before searching. Unlike reloadPhotos, it counts
     * every opening of the screen toward the ad threshold of 4.
     */
    private void initPhotos() {
        if(((RecyclerView) findViewById(R.id.photoList)).getAdapter() == null)
            setupPhotoGrid();
        clearPendingTargets();
        ((SectionedCardAdapter) ((RecyclerView) findViewById(R.id.photoList)).getAdapter()).getItems().clear();
        ((SectionedCardAdapter) ((RecyclerView) findViewById(R.id.photoList)).getAdapter()).notifyDataSetChanged();
        addLoadingPlaceholder();

        if (areAdsRemoved()) {//Loading photos without ads
            startImageSearch();
        } else {

            int numButtonTaps = AppContext.ThemePrefs.getIntPref(R.string.pref_key_number_of_photo_searches,0);
            numButtonTaps++;
            AppContext.ThemePrefs.setIntPref(R.string.pref_key_number_of_photo_searches,numButtonTaps);

            if (numButtonTaps >= 4) {
                loadInterstitialAd();
            }else{
                startImageSearch();
            }
        }
    }

    /**
     * Glide.clear cancels each outstanding probe and releases its resources. The list is emptied
     * afterwards, so no future is cleared twice.
     */
    private void clearPendingTargets() {
        for( Object object :pendingTargets){
            Target target=(Target)object;
            com.bumptech.glide.Glide.with(this).clear(target);
        }
        pendingTargets.clear();
    }

    /**
     * The placeholder is a ShoppingItem whose uid is the literal "loading", the marker that
     * bindPhotoItem checks for.
     */
    private void addLoadingPlaceholder() {
        ShoppingItem loadingPhoto = new ShoppingItem();
        loadingPhoto.setUid("loading");
        ((SectionedCardAdapter) ((RecyclerView) findViewById(R.id.photoList)).getAdapter())
                .getItems().add(loadingPhoto);
        ((SectionedCardAdapter) ((RecyclerView) findViewById(R.id.photoList)).getAdapter())
                .notifyItemInserted(((SectionedCardAdapter) ((RecyclerView) findViewById(R.id.photoList)).getAdapter()).getItems().size() - 1);
    }

    /**
     * Resets the reward flag, marks the load as outstanding and races the ad load against a
     * five-second timeout. If the ad loads first, its full-screen callbacks are installed and the
     * watch-ad dialog is shown. If the timeout wins, the search runs without the ad.
     */
    private void loadInterstitialAd() {
        rewardEarned = false;
        interstitialLoading = true;
        Handler handler=new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (isDestroyed()) {
                    return;
                }
                if (!interstitialLoading) {
                    return;
                }
                // Still loading: the search goes ahead and a later load result is dropped.
                interstitialLoading = false;
                startImageSearch();
            }
        };
        // After 5 seconds the search starts if the ad is still loading, unless the activity is
        // destroyed.
        new Thread(()-> waitThenNotify(handler)).start();
        RewardedInterstitialAd.load(this,
                getString(R.string.interstitial_ad_unit_id),
                new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        if (!interstitialLoading) {
                            return;
                        }
                        interstitialLoading = false;
                        if (isDestroyed()) {
                            return;
                        }
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            // After the ad is closed, an earned reward resets the persisted search
                            // counter and runs the search; closing it without the reward cancels
                            // the pick.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                if (rewardEarned) {
                                    AppContext.ThemePrefs.setIntPref(R.string.pref_key_number_of_photo_searches,0);
                                    startImageSearch();
                                }else {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                setResult(RESULT_CANCELED);
                                finish();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                        showRewardedAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (!interstitialLoading) {
                            return;
                        }
                        interstitialLoading = false;
                        if (isDestroyed()) {
                            return;
                        }
                        interstitialAd = null;
                        // For error code 3, or code 0 with a cause that carries a message, the
                        // search goes ahead without the ad. Any other failure shows the error
                        // dialog, whose buttons both end the activity.
                        if (loadAdError.getCode() == 3 ||
                                (loadAdError.getCode() == 0 &&
                                        loadAdError.getCause() != null &&
                                        loadAdError.getCause().getMessage() != null)) {

                            startImageSearch();
                        }else{
                            showErrorDialog(getString(R.string.error_sberbank_gpserror));
                        }
                    }
                });
    }

    /**
     * Save the bitmap and return its Uri.
     */
    final Uri saveBitmapToUri(Bitmap bitmap) {
        // Always the same file, so each pick overwrites the previous image. Quality 20 keeps the
        // file small. Returns null if the file cannot be opened or written.
        File file=AppContext.getPhotoFile("tempPhotoIcon", "jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Returns an anchored adaptive banner size for the full screen width, given in dp. Example: a
     * 1080-pixel-wide screen at density 2.625 gives 1080 / 2.625 = 411.4, which is truncated to
     * 411 dp.
     */
    private AdSize computeAdSize() {
        // Get the screen's density scale
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float widthPixels = outMetrics.widthPixels;
        float adWidthPixels = widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Interrupts the previous URL thread, then starts a new one whose results come back through a
     * main-looper handler. Only a what 1 message loads thumbnails, and not once the activity is
     * destroyed. A what 0 message means nothing was found, and the placeholder stays.
     */
    private void startImageSearch() {
        if(urlSearchThread!=null){
            urlSearchThread.interrupt();
        }
        Handler handler=new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1) {
                    if (isDestroyed()) {
                        return;
                    }

                    loadThumbnails(msg.getData().getStringArrayList("urls"));
                }
            }
        };
        urlSearchThread =new Thread(()-> fetchImageUrls(handler));
        urlSearchThread.start();
    }

    /**
     * Does nothing when no view has focus or the input method service is unavailable.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        if (view != null && imm!=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * Applies the saved palette theme and the locale before super.onCreate so the theme takes
     * effect for the views. It then paints the palette's background and corner decorations and
     * sets up the grid, plus the banner unless ads are removed. It fills the title and the query
     * from the "itemName" extra, then runs the first search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int globalPrefStyle = R
                .style.AppTheme_NoActionBar;
        try {
            // The preference stores a style resource name, which is resolved to an id by name. If
            // that throws, the default style name is written back so the stored value is valid
            // next time, and the default theme is used.
            this.setTheme(this.getResources().getIdentifier(AppContext.ThemePrefs.getStringPref(R.string.pref_key_color_palette,this.getResources().getResourceName(globalPrefStyle)),"style",this.getPackageName()));
        }catch (Exception e){
            AppContext.ThemePrefs.setStringPref(R.string.pref_key_color_palette,this.getResources().getResourceName(globalPrefStyle));
            this.setTheme(globalPrefStyle);
        }
        LocaleHelper.applySavedLocale(this);
        super.onCreate(savedInstanceState);
        // Resolved again so it can be compared with the known palette styles; a palette with no
        // branch below keeps the layout's own background.
        int paletteResource=this.getResources().getIdentifier(AppContext.ThemePrefs.getStringPref(R.string.pref_key_color_palette,this.getResources().getResourceName(R.style.AppTheme_NoActionBar)),"style",this.getPackageName());
        setContentView(R.layout.activity_internet_photo);

        //START palette-specific changes
        if (paletteResource == R.style.green_theme) {
            findViewById(R.id.window).setBackgroundResource(R.drawable.background_green);
        } else if (paletteResource == R.style.light_blue_theme) {
            findViewById(R.id.window).setBackgroundResource(R.drawable.background_blue);

            findViewById(R.id.backCornerTopLeft).setVisibility(View.VISIBLE);
            findViewById(R.id.backCornerTopLeft).setBackgroundResource(R.drawable.ic_background_corner_left);

            findViewById(R.id.backCornerTopRight).setVisibility(View.VISIBLE);
            findViewById(R.id.backCornerTopRight).setBackgroundResource(R.drawable.ic_background_corner_right);
        } else if (paletteResource == R.style.dark_pink_theme) {
            findViewById(R.id.window).setBackgroundResource(R.drawable.background_pink);

            findViewById(R.id.backCornerTopLeft).setVisibility(View.VISIBLE);
            findViewById(R.id.backCornerTopLeft).setBackgroundResource(R.drawable.ic_background_corner_left_dark);

            findViewById(R.id.backCornerTopRight).setVisibility(View.VISIBLE);
            findViewById(R.id.backCornerTopRight).setBackgroundResource(R.drawable.ic_background_corner_right_dark);
        }else if (paletteResource == R.style.pink_theme) {
            findViewById(R.id.window).setBackgroundResource(R.drawable.background_pink_light);

            findViewById(R.id.backCornerTopRight).setVisibility(View.VISIBLE);
            findViewById(R.id.backCornerTopRight).setBackgroundResource(R.drawable.ic_background_corner_right_pink);
        } else if (paletteResource == R.style.purple_theme) {
            findViewById(R.id.window).setBackgroundResource(R.drawable.background_magenta);

            findViewById(R.id.backCornerTopRight).setVisibility(View.VISIBLE);
            findViewById(R.id.backCornerTopRight).setBackgroundResource(R.drawable.ic_background_corner_right_purple);
            // The right-corner drawable is rotated half a turn for this palette.
            findViewById(R.id.backCornerTopRight).setRotation(180.0F);
        } else if (paletteResource == R.style.red_theme) {
            findViewById(R.id.window).setBackgroundResource(R.drawable.background_red);
        } else if (paletteResource == R.style.orange_theme) {
            findViewById(R.id.window).setBackgroundResource(R.drawable.background_orange);
        }else if (paletteResource == R.style.yellow_theme) {
            findViewById(R.id.window).setBackgroundResource(R.drawable.background_yellow);

            findViewById(R.id.backCornerTopLeft).setVisibility(View.VISIBLE);
            findViewById(R.id.backCornerTopLeft).setBackgroundResource(R.drawable.ic_background_corner_left_yellow);
        } else if (paletteResource == R.style.teal_theme) {
            findViewById(R.id.window).setBackgroundResource(R.drawable.background_teal);
        } else if (paletteResource == R.style.indigo_theme) {
            findViewById(R.id.window).setBackgroundResource(R.drawable.background_indigo);

            findViewById(R.id.backCornerTopLeft).setVisibility(View.VISIBLE);
            findViewById(R.id.backCornerTopLeft).setBackgroundResource(R.drawable.ic_background_corner_left_indigo);

            findViewById(R.id.backCornerTopRight).setVisibility(View.VISIBLE);
            findViewById(R.id.backCornerTopRight).setBackgroundResource(R.drawable.ic_background_corner_right_indigo);
        }
        // With backgrounds switched off, the window background is removed whatever palette was
        // chosen.
        if(!AppContext.ThemePrefs.getBooleanPref(R.string.pref_key_background_enabled,true))
            findViewById(R.id.window).setBackgroundResource(0);
        //END palette-specific changes
        new BackgroundController(this).loadBackground();

        photoList = findViewById(R.id.photoList);
        photoList.setHasFixedSize(true);

        setupPhotoGrid();

        // Whether ads are removed comes from the caller. When it is false, the banner is set up
        // here and searches pass through the ad gating.
        setAdsRemoved(getIntent().getBooleanExtra("removedAds",false));
        if (!areAdsRemoved()) setupBannerAd();

        ((TextView) findViewById(R.id.category)).setText(getIntent().getStringExtra("itemName"));
        ((EditText) findViewById(R.id.query)).setText(getIntent().getStringExtra("itemName"));

        findViewById(R.id.searchActionButton).setOnClickListener((v) -> onSearchClicked(v));
        findViewById(R.id.cancelPhotoButton).setOnClickListener((v) -> onCancelClicked(v));

        initPhotos();
    }

    private void setupBannerAd() {
        // The guard means the banner is created and loaded only once. The container is emptied
        // before the new AdView is added.
        if (bannerAd == null) {
            // Create a new ad view.
            bannerAd = new AdView(this);
            adContainer = findViewById(R.id.adContainer);
            adContainer.removeAllViews();
            adContainer.addView(bannerAd);

            bannerAd.setAdSize(computeAdSize());
            bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        }
    }

    private boolean areAdsRemoved() {
        return removedAds;
    }
    /**
     * Runs on its own thread. It sleeps five seconds, then posts what 0 to the timeout handler,
     * which starts the search only if the ad is still loading. An interrupt during the sleep skips
     * the post.
     */
    private static void waitThenNotify(Handler handler){
        try {
            Thread.sleep(5000);
            handler.sendEmptyMessage(0);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adContainer is assigned together with bannerAd, so it is non-null here.
        if (bannerAd != null) {
            adContainer.removeAllViews();
            bannerAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The banner is paused and resumed together with the activity.
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels outstanding thumbnail probes, so photos still loading when the screen
        // leaves view are dropped.
        clearPendingTargets();
    }

    /**
     * Reads one attribute from the current theme. fallback is a color resource id, used when the
     * theme leaves the attribute unset. The TypedArray is recycled before the color is returned.
     */
    public int getThemeColor(int colorCode, int fallback) {
        /** here we will get theme color by color code
         *  for ex. colorCode = R.attr.colorPrimary
         */
        int[] attribute = new int[] { colorCode };
        TypedArray array = getTheme().obtainStyledAttributes(attribute);
        int color = array.getColor(0, getResources().getColor(fallback));
        array.recycle();
        return color;
    }
}

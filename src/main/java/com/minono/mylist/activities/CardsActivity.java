/*
 * Shows the user's saved barcode cards in a single-column list and lets the user scan a new card,
 * view a card's barcode rendered with ZXing, delete a card or change its image, all stored under
 * the user's node in Firebase Realtime Database. Card changes arrive through the CardsSync
 * callbacks and update the adapter's list by key, while onAuthStateChanged resets the list to a
 * single placeholder card keyed "0" that acts as the scan button. Ads are coordinated through
 * shared fields: bannerAd being null means ads are removed, and with a banner and five or more
 * cards a scan is gated behind a rewarded interstitial. loadInterstitialAd races the ad load
 * against a ten-second timer, and interstitialLoading decides which of the two acts. The scan
 * result comes back in onActivityResult, which asks for a name and pushes the new card to the
 * database.
 */
package com.minono.mylist.activities;

import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;

import app.sheets.IconPickerSheet;
import app.sheets.TextEditFragment;

import callbacks.OwnedProductsListener;

import app.firebase.sync.RemoveAdsSubscription;
import app.firebase.sync.CardsSync;

import app.cardlist.CardAdapter;
import app.ui.binding.ListItemBinding;
import app.sheets.MessageDialogBuilder;
import app.ui2.BackgroundController;
import app.ui2.LocaleHelper;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.objects.Card;
import com.minono.mylist.utils.scanner.BarcodeCaptureActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class CardsActivity extends AppCompatActivity implements FirebaseAuth.AuthStateListener,
        CardsSync.Listener, OwnedProductsListener {

    /**
     * View binding for the content layout; recyclerList holds the CardAdapter set in onCreate, and
     * most methods cast its adapter to CardAdapter to reach the card list.
     */
    private ListItemBinding binding;
    private BackgroundController themeHelper;
    /**
     * Null whenever no banner exists, so it also serves as the "ads removed" flag for the scan
     * gate, the icon picker's removedAds argument and the network receiver.
     */
    private AdView bannerAd;
    /**
     * Set only when loadBannerAd creates a banner, so removeBannerAd and onDestroy can use it
     * whenever bannerAd is non-null.
     */
    private RelativeLayout bannerContainer;
    private RemoveAdsSubscription cloudSync;
    private CardsSync userSync;
    /**
     * Registered in onResume and unregistered in onPause, so it only runs while the activity is in
     * the foreground.
     */
    private NetworkChangeReceiver networkReceiver;
    private IntentFilter networkFilter;

    /**
     * Holds a loaded ad that has not been used yet; the content callbacks clear it once it is
     * shown, fails to show or is dismissed, so each ad is shown at most once.
     */
    private RewardedInterstitialAd interstitialAd;
    private AlertDialog loadingDialog;
    /**
     * Last interstitial load failure, cleared at the start of each loadInterstitialAd call.
     */
    private LoadAdError adLoadError;
    /**
     * True from the start of loadInterstitialAd until the first of load success, load failure or
     * the ten-second timeout; whichever handler still sees it true acts and clears it, and the
     * later ones do nothing.
     */
    private boolean interstitialLoading;
    /**
     * Set by the reward callback; the dismiss callback starts the scanner only when it is true, so
     * closing the ad before the reward does not start a scan.
     */
    private boolean interstitialDismissed;
    private boolean keyboardVisible;
    /**
     * True while a banner request is in flight, so the network receiver does not send a second
     * request.
     */
    private boolean bannerLoading;
    /**
     * Kept per activity instance only, so after the first system prompt later taps show the
     * settings dialog unless the rationale flag is true.
     */
    private boolean cameraPermissionAsked;

    /**
     * Signature matches DialogInterface.OnClickListener so it can serve as a dialog button. It
     * opens this app's details page in the system settings, where a camera permission denied
     * earlier can be granted; a negative request code means no result is delivered back.
     */
    private void openAppSettings(DialogInterface dialog, int which) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, -1);
    }

    /**
     * Runs on the background thread started by loadInterstitialAd: it blocks ten seconds and then
     * sends message 0 to the main-looper handler, which acts as the load timeout. If the thread is
     * interrupted, no message is sent and no timeout fires.
     */
    private static void sleepThenNotify(Handler handler) {
        try {
            Thread.sleep(10000L);
            handler.sendEmptyMessage(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Receives keyboard visibility changes from KeyboardVisibilityEvent so toggleKeyboard knows
     * whether a toggle would hide or show the keyboard.
     */
    private void setKeyboardVisible(boolean visible) {
        if (visible) {
            keyboardVisible = true;
        } else {
            keyboardVisible = false;
        }
    }

    /**
     * Passed as the reward listener to show(), so it runs when the user earns the reward, not when
     * the ad closes; the flag it sets lets the dismiss callback start the scan.
     */
    private void onInterstitialDismissed(RewardItem ad) {
        interstitialDismissed = true;
    }

    /**
     * Mirrors the card's image into a local jpg named by the card key and then redraws the row. A
     * missing, empty or icon-name value ("icon" marker, the same test updateImage uses) deletes
     * the file; otherwise the value is decoded from base64 and re-encoded as JPEG. On a file error
     * it returns before the redraw.
     */
    private void saveCardImage(@NonNull Card card, int position) {

        File file = AppContext.getPhotoFile(card.getKey(), "jpg");
        if (card.getImageBase64() == null || card.getImageBase64().isEmpty()) {
            file.delete();
        } else if (card.getImageBase64().contains("icon")) {
            file.delete();
        } else {
            byte[] decodedByte = Base64.decode(card.getImageBase64(), Base64.NO_WRAP);
            Bitmap image = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
            try {
                FileOutputStream out = new FileOutputStream(file);
                // Quality 100 keeps the re-encoded JPEG as close to the decoded bitmap as the
                // format allows.
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (FileNotFoundException e) {
                return;
            } catch (IOException e) {
                return;
            }
        }
        // Redraws only this row so it reflects the file just written or deleted.
        binding.recyclerList.getAdapter().notifyItemChanged(position);
    }

    /**
     * Requires interstitialAd to be non-null; the only caller checks this first.
     */
    private void showInterstitial() {

        interstitialAd.show(this, ad -> onInterstitialDismissed(ad));
    }

    /**
     * Defers the image save to the main looper rather than running it inline. In onCardAdded this
     * means the save and its notifyItemChanged run after the card has been inserted, so the
     * position already points at that card.
     */
    private void postCardUpdate(@NonNull Card card, int position) {

        if (binding.recyclerList.getAdapter() == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> saveCardImage(card, position));
    }

    /**
     * Returns true only if the camera permission is already granted; in every other case it starts
     * the request or shows the settings dialog and returns false, so the caller proceeds only on
     * true.
     */
    private boolean checkCameraPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // The system prompt is shown on the first try on this screen or while the rationale flag is
        // true. Otherwise the dialog points to the app settings screen. Both branches return false.
        if (!cameraPermissionAsked || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            cameraPermissionAsked = true;
            // Request code 0; the dialog shown in the else branch uses openAppSettings as its OK
            // action.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        } else {
            MessageDialogBuilder builder = new MessageDialogBuilder(this, 2131951934);
            builder.setMessage(getString(2131886461) + "\n" +
                    getString(2131886286))
                    .setPositiveButton(android.R.string.ok,this::openAppSettings)
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
        return false;
}

    /**
     * Nulling bannerAd after destroying it is what switches the scan gate, the icon picker flag
     * and the network receiver into no-ads mode.
     */
    private void removeBannerAd() {

        if (bannerAd != null) {
          bannerContainer.removeAllViews();
          bannerAd.destroy();
          bannerAd = null;
        }
    }

    /**
     * Picks the ZXing writer matching the stored scanner format flag, the same value
     * onActivityResult saves as formatBarcode. One-dimensional formats are drawn at 512x192 and
     * the 2D ones (Data Matrix, PDF417, QR, Aztec) at 512x512. An unmatched flag returns null, and
     * content the chosen format rejects throws WriterException; the caller handles both by showing
     * no image.
     */
    private Bitmap createBarcodeBitmap(String content, int format) throws WriterException {

        BitMatrix matrix = null;
        // format holds the scanner's barcode format flag
        switch (format) {
            case 128 :
                matrix = new ITFWriter().encode(content, BarcodeFormat.ITF, 512, 192);
                break;
            case 32 :
                matrix = new EAN13Writer().encode(content, BarcodeFormat.EAN_13, 512, 192);
                break;
            case 64 :
                matrix = new EAN8Writer().encode(content, BarcodeFormat.EAN_8, 512, 192);
                break;
            case 512 :
                matrix = new UPCAWriter().encode(content, BarcodeFormat.UPC_A, 512, 192);
                break;
            case 1024 :
                matrix = new UPCEWriter().encode(content, BarcodeFormat.UPC_E, 512, 192);
                break;
            case 16:
                matrix = new DataMatrixWriter().encode(content, BarcodeFormat.DATA_MATRIX, 512, 512);
                break;
            case 2048:
                matrix = new PDF417Writer().encode(content, BarcodeFormat.PDF_417, 512, 512);
                break;
            case 256:
                matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 512, 512);
                break;
            case 4096:
                matrix = new AztecWriter().encode(content, BarcodeFormat.AZTEC, 512, 512);
                break;
            case 8:
                matrix = new CodaBarWriter().encode(content, BarcodeFormat.CODABAR, 512, 192);
                break;
            case 2:
                matrix = new Code39Writer().encode(content, BarcodeFormat.CODE_39, 512, 192);
                break;
            case 4:
                matrix = new Code93Writer().encode(content, BarcodeFormat.CODE_93, 512, 192);
                break;
            case 1:
                matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, 512, 192);
                break;
        }
        if (matrix == null) {
           return null;
        }
        // getWidth() and getHeight() become the bitmap's width and height. At 512x192 that is 98,304 setPixel
        // calls.
        int x = matrix.getWidth();
        int y = matrix.getHeight();
        // RGB_565 has no alpha channel, which is enough for the pure black and white modules drawn
        // below.
        Bitmap bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565);
        for (int i = 0; i < x; i++) {
            for (int j = 0; j < y; j++) {
                bitmap.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner size; for example 1080
     * px at density 3.0 gives 360 dp.
     */
    private AdSize getBannerAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Acts only when the keyboard is showing, and since toggleSoftInput flips the current state,
     * this hides it before the icon picker sheet opens.
     */
    private void toggleKeyboard() {

        if (keyboardVisible) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    /**
     * Creates, places and requests the banner only once; later calls skip that block but still
     * check whether to preload an interstitial. Clearing bannerLoading in both the loaded and the
     * failed callbacks lets the network receiver retry after a failure.
     */
    private void loadBannerAd() {

        if (bannerAd == null) {
            bannerAd = new AdView(this);
            bannerContainer = findViewById(R.id.ad_view);
            bannerContainer.removeAllViews();
            bannerContainer.addView(bannerAd);
            bannerAd.setAdSize(getBannerAdSize());
            bannerAd.setAdUnitId(getString(2131886109));
            bannerAd.setAdListener(new AdListener() {

                 @Override
                 public void onAdFailedToLoad(LoadAdError adError) {
                     super.onAdFailedToLoad(adError);
                     bannerLoading = false;
                 }

                 @Override
                 public void onAdLoaded() {
                     super.onAdLoaded();
                     bannerLoading = false;
                 }
            });
            bannerLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        }
        // Preloads an interstitial once the list has five or more entries, the same threshold the
        // scan gate uses, so an ad is more likely ready when the gate appears.
        if (((CardAdapter) binding.recyclerList.getAdapter()).getCards().size() >= 5) {
            if (interstitialAd == null && !interstitialLoading) {
                loadInterstitialAd();
            }
        }
    }

    /**
     * Inserts the new card just before the adapter's last item. Example: with only the placeholder
     * (count 1) the card goes to index 0, the count becomes 2, and notifyItemRangeInserted gets 2
     * - 2 = 0, the same index.
     */
    @Override
    public void onCardAdded(Card card) {

        CardAdapter adapter = (CardAdapter) binding.recyclerList.getAdapter();
        if (adapter == null) {
            return;
        }
        // Position is read before the insert, and it is the index the card is about to get; the
        // posted save runs after the insert below.
        postCardUpdate(card, adapter.getItemCount() - 1);
        adapter.getCards().add(adapter.getItemCount() - 1, card);
        adapter.notifyItemRangeInserted(adapter.getItemCount() - 2, 1);
        // The interstitial is preloaded only while a banner exists, that is, while ads are not
        // removed.
        if (bannerAd != null) {
          if (adapter.getCards().size() >= 5) {
              if (interstitialAd == null && !interstitialLoading) {
                  loadInterstitialAd();
              }
          }
        }
    }

    /**
     * Finds the card by key, removes it from the list, notifies its position and deletes its local
     * image file. The break is needed because the list is changed during a for-each loop, which
     * would fail if iteration went on. An unknown key changes nothing.
     */
    @Override
    public void onCardRemoved(String key) {

        ArrayList<Card> cardList = ((CardAdapter) binding.recyclerList.getAdapter()).getCards();
        int index = 0;
        for (Card card : cardList) {
            if (card.getKey().equals(key)) {
                cardList.remove(card);
                binding.recyclerList.getAdapter().notifyItemRemoved(index);
                // Try to delete any image file of the card if any
                AppContext.deletePhoto(key + ".jpg");
                break;
            }
            index++;
        }
    }

    /**
     * Resets the list to a single card keyed "0", which onCardClick treats as the scan button,
     * then switches sync by auth state: when signed out the RemoveAdsSubscription listens and card
     * sync stops; when signed in it is the other way round.
     */
    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

        FirebaseUser user = firebaseAuth.getCurrentUser();
        ArrayList<Card> list = new ArrayList<>();
        Card card = new Card();
        card.setKey("0");
        list.add(card);
        ((CardAdapter) binding.recyclerList.getAdapter()).updateCards(list);
        binding.recyclerList.getAdapter().notifyDataSetChanged();
        if (user == null) {
           cloudSync.listen();
           userSync.stopSync();
        } else {
           cloudSync.stopListening();
           userSync.startSync();
        }
    }

    /**
     * Handles only the scanner's request code 103 with result code 0; a missing intent, barcode or
     * raw value ends the flow silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 0 && requestCode == 103) {

            if (data == null) return;
            Barcode barcode = data.getParcelableExtra("Barcode");
            if (barcode == null) return;
            final String barcodeValue = barcode.rawValue;
            if (barcodeValue == null) return;
            // Asks for a card name; on save the card is pushed under cards/<uid> with a generated
            // key, and the list here is not changed directly. When no user is signed in, saving
            // does nothing.
            TextEditFragment textEdit = new TextEditFragment();
            textEdit.setListener(new TextEditFragment.TextListener() {
                @Override
                public void onCancel() { }

                @Override
                public void onSave(String text) {

                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        Map<String, Object> card = new HashMap<>();
                        card.put("name", text);
                        card.put("barcode", barcodeValue);
                        // Stores the scanner's format flag, which createBarcodeBitmap later
                        // switches on to draw the barcode.
                        card.put("formatBarcode", barcode.format);
                        FirebaseDatabase.getInstance().getReference()
                                .child("cards")
                                .child(user.getUid())
                                .push()
                                .setValue(card);
                    }
                }
            });
            Bundle args = new Bundle();
            args.putString(getString(2131886659), getString(2131886454));
            textEdit.setArguments(args);

            textEdit.show(getSupportFragmentManager(),null);
        }
    }

    /**
     * Reloads the background after a configuration change so it matches the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (themeHelper != null) {
            themeHelper.loadBackground();
        }
    }

    /**
     * The theme must be set before super.onCreate and setContentView to take effect. The
     * preference holds a style resource name that getIdentifier turns back into an id. If anything
     * throws, the preference is reset to the default style's name and that style is applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            String themeResId = AppContext.ThemePrefs.getStringPref(
                    2131886230,
                    getResources().getResourceName(2131951626));
            int i = getResources().getIdentifier(themeResId,
                    "style", getPackageName());
            setTheme(i);

        } catch (Exception e) {

            AppContext.ThemePrefs.setStringPref(2131886230,
                    getResources().getResourceName(2131951626));
            setTheme(2131951626);
        }
        LocaleHelper.applySavedLocale(this);
        super.onCreate(savedInstanceState);
        // Not cancelable by back or outside taps, so only its Cancel button closes it. The
        // interstitial handlers start the scanner only while it is showing, so pressing Cancel
        // stops a pending scan.
        loadingDialog = new AlertDialog.Builder(this)
                .setView(2131493050)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        binding = ListItemBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Resolves the saved theme name a second time to choose the theme decorations below; an
        // unknown name gives 0, which matches no branch.
        final String themeName = AppContext.ThemePrefs
                .getStringPref(
                        2131886230,
                        getResources().getResourceName(2131951626));
        int resId = getResources().getIdentifier(themeName,
                "style", getPackageName());
        FirebaseAuth.getInstance().addAuthStateListener(this);
        networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        binding.headerLayout.setOnClickListener(this::onCloseClick);
        cloudSync = new RemoveAdsSubscription(this);
        userSync = new CardsSync(this);
        themeHelper = new BackgroundController(this);
        themeHelper.loadBackground();
        // Starts empty; onAuthStateChanged fills it with the placeholder card.
        CardAdapter cardAdapter = new CardAdapter(this, new ArrayList<>());
        cardAdapter.setListener(new CardAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(View view, int position, Card card) {

                // The placeholder card starts the scan flow; any other card shows its barcode.
                if (card.getKey().equals("0")) {
                    if (checkCameraPermission()) {
                        // With a banner and five or more entries, the scan goes through the
                        // ad-gate dialog, whose OK runs continueAfterAdGate; otherwise the scanner
                        // opens at once.
                        if (bannerAd != null &&
                                ((CardAdapter) binding.recyclerList.getAdapter()).getCards().size() >= 5) {
                            MessageDialogBuilder builder = new MessageDialogBuilder(
                                CardsActivity.this,
                                2131951934);
                            builder.setMessage(2131886524)
                                    .setPositiveButton(android.R.string.ok,this::continueAfterAdGate)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .show();
                        } else {
                            launchBarcodeScanner();
                        }
                    }
                } else {
                    // Shows a dialog with the rendered barcode, the second entry of the card's
                    // names and the raw barcode text; on a WriterException the image is cleared.
                    View layout = View.inflate(CardsActivity.this,
                            2131492928, null);
                    try {
                        ((ImageView) layout.findViewById(R.id.barcode_image)).setImageBitmap(
                                createBarcodeBitmap(card.getBarcode(), card.getFormatBarcode()));
                    } catch (WriterException e) {
                        ((ImageView) layout.findViewById(R.id.barcode_image)).setImageBitmap(null);
                    }
                    ((TextView) layout.findViewById(R.id.barcode_product_name)).setText(card.getNames()[1]);
                    ((TextView) layout.findViewById(R.id.barcode_number)).setText(card.getBarcode());

                    new AlertDialog.Builder(CardsActivity.this)
                            .setView(layout)
                            .show();
                }
            }

            // Confirms deletion with a message built from the card's name; only the positive
            // button calls deleteCard.
            @Override
            public void onMenuClick(View view, int position, Card card) {

                MessageDialogBuilder builder = new MessageDialogBuilder(
                        CardsActivity.this,
                        2131951934);
                builder.setTitle(2131886201)
                        .setMessage(getString(2131886529, card.getNames()[1]))
                        .setPositiveTextColor(getResources().getColor(android.R.color.holo_red_dark))
                        .setPositiveButton(2131886232,
                                (d, w) -> deleteCard(card,d, w))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }

            // Hides a visible keyboard, then opens the icon picker with the card key as both
            // iconName and uid; the chosen icon goes to updateImage.
            @Override
            public void onEditClick(View view, int position, Card card) {
                toggleKeyboard();
                IconPickerSheet iconPicker = new IconPickerSheet();
                Bundle args = new Bundle();
                args.putBoolean("removedAds", bannerAd == null);
                args.putString("itemName", card.getNames()[1]);
                args.putString("iconName", card.getKey());
                args.putString("iconNameCloud", "");
                args.putString("uid", card.getKey());
                iconPicker.setArguments(args);
                iconPicker.setIconListener((icon) -> updateImage(card, icon));
                iconPicker.show(getSupportFragmentManager(), null);
            }

            // Shows a ready ad, whose reward and dismissal start the scan. Otherwise it shows the
            // loading dialog and starts a load, and the first of load success, failure or timeout
            // dismisses the dialog and decides whether to scan.
            private void continueAfterAdGate(DialogInterface dialog, int which) {

                if (interstitialAd != null) {
                    showInterstitial();
                } else {
                    loadingDialog.show();
                    loadInterstitialAd();
                }
                dialog.dismiss();
            }

            // Writing null removes the node cards/<uid>/<key>; when no user is signed in, only the
            // dialog is closed.
            private static void deleteCard(@NonNull Card card, DialogInterface dialog, int which) {

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {

                    FirebaseDatabase.getInstance().getReference()
                    .child("cards")
                    .child(user.getUid())
                    .child(card.getKey())
                    .setValue(null);
                }
                dialog.dismiss();
            }

            // Ignores null or empty values. Values containing "icon" are stored as-is, and any
            // other value goes through AppContext's encodePhotoBase64 first; the result is written
            // to the card's imageBase64 child.
            private static void updateImage(@NonNull Card card, String icon) {

                if (icon == null) {
                    return;
                }
                if (icon.isEmpty()) {
                    return;
                }
                if (!icon.contains("icon")) {
                    icon = AppContext.getInstance().encodePhotoBase64(icon);
                }
                card.setImageBase64(icon);
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                FirebaseDatabase.getInstance().getReference()
                    .child("cards")
                    .child(user.getUid())
                    .child(card.getKey())
                    .child("imageBase64")
                    .setValue(card.getImageBase64());
            }
        });
        binding.recyclerList.setHasFixedSize(true);
        binding.recyclerList.setAdapter(cardAdapter);
        // A staggered grid with one span is a single vertical column.
        binding.recyclerList.setLayoutManager(
                new StaggeredGridLayoutManager(1, RecyclerView.VERTICAL));

        KeyboardVisibilityEvent.setEventListener(this, this::setKeyboardVisible);

        // Each known style id gets its own background drawable on extra_layout and, for some
        // styles, one or both flow icons made visible with their own drawables; an unmatched id
        // keeps the layout's defaults.
        if (resId == 2131951652) {

            findViewById(R.id.extra_layout).setBackgroundResource(2131230932);
        } else if (resId == 2131951648) {

            findViewById(R.id.extra_layout).setBackgroundResource(2131230931);
            findViewById(R.id.flow_icon1).setVisibility(View.VISIBLE);
            findViewById(R.id.flow_icon1).setBackgroundResource(2131230868);
            findViewById(R.id.flow_icon2).setVisibility(View.VISIBLE);
            findViewById(R.id.flow_icon2).setBackgroundResource(2131230897);
        } else if (resId == 2131951628) {

            findViewById(R.id.extra_layout).setBackgroundResource(2131230924);
            findViewById(R.id.flow_icon1).setVisibility(View.VISIBLE);
            findViewById(R.id.flow_icon1).setBackgroundResource(2131230865);
            findViewById(R.id.flow_icon2).setVisibility(View.VISIBLE);
            findViewById(R.id.flow_icon2).setBackgroundResource(2131230894);
        } else if (resId == 2131951642) {

            findViewById(R.id.extra_layout).setBackgroundResource(2131230928);
            findViewById(R.id.flow_icon2).setVisibility(View.VISIBLE);
            findViewById(R.id.flow_icon2).setBackgroundResource(2131230895);
        } else if (resId == 2131951657) {

            findViewById(R.id.extra_layout).setBackgroundResource(2131230933);
            findViewById(R.id.flow_icon2).setVisibility(View.VISIBLE);
            findViewById(R.id.flow_icon2).setBackgroundResource(2131230898);
            // This style reuses the icon flipped upside down.
            findViewById(R.id.flow_icon2).setRotation(180);
        } else if (resId == 2131951632) {

            findViewById(R.id.extra_layout).setBackgroundResource(2131230925);
        } else if (resId == 2131951646) {

            findViewById(R.id.extra_layout).setBackgroundResource(2131230930);
        } else if (resId == 2131951636) {

            findViewById(R.id.extra_layout).setBackgroundResource(2131230926);
            findViewById(R.id.flow_icon1).setVisibility(View.VISIBLE);
            findViewById(R.id.flow_icon1).setBackgroundResource(2131230866);
        } else if (resId == 2131951638) {

            findViewById(R.id.extra_layout).setBackgroundResource(2131230927);
        } else if (resId == 2131951644) {

            findViewById(R.id.extra_layout).setBackgroundResource(2131230929);
            findViewById(R.id.flow_icon1).setVisibility(View.VISIBLE);
            findViewById(R.id.flow_icon1).setBackgroundResource(2131230867);
            findViewById(R.id.flow_icon2).setVisibility(View.VISIBLE);
            findViewById(R.id.flow_icon2).setBackgroundResource(2131230896);
        }
        // Enable/disable the theme background
        boolean custom = AppContext.ThemePrefs.getBooleanPref(2131886255, true);
        if (!custom) {
            // If disabled then unset the background
            findViewById(R.id.extra_layout).setBackgroundResource(0);
        }
    }

    /**
     * Removing the auth listener stops callbacks into a destroyed activity; the banner is
     * destroyed and both sync objects are released. Pending ad callbacks check isDestroyed on
     * their own.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        FirebaseAuth.getInstance().removeAuthStateListener(CardsActivity.this);
        if (bannerAd != null) {
            bannerContainer.removeAllViews();
            bannerAd.destroy();
        }
        if (cloudSync != null) {
            cloudSync.release();
        }
        if (userSync != null) {
            userSync.release();
        }
    }

    /**
     * Pauses the banner and saves the adapter's item count to the stats. Unregistering here pairs
     * with the registration in onResume.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (bannerAd != null) {
           bannerAd.pause();
        }
        // Save the last cards count
        AppContext.getInstance().getStats()
                .setSyncCount(binding.recyclerList.getAdapter().getItemCount());
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {

        super.onResume();
        registerReceiver(networkReceiver, networkFilter);
    }

    /**
     * Replaces the card with the same key in place, then the posted save rewrites or deletes its
     * local image and redraws the row again; an unknown key changes nothing.
     */
    @Override
    public void onCardChanged(Card card) {

        int index = 0;
        ArrayList<Card> cards = ((CardAdapter) binding.recyclerList.getAdapter()).getCards();
        for (Card item: cards) {
            if (item.getKey().equals(card.getKey())) {
                // Refresh the stored image of the card
                cards.set(index, card);
                postCardUpdate(card, index);
                binding.recyclerList.getAdapter().notifyItemChanged(index);
                break;
            }
            index++;
        }
    }

    /**
     * True when an active network is connected or still connecting.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo net =  cm.getActiveNetworkInfo();
        return net != null && net.isConnectedOrConnecting();
    }

    /**
     * Resets the ad flags and then races the ad load against a ten-second timer. Both sides run on
     * the main thread, so the first to see interstitialLoading true handles the result and clears
     * it. Each call starts its own timer thread.
     */
    public void loadInterstitialAd() {

        interstitialLoading = true;
        interstitialDismissed = false;
        adLoadError = null;

        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // The timer can fire after the activity is gone, so it does nothing then.
                if (isDestroyed()) return;

                // After a timeout, a load that completes later finds the flag false and is
                // dropped.
                if (interstitialLoading) {
                    // Still loading after the timeout, continue without showing an ad, but only if
                    // the user is waiting on the loading dialog.
                    interstitialLoading = false;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        launchBarcodeScanner();
                    }
                }
            }
        };

        // Started before the load so the timeout counts from the request.
        new Thread(() -> sleepThenNotify(handler)).start();

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(this,
            getString(2131886111), adRequest,
            new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedInterstitialAd o) {
                    onInterstitialLoaded(o);
                }

                // A successful load is kept only if no timeout or failure came first. If the user
                // is waiting on the loading dialog, the dialog closes and the scanner starts right
                // away while the ad stays stored for a later gate.
                void onInterstitialLoaded(RewardedInterstitialAd interstitialAdLoaded) {

                    if (isDestroyed()) {
                        return;
                    }
                    if (interstitialLoading) {

                        interstitialAd = interstitialAdLoaded;
                        interstitialLoading = false;
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            launchBarcodeScanner();
                        }
                        // Every outcome clears interstitialAd so the same ad is never shown twice.
                        // On dismissal the scan starts only if the reward flag was set.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                interstitialAd = null;
                                if (interstitialDismissed) {
                                    interstitialLoading = false;
                                    launchBarcodeScanner();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                interstitialAd = null;
                            }
                        });
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                    if (isDestroyed()) {
                        return;
                    }
                    if (interstitialLoading) {

                        interstitialLoading = false;
                        // Kept so the waiting branch below can inspect the code; a failure with
                        // nobody waiting only clears the loading state.
                        adLoadError = loadAdError;
                        if (loadingDialog.isShowing()) {

                            loadingDialog.dismiss();

                            // For code 3, or code 0 with getCause().getMessage() present, the scan proceeds
                            // without an ad. Any other failure shows a message and no scan.
                            if (adLoadError.getCode() == 3 || (
                                adLoadError.getCode() == 0 &&
                                    adLoadError.getCause() != null &&
                                    adLoadError.getCause().getMessage() != null)) {
                                launchBarcodeScanner();
                            } else {
                                MessageDialogBuilder builder = new MessageDialogBuilder(
                                        CardsActivity.this,
                                        2131951934);
                                builder.setMessage(2131886204)
                                        .setPositiveButton(android.R.string.ok, null).show();
                            }
                        }
                    }
                }
        });
    }

    @Override
    public void onRemoveAdsChanged(boolean purchased) {
        // Without ads after a purchase, else the banner is loaded

         if (purchased) {
             removeBannerAd();
         } else {
             // loadBannerAd creates a banner only when none exists, so repeated false callbacks do
             // not stack banners.
             loadBannerAd();
         }
    }

    /**
     * Reads one attribute from the current theme; def is a color resource id used when the theme
     * does not define the attribute. recycle releases the TypedArray after the read.
     */
    public int resolveThemeColor(int attr, int def) {

        int[] attrs = new int[]{attr};
        TypedArray typed = getTheme().obtainStyledAttributes(attrs);
        int color = typed.getColor(0, getResources().getColor(def));
        typed.recycle();
        return color;
    }

    /**
     * Request code 103 is the one onActivityResult checks for.
     */
    public void launchBarcodeScanner() {

        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 103);
    }

    /**
     * On a connectivity broadcast with a network available, it re-requests an existing banner that
     * is not already loading; it never creates one, so no banner appears after ads are removed.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            boolean isNetworkAvailable = isNetworkAvailable();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isNetworkAvailable) {
                    if (bannerAd != null && !bannerLoading) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        bannerAd.loadAd(adRequest);
                    }
                }
            }
        }
    }
}

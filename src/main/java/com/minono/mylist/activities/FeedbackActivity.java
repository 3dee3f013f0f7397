/*
 * A feedback screen where a signed-in user writes messages to the Firebase Realtime Database under
 * feedback/<uid> and sees them in a chat-style list. onCreate applies the saved theme and locale,
 * wires the back and send buttons, builds the adapter and registers for auth changes. Each auth
 * change clears the list and starts or stops messageWatcher, and onChildAdded appends the messages
 * it receives, marking unsent outgoing ones as sent after posting a notification request. Sending
 * without a user offers Google sign-in: silentSignIn or the sign-in screen (request 101) leads to
 * Firebase credential sign-in. A banner ad is built or removed through onRemoveAdsChanged and
 * paused in onPause, and a connectivity receiver that lives between onResume and onPause reloads
 * it.
 */
package com.minono.mylist.activities;

import callbacks.OwnedProductsListener;

import sync.ConnectivityWatcher;
import app.firebase.sync.RemoveAdsSubscription;

import app.cardlist.SectionedCardAdapter;
import app.ui2.BackgroundController;
import app.ui2.LocaleHelper;
import app.notify.FcmMessageSender;
import app.sheets.MessageDialogBuilder;
import app.model.ShoppingItem;

import com.google.firebase.database.ServerValue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.objects.Message;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements FirebaseAuth.AuthStateListener, OwnedProductsListener, ConnectivityWatcher.ConnectionListener {
    /**
     * Raw list of ShoppingItem wrappers, each owning a Message. onChildAdded appends to it,
     * onAuthStateChanged clears it, and refreshMessages hands it to the adapter.
     */
    ArrayList messages = new ArrayList();
    IntentFilter connectivityFilter;
    ConnectivityReceiver connectivityReceiver;
    private ConnectivityWatcher messageWatcher;
    private RecyclerView messageList;
    private BackgroundController consentHelper;

    private int themeId;
    /**
     * True from the request in loadAd until either listener callback runs; ConnectivityReceiver
     * checks it so a reconnect does not start a second request while one is pending.
     */
    private boolean adLoading;
    private AdView adView;
    private RelativeLayout adContainer;
    private RemoveAdsSubscription cloudWatcher;

    private void removeAdView() {
        if (adView != null) {
            // adContainer is set in loadAd whenever adView is created, so it is non-null here.
            // Nulling adView lets a later loadAd build a fresh view.
            adContainer.removeAllViews();
            adView.destroy();
            adView = null;
        }
    }

    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Ad width in dp, taken from the full screen width.
        int adWidth = (int) (widthPixels / density);
        // For a screen 1080 px wide at density 2.75, the cast truncates 392.7 to 392 dp, and the
        // anchored adaptive size is computed for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns the account only when the task from silentSignIn() has already succeeded. Otherwise it starts
     * the sign-in screen with request 101 and returns null, and onActivityResult continues the
     * flow.
     */
    private GoogleSignInAccount getGoogleAccount() {
        // requestIdToken asks for the ID token that firebaseSignIn later turns into a
        // GoogleAuthProvider credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppContext.getInstance().getString(2131886231))
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // A silentSignIn task that has not completed also reports isSuccessful() false, so that
        // case opens the sign-in screen too.
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        if (task.isSuccessful()) {
            return task.getResult();
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 101);
            return null;
        }
    }

    private void loadAd() {
        // Does nothing while an AdView exists, so repeated calls do not stack views or requests.
        if (adView == null) {
            adView = new AdView(this);
            adContainer = findViewById(R.id.adView);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            // The size and unit id are set before loadAd, which needs both.
            adView.setAdSize(buildAdSize());
            adView.setAdUnitId(getString(2131886109));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    adLoading = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoading = false;
                }
            });
            adLoading = true;
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    private void openMainActivity(Activity activity, View view) {
        startActivity(new Intent(activity, MainActivity.class));
        // finishAffinity closes every activity in this task, so back from MainActivity does not
        // return here; onBackPressed does the same.
        finishAffinity();
    }

    private void onSendClicked(View v) {
        sendFeedback();
    }

    private void onSignInConfirmed(DialogInterface dialog, int which) {
        // Sign-in starts before the dialog closes; if the sign-in screen is needed, the flow
        // resumes in onActivityResult.
        signInWithGoogle();
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onSignInComplete(Activity activity, Task task) {
        // On success, rate state is initialised and the FCM token is registered before the
        // confirmation appears. The typed text is still in the field, because sendFeedback
        // returned before clearing it, so the user sends again.
        if (task.isSuccessful()) {
            AppContext.getInstance().getRateManager().initRateState();
            AppContext.registerFcmToken();
            new MessageDialogBuilder(activity, 2131951934)
                    .setMessage(2131886607)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new MessageDialogBuilder(FeedbackActivity.this, 2131951934)
                    .setMessage(2131886477)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void sendFeedback() {
        EditText msgField = findViewById(R.id.msgField);
        // Only an exactly empty string is rejected; text made only of spaces is still sent.
        if (msgField.getText().toString().isEmpty())
            return;

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a user nothing is written, and the text stays in the field while the dialog
        // offers sign-in.
        if (user == null) {
            new MessageDialogBuilder(FeedbackActivity.this, 2131951934)
                    .setTitle(2131886308)
                    .setMessage(2131886141)
                    .setPositiveButton(2131886343, (dialog, which) -> onSignInConfirmed(dialog, which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                    .show();
            return;
        }
        Map<String, Object> childUpdates = new HashMap<>();
        // ServerValue.TIMESTAMP is filled in by the server, and onCardBind formats that value.
        // "outbox" true is what onCardBind uses to show the sent marker and indent the bubble from
        // the left.
        childUpdates.put("date_time", ServerValue.TIMESTAMP);
        childUpdates.put("text", msgField.getText().toString());
        childUpdates.put("outbox", true);
        // Written under feedback, then the user's uid, then a child from push().
        FirebaseDatabase.getInstance().getReference()
                .child("feedback")
                .child(user.getUid())
                .push()
                .setValue(childUpdates);

        // The field is cleared as soon as setValue is issued, without waiting for the write; the
        // message enters the list only when onChildAdded delivers it.
        msgField.setText("");
    }

    private void setupMessageList() {
        // The adapter starts empty; refreshMessages supplies its items.
        SectionedCardAdapter messageAdapter = new SectionedCardAdapter(new ArrayList<ShoppingItem>(), 2131492965);
        messageAdapter.setCardListener(new SectionedCardAdapter.CardBindListener() {
            @Override
            public void onCardBind(View v, ShoppingItem item, int position) {
                final Message message = (Message) item.getOwner();

                View sentHolder = v.findViewById(R.id.sentHolder);
                sentHolder.setVisibility(message.isOutbox() ? View.VISIBLE : View.GONE);

                LinearLayout floatHolder = v.findViewById(R.id.floatHolder);
                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) floatHolder.getLayoutParams();
                // Both margins are set on every bind because recycled views keep the margins of
                // the previous message. 70 dp at density 3.0 gives 210 px.
                if (message.isOutbox()) {
                    llp.rightMargin = 0;
                    llp.leftMargin = (int) (70 * getResources().getDisplayMetrics().density);
                } else {
                    llp.rightMargin = (int) (70 * getResources().getDisplayMetrics().density);
                    llp.leftMargin = 0;
                }
                floatHolder.setLayoutParams(llp);
                TextView textView = v.findViewById(R.id.item_text);
                textView.setText(message.getText());

                TextView dateView = v.findViewById(R.id.date_text);
                dateView.setText(
                        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                                .format(new Date(message.getDate_time())));

            }
        });
        messageList.setAdapter(messageAdapter);
        // A single-column staggered grid acts as a plain vertical list.
        messageList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
    }

    private void signInWithGoogle() {
        firebaseSignIn(getGoogleAccount());
    }

    private void firebaseSignIn(GoogleSignInAccount account) {
        // A null account means the sign-in screen was started; onActivityResult calls this again
        // with the chosen account.
        if (account != null) {
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            Activity activity = this;
            FirebaseAuth.getInstance().signInWithCredential(credential)
                    .addOnCompleteListener(task -> {
                        onSignInComplete(activity, task);
                    });
        }
    }

    /**
     * Passes the last index to scrollToPosition. With no messages that index is -1.
     */
    private void refreshMessages() {
        SectionedCardAdapter adapter = ((SectionedCardAdapter) messageList.getAdapter());
        adapter.setItems(messages);
        messageList.scrollToPosition(messages.size() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preference stores a style resource name, which getIdentifier turns back into an id.
        // If this throws, the default name is written back and the default style is applied.
        try {
            setTheme(getResources().getIdentifier(
                    AppContext.Preferences.getStringPref(
                            2131886230,
                            getResources().getResourceName(2131951626)
                    ),
                    "style",
                    getPackageName())
            );

        } catch (Exception e) {
            AppContext.Preferences.setStringPref(
                    2131886230,
                    getResources().getResourceName(2131951626)
            );

            setTheme(2131951626);
        }
        // Theme and locale are applied before super.onCreate so the views created afterwards use
        // them.
        LocaleHelper.applySavedLocale(this);
        super.onCreate(savedInstanceState);
        // Resolves the same preference again, so the id matches the theme applied above; the chain
        // below compares it to choose header decorations.
        themeId = getResources().getIdentifier(
                AppContext.Preferences.getStringPref(2131886230,
                        getResources().getResourceName(2131951626)), "style", getPackageName());


        // addAuthStateListener(this) is paired with removeAuthStateListener(this) in onDestroy.
        FirebaseAuth.getInstance().addAuthStateListener(this);
        setContentView(2131492895);

        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered in onResume and unregistered in onPause.
        connectivityReceiver = new ConnectivityReceiver();

        cloudWatcher = new RemoveAdsSubscription(this);
        messageWatcher = new ConnectivityWatcher(this);
        messageList = (RecyclerView) findViewById(R.id.messageList);
        messageList.setHasFixedSize(true);

        Activity activity = this;
        findViewById(R.id.backButton).setOnClickListener(
                (v) -> openMainActivity(activity, v));
        findViewById(R.id.sendButton).setOnClickListener((v) -> onSendClicked(v));

        setupMessageList();

        // Each listed theme gets its own header background and optional corner images; any other
        // theme keeps the layout's defaults.
        if (themeId == 2131951652) {
            findViewById(R.id.header).setBackgroundResource(2131230932);
        } else if (themeId == 2131951648) {
            findViewById(R.id.header).setBackgroundResource(2131230931);
            findViewById(R.id.topLeftImage).setVisibility(View.VISIBLE);
            findViewById(R.id.topLeftImage).setBackgroundResource(2131230868);
            findViewById(R.id.topRightImage).setVisibility(View.VISIBLE);
            findViewById(R.id.topRightImage).setBackgroundResource(2131230897);
        } else if (themeId == 2131951628) {
            findViewById(R.id.header).setBackgroundResource(2131230924);
            findViewById(R.id.topLeftImage).setVisibility(View.VISIBLE);
            findViewById(R.id.topLeftImage).setBackgroundResource(2131230865);
            findViewById(R.id.topRightImage).setVisibility(View.VISIBLE);
            findViewById(R.id.topRightImage).setBackgroundResource(2131230894);
        } else if (themeId == 2131951642) {
            findViewById(R.id.header).setBackgroundResource(2131230928);
            findViewById(R.id.topRightImage).setVisibility(View.VISIBLE);
            findViewById(R.id.topRightImage).setBackgroundResource(2131230895);
        } else if (themeId == 2131951657) {
            findViewById(R.id.header).setBackgroundResource(2131230933);
            findViewById(R.id.topRightImage).setVisibility(View.VISIBLE);
            findViewById(R.id.topRightImage).setBackgroundResource(2131230898);
            findViewById(R.id.topRightImage).setRotation(180f);
        } else if (themeId == 2131951632) {
            findViewById(R.id.header).setBackgroundResource(2131230925);
        } else if (themeId == 2131951646) {
            findViewById(R.id.header).setBackgroundResource(2131230930);
        } else if (themeId == 2131951636) {
            findViewById(R.id.header).setBackgroundResource(2131230926);
            findViewById(R.id.topLeftImage).setVisibility(View.VISIBLE);
            findViewById(R.id.topLeftImage).setBackgroundResource(2131230866);
        } else if (themeId == 2131951638) {
            findViewById(R.id.header).setBackgroundResource(2131230927);
        } else if (themeId == 2131951644) {
            findViewById(R.id.header).setBackgroundResource(2131230929);
            findViewById(R.id.topLeftImage).setVisibility(View.VISIBLE);
            findViewById(R.id.topLeftImage).setBackgroundResource(2131230867);
            findViewById(R.id.topRightImage).setVisibility(View.VISIBLE);
            findViewById(R.id.topRightImage).setBackgroundResource(2131230896);
        }

        // This boolean preference defaults to true; false clears the header background after the
        // theme chain, overriding whatever it set.
        if (!AppContext.Preferences.getBooleanPref(2131886255, true))
            findViewById(R.id.header).setBackgroundResource(0);

        consentHelper = new BackgroundController(this);
        consentHelper.loadBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addAuthStateListener in onCreate, so a destroyed activity gets no more
        // callbacks.
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        if (adView != null) {
            adContainer.removeAllViews();
            adView.destroy();
        }
        if (cloudWatcher != null) {
            cloudWatcher.release();
        }
        if (messageWatcher != null){
            messageWatcher.destroy();
        }
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth auth) {
        // The list is cleared first so messages from an earlier user are not kept. With a user,
        // cloudWatcher stops and messageWatcher starts; without one, the reverse.
        messages.clear();
        if (auth.getCurrentUser() != null) {
            cloudWatcher.stopListening();
            messageWatcher.start();
        } else {
            cloudWatcher.listen();
            messageWatcher.stop();
        }
        refreshMessages();
    }

    @Override
    public void onChildAdded(DataSnapshot value) {
        // Snapshots that do not map to a Message are skipped; the database key becomes the
        // message's cloud id.
        final Message message = value.getValue(Message.class);
        if (message == null)
            return;
        message.setIdCloud(value.getKey());
        // For a message that is neither sent nor inbox, a JSON event is sent through
        // FcmMessageSender on a single read of a configured node. sent=true is then written back,
        // so later deliveries skip this step. The uid comes from the current user, who must exist
        // for onAuthStateChanged to have started messageWatcher.
        if (!message.isSent() && !message.isInbox()) {
            JSONObject photoObject = new JSONObject();
            try {
                photoObject.put("event", "feedback");
                photoObject.put("message_id", message.getIdCloud());
                photoObject.put("message", message.getText());

                FirebaseDatabase.getInstance().getReference().child(getString(2131886599))
                        .addListenerForSingleValueEvent(new FcmMessageSender(photoObject, this));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("sent", true);
            FirebaseDatabase.getInstance().getReference()
                    .child("feedback")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child(message.getIdCloud())
                    .updateChildren(childUpdates);
        }
        // The wrapper's owner uid is the database key; refreshMessages then scrolls to the new
        // last item.
        ShoppingItem item = new ShoppingItem();
        item.setOwnerUid(value.getKey());
        item.setOwner(message);
        messages.add(item);
        refreshMessages();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when there is an active network that is connected or connecting.
        return !(netInfo == null || !netInfo.isConnectedOrConnecting());
    }

    public int getThemeColor(int attr, int dc) {
        int[] attrs = new int[]{attr};
        // Reads one attribute from the current theme, falls back to the colour resource dc when
        // the theme lacks it, and recycles the TypedArray afterwards.
        TypedArray a = getTheme().obtainStyledAttributes(attrs);
        int result = a.getColor(0, getResources().getColor(dc));
        a.recycle();
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request with RESULT_OK continues; a cancelled or failed sign-in does
        // nothing.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> signInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (signInAccountTask.isSuccessful())
                firebaseSignIn(signInAccountTask.getResult());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finishAffinity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // Pairs with registerReceiver in onResume; the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    @Override
    public void onRemoveAdsChanged(boolean isNetworkAvailable) {
        // true removes the ad view, and false builds one and loads an ad.
        if (isNetworkAvailable) {
            removeAdView();
        } else {
            loadAd();
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isConnected = isNetworkConnected();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (isConnected) {
                    // Reloads only an existing AdView with no request pending; if no AdView
                    // exists, a reconnect does nothing.
                    if (adView != null && !adLoading) {
                        adView.loadAd(new AdRequest.Builder().build());
                    }
                }
            }
        }
    }


}

/*
 * Shows the people invited to a list and lets the owner grant or revoke edit access by tapping a
 * card. onCreate reads the list from the intent extras and starts CloudUsersSync, whose snapshots
 * go to onUsersLoaded. That method rebuilds the cards, recomputes hasEditors, stores new users
 * locally and refreshes home-screen widgets. Tapping a card runs a two-stage animation through the
 * swipe listener classes, ending in grantEditor or revokeEditor, which write to Firebase. A
 * listUid of "my_list" selects the personal-list paths; any other value uses share_list and
 * availableLists paths.
 */
package com.minono.mylist.activities;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.cardlist.SectionedCardAdapter;
import app.data.DataManager;
import sync.CloudUsersSync;
import app.model.Product;
import app.model.ShoppingItem;
import app.sheets.MessageDialogBuilder;
import app.sheets.TextInputFragment;
import app.ui.binding.RecyclerCardBinding;
import app.ui2.BackgroundController;

import prefs.PreferenceHelper;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.minono.mylist.R;
import com.minono.mylist.WidgetList;
import com.minono.mylist.objects.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"ConstantConditions"})
public class UsersActivity extends AppCompatActivity {

    private RecyclerCardBinding binding;

    // The value "my_list" is also the default when no extras arrive, and it picks the
    // personal-list branch in grantEditor, revokeEditor and onUsersLoaded.
    private String listUid = "my_list";
    // -1 means no list id was passed, and finishWithResult then sets no result.
    private long listId = -1;
    private String listName = "my_list";
    private BackgroundController themeHelper;
    private CloudUsersSync usersListener;
    // Set by revokeEditor and consumed by the next onUsersLoaded, which deletes the shared list
    // node if no editors remain and then clears this flag.
    private boolean pendingRevoke;
    // Recomputed from scratch on each onUsersLoaded. updateWidgets reads it, and grantEditor uses
    // it to run syncCloudUsers only for the first editor of a shared list.
    private boolean hasEditors;
    // Holds the normalized email of the last invite sent. When a card with that email binds with a
    // token, this is cleared and the card's animation starts once.
    private String pendingInviteEmail = "";

    // For each home-screen widget showing this list, sets or removes its cloud-sync key depending
    // on hasEditors, then refreshes the widget.
    private void updateWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppContext.getInstance());
        ComponentName widgetProvider = new ComponentName(AppContext.getInstance().getPackageName(), WidgetList.class.getCanonicalName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetProvider);

        SharedPreferences.Editor editor = PreferenceHelper.getPrefs(AppContext.getInstance()).edit();
        // All preference edits go through one editor and are applied once after the loop. A widget
        // with no stored list reads as "invalid_uid" and is skipped.
        for (int appWidgetId : appWidgetIds) {
            String uid = PreferenceHelper.getPrefs(AppContext.getInstance()).getString("widget_list_" + appWidgetId, "invalid_uid");

            if (uid.equals(listUid) && !uid.equals("invalid_uid")) {
                if (hasEditors) {
                    editor.putString("widget_list_sync_cloud_" + appWidgetId, uid);
                } else {
                    editor.remove("widget_list_sync_cloud_" + appWidgetId);
                }
                WidgetList.refreshWidget(AppContext.getInstance(), appWidgetManager, appWidgetId);
            }
        }
        editor.apply();
    }

    // Gives each product-owned item of this list a cloud owner uid and uploads those uids under
    // the signed-in user. Without a signed-in user it does nothing.
    private void syncCloudUsers() {
        // Collect the owner uids of the list's products
        ArrayList<String> collaborators = new ArrayList<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;

        DataManager dataManager = new DataManager(this);
        ArrayList<ShoppingItem> items = dataManager.getItems().getItems(listId,false);

        for (ShoppingItem cur: items) {
            if (cur.getOwner() instanceof Product) {
                String nameSearch = ((Product) cur.getOwner()).getNameSearch();
                // The uid is the SHA-256 of the product's search name joined with listUid, so the
                // same product name gets a different uid in each list. The new uid is saved to the
                // local table before it is collected.
                cur.setOwnerUid(AppContext.sha256(nameSearch + listUid));

                dataManager.getItems().update(cur);
                if (cur.getOwnerUid() != null) {
                    collaborators.add(cur.getOwnerUid());
                }
            }
        }
        dataManager.getSearch().uploadItems(collaborators, user.getUid(), listUid);
        dataManager.close();
    }

    // Records an invite in the signed-in user's invited_users as a new pushed child holding only
    // the email.
    private void inviteEmail(String email) {
        if (email == null) return;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        email = email.replaceAll("[ {}()<>\\[\\]]", "").toLowerCase();
        if (email.isEmpty()) return;
        if (!email.contains("@")) {
            email += "@gmail.com";
        }
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child("Info").child(user.getUid())
                .child("invited_users").push().child("email").setValue(email);
        // Kept so that bindUserItem can recognize this user's card once it arrives with a token.
        pendingInviteEmail = email;
    }

    // The form inviteEmail stores, so that inviteIfAbsent compares like with like.
    private static String normalizeEmail(String email) {
        email = email.replaceAll("[ {}()<>\\[\\]]", "").toLowerCase();
        return email.isEmpty() || email.contains("@") ? email : email + "@gmail.com";
    }

    // Shows a confirmation dialog, then builds one multi-path update for the grant; nothing is
    // written if no user is signed in. GrantEditorListener calls this after the grant animation.
    final void grantEditor(User recipient) {
        new MessageDialogBuilder(this, R.style.AlertDialog)
                .setMessage(getString(R.string.message_invite_sent, recipient.getEmail()))
                .setPositiveButton(android.R.string.ok, null).show();
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            String currentId = user.getUid();
            com.google.firebase.database.DatabaseReference firebase = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();

            Map<String, Object> childUpdates = new HashMap<>();

            // For the personal list, the recipient becomes an editor member and is flagged on
            // their invite entry. For a shared list, share_list gets the list and owner details
            // and the list is added to the recipient's availableLists.
            if (listUid.equals("my_list")) {
                childUpdates.put("lists/" + currentId + "/my_list/members/" + recipient.getUid(), "editor");
                childUpdates.put("users/Info/" + currentId + "/invited_users/" + recipient.getKey() +
                        "/editor", true);
            } else {
                childUpdates.put("lists/" + currentId + "/share_list/members", recipient.getUid());
                childUpdates.put("lists/" + currentId + "/share_list/owner_name", user.getDisplayName());
                childUpdates.put("lists/" + currentId + "/share_list/owner_email", user.getEmail());
                childUpdates.put("lists/" + currentId + "/share_list/uid_list", listUid);
                childUpdates.put("lists/" + currentId + "/share_list/name_list", listName);

                childUpdates.put("users/Info/" + currentId + "/invited_users/" + recipient.getKey() +
                        "/availableLists/" + listUid, listName);

                // Only the first editor of a shared list triggers the product uid upload, because
                // hasEditors still holds the value from the last snapshot.
                if (!hasEditors) {
                    syncCloudUsers();
                }
            }

            // updateChildren writes all collected paths in a single request.
            firebase.updateChildren(childUpdates);
        }
    }

    // Revokes edit access first if the user is an editor, then deletes their invite entry. A user
    // without a key is only revoked.
    private void removeUser(User entity) {
        if (entity.isEditor()) {
            revokeEditor(entity);
        }

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (entity.getKey() != null) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child("Info").child(user.getUid())
                    .child("invited_users").child(entity.getKey()).setValue(null);
        }
    }

    // Reads invited_users once and sends the invite only if no stored email equals the normalized
    // input, ignoring case. Nothing happens without a signed-in user or if the read is cancelled.
    final void inviteIfAbsent(String userName) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        for (com.google.firebase.database.DataSnapshot current : snapshot.getChildren()) {
                            if (current.child("email").getValue().toString().equalsIgnoreCase(normalizeEmail(userName))) {
                                return;
                            }
                        }
                    }
                    inviteEmail(userName);
                }

                @Override
                public void onCancelled(DatabaseError error) {}
            };
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child("Info").child(user.getUid())
                    .child("invited_users").addListenerForSingleValueEvent(listener);

        }
    }

    // Bound to the header. It returns the list id to the caller only when one came in through the
    // intent.
    private void finishWithResult(View view) {
        if (listId >= 0) {
            Intent intent = new Intent();
            intent.putExtra("id_list", listId);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    // Opens a text input sheet whose submitted text goes through InviteDialogListener to
    // inviteIfAbsent.
    private void showInviteDialog(View view) {
        TextInputFragment inputFragment = new TextInputFragment();
        Bundle args = new Bundle();
        args.putString("hint", getString(R.string.text_username));
        args.putString(getString(R.string.key_info_text), getString(R.string.dialog_message_invite_user));
        inputFragment.setListener(new InviteDialogListener(this));

        inputFragment.setArguments(args);
        inputFragment.show(getSupportFragmentManager(), null);
    }

    private void onItemDelayed(View view, ShoppingItem item) {
        animateItem(view, item);
    }

    private void onRemoveClicked(ShoppingItem item, View v) {
        removeUser((User)item.getOwner());
    }

    private void onItemClicked(ShoppingItem item, View view) {
        animateItem(view, item);
    }

    // Binds one user card. Editors get a flat transparent card with the button layout shown and
    // the editor color; other users get a raised white card with the button layout hidden.
    private void bindUserItem(View view, ShoppingItem item, int position) {
        TextView email = view.findViewById(R.id.textProductCaptionItem);
        TextView userName = view.findViewById(R.id.textNoteItem);
        ImageView remove = view.findViewById(R.id.removeButton);
        ImageView status = view.findViewById(R.id.imageCompleteItem);

        int mainColor = resolveThemeColor(R.attr.accent_color, R.color.primary_text);

        if (((User) item.getOwner()).isEditor()) {
            view.findViewById(R.id.editText).setVisibility(View.VISIBLE);
            ((CardView) view).setCardElevation(0);
            ((CardView) view).setCardBackgroundColor(getResources().getColor(android.R.color.transparent));
            // Resets any offset left by the revoke slide, so the buttons sit in place.
            view.findViewById(R.id.buttonLayout).setTranslationX(0);
            view.findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
            mainColor = resolveThemeColor(R.attr.editor_color, R.color.primary_dark_material_light);
            status.setImageDrawable(getResources().getDrawable(R.drawable.active_profile_background));
        } else {
            view.findViewById(R.id.editText).setVisibility(View.GONE);
            ((CardView) view).setCardElevation(3 * getResources().getDisplayMetrics().density);
            ((CardView) view).setCardBackgroundColor(getResources().getColor(android.R.color.white));
            view.findViewById(R.id.buttonLayout).setVisibility(View.GONE);
            status.setImageDrawable(getResources().getDrawable(R.drawable.active_background_dark));
        }

        // A missing token marks an invite that has not been accepted. The status icon is hidden,
        // and the second line, in red, shows either the invited message or an invalid-email
        // notice.
        if (((User) item.getOwner()).getToken() == null) {
            status.setVisibility(View.GONE);
            if (isValidEmail(((User) item.getOwner()).getEmail())) {
                userName.setText(getString(R.string.text_user_invited) + " " + getString(R.string.message_tap_invite_email));
            } else {
                userName.setText(getString(R.string.invalid_email));
            }
            userName.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        } else {
            status.setVisibility(View.VISIBLE);

            userName.setText(((User) item.getOwner()).getName());
            userName.setTextColor(mainColor);

            // When the just-invited email appears with a token, pendingInviteEmail is cleared so
            // this fires only once. After 500 ms on the main thread, animateItem runs for the card
            // as if it had been tapped.
            if (((User) item.getOwner()).getEmail().equals(pendingInviteEmail)) {
                pendingInviteEmail = "";

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> onItemDelayed(view, item), 500);
            }
        }

        email.setText(((User) item.getOwner()).getEmail());
        email.setTextColor(mainColor);
        remove.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        status.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);

        // Listeners are set again on every bind so that they capture the current item.
        remove.setOnClickListener((View v) -> onRemoveClicked(item, v));
        view.setOnClickListener((View v) -> onItemClicked(item, v));
    }

    private void bindHelpText(View view) {
        TextView helpText = view.findViewById(R.id.title);
        helpText.setText("1. " + getString(R.string.message_collaborators_info) +
                "\n2. " + getString(R.string.message_tap_invite_email) +
                "\n3. " + getString(R.string.message_swipe_invite_email));
    }

    // Show/Hide the button layout
    private void animateItem(View view, ShoppingItem item) {
        // Taps are ignored while the list is running item animations.
        if (binding.recyclerView.getItemAnimator().isRunning()) return;
        if (binding.recyclerView.getItemAnimator().isRunning()) return;

        // A card with a missing or empty token is an unaccepted invite. Tapping it resets the
        // invite through removeInvite instead of animating.
        if (((User) item.getOwner()).getToken() == null || ((User) item.getOwner()).getToken().isEmpty()) {
            removeInvite(((User) item.getOwner()));
            return;
        }

        if (view == null) return;

        View buttonLayoutView = view.findViewById(R.id.buttonLayout);
        View foreground = view.findViewById(R.id.foreground);
        // The screen width in pixels is the distance the button layout slides in from and out to.
        float screenWidth = getResources().getDisplayMetrics().widthPixels;

        SwipeRevealListener grantEditor = new SwipeRevealListener(this, foreground, buttonLayoutView, item);
        SwipeDismissListener revokeEditor = new SwipeDismissListener(this, buttonLayoutView, screenWidth, item);

        // For editors, the buttons fade to full opacity, then SwipeDismissListener slides them off
        // and revokes. For others, the foreground is shown and the buttons start one screen width
        // to the left and slide in, then SwipeRevealListener fades them and grants.
        if (((User) item.getOwner()).isEditor()) {
            buttonLayoutView.animate().alpha(1f).setListener(revokeEditor).start();
        } else {
            foreground.setVisibility(View.VISIBLE);
            buttonLayoutView.setAlpha(1f);
            buttonLayoutView.setVisibility(View.VISIBLE);
            buttonLayoutView.setTranslationX(-screenWidth);
            buttonLayoutView.animate().translationX(0).setListener(grantEditor).start();
        }
    }

    // Deletes the invite entry and writes back only its email, leaving an entry with the same key
    // but no editor flag or available lists. Entries without a key are left alone.
    private void removeInvite(User entity) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (entity.getKey() != null) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child("Info").child(user.getUid())
                    .child("invited_users").child(entity.getKey()).setValue(null);
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child("Info").child(user.getUid())
                    .child("invited_users").child(entity.getKey()).child("email").setValue(entity.getEmail());
        }
    }

    // Shows a confirmation dialog, then, if a user is signed in, removes the recipient from the
    // list's members and clears the grant on their invite entry. It sets pendingRevoke so the next
    // snapshot can delete a shared list with no editors left. RevokeEditorListener and removeUser
    // call this.
    final void revokeEditor(User recipient) {
        new MessageDialogBuilder(this, R.style.AlertDialog)
                .setMessage(getString(R.string.message_editor_revoked_from, recipient.getEmail()))
                .setPositiveButton(android.R.string.ok, null).show();
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            pendingRevoke = true;

            com.google.firebase.database.DatabaseReference firebase = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                    .child("users").child("Info").child(user.getUid()).child("invited_users").child(recipient.getKey());

            if (listUid.equals("my_list")) {
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("lists").child(user.getUid()).child("my_list")
                        .child("members").child(recipient.getUid()).setValue(null);
                firebase.child("editor").setValue(null);
            } else {
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("lists").child(user.getUid()).child(listUid)
                        .child("members").child(recipient.getUid()).setValue(null);
                firebase.child("availableLists").child(listUid).setValue(null);
            }
        }
    }

    // Starts the adapter empty, and onUsersLoaded supplies the items. Cards bind through
    // bindUserItem and the footer through bindHelpText.
    private void setupRecycler() {
        ArrayList<ShoppingItem> listData = new ArrayList<>();

        SectionedCardAdapter adapter = new SectionedCardAdapter(listData, R.layout.card_product_item);
        adapter.setCardListener(this::bindUserItem);
        adapter.setFooterListener(this::bindHelpText);

        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL));

        binding.recyclerView.setClipToPadding(false);
        // 70 dp of bottom padding, with clipToPadding off, lets the last card and footer scroll
        // clear of the bottom edge.
        binding.recyclerView.setPadding(0, 0, 0, (int)(70 * getResources().getDisplayMetrics().density));
        ((SectionedCardAdapter)binding.recyclerView.getAdapter())
                .setFooterLayout(R.layout.card_footer_help);

    }

    // Rebuilds the card list from a snapshot of invited users; a null snapshot gives an empty
    // list.
    private void onUsersLoaded(com.google.firebase.database.DataSnapshot data) {
        hasEditors = false;

        ArrayList<ShoppingItem> products = new ArrayList<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (data != null) {
            DataManager database = new DataManager(this);

            for (com.google.firebase.database.DataSnapshot current : data.getChildren()) {
                User dbUser = current.getValue(User.class);
                if (dbUser != null) {
                    dbUser.setKey(current.getKey());

                    // For the personal list, the editor flag comes from the stored data. For a
                    // shared list, the stored flag is overridden and set only if the user's
                    // availableLists has a key equal to listUid. For example, availableLists {abc:
                    // "Groceries"} makes the user an editor only when listUid is "abc".
                    if (listUid.equals("my_list")) {
                        if (dbUser.isEditor()) {
                            hasEditors = true;
                        }
                    } else {
                        dbUser.setEditor(false);
                        com.google.firebase.database.DataSnapshot lists = current.child("availableLists");
                        for (com.google.firebase.database.DataSnapshot list : lists.getChildren()) {
                            if (listUid.equals(list.getKey())) {
                                dbUser.setEditor(true);
                                hasEditors = true;
                            }
                        }
                    }

                    ShoppingItem entity = new ShoppingItem();
                    entity.setOwner(dbUser);
                    products.add(entity);

                    // Save the invited user in a local table
                    if (dbUser.getUid() != null) {
                        // The local table is looked up by the SHA-256 of the uid, so each user is
                        // inserted only once.
                        if (database.getUsers().findByUid(AppContext.sha256(dbUser.getUid())) == null) {
                            database.getUsers().insert(dbUser);
                        }
                    }
                }
            }
            database.close();
        }

        ((SectionedCardAdapter)binding.recyclerView.getAdapter()).setItems(products);

        // Remove the shared list when no editors remain after a revoke
        if (pendingRevoke && (!listUid.equals("my_list") && !hasEditors)) {
            // Deletes the whole lists/<user>/<listUid> node, using the hasEditors value just
            // recomputed from this snapshot.
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("lists").child(user.getUid()).child(listUid).setValue(null);
        }

        // Widgets are refreshed only while the activity is alive, because a snapshot can arrive
        // after destruction.
        if (!isDestroyed()) {
            updateWidgets();
        }
        // Cleared after every snapshot, so a revoke affects only the first snapshot that follows
        // it.
        pendingRevoke = false;
    }

    // Reads one color attribute from the current theme, falling back to the given color resource.
    // recycle returns the TypedArray to the pool.
    public int resolveThemeColor(int attributeColor, int fallbackColor) {
        int[] attrs = new int[] {attributeColor};
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        int color = ta.getColor(0, this.getResources().getColor(fallbackColor));
        ta.recycle();
        return color;
    }

    // Null or empty input is invalid; otherwise the whole text must match Android's email pattern.
    public boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads the background for the new configuration once onCreate has created the
        // controller.
        if (themeHelper != null) {
            themeHelper.loadBackground();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is stored as a resource name and must be applied before super.onCreate to take
        // effect. Any failure resets the stored name to the default theme and uses that.
        try {
            setTheme(getResources().getIdentifier(AppContext.Preferences.getStringPref(R.string.perf_theme, getResources().getResourceName(R.style.DefaultTheme_NoActionBar)), "style",
                    getPackageName()));
        } catch (Exception e) {
            AppContext.Preferences.setStringPref(R.string.perf_theme, getResources().getResourceName(R.style.DefaultTheme_NoActionBar));
            setTheme(R.style.DefaultTheme_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        binding = RecyclerCardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The same stored name is resolved again to choose the empty-state art below; themes not
        // listed keep the layout's defaults.
        int theme = getResources().getIdentifier(AppContext.Preferences.getStringPref(R.string.perf_theme,
                getResources().getResourceName(R.style.DefaultTheme_NoActionBar)), "style", getPackageName());

        // Missing extras keep the personal-list defaults.
        if (getIntent().getExtras() != null) {

            listUid = (getIntent().getExtras().getString("uid_list", "my_list"));
            listId = (getIntent().getExtras().getLong("id_list", -1));
            listName = (getIntent().getExtras().getString("name_list", "my_list"));
        }

        if (theme == R.style.GraphitoTheme) {
            binding.emptyLayout.setBackgroundResource(R.drawable.image_no_products);
        } else if (theme == R.style.LightTripTheme) {
            binding.emptyLayout.setBackgroundResource(R.drawable.image_no_products_baby);
            binding.iconSecond.setVisibility(View.VISIBLE);
            binding.iconSecond.setBackgroundResource(R.drawable.ic_cloud_white_36dp);
            binding.iconThird.setVisibility(View.VISIBLE);
            binding.iconThird.setBackgroundResource(R.drawable.ic_rain);
        } else if (theme == R.style.BloggingTheme) {
            binding.emptyLayout.setBackgroundResource(R.drawable.image_no_products_cooking);
            binding.iconSecond.setVisibility(View.VISIBLE);
            binding.iconSecond.setBackgroundResource(R.drawable.ic_cloud_white_26dp);
            binding.iconThird.setVisibility(View.VISIBLE);
            binding.iconThird.setBackgroundResource(R.drawable.ic_cloud_blogging);
        } else if (theme == R.style.FamilyTheme) {
            binding.emptyLayout.setBackgroundResource(R.drawable.image_no_products_family);
            binding.iconThird.setVisibility(View.VISIBLE);
            binding.iconThird.setBackgroundResource(R.drawable.ic_cloud_family);
        } else if (theme == R.style.SofaTheme) {
            binding.emptyLayout.setBackgroundResource(R.drawable.image_no_products_sofa);
            binding.iconThird.setVisibility(View.VISIBLE);
            binding.iconThird.setBackgroundResource(R.drawable.ic_rain_sofa);
            binding.iconThird.setRotation(180f);
        } else if (theme == R.style.BeachTheme) {
            binding.emptyLayout.setBackgroundResource(R.drawable.image_no_products_sunny);
        } else if (theme == R.style.SilkTheme) {
            binding.emptyLayout.setBackgroundResource(R.drawable.image_no_products_silk);
        } else if (theme == R.style.MorningTheme) {
            binding.emptyLayout.setBackgroundResource(R.drawable.image_no_products_hills);
            binding.iconSecond.setVisibility(View.VISIBLE);
            binding.iconSecond.setBackgroundResource(R.drawable.ic_cloud_white_24dp);
        } else if (theme == R.style.KeyTheme) {
            binding.emptyLayout.setBackgroundResource(R.drawable.image_no_products_keyboard);
        } else if (theme == R.style.TapiocaTheme) {
            binding.emptyLayout.setBackgroundResource(R.drawable.image_no_products_bridge);
            binding.iconSecond.setVisibility(View.VISIBLE);
            binding.iconSecond.setBackgroundResource(R.drawable.ic_cloud_white_30dp);
            binding.iconThird.setVisibility(View.VISIBLE);
            binding.iconThird.setBackgroundResource(R.drawable.ic_cloud_white_38dp);
        }

        // The background image is dropped when the user has turned backgrounds off; the default is
        // on.
        if (!AppContext.Preferences.getBooleanPref(R.string.pref_use_background, true)) {
            findViewById(R.id.background_layout).setBackgroundResource(0);
        }

        // Backgrounds
        this.themeHelper = new BackgroundController(this);
        this.themeHelper.loadBackground();

        binding.recyclerView.setHasFixedSize(true);

        binding.headerLayout.setOnClickListener(this::finishWithResult);

        setupRecycler();

        binding.addButton.setOnClickListener(this::showInviteDialog);

        // FirebaseDatabase Listener
        usersListener = new CloudUsersSync(this::onUsersLoaded);
        // onUsersLoaded receives each update, and listening stops in onDestroy.
        usersListener.startListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (usersListener != null) {
            usersListener.stopListening();
        }
    }
}

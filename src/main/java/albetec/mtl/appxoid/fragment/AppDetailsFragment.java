/*
 * Shows one app's details and its comments list. onAttach loads the app row for the "pname"
 * argument into cursor, and onActivityCreated creates the adapter and fills the header from that
 * row. Comments are reloaded through CommentsLoadTask when the stored likes time is 15 or more
 * minutes old, or when the user pulls to refresh. Sign-in goes through the host DrawerActivity,
 * which calls onAccountInfo; RegisterUserTask then reports to onRegistered or onRegisterFailed.
 * Header, screenshot, like and dislike taps open the store or the gallery, or start a LikeTask.
 * The helper classes read cursor, imageLoader and adapter from this fragment.
 */
package albetec.mtl.appxoid.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import albetec.mtl.appxoid.BaseApplication;
import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.activities.AccountInfoCallback;
import albetec.mtl.appxoid.activities.DetailsAppActivity;
import albetec.mtl.appxoid.activities.DrawerActivity;
import albetec.mtl.appxoid.activities.GalleryActivity;
import albetec.mtl.appxoid.database.ApplicationDatabase;
import albetec.mtl.appxoid.database.RegisterCallback;
import albetec.mtl.appxoid.database.RegisterUserTask;
import albetec.mtl.appxoid.database.TrackingTask;
import albetec.mtl.appxoid.ui.fonts.RobotoTextView;
import albetec.mtl.appxoid.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

import uk.co.androidalliance.edgeeffectoverride.ListView;

/**
 * Acts as its own listener for pull-to-refresh, clicks, list scrolling, account info from the
 * activity and registration results, so this one instance is handed to each of those sources.
 */
public final class AppDetailsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AccountInfoCallback, RegisterCallback {

    /**
     * Shared with DetailsImageListener, which reuses it to retry the icon load.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Package of the shown app; loadPackage compares against it, so asking for the same name again
     * reloads nothing.
     */
    String packageName;
    /**
     * Value of the row's type column, passed to getAlreadyLiked when like or dislike is tapped.
     */
    int appType;
    /**
     * cursor stays on the app's row after moveToFirst and is read by bindDetails, openGallery and
     * DetailsImageListener; likesCursor receives the locally stored comments when no refresh is
     * due.
     */
    Cursor cursor, likesCursor;
    CommentsAdapter adapter;
    /**
     * Kept across recreation through onSaveInstanceState, and reset whenever a different package
     * is loaded.
     */
    boolean addNewComment = false;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    /**
     * Last started comments load, kept so onRefresh can cancel it before starting another.
     */
    private CommentsLoadTask refreshTask;
    private boolean isTablet;
    /**
     * Set from the stored user_id or by onLoggedIn; bindDetails uses it to hide or set up the +1
     * button.
     */
    boolean loggedIn;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        isTablet = AppUtils.isTablet(activity);
        loadPackage(getArguments().getString("pname"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with a Theme_appXoid wrapper so the layout uses that theme
        // whatever the host activity's theme is.
        LayoutInflater inflater_temp = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
                R.style.Theme_appXoid));
        final View view = inflater_temp.inflate(R.layout.detailsapp, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);
        listView = (ListView) view.findViewById(R.id.list);
        // Scroll events drive onScroll, which lets the swipe gesture work only while the list is
        // at its very top.
        listView.setOnScrollListener(this);
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only addNewComment is saved; the app row is loaded again from the arguments in onAttach.
        outState.putBoolean("addNewComment", addNewComment);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter only comes into being here, after onAttach, which is why loadPackage checks
        // it for null before rebinding.
        adapter = new CommentsAdapter(this);
        SharedPreferences sharedPrefsRegistration = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A user counts as logged in when the default preferences hold a non-empty user_id, the
        // value onRegistered writes.
        loggedIn = !sharedPrefsRegistration.getString("user_id", "").equals("");
        if (savedInstanceState != null) {
            addNewComment = savedInstanceState.getBoolean("addNewComment");
        }
        listView.setAdapter(adapter);
        // bindDetails reads loggedIn, so it has to be set first.
        bindDetails();
        setHasOptionsMenu(true);
        // Without a stored id, sign-in starts with this fragment as callback and leads to
        // onAccountInfo; otherwise only the +1 client is connected.
        if (!loggedIn) {
            ((DrawerActivity) getActivity()).signIn(this);
        } else {
            ((DrawerActivity) getActivity()).connectPlusClient();
        }
    }

    /**
     * Reloads only when pName differs from the current package, and finishes the host activity
     * when no row is found. A refresh is due when likes_<package> holds a time at or before the
     * 15-minute cutoff; a missing key defaults to the cutoff itself and so also refreshes.
     * Example: a time stored 20 minutes ago refreshes, while one stored 5 minutes ago reads the
     * local comments instead.
     */
    public final void loadPackage(final String pName) {
        boolean reloadDetails = !pName.equals(packageName);
        if (reloadDetails) {
            packageName = pName;
            cursor = ApplicationDatabase.getApplication(packageName);
            if (cursor.getCount() == 0) {
                getActivity().finish();
            } else {
                cursor.moveToFirst();
                appType = cursor.getInt(cursor.getColumnIndex("type"));
                if (adapter != null) {
                    // A newly loaded app does not keep the previous app's new-comment state.
                    addNewComment = false;
                    adapter.notifyDataSetChanged();
                    bindDetails();
                }

                Calendar minCal = Calendar.getInstance();
                minCal.add(Calendar.MINUTE, -15);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                Date lastUpdateDate = new Date(settings.getLong("likes_" + packageName, minCal.getTimeInMillis()));

                if (minCal.getTimeInMillis() >= lastUpdateDate.getTime()) {
                    onRefresh();
                } else {
                    likesCursor = ((BaseApplication) getActivity().getApplication()).databaseHelper.getComments(packageName);
                }
            }
        }
    }

    @Override
    public final void onAccountInfo(String accountName, String displayName, String givenName, String familyName,
                                    String profileUrl, String language, String pictureUrl) {
        RegisterUserTask task = new RegisterUserTask(this);
        // Registration runs in RegisterUserTask with the account fields in this order; the task
        // reports back through onRegistered or onRegisterFailed.
        task.execute(accountName, displayName, givenName, familyName, profileUrl, language, pictureUrl);
    }


    public final void onLoggedIn() {
        loggedIn = true;
        // The adapter refresh is posted to the UI thread through DataChangedRunnable, so it can be
        // called from any thread; adapter must already exist.
        getActivity().runOnUiThread(new DataChangedRunnable(this));
    }

    @Override
    public final void onRegistered(int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // commit writes the id at once, and later onActivityCreated calls then treat the user as
        // logged in.
        prefs.edit().putString("user_id", String.valueOf(id)).commit();
        // A DetailsAppActivity host handles the registration itself; any other host gets
        // onLoggedIn here.
        if (getActivity() instanceof DetailsAppActivity) ((DetailsAppActivity) getActivity()).onUserRegistered();
        else onLoggedIn();
    }

    @Override
    public final void onRegisterFailed() {
        try {
            // The error message is posted to the UI thread; any exception while posting is only
            // printed.
            getActivity().runOnUiThread(new ConnectionErrorRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from cursor, which must be on the app's row. All lookups and sets share one
     * try, so the first failure, such as a missing view, leaves the remaining views unset and only
     * prints the stack trace.
     */
    final void bindDetails() {
        View rootView = getView();
        try {
            rootView.findViewById(R.id.header).setOnClickListener(this);
            ImageView vedetteIcon = (ImageView) rootView.findViewById(R.id.vedetteIcon);
            RobotoTextView appName = (RobotoTextView) rootView.findViewById(R.id.appName);
            RobotoTextView editor = (RobotoTextView) rootView.findViewById(R.id.editor);
            RobotoTextView like = (RobotoTextView) rootView.findViewById(R.id.like);
            like.setOnClickListener(this);
            RobotoTextView dislike = (RobotoTextView) rootView.findViewById(R.id.dislike);
            dislike.setOnClickListener(this);
            RobotoTextView price = (RobotoTextView) rootView.findViewById(R.id.price);
            RobotoTextView oldPrice = (RobotoTextView) rootView.findViewById(R.id.oldPrice);
            RobotoTextView expiredOffer = (RobotoTextView) rootView.findViewById(R.id.expiredOffer);
            PlusOneButton plusOne = (PlusOneButton) rootView.findViewById(R.id.plusOne);

            appName.setText(cursor.getString(cursor.getColumnIndex("title")));
            editor.setText(cursor.getString(cursor.getColumnIndex("creator")));

            // A new price of exactly 0 shows the free label instead of a formatted amount.
            price.setText(cursor.getFloat(cursor.getColumnIndex("new_price")) == 0f ? getActivity().getString(R.string.free) : AppUtils.formatPrice(cursor.getFloat(cursor.getColumnIndex("new_price"))));
            float old_price_number = cursor.getFloat(cursor.getColumnIndex("old_price"));
            // An old price above 0 is shown struck through: tablets use the separate oldPrice
            // view, phones append it to the price text on a second line.
            if (old_price_number > 0) {
                if (isTablet) {
                    oldPrice.setText(AppUtils.formatPrice(old_price_number));
                    oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    oldPrice.setVisibility(View.VISIBLE);
                } else {
                    String oldPriceTxt = AppUtils.formatPrice(old_price_number);
                    String finalPrice = price.getText() + "\n" + oldPriceTxt;
                    SpannableString spanned = new SpannableString(finalPrice);
                    // The span covers only the old price; for the text "1.99\n3.99" it runs from
                    // index 5 to 9.
                    spanned.setSpan(new StrikethroughSpan(), finalPrice.indexOf(oldPriceTxt), finalPrice.indexOf(oldPriceTxt) + oldPriceTxt.length(), 0);
                    price.setText(spanned);
                }
            } else if (isTablet) oldPrice.setVisibility(View.GONE);
            if (expiredOffer != null) {
                // An end_offer of 0 or less means no end is set; a positive time earlier than now
                // shows the expired label.
                long end_offer = cursor.getLong(cursor.getColumnIndex("end_offer"));
                if (end_offer > 0 && end_offer < Calendar.getInstance().getTimeInMillis())
                    expiredOffer.setVisibility(View.VISIBLE);
                else expiredOffer.setVisibility(View.GONE);
            }
            // Types 1 and 3 get their own price colours, and every other type gets the free
            // colour, on both price views.
            switch (cursor.getInt(cursor.getColumnIndex("type"))) {
                case 1:
                    price.setBackgroundResource(R.color.priceLastRelease);
                    if (oldPrice != null) oldPrice.setBackgroundResource(R.color.priceLastRelease);
                    break;
                case 3:
                    price.setBackgroundResource(R.color.priceDiscounted);
                    if (oldPrice != null) oldPrice.setBackgroundResource(R.color.priceDiscounted);
                    break;
                default:
                    price.setBackgroundResource(R.color.priceFree);
                    if (oldPrice != null) oldPrice.setBackgroundResource(R.color.priceFree);
                    break;
            }
            // Adding "" turns the counts into text, so setText does not take them as resource ids.
            like.setText(cursor.getInt(cursor.getColumnIndex("likes")) + "");
            dislike.setText(cursor.getInt(cursor.getColumnIndex("dislikes")) + "");
            // Clearing first keeps a previous app's icon from showing while the new one loads.
            vedetteIcon.setImageDrawable(null);
            // The =w124 size token in the icon URL is replaced by the pixel width AppUtils.dpToPx
            // gives for 75; DetailsImageListener builds the same URL when it retries.
            imageLoader.displayImage(cursor.getString(cursor.getColumnIndex("icon_url")).replace("=w124", "=w" + AppUtils.dpToPx(75, getActivity())), vedetteIcon, new DetailsImageListener(this, vedetteIcon));
            if (!loggedIn) plusOne.setVisibility(View.GONE);
            else {
                PlusClient plusClient = ((DrawerActivity) getActivity()).plusClient;
                if (plusClient == null || !plusClient.isConnected())
                    ((DrawerActivity) getActivity()).connectPlusClient();
                // The field is read again after connectPlusClient, so the button gets whatever
                // client the activity holds at that point.
                plusClient = ((DrawerActivity) getActivity()).plusClient;
                plusOne.initialize(plusClient, "http://www.apps.example/apps/" + cursor.getString(cursor.getColumnIndex("pname")), new PlusOneListener(this, plusClient));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped while detached; the child count check makes sure getChildAt(0) exists.
        if (isAdded()) {
            if (listView != null && listView.getChildCount() > 0) {
                // check if the first item of the list is visible
                boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                // check if the top of the first item is visible
                boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                // enabling or disabling the refresh layout
                boolean enable = firstItemVisible && topOfFirstItemVisible;
                refreshLayout.setEnabled(enable);
            }
        }
    }

    @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.header) {
                if (!isAdded()) {
                    return;
                }
                try {
                    Cursor directUrlCursor = ApplicationDatabase.getDirectUrl(packageName);
                    if (directUrlCursor.getCount() > 0) {
                        directUrlCursor.moveToFirst();
                        try {
                            if (!directUrlCursor.getString(directUrlCursor.getColumnIndex("direct_url")).trim().equals("")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(directUrlCursor.getString(directUrlCursor.getColumnIndex("direct_url"))));
                                startActivity(intent);
                                // Closed here because this return skips the close further down.
                                directUrlCursor.close();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    directUrlCursor.close();
                    Context context = getActivity();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                context.getString(R.string.marketApp) + packageName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    try {
                        Toast.makeText(context, context.getString(R.string.openPlayStore), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    // Each store opening is tracked with the label vedette; a direct_url opening
                    // returns before this and is not tracked.
                    TrackingTask vedetteClickTrack = new TrackingTask(getActivity());
                    vedetteClickTrack.execute(packageName, "vedette");
                } catch (Exception e) {
                }
            }
            // img1 to img5 map to gallery pages 0 to 4.
            if (v.getId() == R.id.img1) {
                openGallery(0);
            } else if (v.getId() == R.id.img2) {
                openGallery(1);
            } else if (v.getId() == R.id.img3) {
                openGallery(2);
            } else if (v.getId() == R.id.img4) {
                openGallery(3);
            } else if (v.getId() == R.id.img5) {
                openGallery(4);
            } else if (v.getId() == R.id.like) {
                ViewFlipper flipper = (ViewFlipper) getView().findViewById(R.id.likeContainer);
                ApplicationDatabase dbHelper = ((BaseApplication) getActivity().getApplication()).databaseHelper;
                // The getAlreadyLiked result picks the step: 0 sends vote code 1, 1 sends code 2,
                // and 2 only shows the already-liked alert. The flipper moves to its next child
                // before the LikeTask starts.
                switch (dbHelper.getAlreadyLiked(packageName, appType)) {
                    case 0:
                        flipper.showNext();
                        new LikeTask(this, (short) 1, flipper, (RobotoTextView) v).execute();
                        break;
                    case 1:
                        flipper.showNext();
                        new LikeTask(this, (short) 2, flipper, (RobotoTextView) v).execute();
                        break;
                    case 2:
                        // Any visible crouton is cancelled first, so alerts do not queue up.
                        Crouton.cancelAllCroutons();
                        Crouton alreadyLikedMessage = Crouton.makeText(getActivity(), getString(R.string.app_already_liked),
                                Style.ALERT);
                        alreadyLikedMessage.show();
                        break;
                }
            } else if (v.getId() == R.id.dislike) {
                ViewFlipper flipper = (ViewFlipper) getView().findViewById(R.id.dontlikeContainer);
                ApplicationDatabase dbHelper = ((BaseApplication) getActivity().getApplication()).databaseHelper;
                // Mirrors the like branch: 0 sends code -1, 2 sends code -2, and 1 only shows the
                // already-liked alert.
                switch (dbHelper.getAlreadyLiked(packageName, appType)) {
                    case 0:
                        flipper.showNext();
                        new LikeTask(this, (short) -1, flipper, (RobotoTextView) v).execute();
                        break;
                    case 1:
                        Crouton.cancelAllCroutons();
                        Crouton alreadyLikedMessage = Crouton.makeText(getActivity(), getString(R.string.app_already_liked),
                                Style.ALERT);
                        alreadyLikedMessage.show();
                        break;
                    case 2:
                        flipper.showNext();
                        new LikeTask(this, (short) -2, flipper, (RobotoTextView) v).execute();
                        break;
                }
            }
        }

    /**
     * page chooses the first picture shown. The row is queried again if the cursor was closed, and
     * only non-blank image URLs become extras; a row with only img1 and img3 set sends img1Url and
     * img3Url.
     */
    private void openGallery(int page) {
        if (cursor.isClosed()) {
            cursor = ApplicationDatabase.getApplication(packageName);
            cursor.moveToFirst();
        }
        Intent in = new Intent(getActivity(), GalleryActivity.class);
        in.putExtra("currentItem", page);
        String imgLink = cursor.getString(cursor.getColumnIndex("img1"));
        if (imgLink != null && !imgLink.trim().equals("")) in.putExtra("img1Url", imgLink);
        imgLink = cursor.getString(cursor.getColumnIndex("img2"));
        if (imgLink != null && !imgLink.trim().equals("")) in.putExtra("img2Url", imgLink);
        imgLink = cursor.getString(cursor.getColumnIndex("img3"));
        if (imgLink != null && !imgLink.trim().equals("")) in.putExtra("img3Url", imgLink);
        imgLink = cursor.getString(cursor.getColumnIndex("img4"));
        if (imgLink != null && !imgLink.trim().equals("")) in.putExtra("img4Url", imgLink);
        imgLink = cursor.getString(cursor.getColumnIndex("img5"));
        if (imgLink != null && !imgLink.trim().equals("")) in.putExtra("img5Url", imgLink);
        startActivity(in);
        getActivity().overridePendingTransition(R.anim.like_grow, R.anim.like_reduce);
    }

    @Override
    public final void onRefresh() {
        if (refreshTask != null) refreshTask.cancel(true);
        refreshTask = new CommentsLoadTask(this);
        refreshTask.execute();
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
    }
}

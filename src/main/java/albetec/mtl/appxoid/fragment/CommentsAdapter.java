/*
 * Builds the rows of an app details list and handles their clicks, touches and comment posting
 * results, reading all its state from the owning AppDetailsFragment: the app cursor, the comments
 * cursor, the login flag and the addNewComment flag. Rows 0 to 4 are fixed (description, divider,
 * screenshots, divider, comment header). Row 5 is the new comment form, but only while
 * addNewComment is set; after it come one row per stored comment and then a bottom row. getView
 * picks each layout from that position scheme and binds it. onClick shows the form, checks and
 * posts a comment, or starts Google+ sign-in, and onSuccess or onError takes the post result.
 */
package albetec.mtl.appxoid.fragment;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusShare;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.activities.DrawerActivity;
import albetec.mtl.appxoid.database.CommentListener;
import albetec.mtl.appxoid.database.PostCommentTask;
import albetec.mtl.appxoid.ui.fonts.RobotoCheckBox;
import albetec.mtl.appxoid.ui.fonts.RobotoEditText;
import albetec.mtl.appxoid.ui.fonts.RobotoTextView;
import albetec.mtl.appxoid.util.AppUtils;

/**
 * Acts as the click listener for the sign-in, new comment and send buttons, as the touch listener
 * for screenshots, and as the CommentListener handed to PostCommentTask.
 */
final class CommentsAdapter extends BaseAdapter implements OnClickListener,
		OnTouchListener, CommentListener {
	/**
	 * Owning fragment; every cursor, flag and view the adapter reads or changes lives on it.
	 */
	final AppDetailsFragment detailsFragment;

	// View types
	private final int viewTypeDescription = 0;
	private final int viewTypeDivider = 1;
	private final int viewTypeScreens = 2;

	CommentsAdapter(AppDetailsFragment fragment) {
		detailsFragment = fragment;
	}

	/**
	 * Each call inflates a fresh row and tags it with a new holder; convertView is not used.
	 * Worked layout choice with 3 comments and no form: getCount is 9. Positions 5 to 7 give 5-3,
	 * 6-3 and 7-3, all below 5, so they are comment rows bound to cursor rows 0 to 2. Position 8
	 * gives 8-3 = 5, so it is the bottom row.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final CommentViewHolder holder = new CommentViewHolder();

		// Prepare the view
		int layout = 0;
		final LayoutInflater inflater = LayoutInflater.from(detailsFragment.getActivity());
		switch (position) {
		case 0:
			layout = R.layout.detailsapp_description;
			break;
		case 1:
			layout = R.layout.detailsapp_divider;
			break;
		case 2:
			layout = R.layout.detailsapp_screens;
			break;
		case 3:
			layout = R.layout.detailsapp_divider;
			break;
		case 4:
			// Without usable Google Play services, the comment header uses a layout that has no
			// sign-in controls.
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(detailsFragment
					.getActivity()) != ConnectionResult.SUCCESS) {
				layout = R.layout.detailsapp_comments_without_signin;
			} else {
				layout = R.layout.detailsapp_comments;
			}
			break;
		// Position 5 is the form only while addNewComment is set; otherwise it falls through and
		// is handled like any later position.
		case 5:
			if (detailsFragment.addNewComment) {
				layout = R.layout.detailsapp_add_new_comment;
				break;
			}
		// Comment rows start at 6 when the form is shown and at 5 when it is not. Once position
		// minus the comment count reaches that offset, the row is the bottom one. A null comments
		// cursor makes every row from here the bottom row.
		default:
			if (detailsFragment.likesCursor == null) {
				layout = R.layout.detailsapp_comments_bottom;
			} else if (position
					- detailsFragment.likesCursor.getCount() >= (detailsFragment.addNewComment ? 6
					: 5)) {
				layout = R.layout.detailsapp_comments_bottom;
			} else {
				layout = R.layout.detailsapp_comment;
			}
			break;
		}

		final View v = inflater.inflate(layout, null);
		// Each lookup returns null when the chosen layout lacks that view, and later code uses
		// these nulls to tell the row kinds apart.
		holder.description = (RobotoTextView) v.findViewById(R.id.additionalContent);
		holder.image1 = (ImageView) v.findViewById(R.id.img1);
		holder.image2 = (ImageView) v.findViewById(R.id.img2);
		holder.image3 = (ImageView) v.findViewById(R.id.img3);
		holder.image4 = (ImageView) v.findViewById(R.id.img4);
		holder.image5 = (ImageView) v.findViewById(R.id.img5);
		v.setTag(holder);

		// Connection button
		if (v.findViewById(R.id.sign_in_button) != null) {
			// Add action listeners
			if (detailsFragment.loggedIn) {
				// Only the comment header with sign-in has these buttons. Logged-in users get the
				// new comment button, and INVISIBLE keeps the sign-in button's space in the row.
				v.findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.new_comment).setVisibility(View.VISIBLE);
				v.findViewById(R.id.new_comment).setOnClickListener(this);
			} else {
				v.findViewById(R.id.new_comment).setVisibility(View.GONE);
				v.findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
				v.findViewById(R.id.sign_in_button).setOnClickListener(this);
			}
		}

		// commentNew exists both in the form and in comment rows, so both kinds of row get the
		// focus listener.
		if (v.findViewById(R.id.commentNew) != null) {
			v.findViewById(R.id.commentNew).setOnFocusChangeListener(new CommentFocusListener(this));
		}

		// An avatar marks either the form or a comment row. The form's send button carries the
		// form root as its tag, so onClick and onError can reach the text field and the progress
		// bar.
		if (v.findViewById(R.id.avatar) != null) {
			if (detailsFragment.addNewComment && position == 5) {
				v.findViewById(R.id.send).setOnClickListener(this);
				v.findViewById(R.id.send).setTag(v);
			} else {
				// Comment rows follow the fixed rows and the optional form, so the cursor row is
				// the position minus 6 or minus 5. For example, with the form shown, position 6
				// reads comment 0.
				detailsFragment.likesCursor.moveToPosition(position
						- (detailsFragment.addNewComment ? 6 : 5));
				RobotoTextView tv = (RobotoTextView) v.findViewById(R.id.commentNew);
				tv.setText(detailsFragment.likesCursor.getString(detailsFragment.likesCursor.getColumnIndex("comment")));
				ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
				final String userIcon = detailsFragment.likesCursor.getString(detailsFragment.likesCursor
						.getColumnIndex("user_icon"));
				final String userUrl = detailsFragment.likesCursor.getString(detailsFragment.likesCursor
						.getColumnIndex("user_url"));
				// An empty icon URL shows the default avatar. Otherwise the view is cleared first,
				// so the loaded bitmap arrives on an empty view.
				if (!TextUtils.isEmpty(userIcon)) {
					avatar.setImageDrawable(null);
					detailsFragment.imageLoader.displayImage(userIcon, avatar,
							new AvatarImageListener(this));
				} else {
					avatar.setImageResource(R.drawable.default_avatar);
				}
				// A click opens the author's profile URL; UrlClickListener does nothing when that
				// URL is empty.
				avatar.setOnClickListener(new UrlClickListener(this, userUrl));

				// getString needs the fragment attached to its activity, so otherwise the author
				// line stays as inflated.
				if (detailsFragment.isAdded()) {
					// Smartphones pass only the user name to comment_date. Larger screens also
					// pass a relative date, lowercased, and both values are HTML-escaped before
					// Html.fromHtml renders the string.
					if (AppUtils.isSmartphone(detailsFragment.getActivity())) {
						tv = (RobotoTextView) v.findViewById(R.id.author);
						tv.setText(detailsFragment.getString(R.string.comment_date,
								detailsFragment.likesCursor.getString(detailsFragment.likesCursor
										.getColumnIndex("user_name"))));
					} else {
						tv = (RobotoTextView) v.findViewById(R.id.author);
						// The 1000 ms minimum resolution lets recent comments read at second
						// granularity, such as "30 seconds ago".
						String date = DateUtils
								.getRelativeTimeSpanString(
										detailsFragment.likesCursor.getLong(detailsFragment.likesCursor
												.getColumnIndex("date")),
										System.currentTimeMillis(), 1000)
								.toString().toLowerCase();
						String userName = detailsFragment.likesCursor.getString(detailsFragment.likesCursor
								.getColumnIndex("user_name"));
						tv.setText(Html
								.fromHtml(detailsFragment.getString(
										R.string.comment_date,
										userName == null ? null : TextUtils.htmlEncode(userName),
										TextUtils.htmlEncode(date))));
					}
				}
			}
		}

		// On KitKat and later, when the transparent interface preference is on (it defaults to
		// true), the bottom view's margin is set to the platform's navigation_bar_height
		// dimension. getIdentifier returns 0 when the platform has no such dimension, which leaves
		// the margin unchanged. The cast requires the bottom view to sit in a FrameLayout.
		final View bottomView = v.findViewById(R.id.bottom);
		if (bottomView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& PreferenceManager.getDefaultSharedPreferences(detailsFragment.getActivity())
						.getBoolean(
								detailsFragment.getString(R.string.interfaceTransparent_key),
								true) == true) {
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
			int resourceId = detailsFragment.getActivity().getResources()
					.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				params.bottomMargin = detailsFragment.getActivity().getResources()
						.getDimensionPixelSize(resourceId);
			}
		}

		// Bind the data
		if (detailsFragment.cursor.getCount() != 0) {
			// Nothing is bound while the app cursor is empty. The holder fields tell the row kind:
			// a description view means the description row, and img1 means the screenshots row.
			try {
				if (holder.description != null) {
					// The stored content is HTML, and LinkMovementMethod makes its links
					// clickable.
					holder.description.setText(Html.fromHtml(detailsFragment.cursor.getString(detailsFragment.cursor
							.getColumnIndex("additionnal_content"))));
					holder.description.setMovementMethod(LinkMovementMethod.getInstance());
				} else if (holder.image1 != null) {

					// All five slots follow the same rule. A non-blank URL is loaded into its
					// slot, with clicks going to the fragment and touches to onTouch for the press
					// tint. A null or blank URL hides the slot.
					String url = detailsFragment.cursor.getString(detailsFragment.cursor
							.getColumnIndex("img1"));
					if (url != null && !url.trim().equals("")) {
						detailsFragment.imageLoader.displayImage(
								url,
								holder.image1, new Image1Listener(this));
						holder.image1.setOnClickListener(detailsFragment);
						holder.image1
								.setOnTouchListener(this);
					} else {
						holder.image1.setVisibility(View.GONE);
					}
					url = detailsFragment.cursor.getString(detailsFragment.cursor
							.getColumnIndex("img2"));
					if (url != null && !url.trim().equals("")) {
						detailsFragment.imageLoader.displayImage(
								url,
								holder.image2, new Image2Listener(this));
						holder.image2.setOnClickListener(detailsFragment);
						holder.image2
								.setOnTouchListener(this);
					} else {
						holder.image2.setVisibility(View.GONE);
					}
					url = detailsFragment.cursor.getString(detailsFragment.cursor
							.getColumnIndex("img3"));
					if (url != null && !url.trim().equals("")) {
						detailsFragment.imageLoader.displayImage(
								url,
								holder.image3, new Image3Listener(this));
						holder.image3.setOnClickListener(detailsFragment);
						holder.image3
								.setOnTouchListener(this);
					} else {
						holder.image3.setVisibility(View.GONE);
					}
					url = detailsFragment.cursor.getString(detailsFragment.cursor
							.getColumnIndex("img4"));
					if (url != null && !url.trim().equals("")) {
						detailsFragment.imageLoader.displayImage(
								url,
								holder.image4, new Image4Listener(this));
						holder.image4.setOnClickListener(detailsFragment);
						holder.image4
								.setOnTouchListener(this);
					} else {
						holder.image4.setVisibility(View.GONE);
					}
					url = detailsFragment.cursor.getString(detailsFragment.cursor
							.getColumnIndex("img5"));
					if (url != null && !url.trim().equals("")) {
						detailsFragment.imageLoader.displayImage(
								url,
								holder.image5, new Image5Listener(this));
						holder.image5.setOnClickListener(detailsFragment);
						holder.image5
								.setOnTouchListener(this);
					} else {
						holder.image5.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// A failure while binding is only logged, so the row can be returned partly
				// filled.
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * The loop body runs for every click except the sign-in button while the Google+ client is
	 * disconnected; that case goes straight to the sign-in steps after the loop. A sign-in click
	 * while connected reaches the disconnect branch below. After that the loop test is made again,
	 * and once the client reports disconnected, the click falls through to sign-in.
	 */
	@Override
	public final void onClick(View v) {
		// Everything but a click on the sign-in button while disconnected
		while (v.getId() != R.id.sign_in_button
				|| ((DrawerActivity) detailsFragment.getActivity()).plusClient.isConnected()) {
			// The first click shows the form: the flag is set and the list is rebuilt, so position
			// 5 becomes the form. A second click while the form is shown changes nothing.
			if (v.getId() == R.id.new_comment) {
				CommentsAdapter adapter = detailsFragment.adapter;
				boolean update;
				if (adapter.detailsFragment.addNewComment) {
					update = false;
				} else {
					adapter.detailsFragment.addNewComment = true;
					adapter.notifyDataSetChanged();
					update = true;
				}
				// With no comments, the form sits just above the bottom row, so the list scrolls
				// to the last row; for example, count 7 selects position 6.
				if (update && detailsFragment.likesCursor != null
						&& detailsFragment.likesCursor.getCount() == 0) {
					detailsFragment.listView.setSelection(detailsFragment.adapter.getCount() - 1);
				}
				return;
			}
			if (v.getId() != R.id.send) {
				// Disconnect, then sign in again
				((DrawerActivity) detailsFragment.getActivity()).plusClient.disconnect();
				((DrawerActivity) detailsFragment.getActivity()).signIn(detailsFragment);
				continue;
			}
			// The send button's tag is the form root, set in getView.
			RobotoEditText comment = (RobotoEditText) ((ViewGroup) v.getTag())
					.findViewById(R.id.commentNew);
			String commentValidated = comment.getText()
					.toString().trim();
			// An empty or whitespace-only comment is not posted, and the field shakes instead. The
			// shake is four 100 ms horizontal moves starting at 0, 100, 200 and 300 ms: the first
			// runs from -5 to 5 pixels and the rest swing between 10 and -10, 400 ms in all.
			if (commentValidated.length() == 0) {
				comment = (RobotoEditText) ((ViewGroup) v.getTag())
						.findViewById(R.id.commentNew);
				final AnimationSet anim = new AnimationSet(true);
				anim.setFillEnabled(true);
				TranslateAnimation translate = new TranslateAnimation(-5f, 5f,
						0, 0);
				translate.setDuration(100);
				anim.addAnimation(translate);
				translate = new TranslateAnimation(10f, -10f, 0, 0);
				translate.setDuration(100);
				translate.setStartOffset(100);
				anim.addAnimation(translate);
				translate = new TranslateAnimation(-10f, 10f, 0, 0);
				translate.setDuration(100);
				translate.setStartOffset(200);
				anim.addAnimation(translate);
				translate = new TranslateAnimation(10f, -10f, 0, 0);
				translate.setDuration(100);
				translate.setStartOffset(300);
				anim.addAnimation(translate);
				comment.startAnimation(anim);
			} else {
				comment = (RobotoEditText) ((ViewGroup) v.getTag()).findViewById(R.id.commentNew);
				// The field stays disabled and the progress bar shows while the post runs; onError
				// gives the form back.
				comment.setEnabled(false);
				((ProgressBar) ((ViewGroup) v.getTag()).findViewById(R.id.progressBar))
						.setVisibility(View.VISIBLE);
				// When the Google+ box is checked, a share dialog for the app's catalog page is
				// started with request code 0. The post below runs whether or not the share
				// happens.
				if (((RobotoCheckBox) ((ViewGroup) v.getTag()).findViewById(R.id.postOnGPlus)).isChecked()) {
					final PlusShare.Builder builder = new PlusShare.Builder(
							detailsFragment.getActivity(),
							((DrawerActivity) detailsFragment
									.getActivity()).plusClient);
					// The link is the catalog base URL from resources followed by the app's
					// package name.
					String shareUrl = detailsFragment.getString(R.string.url_appxoid_apps)
							+ detailsFragment.cursor.getString(detailsFragment.cursor
									.getColumnIndex("pname"));
					builder.addCallToAction("DOWNLOAD", Uri.parse(shareUrl), "http://www.appcatalog.example");
					builder.setContentUrl(Uri.parse(shareUrl));
					builder.setText(commentValidated + "\n" + shareUrl);
					detailsFragment.startActivityForResult(builder.getIntent(), 0);
				}
				// The adapter is passed as the CommentListener, so the result arrives in onSuccess
				// or onError. The user id is read from preferences and is empty when none is
				// stored.
				final PostCommentTask task = new PostCommentTask(
						this);
				task.execute(detailsFragment.packageName,
						commentValidated,
						PreferenceManager.getDefaultSharedPreferences(detailsFragment.getActivity())
								.getString("user_id", ""));
			}
			return;
		}

		// Sign in
		if (((DrawerActivity) detailsFragment.getActivity()).connectionResult == null) {
			((DrawerActivity) detailsFragment.getActivity()).progressDialog.show();
		} else {
			// When a connection result is stored, its resolution is started; if that throws, the
			// result is cleared and the client reconnects. When none is stored, only the progress
			// dialog is shown.
			try {
				// 9000: request code for resolving the connection error
				((DrawerActivity) detailsFragment.getActivity()).connectionResult
						.startResolutionForResult(detailsFragment.getActivity(), 9000);
			} catch (Exception e) {
				// Try reconnecting
				((DrawerActivity) detailsFragment.getActivity()).connectionResult = null;
				((DrawerActivity) detailsFragment.getActivity()).plusClient.connect();
			}
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent m) {
		// ACTION_DOWN tints the pressed screenshot by multiplying it with the pressed color, and
		// any other action, moves included, clears the tint. Returning false leaves the event to
		// the click listener.
		switch (m.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((ImageView) v).setColorFilter(detailsFragment.getResources().getColor(R.color.pressed_actionbar),
					PorterDuff.Mode.MULTIPLY);
			break;
		default:
			((ImageView) v).clearColorFilter();
		}
		return false;
	}

	@Override
	public final void onSuccess() {
		// Clearing the flag drops the form row. The reload replaces the comments cursor, and its
		// onPostExecute rebuilds the list with the new comment.
		detailsFragment.addNewComment = false;

		// Reload the lists
		final CommentsLoadTask task = new CommentsLoadTask(detailsFragment);
		task.execute();
	}

	@Override
	public final void onError() {
		// Failures while showing the notice, or with the form scrolled away (a new one is built
		// when it comes back), are ignored.
		try {
			// The notice text comes from post_not_sended and is shown in the alert style.
			final Crouton crouton = Crouton.makeText(detailsFragment.getActivity(),
					detailsFragment.getString(R.string.post_not_sended), Style.ALERT);
			crouton.show();
			// The form is given back, its text kept, to be edited and sent again.
			final ViewGroup form = (ViewGroup) detailsFragment.listView.findViewById(R.id.send).getTag();
			form.findViewById(R.id.commentNew).setEnabled(true);
			form.findViewById(R.id.progressBar).setVisibility(View.GONE);
		} catch (final Exception e) {

		}
	}

	@Override
	public final int getCount() {
		// The six fixed rows are the five header rows plus the bottom row. For example, 3 comments
		// with the form shown gives 6 + 3 + 1 = 10.
		int count = 6;

		// Comments
		if (detailsFragment.likesCursor != null) {
			count += detailsFragment.likesCursor.getCount();
		}

		// "Add a comment"
		if (detailsFragment.addNewComment) {
			count += 1;
		}

		return count;
	}

	/**
	 * Rows are built by position from the fragment's cursors, so no item object or id is provided.
	 */
	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int id) {
		return 0;
	}
}

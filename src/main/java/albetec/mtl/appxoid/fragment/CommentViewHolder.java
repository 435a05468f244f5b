/*
 * Holds the row views that getView looks up: a description text and five screenshot image slots.
 */
package albetec.mtl.appxoid.fragment;

import android.widget.ImageView;

import albetec.mtl.appxoid.ui.fonts.RobotoTextView;

final class CommentViewHolder {
	RobotoTextView description;
	ImageView image1;
	ImageView image2;
	ImageView image3;
	ImageView image4;
	ImageView image5;
}

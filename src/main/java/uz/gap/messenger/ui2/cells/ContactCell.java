/*
 * Builds a flat, clickable contact card in code with the same geometry as the call-log cell: a
 * 64dp avatar at the left and a 64dp-tall text block beside it. The text block stacks a 16sp title
 * above a 14sp subtitle. The cell only lays out views and binds no data; each child gets an id so
 * it can be found later with findViewById.
 */
package uz.gap.messenger.ui2.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;

import uz.gap.messenger.R;
import uz.gap.messenger.ext.MathUtils;
import uz.gap.messenger.ext.ViewUtils;
import uz.gap.messenger.ui.base.BaseTextView;

public final class ContactCell extends MaterialCardView {

	public ContactCell( Context context, AttributeSet attributeSet, int defStyleAttr) {

		super(context, attributeSet, defStyleAttr);
		setClickable(true);
		setPreventCornerOverlap(false);
		setCardElevation(0);

		AppCompatImageView imageViewAvatar = new AppCompatImageView(context);
		imageViewAvatar.setId(R.id.imageViewAvatar);
		imageViewAvatar.setPadding(MathUtils.dp(imageViewAvatar, 8), MathUtils.dp(imageViewAvatar, 8), MathUtils.dp(imageViewAvatar, 8), MathUtils.dp(imageViewAvatar, 8));
		addView(imageViewAvatar, new FrameLayout.LayoutParams(MathUtils.dp(this, 64), MathUtils.dp(this, 64)));

		FrameLayout linearLayout = new FrameLayout(context);

		BaseTextView textViewTitle = new BaseTextView(context);
		textViewTitle.setId(R.id.textViewTitle);
		textViewTitle.setGravity(Gravity.BOTTOM);
		textViewTitle.setPadding(0, 0, 0, MathUtils.dp(textViewTitle, 2));
		textViewTitle.setTextSizeSp(16);
		// The title takes the upper 36dp, with its text held to the bottom edge and lifted by 2dp
		// of padding.
		linearLayout.addView(textViewTitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MathUtils.dp(linearLayout, 36)));

		BaseTextView textViewSubtitle = new BaseTextView(context);
		textViewSubtitle.setId(R.id.textViewSubtitle);
		textViewSubtitle.setGravity(Gravity.TOP);
		textViewSubtitle.setTextSizeSp(14);
		textViewSubtitle.setTextColor(ViewUtils.getColor(textViewSubtitle, R.color.colorBlack87));
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MathUtils.dp(linearLayout, 28));
		// The subtitle starts where the title ends and takes 28dp, with its text at the top.
		// Together the two fill 36 + 28 = 64dp, matching the avatar height.
		layoutParams2.topMargin = MathUtils.dp(linearLayout, 36);
		linearLayout.addView(textViewSubtitle, layoutParams2);


		// The text block starts 72dp from the left, past the 64dp avatar plus an 8dp gap, and
		// keeps 16dp free on the right.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MathUtils.dp(this, 64));
		layoutParams.leftMargin = MathUtils.dp(this, 72);
		layoutParams.rightMargin = MathUtils.dp(this, 16);
		addView(linearLayout, layoutParams);
	}

	public ContactCell( Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}
}

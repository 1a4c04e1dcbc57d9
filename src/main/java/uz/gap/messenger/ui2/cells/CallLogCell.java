/*
 * Builds a flat, clickable call-history card in code and fills it from a CallLog entry. The
 * constructor places a 64dp avatar at the left and two 32dp text rows to its right, and gives each
 * child an id. bindCall finds the children by those ids and sets the name, date, direction arrow,
 * outcome text and avatar. Each binding gets its own avatarRebind subject. Binding the cell again
 * completes the old subject, which cuts off the previous entry's avatar download before the new
 * one starts.
 */
package uz.gap.messenger.ui2.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;

import java.io.File;

import kotlin.NoWhenBranchMatchedException;

import uz.gap.messenger.R;
import uz.gap.messenger.call.CallDiscardReason;
import uz.gap.messenger.dataLayer.callLogs.CallLog;
import uz.gap.messenger.ext.MathUtils;
import uz.gap.messenger.ext.MessengerUtils;
import uz.gap.messenger.ext.Reactives;
import uz.gap.messenger.ext.TimeFormatKt;
import uz.gap.messenger.ext.ViewUtils;
import uz.gap.messenger.thumbnail.CircleTransformation;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.base.BaseTextView;
import uz.gap.messenger.ui.components.AvatarDrawable;

public final class CallLogCell extends MaterialCardView {

	// Completes when the cell is bound again, ending the avatar download of the previous entry.
	private CompletableSubject avatarRebind;

	public CallLogCell( Context context, AttributeSet attributeSet, int defStyleAttr) {

		super(context, attributeSet, defStyleAttr);
		// Elevation is zero and the content gets no extra padding for the rounded corners, so the
		// card looks flat. Every child is placed with FrameLayout offsets given in dp.
		setClickable(true);
		setPreventCornerOverlap(false);
		setCardElevation(0);

		// The avatar fills the top-left 64x64dp square, and the 8dp padding on each side leaves
		// 48dp for the image itself.
		AppCompatImageView imageViewAvatar = new AppCompatImageView(context);
		imageViewAvatar.setId(R.id.imageViewAvatar);
		imageViewAvatar.setPadding(MathUtils.dp(imageViewAvatar, 8), MathUtils.dp(imageViewAvatar, 8), MathUtils.dp(imageViewAvatar, 8), MathUtils.dp(imageViewAvatar, 8));
		addView(imageViewAvatar, new FrameLayout.LayoutParams(MathUtils.dp(this, 64), MathUtils.dp(this, 64)));

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.END);

		BaseTextView textViewTitle = new BaseTextView(context);
		textViewTitle.setId(R.id.textViewTitle);
		textViewTitle.setGravity(Gravity.BOTTOM);
		textViewTitle.setPadding(0, 0, 0, MathUtils.dp(textViewTitle, 2));
		TextViewCompat.setTextAppearance(textViewTitle, R.style.TextAppearance_AppCompat_Body2);
		// Width 0 with weight 1 and height -1 (MATCH_PARENT) gives the title all the width the
		// wrap-content date leaves over, at full row height. The extra 8dp margin starts the title
		// at 72 + 8 = 80dp.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, -1, 1);
		layoutParams1.leftMargin = MathUtils.dp(linearLayout, 8);
		linearLayout.addView(textViewTitle, layoutParams1);

		BaseTextView textViewDate = new BaseTextView(context);
		textViewDate.setId(R.id.textViewDate);
		textViewDate.setGravity(Gravity.BOTTOM);
		textViewDate.setPadding(0, 0, 0, MathUtils.dp(textViewDate, 2));
		textViewDate.setTextSizeSp(12);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.addView(textViewDate, layoutParams2);

		// The top row is 32dp tall and starts 72dp from the left, just past the avatar. It keeps
		// 16dp free on the right.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MathUtils.dp(this, 32));
		layoutParams.leftMargin = MathUtils.dp(this, 72);
		layoutParams.rightMargin = MathUtils.dp(this, 16);

		addView(linearLayout, layoutParams);


		LinearLayout bottomLayout = new LinearLayout(context);

		AppCompatImageView imageViewStatus = new AppCompatImageView(context);
		imageViewStatus.setId(R.id.imageViewStatus);
		// The drawable points up and to the right; bindCall rotates it for incoming calls.
		imageViewStatus.setImageResource(R.drawable.ic_arrow_top_right);

		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(MathUtils.dp(bottomLayout, 16), MathUtils.dp(bottomLayout, 16));
		layoutParams3.gravity = Gravity.CENTER_VERTICAL;
		layoutParams3.rightMargin = MathUtils.dp(bottomLayout, 4);

		bottomLayout.addView(imageViewStatus, layoutParams3);

		BaseTextView textViewSubTitle = new BaseTextView(context);
		textViewSubTitle.setId(R.id.textViewSubTitle);
		textViewSubTitle.setGravity(Gravity.TOP);
		textViewSubTitle.setPadding(0, MathUtils.dp(textViewSubTitle, 2), 0, 0);

		bottomLayout.addView(textViewSubTitle, new LinearLayout.LayoutParams(0, -1, 1));


		// The bottom row uses the same side margins and is pushed down 32dp, so the two 32dp rows
		// stack to the 64dp avatar height.
		FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MathUtils.dp(this, 32));
		layoutParams4.leftMargin = MathUtils.dp(this, 72);
		layoutParams4.topMargin = MathUtils.dp(this, 32);
		layoutParams4.rightMargin = MathUtils.dp(this, 16);
		addView(bottomLayout, layoutParams4);
	}

	public CallLogCell( Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	/**
	 * This touches views, so it must run on the main thread. Each call overwrites every field the
	 * previous binding set, which lets a recycled cell be reused safely.
	 */
	public final void bindCall( CallLog callLog,  LifecycleOwner lifecycleOwner){
		BaseTextView textViewTitle = findViewById(R.id.textViewTitle);
		if(textViewTitle != null) textViewTitle.setText(callLog.getUser().getName());

		BaseTextView textViewDate = findViewById(R.id.textViewDate);
		if(textViewDate != null) textViewDate.setText(MessengerUtils.formatMessageDate(callLog.getDate()));

		AppCompatImageView imageViewStatus = findViewById(R.id.imageViewStatus);
		if(imageViewStatus != null){

			// A rotation of 0 keeps the up-right arrow for outgoing calls; 180 turns it to point
			// down-left for incoming calls.
			imageViewStatus.setRotation(callLog.isOutgoing() ? 0 : 180);
			// The arrow is green only when either side hung up. Missed, busy, disconnected and
			// unknown calls turn it red.
			imageViewStatus.setColorFilter(ViewUtils.getColor(imageViewStatus, callLog.getDiscardReason() == CallDiscardReason.HANGUP || callLog.getDiscardReason() == CallDiscardReason.REMOTE_HANGUP ? R.color.colorGreen : R.color.colorRed));
		}

		BaseTextView textViewSubTitle = findViewById(R.id.textViewSubTitle);
		if(textViewSubTitle != null){
			String str;
			// Both missed variants share one label. An enum value not listed here falls to default
			// and throws.
			switch ( callLog.getDiscardReason() ){
				case MISSED:
				case MISSED_TIMEOUT: str = "Missed"; break;
				case HANGUP: str = "Hangup"; break;
				case REMOTE_HANGUP: str = "Remote hang up"; break;
				case DISCONNECT: str = "Disconnected"; break;
				case BUSY: str = "Busy"; break;
				case UNKNOWN: str = "Unknown"; break;
				default: throw new NoWhenBranchMatchedException();
			}

			// A call that connected also shows how long it lasted, e.g. "Hangup, 01:05".
			textViewSubTitle.setText(callLog.getDuration() > 0 ? str + ", " + TimeFormatKt.formatDuration(callLog.getDuration()) : str);
		}

		AppCompatImageView imageViewAvatar = findViewById(R.id.imageViewAvatar);
		if(imageViewAvatar != null){

			// The previous subject is completed first so that its takeUntil stops the old entry's
			// download. A fresh subject is then created for this binding.
			if(avatarRebind != null) avatarRebind.onComplete();
			avatarRebind = CompletableSubject.create();
			// This also drops any Picasso load still pending on this view from an earlier binding.
			Picasso.get().cancelRequest(imageViewAvatar);

			Context context = getContext();
			// The user's avatar drawable shows at once and becomes the placeholder for the photo
			// load below. A user without a photo keeps only this drawable.
			AvatarDrawable avatarDrawable = new AvatarDrawable(context);
			avatarDrawable.setUser(callLog.getUser());
			imageViewAvatar.setImageDrawable(avatarDrawable);

			if(callLog.getUser().getPhoto() != null){
				// Cached photos load right away, others are downloaded first
				if(RemoteFilesManager.INSTANCE.isAlreadyCached(callLog.getUser().getPhoto().getFile())){
					// A cached photo is loaded straight from its cache file with the same circle
					// transform and placeholder that AvatarFileLoader uses.
					RequestCreator requestCreator = Picasso.get().load(callLog.getUser().getPhoto().getFile().getCacheFile());
					requestCreator.transform(new CircleTransformation());
					requestCreator.placeholder(imageViewAvatar.getDrawable());
					requestCreator.into(imageViewAvatar);
				}
				else {
					// The download runs on the io scheduler and delivers on the main thread, where
					// Picasso's into() must be called. takeUntil stops waiting once this cell is
					// bound again.
					Single<File> fileSingle = RemoteFilesManager.INSTANCE.download(callLog.getUser().getPhoto().getFile(), RemoteFilesManager.FileType.PHOTO)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.takeUntil(avatarRebind);

					// The Single is also wrapped with the lifecycle owner through
					// disposeSingleOnDestroy. The downloaded file goes to AvatarFileLoader, which
					// draws it into the avatar view.
					Reactives.safeSubscribe(Reactives.disposeSingleOnDestroy(fileSingle, lifecycleOwner),
							new AvatarFileLoader(imageViewAvatar), null);
				}
			}
		}
	}

}

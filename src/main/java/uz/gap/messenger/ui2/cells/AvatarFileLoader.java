/*
 * Loads an avatar image file into one image view with Picasso, clipped to a circle. It is an
 * RxJava Consumer, so it can receive the file as soon as a download finishes.
 */
package uz.gap.messenger.ui2.cells;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.functions.Consumer;

import java.io.File;

import uz.gap.messenger.thumbnail.CircleTransformation;

final class AvatarFileLoader<T> implements Consumer<File> {

	final AppCompatImageView view;

	AvatarFileLoader(AppCompatImageView view) {
		this.view = view;
	}

	@Override
	public final void accept( File file) {

		RequestCreator requestCreator = Picasso.get().load(file);
		requestCreator.transform(new CircleTransformation());
		// The view's current drawable stays visible until the file has decoded.
		requestCreator.placeholder(view.getDrawable());
		requestCreator.into(view);
	}
}

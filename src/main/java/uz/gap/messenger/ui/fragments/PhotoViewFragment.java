package uz.gap.messenger.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;
import uz.gap.messenger.R;
import uz.gap.messenger.ext.ContextExtKt;
import uz.gap.messenger.ext.Reactives;
import uz.gap.messenger.ext.ViewExtKt;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.thumbnail.BitmapHunter;
import uz.gap.messenger.thumbnail.PicturesHydraHead;
import uz.gap.messenger.ui.base.BackPressHandler;
import uz.gap.messenger.ui.base.BaseFragment;

public final class PhotoViewFragment extends BaseFragment implements BackPressHandler {
    private PhotoView photoView;
    private PhotoAttachment.PhotoFile photo;
    private String galleryPhoto;
    private boolean isGalley;
    private Animator animator;
    // Bounds of the thumbnail the photo is opened from, falling back to an empty rect
    private final kotlin.Lazy source$delegate = kotlin.LazyKt.lazy(new Function0<Rect>() {
        @Override
        public final Rect invoke() {
            Bundle arguments = PhotoViewFragment.this.getArguments();
            if (arguments != null) {
                Rect source = (Rect) arguments.getParcelable("source");
                if (source != null) {
                    return source;
                }
            }
            return new Rect();
        }
    });
    private HashMap viewCache;
    static final kotlin.reflect.KProperty[] $$delegatedProperties = new kotlin.reflect.KProperty[] {kotlin.jvm.internal.Reflection.property1(
            new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(PhotoViewFragment.class), "source", "getSource()Landroid/graphics/Rect;"))};
    public static final PhotoViewFragment.Companion Companion = new PhotoViewFragment.Companion(null);

    public void unbindViews() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindViews();
    }

    private final Rect getSource() {
        kotlin.Lazy lazy = this.source$delegate;
        kotlin.reflect.KProperty property = $$delegatedProperties[0];
        return (Rect) lazy.getValue();
    }

    @Override
    public boolean onBackPressed() {
        Animator animator = this.animator;
        if (animator != null && animator.isRunning()) {
            animator.removeAllListeners();
            animator.cancel();
            androidx.fragment.app.FragmentManager fragmentManager = this.getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
            return true;
        } else {
            PhotoView view = this.photoView;
            if (view != null) {
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                view.setAlpha(1.0F);
                ObjectAnimator backgroundColor = ObjectAnimator.ofInt(this.getView(), "backgroundColor", new int[]{-16777216, 0});
                backgroundColor.setEvaluator(com.google.android.material.animation.ArgbEvaluatorCompat.getInstance());
                AnimatorSet it = new AnimatorSet();
                // Shrink the photo back to the width of the thumbnail it was opened from
                float scale = getSource().width() * 1.0F / view.getWidth();
                it.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{view.getScaleX(), scale}), ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{view.getScaleY(), scale}), ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{view.getAlpha(), 0.0F}), backgroundColor);
                it.setInterpolator(new AccelerateDecelerateInterpolator());
                it.setDuration(210L);
                it.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        androidx.fragment.app.FragmentManager fragmentManager = PhotoViewFragment.this.getFragmentManager();
                        if (fragmentManager != null) {
                            fragmentManager.popBackStack();
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                it.start();
                this.animator = it;
            }

            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout layout = new FrameLayout(context);
        PhotoView photoView = new PhotoView(context);
        AppCompatImageView backButton = new AppCompatImageView(context);
        backButton.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_arrow_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PhotoViewFragment.this.onBackPressed();
            }
        });
        int iconSize = ViewExtKt.dpToPx(context, 24);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.START | Gravity.TOP);
        int iconMargin = ViewExtKt.dpToPx(context, 16);
        iconParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
        backButton.setLayoutParams(iconParams);
        layout.addView(photoView, new FrameLayout.LayoutParams(-1, -1));
        layout.addView(backButton);
        this.photoView = photoView;
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Resources resources = view.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        Bundle arguments = this.getArguments();
        boolean gallery;
        if (arguments != null) {
            gallery = arguments.getBoolean("isGallery", false);
        } else {
            gallery = false;
        }

        this.isGalley = gallery;
        if (!this.isGalley) {
            arguments = this.getArguments();
            if (arguments != null) {
                this.photo = (PhotoAttachment.PhotoFile) arguments.getParcelable("photo");
            } else {
                this.photo = null;
            }
            PhotoAttachment.PhotoFile photo = this.photo;
            if (photo != null) {
                io.reactivex.Single bitmapSource = Reactives.disposeSingleOnDestroy(PicturesHydraHead.INSTANCE.load(photo, new BitmapHunter.BitmapRequestOptions(screenWidth, 0)), this).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                Reactives.subscribeKt(bitmapSource, new BitmapConsumer(this, screenWidth, view));
            }
        } else {
            // Gallery photos are passed as a URI string
            arguments = this.getArguments();
            if (arguments != null) {
                this.galleryPhoto = arguments.getString("photo");
            } else {
                this.galleryPhoto = null;
            }
            PhotoView photoView = this.photoView;
            if (photoView != null) {
                photoView.setImageURI(Uri.parse(this.galleryPhoto));
                photoView.setBackgroundColor(-16777216);
            }
        }

    }

    public PhotoViewFragment() {
    }

    public static final PhotoView access$getPhotoView$p(PhotoViewFragment fragment) {
        return fragment.photoView;
    }

    public static final Rect access$getSource(PhotoViewFragment fragment) {
        return fragment.getSource();
    }

    public static final void access$setAnimator$p(PhotoViewFragment fragment, Animator animator) {
        fragment.animator = animator;
    }

    public static void showPhoto(Context context, Rect rect, PhotoAttachment.PhotoFile photo) {
        Companion.showPhoto(context, rect, photo);
    }

    public static void showGalleryPhoto(Context context, Rect rect, String photo) {
        Companion.showGalleryPhoto(context, rect, photo);
    }

    public static final class Companion {
        public final void showPhoto(Context context, Rect rect, PhotoAttachment.PhotoFile photo) {
            Fragment fragment = new PhotoViewFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("photo", photo);
            arguments.putParcelable("source", rect);
            fragment.setArguments(arguments);
            androidx.fragment.app.FragmentTransaction transaction = ContextExtKt.findActivity(context).getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.addToBackStack("photoViewer");
            transaction.commit();
        }

        public final void showGalleryPhoto(Context context, Rect rect, String photo) {
            Fragment fragment = new PhotoViewFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("isGallery", true);
            arguments.putString("photo", photo);
            arguments.putParcelable("source", rect);
            fragment.setArguments(arguments);
            androidx.fragment.app.FragmentTransaction transaction = ContextExtKt.findActivity(context).getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.addToBackStack("photoViewer");
            transaction.commit();
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    static final class BitmapConsumer implements io.reactivex.functions.Consumer<Bitmap> {
        final PhotoViewFragment fragment;
        final View rootView;

        @Override
        public final void accept(Bitmap bitmap) {
            PhotoView view = PhotoViewFragment.access$getPhotoView$p(this.fragment);
            if (view != null) {
                view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
                if (androidx.core.view.ViewCompat.isLaidOut(view)) {
                    // Grow the photo from the width of the thumbnail it was opened from
                    float scale_x = PhotoViewFragment.access$getSource(this.fragment).width() * 1.0F / view.getWidth();
                    view.setScaleX(scale_x);
                    view.setScaleY(scale_x);
                    view.setAlpha(0.0F);
                    ObjectAnimator _backgroundColor_anim = ObjectAnimator.ofInt(this.rootView, "backgroundColor", new int[]{0, -16777216});
                    _backgroundColor_anim.setEvaluator(com.google.android.material.animation.ArgbEvaluatorCompat.getInstance());
                    AnimatorSet it = new AnimatorSet();
                    it.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{view.getScaleX(), 1.0F}), ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{view.getScaleY(), 1.0F}), ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{view.getAlpha(), 1.0F}), _backgroundColor_anim);
                    it.setInterpolator(new AccelerateDecelerateInterpolator());
                    it.setDuration(210L);
                    it.start();
                    PhotoViewFragment.access$setAnimator$p(this.fragment, it);
                } else {
                    // The width is not known yet, so animate once the view is about to be drawn
                    view.getViewTreeObserver().addOnPreDrawListener(new ShowAfterPreDrawListener(view, view, this, bitmap));
                }
            }

        }

        BitmapConsumer(PhotoViewFragment fragment, int screenWidth, View rootView) {
            this.fragment = fragment;
            this.rootView = rootView;
        }

        public static final class ShowAfterPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
            final View anchorView;
            final PhotoView photoView;
            final PhotoViewFragment.BitmapConsumer consumer;

            @Override
            public boolean onPreDraw() {
                this.anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
                float scale_x = PhotoViewFragment.access$getSource(this.consumer.fragment).width() * 1.0F / this.photoView.getWidth();
                this.photoView.setScaleX(scale_x);
                this.photoView.setScaleY(scale_x);
                this.photoView.setAlpha(0.0F);
                ObjectAnimator _backgroundColor_anim = ObjectAnimator.ofInt(this.consumer.rootView, "backgroundColor", new int[]{0, -16777216});
                _backgroundColor_anim.setEvaluator(com.google.android.material.animation.ArgbEvaluatorCompat.getInstance());
                AnimatorSet it = new AnimatorSet();
                it.playTogether(ObjectAnimator.ofFloat(this.photoView, View.SCALE_X, new float[]{this.photoView.getScaleX(), 1.0F}), ObjectAnimator.ofFloat(this.photoView, View.SCALE_Y, new float[]{this.photoView.getScaleY(), 1.0F}), ObjectAnimator.ofFloat(this.photoView, View.ALPHA, new float[]{this.photoView.getAlpha(), 1.0F}), _backgroundColor_anim);
                it.setInterpolator(new AccelerateDecelerateInterpolator());
                it.setDuration(210L);
                it.start();
                PhotoViewFragment.access$setAnimator$p(this.consumer.fragment, it);
                return true;
            }

            public ShowAfterPreDrawListener(View anchorView, PhotoView photoView, BitmapConsumer consumer, Bitmap bitmap) {
                this.anchorView = anchorView;
                this.photoView = photoView;
                this.consumer = consumer;
            }
        }
    }
}

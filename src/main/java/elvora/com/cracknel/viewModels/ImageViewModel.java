/*
 * Binds a UserImage to an image item: initViewHolder loads the thumbnail from UserCompat's full
 * URL with a blur transition, shows or hides the action overlay according to the selection flag,
 * and sets a state badge. The nested holder looks up its views once in its constructor, registers
 * the main, delete and private views as action views and the whole item as long-clickable, and
 * offers methods that drive the image blur and fade the overlay. Both badge setters share ivState,
 * so whichever runs last decides what it shows.
 */
package elvora.com.cracknel.viewModels;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.animations.SimpleAnimatorListener;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.UserImage;

/**
 * Default view model of image item
 */

public class ImageViewModel extends GenericViewModel<UserImage, ImageViewModel.ImageViewHolder> {
    private static final String TAG = ImageViewModel.class.getSimpleName();

    public ImageViewModel(UserImage image) {
        super(image);
    }

    @Override
    public Class<ImageViewHolder> getViewHolderClass() {
        return ImageViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_image_normal;
    }

    @Override
    public void initViewHolder(final ImageViewHolder viewHolder) {
        int w = viewHolder.getResources().getInteger(R.integer.image_item_width);
        int h = viewHolder.getResources().getInteger(R.integer.image_item_height);
        // The listener reads isSelected when the image is ready rather than at bind time, so a
        // selection made while loading still gets blurTransition(false) on the loaded image.
        viewHolder.ivImage.loadImageWithBlurTransition(UserCompat.getImageDataFullUrl(item.getThumb()),
                -1, -1, new GlideImageView.onResourceReadyListener() {
                    @Override
                    public void onResourceReady(boolean loaded) {
                        if(isSelected) {
                            viewHolder.ivImage.blurTransition(false);
                        }
                    }
                });
        // Passing false gives a zero duration, so a rebound holder jumps straight to its new
        // item's overlay state instead of fading from the previous one.
        if(isSelected) {
            viewHolder.showApi(false);
        } else {
            viewHolder.hideApi(false);
        }

        // Shows the private badge for a value of 1 and hides ivState otherwise, so a recycled
        // holder drops the badge of the item it showed before.
        viewHolder.setPrivateState(item.getIsPrivate() == 1);
        // Runs after setPrivateState, so for an image with both flags at 1 the main badge replaces
        // the private one on the shared ivState.
        if (item.getMain() == 1) {
            viewHolder.setMainState(item.getMain() == 1);
        }

    }

    public static class ImageViewHolder extends ListItemViewHolder {
        private GlideImageView ivImage = null;
        private View apiHolder = null;
        private View ivMain;
        private View ivDelete;
        private ImageView ivPrivate;
        private ImageView ivState;

        public ImageViewHolder(View itemView, ItemClickHelper itemClickHelper) {
            super(itemView, itemClickHelper);
            ivImage = itemView.findViewById(R.id.ivImage);
            apiHolder = itemView.findViewById(R.id.apiHolder);
            ivMain = itemView.findViewById(R.id.ivMain);
            ivDelete = itemView.findViewById(R.id.ivDelete);
            ivPrivate = itemView.findViewById(R.id.ivPrivate);
            ivState = itemView.findViewById(R.id.ivState);
            // Only these three views are registered as action views; long clicks are taken on the
            // whole item view.
            registerActionViews(ivMain, ivDelete, ivPrivate);
            registerLongClickableViews(itemView);
        }

        public void setPrivateState(boolean isPrivate) {
            if (isPrivate) { // private
                ivState.setVisibility(View.VISIBLE);
                ivState.setImageResource(R.drawable.gallery_private);
            } else {
                ivState.setVisibility(View.GONE);
            }

        }

        /**
         * Shares ivState with setPrivateState; passing false hides the view, which also hides a
         * private badge set earlier.
         */
        public void setMainState(boolean isMain) {
            if (isMain) { // main
                ivState.setVisibility(View.VISIBLE);
                ivState.setImageResource(R.drawable.gallery_main);
            } else {
                ivState.setVisibility(View.GONE);
            }

        }

        public GlideImageView getIvImage() {
            return ivImage;
        }

        /**
         * These three methods forward to the GlideImageView so callers can drive its blur without
         * reaching into ivImage.
         */
        public void blurTransition(boolean isBlur) {
            ivImage.blurTransition(isBlur);
        }

        public void reverseTransition(boolean isReverse) {
            ivImage.reverseTransition(isReverse);
        }

        public void toggleImage(boolean isBlur) {
            ivImage.toggleBlur(isBlur);
        }

        /**
         * Shows api holder
         * @param animated {@code boolean} if set to [false], then no animation will show when showing this layout
         *                 set it to true otherwise
         */
        public void showApi(boolean animated) {
            // Visibility becomes VISIBLE as the animation starts, so the fade is seen from the
            // current alpha; with animated false the duration is 0 and alpha jumps to 1.
            apiHolder.animate().alpha(1f)
                    .setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            apiHolder.setVisibility(View.VISIBLE);
                        }
                    })
                    .setDuration(animated ? 300 : 0)
                    .start();
        }

        /**
         * Hides api holder
         * @param animated {@code boolean} if set to [false], then no animation will appear when hiding this layout
         *                 set it to true otherwise
         */
        public void hideApi(boolean animated) {
            // The view goes GONE only once the fade ends; because setListener replaces the
            // animator's listener, a pending show's start callback is dropped.
            apiHolder.animate().alpha(0f)
                    .setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            apiHolder.setVisibility(View.GONE);
                        }
                    })
                    .setDuration(animated ? 300 : 0)
                    .start();
        }

    }
}
